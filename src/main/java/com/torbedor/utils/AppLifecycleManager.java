/*
 * Counts started activities to detect the app moving between foreground and background, and
 * mirrors each activity's creation and destruction into ActivityStack. init must run with the
 * Application before any activity callback arrives; until then nothing is tracked and isForeground
 * reports false. Listeners sit in a copy-on-write list, so one may register while a notification
 * loop is running without disturbing it.
 */
package com.torbedor.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks the app's activities (feeding ActivityStack) and tells registered listeners when the app
 * goes to the foreground (first activity started) or to the background (last activity stopped).
 */
public class AppLifecycleManager implements Application.ActivityLifecycleCallbacks {

    public interface LifecycleListener {
        void onForeground();

        void onBackground();
    }

    private static final AppLifecycleManager INSTANCE = new AppLifecycleManager();

    private final List<LifecycleListener> listeners = new CopyOnWriteArrayList<>();
    private Application application;
    /**
     * Activities between onStart and onStop. Example: A starts (1), B starts (2), A stops (1), and
     * no listener hears anything.
     */
    private int startedCount;

    private AppLifecycleManager() {
    }

    public static AppLifecycleManager getInstance() {
        return INSTANCE;
    }

    /** Registers the callbacks once; later calls are ignored. */
    public synchronized void init(Application app) {
        // A second init, even with another Application, keeps the first and never registers the
        // callbacks twice, which would count every start twice.
        if (application != null) {
            return;
        }
        application = app;
        app.registerActivityLifecycleCallbacks(this);
    }

    public void register(LifecycleListener listener) {
        // Null and already-registered listeners are dropped, so each listener hears each
        // transition once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean isForeground() {
        return startedCount > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ActivityStack.getInstance().push(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment: only the step from 0 to 1 notifies, so a second activity starting stays
        // silent.
        if (startedCount++ == 0) {
            for (LifecycleListener listener : listeners) {
                listener.onForeground();
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count from going below zero when a stop arrives without a matching
        // start, and only reaching zero notifies.
        if (startedCount > 0 && --startedCount == 0) {
            for (LifecycleListener listener : listeners) {
                listener.onBackground();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityStack.getInstance().remove(activity);
    }
}
