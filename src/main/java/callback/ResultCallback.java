/*
 * Callback interface that hands a Result2 code and data array to its implementer.
 */
package callback;

public interface ResultCallback {
    void onResult(Result2 result);
}
