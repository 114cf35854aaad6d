package event;

import ad.config2.PlacementCfg;

/**
 * Reward-video events, keyed by the ad source name (src) and the position (pos).
 *
 * The providers, ad.media.RewardVideoManager and ad.pool.RewardAdController name the same events
 * differently. Every name is declared here. A name an implementer does not override forwards to
 * the next name for the same event, ending at the name RewardAdController implements, so an event
 * reaches an implementer under whichever name it overrides.
 */
public interface AdEventListener
{
    // ---- request started

    default void onAdReady(String src, String pos) {
        onReady(src, pos);
    }

    default void onReady(String src, String pos) {
    }

    // ---- loaded

    default void onLoad(String src, String pos) {
        onAdLoaded(src, pos);
    }

    default void onAdLoaded(String src, String pos) {
        onLoadSuccess(src, pos);
    }

    default void onLoadSuccess(String src, String pos) {
        onDone(src, pos);
    }

    default void onDone(String src, String pos) {
    }

    default void onAdCached(String src, String pos) {
        onCacheReady(src, pos);
    }

    default void onCacheReady(String src, String pos) {
    }

    // ---- failed; preload tells a preload request from a play request

    default void onAdLoadFailed(boolean preload, String src, String pos, int code, String msg) {
        onError(preload, src, pos, code, msg);
    }

    default void onError(boolean preload, String src, String pos, int code, String msg) {
        onAdError(preload, src, pos, code, msg);
    }

    default void onAdError(boolean preload, String src, String pos, int code, String msg) {
        onFailure(preload, src, pos, code, msg);
    }

    default void onFailure(boolean preload, String src, String pos, int code, String msg) {
    }

    default void onLoadFail(String src, String pos, int code, String msg) {
        onError(src, pos, code, msg);
    }

    default void onError(String src, String pos, int code, String msg) {
    }

    // ---- shown

    default void onShow(String src, String pos) {
        onAdShow(src, pos);
    }

    default void onAdShow(String src, String pos) {
        onAdPlay(src, pos);
    }

    default void onAdPlay(String src, String pos) {
        onVideoShow(src, pos);
    }

    default void onVideoShow(String src, String pos) {
    }

    default void onExpose(String src, String pos) {
    }

    // ---- clicked

    default void onAdBarClick(String src, String pos) {
        onAdClickUnrewarded(src, pos);
    }

    default void onAdClickUnrewarded(String src, String pos) {
        onAdClick(src, pos);
    }

    default void onAdClick(String src, String pos) {
        onVideoClick(src, pos);
    }

    default void onVideoClick(String src, String pos) {
    }

    /**
     * Click with a flag (rewarded, after the video, or from the player).
     */
    default void onClick(String src, String pos, boolean flag) {
        onRewardAdClick(src, pos, flag);
    }

    default void onRewardAdClick(String src, String pos, boolean flag) {
        onRewardedAdClick(src, pos, flag);
    }

    default void onRewardedAdClick(String src, String pos, boolean flag) {
        onAdClickAfterComplete(src, pos, flag);
    }

    default void onAdClickAfterComplete(String src, String pos, boolean flag) {
        onAdClickAfterVideo(src, pos, flag);
    }

    default void onAdClickAfterVideo(String src, String pos, boolean flag) {
        onAdClick(src, pos, flag);
    }

    default void onAdClick(String src, String pos, boolean flag) {
        onClickWithFlag(src, pos, flag);
    }

    default void onClickWithFlag(String src, String pos, boolean flag) {
    }

    // ---- video played to the end

    default void onPlayEnd(String src, String pos) {
        onVideoComplete(src, pos);
    }

    default void onVideoComplete(String src, String pos) {
        onAdComplete(src, pos);
    }

    default void onAdComplete(String src, String pos) {
        onVideoEnd(src, pos);
    }

    default void onVideoEnd(String src, String pos) {
    }

    default void onAdComplete(String src, String pos, boolean flag) {
        onAdVideoEnd(src, pos, flag);
    }

    default void onAdVideoEnd(String src, String pos, boolean flag) {
        onVideoEnd(src, pos);
    }

    // ---- reward reached

    default void onRewardVerified(String src, String pos) {
        onRewardVerify(src, pos);
    }

    /**
     * The SDK's reward verification, which the Kuaishou and iQiyi ads send beside their reward
     * (onReward, onRewardEarned); it is no reward of its own.
     */
    default void onRewardVerify(String src, String pos) {
    }

    default void onRewardEarned(String src, String pos) {
        onReward(src, pos);
    }

    default void onReward(String src, String pos) {
        onAdReward(src, pos);
    }

    default void onAdReward(String src, String pos) {
        onRewardOk(src, pos);
    }

    default void onRewardOk(String src, String pos) {
    }

    // ---- closed. The two-argument form comes before the flagged one, which ends the show.

    default void onClose(String src, String pos) {
        onAdClose(src, pos);
    }

    default void onAdClose(String src, String pos) {
    }

    default void onAdDismissed(String src, String pos, boolean flag) {
        onAdFinished(src, pos, flag);
    }

    default void onAdFinished(String src, String pos, boolean flag) {
        onPlayFinish(src, pos, flag);
    }

    default void onPlayFinish(String src, String pos, boolean flag) {
        onAdClose(src, pos, flag);
    }

    default void onAdClose(String src, String pos, boolean flag) {
        onAdFinish(src, pos, flag);
    }

    default void onAdFinish(String src, String pos, boolean flag) {
        onClose(src, pos, flag);
    }

    default void onClose(String src, String pos, boolean flag) {
    }

    // ---- loader disposed

    default void onAdDispose(String src, String pos) {
        onDisposed(src, pos);
    }

    default void onDisposed(String src, String pos) {
        onDispose(src, pos);
    }

    default void onDispose(String src, String pos) {
    }

    default void onReset(String src, String pos) {
    }

    // ---- price

    default void onPriceUpdate(String src, String pos, double price) {
        onPriceReport(src, pos, price);
    }

    default void onPriceReport(String src, String pos, double price) {
    }

    // ---- placement config for a position

    default PlacementCfg getAdInfo(String pos) {
        return getCurAdPosRuleData(pos);
    }

    default PlacementCfg getCurAdPosRuleData(String pos) {
        return getPlacementCfg(pos);
    }

    default PlacementCfg getPlacementCfg(String pos) {
        return null;
    }
}
