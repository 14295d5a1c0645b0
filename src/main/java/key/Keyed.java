package key;

/**
 * Something that names itself with a key, so results made with it can be cached under that key.
 */
public interface Keyed {

    String getKey();
}
