/*
 * Callbacks for a handler's start, success and error, plus its cache-enabled check.
 */
package app.ad;

public interface TaskCallback
{
    void onStart();
    void onSuccess();
    boolean isCacheEnabled(); 
    void onError(int errorCode, String message, Object... result);
}
