/*
 * Walks a compiled Android binary XML buffer chunk by chunk and reports namespace starts and ends,
 * start tags and end tags to an XmlEventVisitor in document order. parse checks the outer XML
 * chunk, then steps through the chunks nested in it. A string pool replaces the string table, node
 * chunks are decoded by readNode, and every other chunk type is skipped by its size. The string
 * table and the namespace URI-to-prefix map are state that later node chunks read, so a node read
 * before them gets null names. The visitor is optional; without one the chunks are still read and
 * checked.
 */
package parser;

import com.qihoo360.replugin.ext.parser.exception.ParserException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import storage.Cell;
import storage.ChunkHeader;
import storage.StringTable;
import storage.StringPoolHeader;
import xml.Attribute;
import xml.AttributeArray;
import xml.ClosingTag;
import xml.Element;
import xml.NullHeader;
import xml.XmlResourceMapHeader;
import xml.KeyValuePair;
import xml.NameValuePair;
import xml.XmlNodeHeader;
import xml.XmlHeader;

/**
 * Reads Android's binary XML (the compiled AndroidManifest.xml of an APK) chunk by chunk into the
 * xml/ and storage/ model and hands each node to the visitor. Each chunk starts with a ChunkHeader
 * (chunk type, header size, chunk size); the string pool's is a StringPoolHeader (string count,
 * style count, flags, strings start, styles start).
 */
public class BinaryXmlParser {
    private static final int CHUNK_XML = 0x0003;
    private static final int CHUNK_STRING_POOL = 0x0001;
    private static final int CHUNK_RESOURCE_MAP = 0x0180;
    private static final int CHUNK_NAMESPACE_START = 0x0100;
    private static final int CHUNK_NAMESPACE_END = 0x0101;
    private static final int CHUNK_ELEMENT_START = 0x0102;
    private static final int CHUNK_ELEMENT_END = 0x0103;

    private static final int TYPE_REFERENCE = 0x01;
    private static final int TYPE_ATTRIBUTE = 0x02;
    private static final int TYPE_STRING = 0x03;
    private static final int TYPE_FLOAT = 0x04;
    private static final int TYPE_INT_DEC = 0x10;
    private static final int TYPE_INT_HEX = 0x11;
    private static final int TYPE_INT_BOOLEAN = 0x12;
    private static final int TYPE_FIRST_COLOR = 0x1c;
    private static final int TYPE_LAST_COLOR = 0x1f;

    /**
     * A duplicate in little-endian order; reads use absolute offsets, and the caller's buffer
     * keeps its own position and byte order.
     */
    private final ByteBuffer buffer;
    private final Map<String, String> prefixes = new HashMap<>();
    private XmlEventVisitor visitor;
    /**
     * Starts empty so that any string lookup before a pool chunk yields null instead of failing.
     */
    private StringTable strings = new StringTable(0);

    public BinaryXmlParser(ByteBuffer buffer) {
        this.buffer = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
    }

    public void setVisitor(XmlEventVisitor visitor) {
        this.visitor = visitor;
    }

    public void parse() {
        try {
            ChunkHeader document = readHeader(buffer.position());
            if (!(document instanceof XmlHeader)) {
                throw new ParserException("Not a binary XML document, chunk type 0x" + Integer.toHexString(document.getChunkType()));
            }
            // Only the outer chunk's header is skipped, not its whole size, so the loop walks the
            // chunks nested inside it.
            buffer.position(buffer.position() + document.getHeaderSize());
            // Eight bytes is the fixed part every chunk header has: type, header size and total
            // size.
            while (buffer.remaining() >= 8) {
                int chunkStart = buffer.position();
                ChunkHeader chunk = readHeader(chunkStart);
                // A zero size would keep the loop on the same chunk forever; a size below the
                // header size or one running past the limit means the data cannot be trusted to
                // walk further.
                if (chunk.getChunkSize() == 0 || chunk.getChunkSize() < chunk.getHeaderSize() || chunkStart + chunk.getChunkSize() > buffer.limit()) {
                    throw new ParserException("Chunk at " + chunkStart + " runs past the end of the document");
                }
                if (chunk instanceof StringPoolHeader) {
                    strings = readStringPool((StringPoolHeader) chunk, chunkStart);
                } else if (chunk instanceof XmlNodeHeader) {
                    readNode((XmlNodeHeader) chunk, chunkStart);
                }
                // The next chunk is found by size alone, whatever the chunk held, so resource maps
                // and unknown types are passed over unread.
                buffer.position((int) (chunkStart + chunk.getChunkSize()));
            }
        } catch (java.nio.BufferUnderflowException | IndexOutOfBoundsException e) {
            throw new ParserException("Truncated binary XML: " + e);
        }
    }

    private ChunkHeader readHeader(int chunkStart) {
        // Fields are read unsigned: type and header size through 0xFFFF masks, the chunk size as a
        // long.
        int type = buffer.getShort(chunkStart) & 0xFFFF;
        int headerSize = buffer.getShort(chunkStart + 2) & 0xFFFF;
        long size = buffer.getInt(chunkStart + 4) & 0xFFFFFFFFL;
        switch (type) {
            case CHUNK_XML:
                return new XmlHeader(type, headerSize, size);
            case CHUNK_STRING_POOL:
                StringPoolHeader pool = new StringPoolHeader(type, headerSize, size);
                // The pool header fields follow the eight common bytes at fixed offsets 8 to 24 of
                // the chunk.
                pool.setStringCount(buffer.getInt(chunkStart + 8) & 0xFFFFFFFFL);
                pool.setStyleCount(buffer.getInt(chunkStart + 12) & 0xFFFFFFFFL);
                pool.setFlags(buffer.getInt(chunkStart + 16) & 0xFFFFFFFFL);
                pool.setStringsStart(buffer.getInt(chunkStart + 20) & 0xFFFFFFFFL);
                pool.setStylesStart(buffer.getInt(chunkStart + 24) & 0xFFFFFFFFL);
                return pool;
            case CHUNK_RESOURCE_MAP:
                return new XmlResourceMapHeader(type, headerSize, size);
            case CHUNK_NAMESPACE_START:
            case CHUNK_NAMESPACE_END:
            case CHUNK_ELEMENT_START:
            case CHUNK_ELEMENT_END:
                XmlNodeHeader node = new XmlNodeHeader(type, headerSize, size);
                // Node chunks carry a line number and a comment reference after the common header.
                node.setLineNumber(buffer.getInt(chunkStart + 8));
                node.setCommentRef(buffer.getInt(chunkStart + 12));
                return node;
            default:
                return new NullHeader(type, headerSize, size);
        }
    }

    private StringTable readStringPool(StringPoolHeader header, int chunkStart) {
        int count = (int) header.getStringCount();
        boolean utf8 = (header.getFlags() & StringPoolHeader.UTF8_FLAG) != 0;
        // stringsStart is relative to the chunk, and each entry of the offset table, which follows
        // the header, is relative to stringsStart. Example: chunk at 8, header 28, stringsStart
        // 100, entry 2 stored as 30; the entry is read at 8+28+8 = 44 and the string starts at
        // 8+100+30 = 138.
        int stringsStart = chunkStart + (int) header.getStringsStart();
        StringTable table = new StringTable(count);
        for (int i = 0; i < count; i++) {
            int offset = stringsStart + buffer.getInt(chunkStart + header.getHeaderSize() + i * 4);
            table.setEntry(i, utf8 ? readUtf8(offset) : readUtf16(offset));
        }
        return table;
    }

    private String readUtf8(int offset) {
        int pos = offset;
        // Character count, then byte count, each one or two bytes long.
        pos += (buffer.get(pos) & 0x80) != 0 ? 2 : 1;
        // The byte count decides how much is copied; the character count is only stepped over. In
        // the two-byte form, 0x81 then 0x2C give (0x01 << 8) | 0x2C = 300 bytes.
        int byteLength = buffer.get(pos) & 0xFF;
        if ((byteLength & 0x80) != 0) {
            byteLength = ((byteLength & 0x7F) << 8) | (buffer.get(pos + 1) & 0xFF);
            pos += 2;
        } else {
            pos += 1;
        }
        byte[] bytes = new byte[byteLength];
        for (int i = 0; i < byteLength; i++) {
            bytes[i] = buffer.get(pos + i);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private String readUtf16(int offset) {
        int pos = offset;
        // Length is in 16-bit units; with the top bit set it spans two units, so 0x8001 then
        // 0x0004 give (1 << 16) | 4 = 65540 chars. Chars are read in the buffer's little-endian
        // order, and no terminator is read.
        int length = buffer.getShort(pos) & 0xFFFF;
        pos += 2;
        if ((length & 0x8000) != 0) {
            length = ((length & 0x7FFF) << 16) | (buffer.getShort(pos) & 0xFFFF);
            pos += 2;
        }
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = buffer.getChar(pos + i * 2);
        }
        return new String(chars);
    }

    private void readNode(XmlNodeHeader node, int chunkStart) {
        // A node body starts after the node header, whose size is taken from the chunk rather than
        // assumed.
        int body = chunkStart + node.getHeaderSize();
        switch (node.getChunkType()) {
            case CHUNK_NAMESPACE_START: {
                KeyValuePair namespace = new KeyValuePair();
                namespace.setKey(string(buffer.getInt(body)));
                namespace.setValue(string(buffer.getInt(body + 4)));
                // Stored as URI to prefix, because elements and attributes carry the namespace
                // URI's string index. Entries stay for the rest of the parse; a namespace end does
                // not remove them.
                prefixes.put(namespace.getValue(), namespace.getKey());
                if (visitor != null) {
                    visitor.onNamespaceStart(namespace);
                }
                break;
            }
            case CHUNK_NAMESPACE_END: {
                NameValuePair namespace = new NameValuePair();
                namespace.setName(string(buffer.getInt(body)));
                namespace.setValue(string(buffer.getInt(body + 4)));
                if (visitor != null) {
                    visitor.onNamespaceEnd(namespace);
                }
                break;
            }
            case CHUNK_ELEMENT_START: {
                Element element = new Element();
                // The namespace field holds a URI index; the prefix comes from the map filled by
                // namespace starts.
                element.setPrefix(prefixes.get(string(buffer.getInt(body))));
                element.setLocalName(string(buffer.getInt(body + 4)));
                // The attribute start is relative to the body, and each attribute takes
                // attributeSize bytes: with start 20 and size 20, attribute 2 is read at body +
                // 60.
                int attributeStart = buffer.getShort(body + 8) & 0xFFFF;
                int attributeSize = buffer.getShort(body + 10) & 0xFFFF;
                int attributeCount = buffer.getShort(body + 12) & 0xFFFF;
                AttributeArray attributes = new AttributeArray(attributeCount);
                for (int i = 0; i < attributeCount; i++) {
                    attributes.setAttribute(i, readAttribute(body + attributeStart + i * attributeSize));
                }
                element.setAttributes(attributes);
                if (visitor != null) {
                    visitor.onStartTag(element);
                }
                break;
            }
            case CHUNK_ELEMENT_END: {
                ClosingTag tag = new ClosingTag();
                tag.setPrefix(prefixes.get(string(buffer.getInt(body))));
                tag.setLocalName(string(buffer.getInt(body + 4)));
                if (visitor != null) {
                    visitor.onEndTag(tag);
                }
                break;
            }
            default:
                break;
        }
    }

    private Attribute readAttribute(int pos) {
        Attribute attribute = new Attribute();
        // Each attribute record has namespace, name and raw value string indices at 0, 4 and 8,
        // the value type byte at 15 and its data word at 16.
        attribute.setNamespace(prefixes.get(string(buffer.getInt(pos))));
        attribute.setName(string(buffer.getInt(pos + 4)));
        attribute.setValue(string(buffer.getInt(pos + 8)));
        int type = buffer.get(pos + 15) & 0xFF;
        int data = buffer.getInt(pos + 16);
        // The resolved value, which AttributeArray reads.
        attribute.setTypedValue(typedValue(type, data));
        return attribute;
    }

    private String typedValue(int type, int data) {
        switch (type) {
            case TYPE_STRING:
                // String values are resolved through the string table current at this point.
                return Cell.ofTable(data, strings).describe();
            case TYPE_INT_DEC:
                return Integer.toString(data);
            case TYPE_INT_HEX:
                // Hex and decimal ints differ only in printing: data 255 gives 0xff as
                // TYPE_INT_HEX and 255 as TYPE_INT_DEC.
                return "0x" + Integer.toHexString(data);
            case TYPE_INT_BOOLEAN:
                // Any non-zero data is true.
                return data != 0 ? "true" : "false";
            case TYPE_FLOAT:
                // The data bits are reinterpreted as a float, not converted, so bits 0x3f800000
                // give 1.0.
                return Float.toString(Float.intBitsToFloat(data));
            case TYPE_REFERENCE:
                // References and attribute references print as eight hex digits, so data 0x12
                // gives @0x00000012.
                return String.format("@0x%08x", data);
            case TYPE_ATTRIBUTE:
                return String.format("?0x%08x", data);
            default:
                // Color types 0x1c to 0x1f inclusive print as # and eight hex digits; any other
                // type is handed to Cell.ofShort.
                if (type >= TYPE_FIRST_COLOR && type <= TYPE_LAST_COLOR) {
                    return String.format("#%08x", data);
                }
                return Cell.ofShort(data, (short) type).describe();
        }
    }

    private String string(int index) {
        // Negative and too-large indices give null instead of throwing, so a missing name or
        // namespace reaches the visitor as null.
        return index >= 0 && index < strings.entries.length ? strings.getEntry(index) : null;
    }
}
