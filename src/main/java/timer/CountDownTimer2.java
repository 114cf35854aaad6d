/*
 * Pausable countdown driven by a main-thread Handler. run fixes an end time from the remaining
 * milliseconds, and each tick works out what is left from elapsedRealtime, so late posts add no
 * drift. pause keeps what is left, resume builds a new end time from it, and setState passes each
 * real change of state to the listener.
 */
package timer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Count-down timer that can be paused and resumed. It ticks on the main thread every interval
 * with the time left, and reports each change of state; reaching zero moves it to FINISHED.
 */
public class CountDownTimer2 {

    public enum TimerState {
        IDLE, RUNNING, PAUSED, FINISHED
    }

    public interface TimerListener {
        void onStateChanged(TimerState oldState, TimerState newState);

        /**
         * Milliseconds left.
         */
        void onTick(long millisUntilFinished);
    }

    private final long millisInFuture;
    private final long interval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TimerListener listener;
    private TimerState state = TimerState.IDLE;
    private long endTime;
    private long remaining;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = endTime - SystemClock.elapsedRealtime();
            // At or past the end, onTick is not called with 0; the listener sees only the move to
            // FINISHED.
            if (left <= 0) {
                remaining = 0;
                setState(TimerState.FINISHED);
                return;
            }
            remaining = left;
            if (listener != null) {
                listener.onTick(left);
            }
            // Waits the interval, or less near the end: with an interval of 1000 and 300 left it
            // waits 300, so the last tick lands on the end time.
            handler.postDelayed(this, Math.min(interval, left));
        }
    };

    public CountDownTimer2(long millisInFuture, long interval) {
        this.millisInFuture = millisInFuture;
        this.interval = interval;
        this.remaining = millisInFuture;
    }

    public void setTimerListener(TimerListener listener) {
        this.listener = listener;
    }

    /**
     * Starts from the full time, also after an earlier run.
     */
    public void start() {
        // Removing a pending tick first keeps two tick chains from running after a restart.
        handler.removeCallbacks(tick);
        remaining = millisInFuture;
        run();
    }

    public void pause() {
        if (state != TimerState.RUNNING) {
            return;
        }
        handler.removeCallbacks(tick);
        remaining = Math.max(endTime - SystemClock.elapsedRealtime(), 0);
        setState(TimerState.PAUSED);
    }

    public void resume() {
        if (state != TimerState.PAUSED) {
            return;
        }
        run();
    }

    /**
     * Stops without finishing.
     */
    public void cancel() {
        handler.removeCallbacks(tick);
        setState(TimerState.IDLE);
    }

    private void run() {
        endTime = SystemClock.elapsedRealtime() + remaining;
        setState(TimerState.RUNNING);
        tick.run();
    }

    private void setState(TimerState newState) {
        TimerState oldState = state;
        // Equal states are not reported, so cancel on an idle timer calls no listener.
        if (oldState == newState) {
            return;
        }
        state = newState;
        if (listener != null) {
            listener.onStateChanged(oldState, newState);
        }
    }
}
