/*
 * Rebuilds indented XML text from the events BinaryXmlParser sends. Each start tag is written with
 * the namespace declarations gathered since the previous tag and with its attributes' resolved
 * values. Each end tag is indented to match its start tag. Call getXml once the parse has ended.
 */
package parser;

import java.util.ArrayList;
import java.util.List;

import xml.Attribute;
import xml.AttributeArray;
import xml.ClosingTag;
import xml.Element;
import xml.KeyValuePair;
import xml.NameValuePair;

/**
 * Turns the events of a binary manifest back into indented XML text. Namespaces that come into
 * scope are declared on the next start tag.
 */
public class ManifestCollector implements XmlEventVisitor {
    private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
    /**
     * Namespace starts arrive before the element they belong on; they are written onto the next
     * start tag and then cleared.
     */
    private final List<KeyValuePair> pendingNamespaces = new ArrayList<>();
    private int depth;

    @Override
    public void onNamespaceStart(KeyValuePair namespace) {
        pendingNamespaces.add(namespace);
    }

    @Override
    public void onNamespaceEnd(NameValuePair namespace) {
    }

    @Override
    public void onStartTag(Element element) {
        // Indents at the current depth, then goes one deeper for the children; onEndTag steps back
        // before indenting, so a root's tags sit at column 0 and its children's four spaces in.
        indent(depth++);
        sb.append('<').append(qualified(element.getPrefix(), element.getLocalName()));
        for (KeyValuePair ns : pendingNamespaces) {
            sb.append(" xmlns:").append(ns.getKey()).append("=\"").append(escape(ns.getValue())).append('"');
        }
        pendingNamespaces.clear();
        AttributeArray attributes = element.getAttributes();
        if (attributes != null) {
            // The typed value is written, not the raw string, so ints, booleans and references
            // appear in their formatted form.
            for (Attribute attribute : attributes.getAttributes()) {
                sb.append(' ').append(qualified(attribute.getNamespace(), attribute.getName()))
                        .append("=\"").append(escape(attribute.getTypedValue())).append('"');
            }
        }
        sb.append(">\n");
    }

    @Override
    public void onEndTag(ClosingTag tag) {
        indent(--depth);
        sb.append(tag).append('\n');
    }

    public String getXml() {
        return sb.toString();
    }

    private void indent(int level) {
        for (int i = 0; i < level; i++) {
            sb.append("    ");
        }
    }

    private static String qualified(String prefix, String name) {
        return prefix == null || prefix.isEmpty() ? name : prefix + ":" + name;
    }

    private static String escape(String s) {
        if (s == null) {
            return "";
        }
        // & is replaced first, or the & of the later entities would be escaped again; a null value
        // becomes empty.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
