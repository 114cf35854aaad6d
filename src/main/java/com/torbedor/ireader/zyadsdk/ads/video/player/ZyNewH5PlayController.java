/*
 * Builds a video player control overlay entirely in code and keeps it in step with the player.
 * initViews stacks a cover image, a dimming mask, a spinner, play and pause buttons, gradients and
 * a bottom bar with times, seek bar, full-screen and volume buttons, then replay, error and
 * no-Wi-Fi prompt layers and a back button. The player reports through onPlayStateChanged, onIdle,
 * onPlayerTransfer, updateProgress and the other overrides, and the controller shows or hides
 * layers and passes user actions to the player and to controlListener. A tap on the controller or
 * the mask toggles the controls: showing them runs a 300 ms fade, and a 3 second timer then hides
 * them again. The fields alpha, controlsShown and hideScheduled carry the fade and spinner state
 * between callbacks, so hiding must go through setControlsVisible(false) and hideLoading to keep
 * them consistent.
 */
package com.torbedor.ireader.zyadsdk.ads.video.player;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbedor.app.PluginRely;
import com.torbedor.ireader.zyadsdk.ads.view.AnimImageView;
import com.torbedor.ireader.zyadsdk.ads.view.NoRequestLayoutTextView;
import com.zy.base_module.view.MaterialProgressBar;

import ad.core.AdLog;
import ad.core.AdUtils;
import ad.core.ResourceHelper;
import ad.core.NotchUtils;
import ad.net.HttpClient;
import ad.util.AppEnv;
import ad.util.CommonUtils;
import adplayer.PlayerManager;

import java.lang.reflect.Field;

import plugin.zhangyue.com.ad_core.R;

/**
 * 新皮肤播放器控制器
 */
public class ZyNewH5PlayController extends VideoPlayerController implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * 播放开始按钮
     */
    public ImageView playButton;
    /**
     * 播放暂停按钮
     */
    public ImageView pauseButton;
    /**
     * 全屏切换按钮
     */
    public ImageView fullScreenButton;
    /**
     * 视频总时长
     */
    public TextView totalTimeText;
    /**
     * 视频当前播放时长
     */
    public TextView currentTimeText;
    /**
     * 底部播放进度条
     */
    public SeekBar progressBar;
    /**
     * 视频加载loading按钮
     */
    public MaterialProgressBar loadingView;

    /**
     * 播放控制器顶部图片
     */
    public ImageView topGradient;
    /**
     * 播放控制器底部图片
     */
    public ImageView bottomGradient;
    /**
     * 播放控制器横竖屏切换时左上角的返回按钮
     */
    public ImageView backButton;
    /**
     * 视频暂停时显示的蒙版，主要用于放置点击事件
     */
    public ImageView maskView;

    /**
     * 底部完整播放控制器的底部容器LinearLayout
     */
    public LinearLayout bottomBar;
    /**
     * 重新播放按钮
     */
    public LinearLayout retryLayout;
    /**
     * 视频播放错误显示布局
     */
    public RelativeLayout errorLayout;
    /**
     * 在视频开始播放时如果不是WIFI环境则显示该布局
     */
    public LinearLayout wifiLayout;
    /**
     * 静音button
     */
    public ImageView volumeButton;
    /**
     * Both drawables are loaded once in initViews and swapped onto fullScreenButton by
     * onScreenModeChanged and onIdle.
     */
    public Drawable fullScreenDrawable;
    public Drawable exitFullScreenDrawable;
    /**
     * Holds the last fraction from fadeAnimator, from 0 to 1. setControlsVisible(false) forces it
     * back to 0, and canFadeControls allows a new fade only while it is exactly 0, so a second
     * fade cannot start while the controls are already showing.
     */
    public float alpha;

    /**
     * Bottom-most layer of the overlay. It shows the cover bitmap or a captured frame, and each
     * play state toggles its paused style and animation.
     */
    public AnimImageView animImage;

    /**
     * Created in the constructor before any callback can use it. setControlsVisible and
     * canFadeControls both dereference it without a null check.
     */
    public ValueAnimator fadeAnimator;
    /**
     * Created lazily by startHideTimer and reused afterwards. Cancelling it and starting it again
     * restarts the full 3 second countdown.
     */
    public CountDownTimer hideTimer;
    /**
     * Starts true, so the first updateMuteIcon call (play state 1) sets volume 0 and shows the
     * mute icon. Only toggleMute flips it.
     */
    public boolean muted = true;
    /**
     * Set by onLockChanged. It is read only in onScreenModeChanged for mode 11, to push the back
     * button below the status bar on notched screens.
     */
    public boolean locked;
    /**
     * Last visibility requested through setControlsVisible. It becomes true even when no fade
     * actually starts, and each qualifying tap flips it.
     */
    public boolean controlsShown;
    /**
     * Despite its name, this flag guards the delayed show of the spinner. It is true from
     * scheduleShowLoading until hideLoading, so repeated schedules post only one runnable.
     */
    public boolean hideScheduled;

    /**
     * Posted by scheduleShowLoading with a 50 ms delay. If hideLoading runs first it removes this
     * runnable, so a load that ends within 50 ms never shows the spinner.
     */
    public Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            loadingView.setVisibility(VISIBLE);
            loadingView.setTrim(-0.5f, 0.0f);
            loadingView.startSpinning();
        }
    };

    /**
     * Delegates with null attributes. tt only chooses the icon used by the replay and error
     * layers.
     */
    public ZyNewH5PlayController(Context context, int tt) {
        this(context, null, tt);
    }

    /**
     * The order matters: initViews creates every view that bindListeners registers and that the
     * fade animator updates, so any other order would hit null fields.
     */
    public ZyNewH5PlayController(Context context, AttributeSet attrs, int tt) {
        super(context, attrs);
        initViews(context, tt);
        bindListeners();
        initFadeAnimator();

    }

    /**
     * Runs a linear 0-to-1 animation over 300 ms. Each frame stores alpha and applies it through
     * setViewsAlpha, so views become visible from fraction 0.6 (about 180 ms) and clickable from
     * 0.8 (about 240 ms).
     */
    private void initFadeAnimator() {
        fadeAnimator = ValueAnimator.ofFloat(0f, 1f);
        fadeAnimator.setInterpolator(new LinearInterpolator());
        fadeAnimator.setDuration(300);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                alpha = animation.getAnimatedFraction();
                boolean clickable = alpha >= 0.8f;
                // The player state decides which center button fades in: pause while isPlaying or
                // isPreparing, play while isAdInProgress or isBuffering. topGradient is included
                // only when isPlayable is true. In any other state a frame changes nothing on
                // screen, although alpha still advances.
                if (player.isPlaying() || player.isPreparing()) {
                    if (player.isPlayable()) {
                        setViewsAlpha(alpha, clickable, pauseButton, maskView, topGradient, bottomGradient, bottomBar, currentTimeText, totalTimeText, progressBar, fullScreenButton);
                    } else {
                        setViewsAlpha(alpha, clickable, pauseButton, maskView, bottomGradient, bottomBar, currentTimeText, totalTimeText, progressBar, fullScreenButton);
                    }
                } else if (player.isAdInProgress() || player.isBuffering()) {
                    if (player.isPlayable()) {
                        setViewsAlpha(alpha, clickable, playButton, maskView, topGradient, bottomGradient, bottomBar, currentTimeText, totalTimeText, progressBar, fullScreenButton);
                    } else {
                        setViewsAlpha(alpha, clickable, playButton, maskView, bottomGradient, bottomBar, currentTimeText, totalTimeText, progressBar, fullScreenButton);
                    }
                }
            }
        });
    }

    /**
     * Does nothing when no timer has been created yet.
     */
    private void cancelHideTimer() {
        if (hideTimer != null) {
            hideTimer.cancel();
        }
    }

    /**
     * True only when the controls are fully hidden and no fade is running, for example after
     * setControlsVisible(false) has set alpha to 0. After a completed fade alpha is 1 and this
     * returns false.
     */
    private boolean canFadeControls() {
        return !fadeAnimator.isRunning() && alpha == 0;
    }

    /**
     * INVISIBLE and GONE both count as hidden. The answer decides whether taps toggle the controls
     * and whether the replay layer may appear.
     */
    private boolean isWifiLayoutHidden() {
        return wifiLayout.getVisibility() != VISIBLE;
    }

    private void initViews(Context context, int tt) {
        // Go by the dp value passed, not the number in each name: normalSize20 is 36 dp,
        // normalSize14 is 29 dp and normalSize30 is 60 dp.
        int normalSize20 = AdUtils.dpToPx(context.getResources(), 36);
        int normalSize28 = AdUtils.dpToPx(context.getResources(), 56);
        int normalSize8 = AdUtils.dpToPx(context.getResources(), 16);
        int normalSize3 = AdUtils.dpToPx(context.getResources(), 6);

        int normalSize1 = AdUtils.dpToPx(context.getResources(), 2);
        int normalSize1_5 = AdUtils.dpToPx(context.getResources(), 3);
        int normalSize12 = AdUtils.dpToPx(context.getResources(), 24);
        int normalSize14 = AdUtils.dpToPx(context.getResources(), 29);
        int normalSize19 = AdUtils.dpToPx(context.getResources(), 38);
        int normalSize4_5 = AdUtils.dpToPx(context.getResources(), 8);
        int normalSize5 = AdUtils.dpToPx(context.getResources(), 10);
        int normalSize2_5 = AdUtils.dpToPx(context.getResources(), 5);
        int normalSize6 = AdUtils.dpToPx(context.getResources(), 12);
        int normalSize30 = AdUtils.dpToPx(context.getResources(), 60);
        int normalSize25 = AdUtils.dpToPx(context.getResources(), 50);
        int normalSize6_5 = AdUtils.dpToPx(context.getResources(), 13);

        final int TEXT_SIZE_SMALLER = 10;
        // Children are added to root in drawing order, so later layers sit on top. The cover image
        // is at the bottom, and the full-size error layer, the Wi-Fi prompt and the back button
        // are drawn above the controls.
        RelativeLayout root = new RelativeLayout(context);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        animImage = new AnimImageView(context);
        animImage.setVisibility(View.VISIBLE);
        animImage.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        animImage.setPausedStyle(false);
        root.addView(animImage);

        maskView = new ImageView(context);
        maskView.setVisibility(View.INVISIBLE);
        maskView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        // Semi-transparent dark fill. It starts INVISIBLE, is shown by the fade or on error, and
        // its click toggles the controls.
        maskView.setBackgroundColor(0x4d222222);
        root.addView(maskView);

        loadingView = new MaterialProgressBar(context);
        loadingView.setPadding(0, 0, 0, 0);
        loadingView.setId(R.id.id_video_loading);
        RelativeLayout.LayoutParams loadingViewLp = new RelativeLayout.LayoutParams(normalSize30, normalSize30);
        loadingViewLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView.setLayoutParams(loadingViewLp);
        loadingView.setArcColor(0xffffffff);
        loadingView.setBackgroundResource(R.drawable.shape_loading_bg);
        loadingView.setVisibility(View.INVISIBLE);
        root.addView(loadingView);
        // When the spinner is attached to a window and is not VISIBLE, its current visibility is
        // applied again. A visible spinner is left alone.
        loadingView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (loadingView.getVisibility() != VISIBLE) {
                    loadingView.setVisibility(loadingView.getVisibility());
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });

        // The play and pause buttons share the same centered 60 dp slot. Play states 3/5 and 4/6
        // swap which one is visible, so the two never show at the same time.
        playButton = new ImageView(context);
        playButton.setLayoutParams(new RelativeLayout.LayoutParams(normalSize30, normalSize30));
        ((RelativeLayout.LayoutParams) playButton.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        Drawable drawPlay = ResourceHelper.getDrawable(context, R.drawable.zy_union_video_play_start_new);
        playButton.setImageDrawable(drawPlay);
        root.addView(playButton);

        pauseButton = new ImageView(context);
        pauseButton.setLayoutParams(new RelativeLayout.LayoutParams(normalSize30, normalSize30));
        ((RelativeLayout.LayoutParams) pauseButton.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        Drawable stopDrawable = ResourceHelper.getDrawable(context, R.drawable.zy_union_video_play_stop_new);
        pauseButton.setImageDrawable(stopDrawable);
        root.addView(pauseButton);

        topGradient = new ImageView(context);
        topGradient.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        ((RelativeLayout.LayoutParams) topGradient.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        Drawable topGradientDrawable = ResourceHelper.getDrawable(context, R.drawable.zy_union_top_gradient);
        topGradient.setBackgroundDrawable(topGradientDrawable);
        root.addView(topGradient);

        bottomGradient = new ImageView(context);
        bottomGradient.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        ((RelativeLayout.LayoutParams) bottomGradient.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        Drawable bottomGradientDrawable = ResourceHelper.getDrawable(context, R.drawable.zy_union_bottom_gradient);
        bottomGradient.setBackgroundDrawable(bottomGradientDrawable);
        root.addView(bottomGradient);

        bottomBar = new LinearLayout(context);
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        bottomBar.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, normalSize20));
        ((RelativeLayout.LayoutParams) bottomBar.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        bottomBar.setPadding(normalSize8, 0, normalSize6_5, 0);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);

        currentTimeText = new NoRequestLayoutTextView(context);
        currentTimeText.setSingleLine();
        currentTimeText.setMinWidth(normalSize14);
        currentTimeText.setGravity(Gravity.CENTER);
        currentTimeText.setIncludeFontPadding(false);
        currentTimeText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                normalSize12));
        ((LinearLayout.LayoutParams) currentTimeText.getLayoutParams()).rightMargin = normalSize3;
        // The current time uses dip units and so ignores the user's font scale, while
        // totalTimeText below uses sp.
        currentTimeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE_SMALLER);
        currentTimeText.setTextColor(Color.WHITE);
        currentTimeText.setText("00:00");
        bottomBar.addView(currentTimeText);

        progressBar = new SeekBar(context);
        progressBar.setPadding(0, normalSize1_5, 0, normalSize1_5);
        progressBar.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams) progressBar.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
        ((LinearLayout.LayoutParams) progressBar.getLayoutParams()).weight = 1;

        // Uses reflection to reach ProgressBar's private mMaxHeight, two superclasses above
        // SeekBar, and caps the track at 2 dp. If the field is missing or inaccessible, the
        // exception is swallowed and logged only in debuggable builds, and the default height
        // stays.
        try {
            Field field = progressBar.getClass().getSuperclass().getSuperclass().getDeclaredField("mMaxHeight");
            field.setAccessible(true);
            field.set(progressBar, normalSize1);
        } catch (Exception e) {
            if (AppEnv.isDebuggable())
                AdLog.logError("SeekBar modify Height error");
        }
        Drawable progressDrawable = ResourceHelper.getDrawable(context, R.drawable.zy_union_seek_progress_new);
        progressBar.setProgressDrawable(progressDrawable);
        // With no thumb and a max of 100, progress works as a plain percentage bar. Every caller
        // in this class sets progress and secondary progress as values from 0 to 100.
        progressBar.setThumb(null);
        progressBar.setMax(100);
        progressBar.setThumbOffset(0);
        progressBar.setMinimumHeight(normalSize1);

        bottomBar.addView(progressBar);

        totalTimeText = new NoRequestLayoutTextView(context);
        totalTimeText.setSingleLine();
        totalTimeText.setGravity(Gravity.CENTER);
        totalTimeText.setIncludeFontPadding(false);
        totalTimeText.setText("00:00");
        totalTimeText.setMinWidth(normalSize14);
        totalTimeText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                normalSize12));
        ((LinearLayout.LayoutParams) totalTimeText.getLayoutParams()).leftMargin = normalSize3;
        totalTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SMALLER);
        totalTimeText.setTextColor(Color.WHITE);
        bottomBar.addView(totalTimeText);

        fullScreenButton = new ImageView(context);
        fullScreenButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams) fullScreenButton.getLayoutParams()).leftMargin = normalSize6_5;
        fullScreenDrawable = ResourceHelper.getDrawable(context, R.drawable.zy_union_video_full_screen_new);
        exitFullScreenDrawable = ResourceHelper.getDrawable(context, R.drawable.zy_union_video_exit_full_screen_new);
        fullScreenButton.setImageDrawable(fullScreenDrawable);
        bottomBar.addView(fullScreenButton);

        // Sits inside bottomBar, so it is left out of the faded view lists but still follows
        // bottomBar's alpha and visibility as a child.
        volumeButton = new ImageView(context);
        volumeButton.setId(R.id.id_zy_union_video_volume);
        volumeButton.setBackgroundResource(R.drawable.zy_union_ic_mute);
        LinearLayout.LayoutParams volumeBtnLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        volumeBtnLp.leftMargin = normalSize4_5;
        volumeButton.setLayoutParams(volumeBtnLp);
        volumeButton.setVisibility(VISIBLE);
        bottomBar.addView(volumeButton);
        root.addView(bottomBar);

        retryLayout = new LinearLayout(context);
        retryLayout.setOrientation(LinearLayout.VERTICAL);
        retryLayout.setVisibility(View.INVISIBLE);
        retryLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ((RelativeLayout.LayoutParams) retryLayout.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
        retryLayout.setPadding(normalSize4_5, normalSize2_5, normalSize4_5, normalSize2_5);
        // tt equal to 1 picks the retry icon; any other value picks the replay icon. The same
        // resource is used by both the replay layer and the error layer.
        int replayRes = tt == 1 ? R.drawable.zy_union_video_retry : R.drawable.zy_union_video_replay;
        ImageView replay = new ImageView(context);
        replay.setImageResource(replayRes);
        LinearLayout.LayoutParams replayLp = new LinearLayout.LayoutParams(normalSize19, normalSize19);
        replayLp.gravity = Gravity.CENTER_HORIZONTAL;
        replay.setLayoutParams(replayLp);
        retryLayout.addView(replay);

        TextView replayText = new TextView(context);
        replayText.setPadding(normalSize3, normalSize3, normalSize3, normalSize3);
        replayText.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams replayTextLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        replayTextLp.topMargin = normalSize1;
        replayText.setLayoutParams(replayTextLp);
        replayText.setIncludeFontPadding(false);
        replayText.setTextColor(0xfffcfcfc);
        replayText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SMALLER);
        replayText.setText("重新播放");
        retryLayout.addView(replayText);
        root.addView(retryLayout);

        // Full-size layer with a half-transparent black fill. It is added after the controls and
        // so covers them, and its click runs the same replay path as retryLayout.
        errorLayout = new RelativeLayout(context);
        errorLayout.setVisibility(View.INVISIBLE);
        errorLayout.setBackgroundColor(0x80000000);
        RelativeLayout.LayoutParams errorLayoutLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        errorLayout.setLayoutParams(errorLayoutLP);

        ImageView retryIv = new ImageView(context);
        retryIv.setId(R.id.id_zy_union_iv_retry_play);
        RelativeLayout.LayoutParams retryIvLp = new RelativeLayout.LayoutParams(normalSize25, normalSize25);
        retryIv.setLayoutParams(retryIvLp);
        retryIvLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        Drawable dra = ResourceHelper.getDrawable(context, replayRes);
        retryIv.setBackgroundDrawable(dra);
        errorLayout.addView(retryIv);

        TextView retryTv = new TextView(context);
        RelativeLayout.LayoutParams retryTvLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        retryTv.setLayoutParams(retryTvLp);
        retryTvLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Works only because retryIv was given an id above, since BELOW needs that id to place the
        // text under the icon.
        retryTvLp.addRule(RelativeLayout.BELOW, retryIv.getId());
        retryTvLp.topMargin = normalSize5;
        retryTv.setTextColor(0xffffffff);
        retryTv.setText("视频加载失败，请重试");
        retryTv.setIncludeFontPadding(false);
        retryTv.setGravity(Gravity.CENTER);
        retryTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE_SMALLER);
        errorLayout.addView(retryTv);
        root.addView(errorLayout);

        // The prompt is centered and empty-backed. A tap anywhere on it stores the allow flag and
        // continues playback through onClick.
        wifiLayout = new LinearLayout(context);
        wifiLayout.setVisibility(View.INVISIBLE);
        wifiLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        wifiLayout.setBackgroundColor(0x00000000);
        wifiLayout.setOrientation(LinearLayout.VERTICAL);
        wifiLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        ((RelativeLayout.LayoutParams) wifiLayout.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, -1);

        TextView wifiTv = new TextView(context);
        wifiTv.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        wifiTv.setTextColor(0xb3ffffff);
        wifiTv.setText("当前无WIFI，是否使用流量播放？");
        wifiTv.setIncludeFontPadding(false);
        wifiTv.setGravity(Gravity.CENTER);
        wifiTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        wifiLayout.addView(wifiTv);

        TextView thContinue = new TextView(context);
        thContinue.setPadding(normalSize3, 0, normalSize3, 0);
        thContinue.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams) thContinue.getLayoutParams()).topMargin = normalSize6;
        thContinue.setText("继续播放");
        thContinue.setGravity(Gravity.CENTER);
        thContinue.setTextColor(0xffffffff);
        thContinue.setIncludeFontPadding(false);
        thContinue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
        thContinue.setBackgroundDrawable(ResourceHelper.getDrawable(context, R.drawable.zy_union_video_replay_bg));
        wifiLayout.addView(thContinue);
        root.addView(wifiLayout);

        backButton = new ImageView(context);
        backButton.setPadding(normalSize8, normalSize3, normalSize5, normalSize3);
        backButton.setLayoutParams(new RelativeLayout.LayoutParams(normalSize25, normalSize20));
        ((RelativeLayout.LayoutParams) backButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        ((RelativeLayout.LayoutParams) backButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        Drawable backDrawable = ResourceHelper.getDrawable(context, R.drawable.zy_union_ic_full_screen_back);
        backButton.setImageDrawable(backDrawable);
        root.addView(backButton);

        // root is added here as a child of the controller itself, carrying every view built above.
        addView(root);
    }

    /**
     * Every interactive view is routed to this class's onClick, which tells them apart by
     * identity. The controller itself is registered too, so a tap outside the buttons reaches the
     * toggle branch.
     */
    private void bindListeners() {
        progressBar.setOnSeekBarChangeListener(this);
        retryLayout.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        errorLayout.setOnClickListener(this);
        wifiLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        maskView.setOnClickListener(this);
        volumeButton.setOnClickListener(this);
        setOnClickListener(this);
    }

    /**
     * Applies the current muted value to the icon and the player volume without notifying
     * controlListener. Play state 1 calls it, so each new playback starts with the stored setting.
     * Nothing happens while player is null.
     */
    private void updateMuteIcon() {
        if (player != null) {
            if (muted) {
                volumeButton.setBackgroundResource(R.drawable.zy_union_ic_mute);
                player.setVolume(0);
            } else {
                player.reset();
                volumeButton.setBackgroundResource(R.drawable.zy_union_ic_no_mute);
                player.setVolume(1);
            }
        }
    }

    /**
     * 切换静音状态
     */
    public void toggleMute() {
        // Flips muted, updates the icon and volume, and reports the new value to controlListener.
        // With no player the click is ignored and muted keeps its value.
        if (player != null) {
            if (muted) {
                muted = false;
                volumeButton.setBackgroundResource(R.drawable.zy_union_ic_no_mute);
                player.setVolume(1);
                if (controlListener != null) {
                    controlListener.onMuteChanged(false);
                }
                player.reset();
            } else {
                muted = true;
                volumeButton.setBackgroundResource(R.drawable.zy_union_ic_mute);
                player.setVolume(0);
                if (controlListener != null) {
                    controlListener.onMuteChanged(true);
                }
            }
        }
    }

    /**
     * @param state 10 为普通模式，11 为全屏模式
     */
    @Override
    public void onScreenModeChanged(int state) {
        // Both modes hide the controls. Mode 10 clears the back button's extra top margin, and
        // mode 11 adds the status bar height only when locked is set and the device has a notch,
        // so returning to 10 undoes that margin.
        switch (state) {
            case 10:
                fullScreenButton.setImageDrawable(fullScreenDrawable);
                setControlsVisible(false);
                ((RelativeLayout.LayoutParams) backButton.getLayoutParams()).topMargin = 0;
                break;
            case 11:
                if (locked && NotchUtils.hasNotch(getContext())) {
                    ((RelativeLayout.LayoutParams) backButton.getLayoutParams()).topMargin = CommonUtils
                            .getStatusBarHeight(getContext());
                }
                fullScreenButton.setImageDrawable(exitFullScreenDrawable);
                setControlsVisible(false);
                break;
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
        if (AppEnv.isDebuggable()) {
            AdLog.logError("video: complex#playState-->> " + playState);
        }
        switch (playState) {
            // 播放出错
            case -1:
                // The order matters: setControlsVisible(false) hides maskView along with the
                // controls, and the later setViewsAlpha call brings the mask back at full alpha
                // and clickable behind the error layer.
                setControlsVisible(false);
                errorLayout.setClickable(true);
                errorLayout.setVisibility(VISIBLE);
                hideLoading();
                setViewsAlpha(1.0f, true, maskView);
                break;
            case 1:
                // The spinner is scheduled rather than shown, so it appears only if no hideLoading
                // call, for example from state 2, arrives within 50 ms.
                scheduleShowLoading();
                animImage.setBitmap(coverBitmap, false);
                animImage.setAnimationEnabled(true);
                animImage.setPausedStyle(false);
                animImage.setVisibility(VISIBLE);
                errorLayout.setClickable(false);
                errorLayout.setVisibility(View.INVISIBLE);
                retryLayout.setClickable(false);
                retryLayout.setVisibility(View.INVISIBLE);
                wifiLayout.setClickable(false);
                wifiLayout.setVisibility(View.INVISIBLE);

                updateMuteIcon();
                break;
            case 2:
                // Progress tracking starts, and any spinner that is pending or shown is removed.
                startProgressTimer();
                hideLoading();

                animImage.setBitmap(coverBitmap, false);
                animImage.setAnimationEnabled(true);
                animImage.setPausedStyle(false);
                animImage.setVisibility(VISIBLE);
                break;
            case 3:
                // No break follows, so state 3 hides the cover image and then also runs the state
                // 5 steps.
                animImage.setVisibility(GONE);
            case 5:
                if (!isWifiLayoutHidden()) {
                    wifiLayout.setClickable(false);
                    wifiLayout.setVisibility(View.INVISIBLE);
                }
                // 保证重播的时候，不会出现两个按钮同时存在
                if (playButton.getVisibility() == VISIBLE) {
                    playButton.setVisibility(INVISIBLE);
                    // Showing pause at full alpha also makes it clickable, even while the rest of
                    // the controls stay hidden.
                    setViewsAlpha(1.0f, true, pauseButton);
                }
                break;

            case 4:
            case 6:
                // The reverse of states 3/5: the spinner is hidden and a visible pause button is
                // swapped for play at full alpha.
                hideLoading();
                // 保证暂停的时候，不会出现两个按钮同时存在
                if (pauseButton.getVisibility() == VISIBLE) {
                    pauseButton.setVisibility(INVISIBLE);
                    setViewsAlpha(1.0f, true, playButton);
                }
                break;
            // 播放完成
            case 7:
                setControlsVisible(false);
                // The replay layer is shown only while the Wi-Fi prompt is hidden, so the two
                // centered layers never overlap.
                if (isWifiLayoutHidden()) {
                    retryLayout.setClickable(true);
                    retryLayout.setVisibility(VISIBLE);
                }
                animImage.setBitmap(coverBitmap, false);
                animImage.setPausedStyle(true);
                animImage.setAnimationEnabled(false);
                animImage.setVisibility(VISIBLE);
                hideLoading();
                // Both bars go back to 0, so a replay starts from an empty bar.
                progressBar.setProgress(0);
                progressBar.setSecondaryProgress(0);
                if (controlListener != null) {
                    controlListener.complete();
                }
                if (player != null) {
                    player.isFullScreen();
                }
                break;
            default:
        }
    }

    /**
     * 重置为初始状态
     */
    @Override
    public void onIdle() {
        // Puts every layer back to its look before playback, then decides between the spinner and
        // the Wi-Fi prompt below.
        stopTimers();
        fullScreenButton.setImageDrawable(fullScreenDrawable);
        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);
        errorLayout.setClickable(false);
        errorLayout.setVisibility(View.INVISIBLE);
        setControlsVisible(false);
        retryLayout.setClickable(false);
        retryLayout.setVisibility(View.INVISIBLE);
        animImage.setPausedStyle(false);
        animImage.setAnimationEnabled(true);
        animImage.setBitmap(coverBitmap, false);
        animImage.setVisibility(VISIBLE);
        // When connected, isFlagOn schedules the spinner, a stored "allow" flag (written when the
        // Wi-Fi prompt is tapped) shows it at once, and a title of "YES" shows it together with a
        // data-usage toast. Otherwise the prompt is shown and playback waits for a tap. Without a
        // connection the spinner is simply hidden.
        if (AdUtils.isNetworkConnected(getContext())) {
            if (AdUtils.isFlagOn(getContext())) {
                scheduleShowLoading();
            } else if (AdUtils.getNoWifiPlay(getContext(), "allow")) {
                loadingView.setVisibility(VISIBLE);
            } else if ("YES".equals(title)) {
                loadingView.setVisibility(VISIBLE);
                PluginRely.showToast("当前为非Wi-Fi网络，请注意流量消耗");
            } else {
                hideLoading();
                // 未允许流量播放时显示提示布局，由用户自行触发播放
                wifiLayout.setVisibility(VISIBLE);
                animImage.setPausedStyle(true);
            }
        } else {
            hideLoading();
        }

    }

    /**
     * Clears hideScheduled, drops any pending showRunnable and hides the spinner, so the next
     * scheduleShowLoading can post again.
     */
    private void hideLoading() {
        hideScheduled = false;
        removeCallbacks(showRunnable);
        loadingView.setVisibility(INVISIBLE);
    }

    @Override
    public void onUrlSet(String url) {

    }

    @Override
    public void onPlayerTransfer(VideoPlayer player) {
        // onIdle runs first, so layers left over from earlier state are cleared before the given
        // player's position is mirrored.
        onIdle();
        if (player != null) {
            if (!player.isStopped()) {
                long position = player.getCurrentPosition();
                long duration = player.getDuration();
                int bufferPercentage = player.getBufferPercentage();
                if (AppEnv.isDebuggable()) {
                    AdLog.logError("video: complex#restore-->>  position: " + position + " duration: " + duration + " bufferPercentage: " + bufferPercentage + " progress: " + ((int) (position * 100f / duration))
                            + " curTime: " + AdUtils.formatDurationHms(position) + " totalTime: " + AdUtils.formatDurationHms(duration));
                }

                // Percentage of the clip played: position 30000 and duration 120000 give 25. A
                // value of exactly 100 is treated as finished and shows the replay layer with a
                // zero time instead of a full bar.
                int progress = (int) (position * 100f / duration);
                totalTimeText.setText(AdUtils.formatDurationHms(duration));
                if (progress == 100) {
                    progressBar.setProgress(0);
                    progressBar.setSecondaryProgress(0);
                    currentTimeText.setText(AdUtils.formatDurationHms(0L));
                    if (isWifiLayoutHidden()) {
                        retryLayout.setClickable(true);
                        retryLayout.setVisibility(VISIBLE);
                        animImage.setPausedStyle(true);
                    }
                    hideLoading();
                } else {
                    progressBar.setSecondaryProgress(0);
                    progressBar.setProgress(progress);
                    currentTimeText.setText(AdUtils.formatDurationHms(position));
                    // Puts the player's current frame on the cover layer, so the overlay shows the
                    // picture at the restored position.
                    animImage.setBitmap(player.captureFrame(), false);
                }
            } else {
                // A stopped player is shown with a clickable error layer and a paused cover.
                errorLayout.setClickable(true);
                errorLayout.setVisibility(VISIBLE);
                hideLoading();
                animImage.setPausedStyle(true);
            }
        }
    }

    @Override
    public void setCoverBitmap(Bitmap coverBitmap) {
        // After the superclass call, the field this.coverBitmap is read and handed to animImage
        // with animation enabled.
        super.setCoverBitmap(coverBitmap);
        animImage.setAnimationEnabled(true);
        animImage.setBitmap(this.coverBitmap, false);
    }

    @Override
    public void onClick(View v) {
        // All clicks are ignored until a player is attached.
        if (player == null){
            return;
        }
        if (v == playButton) {
            // 暂停状态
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
            }
        } else if (v == pauseButton) {
            // 播放状态
            if (player.isPlaying() || player.isPreparing()) {
                player.pause();
                if (controlListener != null) {
                    controlListener.pause();
                }
            }
        } else if (v == errorLayout || v == retryLayout) {
            // 重新播放
            if (!AdUtils.isNetworkConnected(getContext())) {
                AdUtils.showToast(getContext(), "请检查网络连接是否正常");
                return;
            }
            player.stop();
            if (controlListener != null) {
                controlListener.onReplay();
            }
        } else if (v == this.fullScreenButton) {
            // isReady takes priority over isPlayable. When ready, the click hides the player
            // controls and reports onDismiss; only otherwise does a playable player take the
            // exit-full-screen path.
            if (player.isReady()) {
                player.hideControls();
                if (controlListener != null) {
                    controlListener.onDismiss();
                }
            } else if (player.isPlayable()) {

                player.isFullScreen();
                if (controlListener != null) {
                    controlListener.onExitFullScreen();
                }
            }

        } else if (v == this.backButton) {
            if (player.isPlayable()) {//当前为全屏状态
                player.isFullScreen();
                if (controlListener != null) {
                    controlListener.onExitFullScreen();
                }
            } else {
                // When isPlayable is false, the back click only reports onPrepared.
                if (controlListener != null) {
                    controlListener.onPrepared();
                }
            }
        } else if (v == this.wifiLayout) {
            //设置用户WIFI不提示的标记
            AdUtils.setNoWifiPlay(getContext(), "allow",true);
            if (!player.isError()) {
                wifiLayout.setClickable(false);
                wifiLayout.setVisibility(View.INVISIBLE);
                animImage.setPausedStyle(false);
                animImage.setVisibility(GONE);
                if (controlListener != null) {
                    controlListener.resume();
                }
            }else {
                if (controlListener != null) {
                    controlListener.onVideoStart();
                }
            }
            // stop is called in both branches, after the listener call.
            player.stop();
        } else if (v == volumeButton) {
            //点击以后控制静音的走向
            toggleMute();
        } else if (v == this || v == maskView) {
            // Taps toggle the controls only when no Wi-Fi prompt is up and the player is in one of
            // these four states. Otherwise they are ignored.
            if (isWifiLayoutHidden() && (player.isPlaying() || player.isAdInProgress() || player.isPreparing() || player.isBuffering())) {
                boolean show = !controlsShown;
                // The hide timer is posted 300 ms later, the length of the fade, so the 3 s count
                // begins once the controls are fully shown. canFadeControls must be checked before
                // setControlsVisible starts the fade, because afterwards the animator is running.
                if (show && canFadeControls()) {
                    HttpClient.MainThread2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startHideTimer();
                        }
                    }, 300);
                }
                setControlsVisible(show);
            }
        }
    }

    /**
     * Hiding always completes: it cancels the timer and any running fade, resets alpha to 0, and
     * makes all ten control views invisible and unclickable. Showing starts the fade only when the
     * player is active and the controls are fully hidden.
     */
    private void setControlsVisible(boolean visible) {
        controlsShown = visible;
        if (visible) {
            if (player != null && (player.isPlaying() || player.isAdInProgress() || player.isPreparing() || player.isBuffering())) {
                if (canFadeControls()) {
                    fadeAnimator.start();
                }
            }
        } else {
            cancelHideTimer();
            if (fadeAnimator.isRunning()) {
                fadeAnimator.cancel();
            }
            alpha = 0;

            setViewsAlpha(0f, false, playButton, pauseButton, maskView,
                    topGradient, bottomGradient,
                    bottomBar, currentTimeText, totalTimeText, progressBar, fullScreenButton);
        }
    }

    private void startHideTimer() {
        cancelHideTimer();
        if (hideTimer == null) {
            // Counts 3000 ms with an unused 1000 ms tick, and onFinish hides the controls.
            hideTimer = new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    setControlsVisible(false);
                }
            };
        }
        hideTimer.start();
    }

    /**
     * Visibility follows alpha with a 0.6 cut-off. For example, alpha 0.7 from the fade is visible
     * but not yet clickable, which starts at 0.8. A null array is skipped.
     */
    private void setViewsAlpha(float alpha, boolean clickable, View... views) {
        if (views != null) {
            for (View view : views) {
                view.setAlpha(alpha);
                view.setClickable(clickable);
                view.setVisibility(alpha >= 0.6f ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Dragging updates the current time only while isAdInProgress or isBuffering. A duration
        // of 200000 ms at progress 40 gives a position of 80000 ms.
        if (player.isAdInProgress() || player.isBuffering()) {
            long position = (long) (player.getDuration() * seekBar.getProgress() / 100f);
            currentTimeText.setText(AdUtils.formatDurationHms(position));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks to the released percentage of the duration, using the same formula as above, then
        // hides the controls.
        long position = (long) (player.getDuration() * seekBar.getProgress() / 100f);
        player.seekTo(position);
        setControlsVisible(false);
    }

    @Override
    public void onLockChanged(boolean isLocked) {
        this.locked = isLocked;
    }

    @Override
    public void onProgressChanged2(long duration) {
        // Only the total time text changes; the bar and the current time are left as they are.
        if (totalTimeText != null) {
            totalTimeText.setText(AdUtils.formatDurationHms(duration));
        }
    }

    @Override
    public void onShowMessage(String msg) {

    }

    @Override
    public void onMuteChanged(boolean muted) {

    }

    @Override
    public void onBufferingStart() {
        // Hides the controls and the replay layer, puts up a clickable Wi-Fi prompt with a paused
        // cover, and then pauses the player. A tap on the prompt resumes through onClick.
        setControlsVisible(false);
        wifiLayout.setClickable(true);
        wifiLayout.setVisibility(VISIBLE);

        animImage.setAnimationEnabled(false);
        animImage.setPausedStyle(true);
        animImage.setVisibility(VISIBLE);

        retryLayout.setClickable(false);
        retryLayout.setVisibility(INVISIBLE);
        player.pause();
    }

    @Override
    public void onShow2() {
        // The player is started only when the Wi-Fi prompt is hidden. Otherwise PlayerManager is
        // switched to null.
        if (isWifiLayoutHidden()) {
            player.start();
        } else {
            PlayerManager.getInstance().switchTo(null);
        }
    }

    @Override
    public void updateProgress() {

        // While isAdInProgress or isBuffering, a secondary progress of 100 ends the update early
        // and leaves everything as it is.
        if (player.isAdInProgress() || player.isBuffering()) {
            if (progressBar.getSecondaryProgress() == 100) {
                return;
            }
        }
        long position = player.getCurrentPosition();
        long duration = player.getDuration();
        int bufferPercentage = player.getBufferPercentage();
        if (AppEnv.isDebuggable()) {
            AdLog.logError("video: complex#updateProgress-->>  position: " + position + " duration: " + duration + " bufferPercentage: " + bufferPercentage + " progress: " + ((int) (position * 100f / duration))
                    + " curTime: " + AdUtils.formatDurationHms(position) + " totalTime: " + AdUtils.formatDurationHms(duration));
        }

        // Same percentage as in onPlayerTransfer: 45000 of 90000 ms gives 50. When the player is
        // completed, only the current time is reset to zero and the bars keep their values.
        int progress = (int) (position * 100f / duration);
        if (!player.isCompleted()) {
            progressBar.setSecondaryProgress(bufferPercentage);
            progressBar.setProgress(progress);
            currentTimeText.setText(AdUtils.formatDurationHms(position));
        } else {
            currentTimeText.setText(AdUtils.formatDurationHms(0L));
        }
        totalTimeText.setText(AdUtils.formatDurationHms(duration));
        // controlListener receives the progress only outside the isAdInProgress and isBuffering
        // states.
        if (controlListener != null && !player.isAdInProgress() && !player.isBuffering()) {
            controlListener.onProgress(progress);
        }

        // Periodic updates stop once the player is completed or stopped.
        if (player.isCompleted() || player.isStopped()) {
            stopTimers();
        }
    }

    /**
     * Posts showRunnable 50 ms later only when none is pending. The flag stays set after the
     * runnable runs, so no new show can be scheduled until hideLoading clears it.
     */
    private void scheduleShowLoading() {
        if (!hideScheduled) {
            hideScheduled = true;
            removeCallbacks(showRunnable);
            postDelayed(showRunnable, 50);
        }
    }
}
