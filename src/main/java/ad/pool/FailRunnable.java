/*
 * Passes a failed pick to the controller's onFailure with an empty name and message, code 0 and
 * sync false.
 */
package ad.pool;

public class FailRunnable implements Runnable{
    final ShowCallback callback;
    public FailRunnable(final ShowCallback callback){
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.controller.onFailure(false, "", callback.pos, 0, "");
    }
}
