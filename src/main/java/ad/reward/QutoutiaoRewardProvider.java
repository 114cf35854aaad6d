/*
 * Loads a Qutoutiao reward video and plays it at once, through a process-wide singleton that both
 * fetches and shows in one step. createSplashLoader() checks the activity and stores the caller's
 * listener and position in shared fields. loadRewardAd() then requests the ad, and when it arrives
 * showRewardAd() posts the SDK show call to the main thread. SDK callbacks read those shared
 * fields, so a newer createSplashLoader() call redirects the events of a show that is still
 * running. dispose() sets a flag that stops a show not yet posted and reports onDispose.
 */
package ad.reward;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.qumeng.advlib.api.AiClkAdManager;
import com.qumeng.advlib.core.AdRequestParam;
import com.qumeng.advlib.core.IMultiAdObject;
import com.qumeng.advlib.core.IMultiAdRequest;
import com.torbedor.utils.LOG;

import ad.AdProvider;
import ad.Disposable;

import ad.store.AdRuntime;

import ad.util.AdUtil;
import ad.util.AppEnv;

import event.AdEventListener;

import ad.net.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class QutoutiaoRewardProvider implements AdProvider, Disposable {
    /**
     * Created lazily by getInstance() with double-checked locking; volatile so that a thread
     * reading it outside the lock sees a fully built object.
     */
    public volatile static QutoutiaoRewardProvider instance;
    public Bundle extras = new Bundle();
    public AdEventListener listener;
    public String position;
    public boolean adShown;
    /**
     * Reset to false at the start of each show and set in onReward; it decides whether a click is
     * reported as a plain click or a reward click.
     */
    public boolean rewardVerified;
    /**
     * Cleared by every createSplashLoader() call and set by dispose(). isAvailable() returns it,
     * and showRewardAd() refuses to play while it is true.
     */
    public volatile boolean disposed = false;

    public QutoutiaoRewardProvider(Application context) {
        JSONObject descriptions = new JSONObject();
        try {
            descriptions.put("countdown_award_des", "可领奖励");
            descriptions.put("close_dialog_des", "观看完整广告可获得奖励");
            descriptions.put("close_dialog_exit_des", "放弃奖励");
            descriptions.put("countdown_wait_des", "奖励即将到账");
            descriptions.put("countdown_success_des", "奖励已到账");
            descriptions.put("countdown_repeat_des", "不能重复领奖励");
            descriptions.put("countdown_fail_des", "加奖励失败");
            // If building the JSON throws, extras gets no descriptions entry and requests go out
            // with an empty bundle.
            extras.putString("descriptions", descriptions.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static QutoutiaoRewardProvider getInstance() {
        if (instance == null) {
            synchronized (QutoutiaoRewardProvider.class) {
                if (instance == null) {
                    // The cast requires AdRuntime.getContext() to be an Application; any other
                    // Context type throws ClassCastException here.
                    instance = new QutoutiaoRewardProvider((Application) AdRuntime.getContext());
                }
            }
        }
        return instance;
    }

    /**
     * 加载激励视频广告
     */
    private void loadRewardAd(final boolean isPreLoad, String adSlotId, final Activity activity) {
        // isPreLoad only selects the flag passed to onAdError; the only caller in this class
        // passes false.
        AdRequestParam adRequestParam = new AdRequestParam.Builder()
                .adslotID(adSlotId)
                .adType(4).extraBundle(extras)
                .adLoadListener(new AdRequestParam.ADLoadListener() {
                    @Override
                    public void onADLoaded(IMultiAdObject ad) {
                        if (ad != null) {
                            if (AppEnv.isDebuggable()) {
                                LOG.E("ssp_reward_video_report", " onRewardVideoAdLoad " + " from qutoutiao");
                            }
                            // position here is the field, read when the ad arrives and not when
                            // the request was made.
                            showRewardAd(activity, position, ad);
                        } else {
                            reportError(isPreLoad, "加载激励视频广告错误");
                        }
                    }

                    @Override
                    public void onAdFailed(String msg) {
                        reportError(isPreLoad, msg);
                    }
                }).build();

        IMultiAdRequest adRequest = AiClkAdManager.getInstance().createAdRequest();
        if (adRequest != null) {
            adRequest.invokeADV(adRequestParam);
        } else {
            reportError(isPreLoad, "加载激励视频广告错误");
        }
    }

    /**
     * Every failure route here reports code 10002 whatever the SDK said; only the message differs,
     * either the SDK's text or a fixed one.
     */
    private void reportError(boolean isPreLoad, String msg) {
        int code = 10002;
        if (AppEnv.isDebuggable()) {
            LOG.E("ssp_reward_video_report", " code: " + code + " msg " + msg + " from qutoutiao");
        }
        if (listener != null) {
            listener.onAdError(isPreLoad, "qutoutiao", position, code, msg);
        }
    }

    /**
     * 展示激励视频广告
     *
     * @param activity activity
     * @param position 激励视频广告位 ID
     * @param ad       激励视频广告
     */
    private void showRewardAd(
            final Activity activity, final String position, final IMultiAdObject ad) {
        // isAvailable() returns the disposed flag, so a dispose() between the request and the load
        // stops the show. The check runs once, before posting, so a dispose() after this point
        // does not stop playback.
        if (isAvailable()) {
            LOG.E("ssp_reward_video_report", "上层切断了事件流，不再播放");
            return;
        }
        HttpClient.MainThread2.post(new Runnable() {
            @Override
            public void run() {
                if (ad == null) {
                    return;
                }
                // Reset per show so a reward from an earlier show does not turn clicks in this one
                // into reward clicks.
                rewardVerified = false;
                adShown = false;
                ad.showRewardVideo(activity, new AdRequestParam.ADRewardVideoListener() {
                    @Override
                    public void onAdClick(Bundle bundle) {
                        if (AppEnv.isDebuggable()) {
                            LOG.E("ssp_reward_video_report", "onAdClick " + " from qutoutiao position " + position);
                        }
                        if (listener != null) {
                            // rewardVerified is set in onReward(); clicks after it go to onRewardAdClick,
                            // earlier ones to onAdClick.
                            if (rewardVerified) {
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
                        if (listener != null) {
                            listener.onAdClose("qutoutiao", position, false);
                        }
                    }

                    @Override
                    public void onAdShow(Bundle bundle) {
                        if (AppEnv.isDebuggable()) {
                            LOG.E("ssp_reward_video_report", "onAdShow " + " from qutoutiao position " + position);
                        }
                        if (listener != null) {
                            // onAdLoaded is sent only here, together with onAdShow, so the
                            // listener learns of the load when the ad appears rather than when
                            // onADLoaded fires; an ad that loads but never shows produces no
                            // onAdLoaded.
                            listener.onAdLoaded("qutoutiao", QutoutiaoRewardProvider.this.position);
                            listener.onAdShow("qutoutiao", QutoutiaoRewardProvider.this.position);
                        }
                    }

                    @Override
                    public void onReward(Bundle bundle) {
                        // Set before notifying so any later click counts as after the reward.
                        // onVideoComplete is sent here and also in onVideoComplete(), so a listener can receive
                        // it twice.
                        rewardVerified = true;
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
                            // A skip is reported as a close; if the SDK also calls onAdClose for
                            // the same show, the listener gets onAdClose twice.
                            listener.onAdClose("qutoutiao", position, false);
                        }
                    }

                    @Override
                    public void onVideoComplete(Bundle bundle) {
                        if (AppEnv.isDebuggable()) {
                            LOG.E("ssp_reward_video_report", "onVideoComplete " + " from qutoutiao position " + position);
                        }
                        if (listener != null) {
                            listener.onVideoComplete("qutoutiao", position);
                        }
                    }

                    @Override
                    public void onVideoError(Bundle bundle) {
                        if (AppEnv.isDebuggable()) {
                            LOG.E("ssp_reward_video_report", "onVideoPlayError " + " from qutoutiao position " + position);
                        }
                        // Playback errors only show a toast; no onAdError is sent.
                        AdUtil.showToast(AdRuntime.getContext(), "观看视频失败，奖励未到账哦~");
                    }
                });
            }
        });
    }

    @Override
    public boolean isAvailable() {
        return disposed;
    }

    @Override
    public void dispose() {
        LOG.E("ssp_reward_video_report", "set dispose");
        // This only stops shows not yet posted. The listener and position stay as they were, so
        // callbacks from a show already playing still reach the listener.
        disposed = true;
        if (listener != null) {
            listener.onDispose("qutoutiao", position);
        }
    }

    @Override
    public void preload(Activity activity, String position) {

    }

    @Override
    public Disposable createLoader(Activity activity, String position, String appKey, AdEventListener listener) {
        // Delegates as a non-preload request, so with a non-null activity it always loads and
        // shows.
        return createSplashLoader(activity, false, position, appKey, listener);
    }

    @Override
    public Disposable createSplashLoader(Activity activity, boolean isPreLoad, String position, String appKey, AdEventListener listener) {
        // Cleared before validation, so even a call that fails on a null activity lets a show that
        // is still waiting for its ad play.
        disposed = false;
        if (AppEnv.isDebuggable()) {
            LOG.E("ssp_reward_video_report", "展示广告所需参数状态"
                    + "\n\tactivity == null ?" + (activity == null)
                    + "\n\tposition = " + position
                    + "\n\tcodeId = " + appKey
                    + "\n\tisPreLoad = " + isPreLoad);
        }
        // A null activity is reported with code 10000 and no loader is returned; the listener is
        // not stored, so later callbacks still go to the previous one.
        if (activity == null) {
            String msg = "参数错误";
            if (listener != null) {
                listener.onAdError(isPreLoad, "qutoutiao", position, 10000, msg);
            }
            return null;
        }
        // A preload request returns null after the activity check, without storing the listener or
        // fetching anything.
        if (isPreLoad) {
            return null;
        }
        this.listener = listener;
        this.position = position;
        // appKey is used as the ad slot ID.
        loadRewardAd(false, appKey, activity);
        // Returns the singleton itself as the Disposable, so disposing it affects every caller
        // that shares the instance.
        return this;
    }

}
