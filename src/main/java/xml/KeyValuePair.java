/*
 * Mutable key and value pair of Strings. toString joins them as "key=value", printing null for a
 * missing side.
 */
package xml;

public class KeyValuePair {

    public String key;

    public String value;

    public KeyValuePair() {
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // Appending the empty string changes nothing, so a pair with key "a" and value null prints
        // "a=null".
        return this.key + "=" + this.value + "";
    }
}
