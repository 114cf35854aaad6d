/*
 * Pairs an int key with a string value; the no-argument constructor leaves key at 0 and value
 * null.
 */
package ad.config2;

public class KeyValue {

    public int key;
    public String value;

    public int getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public KeyValue() {
    }

    public KeyValue(int key, String value) {
        this.key = key;
        this.value = value;
    }
}
