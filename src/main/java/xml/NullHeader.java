package xml;

import storage.ChunkHeader;

/**
 * The header of a chunk type that the parser does not read. Its type and sizes go unchanged to ChunkHeader.
 */
public class NullHeader extends ChunkHeader {

    public NullHeader(int chunkType, int headerSize, long chunkSize) {
        super(chunkType, headerSize, chunkSize);
    }
}
