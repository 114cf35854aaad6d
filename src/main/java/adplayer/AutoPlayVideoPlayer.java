/*
 * Video player that plays or pauses itself depending on how much of it is on screen. Attaching to
 * a window starts a check that reruns every 800 ms through a WeakHandler. Each pass measures
 * visibility, asks PlayerManager which player is active, and then either calls applyPlayback or
 * pauses. State is shared through the bit set mFlags and through mSuppressed, which the window
 * callbacks, the check, start and stop all read or write. A detach that lasts 50 ms stops the loop
 * and releases the player.
 */
package adplayer;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.torbedor.ireader.zyadsdk.ads.video.player.VideoPlayer;

import ad.core.AdLog;
import ad.core.AdUtils;
import ad.util.AppEnv;

/**
 * 自动播放视频播放器（继承自 VideoPlayer）
 */
public class AutoPlayVideoPlayer extends VideoPlayer implements WeakHandler.MessageListener {

    /** 播放策略检查间隔 */
    public static final int CHECK_DELAY_MS = 800;
    public static final int MSG_CHECK = 1;

    // === 状态标记 ===
    public static final long FLAG_DESTROYED = 1L;
    /**
     * Bits in mFlags: ATTACHED follows window attachment, AUTO_PAUSED is set by a check that finds
     * the view visible enough (or destroyed) and gates start(), and PENDING_RESUME is set by
     * pauseForVisibility.
     */
    public static final long FLAG_ATTACHED = 1L << 1;
    public static final long FLAG_AUTO_PAUSED = 1L << 2;
    public static final long FLAG_PENDING_RESUME = 1L << 3;

    // === 播放器状态 ===
    public boolean mAutoPlayEnabled = true;// 自动播放开关
    public Handler mCheckHandler;// Handler（主线程回调）
    public String mAdUrl = "";// 当前广告URL
    public long mFlags = 0;// 统一标志位
    /**
     * Set true by onCompletion and false by onError; while it is true isVisibleEnough returns
     * false, so each check takes the pause branch.
     */
    public boolean mSuppressed;// 播放是否被压制

    /**
     * 构造方法
     */
    public AutoPlayVideoPlayer(Context context) {
        super(context);
        setMuted(true);
    }// Construct end.

    @Override
    public void initView() {
        container = new FrameLayout(context);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        addView(container, params);
    }

    @Override
    public void notifyStateChanged() {
        super.notifyStateChanged();
        // When the state reaches 7 the queued check is removed, the handler is dropped and the
        // destroyed bit is set, so a later checkAutoPlay returns at its destroyed test.
        if (currentState == 7) {
            cancelCheck();
            mCheckHandler = null;
            setFlagDestroyed();
        }
    }

    @Override
    public void onCompletion() {
        mSuppressed = true;
    }

    @Override
    public void onError() {
        mSuppressed = false;
    }

    /**
     * 是否可以自动播放
     */
    public boolean canAutoPlay() {
        // Needs the AdUtils flag on or getNoWifiPlay true for "allow", and in either case the
        // auto-play switch on.
        return (AdUtils.isFlagOn(getContext()) || AdUtils.getNoWifiPlay(getContext(), "allow"))
                && mAutoPlayEnabled;
    }

    @Override
    public void stop() {
        super.stop();

        // Clearing DESTROYED first lets the restarted loop run instead of ending at once;
        // startCheckLoop posts only when no handler exists, so repeated stops don't stack checks.
        clearDestroyedAndPending();

        startCheckLoop();
    }

    public int getCurrentState() {
        return currentState;
    }

    /**
     * WeakHandler.MessageListener
     */
    @Override
    public void onMessage(Message message) {
        switch (message.what) {
            case MSG_CHECK:
                checkAutoPlay();
        }
    }

    /**
     * 检查是否满足播放条件
     */
    private void checkAutoPlay() {
        // The loop ends here: the handler is dropped and nothing is reposted until stop() clears
        // the bit and restarts it.
        if (isDestroyed()) {
            setFlagAutoPaused();
            mCheckHandler = null;
            return;
        }
        boolean ready = canAutoPlay();
        if (isVisibleEnough(ready)) {
            setFlagAutoPaused();

            VideoPlayer activePlayer = PlayerManager.getInstance().getActivePlayer();
            boolean playerInavaliable = isOtherPlayerActive(activePlayer);

            // Playback is applied when this is the active player, or when the active player is
            // null, errored, stopped, completed or in an ad; otherwise, if this one is playing,
            // preparing or in state 1, it pauses.
            if (activePlayer == this || playerInavaliable) {
                applyPlayback(ready);
            } else if (isPlaying() || isPreparing() || currentState == 1) {
                pauseForVisibility();
            }
        } else {
            // Clearing AUTO_PAUSED here makes start() a no-op until a check sees the view again.
            clearFlagAutoPaused();
            pauseForVisibility();
        }

        // 循环
        if (mCheckHandler == null) {
            createCheckHandler();
        }
        mCheckHandler.sendEmptyMessageDelayed(MSG_CHECK, CHECK_DELAY_MS);
    }// check end.

    private void startCheckLoop() {
        if (mCheckHandler == null) {
            createCheckHandler();

            mCheckHandler.sendEmptyMessageDelayed(MSG_CHECK, CHECK_DELAY_MS);
        }
    }

    private void createCheckHandler() {
        mCheckHandler = new WeakHandler(this);
    }

    private void cancelCheck() {
        if (mCheckHandler != null) {
            mCheckHandler.removeMessages(MSG_CHECK);
        }
    }

    /**
     * Needs the view shown, not suppressed, and its on-screen rect to cover the full measured
     * width, plus the full measured height when ready or half of it otherwise. Example: measured
     * 600x400 needs at least 600x400 visible when ready, 600x200 (400 >> 1) when not. Any
     * Throwable gives false.
     */
    private boolean isVisibleEnough(boolean ready) {
        boolean visible = false;
        try {
            boolean visibleState = isShown();

            if (visibleState && !mSuppressed) {
                Rect r = new Rect();
                boolean globalVisibleState = getGlobalVisibleRect(r);
                int height = ready ? getMeasuredHeight() : (getMeasuredHeight() >> 1);
                boolean isHeightEnough = r.height() >= height;
                boolean isWidthEnough = r.width() >= getMeasuredWidth();
                visible = globalVisibleState && isHeightEnough && isWidthEnough;
            }
        } catch (Throwable ignored) {
        }
        return visible;
    }

    public boolean isDestroyed() {
        return (mFlags & FLAG_DESTROYED) == FLAG_DESTROYED;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        mFlags |= FLAG_ATTACHED;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if ((mFlags & FLAG_ATTACHED) == FLAG_ATTACHED) {
                    // 启动Handler循环，定时从主线程发送msg
                    checkAutoPlay();
                }
            }
        }, 50);
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The 50 ms delayed run rereads the bit, so a re-attach within that time keeps the player;
        // otherwise the loop stops, release() runs and PlayerManager releases its backup if this
        // player is the backup or the active one.
        mFlags &= ~FLAG_ATTACHED;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if ((mFlags & FLAG_ATTACHED) != FLAG_ATTACHED) {
                    cancelCheck();

                    release();
                    PlayerManager.getInstance().releasePlayer(AutoPlayVideoPlayer.this);
                }
            }
        }, 50);
    }

    /**
     * 设置是否自动播放
     */
    public void setAutoPlayEnabled(boolean enabled) {
        mAutoPlayEnabled = enabled;
    }

    /**
     * 设置广告 URL
     */
    public void setAdUrl(String adUrl) {
        mAdUrl = adUrl;
    }


    private void pauseForVisibility() {
        // While an ad is in progress nothing happens; otherwise PENDING_RESUME is set before
        // pausing.
        if (!isAdInProgress()) {
            setFlagPendingResume();
            pause();
        }
    }// pause end.

    @Override
    public void release() {
        // With savePosition, the position is stored per url: the current one while playing,
        // preparing, buffering or in an ad, 0 after completion, and nothing otherwise.
        if (savePosition) {
            if (isPlaying() || isPreparing() || isBuffering() || isAdInProgress()) {
                AdUtils.setPlayPosition(context, url, getCurrentPosition());
            } else if (isCompleted()) {
                AdUtils.setPlayPosition(context, url, 0);
            }
        }

        if (isPlayable()) {
            isFullScreen();
        }

        screenMode = 10;
        mute();
        textureView = null;
        if (controller != null) {
            controller.onReset();
        }
    }

    /**
     * 开启播放
     * <p>
     * 仅在已挂载且处于可见状态时生效
     */
    @Override
    public void start() {
        // Needs both ATTACHED and AUTO_PAUSED; when either is missing, start() does nothing and
        // logs nothing.
        if (isAttached() && isAutoPaused()) {
            if (isError()) {
                PlayerManager.getInstance().switchTo(this);

                initPlayer();
                initTextureView();

                addTextureView();

                openVideo();

                if (textureView != null) {
                    textureView.invalidate();
                }

                clearDestroyedAndPending();
            } else {
                if (AppEnv.isDebuggable()) {
                    AdLog.logInfo("VideoPlayer只有在mCurrentState == STATE_IDLE时才能调用start方法.");
                }
            }
        }
    }

    @Override
    public void onPrepared() {
    }

    private boolean isAttached() {
        return (mFlags & FLAG_ATTACHED) == FLAG_ATTACHED;
    }

    private boolean isAutoPaused() {
        return (mFlags & FLAG_AUTO_PAUSED) == FLAG_AUTO_PAUSED;
    }

    private boolean isPendingResume() {
        return isAdInProgress() && (mFlags & FLAG_PENDING_RESUME) == FLAG_PENDING_RESUME;
    }

    private void setFlagDestroyed() {
        mFlags |= FLAG_DESTROYED;
    }

    private void setFlagPendingResume() {
        mFlags |= FLAG_PENDING_RESUME;
    }

    private void setFlagAutoPaused() {
        mFlags |= FLAG_AUTO_PAUSED;
    }

    private void clearDestroyedAndPending() {
        mFlags &= ~FLAG_DESTROYED;
        mFlags &= ~FLAG_PENDING_RESUME;
    }

    private void clearFlagAutoPaused() {
        mFlags &= ~FLAG_AUTO_PAUSED;
    }

    /**
     * 检查其他播放器状态
     */
    private boolean isOtherPlayerActive(VideoPlayer player) {
        return player == null
                || player.isError()
                || player.isStopped()
                || player.isAdInProgress()
                || player.isCompleted();
    }

    /**
     * 满足条件时恢复播放，否则隐藏控制栏
     */
    private void applyPlayback(boolean ready) {
        // Acts when errored, pending resume, or an ad URL is set and the player is not playing,
        // preparing or in state 1. When ready it calls stop(), which clears flags and restarts the
        // loop; when not ready it only hides the controller.
        if (isError() || isPendingResume() || (!TextUtils.isEmpty(mAdUrl) && !isPlaying() && !isPreparing() && !(currentState == 1))) {
            if (ready) {
                stop();
            } else if (controller != null) {
                controller.onHide();
            }
        }
    }

}
