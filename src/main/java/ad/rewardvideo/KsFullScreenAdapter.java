/*
 * Wraps an already loaded full-screen video ad from the Kwad SDK as a reward-video ad and adds its
 * own reward countdown on top of it. load attaches one interaction listener and then shows the ad.
 * When the video first starts, showCountDownView places a progress badge over the resumed activity
 * and runs a timer of rewardCountDown seconds. The reward reaches adListener once, either when the
 * video ends or when the timer finishes, and the shared rewarded flag stops the second path.
 * Pausing and resuming the ad's activity pauses and resumes the timer, while dismissal or a play
 * error cancels it; onPriceChanged and onCompare report bidding outcomes back to the SDK.
 */
package ad.rewardvideo;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.torbedor.utils.LOG;
import com.zy.view.ProgressTextView;

import ad.BaseRewardVideoAd;
import event.AdEventListener;
import app.runtime.ActivityTracker;
import ad.store.AdRuntime;
import timer.CountDownTimer2;
import ad.util.AdLog;
import ad.util.AdResIds;
import ad.util.AdUtil;
import ad.util.AppEnv;
import ad.util.CommonUtils;

public class KsFullScreenAdapter extends BaseRewardVideoAd {
    public static final String TAG ="KsFullScreenVideoAd";
    public final KsFullScreenVideoAd fullScreenAd;
    /**
     * Created on the UI thread inside showCountDownView, so it stays null until the video first
     * starts; every cancel call checks for null for that reason.
     */
    public CountDownTimer2 countDownTimer;
    public AdEventListener adListener;
    /**
     * Seconds the viewer must wait for the timer reward; the timer length is rewardCountDown *
     * 1000 ms, so 15 gives 15000 ms.
     */
    public final int rewardCountDown;
    /**
     * Set by whichever of onVideoPlayEnd or the timer's FINISHED state runs first, so the other
     * path does not call onReward again for this adapter.
     */
    public boolean rewarded;
    public KsFullScreenAdapter(KsFullScreenVideoAd fullScreenAd, int rewardCountDown){
        this.fullScreenAd = fullScreenAd;
        this.rewardCountDown = rewardCountDown;
        setExtra("fullScreen");
        LOG.I(TAG, "mMixRewardCountDown:"+rewardCountDown);
    }

    @Override
    public String getSourceName() {
        return "kuaishou";
    }


    @Override
    public void load(Activity activity, String position, AdEventListener adListener) {
        // Stored before the enable check; if the ad is null or not enabled, nothing is shown and
        // no callback of any kind reaches the listener.
        this.adListener = adListener;
        if(fullScreenAd!= null && fullScreenAd.isAdEnable()){

            fullScreenAd.setFullScreenVideoAdInteractionListener(new KsFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                // Per-listener flags that let only the first onVideoPlayStart and the first
                // onAdClicked through.
                public boolean shown;
                public boolean clicked;
                @Override
                public void onAdClicked() {
                    LOG.I(TAG, "onAdClicked");
                    if(clicked){
                        return;
                    }
                    clicked = true;
                    if(adListener!= null){
                        // The third argument is always true here, whereas the reward-video manager
                        // passes true only after reward verification.
                        adListener.onAdClick("kuaishou", position, true);
                    }
                }
                @Override
                public void onPageDismiss() {
                    LOG.I(TAG, "onPageDismiss");
                    if(adListener!= null){
                        adListener.onAdClose("kuaishou", position, false);
                    }
                    // Dismissal also cancels the overlay countdown, so the timer is stopped once
                    // the ad page closes.
                    if(countDownTimer!= null){
                        countDownTimer.cancel();
                    }
                }

                @Override
                public void onSkippedVideo() {
                    LOG.I(TAG, "onSkippedVideo");
                }

                @Override
                public void onVideoPlayEnd() {
                    LOG.I(TAG, "onVideoPlayEnd");
                    if(adListener!= null){
                        // Paying on video end beats the timer when the video is shorter than
                        // rewardCountDown; the flag keeps the timer from paying a second time.
                        if(!rewarded){
                            rewarded = true;
                            adListener.onReward("kuaishou", position);
                        }
                    }
                }

                @Override
                public void onVideoPlayError(int i, int i1) {
                    LOG.E(TAG, "onVideoPlayError:"+i);
                    // A toast is shown and the countdown is cancelled. adListener gets no error
                    // callback.
                    AdUtil.showToast(AdRuntime.getContext(), "观看视频失败，奖励未到账哦~");
                    if(countDownTimer!= null){
                        countDownTimer.cancel();
                    }
                }

                @Override
                public void onVideoPlayStart() {
                    LOG.I(TAG, "onVideoPlayStart");
                    // Only the first start builds the overlay and reports onAdShow; any later
                    // start returns here.
                    if(shown){
                        return;
                    }
                    // The countdown overlay is requested before the show is reported to the
                    // listener.
                    showCountDownView(position,activity);
                    shown  = true;
                    if(AppEnv.isDebuggable()) {
                        LOG.E("ssp_reward_video_report", "onAdShow  from kuaishou position " + position);
                    }
                    if(adListener!= null){
                        adListener.onAdShow("kuaishou", position);
                    }
                }
            });
            // Playback starts with sound off, and the listener is attached before
            // showFullScreenVideoAd so callbacks from this show reach it.
            KsVideoPlayConfig config = new KsVideoPlayConfig.Builder().videoSoundEnable(false).build();
            fullScreenAd.showFullScreenVideoAd(activity, config);
        }
    }

    @Override
    public void onPriceChanged(double sp) {
        if(fullScreenAd != null){
            // The log labels sp as the runner-up price; it is cast to int for setBidEcpm, so 123.9
            // becomes 123.
            if(AppEnv.isDebuggable()) {
                AdLog.logError("快手bidding videosendWinNotification!!! 胜出价格："+this.price+", 排名第二的价格为:"+sp);
            }
            fullScreenAd.setBidEcpm((int)sp);
        }
    }

    @Override
    public void onCompare(BaseRewardVideoAd videoAd) {
        if(fullScreenAd != null){
            // Stays null when no winning ad is given, so the SDK gets reason code 2 with no win
            // price; otherwise the winner's price is cast to int, e.g. 88.6 becomes 88.
            AdExposureFailedReason adExposureFailedReason = null;
            if(videoAd != null){
                adExposureFailedReason = new AdExposureFailedReason();
                adExposureFailedReason.winEcpm = (int)videoAd.getPrice();
            }
            if(AppEnv.isDebuggable()) {
                AdLog.logError("快手bidding videosendWinNotification!!! 失败价格:"+this.price
                        +", 第一名价格："+(adExposureFailedReason!= null ? adExposureFailedReason.winEcpm : 0)
                        +", 失败原因:"+2);
            }
            fullScreenAd.reportAdExposureFailed(2, adExposureFailedReason);
        }
    }


    /**
     * 展示激励视频倒计时
     */
    public void showCountDownView(String position, Activity activity) {
        try {
            // The overlay goes on whichever activity is resumed now, not on the activity passed
            // in; that one only supplies resources and must be non-null.
            Activity ksActivity = ActivityTracker.getResumedActivity();
            if (ksActivity == null || activity == null) {
                LOG.I(TAG, "ksActivity 为空");
                return;
            }
            // All view creation and the timer start run on the resumed activity's UI thread.
            ksActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LOG.I(TAG, "当前activity:"+ksActivity.getClass().getSimpleName());
                    RelativeLayout layout = new RelativeLayout(ksActivity);
                    // The container is wrap-content wide and 58dp high, offset 16dp from the left
                    // and 98dp from the top of the content view.
                    ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, CommonUtils.dipToPx(ksActivity, 58));
                    layoutParams.setMargins(CommonUtils.dipToPx(ksActivity, 16), CommonUtils.dipToPx(ksActivity,98), 0, 0);
                    layout.setLayoutParams(layoutParams);
                    ImageView imageView = new ImageView(ksActivity);
                    imageView.setImageDrawable(activity.getResources().getDrawable(AdResIds.getChestBoxIconResId()));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // A 58dp square icon is centred horizontally at the top, and the 81 by 20dp
                    // progress label is pinned to the bottom of the same container.
                    RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(CommonUtils.dipToPx(ksActivity, 58), CommonUtils.dipToPx(ksActivity, 58));
                    imageViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    layout.addView(imageView, imageViewParams);
                    ProgressTextView textView = new ProgressTextView(ksActivity);
                    RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(CommonUtils.dipToPx(ksActivity, 81), CommonUtils.dipToPx(ksActivity, 20));
                    textViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    textView.setLayoutParams(textViewParams);
                    textView.setTextSize(10);
                    textView.setGravity(Gravity.CENTER);
                    textView.setRadius(CommonUtils.dipToPx(ksActivity, 14));
                    textView.setBgColor(Color.parseColor("#FFFCF1"));
                    textView.setProgressColor(Color.parseColor("#FAC900"));
                    textView.setProgressTextColor(Color.WHITE);
                    textView.setTextColor(Color.parseColor("#FAC900"));
                    // The first label shows the full countdown in seconds until the first tick
                    // replaces it.
                    textView.setText(String.format("%d秒后发放奖励", rewardCountDown), TextView.BufferType.NORMAL);
                    textView.setIncludeFontPadding(false);
                    // One-second ticks over rewardCountDown seconds in milliseconds; 15 gives a
                    // 15000 ms timer with ticks every 1000 ms.
                    countDownTimer = new CountDownTimer2(rewardCountDown * 1000, 1000);
                    countDownTimer.setTimerListener(new CountDownTimer2.TimerListener() {
                        @Override
                        public void onStateChanged(CountDownTimer2.TimerState oldState, CountDownTimer2.TimerState newState) {
                            // Only the change to FINISHED matters: the bar is filled, the label
                            // changes, and the reward is paid unless onVideoPlayEnd already paid
                            // it.
                            if (newState == CountDownTimer2.TimerState.FINISHED) {
                                textView.setProgress(1f);
                                textView.setText("领取成功", TextView.BufferType.NORMAL);
                                if (AppEnv.isDebuggable()) {
                                    LOG.E("ssp_reward_video_report", " onRewardVerify  from kuaishou");
                                }
                                if (adListener != null && !rewarded) {
                                    rewarded = true;
                                    adListener.onReward("kuaishou", position);
                                }
                            }
                        }

                        @Override
                        public void onTick(long l) {
                            LOG.I(TAG, "onTick" + l);
                            // l is handled as milliseconds remaining: with rewardCountDown 15 and
                            // l 6500, integer division shows 6 and progress is 1 - 6500/15000,
                            // about 0.57.
                            textView.setText(String.format("%d秒后发放奖励", l / 1000), TextView.BufferType.NORMAL);
                            float progress = 1 - l / (rewardCountDown * 1000f);
                            textView.setProgress(progress);
                        }
                    });
                    // The timer starts before the overlay is attached, so if the content view is
                    // not a ViewGroup the timer still runs and can still pay the reward, only
                    // without a badge.
                    countDownTimer.start();
                    layout.addView(textView);
                    View decorView = ksActivity.findViewById(android.R.id.content);
                    if (decorView instanceof ViewGroup) {
                        ((ViewGroup) decorView).addView(layout);
                    }
                    // pause and resume the countdown with the ad's activity
                    ActivityTracker.setListener(new ActivityTracker.ActivityListener() {
                        @Override
                        public void onActivityResumed(Activity activity) {
                            // This parameter shadows the outer activity; comparing with ksActivity
                            // keeps other activities' pauses and resumes from touching the timer.
                            if (activity.equals(ksActivity)) {
                                LOG.I(TAG, "现在处于前台继续计时");
                                countDownTimer.resume();
                            } else {
                                LOG.I(TAG, "不是全屏视频activity 不继续倒计时");
                            }
                        }

                        @Override
                        public void onActivityPaused(Activity activity) {
                            if (activity.equals(ksActivity)) {
                                LOG.I(TAG, "现在处于后台暂停计时");
                                countDownTimer.pause();
                            } else {
                                LOG.I(TAG, "不是全屏视频activity 不暂停");
                            }
                        }
                    });
                }
            });
        } catch (Throwable throwable) {
            // Exceptions thrown while posting, or inside the block when runOnUiThread runs it at
            // once on the UI thread, are only logged; the ad keeps playing and onVideoPlayEnd
            // remains the only reward path.
            LOG.e(TAG, throwable);
        }
    }
}
