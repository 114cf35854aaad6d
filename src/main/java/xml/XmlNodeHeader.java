package xml;

import storage.ChunkHeader;

public class XmlNodeHeader extends ChunkHeader {


    /**
     * lineNumber and commentRef are set apart from the constructor's ChunkHeader values. Both stay
     * 0 until their setters run.
     */
    public int lineNumber;

    public int commentRef;

    public XmlNodeHeader(int chunkType, int headerSize, long chunkSize) {
        super(chunkType, headerSize, chunkSize);
    }

    public int getCommentRef() {
        return this.commentRef;
    }

    public int getLineNumber() {
        return this.lineNumber;
    }

    public void setCommentRef(int commentRef) {
        this.commentRef = commentRef;
    }

    public void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }
}
