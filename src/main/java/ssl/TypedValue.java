/*
 * An immutable pair of a text value and an int type, both checked by Preconditions at
 * construction; toString returns only the value.
 */
package ssl;

import util.Preconditions;

final class TypedValue {
    private final String value;
    private final int type;
    TypedValue(final String value, final int type) {
        this.value = Preconditions.checkText(value, "Value");
        this.type = Preconditions.checkNumber(type, "Type");
    }

    public int getType() {
        return this.type;
    }

    public String getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return this.value;
    }
}
