/*
 * Adapts one android.media.MediaPlayer to RecycledIMediaPlayer. The constructor registers platform
 * callbacks once; each forwards to the interface listener held in its field when the event fires,
 * so the setters may be called at any time and a listener left null is skipped. The player also
 * keeps the last Surface and buffering percent, because the render listener and
 * getBufferPercentage report them without asking the platform. A rendering-start info event goes
 * to the render listener first, then to the info listener.
 */
package mediaplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Surface;

import java.io.IOException;
import java.util.Map;

import v1.BaseAd;

/**
 * RecycledIMediaPlayer on the platform's android.media.MediaPlayer.
 */
public class SystemMediaPlayer implements RecycledIMediaPlayer {

    /**
     * One platform player per instance; after release it cannot be used again.
     */
    public final MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * The surface last passed to setSurface, reported with the first rendered frame.
     */
    public Surface surface;
    /**
     * Last percent reported by the platform, kept so getBufferPercentage needs no platform call.
     */
    public int bufferPercentage;

    public OnPreparedListener onPreparedListener;
    public OnVideoSizeChangedListener onVideoSizeChangedListener;
    public OnCompletionListener onCompletionListener;
    public OnErrorListener onErrorListener;
    public OnInfoListener onInfoListener;
    public RenderListener renderListener;

    /**
     * Each callback reads its listener field at event time, not here, so later setter calls take
     * effect.
     */
    public SystemMediaPlayer() {
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(SystemMediaPlayer.this);
                }
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (onVideoSizeChangedListener != null) {
                    // The platform reports no sample aspect ratio, so 1:1 is passed.
                    onVideoSizeChangedListener.onVideoSizeChanged(SystemMediaPlayer.this, width, height, 1, 1);
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(SystemMediaPlayer.this);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returns false when no listener is set; the platform then goes on to call its
                // completion callback.
                return onErrorListener != null && onErrorListener.onError(SystemMediaPlayer.this, what, extra);
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Code 3 is the platform's rendering-start code; the render listener is told
                // before the info listener, with the surface current at that moment.
                if (what == MEDIA_INFO_VIDEO_RENDERING_START && renderListener != null) {
                    renderListener.onRenderedFirstFrame(new BaseAd.Event(SystemClock.elapsedRealtime()), surface);
                }
                return onInfoListener != null && onInfoListener.onInfo(SystemMediaPlayer.this, what, extra);
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                // The platform reports 0 to 100.
                bufferPercentage = percent;
            }
        });
    }

    @Override
    public void setAudioStreamType(int streamType) {
        // The platform needs this before prepare to take effect.
        mediaPlayer.setAudioStreamType(streamType);
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        // Propagates the platform's IOException; the platform accepts a data source only in its
        // idle state, after construction or reset.
        mediaPlayer.setDataSource(context, uri, headers);
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
        mediaPlayer.setSurface(surface);
    }

    @Override
    public void prepareAsync() {
        mediaPlayer.prepareAsync();
    }

    @Override
    public void start() {
        mediaPlayer.start();
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public void seekTo(long msec) {
        // Narrowed to int, the platform's millisecond type, which covers about 24 days.
        mediaPlayer.seekTo((int) msec);
    }

    @Override
    public void reset() {
        // Cleared because a reset player has no source to buffer.
        bufferPercentage = 0;
        mediaPlayer.reset();
    }

    @Override
    public void release() {
        // Frees the platform player; it is not reused.
        mediaPlayer.release();
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mediaPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public long getDuration() {
        // The platform returns -1 when no duration is known, for example for a live stream.
        return mediaPlayer.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public int getBufferPercentage() {
        // The cached value from the buffering callback.
        return bufferPercentage;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    @Override
    public void setRenderListener(RenderListener listener) {
        renderListener = listener;
    }
}
