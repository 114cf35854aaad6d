package storage;

public class Segment {
    public int index;
    public int start;
    public long end;

    public Segment(int i, int s, long e) {
        this.index = i;
        this.start = s;
        this.end = e;
    }

    /**
     * The difference is narrowed to int. Start 100 and end 350 give 250, and a span beyond int
     * range wraps.
     */
    public int getLength() {
        return (int) (this.end - this.start);
    }

    public long getEnd() {
        return this.end;
    }

    public int getIndex() {
        return this.index;
    }

    public int getStart() {
        return this.start;
    }

    public void setEnd(long value) {
        this.end = value;
    }

    public void setIndex(int i) {
        this.index = i;
    }

    public void setStart(int s) {
        this.start = s;
    }
}
