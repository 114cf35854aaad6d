/*
 * Loads one GDT unified interstitial ad for a placement. Once the ad has rendered, it is shown at
 * once if the host activity is still alive and isAdAvailable() agrees; otherwise it stays in
 * interstitialAD for a later showAd. SDK callbacks feed the shared fetcher flow: onNoAD and
 * onRenderFail become onRequestFail, exposure and click become reports, and a close reaches the
 * load callback's onDismiss. interstitialAD holds the live SDK object between startLoad, the
 * callbacks, showAd and onDestroy. It is destroyed and nulled on close, when the activity has
 * gone, and on destroy.
 */
package nativead;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.torbedor.utils.LOG;

import ad.callback.AdCallback;
import ad.config2.PlacementCfg;
import ad.fetch.SplashAdFetcher;
import ad.util.AppEnv;

/**
 * 广点通插屏 (template): the gdt counterpart of the Csj interstitial fetchers. The ad is loaded
 * by startLoad and shown at once when isAdAvailable() allows it, otherwise kept for showAd.
 */
public class GdtSplashInfoFetcher extends SplashAdFetcher {
    public final String logTag = "【gdt插屏广告】";

    /**
     * Non-null from startLoad until a close, a discarded render or onDestroy; showAd does nothing
     * while it is null.
     */
    public UnifiedInterstitialAD interstitialAD;

    public GdtSplashInfoFetcher(String sourceId, PlacementCfg placementCfg) {
        super(sourceId, placementCfg);
    }

    @Override
    public void startLoad(final Activity activity) {
        // Without a request the load fails at once with code 202, before any SDK object is
        // created.
        if (adRequest == null) {
            onRequestFail(202, "资源错误");
            return;
        }
        try {
            interstitialAD = new UnifiedInterstitialAD(activity, getSourceId(), new UnifiedInterstitialADListener() {
                @Override
                public void onADReceive() {
                }

                @Override
                public void onVideoCached() {
                }

                @Override
                public void onNoAD(AdError error) {
                    if (AppEnv.isDebuggable()) {
                        LOG.I(logTag, "广告加载失败 code :" + error.getErrorCode() + " message : " + error.getErrorMsg());
                    }
                    onRequestFail(error.getErrorCode(), error.getErrorMsg());
                }

                @Override
                public void onADOpened() {
                }

                @Override
                public void onADExposure() {
                    // Each exposure callback sets up the status info and then reports, so a
                    // repeated exposure callback reports again.
                    setupStatusInfo();
                    reportExpose();
                }

                @Override
                public void onADClicked() {
                    reportClick();
                }

                @Override
                public void onADLeftApplication() {
                }

                @Override
                public void onADClosed() {
                    // The dismiss goes to the load callback cast to AdCallback; the SDK ad is then
                    // destroyed and dropped, so a later showAd finds nothing to show.
                    if (loadCallback != null) {
                        ((AdCallback) loadCallback).onDismiss();
                    }
                    if (interstitialAD != null) {
                        interstitialAD.destroy();
                    }
                    interstitialAD = null;
                }

                @Override
                public void onRenderSuccess() {
                    // The ad is discarded without a show when the host activity is gone.
                    Activity hostActivity = GdtSplashInfoFetcher.this.activity;
                    if (hostActivity == null || hostActivity.isFinishing()) {
                        if (interstitialAD != null) {
                            interstitialAD.destroy();
                        }
                        interstitialAD = null;
                    } else if (isAdAvailable()) {
                        // Shown straight after rendering; when isAdAvailable() is false the
                        // rendered ad stays in interstitialAD until showAd is called.
                        interstitialAD.show();
                    }
                }

                @Override
                public void onRenderFail() {
                    onRequestFail(205, "原生模板广告渲染失败");
                }
            });
            // loadAD runs only after the listener is attached; an exception from construction or
            // loading becomes the same 202 failure as a missing request.
            interstitialAD.loadAD();
        } catch (Exception e) {
            onRequestFail(202, "资源错误");
        }
    }

    @Override
    public void showAd(Activity activity) {
        // Shows the kept ad only while this fetcher still has an activity; the activity argument
        // is not used here.
        if (interstitialAD != null && this.activity != null) {
            interstitialAD.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (interstitialAD != null) {
            interstitialAD.destroy();
            interstitialAD = null;
        }
    }

    @Override
    public void loadAd(Activity activity, ViewGroup container) {
    }
}
