package callback;

/**
 * A {@link ResultCallback} result: an integer {@code code} plus an optional {@code Object[]}
 * data array.
 */
public class Result2 {
    public final int code;

    public final Object data[];

    public Result2(int code) {
        this(code, null);
    }

    public Object[] getData() {
        // Never returns null: a missing array becomes a new empty one, otherwise the stored array
        // itself is returned.
        if (data == null) {
            return new Object[0];
        }
        return data;
    }

    public int getCode() {
        return code;
    }

    public Result2(int code, Object[] data) {
        this.code = code;
        this.data = data;
    }
}
