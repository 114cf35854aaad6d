package storage;

public class ChunkHeader {
    public int chunkType;
    public int headerSize;
    public long chunkSize;

    public ChunkHeader(int chunkType, int headerSize, long chunkSize) {
        this.chunkType = chunkType;
        this.headerSize = headerSize;
        this.chunkSize = chunkSize;
    }

    /**
     * The difference is narrowed to int. Header size 100 and chunk size 350 give 250, and a span
     * beyond int range wraps.
     */
    public int getLength() {
        return (int) (this.chunkSize - this.headerSize);
    }

    public long getChunkSize() {
        return this.chunkSize;
    }

    public int getChunkType() {
        return this.chunkType;
    }

    public int getHeaderSize() {
        return this.headerSize;
    }

    public void setChunkSize(long value) {
        this.chunkSize = value;
    }

    public void setChunkType(int i) {
        this.chunkType = i;
    }

    public void setHeaderSize(int s) {
        this.headerSize = s;
    }
}
