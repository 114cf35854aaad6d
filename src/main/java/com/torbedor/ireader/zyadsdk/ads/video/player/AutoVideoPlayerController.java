/*
 * Overlays a video player with a cover image, a translucent replay panel, a volume button and a
 * play button, and keeps them in step with the player. The player reports state codes to
 * onPlayStateChanged, which starts or stops the progress timer and mutes where needed. It then
 * hands the same code to handlePlayerState, which changes which overlays are visible. The muted
 * field and the volume icon track sound state, and each change through mute or toggleMute is
 * reported to controlListener. Touch coordinates are recorded in dispatchTouchEvent so that a tap
 * on the controller itself reaches onAdClick with both the down and up positions.
 */
package com.torbedor.ireader.zyadsdk.ads.video.player;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torbedor.app.PluginRely;

import ad.core.AdLog;

import ad.core.AdUtils;

import ad.core.ResourceHelper;

import ad.config2.KeyValue;

import ad.image.ImageCache;

import ad.util.AppEnv;

import ad.util.CommonUtils;

import plugin.zhangyue.com.ad_core.R;

public class AutoVideoPlayerController extends VideoPlayerController implements View.OnClickListener {

    public static final String WIFI_WARNING_TEXT = "当前网络为非wifi状态，请注意流量消耗";
    /**
     * Full length in milliseconds of a cover fade from fully transparent to opaque or back.
     * Partial fades get a proportional share.
     */
    public static final long ANIMATION_DURATION = 300;

    /**
     * Set while the matching cover fade runs, so repeated requests do not restart it.
     */
    public boolean isShowAnimating = false;
    public boolean isHideAnimating = false;

    public ImageView playButton;
    public ImageView volumeButton;
    public LinearLayout replayLayout;
    public ImageView coverImage;

    /**
     * Starts true to match the mute icon set in initViews. mute() returns early while it is true.
     */
    public boolean muted = true;

    /**
     * Last ACTION_DOWN and ACTION_UP coordinates in view pixels, stored as strings and passed
     * unchanged to onAdClick. They are null until the first touch.
     */
    public String downX;
    public String downY;
    public String upX;
    public String upY;

    public AutoVideoPlayerController(Context context) {
        this(context, null);
    }

    public AutoVideoPlayerController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    @Override
    public boolean isVisibilityEnabled() {
        return false;
    }

    @Override
    public void onShow2() {

    }

    /**
     * Shows the play button unless it is already visible. showView only lets it appear when
     * shouldWarnMobileData returns true.
     */
    @Override
    public void onHide() {
        if (playButton != null) {
            if (playButton.getVisibility() == VISIBLE)
                return;
            showView(playButton);
        }
    }

    @Override
    public void onShowMessage(String message) {

    }

    @Override
    public void onScreenModeChanged(int screenMode) {

    }

    @Override
    public void onIdle() {
        stopTimers();
    }

    @Override
    public void onBufferingStart() {

    }

    @Override
    public void onUrlSet(String path) {

    }

    /**
     * Progress is a whole percentage computed in float, so 15000 ms of 60000 gives 25. With a zero
     * duration the division yields NaN or infinity, which the int cast turns into 0 or
     * Integer.MAX_VALUE. The value is reported only while neither isAdInProgress nor isBuffering
     * holds, and the timers stop once the player is completed or stopped.
     */
    @Override
    public void updateProgress() {
        long position = player.getCurrentPosition();
        long duration = player.getDuration();
        int bufferPercentage = player.getBufferPercentage();

        if (AppEnv.isDebuggable()) {
            AdLog.logError("ssp_cy_video video: simple#updateProgress-->>  position: " + position + " duration: " + duration + " bufferPercentage: " + bufferPercentage + " progress: " + (int) (100f * position / duration));
        }

        int progress = (int) (100f * position / duration);
        if (null != controlListener && !player.isAdInProgress() && !player.isBuffering()) {
            controlListener.onProgress(progress);
        }
        if (player.isCompleted() || player.isStopped()) {
            stopTimers();
        }
    }

    @Override
    public void onPlayerTransfer(VideoPlayer videoPlayer) {

    }

    /**
     * When looping turns on, the player is stopped and muted directly through setMuted, so the
     * muted field and volume icon stay unchanged. When looping turns off, the play button is shown
     * unless the replay panel is already visible.
     */
    @Override
    public void onLoopChanged(boolean isLooping) {
        if (isLooping) {
            player.stop();
            player.setMuted(true);
            if (controlListener != null) {
                controlListener.resume();
            }
        } else {
            if (replayLayout.getVisibility() != VISIBLE) {
                playButton.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Loads the cover from ImageCache by URL. Errors are ignored, which leaves the previous cover
     * in place.
     */
    @Override
    public void onMessage(String path) {
        if (TextUtils.isEmpty(path)) return;
        ImageCache.getInstance().loadImage(path, new ImageCache.Callback() {
            @Override
            public void onSuccess(String url, byte[] data, boolean fromCache) {
                Bitmap coverBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (coverImage != null) {
                    coverImage.setImageBitmap(coverBitmap);
                    // The cover fades in from fully transparent only while it is visible and
                    // nothing is playing. A cover arriving during playback is set without a fade.
                    if (coverImage.getVisibility() == VISIBLE && (player == null || !player.isPlaying())) {
                        coverImage.setAlpha(0);
                        showCoverAnimated();
                    }
                }
            }

            @Override
            public void onProgress(long progress) {

            }

            @Override
            public void onError(String url, KeyValue headers) {

            }
        });
    }

    @Override
    public void onMuteChanged(boolean isMuted) {

    }

    @Override
    public void onProgressChanged2(long duration) {

    }

    @Override
    public void onCoverBitmap(Bitmap bitmap) {

    }

    /**
     * Same cover handling as onMessage, but for image bytes supplied directly. Null data is
     * ignored.
     */
    @Override
    public void onDataReceived(byte[] imageData) {
        if (imageData != null) {
            Bitmap showBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            if (coverImage != null) {
                coverImage.setImageBitmap(showBitmap);
                if (coverImage.getVisibility() == VISIBLE && (player == null || !player.isPlaying())) {
                    coverImage.setAlpha(0);
                    showCoverAnimated();
                }
            }
        }

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Because muted starts true, this call changes nothing unless sound was turned on before
        // attachment.
        mute();
    }

    /**
     * Routes clicks by identity: the play and volume buttons toggle playback and sound, and a tap
     * on the controller itself is reported as an ad click with the recorded coordinates.
     */
    @Override
    public void onClick(View view) {
        if (view == playButton) {
            togglePlayback();
        } else if (view == volumeButton) {
            toggleMute();
        } else if (view == this) {
            if (null != controlListener) {
                controlListener.onAdClick(view, downX, downY, upX, upY);
            }
        }
    }

    /**
     * Always switches the cover to FIT_XY. fitType 0 stretches it over the whole controller,
     * reusing the existing params object when there is one. Any other value gives a full-width,
     * content-height cover centered in the frame.
     */
    public void setCoverFitMode(int fitType) {
        if (coverImage != null) {
            coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
            if (fitType == 0) {
                ViewGroup.LayoutParams params = coverImage.getLayoutParams();
                if (params == null) {
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                } else {
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                coverImage.setLayoutParams(params);
            } else {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                coverImage.setLayoutParams(params);
            }
        }
    }

    private void showWifiToast() {
        if (shouldWarnMobileData()) {
            PluginRely.showToast(WIFI_WARNING_TEXT);
        }
    }

    /**
     * Acts only while the player is playing. Unmuting updates the field, icon, player and listener
     * in that order and then calls reset on the player. Muting goes through mute().
     */
    private void toggleMute() {
        if (player != null && player.isPlaying()) {
            if (muted) {
                muted = false;
                volumeButton.setBackgroundResource(R.drawable.zy_union_ic_no_mute);
                player.setMuted(false);
                if (controlListener != null) {
                    controlListener.onMuteChanged(false);
                }
                player.reset();
            } else {
                mute();
            }
        }
    }

    private void pausePlayer() {
        if (player != null) {
            player.stop();
            if (controlListener != null) {
                controlListener.onVideoStart();
            }
        }
    }

    /**
     * Does nothing when already muted: it neither touches the player nor notifies the listener.
     * Otherwise the icon is switched, the player is muted and prepared, and onMuteChanged(true) is
     * sent even when player is null.
     */
    public void mute() {
        if (muted) {
            return;
        }

        muted = true;

        volumeButton.setBackgroundResource(R.drawable.zy_union_ic_mute);

        if (player != null) {
            player.setMuted(true);
            player.prepare();
        }

        if (controlListener != null) {
            controlListener.onMuteChanged(true);
        }
    }

    private void showReplayLayout() {
        showView(replayLayout);
    }

    private void hideReplayLayout() {
        if (replayLayout != null) {
            hideView(replayLayout);
        }
    }

    /**
     * The cover is added at index 0 so it sits behind the replay panel, volume button and play
     * button.
     */
    private void initViews(Context context) {
        coverImage = new AspectFitImageView(context);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        FrameLayout.LayoutParams coverImageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(coverImage, 0, coverImageParams);
        // Holds a 6 dp spacing, used for the replay panel padding and the play button margins.
        int margin4dp = CommonUtils.dipToPx(context, 6);

        replayLayout = new LinearLayout(context);
        // Alpha 102 of 255 lays a 40 percent black veil over the video.
        replayLayout.setBackgroundColor(Color.argb(102, 0, 0, 0));
        replayLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        replayLayout.setVisibility(INVISIBLE);
        replayLayout.setPadding(0, 0, margin4dp, margin4dp);
        addView(replayLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView replayButton = new ImageView(context);
        replayButton.setImageResource(R.drawable.zy_union_video_replay);
        replayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showWifiToast();
                if (player != null) {
                    // Any exception from stopping or replaying is swallowed, so the click handler
                    // cannot throw.
                    try {
                        player.stop();
                        if (controlListener != null) {
                            controlListener.onReplay();
                        }
                    } catch (Throwable ignored) {

                    }
                }
            }
        });
        int replaySize = CommonUtils.dipToPx(context, 22);
        replayLayout.addView(replayButton, new ViewGroup.LayoutParams(replaySize, replaySize));

        volumeButton = new ImageView(context);
        volumeButton.setId(R.id.id_zy_union_video_volume);
        volumeButton.setBackgroundResource(R.drawable.zy_union_ic_mute);
        int volumeSize = CommonUtils.dipToPx(context, 22);
        final FrameLayout.LayoutParams volumeParams = new FrameLayout.LayoutParams(volumeSize, volumeSize);
        volumeParams.gravity = Gravity.END;
        // Places the volume button in the top end corner, 10 dp in from the top and the right.
        volumeParams.topMargin = volumeParams.rightMargin = CommonUtils.dipToPx(context, 10);
        volumeButton.setOnClickListener(this);
        addView(volumeButton, volumeParams);

        playButton = new ImageView(context);
        playButton.setVisibility(INVISIBLE);
        playButton.setOnClickListener(this);
        Drawable playDrawable = ResourceHelper.getDrawable(context, R.drawable.zy_union_video_play_start);
        playButton.setImageDrawable(playDrawable);
        // The play button reuses the 22 dp replay size and sits bottom-right with the 6 dp
        // spacing.
        FrameLayout.LayoutParams playButtonParams = new FrameLayout.LayoutParams(replaySize, replaySize);
        playButtonParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        playButtonParams.bottomMargin = margin4dp;
        playButtonParams.rightMargin = margin4dp;
        addView(playButton, playButtonParams);
        // Registering the controller as its own listener makes taps on it reach onClick with view
        // == this.
        setOnClickListener(this);

        // The play button starts shown when shouldWarnMobileData holds; otherwise it stays
        // invisible.
        if (shouldWarnMobileData()) {
            onHide();
        }
    }

    /**
     * True only when both AdUtils checks return false. It gates the toast and whether showView
     * lets the play button appear.
     */
    private boolean shouldWarnMobileData() {
        return !AdUtils.isFlagOn(getContext()) && !AdUtils.getNoWifiPlay(getContext(), "allow");
    }

    public void onPlayButtonRequested() {
        onHide();
    }

    public void setCoverScaleType(ImageView.ScaleType fitXy) {
        if (coverImage != null) {
            coverImage.setScaleType(fitXy);
        }
    }

    /**
     * Skips if a fade-in is already running, cancels any running fade, and restarts from
     * transparent when the cover is nearly opaque. Duration is the remaining share of 300 ms: from
     * alpha 0.25 the fade lasts 225 ms, and from 0.95 alpha is reset to 0 and the fade lasts the
     * full 300 ms.
     */
    private void showCoverAnimated() {
        if (coverImage == null) return;
        if (isShowAnimating) return;
        coverImage.animate().cancel();
        float alpha = coverImage.getAlpha();

        if (alpha > 0.9f) {
            coverImage.setAlpha(0);
            alpha = 0;
        }
        coverImage.setVisibility(VISIBLE);
        coverImage.animate()
                .alpha(1)
                .setDuration((long) (ANIMATION_DURATION * (1 - alpha)))
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        isShowAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        isShowAnimating = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        isShowAnimating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).start();
    }

    /**
     * Duration scales with current alpha, so a fully opaque cover takes 300 ms and one at 0.5
     * takes 150 ms. The cover becomes INVISIBLE in onAnimationEnd.
     */
    private void hideCoverAnimated() {
        if (coverImage == null) return;
        if (isHideAnimating) return;
        coverImage.animate().cancel();
        long duration = (long) (ANIMATION_DURATION * coverImage.getAlpha());
        coverImage.animate()
                .alpha(0)
                .setDuration(duration)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        isHideAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        coverImage.setVisibility(INVISIBLE);
                        isHideAnimating = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        isHideAnimating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                })
                .start();
    }

    /**
     * Runs after onPlayStateChanged's own switch for the same code and only changes overlay
     * visibility; codes not listed change nothing. Code 3 fades the cover out if it is shown and
     * clears the replay panel and play button. Code 4 asks for the play button, which showView may
     * still refuse.
     */
    private void handlePlayerState(int playerState) {
        switch (playerState) {
            case -1:
                showReplayLayout();
                break;
            case 1:
                hideView(playButton);
                break;
            case 9:
                onPlayButtonRequested();
                break;
            case 3:
                if (coverImage.getVisibility() == VISIBLE) {
                    hideCoverAnimated();
                }
                hideReplayLayout();
                hideView(playButton);
                break;
            case 4:
                showView(playButton);
                break;
            default:
                break;
        }
    }

    /**
     * Used for state code 7, just before onPlayStateChanged calls mute().
     */
    private void showReplayState() {
        if (replayLayout != null) {
            replayLayout.setVisibility(INVISIBLE);
        }
        pausePlayer();
        hideView(playButton);
    }

    /**
     * Hidden overlays are also made non-clickable so invisible views stop taking taps. showView
     * restores clickability.
     */
    private void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
            view.setClickable(false);
        }
    }

    /**
     * Requests for the play button are dropped unless shouldWarnMobileData holds, so the button
     * only appears in that case. Other views are shown without condition.
     */
    public void showView(View view) {
        if (view == playButton && !shouldWarnMobileData()) {
            return;
        }
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.setClickable(true);
        }
    }

    /**
     * Records coordinates before passing the event on, so both pairs are current by the time the
     * click fires after ACTION_UP. The event is not consumed here.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = String.valueOf(ev.getX());
                downY = String.valueOf(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
                upX = String.valueOf(ev.getX());
                upY = String.valueOf(ev.getY());
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Dereferences player without a null check, so a player must be attached first. States are
     * tested in order: isError, then isAdInProgress or isBuffering, then isCompleted. When none
     * holds, only the toast may appear.
     */
    public void togglePlayback() {
        showWifiToast();
        if (player.isError()) {
            player.start();
            if (controlListener != null) {
                controlListener.onVideoStart();
            }
        } else if (player.isAdInProgress() || player.isBuffering()) {
            player.stop();
            if (controlListener != null) {
                controlListener.resume();
            }
        } else if (player.isCompleted()) {
            pausePlayer();
        }
    }

    /**
     * Timer handling happens here, and overlay changes follow in handlePlayerState. Code 3 starts
     * the progress timer only when isTimerStopped reports true, while code 2 starts it
     * unconditionally. Codes 7 and 4 also force mute.
     */
    @Override
    public void onPlayStateChanged(int state) {
        switch (state) {
            case 7:
                showReplayState();
                mute();
                break;
            case 1:
                hideReplayLayout();
                break;
            case 3:
                if (isTimerStopped()) {
                    startProgressTimer();
                }
                break;
            case 2:
                startProgressTimer();
                break;
            case 4:
                stopTimers();
                mute();
                break;
            default:
                break;
        }
        handlePlayerState(state);
    }

    /**
     * After the base reset, the cover fades back in if it is hidden, and sound is forced off.
     */
    @Override
    public void onReset() {
        super.onReset();
        if (coverImage != null && coverImage.getVisibility() != VISIBLE) {
            showCoverAnimated();
        }
        mute();
    }

    /**
     * ImageView that sizes its free dimension from the drawable's aspect ratio when an EXACTLY
     * spec fixes exactly one dimension.
     */
    public static class AspectFitImageView extends ImageView {

        public AspectFitImageView(Context context) {
            super(context);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);

            // When both dimensions or neither are EXACTLY, or there is no drawable, the
            // measurement from super.onMeasure stands unchanged.
            if ((widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) ||
                    (widthMode != MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY)) {

                Drawable drawable = getDrawable();

                if (drawable != null) {
                    int intrinsicWidth = drawable.getIntrinsicWidth();
                    int intrinsicHeight = drawable.getIntrinsicHeight();

                    int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
                    int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

                    if (widthMode == MeasureSpec.EXACTLY) {
                        // Example: a fixed width of 1000 px with no padding and a 500 x 250
                        // drawable gives a height of 1000 / 500 * 250 = 500 px. Padding is removed
                        // before scaling and added back after.
                        measuredHeight = (int) ((float) (measuredWidth - getPaddingLeft() - getPaddingRight()) / (float) intrinsicWidth * (float) intrinsicHeight) + getPaddingTop() + getPaddingBottom();
                    } else {
                        measuredWidth = (int) ((float) (measuredHeight - getPaddingTop() - getPaddingBottom()) / (float) intrinsicHeight * (float) intrinsicWidth) + getPaddingLeft() + getPaddingRight();
                    }

                    setMeasuredDimension(measuredWidth, measuredHeight);
                }
            }
        }
    }
}
