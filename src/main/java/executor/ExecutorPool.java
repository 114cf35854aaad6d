package executor;

import android.os.Handler;

import broadcast.MainThreadRunner;

/**
 * Where Kuaishou SDK calls run. The SDK's show calls take the Activity and touch its window, so
 * they go to the main thread.
 */
public final class ExecutorPool {

    public static final Handler ksApi = MainThreadRunner.mainHandler;

    private ExecutorPool() {
    }
}
