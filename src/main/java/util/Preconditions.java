package util;

/**
 * Argument checks that throw IllegalArgumentException naming the argument.
 */
public class Preconditions {

    public static String checkText(String value, String name) {
        if (value == null) {
            throw new IllegalArgumentException(name + " may not be null");
        }
        return value;
    }

    public static int checkNumber(int value, String name) {
        if (value <= 0) {
            throw new IllegalArgumentException(name + " may not be negative or zero");
        }
        return value;
    }
}
