/*
 * Mutable name and value pair of Strings. toString joins them as "name=value", so a pair with name
 * "x" and no value prints "x=null".
 */
package xml;

public class NameValuePair {

    public String name;

    public String value;

    public NameValuePair() {
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String toString() {
        return this.name + "=" + this.value;
    }
}
