/*
 * Sends an Intent through LocalBroadcastManager on the main thread and blocks the caller until
 * delivery finishes or 10 seconds pass, using MainThreadRunner for the thread switch.
 */
package broadcast;

import android.content.Context;
import android.content.Intent;

import java.util.concurrent.Callable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class BroadcastHelper {

    public static void sendIntentBlocking(final Context context, final Intent intent) {
        try {
            MainThreadRunner.callOnMainThread(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    return null;
                }
            }, 10000 /* millis timeout */);
        } catch (Throwable t) {
            // Any failure, including one thrown by sendBroadcast, reaches the caller wrapped in an
            // unchecked RuntimeException.
            throw new RuntimeException(t);
        }
    }

}
