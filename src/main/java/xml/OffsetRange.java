package xml;

import storage.Segment;

public class OffsetRange extends Segment {


    /**
     * startOffset and endOffset are set apart from the constructor's Segment values. Both stay 0
     * until their setters run.
     */
    public int startOffset;

    public int endOffset;

    public OffsetRange(int baseIndexViaChar, int baseIndexViaByte, long size) {
        super(baseIndexViaChar, baseIndexViaByte, size);
    }

    public int getEndOffset() {
        return this.endOffset;
    }

    public int getStartOffset() {
        return this.startOffset;
    }

    public void setEndOffset(int endOffset) {
        this.endOffset = endOffset;
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }
}
