package storage;

public class TimedSegment extends Segment {
    /**
     * The flags are distinct bits (1 and 256), so they can be OR-ed into one int.
     */
    public static final int FLAG_DIRTY = 1;
    public static final int FLAG_PINNED = 256;

    /**
     * The constructor leaves these fields at 0 until their setters run, and nothing here keeps
     * them consistent with each other.
     */
    public long accessedAt;

    public long expiresAt;

    public long fetchedAt;

    public long loadedAt;

    public long sizeBytes;

    public TimedSegment(int i, int s, long e) {
        super(i, s, e);
    }

    public long getAccessedAt() {
        return this.accessedAt;
    }

    public long getFetchedAt() {
        return this.fetchedAt;
    }

    public long getLoadedAt() {
        return this.loadedAt;
    }

    public long getExpiresAt() {
        return this.expiresAt;
    }

    public long getSize() {
        return this.sizeBytes;
    }

    public void setAccessedAt(long accessedAt) {
        this.accessedAt = accessedAt;
    }

    public void setFetchedAt(long fetchedAt) {
        this.fetchedAt = fetchedAt;
    }

    public void setLoadedAt(long loadedAt) {
        this.loadedAt = loadedAt;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public void setSize(long sizeBytes) {
        this.sizeBytes = sizeBytes;
    }
}
