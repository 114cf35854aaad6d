/*
 * Shows a video inside a FrameLayout: an inner container holds a TextureView and, after
 * setController, a controller overlay, and the container is moved into the activity's content view
 * for full screen and back again. Playback runs through a RecycledIMediaPlayer chosen by
 * playerType. openVideo starts preparing only once a URL, the TextureView's SurfaceTexture and the
 * player all exist, so both start() and onSurfaceTextureAvailable call it and whichever comes last
 * opens the video. The listener fields turn player callbacks into currentState values, and
 * notifyStateChanged reports each change to the controller. When savePosition is set, positions
 * are stored per URL through AdUtils and restored after prepare via seekWhenPrepared, and a
 * PlayerManager backup player with the same URL hands its position over.
 */
package com.torbedor.ireader.zyadsdk.ads.video.player;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ad.core.AdLog;
import ad.core.AdUtils;

import adplayer.FirstFrameListener;
import adplayer.PlayerManager;
import adplayer.VideoPlayerControl;

import ad.util.AppEnv;
import ad.util.DeviceInfo;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

import mediaplayer.ExoBasedMediaPlayer;
import mediaplayer.RecycledIMediaPlayer;
import mediaplayer.SystemMediaPlayer;

import v1.BaseAd;

/**
 * Registers itself as the TextureView's listener, so the surface lifetime drives openVideo and
 * prepareStarted.
 */
public class VideoPlayer extends FrameLayout implements VideoPlayerControl, TextureView.SurfaceTextureListener {

    /**
     * Any playerType other than PLAYER_SYSTEM gets the Exo-based player on API 16 and later;
     * PLAYER_IJK is only the default value.
     */
    public static final int PLAYER_IJK = 111;
    public static final int PLAYER_SYSTEM = 222;


    /**
     * Values held in currentState and passed to controller.onPlayStateChanged; STATE_STOPPED and
     * STATE_RELEASED are reached in this class only through setCurrentState.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    /**
     * bufferingPlaying、bufferingPaused需要和MEDIA_INFO_BUFFERING_START(701)、
     * MEDIA_INFO_BUFFERING_END(702)配合使用
     */
    public static final int STATE_BUFFERING_PLAYING = 5;
    public static final int STATE_BUFFERING_PAUSED = 6;
    public static final int STATE_COMPLETED = 7;
    public static final int STATE_STOPPED = 8;
    public static final int STATE_RELEASED = 9;


    /**
     * SCALE_DEFAULT selects adaptVideoSizeFit; any other aspectMode, not just SCALE_CENTER_CROP,
     * selects adaptVideoSizeRatio.
     */
    public static final int SCALE_DEFAULT = 0;
    public static final int SCALE_CENTER_CROP = 1;

    /**
     * 小屏
     */
    public static final int SCREEN_NORMAL = 10;
    /**
     * 全屏
     */
    public static final int SCREEN_FULL = 11;

    /**
     * While true, volume key presses no longer re-read the system volume, and setMuted has already
     * pushed 0 to the player.
     */
    public boolean muted;// 默认不哑音
    /**
     * Last value passed to setVolume, clamped to at least 0; openVideo applies it again right
     * after prepareAsync.
     */
    public int volume;

    public Context context;
    public int currentState = STATE_IDLE;// 播放器的默认播放状态
    public int screenMode = SCREEN_NORMAL;// 播放器是否最大化
    public int aspectMode = SCALE_DEFAULT;// 播放器的默认缩放比率
    public int playerType = PLAYER_IJK;
    /**
     * Snapshot of this view's size taken in adaptVideoSize; nothing else in this class reads it.
     */
    public int measuredWidth;
    public int measuredHeight;

    /**
     * Not always the video's pixel size: the fit methods overwrite these with the TextureView's
     * laid-out size, and adaptVideoSize compares each new video size against them.
     */
    public int videoWidth;
    public int videoHeight;

    // system units
    public AudioManager audioManager;

    public String url;// 当前播放的url
    public Map<String, String> headers;// 头信息
    public FrameLayout container;// 播放器容器
    public TextureView textureView;// 渲染视频图像
    /**
     * Kept from the first onSurfaceTextureAvailable and handed back to the TextureView on later
     * ones, so output keeps going to the same texture; only mute() releases it.
     */
    public SurfaceTexture surfaceTexture;// TextureView的背景纹
    /**
     * Created once in openVideo from surfaceTexture and compared by identity in renderListener to
     * check that the first frame was drawn into this view.
     */
    public Surface surface;// 视频输出面

    /**
     * Created lazily by initPlayer; mute() releases it and sets it to null.
     */
    public RecycledIMediaPlayer mediaPlayer;


    /**
     * Passed to the Exo-based player's constructor, so a change takes effect only when initPlayer
     * creates a new player.
     */
    public boolean hardwareDecode;
    /**
     * Gates all position storage through AdUtils and the restore through seekWhenPrepared;
     * isCurrentPlayer also requires it.
     */
    public boolean savePosition;
    /**
     * Stops openVideo from preparing twice; it is cleared on a setDataSource failure, on surface
     * destruction, in stop() before reopening, and in mute().
     */
    public boolean prepareStarted;

    /**
     * Chooses the orientation that hideControls requests, and which screen dimension
     * adaptVideoSize treats as width in full screen.
     */
    public boolean portrait;// 是否竖屏状态播放
    public boolean miniProgramMode;// 落地页为小程序广告
    public boolean playStarted;// 已由外部发起播放
    /**
     * Pending seek target that preparedListener applies and then resets to 0; 0 means no seek, so
     * a saved position of exactly 0 is never restored.
     */
    public long seekWhenPrepared;

    /**
     * 视频开始渲染播放的监听
     */
    public FirstFrameListener firstFrameListener;


    public VideoPlayerController controller;

    public VideoPlayer(Context context) {
        this(context, null);
    }

    /**
     * Builds the view tree at once, so container and textureView exist before any setter runs.
     */
    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }


    public String getUrl() {
        return url;
    }

    /**
     * The container is added first so addTextureView can insert the TextureView into it at index
     * 0, beneath the controller that setController adds later.
     */
    public void initView() {
        container = new FrameLayout(context);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(container, containerParams);

        initTextureView(); // 视频渲染视图
        addTextureView();
    }


    /**
     * 初始化播放器
     */
    public void initPlayer() {

        // A player is created only when none exists, so one left from an earlier run is reused
        // with its old type and hardwareDecode; only mute() clears it.
        if (mediaPlayer == null) {

            if (playerType == PLAYER_SYSTEM) {
                mediaPlayer = new SystemMediaPlayer();
            } else {
                // Below API 16 the system player is used even when the other type is requested.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mediaPlayer = new ExoBasedMediaPlayer(getContext(), hardwareDecode);
                } else {
                    mediaPlayer = new SystemMediaPlayer();
                }
            }
            // The stream type is set only at creation; a reused player keeps the one it already
            // has.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * Safe to call repeatedly; the listener registration is what lets a newly available surface
     * trigger openVideo.
     */
    public void initTextureView() {
        if (textureView == null) {
            textureView = new TextureView(context);
            textureView.setSurfaceTextureListener(this);
        }
    }

    public boolean isMute() {
        return muted;
    }

    /**
     * 监听播放器底层播放渲染的第一帧
     */
    public RecycledIMediaPlayer.RenderListener renderListener = new RecycledIMediaPlayer.RenderListener() {
        @Override
        public void onRenderedFirstFrame(BaseAd.Event event, Surface surface) {
            if (AppEnv.isDebuggable()) {
                AdLog.logInfo("video: onRenderedFirstFrame-->>  mSurface ?= surface " + (VideoPlayer.this.surface == surface));
            }
            // A first frame reported for some other Surface is ignored, so firstFrameListener
            // fires only for output into this view.
            if (VideoPlayer.this.surface == surface) {
                if (firstFrameListener != null) {
                    firstFrameListener.onFirstFrameRendered();
                }
            }
        }
    };
    /**
     * Runs when prepareAsync finishes: applies any pending seek, starts playback at once, then
     * reports STATE_PREPARED; STATE_PLAYING follows later, from infoListener's rendering-start
     * event.
     */
    public RecycledIMediaPlayer.OnPreparedListener preparedListener = new RecycledIMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(RecycledIMediaPlayer mp) {
            // Without savePosition, seekWhenPrepared is neither applied nor cleared, so a value
            // set by setBufferPosition has no effect here.
            if (savePosition) {
                long savedPlayPosition = AdUtils.getPlayPosition(context, url);
                // A nonzero position stored for this URL overrides seekWhenPrepared; otherwise a
                // value left by seekTo, saveProgressFrom or stop() is used.
                if (savedPlayPosition != 0) {
                    if (AppEnv.isDebuggable()) {
                        AdLog.logInfo("video: savedPlayPosition-->> " + savedPlayPosition);
                    }
                    seekWhenPrepared = savedPlayPosition;
                }
                if (seekWhenPrepared != 0) {
                    if (AppEnv.isDebuggable()) {
                        AdLog.logInfo("video: mSeekWhenPrepared-->> " + seekWhenPrepared);
                    }
                    mp.seekTo(seekWhenPrepared);
                    // Both the pending value and the stored position go back to 0, so the same
                    // position is not restored on a later prepare.
                    seekWhenPrepared = 0;
                    AdUtils.setPlayPosition(context, url, 0);
                }
            }
            mp.start();
            if (AppEnv.isDebuggable()) {
                AdLog.logInfo("video: Listener#onPrepared \u2014\u2014> curState:-->> 2: STATE_PREPARED  << ");
            }
            currentState = STATE_PREPARED;
            notifyStateChanged();
            VideoPlayer.this.onPrepared();
        }
    };
    /**
     * The sample aspect ratio arguments are ignored; only the pixel size drives the layout.
     */
    public RecycledIMediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new RecycledIMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(RecycledIMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
            adaptVideoSize(width, height);
        }
    };
    public RecycledIMediaPlayer.OnCompletionListener completionListener = new RecycledIMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(RecycledIMediaPlayer mp) {
            // A completion that arrives in STATE_ERROR, which isStopped checks, is dropped, so the
            // controller keeps showing the error state.
            if (!isStopped()) {
                currentState = STATE_COMPLETED;
                notifyStateChanged();
                // Undoes the keep-screen-on that openVideo set.
                container.setKeepScreenOn(false);
                VideoPlayer.this.onCompletion();
            }
        }
    };
    public RecycledIMediaPlayer.OnErrorListener errorListener = new RecycledIMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(RecycledIMediaPlayer mp, int what, int extra) {
            // Every error code gives the same result and what and extra are not inspected;
            // prepareStarted stays set, so reopening goes through stop(), which clears it.
            currentState = STATE_ERROR;
            notifyStateChanged();
            VideoPlayer.this.onError();

            return true;
        }
    };

    public RecycledIMediaPlayer.OnInfoListener infoListener = new RecycledIMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(RecycledIMediaPlayer mp, int what, int extra) {
            if (AppEnv.isDebuggable()) {
                AdLog.logInfo("video: Listener#onInfo \u2014\u2014> curState:-->> " + currentState + " <<  what\uff1a" + what + "\uff0c extra\uff1a" + extra);
            }
            if (what == 3) { // video rendering start
                currentState = STATE_PLAYING;
                notifyStateChanged();
                VideoPlayer.this.onStart();
            } else if (what == 701) { // buffering start
                // Buffering that begins while paused keeps the paused form, for example PAUSED
                // becomes BUFFERING_PAUSED, so the end of buffering returns to PAUSED rather than
                // resuming.
                if (currentState == STATE_PAUSED || currentState == STATE_BUFFERING_PAUSED) {
                    currentState = STATE_BUFFERING_PAUSED;
                } else {
                    currentState = STATE_BUFFERING_PLAYING;
                }
                notifyStateChanged();
            } else if (what == 702) { // buffering end
                // The end of buffering returns to the state buffering started from.
                if (currentState == STATE_BUFFERING_PLAYING) {
                    currentState = STATE_PLAYING;
                    notifyStateChanged();
                }
                if (currentState == STATE_BUFFERING_PAUSED) {
                    currentState = STATE_PAUSED;
                    notifyStateChanged();
                }
            } else if (what == 10001) { // video rotation changed
                // extra is applied to the TextureView unchanged as its rotation in degrees.
                if (textureView != null)
                    textureView.setRotation(extra);
            }
            return true;
        }
    };

    /**
     * True from PREPARED onward, including the paused, buffering and completed states, so seekTo
     * can seek at once; during PREPARING the seek is deferred instead.
     */
    public boolean isInPlaybackState() {
        return (mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING);
    }

    /**
     * Does nothing before setController, and changes made before then are not reported again
     * later.
     */
    public void notifyStateChanged() {
        if (controller != null) {
            controller.onPlayStateChanged(currentState);
        }
    }

    public void openVideo() {
        // All four conditions must hold; whichever of start(), which creates the player, and
        // onSurfaceTextureAvailable, which supplies the texture, runs last performs the open.
        if (!prepareStarted && !TextUtils.isEmpty(url) && surfaceTexture != null && mediaPlayer != null) {

            // Set first, so further calls return at once until something clears the flag.
            prepareStarted = true;
            container.setKeepScreenOn(true);
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(sizeChangedListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setRenderListener(renderListener);
            // If setDataSource throws IOException the state becomes STATE_ERROR and prepareStarted
            // is cleared, so a later stop() can reopen.
            try {
                mediaPlayer.setDataSource(context.getApplicationContext(), Uri.parse(url), headers);
                // The Surface is reused across reopens for as long as surfaceTexture lives; mute()
                // releases both.
                if (surface == null) {
                    surface = new Surface(surfaceTexture);
                }
                mediaPlayer.setSurface(surface);

                currentState = STATE_PREPARING;
                notifyStateChanged();

                mediaPlayer.prepareAsync();
                setVolume(volume);
            } catch (IOException e) {
                prepareStarted = false;
                currentState = STATE_ERROR;
                notifyStateChanged();
                VideoPlayer.this.onError();
            }
        }
    }

    /**
     * Lets the controller take over the backup player's state, then copies that player's current
     * position into seekWhenPrepared when savePosition is set.
     */
    public void transferFrom(VideoPlayer mBackupPlayer) {
        if (controller != null) {
            controller.onPlayerTransfer(mBackupPlayer);
        }
        saveProgressFrom(mBackupPlayer);
    }

    /**
     * True only when PlayerManager's backup player has the same URL and this player has
     * savePosition set; the backup player's own savePosition is not checked.
     */
    private boolean isCurrentPlayer() {
        VideoPlayer p = PlayerManager.getInstance().getBackupPlayer();
        if (p != null) {
            if (p.url != null && p.url.equals(this.url) && savePosition) {
                return true;
            }
        }
        return false;
    }

    public void setController(VideoPlayerController newController) {

        // setVideoSource, load or play must run before this, or a RuntimeException is thrown.
        if (TextUtils.isEmpty(url)) {
            throw new RuntimeException("Must be set play url first ! ");
        }
        container.removeView(controller);
        controller = newController;
        controller.setPlayer(this);
        // A matching backup player hands over its progress and controller state; otherwise the
        // controller starts in its idle state.
        if (isCurrentPlayer()) {
            transferFrom(PlayerManager.getInstance().getBackupPlayer());
        } else {
            controller.onIdle();
        }
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Added after the TextureView, which sits at index 0, so the controller is drawn on top.
        container.addView(controller, params);
    }

    public void setThumbnail(Bitmap bitmap) {
        if (controller != null) {
            controller.setCoverBitmap(bitmap);
        }
    }

    /**
     * Changes the state without notifying the controller.
     */
    public void setCurrentState(int cState) {
        this.currentState = cState;
    }

    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
    }

    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    public void setMiniProgramMode(boolean miniProgramMode) {
        this.miniProgramMode = miniProgramMode;
    }

    public void setPlayStarted(boolean playStarted) {
        this.playStarted = playStarted;
    }

    public void setFirstFrameListener(FirstFrameListener fl) {
        firstFrameListener = fl;
    }

    /**
     * Empty hooks for subclasses, each called after the matching state has been set and reported.
     */
    public void onPrepared() {
    }

    public void onCompletion() {
    }

    public void onError() {
    }

    public void onStart() {

    }

    public void saveProgressFrom(VideoPlayer mPlayer) {
        // A null source gives 0, which means no seek on prepare.
        if (savePosition) {
            seekWhenPrepared = (mPlayer != null ? mPlayer.getCurrentPosition() : 0);
        }
    }

    /**
     * Only stores the values; nothing opens until start() runs.
     */
    public void setVideoSource(String url, boolean hardwareDecode, boolean savePosition, Map<String, String> headers) {
        this.url = url;
        this.headers = headers;
        this.hardwareDecode = hardwareDecode;
        this.savePosition = savePosition;
    }

    public void setAspectMode(int aspectMode) {
        this.aspectMode = aspectMode;
    }

    /**
     * Leaves full screen when screenMode is SCREEN_FULL, which is what isPlayable checks: it
     * forces portrait, moves the container from the activity's content view back into this view
     * and returns true; otherwise it does nothing and returns false. It expects controller to be
     * set and the context to resolve to an activity.
     */
    @Override
    public boolean isFullScreen() {
        if (isPlayable()) { // close full screen
            screenMode = SCREEN_NORMAL;
            notifyStateChanged();
            AdUtils.clearTranslucentFlags(context);
            AdUtils.getActivity(context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // If the content view is not found, screenMode is still normal and true is still
            // returned, but the container is not moved.
            ViewGroup contentView = (ViewGroup) AdUtils.getActivity(context).findViewById(android.R.id.content);
            if (contentView != null) {
                contentView.removeView(container);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                addView(container, params);
                screenMode = SCREEN_NORMAL;
                controller.onScreenModeChanged(SCREEN_NORMAL);
                AdLog.logInfo("MODE_NORMAL");
            }
            return true;
        }
        return false;
    }

    /**
     * Enters full screen unless it is already active: requests portrait or landscape according to
     * portrait, then moves the container into the activity's content view, where it fills the
     * view.
     */
    @Override
    public void hideControls() {
        if (isPlayable()) {
            return;
        }
        AdUtils.setTranslucentFlags(context);
        screenMode = SCREEN_FULL;
        notifyStateChanged();
        if (portrait) {
            AdUtils.getActivity(context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            AdUtils.getActivity(context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        ViewGroup contentView = (ViewGroup) AdUtils.getActivity(context).findViewById(android.R.id.content);
        if (contentView != null) {
            // A view can have only one parent, so the container must leave this view before it is
            // added to the content view.
            removeView(container);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            contentView.addView(container, params);
            screenMode = SCREEN_FULL;
            controller.onScreenModeChanged(SCREEN_FULL);
            AdLog.logInfo("MODE_FULL_SCREEN");
        }
    }

    /**
     * Returns 0 until reset() has fetched the AudioManager, and again after prepare() clears it.
     */
    @Override
    public int getMaxVolume() {
        if (audioManager != null) {
            return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
        return 0;
    }

    /**
     * Calls reset() first so the AudioManager exists; on the first such call this also requests or
     * abandons audio focus, then the music stream's current volume is read.
     */
    @Override
    public int getVolume() {
        // get default
        reset();
        if (audioManager != null) {
            return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        return 0;
    }

    /**
     * Runs only while audioManager is null: it fetches the manager, abandons focus unless
     * isCurrentPlayer, and otherwise requests transient focus on the music stream. Later calls do
     * nothing until prepare() clears the manager.
     */
    @Override
    public void reset() {
        // get default
        if (audioManager == null) {
            // reset
            audioManager = (AudioManager) getContext().getSystemService(android.content.Context.AUDIO_SERVICE);
            // The focus listener is null, so focus changes are not observed here.
            if (!isCurrentPlayer()) {
                audioManager.abandonAudioFocus(null);
            } else {
                audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }
        }
    }

    /**
     * True only in STATE_IDLE; start() opens only from this state.
     */
    @Override
    public boolean isError() {
        return currentState == STATE_IDLE;
    }


    /**
     * True in STATE_PAUSED; stop() resumes from here.
     */
    @Override
    public boolean isAdInProgress() {
        return currentState == STATE_PAUSED;
    }

    /**
     * True in STATE_BUFFERING_PAUSED; stop() resumes this as BUFFERING_PLAYING.
     */
    @Override
    public boolean isBuffering() {
        return currentState == STATE_BUFFERING_PAUSED;
    }

    /**
     * True in STATE_BUFFERING_PLAYING; pause() turns it into BUFFERING_PAUSED.
     */
    @Override
    public boolean isPreparing() {
        return currentState == STATE_BUFFERING_PLAYING;
    }

    @Override
    public boolean isCompleted() {
        return currentState == STATE_COMPLETED;
    }

    /**
     * True in STATE_ERROR; completionListener ignores completions in this state.
     */
    @Override
    public boolean isStopped() {
        return currentState == STATE_ERROR;
    }

    @Override
    public boolean isPlaying() {
        return currentState == STATE_PLAYING;
    }

    /**
     * isReady is true for SCREEN_NORMAL, and isPlayable for SCREEN_FULL.
     */
    @Override
    public boolean isReady() {
        return screenMode == SCREEN_NORMAL;
    }

    @Override
    public boolean isPlayable() {
        return screenMode == SCREEN_FULL;
    }

    @Override
    public boolean canRecover() {
        return currentState == STATE_STOPPED;
    }

    /**
     * These three queries return 0 when no player exists, for example before start() or after
     * mute().
     */
    @Override
    public long getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0L;
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0L;
    }

    @Override
    public int getBufferPercentage() {
        return mediaPlayer != null ? mediaPlayer.getBufferPercentage() : 0;
    }

    /**
     * When not muted, a volume key re-reads the system music stream volume and pushes it to the
     * player; the event is then dispatched normally either way.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // judge mute
        if (AppEnv.isDebuggable()) {
            AdLog.logInfo("video dispatchKeyEvent-->> keyCode " + event.getKeyCode());
        }
        if (!muted && event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
            if (AppEnv.isDebuggable()) {
                AdLog.logInfo("video -->> KEYCODE_VOLUME_UP ");
            }
            setVolume(getVolume());
        } else if (!muted && event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (AppEnv.isDebuggable()) {
                AdLog.logInfo("video -->> KEYCODE_VOLUME_DOWN ");
            }
            setVolume(getVolume());
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    public Bitmap captureFrame() {
        if (textureView != null) {
            return textureView.getBitmap();
        }
        return null;
    }

    /**
     * Forces software decoding and savePosition, and only stores the source.
     */
    @Override
    public void load(String url, Map<String, String> headers) {
        setVideoSource(url, false, true, headers);
    }

    /**
     * Forces savePosition on and only stores the source; start() must still be called to play.
     */
    @Override
    public void play(String url, boolean hardwareDecode, Map<String, String> headers) {
        setVideoSource(url, hardwareDecode, true, headers);
    }

    @Override
    public void start() {
        if (isError()) {
            // isCurrentPlayer is already false inside this branch, so switchPlayer always receives
            // false here.
            if (!isCurrentPlayer()) {
                PlayerManager.getInstance().switchPlayer(this,isCurrentPlayer());
            }
            // reset system audio unit
            reset();
            // start system video unit
            initPlayer();
            // If no surface exists yet, openVideo does nothing, and onSurfaceTextureAvailable
            // completes the open later.
            openVideo();
            if (textureView != null)
                textureView.invalidate();
        } else {
            if (AppEnv.isDebuggable()) {
                AdLog.logInfo("VideoPlayer\u53ea\u6709\u5728mCurrentState == STATE_IDLE\u65f6\u624d\u80fd\u8c03\u7528start\u65b9\u6cd5.");
            }
        }
    }

    /**
     * Resumes or restarts depending on state: from PAUSED or BUFFERING_PAUSED it resumes the
     * player; from COMPLETED, ERROR or STOPPED it resets and reopens; from IDLE it calls start();
     * any other state only logs.
     */
    @Override
    public void stop() {
        if (!isCurrentPlayer()) {
            PlayerManager.getInstance().switchPlayer(this,isCurrentPlayer());
        }

        if (isAdInProgress()) {
            // Resumes without preparing again, and the state moves straight to PLAYING instead of
            // waiting for the rendering-start event.
            mediaPlayer.start();
            currentState = STATE_PLAYING;
            notifyStateChanged();
        } else if (isBuffering()) {
            mediaPlayer.start();
            currentState = STATE_BUFFERING_PLAYING;
            notifyStateChanged();
        } else if (isCompleted() || isStopped() || canRecover()) {
            // After completion the stored and pending positions are cleared so replay starts at 0;
            // after an error the current position is kept so the reopen resumes there.
            if (isCompleted()) {
                if (savePosition) {
                    AdUtils.setPlayPosition(context, url, 0);// 播放完毕，保存位置置0
                    seekWhenPrepared = 0;
                }
            } else if (isStopped()) {
                if (savePosition) {
                    seekWhenPrepared = getCurrentPosition();// 播放过程出错，保存播放位置
                }
            }
            // The same player object is reset and reused, not recreated.
            mediaPlayer.reset();
            // Without a surface, the state is set to IDLE so start() passes its isError check;
            // initPlayer then keeps the existing player, and openVideo waits for the surface.
            if (surfaceTexture == null) {
                currentState = STATE_IDLE;
                start();
            } else {
                // Must be cleared, or openVideo would return at once.
                prepareStarted = false;
                openVideo();
            }
        } else if (isError()) {
            start();
        } else {
            if (AppEnv.isDebuggable()) {
                AdLog.logInfo("VideoPlayer\u5728mCurrentState == " + currentState + "\u65f6\u4e0d\u80fd\u8c03\u7528restart()\u65b9\u6cd5.");
            }
        }
    }

    @Override
    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
            notifyStateChanged();
        }
        if (isPreparing()) {
            mediaPlayer.pause();
            currentState = STATE_BUFFERING_PAUSED;
            notifyStateChanged();
        }
    }

    /**
     * Gives up audio focus and drops the AudioManager, so the next reset() fetches it again and
     * decides focus again.
     */
    @Override
    public void prepare() {
        // clean system audio unit
        if (audioManager != null) {
            audioManager.abandonAudioFocus(null);
            audioManager = null;
        }
    }


    @Override
    public void seekTo(long seekTo) {

        if (savePosition) {
            AdUtils.setPlayPosition(context, url, 0);
            if (isInPlaybackState()) {
                mediaPlayer.seekTo(seekTo);
                seekWhenPrepared = 0;
            } else {
                seekWhenPrepared = seekTo;
            }
        }
    }

    @Override
    public void setBufferPosition(long bufferPosition) {
        this.seekWhenPrepared = bufferPosition;
        start();
    }

    /**
     * Negative values become 0, and the integer goes to both channels as a float without scaling,
     * so 7 becomes 7.0f.
     */
    @Override
    public void setVolume(int volume) {
        if (volume < 0) {
            volume = 0;
        }
        this.volume = volume;
        if (mediaPlayer != null) {
            float realVolume = ((float) volume);
            mediaPlayer.setVolume(realVolume, realVolume);
        }
    }

    @Override
    public void setMuted(boolean state) {
        muted = state;
        if (muted) {
            setVolume(0);
        } else {
            setVolume(getVolume());
        }
    }


    @Override
    public void mute() {
        prepare();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        PlayerManager.getInstance().unregisterPlayer(this);
        // No new surface can become available until addTextureView attaches the TextureView again,
        // so openVideo stays blocked until then.
        container.removeView(textureView);
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        prepareStarted = false;
        currentState = STATE_IDLE;
    }

    @Override
    public void release() {
        if (savePosition) {
            if (isPlaying() || isPreparing() || isBuffering() || isAdInProgress()) {
                AdUtils.setPlayPosition(context, url, getCurrentPosition());
            } else if (isCompleted()) {
                AdUtils.setPlayPosition(context, url, 0);
            }
        }

        // Leaves full screen first, so the container is back in this view before teardown.
        if (isPlayable()) {
            isFullScreen();
        }
        screenMode = SCREEN_NORMAL;
        mute();
    }

    /**
     * Does nothing if the TextureView already has a parent; index 0 keeps the video beneath the
     * controller.
     */
    public void addTextureView() {
        if (textureView.getParent() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            container.addView(textureView, 0, params);
        }
    }

    /**
     * Rounds half-up to one decimal, e.g. 1.25f gives "1.3"; new BigDecimal(float) uses the exact
     * binary value, so 0.45f, stored as 0.4499999…, gives "0.4".
     */
    public String formatScale(float p) {
        BigDecimal b = new BigDecimal(p);
        return b.setScale(1, RoundingMode.HALF_UP).toString();
    }

    /**
     * Recomputes when either side differs from the stored values. The fitting methods overwrite
     * those values with the laid-out size, so the next call compares against the view size, not
     * the last video size. A zero size is stored but no layout is changed.
     */
    public void adaptVideoSize(int videoWidth, int videoHeight) {
        int width = 0, height = 0;
        if (this.videoWidth != videoWidth || this.videoHeight != videoHeight) {
            if (AppEnv.isDebuggable()) {
                AdLog.logError("video:  ---adaptVideoSize-- videoWidth " + videoWidth);
                AdLog.logError("video:  ---adaptVideoSize-- videoHeight " + videoHeight);
            }

            measuredWidth = getMeasuredWidth();
            measuredHeight = getMeasuredHeight();

            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            if (videoHeight > 0 && videoWidth > 0) {
                // In full screen the target box is the screen, with width and height swapped when
                // not portrait, because landscape was requested; otherwise it is this view's
                // measured size.
                if (isPlayable()) {
                    if (portrait) {
                        width = DeviceInfo.getScreenWidth(getContext());
                        height = DeviceInfo.getScreenHeight(getContext());
                    } else {
                        width = DeviceInfo.getScreenHeight(getContext());
                        height = DeviceInfo.getScreenWidth(getContext());
                    }
                } else {
                    width = getMeasuredWidth();
                    height = getMeasuredHeight();
                }
                if (AppEnv.isDebuggable()) {
                    AdLog.logError("video:  ---adaptVideoSize-- MeasuredWidth " + width);
                    AdLog.logError("video:  ---adaptVideoSize-- MeasuredHeight " + height);
                }

                if (aspectMode == SCALE_DEFAULT) {
                    adaptVideoSizeFit(videoWidth, videoHeight, width, height);
                } else {
                    adaptVideoSizeRatio(videoWidth, videoHeight, width, height);
                }
            }
            requestLayout();
        }
    }


    /**
     * Fits the video inside the box: if the two scale factors differ at one decimal, the side with
     * the larger factor is shrunk to the smaller factor. For a 1080x1920 box and 1280x720 video,
     * the factors are 0.84375 ("0.8") and 2.667 ("2.7"), so the height becomes
     * (int)(720*0.84375+0.5) = 608 and the width stays 1080.
     */
    public void adaptVideoSizeRatio(int videoWidth, int videoHeight, int width, int height) {

        float widthRate;
        float heightRate;
        String widthRateStr;
        String heightRateStr;

        if (AppEnv.isDebuggable()) {
            AdLog.logError("video:  ---adaptVideoSize-- MeasuredWidth " + width);
            AdLog.logError("video:  ---adaptVideoSize-- MeasuredHeight " + height);
        }

        widthRate = width / (float) videoWidth;
        heightRate = height / (float) videoHeight;


        widthRateStr = formatScale(widthRate);
        heightRateStr = formatScale(heightRate);

        if (AppEnv.isDebuggable()) {
            AdLog.logError("video:  ---adaptVideoSize-- widthRateStr " + widthRateStr + " " + "widthRate " + widthRate);
            AdLog.logError("video:  ---adaptVideoSize-- heightRateStr " + heightRateStr + " " + "heightRate " + heightRate);
        }
        // Equal strings mean the factors agree to one decimal, so the box is used unchanged and
        // the video may be stretched slightly.
        if (TextUtils.isEmpty(widthRateStr) || !widthRateStr.equals(heightRateStr)) {
            if (widthRate > heightRate) {
                width = (int) ((videoWidth * heightRate) + 0.5f);
            } else {
                height = (int) ((videoHeight * widthRate) + 0.5f);
            }
        }

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) textureView.getLayoutParams();

        // Creates centred layout params only if the TextureView has none yet.
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(width, height);
            layoutParams.gravity = Gravity.CENTER;
        } else {
            layoutParams.width = width;
            layoutParams.height = height;
        }

        this.videoWidth = width;
        this.videoHeight = height;

        if (AppEnv.isDebuggable()) {
            AdLog.logError("video:  ---adaptVideoSize-- mVideoWidth " + this.videoWidth);
            AdLog.logError("video:  ---adaptVideoSize-- mVideoHeight " + this.videoHeight);
        }

        textureView.setLayoutParams(layoutParams);
    }

    /**
     * In every branch the video is scaled by the larger of the two factors, so it fills the box
     * and overflows it on the other axis, centred. For a 1080x1920 box and 1280x720 video:
     * widthRate 0.84375 < 1 and heightRate 2.667 >= 1, so the width becomes (int)(1280*2.667+0.5)
     * = 3413 and the height stays 1920.
     */
    public void adaptVideoSizeFit(int videoWidth, int videoHeight, int width, int height) {

        int ret_width = width;
        int ret_height = height;
        float widthRate;
        float heightRate;

        widthRate = width / (float) videoWidth;
        heightRate = height / (float) videoHeight;
        if (widthRate >= 1.0f) {
            if (heightRate >= 1.0f) {
                if (widthRate < heightRate) {
                    ret_width = (int) ((videoWidth * heightRate) + 0.5f);
                } else {
                    ret_height = (int) ((videoHeight * widthRate) + 0.5f);
                }
            } else {
                ret_height = (int) ((videoHeight * widthRate) + 0.5f);
            }
        } else {
            if (heightRate >= 1.0f) {
                ret_width = (int) ((videoWidth * heightRate) + 0.5f);
            } else {
                if (widthRate > heightRate) {
                    ret_height = (int) (((float) width * videoHeight / videoWidth) + 0.5f);
                } else {
                    ret_width = (int) (((float) height * videoWidth / videoHeight) + 0.5f);
                }
            }
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) textureView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(ret_width, ret_height);
            layoutParams.gravity = Gravity.CENTER;
        } else {
            layoutParams.width = ret_width;
            layoutParams.height = ret_height;
        }

        this.videoWidth = ret_width;
        this.videoHeight = ret_height;

        if (AppEnv.isDebuggable()) {
            AdLog.logError("video:  ---adaptVideoSize-- mVideoWidth " + this.videoWidth);
            AdLog.logError("video:  ---adaptVideoSize-- mVideoHeight " + this.videoHeight);
        }

        textureView.setLayoutParams(layoutParams);
    }

    /**
     * The first texture is kept and the open proceeds; on later calls the kept texture is set back
     * on the TextureView (API 16 and up), so the player's Surface stays valid.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        if (this.surfaceTexture == null) {
            this.surfaceTexture = surfaceTexture;
            openVideo();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                textureView.setSurfaceTexture(this.surfaceTexture);
            }
        }
    }


    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    /**
     * Returning false while a texture is kept tells the TextureView not to release it;
     * prepareStarted is cleared so openVideo can run again.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        prepareStarted = false;
        return this.surfaceTexture == null;

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

}
