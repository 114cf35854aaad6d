/*
 * Contract for a video player: loading or playing a URL with request headers, start, pause, stop
 * and seek, volume and mute, frame capture, and state queries such as isPlaying, isBuffering,
 * isCompleted and isError that callers use to choose the next action.
 */
package adplayer;

import android.graphics.Bitmap;

import java.util.Map;

public interface VideoPlayerControl {

    boolean isFullScreen();

    void setBufferPosition(long seekWhenPrepared);
    void prepare();
    void stop();

    boolean isBuffering();

    boolean isPlayable();

    boolean isAdInProgress();

    boolean isStopped();

    void reset();

    void load(String url, Map<String, String> header);

    void hideControls();

    boolean canRecover();

    void mute();
    void setMuted(boolean muted);

    void setVolume(int volume);

    boolean isCompleted();

    boolean isPlaying();

    Bitmap captureFrame();

    boolean isError();
    void play(String url, boolean isFullScreen, Map<String, String> header);

    boolean isPreparing();

    boolean isReady();

    int getBufferPercentage();
    long getCurrentPosition();

    long getDuration();

    int getMaxVolume();
    int getVolume();
    void pause();

    void release();

    /**
     * The position is given in milliseconds.
     */
    public void seekTo(long milliseconds);

    void start();
}
