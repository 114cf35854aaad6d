/*
 * Handler that passes each message to a MessageListener it holds only weakly, so queued messages
 * don't keep the listener alive; once the listener is collected, messages are dropped.
 */
package adplayer;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {

    public final WeakReference<MessageListener> mOwner;

    /**
     * The no-argument Handler constructor binds it to the calling thread's Looper.
     */
    public WeakHandler(MessageListener owner) {
        mOwner = new WeakReference<>(owner);
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        MessageListener owner = mOwner.get();
        if (owner != null) {
            owner.onMessage(msg);
        }
    }

    public interface MessageListener {
        void onMessage(Message message);
    }
}
