/*
 * Runs Runnable tasks on one background thread owned by this object. The constructor starts a
 * LooperThread and binds localHandler to its looper, with the thread itself as the
 * Handler.Callback, which consumes plain Messages without acting on them while posted Runnables
 * run directly. Each post method returns false only when localHandler is null, and true otherwise.
 */
package handler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class HandlerWorker {
    public Handler localHandler;
    public LooperThread thread;

    public class LooperThread extends HandlerThread implements Handler.Callback {
        public LooperThread(String name) {
            super(name);
        }

        public LooperThread(String name, int priority) {
            super(name);
            setPriority(priority);
        }

        @Override
        public boolean handleMessage(Message msg) {
            return true;
        }
    }

    public HandlerWorker(String threadName) {
        this.thread = new LooperThread(threadName);
        // Starting first is required: HandlerThread.getLooper() returns null for a thread that is
        // not alive, and for a started thread it waits until the looper exists.
        this.thread.start();
        this.localHandler = new Handler(this.thread.getLooper(), this.thread);
    }

    public boolean postTask(Runnable task) {
        if (this.localHandler == null) {
            return false;
        }
        this.localHandler.post(task);
        return true;
    }

    public boolean postTaskDelayed(Runnable task, long delayMillis) {
        if (this.localHandler == null) {
            return false;
        }
        this.localHandler.postDelayed(task, delayMillis);
        return true;
    }

    public boolean postTaskAtTime(Runnable task, long uptimeMillis) {
        if (this.localHandler == null) {
            return false;
        }
        this.localHandler.postAtTime(task, uptimeMillis);
        return true;
    }

    public void cancelTask(Runnable task) {
        if (this.localHandler == null) {
            return;
        }
        this.localHandler.removeCallbacks(task);
    }
}
