package ad.reward;

import android.app.Activity;
import android.os.Bundle;

import com.qumeng.advlib.core.AdRequestParam;
import com.qumeng.advlib.core.IMultiAdObject;
import com.torbedor.utils.LOG;

import ad.BaseRewardVideoAd;

import ad.store.AdRuntime;

import ad.util.AdUtil;
import ad.util.AppEnv;

import event.AdEventListener;

import ad.net.HttpClient;

/**
 * Wraps an ad object that is already loaded, as built by QutoutiaoRewardLoader; load() does no
 * loading and only shows it.
 */
public class QutoutiaoRewardAd extends BaseRewardVideoAd {
    public IMultiAdObject adObject;
    public AdEventListener listener;
    public String position;

    public boolean shown;

    public boolean rewarded;

    public QutoutiaoRewardAd(IMultiAdObject adObject, String position) {
        this.adObject = adObject;
        this.position = position;
    }

    /**
     * The position argument labels events from the callbacks, except c(), which reports the
     * position given to the constructor.
     */
    @Override
    public void load(Activity activity, String position, AdEventListener listener) {
        this.listener = listener;
        showRewardAd(activity, position, adObject);
    }

    @Override
    public String getSourceName() {
        return "qutoutiao";
    }

    private void showRewardAd(final Activity activity, final String position, final IMultiAdObject ad) {
        // The null check runs inside the posted Runnable, so a null ad is dropped silently with no
        // listener event.
        HttpClient.MainThread2.post(new Runnable() {
            @Override
            public void run() {
                if (ad == null) {
                    return;
                }
                // Reset per show; rewarded decides whether a later click is reported as a reward
                // click.
                rewarded = false;
                shown = false;
                ad.showRewardVideo(activity, new AdRequestParam.ADRewardVideoListener() {

                    // These flags belong to the listener object, and each show creates a new one,
                    // so repeats are suppressed only within a single show.
                    public boolean clickHandled = false; // 标记点击事件是否已处理
                    public boolean showHandled = false;  // 标记展示事件是否已处理

                    @Override
                    public void onAdClick(Bundle bundle) {
                        if (clickHandled) return;  // 防止重复处理
                        clickHandled = true;

                        if (AppEnv.isDebuggable()) {
                            LOG.E("ssp_reward_video_report", "onAdClick " + " from qutoutiao position " + position);
                        }
                        if (listener != null) {
                            if (rewarded) {
                                listener.onRewardAdClick("qutoutiao", position, true);
                            } else {
                                listener.onAdClick("qutoutiao", position);
                            }
                        }
                    }

                    @Override
                    public void onAdClose(Bundle bundle) {
                        if (AppEnv.isDebuggable()) {
                            LOG.E("ssp_reward_video_report", "onAdClose " + " from qutoutiao position " + position);
                        }
                        // b() and e() both send onAdClose, so if both are called for one show, the
                        // listener gets it twice.
                        if (listener != null) {
                            listener.onAdClose("qutoutiao", position, false);
                        }
                    }

                    @Override
                    public void onAdShow(Bundle bundle) {
                        if (showHandled) return;  // 防止重复处理
                        showHandled = true;

                        if (AppEnv.isDebuggable()) {
                            LOG.E("ssp_reward_video_report", "onAdShow " + " from qutoutiao position " + position);
                        }
                        if (listener != null) {
                            listener.onAdShow("qutoutiao", QutoutiaoRewardAd.this.position);
                        }
                    }

                    @Override
                    public void onReward(Bundle bundle) {
                        // Not guarded like a() and c(): every call sends onVideoComplete and
                        // onReward again. Set before notifying so later clicks count as reward
                        // clicks.
                        rewarded = true;
                        if (listener != null) {
                            listener.onVideoComplete("qutoutiao", position);
                        }
                        if (AppEnv.isDebuggable()) {
                            LOG.E("ssp_reward_video_report", " onRewardVerify " + " from qutoutiao");
                        }
                        if (listener != null) {
                            listener.onReward("qutoutiao", position);
                        }
                    }

                    @Override
                    public void onSkippedVideo(Bundle bundle) {
                        if (AppEnv.isDebuggable()) {
                            LOG.E("ssp_reward_video_report", " onSkippedVideo " + " from qutoutiao");
                        }
                        if (listener != null) {
                            listener.onAdClose("qutoutiao", position, false);
                        }
                    }

                    @Override
                    public void onVideoComplete(Bundle bundle) {
                        // Only logs; onVideoComplete for this class is sent from d().
                        if (AppEnv.isDebuggable()) {
                            LOG.E("ssp_reward_video_report", "onVideoComplete " + " from qutoutiao position " + position);
                        }
                    }

                    @Override
                    public void onVideoError(Bundle bundle) {
                        if (AppEnv.isDebuggable()) {
                            LOG.E("ssp_reward_video_report", "onVideoPlayError " + " from qutoutiao position " + position);
                        }
                        AdUtil.showToast(AdRuntime.getContext(), "观看视频失败，奖励未到账哦~");
                    }
                });
            }
        });
    }
}
