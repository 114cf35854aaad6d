package ad.listener;

import android.os.Bundle;

import java.util.List;

import ad.config2.ConfigFlags;
import ad.fetch.AbsSplashAd;

/**
 * Splash listener for concurrent loading: besides the per-source events it is told which fetcher
 * (AbsSplashAd) failed, showed, closed, timed out or was clicked. AbsSplashAd reports those
 * through the *Ext methods, which forward to the matching per-fetcher method.
 */
public interface SplashAdExtCallback
{
    void onAdStart();

    void onAdInfo(ConfigFlags cfgFlags);

    void onAdError(String sspNo, String pid, String message);

    void onAdClose(String sspNo);

    void onAdStatus(int adEvent, String sdkNo, String pid, String extMsg);

    void onAdRequest(String sspNo, int interval, String pid, String extMsg);

    void onAdReady(String sspNo, String title, String id, List<String> imgUrlList, Bundle extras);

    void onAdProgress(String posNo, long percent);

    void onAdPause(String posNo, String pid, String message);

    void onAdResume(String sspNo, String title, String message);

    void onAdSkip(AbsSplashAd adapter);

    void onAdShow(AbsSplashAd adapter);

    void onTimeOut(AbsSplashAd adapter);

    void onAdFailed(AbsSplashAd adapter);

    void onAdClick(AbsSplashAd adapter);

    default void onAdFailExt(AbsSplashAd ad) {
        onAdFailed(ad);
    }

    default void onAdShowExt(AbsSplashAd ad) {
        onAdShow(ad);
    }

    /**
     * The splash closed: the concurrent listener handles it as the end of the splash (skip).
     */
    default void onAdCloseExt(AbsSplashAd ad) {
        onAdSkip(ad);
    }

    default void onTimeoutExt(AbsSplashAd ad) {
        onTimeOut(ad);
    }

    default void onClickExt(AbsSplashAd ad) {
        onAdClick(ad);
    }

    /**
     * The fetcher's ad went into the splash cache.
     */
    default void onCacheExt(AbsSplashAd ad) {
    }
}
