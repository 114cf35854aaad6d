package parser;

import xml.ClosingTag;
import xml.Element;
import xml.KeyValuePair;
import xml.NameValuePair;

/**
 * Receives the events of a binary XML document in document order, as BinaryXmlParser reads them.
 */
public interface XmlEventVisitor {

    /**
     * A namespace comes into scope: key is the prefix, value the URI.
     */
    void onNamespaceStart(KeyValuePair namespace);

    /**
     * A namespace leaves scope: name is the prefix, value the URI.
     */
    void onNamespaceEnd(NameValuePair namespace);

    void onStartTag(Element element);

    void onEndTag(ClosingTag tag);
}
