/*
 * Keeps a HashMap from each key to an array of values, but put is the only method that changes it
 * and it only stores one-element arrays, so every stored key holds exactly one value. getFirst and
 * keys read the map directly, while equals and toString go through valuesFor, which turns a
 * missing key into an empty array. equals first compares sizes and then compares each key's values
 * element by element. hashCode sums a per-entry hash, so the result does not depend on the
 * HashMap's iteration order.
 */
package app.settings2;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A map from string keys to arrays of string values.
 * <p>
 * Mirrors the basic functions of the Map interface; {@code put} stores a
 * single value for a key and {@code getFirst} returns the first value.
 */
public class StringMultiMap implements Serializable {

	/**
	 * Assigned once in the constructor. A key is removed rather than mapped to null, so every
	 * stored array is non-null and non-empty.
	 */
	private Map<String, String[]> values = null;

	/**
	 * Create a new, empty StringMultiMap.
	 */
	public StringMultiMap() {
		this.values = new HashMap<>();
	}

	/**
	 * Returns an empty array for an absent key. In equals, a key missing from the other map then
	 * shows up as a length mismatch (0 against 1) instead of a NullPointerException.
	 */
	private String[] valuesFor(String key) {
		String[] vals = this.values.get(key);
		if (vals == null)
			return new String[0];
		return vals;
	}

	/**
	 * Combines the key's hash with a hash of the array's contents. Objects.hashCode gives 0 for a
	 * null key, and Arrays.hashCode makes two arrays with equal contents hash alike.
	 */
	private int entryHash(Map.Entry<String, String[]> entry) {
		return Objects.hashCode(entry.getKey()) ^ Arrays.hashCode(entry.getValue());
	}

	/**
	 * Returns null for an absent key. Index 0 is always present because put only stores
	 * one-element arrays.
	 */
	public String getFirst(String key) {
		String[] vals = this.values.get(key);
		if (vals == null)
			return null;
		return vals[0];
	}

	/**
	 * Copies the keys in the HashMap's unspecified order, so toString output order can vary
	 * between maps with the same contents.
	 */
	public String[] keys() {
		return this.values.keySet().toArray(new String[0]);
	}

	/**
	 * A null value deletes the key, so put(k, null) can lower size(). A non-null value replaces
	 * any earlier array for the key.
	 */
	public void put(String key, String value) {
		if (value != null)
			this.values.put(key, new String[]{value});
		else
			this.values.remove(key);
	}

	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;

		StringMultiMap other;
		// Any object that is not a StringMultiMap makes the cast throw, and equals then returns
		// false.
		try {
			other = (StringMultiMap) o;
		} catch (ClassCastException e) {
			return false;
		}

		// With equal sizes, finding every one of this map's keys in the other map means both have
		// the same key set. A missing key gives an empty array and fails the length check below.
		if (other.size() != this.size())
			return false;

		for (String key : this.keys()) {
			String[] otherVals = other.valuesFor(key);
			String[] ourVals = this.valuesFor(key);

			if (otherVals.length != ourVals.length)
				return false;

			for (int i = 0; i < otherVals.length; i++) {
				// Never meets a null element, because put removes the key instead of storing null.
				if (!otherVals[i].equals(ourVals[i]))
					return false;
			}
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Addition is order-independent. For example, {a=[x], b=[y]} hashes the same whatever
		// order the entries are visited in.
		int h = 0;
		for (Map.Entry<String, String[]> entry : this.values.entrySet()) {
			h += entryHash(entry);
		}
		return h;
	}

	public int size() {
		return this.values.size();
	}

	@Override
	public String toString() {
		// Puts a space before every pair except the first. For example, {a=[1], b=[2]} gives "a=1
		// b=2" or "b=2 a=1", depending on key order.
		StringBuffer b = new StringBuffer();
		for (String key : this.keys()) {
			for (String val : this.valuesFor(key)) {
				if (b.length() > 0)
					b.append(" ");
				b.append(key);
				b.append("=");
				b.append(val);
			}
		}
		return b.toString();
	}
}
