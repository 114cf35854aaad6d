/*
 * Abstract base for the overlay that VideoPlayer places above its TextureView. The player pushes
 * state, screen mode and transfer events into the abstract callbacks, and the overlay talks back
 * through the VideoPlayerControl passed to setPlayer. It also runs a once-a-second progress timer
 * whose task posts updateProgress to the view's thread, and stops the timer when the view leaves
 * its window.
 */
package com.torbedor.ireader.zyadsdk.ads.video.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import adplayer.VideoEventListener;
import adplayer.VideoPlayerControl;

public abstract class VideoPlayerController extends FrameLayout {

    /**
     * Created together in startProgressTimer and cleared together by stopTimers; isTimerStopped
     * checks both.
     */
    public Timer progressTimer;// 进度条定时器
    public TimerTask progressTask;// 进度条定时器
    public VideoPlayerControl player;
    public String title;
    public VideoEventListener controlListener;
    public Bitmap coverBitmap;

    /**
     * Holds the controller weakly, so a scheduled task does not keep a detached overlay alive; run
     * executes on the Timer thread, so the update is posted to the view instead.
     */
    public static class ProgressTask extends TimerTask {

        public final WeakReference<VideoPlayerController> controllerRef;

        public ProgressTask(VideoPlayerController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void run() {

            VideoPlayerController controller = controllerRef.get();
            if (controller != null) {
                controller.post(new Runnable() {
                    @Override
                    public void run() {
                        // Read again because the posted runnable runs later, by which time the
                        // controller may have been collected.
                        VideoPlayerController current = controllerRef.get();
                        if (current != null) {
                            current.updateProgress();
                        }
                    }
                });
            }
        }
    }

    public boolean isVisibilityEnabled() {
        return true;
    }

    public abstract void onPlayStateChanged(int playState);

    public abstract void onPlayerTransfer(VideoPlayer player);

    public abstract void onIdle();

    public abstract void onScreenModeChanged(int screenMode);

    public VideoPlayerController(Context context) {
        this(context, null);
    }

    public VideoPlayerController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void onUrlSet(String url);

    public abstract void onShowMessage(String msg);

    public void onMessage(String msg) {
    }

    public void onDataReceived(byte[] data) {
    }

    public abstract void onBufferingStart();

    public abstract void onShow2();

    public abstract void onMuteChanged(boolean muted);

    public void setCoverBitmap(Bitmap coverBitmap) {
        this.coverBitmap = coverBitmap;
    }

    public void onCoverBitmap(Bitmap bitmap) {
    }

    public void onLockChanged(boolean lock) {
    }

    public void onLoopChanged(boolean loop) {
    }

    public void onHide() {
    }

    public abstract void onProgressChanged2(long progress);

    /**
     * Ends the periodic updates once the overlay leaves the window.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopTimers();
    }

    /**
     * A cancelled Timer or TimerTask cannot be scheduled again, so both are discarded rather than
     * kept.
     */
    public void stopTimers() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    public boolean isTimerStopped() {
        return progressTimer==null && progressTask==null;
    }

    public void onReset() {
    }

    public abstract void updateProgress();

    public void setControlListener(VideoEventListener controlListener) {
        this.controlListener = controlListener;
    }

    public void setPlayer(VideoPlayerControl player) {
        this.player = player;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * stopTimers nulls both fields, so the checks below always create new objects; the first
     * update runs at once and then every 1000 ms.
     */
    public void startProgressTimer() {
        // kill all
        stopTimers();
        if (progressTimer == null) {
            progressTimer = new Timer();
        }
        if (progressTask == null) {
            progressTask = new ProgressTask(this);
        }
        // restart
        progressTimer.schedule(progressTask, 0, 1000);
    }
}
