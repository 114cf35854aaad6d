/*
 * Builds and drives an overlay for a video ad player on Android: one full-size RelativeLayout
 * holding an animated cover, a loading spinner, a play button, a thin read-only progress bar, and
 * centred replay, download, error and mobile-data prompt panels. State codes that arrive at
 * onPlayStateChanged start or stop the progress timer, then go to updateViewsForState, which hides
 * every panel and shows only the one tied to that code. Clicks from every panel and from the
 * controller itself go to onClick, which acts on the shared player and calls controlListener when
 * one is set. Touch coordinates recorded by the root layout travel with ad clicks.
 */
package com.torbedor.ireader.zyadsdk.ads.video.player;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbedor.ireader.zyadsdk.ads.view.AnimImageView;

import ad.config2.KeyValue;
import ad.core.AdLog;
import ad.core.AdUtils;
import ad.core.ResourceHelper;
import ad.image.ImageCache;
import ad.util.AppEnv;

import java.lang.reflect.Field;

import plugin.zhangyue.com.ad_core.R;

public class SimplePlayController extends VideoPlayerController implements View.OnClickListener {

    /**
     * Upper bound of the seek bar, so progress and secondary progress are both percentages in the
     * range 0 to 100, matching the value computed in updateProgress.
     */
    public static final int MAX_PROGRESS = 100;
    public ImageView coverImage;
    public TextView titleView;
    public ImageView playButton;
    public ProgressBar loadingBar;
    public SeekBar seekBar;
    public LinearLayout downloadLayout;
    public LinearLayout replayLayout;
    public LinearLayout errorLayout;
    public LinearLayout wifiLayout;
    public AnimImageView animImage;
    public TextView retryView;
    /**
     * When false, the seek bar stays GONE, because showSeekBar and hideSeekBar both do nothing
     * while it is false.
     */
    public boolean progressEnabled = true;
    /**
     * showCompletedView only shows downloadLayout when this is true.
     */
    public boolean downloadEnabled;

    /**
     * Last touch-down and touch-up coordinates as strings, relative to the root layout; they stay
     * null until the first touch and are passed unchanged to onAdClick.
     */
    public String downX, downY, upX, upY;

    public SimplePlayController(Context context) {
        this(context, null);
    }

    /**
     * Views are built before listeners are bound, because bindListeners dereferences playButton,
     * retryView and the panels and would throw if they did not exist yet.
     */
    public SimplePlayController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        bindListeners();
    }

    @Override
    public void onUrlSet(String landscapeCover) {
        // A null or empty URL leaves the current cover icon untouched.
        if (TextUtils.isEmpty(landscapeCover))
            return;
        ImageCache.getInstance().loadImage(landscapeCover, new ImageCache.Callback() {
            @Override
            public void onSuccess(String key, byte[] data, boolean fresh) {
                // decodeByteArray returns null for bytes it cannot decode, in which case the cover
                // icon is cleared.
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                coverImage.setImageBitmap(bitmap);
            }

            @Override
            public void onProgress(long percent) {

            }

            @Override
            public void onError(String key, KeyValue errParams) {
            }
        });
    }

    @Override
    public void onPlayerTransfer(VideoPlayer player) {

    }

    @Override
    public void onScreenModeChanged(int screenMode) {

    }

    @Override
    public void onShowMessage(String msg) {
        // titleView sits inside downloadLayout, so the message is only seen while that panel is
        // visible.
        titleView.setText(msg);
    }

    @Override
    public void setCoverBitmap(Bitmap bitmap) {
        // After the base handling, the same bitmap is also pushed to the animated cover when that
        // view exists.
        super.setCoverBitmap(bitmap);
        if (animImage != null) {
            animImage.showBitmap(bitmap, false);
        }
    }

    @Override
    public void onMuteChanged(boolean mute) {
        downloadEnabled = mute;
    }

    @Override
    public void onLoopChanged(boolean loop) {
        // When true, the player is stopped and muted and the listener is asked to resume. When
        // false, the spinner is swapped for the play button, unless the replay panel is showing,
        // because both sit in the centre and would overlap.
        if (loop) {
            player.stop();
            player.setMuted(true);
            if (controlListener != null) {
                controlListener.resume();
            }
        } else {
            if (replayLayout.getVisibility() != VISIBLE) {
                loadingBar.setVisibility(INVISIBLE);
                playButton.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void onIdle() {
        // Resets the overlay to its start: timers off, every panel hidden, both progress values
        // zeroed, and the cover visible and animating. checkNetworkAndPlay then decides between
        // the spinner and the mobile-data prompt.
        stopTimers();
        hideAllViews();
        hideSeekBar();
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        animImage.setVisibility(VISIBLE);
        animImage.setAnimating(true);
        animImage.setCoverVisible(true);
        checkNetworkAndPlay();
    }

    /**
     * With no network nothing more is shown, so only the cover remains. With a network, the
     * spinner appears when either the flag is on or the stored "allow" setting is set. Otherwise
     * the title decides between the spinner and state 9, the mobile-data prompt.
     */
    private void checkNetworkAndPlay() {
        if (AdUtils.isNetworkConnected(getContext())) {
            if (AdUtils.isFlagOn(getContext())
                    || AdUtils.getNoWifiPlay(getContext(), "allow")) {
                showView(loadingBar);
                return;
            }
            if ("YES".equals(title))
                showView(loadingBar);
            else
                updateViewsForState(9);
        }
    }

    private void initViews(Context context) {
        Resources resources = context.getResources();
        // Sizes are converted from dp to pixels once and reused; for example the seek bar is 2 dp
        // tall and the play icons are 40 dp square.
        int seekBarHeight = AdUtils.dpToPx(resources, 2);
        int paddingSmall = AdUtils.dpToPx(resources, 8);
        int paddingNormal = AdUtils.dpToPx(resources, 5);
        int textPaddingHorizontal = AdUtils.dpToPx(resources, 6);
        AdUtils.dpToPx(resources, 10);
        int btHeihgt = AdUtils.dpToPx(resources, 24);
        AdUtils.dpToPx(resources, 3);
        int padding12Dip = AdUtils.dpToPx(resources, 12);
        int progressLoadSize = AdUtils.dpToPx(resources, 60);
        int playButtonSize = AdUtils.dpToPx(resources, 40);

        // dispatchTouchEvent sees every event before the children do, so the coordinates are
        // recorded even when a child such as a panel consumes the tap.
        RelativeLayout layout = new RelativeLayout(context) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                // 记录按下和抬起的坐标
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = String.valueOf(ev.getX());
                        downY = String.valueOf(ev.getY());

                        break;
                    case MotionEvent.ACTION_UP:
                        upX = String.valueOf(ev.getX());
                        upY = String.valueOf(ev.getY());
                        break;
                }
                return super.dispatchTouchEvent(ev);
            }
        };
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Added first, so RelativeLayout draws the cover beneath every later child, and the
        // spinner, buttons and panels appear on top of it.
        animImage = new AnimImageView(context);
        animImage.setVisibility(VISIBLE);
        RelativeLayout.LayoutParams aParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        animImage.setLayoutParams(aParam);
        animImage.setCoverVisible(false);
        animImage.setAnimating(true);
        layout.addView(animImage);

        loadingBar = new ProgressBar(context);
        loadingBar.setVisibility(INVISIBLE);
        loadingBar.setLayoutParams(new RelativeLayout.LayoutParams(progressLoadSize, progressLoadSize));
        RelativeLayout.LayoutParams lParam = ((RelativeLayout.LayoutParams) loadingBar.getLayoutParams());
        // -1 equals RelativeLayout.TRUE, which turns the centring rule on; the same value is used
        // for every addRule call below.
        lParam.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        AnimationDrawable loadingAnimation = (AnimationDrawable) ResourceHelper.getDrawable(context, R.drawable.zy_union_ad_progress);
        loadingBar.setIndeterminateDrawable(loadingAnimation);
        layout.addView(loadingBar);

        playButton = new ImageView(context);
        playButton.setVisibility(INVISIBLE);
        playButton.setLayoutParams(new RelativeLayout.LayoutParams(playButtonSize, playButtonSize));
        RelativeLayout.LayoutParams lParam1 = ((RelativeLayout.LayoutParams) playButton.getLayoutParams());
        lParam1.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        Drawable playDrawable = ResourceHelper.getDrawable(context, R.drawable.zy_union_video_play_start);
        playButton.setImageDrawable(playDrawable);
        layout.addView(playButton);

        seekBar = new SeekBar(context);
        seekBar.setPadding(0, 0, 0, 0);
        seekBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, seekBarHeight));
        lParam = ((RelativeLayout.LayoutParams) seekBar.getLayoutParams());
        lParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        //修改最大高度
        try {
            // SeekBar's grandparent class on the platform is ProgressBar, whose private mMaxHeight
            // field caps the bar's drawn height. Setting it to 2 dp lets the bar stay that thin.
            Field field = seekBar.getClass().getSuperclass().getSuperclass().getDeclaredField("mMaxHeight");
            field.setAccessible(true);
            field.set(seekBar, seekBarHeight);
        } catch (Exception e) {
            // If the field cannot be found or set, the bar keeps its default maximum height; the
            // error is only logged in debuggable builds.
            if (AppEnv.isDebuggable()) {
                AdLog.logError("ssp_cy_video SeekBar modify Height error");
            }
        }

        Drawable seekbarProgressDrawer = ResourceHelper.getDrawable(context, R.drawable.zy_union_seek_progress);
        seekBar.setProgressDrawable(seekbarProgressDrawer);
        // No thumb is drawn, so the bar reads as a plain progress line.
        seekBar.setThumb(null);
        seekBar.setMax(MAX_PROGRESS);
        seekBar.setMinimumHeight(seekBarHeight);
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        // Field initialisers have already run when the constructor calls initViews, so
        // progressEnabled is true here and the bar starts INVISIBLE; setProgressEnabled(false)
        // later switches it to GONE.
        if (progressEnabled)
            seekBar.setVisibility(INVISIBLE);
        else
            seekBar.setVisibility(GONE);
        layout.addView(seekBar);

        // The replay panel reuses the play-start icon; the whole panel, not the icon, is the click
        // target.
        replayLayout = new LinearLayout(context);
        replayLayout.setVisibility(INVISIBLE);
        replayLayout.setOrientation(LinearLayout.HORIZONTAL);
        replayLayout.setGravity(Gravity.CENTER_VERTICAL);
        replayLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        ((RelativeLayout.LayoutParams) replayLayout.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        replayLayout.setPadding(paddingSmall, paddingNormal, paddingSmall, paddingNormal);
        ImageView icon = new ImageView(context);
        icon.setLayoutParams(new LinearLayout.LayoutParams(playButtonSize, playButtonSize));
        icon.setImageDrawable(ResourceHelper.getDrawable(context, R.drawable.zy_union_video_play_start));
        replayLayout.addView(icon);
        layout.addView(replayLayout);

        // A vertical stack of the cover icon, titleView and a "Download now" button; clicks are
        // bound to the whole panel, so a tap anywhere on it calls onShow.
        downloadLayout = new LinearLayout(context);
        downloadLayout.setVisibility(INVISIBLE);
        downloadLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        downloadLayout.setOrientation(LinearLayout.VERTICAL);
        downloadLayout.setGravity(Gravity.CENTER);
        lParam = ((RelativeLayout.LayoutParams) downloadLayout.getLayoutParams());
        lParam.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        coverImage = new ImageView(context);
        coverImage.setLayoutParams(new LinearLayout.LayoutParams(playButtonSize, playButtonSize));
        downloadLayout.addView(coverImage);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setIncludeFontPadding(false);
        titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams) titleView.getLayoutParams()).topMargin = paddingSmall;
        ((LinearLayout.LayoutParams) titleView.getLayoutParams()).bottomMargin = padding12Dip;
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        titleView.setTextColor(0xFFFFFFFF);
        downloadLayout.addView(titleView);
        TextView downloadText = new TextView(context);
        downloadText.setPadding(textPaddingHorizontal, 0, textPaddingHorizontal, 0);
        downloadText.setGravity(Gravity.CENTER);
        downloadText.setIncludeFontPadding(false);
        downloadText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, btHeihgt));
        downloadText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        downloadText.setTextColor(0xFFFFFFFF);
        downloadText.setText("立即下载");
        downloadText.setBackgroundDrawable(ResourceHelper.getDrawable(context, R.drawable.zy_union_btn_blue_round_background));
        downloadLayout.addView(downloadText);
        layout.addView(downloadLayout);

        // Holds the "Playback error, please retry" text; retryView is appended to it further down.
        errorLayout = new LinearLayout(context);
        errorLayout.setVisibility(INVISIBLE);
        errorLayout.setGravity(Gravity.CENTER);
        errorLayout.setOrientation(LinearLayout.VERTICAL);
        errorLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        ((RelativeLayout.LayoutParams) errorLayout.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        TextView errorText = new TextView(context);
        errorText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        errorText.setTextColor(0xB3FFFFFF);
        errorText.setText("播放错误，请重试");
        errorText.setIncludeFontPadding(false);
        errorText.setGravity(Gravity.CENTER);
        errorText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        errorLayout.addView(errorText);

        // Asks whether to keep playing over mobile data when there is no Wi-Fi; the whole panel is
        // the click target handled in onClick.
        wifiLayout = new LinearLayout(context);
        wifiLayout.setVisibility(INVISIBLE);
        wifiLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        wifiLayout.setBackgroundColor(Color.TRANSPARENT);
        wifiLayout.setOrientation(LinearLayout.VERTICAL);
        wifiLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        ((RelativeLayout.LayoutParams) wifiLayout.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        TextView wifiText = new TextView(context);
        wifiText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        wifiText.setTextColor(0xB3FFFFFF);
        wifiText.setText("当前无WIFI，是否使用流量播放？");
        wifiText.setIncludeFontPadding(false);
        wifiText.setGravity(Gravity.CENTER);
        wifiText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        wifiLayout.addView(wifiText);
        TextView wifiButton = new TextView(context);
        wifiButton.setPadding(textPaddingHorizontal, 0, textPaddingHorizontal, 0);
        wifiButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                btHeihgt));
        ((LinearLayout.LayoutParams) wifiButton.getLayoutParams()).topMargin = padding12Dip;
        wifiButton.setText("继续播放");
        wifiButton.setGravity(Gravity.CENTER);
        wifiButton.setTextColor(0xFFFFFFFF);
        wifiButton.setIncludeFontPadding(false);
        wifiButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        wifiButton.setBackgroundDrawable(ResourceHelper.getDrawable(context, R.drawable.zy_union_btn_blue_round_background));
        wifiLayout.addView(wifiButton);
        layout.addView(wifiLayout);

        // Uses LinearLayout params because it is placed inside errorLayout. It is also listed on
        // its own in hideAllViews and showErrorView, so its clickable flag follows the panel.
        retryView = new TextView(context);
        retryView.setPadding(textPaddingHorizontal, 0, textPaddingHorizontal, 0);
        retryView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                btHeihgt));
        ((LinearLayout.LayoutParams) retryView.getLayoutParams()).topMargin = padding12Dip;
        retryView.setText("点击重试");
        retryView.setGravity(Gravity.CENTER);
        retryView.setTextColor(0xFFFFFFFF);
        retryView.setIncludeFontPadding(false);
        retryView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        Drawable backgroundDrawable = ResourceHelper.getDrawable(context, R.drawable.zy_union_btn_blue_round_background);
        retryView.setBackgroundDrawable(backgroundDrawable);
        errorLayout.addView(retryView);

        layout.addView(errorLayout);

        // The controller holds this single root view.
        addView(layout);
    }

    /**
     * Every click lands in onClick. The listener on the controller itself catches taps that no
     * child consumes and turns them into ad clicks.
     */
    private void bindListeners() {
        playButton.setOnClickListener(this);
        replayLayout.setOnClickListener(this);
        retryView.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);
        wifiLayout.setOnClickListener(this);
        setOnClickListener(this);
        // 禁止拖动进度条
        seekBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every click is ignored until a player has been attached.
        if (player == null)
            return;
        if (v == playButton) {
            togglePlayPause();
        } else if (v == wifiLayout) {
            // 全局允许非Wifi条件播放
            AdUtils.setNoWifiPlay(getContext(), "allow", true);
            // Without an error, the prompt and cover are hidden and the listener resumes; with an
            // error, the listener is told to start again instead. In both cases player.stop runs
            // afterwards.
            if (!player.isError()) {
                hideView(wifiLayout);
                animImage.setAnimating(false);
                hideView(animImage);
                if (controlListener != null) {
                    controlListener.resume();
                }
            } else if (controlListener != null) {
                controlListener.onVideoStart();
            }
            player.stop();

        } else if (v == replayLayout || v == retryView) {
            // Replay and retry both need a network; without one, a toast asks the user to check
            // the connection and nothing else changes.
            if (!AdUtils.isNetworkConnected(getContext())) {
                AdUtils.showToast(getContext(), "请检查网络连接是否正常");
                return;
            }
            // The same permission test as checkNetworkAndPlay. Without permission the overlay
            // falls back to state 100, which shows only the play button.
            if (AdUtils.isFlagOn(getContext())
                    || AdUtils.getNoWifiPlay(getContext(), "allow")) {
                // 重新播放
                player.stop();
                if (controlListener != null) {
                    controlListener.onReplay();
                }
            } else {
                updateViewsForState(100);
            }


        } else if (v == downloadLayout) {
            if (controlListener != null)
                controlListener.onShow();
        } else if (v == this) {
            if (controlListener != null)
                controlListener.onAdClick(v, downX, downY, upX, upY);
        }
    }

    /**
     * Only three player conditions are handled, checked in this order: error restarts and reports
     * onVideoStart; ad-in-progress or buffering stops and resumes; completed stops and reports
     * onVideoStart. In any other condition a click does nothing.
     */
    public void togglePlayPause() {
        if (player.isError()) {
            player.start();
            if (controlListener != null)
                controlListener.onVideoStart();
        } else if (player.isAdInProgress() || player.isBuffering()) {
            player.stop();
            if (controlListener != null) {
                controlListener.resume();
            }
        } else if (player.isCompleted()) {
            player.stop();
            if (controlListener != null)
                controlListener.onVideoStart();
        }
    }

    /**
     * Only the disabling direction acts here; turning it back on does not make the bar visible
     * until a state-3 update calls showSeekBar.
     */
    public void setProgressEnabled(boolean progressEnabled) {
        this.progressEnabled = progressEnabled;
        if (!this.progressEnabled) {
            if (seekBar != null)
                seekBar.setVisibility(GONE);
        }
    }

    /**
     * Visibility and clickability are switched together; a null view is skipped.
     */
    public void showView(View v) {
        if (v != null) {
            v.setVisibility(VISIBLE);
            v.setClickable(true);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the view's layout space, so the centred panels do not
     * shift.
     */
    public void hideView(View v) {
        if (v != null) {
            v.setVisibility(INVISIBLE);
            v.setClickable(false);
        }
    }

    private void showViews(View... views) {
        if (views == null)
            return;
        for (int i = 0; i < views.length; i++) {
            showView(views[i]);
        }
    }

    private void hideViews(View... views) {
        if (views == null)
            return;
        for (int i = 0; i < views.length; i++) {
            hideView(views[i]);
        }
    }

    /**
     * The cover and the seek bar are left out, because each state case sets them explicitly.
     */
    private void hideAllViews() {
        hideViews(loadingBar, playButton, wifiLayout, downloadLayout, replayLayout, errorLayout, retryView);
    }

    /**
     * Hides every panel first, so at most one is shown afterwards. -1 shows the error panel, 1 the
     * spinner, 2 the cover (its animation turned off unless already started), 3 hides the cover
     * and shows the bar, 4 and 100 the play button, 9 the mobile-data prompt, and 7 the completed
     * view. Any other code leaves every panel hidden.
     */
    public void updateViewsForState(int playState) {
        hideAllViews();
        switch (playState) {
            case -1:
                showErrorView();
                break;
            case 1:
                showLoading();
                break;
            case 2:
                if (!animImage.isStarted()) {
                    animImage.setAnimating(false);
                }
                showView(animImage);
                break;
            case 3:
                hideView(animImage);
                showSeekBar();
                break;
            case 4:
                showView(playButton);
                break;
            case 9:
                showWifiPrompt();
                break;
            case 100:
                showView(playButton);
                break;
            case 7:
                showCompletedView();
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing while progress is disabled, so the GONE set by setProgressEnabled stays in
     * place.
     */
    private void showSeekBar() {
        if (progressEnabled) {
            seekBar.setVisibility(VISIBLE);
            seekBar.setClickable(true);
        }
    }

    /**
     * The cover is shown animating behind the prompt, because hideAllViews does not touch it.
     */
    public void showWifiPrompt() {
        showView(wifiLayout);
        animImage.setCoverVisible(true);
        animImage.setAnimating(true);
        animImage.setVisibility(VISIBLE);
    }

    private void hideSeekBar() {
        if (progressEnabled) {
            seekBar.setVisibility(INVISIBLE);
            seekBar.setClickable(false);
        }
    }

    /**
     * The retry button is shown along with its panel because hideAllViews made it non-clickable on
     * its own.
     */
    private void showErrorView() {
        showViews(errorLayout, retryView);
        hideSeekBar();
        animImage.setCoverVisible(false);
        animImage.setAnimating(true);
        animImage.setVisibility(VISIBLE);
    }

    /**
     * The spinner appears over the cover while the bar is hidden.
     */
    private void showLoading() {
        showViews(loadingBar, animImage);
        hideSeekBar();
    }

    @Override
    public void onPlayStateChanged(int playState) {
        if (AppEnv.isDebuggable())
            AdLog.logError("ssp_cy_video video: simple#playState-->> " + playState);
        // State 3 starts the timer only if it is stopped, so an already-running timer is not
        // restarted; state 2 always starts it and state 4 stops it. The view update runs
        // afterwards for every code.
        switch (playState) {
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
                break;
            default:
                break;
        }
        updateViewsForState(playState);
    }

    @Override
    public void onBufferingStart() {
        updateViewsForState(9);
        player.pause();
    }

    @Override
    public void updateProgress() {
        long position = player.getCurrentPosition();
        long duration = player.getDuration();
        int bufferPercentage = player.getBufferPercentage();
        if (AppEnv.isDebuggable())
            AdLog.logError("ssp_cy_video video: simple#updateProgress-->>  position: " + position
                    + " duration: " + duration + " bufferPercentage: " + bufferPercentage
                    + " progress: " + (int) (position * 100f / duration));
        // The percentage comes from position over duration; for example 15000 ms of 60000 ms gives
        // (int)(15000 * 100f / 60000) = 25.
        int progress = (int) (position * 100f / duration);
        // After completion the bar is left alone, so the zeroed values set by showCompletedView
        // are not overwritten.
        if (!player.isCompleted()) {
            seekBar.setSecondaryProgress(bufferPercentage);
            seekBar.setProgress(progress);
        }
        // The listener only hears progress during normal playback, not while an ad is in progress
        // or the player is buffering.
        if (controlListener != null && !player.isAdInProgress() && !player.isBuffering()) {
            controlListener.onProgress(progress);
        }
        // The timers stop once the player is completed or stopped.
        if (player.isCompleted() || player.isStopped()) {
            stopTimers();
        }
    }

    /**
     * Tells the listener playback is complete, then shows the replay panel (plus the download
     * panel when downloadEnabled is set) over the animated cover with the stored cover bitmap, and
     * resets the bar to 0.
     */
    private void showCompletedView() {
        if (controlListener != null) {
            controlListener.complete();
        }
        showView(replayLayout);
        if (downloadEnabled) {
            showView(downloadLayout);
        }
        animImage.setAnimating(true);
        animImage.setCoverVisible(true);
        animImage.showBitmap(coverBitmap, false);
        animImage.setVisibility(VISIBLE);
        hideSeekBar();
        seekBar.setSecondaryProgress(0);
        seekBar.setProgress(0);
    }


    /**
     * No-op here; this controller moves the bar only through updateProgress.
     */
    @Override
    public void onProgressChanged2(long pos) {

    }

    /**
     * No-op for this controller.
     */
    @Override
    public void onShow2() {

    }
}
