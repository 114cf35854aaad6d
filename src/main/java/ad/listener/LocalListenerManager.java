package ad.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Tells the registered ad views and landing pages when the network changes (for example Wi-Fi to
 * mobile data), so their players can pause, warn or resume. One connectivity receiver on the
 * application context serves every callback; it listens while started.
 */
public class LocalListenerManager {

    public interface ListenerCallback {
        void onNetworkChanged();
    }

    private static LocalListenerManager instance;

    public final Context context;
    public final Map<String, ListenerCallback> callbacks = new LinkedHashMap<>();
    public BroadcastReceiver receiver;

    private LocalListenerManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized LocalListenerManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocalListenerManager(context);
        }
        return instance;
    }

    /**
     * Stops the receiver and drops the instance; the next getInstance builds a new one.
     */
    public static synchronized void release() {
        if (instance != null) {
            instance.stop();
            instance.callbacks.clear();
            instance = null;
        }
    }

    /**
     * A callback under a key already registered replaces the earlier one. Registering starts the
     * receiver if it is not running.
     */
    public synchronized void register(String key, ListenerCallback callback) {
        callbacks.put(key, callback);
        start();
    }

    public synchronized void unregister(String key) {
        callbacks.remove(key);
    }

    public synchronized void start() {
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The sticky broadcast delivered on registration is the current state, not a change.
                if (isInitialStickyBroadcast()) {
                    return;
                }
                ArrayList<ListenerCallback> targets;
                synchronized (LocalListenerManager.this) {
                    targets = new ArrayList<>(callbacks.values());
                }
                for (ListenerCallback callback : targets) {
                    callback.onNetworkChanged();
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public synchronized void stop() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
