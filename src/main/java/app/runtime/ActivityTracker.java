/*
 * Keeps activity lifecycle state in static fields so other code can ask which activity was last
 * resumed, whether any is resumed, and run work on lifecycle changes. Resume and pause move a
 * counter and notify an optional listener. Stop records the stopped activity and runs a one-shot
 * task. Start and destroy clear references to their activity. A delayed task set in advance runs
 * about a second after a resume, only if the resumed activity is not also the last one stopped,
 * and is then cleared.
 */
package app.runtime;

import android.app.Activity;

import com.torbedor.utils.LOG;

import java.lang.ref.WeakReference;

import ad.net.HttpClient;
import ad.util.AppEnv;

public abstract class ActivityTracker extends ActivityCallbacks {
    public static final String TAG = "BaseActivityLifecycleCallbacks";
    /**
     * Held weakly so the tracker does not keep an activity alive; onActivityDestroyed also clears
     * it for the destroyed activity.
     */
    public static WeakReference<Activity> resumedActivity;
    public static Runnable pendingStopTask;
    public static WeakReference<Activity> stoppedActivity;
    /**
     * Incremented on resume and decremented on pause, so it is positive only while some activity
     * is between resume and pause.
     */
    public static int resumedCount;
    public static ActivityListener listener;
    public static Runnable delayedTask;

    public interface ActivityListener {
        void onActivityPaused(Activity activity);

        void onActivityResumed(Activity activity);
    }

    public static Runnable getDelayedTask() {
        return delayedTask;
    }

    public static Runnable storeDelayedTask(Runnable runnable) {
        delayedTask = runnable;
        return delayedTask;
    }

    public static Activity getResumedActivity() {
        return resumedActivity == null ? null : resumedActivity.get();
    }

    public static boolean hasResumed() {
        return resumedCount > 0;
    }

    /**
     * True when a live resumed activity exists and no live stopped activity is the same one.
     * Example: an activity that is resumed and then stopped within the delay leaves both
     * references on it, giving false.
     */
    public static boolean isActivityChanged() {
        if (resumedActivity == null || resumedActivity.get() == null) {
            return false;
        }
        return ActivityTracker.stoppedActivity == null
                || ActivityTracker.stoppedActivity.get() == null
                || ActivityTracker.stoppedActivity.get() != ActivityTracker.resumedActivity.get();
    }

    public static void setPendingStopTask(Runnable runnable) {
        pendingStopTask = runnable;
    }

    public static void setDelayedTask(Runnable runnable) {
        delayedTask = runnable;
    }

    public static void setListener(ActivityListener listener1) {
        listener = listener1;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (resumedActivity != null && resumedActivity.get() == activity) {
            resumedActivity = null;
        }
        if (stoppedActivity != null && stoppedActivity.get() == activity) {
            stoppedActivity = null;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        --resumedCount;
        if (AppEnv.isDebuggable()) {
            LOG.I(TAG, "onActivityPaused: " + activity);
        }
        if (listener != null) {
            listener.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ++resumedCount;
        // Pause leaves this set, so it names the last resumed activity rather than a currently
        // resumed one.
        resumedActivity = new WeakReference<>(activity);
        if (delayedTask != null) {
            HttpClient.MainThread2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The task is read again after 975 ms rather than captured, so a later
                    // setDelayedTask or clearing takes effect; it runs once and is then cleared.
                    if (getDelayedTask() != null && ActivityTracker.isActivityChanged()) {
                        getDelayedTask().run();
                        ActivityTracker.storeDelayedTask(null);
                    }
                }
            }, 975L);
        }
        if (listener != null) {
            listener.onActivityResumed(activity);
        }
        if (AppEnv.isDebuggable()) {
            LOG.I(TAG, "onActivityResumed: " + activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

        // Once cleared, an activity returning from stopped no longer counts as the stopped one, so
        // isActivityChanged treats it as changed.
        if (stoppedActivity != null && stoppedActivity.get() == activity) {
            stoppedActivity = null;
        }

        if (AppEnv.isDebuggable()) {
            LOG.I(TAG, "onActivityStarted: " + activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        stoppedActivity = new WeakReference<>(activity);
        if (AppEnv.isDebuggable()) {
            LOG.I(TAG, "onActivityStopped: " + activity);
        }
        // Runs once on the next stop of any activity, then is dropped.
        if (pendingStopTask != null) {
            pendingStopTask.run();
            pendingStopTask = null;
        }
    }
}
