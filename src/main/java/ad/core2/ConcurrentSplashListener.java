/*
 * Splash callback for concurrent (并) requests that drops most status events and turns the events
 * carrying an AbsSplashAd into four abstract hooks. Show, skip and click each go to their own
 * hook, while onAdFailed and onTimeOut both go to handleFailure. In debuggable builds each routed
 * event first logs under the tag "ssp_splash_bid". onAdStart, onAdReady, onTimeOut and onAdClick
 * are not final, so a subclass that overrides onTimeOut or onAdClick skips its hook unless it
 * calls super.
 */
package ad.core2;

import android.os.Bundle;

import com.torbedor.utils.LOG;

import ad.config2.ConfigFlags;
import ad.fetch.AbsSplashAd;
import ad.listener.SplashAdExtCallback;
import ad.util.AppEnv;

import java.util.List;

/**
 * 开屏并排监听
 */
public abstract class ConcurrentSplashListener implements SplashAdExtCallback {

    @Override
    public void onAdStart() {

    }

    /**
     * The info, error, close, status, request, progress, pause and resume events are final and
     * empty, so no subclass can receive them.
     */
    @Override
    public final void onAdInfo(ConfigFlags cfgFlags) {

    }

    @Override
    public final void onAdError(String sspNo, String pid, String message) {

    }

    @Override
    public final void onAdClose(String sspNo) {

    }

    @Override
    public final void onAdStatus(int adEvent, String sdkNo, String pid, String extMsg) {

    }

    @Override
    public final void onAdRequest(String sspNo, int interval, String pid, String extMsg) {

    }

    /**
     * Overridable but empty here, so the title, image urls and extras reach a subclass only if it
     * overrides this method.
     */
    @Override
    public void onAdReady(String sspNo, String title, String id, List<String> imgUrlList, Bundle extras) {
    }

    @Override
    public final void onAdProgress(String posNo, long percent) {

    }

    @Override
    public final void onAdPause(String posNo, String pid, String message) {

    }

    @Override
    public final void onAdResume(String sspNo, String title, String message) {

    }

    @Override
    public final void onAdSkip(AbsSplashAd adapter) {
        if (AppEnv.isDebuggable()) LOG.E("ssp_splash_bid", " ConcurrentSplashListener onAdSkip fetcher (并) " + "\n");
        handleSkip(adapter);
    }

    @Override
    public final void onAdShow(AbsSplashAd adapter) {
        // The debug log reads the source and request token from the adapter before the hook runs,
        // so in debuggable builds the adapter must not be null here.
        if (AppEnv.isDebuggable()) LOG.E("ssp_splash_bid", " ConcurrentSplashListener onAdShow fetcher(并)   广告源 : " + adapter.getAdSource() + "  reqId : " + adapter.getRequestTokenValue() + "" + "\n");
        handleShow(adapter);
    }

    @Override
    public void onTimeOut(AbsSplashAd adapter) {
        // A timeout is handled the same way as a failure, so a subclass sees a single path for
        // both.
        if (AppEnv.isDebuggable()) LOG.E("ssp_splash_bid", " ConcurrentSplashListener onTimeOut fetcher (并) " + "\n");
        handleFailure(adapter);
    }

    @Override
    public final void onAdFailed(AbsSplashAd adapter) {
        if (AppEnv.isDebuggable()) LOG.E("ssp_splash_bid", " ConcurrentSplashListener onAdFailed  （并）" + "\n");
        handleFailure(adapter);

    }

    @Override
    public void onAdClick(AbsSplashAd adapter) {
        if (AppEnv.isDebuggable()) LOG.E("ssp_splash_bid", " ConcurrentSplashListener onAdClick  fetcher（并）" + "\n");
        handleClick(adapter);
    }

    /**
     * Each hook runs synchronously on the thread that delivered the callback, right after the
     * debug log.
     */
    public abstract void handleClick(AbsSplashAd ad);

    public abstract void handleSkip(AbsSplashAd adapter);

    public abstract void handleFailure(AbsSplashAd ad);

    public abstract void handleShow(AbsSplashAd ad);

}
