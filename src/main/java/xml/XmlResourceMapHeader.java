package xml;

import storage.ChunkHeader;

/**
 * The header of the resource map chunk (attribute resource ids). Its type and sizes go unchanged to ChunkHeader.
 */
public class XmlResourceMapHeader extends ChunkHeader {


    public XmlResourceMapHeader(int chunkType, int headerSize, long chunkSize) {
        super(chunkType, headerSize, chunkSize);
    }
}
