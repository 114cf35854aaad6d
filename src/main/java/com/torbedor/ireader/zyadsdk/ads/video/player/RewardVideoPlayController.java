/*
 * Overlays a reward video ad with a volume toggle that starts muted, a countdown that becomes a
 * skip label, a close button, a cover image and a full-screen reward dialog. Player state changes
 * arrive in onPlayStateChanged. Periodic updateProgress ticks drive the countdown text, the
 * progress percentage and a one-time onTimeout reward signal. The flags muted, playing,
 * thresholdReported and skipTriggered, plus the current dialog, are shared by click handlers,
 * ticks and state changes. setAdInfo must be called before ticks for the countdown to render, and
 * before a dialog opens for it to get the ad's text, icon and cover.
 */
package com.torbedor.ireader.zyadsdk.ads.video.player;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.ireader.zyadsdk.ads.RewardVideoAdActivity;
import com.torbedor.ireader.zyadsdk.ads.view.AnimImageView;
import com.torbedor.ireader.zyadsdk.ads.view.RewardVideoDialogView;
import com.torbedor.utils.LOG;

import ad.core.AdDimens;
import ad.core.AdLog;
import ad.core.AdUtils;
import ad.core.NotchUtils;
import ad.util.AppEnv;
import ad.image.ImageCache;
import listener.DialogActionListener;
import ad.config2.KeyValue;
import ad.model.AdDetail;

import plugin.zhangyue.com.ad_core.R;

/**
 * <p>@description: 激励视频控制层 </p>
 */
public class RewardVideoPlayController extends VideoPlayerController implements View.OnClickListener {

    /**
     * Full-size cover layer that stays invisible until showEndPage puts coverBitmap on it. It is
     * added first, so the control row draws above it.
     */
    public AnimImageView animImage;
    public ImageView volumeButton;
    /**
     * Bitmap decoded from the URL given to onUrlSet and passed only to the reward dialog. It stays
     * null until the asynchronous load succeeds, and a load error sets it back to null.
     */
    public Bitmap coverBitmap2;

    /**
     * Shows the remaining time, and once the skip point is reached also the skip text that onClick
     * checks for.
     */
    public TextView countDownView;
    /**
     * Shares the right side of the control row with the countdown; showCloseButton and
     * showCountDown swap which of the two is visible.
     */
    public ImageView closeButton;

    /**
     * Notified by showEndPage so the host can hide its own UI when the end page appears.
     */
    public HideListener hideListener;

    /**
     * Supplies skipDuration for the countdown and the title, description and icon for the dialog.
     * While it is null, the countdown text is never updated.
     */
    public AdDetail adInfo;
    /**
     * When true, the first skip tap calls triggerMistouch instead of skipping; skipTriggered
     * limits that to one time.
     */
    public boolean skipVerifyRequired = false;
    public boolean skipTriggered = false;
    /**
     * 激励视频达成前是否播放，暂停为false
     */
    public boolean playing;

    /**
     * 是否符合激励标准，激励达成只触发一次 onTimeout
     */
    public boolean thresholdReported;

    /**
     * The most recently created reward dialog. showRewardDialog checks isShowing on it so that a
     * second dialog is not stacked on top.
     */
    public Dialog dialog;
    public RewardVideoDialogView dialogView;
    /**
     * Time of the last dialog action, read and overwritten by isRapidClick. It starts at 0, so the
     * first action is never treated as rapid.
     */
    public long lastClickTime;

    // 默认静音
    public boolean muted = true;

    /**
     * 激励达成用时
     */
    public static final long DEFAULT_SKIP_MS = 30000L;

    /**
     * 激励达成用时
     */
    public static final long DEFAULT_DURATION_MS = 30000L;

    public RewardVideoPlayController(Context context) {
        this(context, null);
    }

    /**
     * Views are built here in the constructor, so every view field is non-null once construction
     * returns.
     */
    public RewardVideoPlayController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Builds the cover layer filling the controller, then a 28dp-high row with the volume button
     * on the left and the countdown and close button on the right. The row's top margin is 37dp on
     * notched screens and 21dp otherwise, so it clears the cutout.
     */
    private void initViews(Context context) {
        animImage = new AnimImageView(context);
        animImage.setVisibility(INVISIBLE);
        FrameLayout.LayoutParams playLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        animImage.setLayoutParams(playLayoutParams);
        animImage.setAnimEnabled(false);
        addView(animImage);

        RelativeLayout rl = new RelativeLayout(context);
        FrameLayout.LayoutParams relativeLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AdDimens.DP_28);
        if (NotchUtils.hasNotch(context)) {
            relativeLayoutParams.topMargin = AdDimens.DP_37;
        } else {
            relativeLayoutParams.topMargin = AdDimens.DP_21;
        }
        rl.setLayoutParams(relativeLayoutParams);
        addView(rl);

        // 添加声音按钮
        volumeButton = new ImageView(context);
        volumeButton.setId(R.id.cy_reward_video_volume);
        volumeButton.setBackgroundResource(R.drawable.zy_union_reward_video_volume_off);
        RelativeLayout.LayoutParams volumeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        volumeLayoutParams.leftMargin = AdDimens.DP_24;
        volumeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        volumeButton.setLayoutParams(volumeLayoutParams);
        volumeButton.setVisibility(VISIBLE);
        rl.addView(volumeButton);
        volumeButton.setOnClickListener(this);

        // 添加倒计时
        countDownView = new TextView(context);
        countDownView.setPadding(AdDimens.DP_11, 0, AdDimens.DP_11, 0);
        RelativeLayout.LayoutParams countDownParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        countDownParams.rightMargin = AdDimens.DP_24;
        countDownParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        countDownView.setLayoutParams(countDownParams);
        countDownView.setGravity(Gravity.CENTER);
        countDownView.setId(R.id.cy_reward_video_count_down);
        countDownView.setBackgroundResource(R.drawable.zy_reward_video_count_down_bg);
        countDownView.setTextColor(Color.WHITE);
        countDownView.setTextSize(14);
        rl.addView(countDownView);
        countDownView.setOnClickListener(this);
        thresholdReported = false;

        closeButton = new ImageView(context);
        closeButton.setOnClickListener(this);
        closeButton.setVisibility(GONE);
        RelativeLayout.LayoutParams closeBtnLayoutParams = new RelativeLayout.LayoutParams(AdDimens.DP_28, AdDimens.DP_28);
        closeBtnLayoutParams.rightMargin = AdDimens.DP_16;
        closeBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        closeButton.setLayoutParams(closeBtnLayoutParams);
        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        closeButton.setImageResource(R.drawable.zy_union_reward_video_close);
        rl.addView(closeButton);
    }

    /**
     * Returns true when the previous call was less than 600 ms earlier; calls at 1000 and 1400 ms
     * are 400 ms apart and count as rapid. Every call stores the current time, so a rejected call
     * also restarts the 600 ms window. A gap of zero, or a clock that went backwards, is not
     * treated as rapid.
     */
    private boolean isRapidClick() {
        boolean isRapid = (System.currentTimeMillis() - lastClickTime > 0) && (System.currentTimeMillis() - lastClickTime < 600);
        lastClickTime = System.currentTimeMillis();
        return isRapid;
    }

    @Override
    public void onShowMessage(String message) {

    }

    @Override
    public void onProgressChanged2(long position) {

    }

    @Override
    public void onMuteChanged(boolean on) {

    }

    @Override
    public void onPlayerTransfer(VideoPlayer nextPlayer) {

    }

    @Override
    public void onScreenModeChanged(int screenMode) {

    }

    @Override
    public void onUrlSet(String url) {
        // Each new video URL starts a cover download for the dialog; an empty URL keeps the
        // previous bitmap.
        loadCoverImage(url);
    }

    private void loadCoverImage(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ImageCache.getInstance().loadImage(url, new ImageCache.Callback() {
            @Override
            public void onSuccess(String url, byte[] data, boolean cachedOnly) {
                // A null data array leaves the old bitmap in place. Bytes that fail to decode give
                // null, because decodeByteArray returns null on failure.
                if (data != null) {
                    coverBitmap2 = BitmapFactory.decodeByteArray(data, 0, data.length);
                }
            }

            @Override
            public void onError(String resId, KeyValue errorInfo) {
                coverBitmap2 = null;
            }

            @Override
            public void onProgress(long totalSize) {

            }
        });
    }

    /**
     * 播放暂停时，UI 跟着变化
     */
    @Override
    public void onPlayStateChanged(int playState) {
        if (AppEnv.isDebuggable()) {
            AdLog.logError("ssp_api_reward_video video: complex#playState-->> " + playState);
        }
        // Each state only changes the playing flag and calls the listener; values with no case are
        // ignored. State 2 starts the progress timer, and state 1 applies the mute setting to the
        // player again.
        switch (playState) {
            case -1:
                markNotPlaying();
                if (controlListener != null) {
                    controlListener.error();
                }
                break;
            case 1:
                markPlaying();
                updateVolumeIcon();
                break;
            case 2:
                startProgressTimer();
                markNotPlaying();
                break;
            case 4:
            case 6:
                markNotPlaying();
                break;
            // On completion the reward is granted here if updateProgress has not already granted
            // it. For example, a 20-second video never reaches the 30000 ms threshold during
            // ticks. The flag is set only when a listener exists.
            case 7:
                showEndPage();
                if (controlListener != null) {
                    controlListener.complete();
                    if (!thresholdReported) {
                        thresholdReported = true;
                        controlListener.onTimeout();
                    }
                }
                break;
        }
    }

    private void markPlaying() {
        if (!playing) {
            playing = true;
        }
    }

    private void markNotPlaying() {
        playing = false;
    }

    /**
     * Applies the current muted choice to the player (volume 0 or 1) and sets the matching button
     * icon, so a restarted playback keeps the user's setting.
     */
    private void updateVolumeIcon() {
        if (player != null) {
            if (muted) {
                volumeButton.setBackgroundResource(R.drawable.zy_union_reward_video_volume_off);
                player.setVolume(0);
            } else {
                player.reset();
                volumeButton.setBackgroundResource(R.drawable.zy_union_reward_video_volume_on);
                player.setVolume(1);
            }
        }
    }

    /**
     * Flips muted, updates the icon and the player volume, and reports the new muted state to the
     * listener. Unmuting also calls player.reset() after the volume change. Does nothing when no
     * player is attached.
     */
    public void toggleVolume() {
        if (player == null) {
            return;
        }
        if (muted) {
            muted = false;
            volumeButton.setBackgroundResource(R.drawable.zy_union_reward_video_volume_on);
            player.setVolume(1);
            if (controlListener != null) {
                // The listener receives false when sound turns on and true when it is muted.
                controlListener.onMuteChanged(false);
            }
            player.reset();
        } else {
            muted = true;
            volumeButton.setBackgroundResource(R.drawable.zy_union_reward_video_volume_off);
            player.setVolume(0);
            if (controlListener != null) {
                controlListener.onMuteChanged(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // All three buttons are ignored until a player is attached.
        if (player == null) {
            return;
        }
        if (v == volumeButton) {
            toggleVolume();
        } else if (v == countDownView) {
            // The countdown acts as a skip button only after updateCountDown has added the skip
            // text, which happens once the skip point is reached.
            if (!countDownView.getText().toString().contains("跳过")) {
                return;
            }
            LOG.D("ssp_api_reward_video", "服务端是否要求触发误触 ： " + skipVerifyRequired + " ， 是否已经触发过误触 ： " + skipTriggered);
            // When server-side verification is required, the first skip tap from a
            // RewardVideoAdActivity is used up by triggerMistouch. skipTriggered lets the next tap
            // skip normally.
            if (adInfo != null && skipVerifyRequired && !skipTriggered && getContext() instanceof RewardVideoAdActivity) {
                skipTriggered = true;
                ((RewardVideoAdActivity)getContext()).triggerMistouch();
                return;
            }

            // Skipping pauses playback. It then shows the end page if the reward was already
            // earned, or dialog type 1 if not.
            player.pause();
            if (controlListener != null) {
                controlListener.skip();
            }
            if (thresholdReported) {
                showEndPage();
            } else {
                showRewardDialog(1);
            }
        } else if (v == closeButton) {
            if (controlListener != null) {
                controlListener.close();
            }
        }
    }

    /**
     * Takes the skip point from adInfo.skipDuration in seconds, or 30000 ms when it is empty. With
     * skipDuration "15", duration 40000 and position 20000, skipMs is 15000, so the label is the
     * formatted 20000 ms remainder followed by "s｜跳过". At position 10000 it is the remainder with
     * just "s". Videos no longer than the skip point never show the skip text. A non-numeric
     * skipDuration throws NumberFormatException, and the close button replaces the countdown.
     */
    private void updateCountDown(long position, long duration) {
        if (countDownView == null || adInfo == null) {
            return;
        }
        try {
            long skipMs = TextUtils.isEmpty(adInfo.skipDuration) ? DEFAULT_SKIP_MS : (Long.parseLong(adInfo.skipDuration) * 1000);
            if (duration > skipMs) {
                if (position >= skipMs) {
                    String countDownValue = new StringBuilder(AdUtils.formatSeconds(duration - position)).append("s").append("｜").append("跳过").toString();
                    countDownView.setText(countDownValue);
                } else {
                    countDownView.setText(new StringBuilder(AdUtils.formatSeconds(duration - position)).append("s").toString());
                }
            } else {
                countDownView.setText(new StringBuilder(AdUtils.formatSeconds(duration - position)).append("s").toString());
            }
        } catch (NumberFormatException e) {
            showCloseButton();
        }
    }

    @Override
    public void onIdle() {

    }

    private void showCloseButton() {
        if (countDownView != null) {
            countDownView.setVisibility(INVISIBLE);
        }
        if (closeButton != null) {
            closeButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Puts the cover over the video if one exists, hides the volume button, notifies hideListener
     * and opens dialog type 0.
     */
    private void showEndPage() {
        // The end page uses the inherited coverBitmap; coverBitmap2 only feeds the dialog.
        if (coverBitmap != null) {
            animImage.setVisibility(VISIBLE);
            animImage.setImage(coverBitmap, false);
        }
        volumeButton.setVisibility(INVISIBLE);
        if (hideListener != null) {
            hideListener.hide();
        }
        showRewardDialog(0);
    }

    /**
     * Opens a full-screen, non-cancelable dialog of the given type unless one is already showing;
     * type -1 opens nothing. Type 0 comes from the end page and type 1 from an early skip. The
     * type is passed to the dialog view only when adInfo is set.
     */
    private void showRewardDialog(int type) {
        if (dialog != null && dialog.isShowing() || type == -1) {
            return;
        }
        dialogView = new RewardVideoDialogView(getContext());

        FrameLayout.LayoutParams rlParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialogView.setLayoutParams(rlParams);

        //设置dialog动作监听器
        dialogView.setActionListener(new DialogActionListener() {
            @Override
            public void onAction(int value) {
                // Actions within 600 ms of the previous one are dropped.
                if (isRapidClick()) {
                    return;
                }
                // Runs for every accepted action before the branches, so action 3 undoes it again
                // through showCountDown.
                showCloseButton();
                // Action 2 closes through the listener. Action 4 switches to the end page. Action
                // 1 only reports onShow and keeps the dialog open. Action 3 restores the
                // countdown, stops the player if an ad is in progress, and calls resume. Every
                // action except 1 dismisses the dialog; action 4 dismisses it before showEndPage
                // so the isShowing guard does not block the new type 0 dialog.
                if (value == 2) {
                    if (controlListener != null) {
                        controlListener.close();
                    }
                } else if (value == 4) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    showEndPage();
                    return;
                } else if (value == 1) {
                    if (controlListener != null) {
                        controlListener.onShow();
                    }
                    return;
                } else if (value == 3) {
                    showCountDown();
                    if (player != null && player.isAdInProgress()) {
                        player.stop();
                    }
                    if (controlListener != null) {
                        controlListener.resume();
                    }
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        if (adInfo != null) {
            dialogView.setDialogType(type);
            dialogView.setTitle(adInfo.title);
            dialogView.setName(adInfo.title);
            dialogView.setDesc(adInfo.description);
            dialogView.setIcon(adInfo.iconUrl);
            dialogView.setCoverBitmap(coverBitmap2);
        }
        // onStart stretches the window to full width and height with no background dimming.
        dialog = new Dialog(getContext(), R.style.pop_dialog_default) {
            @Override
            public void onStart() {
                super.onStart();
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.dimAmount = 0f;
                getWindow().setAttributes(lp);
            }
        };
        dialog.setContentView(dialogView);
        // Cancel is off and the key listener below returns true for back, so the dialog closes
        // only through its own actions.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // When shown, the close button is hidden; only the end-page dialog (type 0) also hides the
        // countdown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (closeButton != null) {
                    closeButton.setVisibility(INVISIBLE);
                }
                if (type == 0) {
                    if (countDownView != null) {
                        countDownView.setVisibility(INVISIBLE);
                    }
                }
                if (dialogView != null) {
                    dialogView.onShown();
                }
            }
        });
        /*
         * 设置键监听
         * */
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                //对dialog进行back处理
                return keyCode == KeyEvent.KEYCODE_BACK ? true : false;
            }
        });
        dialog.show();
    }

    /**
     * Reverse of showCloseButton: shows the countdown and hides the close button.
     */
    private void showCountDown() {
        if (countDownView != null) {
            countDownView.setVisibility(VISIBLE);
        }
        if (closeButton != null) {
            closeButton.setVisibility(INVISIBLE);
        }
    }

    /**
     * When buffering starts, setNoWifiPlay is called with the key "reward_allow" and true, and a
     * toast warns that the device is not on Wi-Fi and uses mobile data.
     */
    @Override
    public void onBufferingStart() {
        AdUtils.setNoWifiPlay(getContext(), "reward_allow", true);
        AdUtils.showToast(getContext(), "当前为非Wi-Fi环境，请注意流量消耗");
    }

    /**
     * Starts playback when a player is attached.
     */
    @Override
    public void onShow2() {
        if (player != null) {
            player.start();
        }
    }

    /**
     * Runs on each progress tick. It does nothing while no player or listener is set, while an ad
     * is in progress, or while the player is buffering.
     */
    @Override
    public void updateProgress() {
        if (player == null || controlListener == null || player.isAdInProgress() || player.isBuffering()
        ) {
            return;
        }
        long position = player.getCurrentPosition();
        long duration = player.getDuration();
        // Uses float division; position 15000 of duration 60000 gives 25.
        int percentage = (int)(position * 100f / duration);
        controlListener.onProgress(percentage);

        // 更新播放进度文字
        updateCountDown(position, duration);

        // 激励达成
        if (!thresholdReported && position >= DEFAULT_SKIP_MS) {
            // The reward threshold here is the fixed DEFAULT_SKIP_MS (30000 ms), independent of
            // the adInfo.skipDuration used for the skip label. The flag, shared with the
            // completion path in onPlayStateChanged, keeps onTimeout to a single call.
            thresholdReported = true;
            controlListener.onTimeout();
        }

        // 播放完成或已停止，自身需要stop
        if (player.isCompleted() || player.isStopped()) {
            // Timers stop once the player reports completed or stopped.
            stopTimers();
        }
    }

    public void setHideListener(HideListener hideListener) {
        this.hideListener = hideListener;
    }

    public interface HideListener {
        void hide();
    }

    /**
     * Read only when the skip label is tapped, so it must be set before the user can skip.
     */
    public void setSkipVerifyRequired(boolean skipVerifyRequired) {
        this.skipVerifyRequired = skipVerifyRequired;
    }

    /**
     * Required for the countdown text and the dialog content.
     */
    public void setAdInfo(AdDetail adInfo) {
        this.adInfo = adInfo;
    }
}
