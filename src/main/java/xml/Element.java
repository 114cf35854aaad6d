/*
 * Holds a start tag's prefix, local name and AttributeArray. toString renders only the tag name,
 * as "<p:name>" or "<name>", never the attributes.
 */
package xml;

public class Element {

    public String prefix;

    public String localName;

    public AttributeArray attributes;

    public Element() {
    }

    public AttributeArray getAttributes() {
        return attributes;
    }

    public String getLocalName() {
        return localName;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setAttributes(AttributeArray attributes) {
        this.attributes = attributes;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * Attributes are omitted entirely, so two elements with the same name but different attributes
     * print alike. A null local name prints as "null".
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append('<');
        String prefix = this.getPrefix();
        if (prefix != null) {
            sb.append(prefix).append(":");
        }
        sb.append(this.getLocalName()).append('>');
        return sb.toString();
    }
}
