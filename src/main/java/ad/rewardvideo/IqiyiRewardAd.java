/*
 * Wraps one already-loaded iQiyi reward video so the shared reward-video flow can show it and hear
 * its events. load() stores the event listener, then posts to the main thread, where the task
 * resets the per-show flags, attaches a fresh inner listener bound to the position and starts
 * playback. The inner listener turns SDK playback callbacks into AdEventListener calls tagged
 * "aiqiyi". It reads the outer callback and rewarded flag, and writes rewarded, closed and the ad
 * field. Once the ad closes the ad field is null, so a later load() posts a task that does
 * nothing.
 */
package ad.rewardvideo;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.mcto.sspsdk.IQyRewardVideoAd;
import com.torbedor.utils.LOG;

import java.util.HashMap;

import ad.BaseRewardVideoAd;
import event.AdEventListener;
import ad.store.AdRuntime;
import broadcast.MainThreadRunner;
import ad.util.AdUtil;
import ad.util.AppEnv;

public class IqiyiRewardAd extends BaseRewardVideoAd {
    public AdEventListener callback;
    public boolean rewarded;
    public boolean closed;
    public IQyRewardVideoAd rewardVideoAd;


    /**
     * The loader passes its positionId as adSourceId, and rewardVideoAd is the SDK object from a
     * successful load.
     */
    public IqiyiRewardAd(@NonNull IQyRewardVideoAd rewardVideoAd, String adSourceId) {
        this.rewardVideoAd = rewardVideoAd;
        this.adSourceId = adSourceId;
    }

    @Override
    public void load(final Activity act, final String position, AdEventListener callback) {
        // Stored before posting, so this show's listener and the post-show onAdShow both use it. A
        // second load() replaces it for a listener that is still running as well.
        this.callback = callback;
        // The task re-checks the field because onAdClose() may have cleared it. Flags are reset per show.
        MainThreadRunner.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (rewardVideoAd == null) {
                    return;
                }
                rewarded = false;
                closed = false;
                // A new listener per show starts with shown and closeHandled false, so their
                // once-only guards reset on each show.
                rewardVideoAd.setRewardVideoAdInteractionListener(new IqiyiInteractionListener(position));
                rewardVideoAd.showRewardVideoAd(act);
                // Reads the field at run time, not the parameter of the same name. onAdShow is
                // sent here right after showing, so the listener's onAdShow() only logs.
                if (IqiyiRewardAd.this.callback != null) {
                    IqiyiRewardAd.this.callback.onAdShow("aiqiyi", position);
                }
            }
        });
    }

    @Override
    public String getSourceName() {
        return "aiqiyi";
    }


    /**
     * An inner class, so every instance reads and writes the outer callback, rewarded and closed
     * fields instead of holding its own copies.
     */
    public class IqiyiInteractionListener implements IQyRewardVideoAd.IAdInteractionListener {

        public boolean shown;
        public boolean closeHandled;
        public String position;

        public IqiyiInteractionListener(String position) {
            this.position = position;
        }

        @Override
        public void onAdClick() {
            // Only the first click per listener is reported; the rewarded flag chooses between
            // onRewardedAdClick and onAdClick.
            if (closeHandled) {
                return;
            }
            closeHandled = true;

            if (callback != null) {
                if (rewarded) {
                    callback.onRewardedAdClick("aiqiyi", position, true);
                } else {
                    callback.onAdClick("aiqiyi", position);
                }
            }
        }

        @Override
        public void onAdClose() {
            // Dropping the ad reference makes the task posted by any later load() return early.
            rewardVideoAd = null;
            closed = true;
            if (callback != null) {
                callback.onAdClose("aiqiyi", position, false);
            }
        }

        @Override
        public void onRewardVerify(HashMap<String, Object> extra) {
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_reward_video_report", " onRewardVerify " + " from aiqiyi");
            }
            if (callback != null) {
                callback.onRewardVerify("aiqiyi", position);
            }
        }

        @Override
        public void onVideoComplete() {
            // Set before notifying, because onAdClick() reads it to pick onRewardedAdClick over onAdClick.
            rewarded = true;
            if (callback != null) {
                callback.onRewardEarned("aiqiyi", position);
                callback.onPlayEnd("aiqiyi", position);
            }
        }

        @Override
        public void onVideoError(int errorCode) {
            // A playback error only shows a toast. No AdEventListener method is called on this
            // path.
            AdUtil.showToast(AdRuntime.getContext(), "观看视频失败，奖励未到账哦~");
        }

        @Override
        public void onAdShow() {
            // Only the first onAdShow per listener reaches the debug log.
            if (shown) {
                return;
            }

            shown = true;

            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_reward_video_report", "onAdShow " + " from aiqiyi position " + position);
            }
        }

        @Override
        public void onAdNextShow() {
        }

    }

}
