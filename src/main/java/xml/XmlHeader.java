package xml;

import storage.ChunkHeader;

/**
 * The binary XML document's own chunk header. Its type and sizes go unchanged to ChunkHeader.
 */
public class XmlHeader extends ChunkHeader {

    public XmlHeader(int chunkType, int headerSize, long chunkSize) {
        super(chunkType, headerSize, chunkSize);
    }
}
