/*
 * The player interface a video view drives: set the source and surface, prepare asynchronously,
 * then start, pause, seek, reset or release. Results come back through the nested listener
 * interfaces, one per event, each registered by its setter. SystemMediaPlayer implements it on the
 * platform player.
 */
package mediaplayer;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

import java.io.IOException;
import java.util.Map;

import v1.BaseAd;

/**
 * The media player VideoPlayer drives. Info codes passed to OnInfoListener: 3 video rendering
 * start, 701 buffering start, 702 buffering end, 10001 rotation changed (extra in degrees).
 */
public interface RecycledIMediaPlayer {

    int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    int MEDIA_INFO_BUFFERING_START = 701;
    int MEDIA_INFO_BUFFERING_END = 702;
    int MEDIA_INFO_VIDEO_ROTATION_CHANGED = 10001;

    void setAudioStreamType(int streamType);

    void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException;

    void setSurface(Surface surface);

    void prepareAsync();

    void start();

    void pause();

    /**
     * Target position in milliseconds.
     */
    void seekTo(long msec);

    void reset();

    void release();

    void setVolume(float leftVolume, float rightVolume);

    /**
     * Duration and current position are in milliseconds.
     */
    long getDuration();

    long getCurrentPosition();

    /**
     * How much of the source is buffered, from 0 to 100.
     */
    int getBufferPercentage();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setRenderListener(RenderListener listener);

    interface OnPreparedListener {
        void onPrepared(RecycledIMediaPlayer mp);
    }

    interface OnVideoSizeChangedListener {
        /**
         * sarNum and sarDen give the sample aspect ratio; SystemMediaPlayer always passes 1 and 1.
         */
        void onVideoSizeChanged(RecycledIMediaPlayer mp, int width, int height, int sarNum, int sarDen);
    }

    interface OnCompletionListener {
        void onCompletion(RecycledIMediaPlayer mp);
    }

    interface OnErrorListener {
        /**
         * Returns true when the error was handled.
         */
        boolean onError(RecycledIMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(RecycledIMediaPlayer mp, int what, int extra);
    }

    /** Told once per opened source when its first frame is drawn on the given Surface. */
    interface RenderListener {
        /**
         * The event carries the time the frame was reported, from SystemClock.elapsedRealtime in
         * SystemMediaPlayer.
         */
        void onRenderedFirstFrame(BaseAd.Event event, Surface surface);
    }
}
