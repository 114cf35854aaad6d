/*
 * Chunk header of a string pool: besides the type and sizes that ChunkHeader keeps, it holds the
 * string and style counts, the flags and the two start offsets, each filled in by its own setter
 * after construction.
 */
package storage;

public class StringPoolHeader extends ChunkHeader {
    public static final int SORTED_FLAG = 1;
    public static final int UTF8_FLAG = 256;

    public long stringCount;

    public long styleCount;

    public long flags;

    public long stringsStart;

    public long stylesStart;

    /**
     * Only the ChunkHeader values come in here, so the five pool fields stay 0 until their setters
     * run.
     */
    public StringPoolHeader(int chunkType, int headerSize, long chunkSize) {
        super(chunkType, headerSize, chunkSize);
    }

    public long getStringCount() {
        return this.stringCount;
    }

    public long getFlags() {
        return this.flags;
    }

    public long getStringsStart() {
        return this.stringsStart;
    }

    public long getStyleCount() {
        return this.styleCount;
    }

    public long getStylesStart() {
        return this.stylesStart;
    }

    public void setStringCount(long stringCount) {
        this.stringCount = stringCount;
    }

    public void setFlags(long flags) {
        this.flags = flags;
    }

    public void setStringsStart(long stringsStart) {
        this.stringsStart = stringsStart;
    }

    public void setStyleCount(long styleCount) {
        this.styleCount = styleCount;
    }

    public void setStylesStart(long stylesStart) {
        this.stylesStart = stylesStart;
    }
}
