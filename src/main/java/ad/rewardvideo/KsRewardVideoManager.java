/*
 * Loads a Kwad SDK reward video for one position, plays it at once, and forwards its lifecycle to
 * an AdEventListener. A single shared instance holds the current listener, position and flags, so
 * each createSplashLoader call replaces the listener that earlier loads report to. Control runs
 * from createLoader or createSplashLoader to loadRewardAd, then on success to playRewardAdSafely
 * on the ksApi executor, with RewardListener relaying the SDK callbacks. dispose sets the disposed
 * flag, which blocks playback if it is set before the ad finishes loading, and createSplashLoader
 * clears it again.
 */
package ad.rewardvideo;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.torbedor.utils.LOG;

import java.util.List;

import ad.AdProvider;
import ad.Disposable;
import event.AdEventListener;
import executor.ExecutorPool;
import ad.store.AdRuntime;
import ad.util.AdUtil;
import ad.util.AppEnv;

/**
 * 快手激励视频广告SSP
 */
public class KsRewardVideoManager implements AdProvider, Disposable {

    public boolean pageDismissed;
    public String position;
    public AdEventListener listener;
    /**
     * Read by isAvailable; volatile, so a dispose from another thread is seen by the load
     * callback.
     */
    public volatile boolean disposed = false;

    public static volatile KsRewardVideoManager instance;
    /**
     * Reset before each show and set in onRewardVerify; it decides how clicks are reported.
     */
    public boolean rewardVerified;

    /**
     * Double-checked locking on the volatile instance; the context is cast to Application even
     * though the constructor does not use it.
     */
    public static KsRewardVideoManager getInstance() {
        if(instance == null) {
            synchronized (KsRewardVideoManager.class) {
                if(instance == null) {
                    instance  = new KsRewardVideoManager((Application) AdRuntime.getContext());
                }
            }
        }
        return instance;
    }

    public KsRewardVideoManager(Application context) {
    }

    @Override
    public boolean isAvailable() {
        // Returns the disposed flag, so it is true between dispose and the next
        // createSplashLoader; playRewardAdSafely skips playback on true.
        return disposed;
    }

    @Override
    public void dispose() {
        LOG.E("ssp_reward_video_report", "set dispose");
        // The flag is set even when no listener is stored; onDisposed gets the position of the
        // most recent load.
        disposed = true;
        if(listener != null){
            listener.onDisposed("kuaishou", position);
        }
    }

    @Override
    public Disposable createLoader(Activity activity,String position, String codeId, AdEventListener listener) {
        // Always a non-check load, so a non-null activity leads to an ad that plays as soon as it
        // loads.
        return createSplashLoader(activity, false,position, codeId, listener);
    }

    @Override
    public void preload(Activity activity, String codeId) {
    }

    @Override
    public Disposable createSplashLoader(Activity activity, boolean fromCheck,String position, String codeId, AdEventListener listener) {
        // Each new load clears an earlier dispose.
        disposed = false;
        if(AppEnv.isDebuggable()) {
            LOG.E("ssp_reward_video_report", "展示广告所需参数状态"
                    + "\n\tactivity == null ?" + (activity == null)
                    + "\n\tposition = " + position
                    + "\n\tcodeId = " + codeId
                    + "\n\tisPreLoad = " + fromCheck);
        }
        // A missing activity fails with code 10000 and returns null; a check load also returns
        // null but sends no callback.
        if(activity == null){
            if(listener != null){
                listener.onAdLoadFailed(fromCheck, "kuaishou", position, 10000, "参数错误");
            }
            return null;
        }
        if(fromCheck){
            return null;
        }
        // Stored on the shared instance, so callbacks of an earlier load still in flight now
        // report to this listener and position.
        this.listener = listener;
        this.position = position;
        loadRewardAd(false,codeId, activity);
        return this;
    }

    private void loadRewardAd(final boolean fromCheck, String codeId,final Activity activity) {
        KsScene scene = new KsScene.Builder(AdUtil.parseLongSafe(codeId)).build();
        KsLoadManager ksLoadManager = KsAdSDK.getLoadManager();
        // Without a load manager, loading fails with code 10002 and no request is made.
        if(ksLoadManager == null){
            if(AppEnv.isDebuggable()) {
                LOG.E("ssp_reward_video_report", " code: " + 10002
                        + " msg "+"加载激励视频广告错误"
                        + " from " + "kuaishou");
            }
            if(listener != null){
                listener.onAdLoadFailed(fromCheck, "kuaishou", position, 10002, "加载激励视频广告错误");
            }
            return;
        }
        ksLoadManager.loadRewardVideoAd(scene, new KsLoadManager.RewardVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                if(AppEnv.isDebuggable()) {
                    LOG.E("ssp_reward_video_report", " code: " + i
                            + " msg "+s
                            + " from kuaishou");
                }
                if(listener != null){
                    listener.onAdLoadFailed(fromCheck, "kuaishou", position, i, s);
                }
            }

            @Override
            public void onRewardVideoResult(@Nullable List<KsRewardVideoAd> list) {

            }

            @Override
            public void onRewardVideoAdLoad(@Nullable List<KsRewardVideoAd> list) {
                if(list != null && list.size()>0){
                    if(AppEnv.isDebuggable()) {
                        LOG.E("ssp_reward_video_report", " onRewardVideoAdLoad  from kuaishou");
                    }
                    KsRewardVideoAd ksRewardVideoAd = list.get(0);
                    // Only the first ad is played, and only for non-check loads; onAdLoaded is
                    // sent after the playback is posted.
                    if(!fromCheck && activity != null){
                        playRewardAdSafely(activity, position, ksRewardVideoAd);
                    }
                    if(listener != null){
                        listener.onAdLoaded("kuaishou", position);
                    }
                }else{
                    // A null or empty list fails with code -1.
                    if(listener != null){
                        listener.onAdLoadFailed(fromCheck, "kuaishou", position, -1, "list is null");
                    }
                }
            }
        });
    }

    private void playRewardAdSafely(Activity activity, String position, KsRewardVideoAd ksRewardVideoAd) {
        // Checked once before posting; a dispose after this point does not stop the show.
        if(isAvailable()){
            LOG.E("ssp_reward_video_report", "上层切断了事件流，不再播放");
            return;
        }
        ExecutorPool.ksApi.post(new Runnable() {
            @Override
            public void run() {
                if (ksRewardVideoAd == null) {
                    return;
                }
                // Both flags are reset for each show, so a previous ad's verification does not
                // count for this one.
                rewardVerified = false;
                pageDismissed = false;
                KsVideoPlayConfig config = new KsVideoPlayConfig.Builder().build();
                ksRewardVideoAd.setRewardAdInteractionListener(new RewardListener(position));
                ksRewardVideoAd.showRewardVideoAd(activity, config);
                if(listener != null){
                    // onAdShow is reported right after showRewardVideoAd is called, not in
                    // onVideoPlayStart, which only logs.
                    listener.onAdShow("kuaishou", position);
                }
            }
        });
    }

    /**
     * Relays the SDK callbacks of one show; the position is fixed at show time, while listener is
     * read from the manager each time a callback runs.
     */
    public class RewardListener implements KsRewardVideoAd.RewardAdInteractionListener{
        public String position;
        public RewardListener(String position)
        {
            this.position = position;
        }
        @Override
        public void onAdClicked() {
            if(AppEnv.isDebuggable()) {
                LOG.E("ssp_reward_video_report", "onAdClicked  from kuaishou position "+ position);
            }
            if(listener != null){
                // Clicks before reward verification go to onAdClickUnrewarded instead.
                if(rewardVerified){
                    listener.onAdClick("kuaishou", position, true);
                }else{
                    listener.onAdClickUnrewarded("kuaishou", position);
                }
            }
        }

        @Override
        public void onPageDismiss() {
            if(AppEnv.isDebuggable()) {
                LOG.E("ssp_reward_video_report", "onPageDismiss  from kuaishou position "+ position);
            }
            pageDismissed = true;
            if(listener != null){
                listener.onAdClose("kuaishou", position, false);
            }
        }

        @Override
        public void onVideoPlayEnd() {
            if(AppEnv.isDebuggable()) {
                LOG.E("ssp_reward_video_report", "onVideoPlayEnd  from kuaishou position "+ position);
            }
            if(listener != null){
                listener.onPlayEnd("kuaishou", position);
            }
        }

        @Override
        public void onVideoPlayError(int i, int i1) {
            if(AppEnv.isDebuggable()) {
                LOG.E("ssp_reward_video_report", "onVideoPlayError  from kuaishou position "+ position
                + " i ："+ i + " i1" + i1);
            }
            // Only a toast is shown; no listener callback reports the play error.
            AdUtil.showToast(AdRuntime.getContext(), "观看视频失败，奖励未到账哦~");
        }

        @Override
        public void onVideoPlayStart() {
            if(AppEnv.isDebuggable()) {
                LOG.E("ssp_reward_video_report", "onAdShow  from kuaishou position "+ position);
            }
        }

        @Override
        public void onVideoSkipToEnd(long l) {
            if(AppEnv.isDebuggable()) {
                LOG.E("ssp_reward_video_report", "onVideoSkipToEnd  from kuaishou position "+ position + " long l"+ l);
            }
        }

        @Override
        public void onRewardStepVerify(int i, int i1) {

        }

        @Override
        public void onExtraRewardVerify(int i) {
        }

        @Override
        public void onRewardVerify() {
            // Set first so later clicks in this show count as rewarded; onRewardVerified is then
            // followed by onReward.
            rewardVerified = true;
            if(listener != null){
                listener.onRewardVerified("kuaishou", position);
            }
            if(AppEnv.isDebuggable()) {
            LOG.E("ssp_reward_video_report", " onRewardVerify  from kuaishou");
            }
            if(listener != null){
                listener.onReward("kuaishou", position);
            }
        }
    }
}
