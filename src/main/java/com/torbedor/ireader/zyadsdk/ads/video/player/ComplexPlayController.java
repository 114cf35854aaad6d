/*
 * Draws and drives a video player's control overlay, building every view in code rather than from
 * XML: a cover image, a dimming mask, a loading spinner, play and pause buttons, gradients, a back
 * button, and a bottom bar with elapsed time, seek bar, duration and full-screen toggle. Replay,
 * download, error and no-Wi-Fi panels sit on top of these. The player held in the inherited field
 * player reports to this view through callbacks such as onPlayStateChanged, onScreenModeChanged,
 * onIdle and updateProgress, and these callbacks switch the panels on and off. User clicks go
 * through onClick, which calls back into player and the inherited controlListener. The shared
 * fields controlAlpha, controlsShown, fadeAnimator and hideTimer together make a tap fade the
 * controls in over 300 ms and hide them again after a 3-second countdown.
 */
package com.torbedor.ireader.zyadsdk.ads.video.player;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbedor.app.PluginRely;
import com.torbedor.ireader.zyadsdk.ads.view.AnimImageView;
import com.torbedor.ireader.zyadsdk.ads.view.NoRequestLayoutTextView;

import ad.config2.KeyValue;
import ad.core.AdLog;
import ad.core.AdUtils;
import ad.core.ResourceHelper;
import ad.image.ImageCache;
import ad.util.AppEnv;
import ad.net.HttpClient;
import adplayer.PlayerManager;

import java.lang.reflect.Field;

import plugin.zhangyue.com.ad_core.R;

/**
 * Registers itself as the click listener for every interactive child and for the root, and as the
 * seek bar's change listener, so all input arrives at onClick and the three SeekBar callbacks
 * below.
 */
public class ComplexPlayController extends VideoPlayerController implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    public ImageView topGradient;
    public ImageView backButton;
    public ImageView bottomGradient;
    public ImageView playButton;
    /**
     * Full-size translucent layer over the cover. Its clicks are handled like clicks on the root,
     * so tapping the picture toggles the controls.
     */
    public ImageView maskView;
    public ImageView pauseButton;
    public LinearLayout bottomBar;
    public TextView currentTimeText;
    public TextView durationText;
    public SeekBar seekBar;
    public ImageView fullScreenButton;
    public ProgressBar loadingBar;
    public LinearLayout errorLayout;
    public LinearLayout replayLayout;
    public LinearLayout downloadLayout;
    public LinearLayout wifiLayout;
    public TextView titleView;
    /**
     * Full-size cover behind everything else. The state callbacks switch its shade, its animation
     * and its image between the static cover bitmap and a captured frame.
     */
    public AnimImageView coverImage;
    public ImageView downloadIcon;// 视频下载图标

    /**
     * Created on first use in restartHideTimer and then reused, so it can be null until the first
     * restart.
     */
    public CountDownTimer hideTimer; // 控制栏延时3秒消失Timer

    /**
     * Animates from 0 to 1. Each frame writes controlAlpha, which isFadeIdle then reads to decide
     * whether a new fade-in may start.
     */
    public ValueAnimator fadeAnimator;
    public float controlAlpha;// 控制栏显隐动画透明度
    public boolean controlsShown;// 记录控制图标是否显示
    /**
     * Written only by onMuteChanged and read in the play-state 7 branch, where it decides whether
     * the download panel appears.
     */
    public boolean downloadEnabled;// 视频下载功能是否开启
    /**
     * Swapped with fullScreenDrawable by onScreenModeChanged; onIdle resets the button to
     * fullScreenDrawable.
     */
    public Drawable exitFullScreenDrawable;
    public Drawable fullScreenDrawable;


    /**
     * Delegates with null attributes, so a view built in code gets the same layout, listeners and
     * animator as one inflated from XML.
     */
    public ComplexPlayController(Context context) {
        this(context, null);
    }

    /**
     * The order below matters: bindClickListeners attaches listeners to fields that buildLayout
     * creates, so swapping the two calls would dereference null views.
     */
    public ComplexPlayController(Context context, AttributeSet attrs) {
        super(context, attrs);

        // build player UI
        buildLayout(context);

        // set event listener
        bindClickListeners();

        // Only configures the animator; nothing is shown until a tap calls setControlsShown(true).
        initFadeAnimator();
    }

    /**
     * Each constN holds N dp converted to pixels by AdUtils.dpToPx, and constHeight and constWidth
     * hold 36 and 56 dp. Children are added to one RelativeLayout in drawing order, so views added
     * later draw on top. That puts the replay, download, error and Wi-Fi panels above the controls
     * and the cover.
     */
    private void buildLayout(Context context) {
        int constHeight = AdUtils.dpToPx(context.getResources(), 36);
        int constWidth = AdUtils.dpToPx(context.getResources(), 56);
        int const16 = AdUtils.dpToPx(context.getResources(), 16);
        int const6 = AdUtils.dpToPx(context.getResources(), 6);
        int const2 = AdUtils.dpToPx(context.getResources(), 2);
        int const3 = AdUtils.dpToPx(context.getResources(), 3);
        int const24 = AdUtils.dpToPx(context.getResources(), 24);
        int const29 = AdUtils.dpToPx(context.getResources(), 29);
        int const8 = AdUtils.dpToPx(context.getResources(), 8);
        int const10 = AdUtils.dpToPx(context.getResources(), 10);
        int const5 = AdUtils.dpToPx(context.getResources(), 5);
        int const12 = AdUtils.dpToPx(context.getResources(), 12);
        int const60 = AdUtils.dpToPx(context.getResources(), 60);
        int const40 = AdUtils.dpToPx(context.getResources(), 40);
        int const50 = AdUtils.dpToPx(context.getResources(), 50);

        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 封面View
        coverImage = new AnimImageView(context);
        // The cover starts visible and unshaded, so the static picture shows before any playback
        // state arrives.
        coverImage.setVisibility(View.VISIBLE);
        coverImage.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        coverImage.setShade(false);
        relativeLayout.addView(coverImage);

        // 遮罩View
        maskView = new ImageView(context);
        // Starts invisible and becomes visible only through setViewsAlpha. Its colour has alpha
        // 0x4d out of 0xff, so the cover stays visible beneath it.
        maskView.setVisibility(View.INVISIBLE);
        maskView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        maskView.setBackgroundColor(0x4d222222);
        relativeLayout.addView(maskView);

        // 加载中进度条ProgressBar
        loadingBar = new ProgressBar(context);
        loadingBar.setLayoutParams(new RelativeLayout.LayoutParams(const60, const60));
        ((RelativeLayout.LayoutParams) loadingBar.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        Drawable progressDrawable = ResourceHelper.getDrawable(context, R.drawable.zy_union_ad_progress);
        loadingBar.setIndeterminateDrawable(progressDrawable);
        relativeLayout.addView(loadingBar);

        // Play Button
        playButton = new ImageView(context);
        // Play and pause buttons share the same centred spot. The callbacks keep at most one of
        // them visible by hiding one while setViewsAlpha raises the other.
        playButton.setLayoutParams(new RelativeLayout.LayoutParams(const40, const40));
        ((RelativeLayout.LayoutParams) playButton.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        Drawable playStartDrawable = ResourceHelper.getDrawable(context, R.drawable.zy_union_video_play_start);
        playButton.setImageDrawable(playStartDrawable);
        relativeLayout.addView(playButton);

        // Pause Button
        pauseButton = new ImageView(context);
        pauseButton.setLayoutParams(new RelativeLayout.LayoutParams(const40, const40));
        ((RelativeLayout.LayoutParams) pauseButton.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        Drawable stopDrawable = ResourceHelper.getDrawable(context, R.drawable.zy_union_video_play_stop);
        pauseButton.setImageDrawable(stopDrawable);
        relativeLayout.addView(pauseButton);

        // Top Gradient
        topGradient = new ImageView(context);
        topGradient.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((RelativeLayout.LayoutParams) topGradient.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        Drawable topGradientDrawable = ResourceHelper.getDrawable(context, R.drawable.zy_union_top_gradient);
        topGradient.setBackgroundDrawable(topGradientDrawable);
        relativeLayout.addView(topGradient);

        // Back Button
        backButton = new ImageView(context);
        // The asymmetric padding shrinks the icon inside the 50 by 36 dp hit area, leaving more
        // room on the left edge.
        backButton.setPadding(const16, const6, const10, const6);
        backButton.setLayoutParams(new RelativeLayout.LayoutParams(const50, constHeight));
        ((RelativeLayout.LayoutParams) backButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        ((RelativeLayout.LayoutParams) backButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        Drawable backDrawable = ResourceHelper.getDrawable(context, R.drawable.zy_union_ic_full_screen_back);
        backButton.setImageDrawable(backDrawable);
        relativeLayout.addView(backButton);

        // Bottom Gradient
        bottomGradient = new ImageView(context);
        bottomGradient.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((RelativeLayout.LayoutParams) bottomGradient.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        Drawable bottomGradientDrawable = ResourceHelper.getDrawable(context, R.drawable.zy_union_bottom_gradient);
        bottomGradient.setBackgroundDrawable(bottomGradientDrawable);
        relativeLayout.addView(bottomGradient);

        // -----------------------------------------------------------------------------------------------
        bottomBar = new LinearLayout(context);
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        bottomBar.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, constHeight));
        ((RelativeLayout.LayoutParams) bottomBar.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        bottomBar.setPadding(const16, 0, 0, 0);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);

        // currentTimeText
        currentTimeText = new NoRequestLayoutTextView(context);
        currentTimeText.setSingleLine();
        // Sets a floor on the text width so the label cannot shrink below 29 dp.
        currentTimeText.setMinWidth(const29);
        currentTimeText.setGravity(Gravity.CENTER);
        currentTimeText.setIncludeFontPadding(false);
        currentTimeText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, const24));
        ((LinearLayout.LayoutParams) currentTimeText.getLayoutParams()).rightMargin = const6;
        currentTimeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        currentTimeText.setTextColor(Color.WHITE);
        currentTimeText.setText("00:00");
        bottomBar.addView(currentTimeText);

        // seekBar
        seekBar = new SeekBar(context);
        seekBar.setPadding(0, const3, 0, const3);
        // Zero width together with weight 1 makes the seek bar absorb whatever width the two
        // labels and the button leave over.
        seekBar.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams) seekBar.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
        ((LinearLayout.LayoutParams) seekBar.getLayoutParams()).weight = 1f;

        try {
            // The view was built as a plain SeekBar, so two getSuperclass calls reach the platform
            // ProgressBar, whose private mMaxHeight caps the track at 2 dp. If the field is
            // missing or access is refused, the exception is caught, the bar keeps its default
            // height, and a message is logged only in debuggable builds.
            Field mMaxHeight = seekBar.getClass().getSuperclass().getSuperclass().getDeclaredField("mMaxHeight");
            mMaxHeight.setAccessible(true);
            mMaxHeight.set(seekBar, const2);//set height
        } catch (Exception e) {
            if (AppEnv.isDebuggable()) {
                AdLog.logError("SeekBar modify Height error");
            }
        }

        Drawable progressDrawable2 = ResourceHelper.getDrawable(context, R.drawable.zy_union_seek_progress);
        seekBar.setProgressDrawable(progressDrawable2);
        Drawable thumbDrawable = ResourceHelper.getDrawable(context, R.drawable.zy_union_seek_thumb);
        seekBar.setThumb(thumbDrawable);
        // Progress is kept as a percentage. The seek callbacks turn it back into a time: a
        // progress of 25 on a 60000 duration gives 60000 * 25 / 100 = 15000.
        seekBar.setMax(100);
        seekBar.setThumbOffset(0);
        seekBar.setMinimumHeight(const2);
        bottomBar.addView(seekBar);

        // durationText
        durationText = new NoRequestLayoutTextView(context);
        durationText.setSingleLine();
        durationText.setGravity(Gravity.CENTER);
        durationText.setIncludeFontPadding(false);
        durationText.setText("00:00");
        durationText.setMinWidth(const29);
        durationText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, const24));
        ((LinearLayout.LayoutParams) durationText.getLayoutParams()).leftMargin = const6;
        durationText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        durationText.setTextColor(Color.WHITE);
        bottomBar.addView(durationText);

        // Full-Screen Button
        fullScreenButton = new ImageView(context);
        fullScreenButton.setLayoutParams(new LinearLayout.LayoutParams(constWidth, constHeight));
        fullScreenButton.setPadding(const16, const6, const16, const6);
        // Both icons are loaded once here, so switching screen mode only swaps drawables and never
        // reloads resources.
        fullScreenDrawable = ResourceHelper.getDrawable(context, R.drawable.zy_union_video_full_screen);
        exitFullScreenDrawable = ResourceHelper.getDrawable(context, R.drawable.zy_union_video_exit_full_screen);
        fullScreenButton.setImageDrawable(fullScreenDrawable);
        bottomBar.addView(fullScreenButton);
        // The bar is attached only after its four children are added to it.
        relativeLayout.addView(bottomBar);
        // --(bottom)---------------------------------------------------------------------------------

        // 重播Button
        replayLayout = new LinearLayout(context);
        replayLayout.setVisibility(View.INVISIBLE);
        replayLayout.setOrientation(LinearLayout.HORIZONTAL);
        replayLayout.setGravity(Gravity.CENTER_VERTICAL);
        replayLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((RelativeLayout.LayoutParams) replayLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        ((RelativeLayout.LayoutParams) replayLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        ((RelativeLayout.LayoutParams) replayLayout.getLayoutParams()).bottomMargin = const10;
        replayLayout.setPadding(const8, const5, const8, const5);

        ImageView replayBigImg = new ImageView(context);
        replayBigImg.setLayoutParams(new LinearLayout.LayoutParams(const24, const24));
        Drawable playReplayBigDrawable = ResourceHelper.getDrawable(context, R.drawable.zy_union_video_replay_big);
        replayBigImg.setImageDrawable(playReplayBigDrawable);
        ((LinearLayout.LayoutParams) replayBigImg.getLayoutParams()).rightMargin = const3;
        replayLayout.addView(replayBigImg);

        TextView replayText = new TextView(context);
        replayText.setGravity(Gravity.CENTER);
        replayText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        replayText.setIncludeFontPadding(false);
        replayText.setTextColor(Color.WHITE);
        replayText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        replayText.setText("重播");
        replayLayout.addView(replayText);
        relativeLayout.addView(replayLayout);
        // --(replay)---------------------------------------------------------------------------------

        // 视频下载Button
        downloadLayout = new LinearLayout(context);
        downloadLayout.setVisibility(View.INVISIBLE);
        downloadLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        downloadLayout.setOrientation(LinearLayout.VERTICAL);
        downloadLayout.setGravity(Gravity.CENTER);
        ((RelativeLayout.LayoutParams) downloadLayout.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, -1);

        downloadIcon = new ImageView(context);
        downloadIcon.setLayoutParams(new LinearLayout.LayoutParams(const40, const40));
        downloadLayout.addView(downloadIcon);

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setIncludeFontPadding(false);
        titleView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams) titleView.getLayoutParams()).topMargin = const8;
        ((LinearLayout.LayoutParams) titleView.getLayoutParams()).bottomMargin = const12;
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        titleView.setTextColor(Color.WHITE);
        downloadLayout.addView(titleView);

        TextView downloadButton = new TextView(context);
        downloadButton.setPadding(const6, 0, const6, 0);
        downloadButton.setGravity(Gravity.CENTER);
        downloadButton.setIncludeFontPadding(false);
        downloadButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, const24));
        downloadButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        downloadButton.setTextColor(Color.WHITE);
        downloadButton.setText("立即下载");
        Drawable downLoadButtonDrawable = ResourceHelper.getDrawable(context, R.drawable.zy_union_btn_blue_round_background);
        downloadButton.setBackgroundDrawable(downLoadButtonDrawable);
        downloadLayout.addView(downloadButton);
        relativeLayout.addView(downloadLayout);
        // --(video_download)---------------------------------------------------------------------------------

        // Error Layout
        errorLayout = new LinearLayout(context);
        errorLayout.setGravity(Gravity.CENTER);
        errorLayout.setVisibility(View.INVISIBLE);
        errorLayout.setBackgroundColor(Color.TRANSPARENT);
        errorLayout.setOrientation(LinearLayout.VERTICAL);
        errorLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((RelativeLayout.LayoutParams) errorLayout.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, -1);

        TextView errorText = new TextView(context);
        errorText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        errorText.setTextColor(0xb3ffffff);
        errorText.setText("播放错误，请重试");
        errorText.setIncludeFontPadding(false);
        errorText.setGravity(Gravity.CENTER);
        errorText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        errorLayout.addView(errorText);

        TextView errorButton = new TextView(context);
        errorButton.setPadding(const6, 0, const6, 0);
        errorButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, const24));
        ((LinearLayout.LayoutParams) errorButton.getLayoutParams()).topMargin = const12;
        errorButton.setText("点击重试");
        errorButton.setGravity(Gravity.CENTER);
        errorButton.setTextColor(Color.WHITE);
        errorButton.setIncludeFontPadding(false);
        errorButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        Drawable errorButtonDrawable = ResourceHelper.getDrawable(context, R.drawable.zy_union_btn_blue_round_background);
        errorButton.setBackgroundDrawable(errorButtonDrawable);
        errorLayout.addView(errorButton);
        relativeLayout.addView(errorLayout);
        // --errorLayout---------------------------------------------------------------------------------

        // WIFI Layout
        wifiLayout = new LinearLayout(context);
        wifiLayout.setVisibility(View.INVISIBLE);
        wifiLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        wifiLayout.setBackgroundColor(Color.TRANSPARENT);
        wifiLayout.setOrientation(LinearLayout.VERTICAL);
        wifiLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((RelativeLayout.LayoutParams) wifiLayout.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, -1);

        TextView wifiText = new TextView(context);
        wifiText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        wifiText.setTextColor(0xb3ffffff);
        wifiText.setText("当前无WIFI，是否使用流量播放？");
        wifiText.setIncludeFontPadding(false);
        wifiText.setGravity(Gravity.CENTER);
        wifiText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        wifiLayout.addView(wifiText);

        TextView wifiButton = new TextView(context);
        wifiButton.setPadding(const6, 0, const6, 0);
        wifiButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, const24));
        ((LinearLayout.LayoutParams) wifiButton.getLayoutParams()).topMargin = const12;
        wifiButton.setText("继续播放");
        wifiButton.setGravity(Gravity.CENTER);
        wifiButton.setTextColor(Color.WHITE);
        wifiButton.setIncludeFontPadding(false);
        wifiButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        Drawable wifiButtonDrawable = ResourceHelper.getDrawable(context, R.drawable.zy_union_btn_blue_round_background);
        wifiButton.setBackgroundDrawable(wifiButtonDrawable);
        wifiLayout.addView(wifiButton);
        relativeLayout.addView(wifiLayout);
        // --wifiLayout---------------------------------------------------------------------------------
        addView(relativeLayout);
    }

    /**
     * 播放器控制栏 显隐动画
     */
    private void initFadeAnimator() {
        // Runs linearly for 300 ms. Each frame copies the animated fraction into controlAlpha.
        // setViewsAlpha makes views visible from 0.6 upward, while the clickable flag turns on
        // only from 0.8. For example, at 150 ms the fraction is 0.5, so views stay invisible. At
        // 200 ms the fraction is about 0.67, so they are visible but not clickable. From 240 ms
        // they are clickable. The animator is started only by setControlsShown, and only after a
        // player null check.
        fadeAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        fadeAnimator.setInterpolator(new LinearInterpolator());
        fadeAnimator.setDuration(300);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                controlAlpha = valueAnimator.getAnimatedFraction();
                // Clickability lags visibility, so a tap during the fade-in cannot hit a
                // half-drawn button.
                boolean finalShown = controlAlpha >= 0.8f;

                // When the player is playing or preparing, the centre button shown is pause. The
                // back button and top gradient fade in only when isPlayable is true.
                if (player.isPlaying() || player.isPreparing()) {
                    if (player.isPlayable()) {
                        // 播放中 最外层可点
                        setViewsAlpha(controlAlpha, finalShown, pauseButton, backButton, maskView, topGradient, bottomGradient, bottomBar, currentTimeText, durationText, seekBar, fullScreenButton);
                    } else {
                        setViewsAlpha(controlAlpha, finalShown, pauseButton, maskView, bottomGradient, bottomBar, currentTimeText, durationText, seekBar, fullScreenButton);
                    }
                } else {
                    // The same split applies for isAdInProgress or isBuffering, but with the play
                    // button in the centre. In any other state the frames change nothing.
                    if ((player.isAdInProgress() || player.isBuffering())) {
                        if (player.isPlayable()) {
                            setViewsAlpha(controlAlpha, finalShown, playButton, backButton, maskView, topGradient, bottomGradient, bottomBar, currentTimeText, durationText, seekBar, fullScreenButton);
                        } else {
                            setViewsAlpha(controlAlpha, finalShown, playButton, maskView, bottomGradient, bottomBar, currentTimeText, durationText, seekBar, fullScreenButton);
                        }
                    }
                }
            }
        });
    }

    /**
     * True only when no fade is running and controlAlpha is exactly 0, the value the hide path
     * writes. After a completed fade-in controlAlpha is 1, so a second show request does not
     * restart the animation.
     */
    private boolean isFadeIdle() {
        return !fadeAnimator.isRunning() && controlAlpha == 0.0f;
    }

    /**
     * Treats both INVISIBLE and GONE as hidden. Several branches use this check so they act only
     * when the Wi-Fi prompt is not in the way.
     */
    private boolean isWifiLayoutHidden() {
        return wifiLayout.getVisibility() != View.VISIBLE;
    }

    /**
     * 设置点击事件监听
     */
    private void bindClickListeners() {
        // Every listener is this object, and onClick tells the sources apart by identity. The
        // listener on the controller itself catches taps that fall through to empty space.
        seekBar.setOnSeekBarChangeListener(this);
        replayLayout.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        errorLayout.setOnClickListener(this);
        wifiLayout.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        maskView.setOnClickListener(this);
        setOnClickListener(this);
    }

    /**
     * 设置控制栏图标显隐
     */
    private void setControlsShown(boolean shown) {
        // controlsShown is recorded even when no animation starts. A show request therefore flips
        // the flag even if the player is idle or a fade is already running.
        boolean currentShown = shown;
        controlsShown = currentShown;
        if (currentShown) {

            // Fading in needs a non-null player in one of the four active states and an idle
            // animator. Otherwise the request leaves the views as they are.
            if (player != null && (player.isPlaying() || player.isAdInProgress() || player.isPreparing() || player.isBuffering())) {
                if (isFadeIdle()) {
                    fadeAnimator.start();
                }
            }
        } else {
            // The timer and any running fade are stopped before alpha is forced to 0, so that no
            // later animation frame raises the views again after they were hidden.
            cancelHideTimer();
            if (fadeAnimator.isRunning()) {
                fadeAnimator.cancel();
            }

            controlAlpha = 0.0f;
            // Hides all eleven control views at once and makes them unclickable, regardless of
            // which subset the fade-in showed.
            setViewsAlpha(0.0f, false, playButton, pauseButton, backButton, maskView, topGradient, bottomGradient, bottomBar, currentTimeText, durationText, seekBar, fullScreenButton);
        }
    }

    /**
     * @param alpha       透明度
     * @param viewEnabled 控制可点击
     * @param views       可变参数
     */
    private void setViewsAlpha(float alpha, boolean viewEnabled, View... views) {
        // Visibility follows alpha with a 0.6 threshold, independent of the clickable flag. A call
        // with 0.7 and false leaves a view visible but unclickable, and a call with 0.0 always
        // hides it.
        if (views != null) {
            for (View v : views) {
                v.setAlpha(alpha);
                v.setClickable(viewEnabled);
                v.setVisibility(alpha >= 0.6f ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * 开启3秒隐藏计时
     */
    private void restartHideTimer() {
        // Cancelling first and then calling start makes each call begin a fresh 3-second countdown
        // instead of stacking timers. The one-second tick interval does nothing because onTick is
        // empty.
        cancelHideTimer();
        if (hideTimer == null) {
            final long hideTime = 3000;

            hideTimer = new CountDownTimer(hideTime, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // When the countdown ends the controls fade out at once through the hide path;
                    // there is no reverse animation.
                    setControlsShown(false);
                }
            };
        }
        hideTimer.start();
    }

    /**
     * 取消控制栏计时消失
     */
    private void cancelHideTimer() {
        // The null check is needed because the timer exists only after the first restartHideTimer
        // call.
        if (hideTimer != null) {
            hideTimer.cancel();
        }
    }


    @Override
    public void onClick(View v) {
        // Without a player none of the buttons has anything to act on, so every click is ignored.
        if (player == null) {
            return;
        }
        if (v == playButton) {
            // Play button: when the player is in error it calls start and reports onVideoStart.
            // When isAdInProgress or isBuffering is true it calls player.stop() and reports
            // resume. In any other state the click does nothing.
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
            // Pause acts only while playing or preparing, and reports through
            // controlListener.pause after pausing the player.
            if (player.isPlaying() || player.isPreparing()) {
                player.pause();
                if (controlListener != null) {
                    controlListener.pause();
                }
            }
        } else if (v == errorLayout || v == replayLayout) {
            // Retry and replay both need a network. Without one a toast appears and the player is
            // left untouched. With one, the player is stopped and onReplay is reported.
            if (!AdUtils.isNetworkConnected(getContext())) {
                AdUtils.showToast(getContext(), "请检查网络连接是否正常");
                return;
            }

            player.stop();
            if (controlListener != null) {
                controlListener.onReplay();
            }
        } else if (v == fullScreenButton) {
            // If the player reports isReady it hides the controls and reports onDismiss.
            // Otherwise, if isPlayable is true, it reports onExitFullScreen. The back button below
            // always takes the second path.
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
        } else if (v == backButton) {
            player.isFullScreen();
            if (controlListener != null) {
                controlListener.onExitFullScreen();
            }
        } else if (v == wifiLayout) {
            // 非wifi 续播
            AdUtils.setNoWifiPlay(getContext(), "allow", true);
            if (player.isError()) {
                if (controlListener != null) {
                    controlListener.onVideoStart();
                }
            } else {
                // Not in error: the prompt is hidden and made unclickable, the cover is removed,
                // and resume is reported so playback can continue over mobile data.
                wifiLayout.setClickable(false);
                wifiLayout.setVisibility(View.INVISIBLE);
                coverImage.setShade(false);
                coverImage.setVisibility(View.GONE);
                if (controlListener != null) {
                    controlListener.resume();
                }
            }
            player.stop();

        } else if (v == downloadLayout) {
            // Only reports onShow; what the download does is left to the listener.
            if (controlListener != null) {
                controlListener.onShow();
            }

        } else if (v == this || v == maskView) {

            // A tap on the root or the mask toggles the controls, but only while the Wi-Fi prompt
            // is hidden and the player is in one of the four active states.
            if (isWifiLayoutHidden() && (player.isPlaying() || player.isAdInProgress() || player.isPreparing() || player.isBuffering())) {
                // 播放中响应单击播放器
                final boolean show = !controlsShown;

                // When showing from a fully hidden state, the hide countdown is posted 300 ms
                // later to match the fade length. For example, a tap at 0 ms fades in by 300 ms,
                // the timer starts then, and the controls hide at 3300 ms. A tap while the
                // controls are shown hides them at once.
                if (show && isFadeIdle()) {
                    HttpClient.MainThread2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            restartHideTimer();
                        }
                    }, 300);
                }
                setControlsShown(show);
            }

        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        if (player.isAdInProgress() || player.isBuffering()) {
            long value = (long) ((player.getDuration() * seekBar.getProgress()) / 100f);
            currentTimeText.setText(AdUtils.formatDurationHms(value));
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        long value = (long) ((player.getDuration() * seekBar.getProgress()) / 100f);
        player.seekTo(value);
        setControlsShown(false);
    }

    @Override
    public void onProgressChanged2(long curTime) {
        if (durationText != null) {
            durationText.setText(AdUtils.formatDurationHms(curTime));
        }
    }

    @Override
    public void onBufferingStart() {
        setControlsShown(false);
        wifiLayout.setClickable(true);
        wifiLayout.setVisibility(View.VISIBLE);
        coverImage.setAnimate(false);
        coverImage.setShade(true);
        coverImage.setVisibility(View.VISIBLE);

        replayLayout.setClickable(false);
        replayLayout.setVisibility(View.INVISIBLE);
        player.pause();
    }

    @Override
    public void onShow2() {
        if (isWifiLayoutHidden()) {
            player.start();
        } else {
            PlayerManager.getInstance().switchTo(null);
        }
    }

    @Override
    public void updateProgress() {
        // While isAdInProgress or isBuffering is true and the secondary bar already reads 100, the
        // whole update is skipped.
        if ((player.isAdInProgress() || player.isBuffering()) && seekBar.getSecondaryProgress() == 100) {
            return;
        }
        long position = player.getCurrentPosition();
        long duration = player.getDuration();
        int bufferedPercent = player.getBufferPercentage();

        if (AppEnv.isDebuggable()) {
            AdLog.logError("video: complex#updateProgress-->>  position: " + position + " duration: " + duration + " bufferPercentage: "
                    + bufferedPercent + " progress: " + (int) ((position * 100.0F) / duration) + " curTime: " + AdUtils.formatDurationHms(position) + " totalTime: " + AdUtils.formatDurationHms(duration));
        }
        // Position as a percentage of duration, truncated: position 30000 of duration 120000 gives
        // 25, and 59900 of 60000 gives 99.
        int progress = (int) ((position * 100.0F) / duration);
        // Once completed, the bars keep their last values and only the elapsed label shows 00:00.
        // The duration label below is written in both cases.
        if (!player.isCompleted()) {
            seekBar.setSecondaryProgress(bufferedPercent);
            seekBar.setProgress(progress);
            currentTimeText.setText(AdUtils.formatDurationHms(position));
        } else {
            currentTimeText.setText(AdUtils.formatDurationHms(0));
        }

        durationText.setText(AdUtils.formatDurationHms(duration));

        if (controlListener != null) {
            // The listener hears progress only outside the isAdInProgress and isBuffering states,
            // so those states never report onProgress.
            if (!player.isAdInProgress()
                    && !player.isBuffering()) {
                controlListener.onProgress(progress);
            }
        }
        // After completion or stop, stopTimers ends the periodic work, so updates stop until state
        // 2 calls startProgressTimer again.
        if (player.isCompleted() || player.isStopped()) {
            stopTimers();
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
        if (AppEnv.isDebuggable()) {
            AdLog.logError("video: complex#playState-->> " + playState);
        }

        // Each case toggles panels by plain visibility and clickable flags. Play state values not
        // listed fall to the default and change nothing.
        switch (playState) {
            case -1:
                // State -1: the controls are hidden, the error panel becomes clickable, and the
                // spinner goes away.
                setControlsShown(false);
                errorLayout.setClickable(true);
                errorLayout.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.INVISIBLE);
                // Mask clicks go to onClick's root branch, which toggles controls only while the
                // player is active.
                setViewsAlpha(1.0f, true, maskView);// 保证出现错误层后 封面为可点击
                break;
            // State 1: shows the spinner over an animated, unshaded cover and hides all four
            // panels, so no stale prompt stays on top.
            case 1:
                loadingBar.setVisibility(View.VISIBLE);
                coverImage.setAnimate(true);
                coverImage.setShade(false);
                coverImage.setVisibility(View.VISIBLE);

                errorLayout.setClickable(false);
                errorLayout.setVisibility(View.INVISIBLE);
                downloadLayout.setClickable(false);
                downloadLayout.setVisibility(View.INVISIBLE);
                replayLayout.setClickable(false);
                replayLayout.setVisibility(View.INVISIBLE);
                wifiLayout.setClickable(false);
                wifiLayout.setVisibility(View.INVISIBLE);

                break;
            // State 2 starts the progress timer and drops the spinner, but keeps the cover
            // visible; case 3 is the one that removes it.
            case 2:
                startProgressTimer();
                loadingBar.setVisibility(View.INVISIBLE);
                coverImage.setVisibility(View.VISIBLE);
                break;
            // States 4 and 6 swap pause for play only if pause is currently visible, so hidden
            // controls stay hidden.
            case 4:
            case 6:
                loadingBar.setVisibility(View.INVISIBLE);
                if (pauseButton.getVisibility() == View.VISIBLE) {
                    pauseButton.setVisibility(View.INVISIBLE);
                    setViewsAlpha(1.0f, true, playButton);
                }
                break;

            // State 3 removes the cover and then runs the state 5 code as well.
            case 3:
                coverImage.setVisibility(View.GONE);
                // fall through
            case 5:
                // States 3 and 5 dismiss a visible Wi-Fi prompt and swap play for pause under the
                // same visibility rule as above.
                if (!isWifiLayoutHidden()) {
                    wifiLayout.setClickable(false);
                    wifiLayout.setVisibility(View.INVISIBLE);
                }

                if (playButton.getVisibility() == View.VISIBLE) {
                    playButton.setVisibility(View.INVISIBLE);
                    setViewsAlpha(1.0f, true, pauseButton);
                }
                break;
            // State 7 hides the controls first. It then shows replay, plus download if
            // downloadEnabled is set, but only when the Wi-Fi prompt is hidden. The seek bar is
            // reset and complete is reported last.
            case 7:
                setControlsShown(false);

                if (isWifiLayoutHidden()) {
                    replayLayout.setClickable(true);
                    replayLayout.setVisibility(View.VISIBLE);
                    if (downloadEnabled) {
                        downloadLayout.setClickable(true);
                        downloadLayout.setVisibility(View.VISIBLE);
                    } else {
                        downloadLayout.setClickable(false);
                        downloadLayout.setVisibility(View.INVISIBLE);
                    }
                }

                // Puts the stored cover bitmap back in place of whatever frame was showing, then
                // shades and animates it.
                coverImage.setImage(coverBitmap, false);
                coverImage.setShade(true);
                coverImage.setAnimate(true);
                coverImage.setVisibility(View.VISIBLE);

                loadingBar.setVisibility(View.INVISIBLE);
                seekBar.setProgress(0);
                seekBar.setSecondaryProgress(0);

                // The back button stays reachable after completion only when isPlayable is true.
                if (player.isPlayable()) {
                    setViewsAlpha(1.0f, true, backButton);
                }

                if (controlListener != null) {
                    controlListener.complete();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onScreenModeChanged(int screenMode) {
        // Mode 10 hides the back button and shows the enter-full-screen icon. Mode 11 shows the
        // back button and the exit icon. Both report the new flag to the listener, and any other
        // value is ignored.
        switch (screenMode) {
            case 10:
                setViewsAlpha(0.0f, false, backButton);
                fullScreenButton.setImageDrawable(fullScreenDrawable);
                if (controlListener != null) {
                    controlListener.onFullScreenChanged(false);
                }
                break;

            case 11:
                setViewsAlpha(1.0f, true, backButton);
                fullScreenButton.setImageDrawable(exitFullScreenDrawable);
                if (controlListener != null) {
                    controlListener.onFullScreenChanged(true);
                }
                break;
        }
    }

    @Override
    public void onIdle() {
        // Resets everything to the pre-play look: timers stopped, bars at 0, all panels and
        // controls hidden, and the animated, unshaded cover bitmap shown.
        stopTimers();
        fullScreenButton.setImageDrawable(fullScreenDrawable);

        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        errorLayout.setClickable(false);
        errorLayout.setVisibility(View.INVISIBLE);
        downloadLayout.setClickable(false);
        downloadLayout.setVisibility(View.INVISIBLE);
        setControlsShown(false);
        replayLayout.setClickable(false);
        replayLayout.setVisibility(View.INVISIBLE);
        coverImage.setShade(false);
        coverImage.setAnimate(true);
        coverImage.setImage(coverBitmap, false);
        coverImage.setVisibility(View.VISIBLE);

        // Decides what appears next. With no network only the spinner is hidden. With a network,
        // the spinner shows if isFlagOn is true or no-Wi-Fi play was already allowed. Otherwise,
        // title equal to YES shows the spinner plus a data-usage toast, and any other title,
        // including null, shows the Wi-Fi prompt over a shaded cover.
        if (AdUtils.isNetworkConnected(getContext())) {
            if (AdUtils.isFlagOn(getContext())) {
                loadingBar.setVisibility(View.VISIBLE);
            } else {
                boolean noWifiFlow = AdUtils.getNoWifiPlay(getContext(), "allow");
                if (noWifiFlow) {
                    // 已允许非wifi播放
                    loadingBar.setVisibility(View.VISIBLE);
                } else {
                    if ("YES".equals(title)) {
                        loadingBar.setVisibility(View.VISIBLE);
                        PluginRely.showToast("当前为非Wi-Fi网络，请注意流量消耗");
                    } else {
                        loadingBar.setVisibility(View.INVISIBLE);
                        wifiLayout.setVisibility(View.VISIBLE);
                        coverImage.setShade(true);
                    }
                }
            }
        } else {
            loadingBar.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void onUrlSet(String videoUrl) {
        if (!TextUtils.isEmpty(videoUrl)) {
            ImageCache.getInstance().loadImage(videoUrl, new ImageCache.Callback() {
                @Override
                public void onSuccess(String s, byte[] bytes, boolean isFile) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes,0,bytes.length);
                    downloadIcon.setImageBitmap(bitmap);
                }

                @Override
                public void onProgress(long i) {

                }

                @Override
                public void onError(String s, KeyValue keyValue) {

                }
            });
        }
    }

    @Override
    public void onShowMessage(String message) {
        // The text appears under the download icon in the download panel.
        titleView.setText(message);
    }

    @Override
    public void onMuteChanged(boolean needMute) {
        // Only stores the flag. It takes effect the next time play state 7 decides whether to show
        // the download panel.
        downloadEnabled = needMute;
    }

    @Override
    public void onPlayerTransfer(VideoPlayer oldPlayer) {
        // Starts from the idle layout, then overlays the old player's state. A null oldPlayer
        // leaves the idle layout as is. A stopped oldPlayer gets the error panel over a shaded
        // cover.
        onIdle();

        // 同步旧player状态
        if (oldPlayer != null) {
            if (!oldPlayer.isStopped()) {
                long position = oldPlayer.getCurrentPosition();
                long duration = oldPlayer.getDuration();
                int bufferedPercent = oldPlayer.getBufferPercentage();

                if (AppEnv.isDebuggable()) {
                    AdLog.logError("video: complex#restore-->>  position: " + position + " duration: " + duration + " bufferPercentage: "
                            + bufferedPercent + " progress: " + (int) ((position * 100.0F) / duration) + " curTime: " + AdUtils.formatDurationHms(position) + " totalTime: " + AdUtils.formatDurationHms(duration));
                }
                // Truncated percent: 45000 of 60000 gives 75, while any position at or above the
                // duration gives 100 or more. Only exactly 100 counts as finished, showing a reset
                // bar, 00:00 and, if the Wi-Fi prompt is hidden, the replay panel.
                int progress = (int) ((position * 100.0F) / duration);
                durationText.setText(AdUtils.formatDurationHms(duration));
                if (progress == 100) {
                    seekBar.setProgress(0);
                    seekBar.setSecondaryProgress(0);
                    currentTimeText.setText(AdUtils.formatDurationHms(0));
                    if (isWifiLayoutHidden()) {
                        replayLayout.setClickable(true);
                        replayLayout.setVisibility(View.VISIBLE);
                        coverImage.setShade(true);
                    }
                    loadingBar.setVisibility(View.INVISIBLE);
                } else {
                    // Unfinished: the old player's position fills the bar and label, and the cover
                    // shows a frame captured from the old player so the view continues from there.
                    // The secondary bar starts at 0.
                    seekBar.setSecondaryProgress(0);
                    seekBar.setProgress(progress);
                    currentTimeText.setText(AdUtils.formatDurationHms(position));
                    coverImage.setImage(oldPlayer.captureFrame(), false);
                }
            } else {
                errorLayout.setClickable(true);
                errorLayout.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.INVISIBLE);
                coverImage.setShade(true);
            }
        }
    }
}
