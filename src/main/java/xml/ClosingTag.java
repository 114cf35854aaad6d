/*
 * Holds the prefix and local name of an end tag. toString renders it as "</p:name>", or as
 * "</name>" when the prefix is null.
 */
package xml;

public class ClosingTag {
    public String prefix;

    public String localName;

    public String getLocalName() {
        return localName;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("</");
        String prefix = this.getPrefix();
        if (prefix != null) {
            sb.append(prefix).append(":");
        }
        // A null local name is printed as the text "null", as in "</null>".
        sb.append(this.getLocalName()).append('>');
        return sb.toString();
    }
}
