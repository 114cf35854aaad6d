/*
 * Loads one Kuaishou splash ad through the Kuaishou SDK and delivers it as a one-item list of
 * self-render ads. loadAd first checks the SDK's load manager and builds a scene from the numeric
 * source id, failing early if either step fails. It then marks the request start and waits for the
 * SDK listener. On error or an empty result the listener reports the request and fails. On success
 * it wraps the ad in KsSplashFeedAd, sets the bid price and passes the list to the load callback,
 * and KsSplashFeedAd forwards the SDK view's show, click, error and close events.
 */
package ad.ext;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;

import java.util.ArrayList;
import java.util.List;

import ad.callback.AdFetchCallback;
import ad.config2.PlacementCfg;
import ad.fetch.SelfRenderAdFetcher;
import ad.render.BaseAd;
import app.ad.splashad.SplashFeedAd;
import ad.util.AdResIds;

/**
 * @des 快手开屏 as a feed item: the Kuaishou feed loader of the loader factory, the Kuaishou
 * counterpart of the gdt/csj/baidu splash loaders in app.ad.splash.
 */
public class ExtSelfRenderFetcher extends SelfRenderAdFetcher {

    public ExtSelfRenderFetcher(String slotId, PlacementCfg cfg) {
        super(slotId, cfg);
    }

    @Override
    public void loadAd(Activity activity, ViewGroup container) {
        KsLoadManager loadManager = KsAdSDK.getLoadManager();
        // Without a load manager no request can be made, so the load fails before any request
        // start is marked.
        if (loadManager == null) {
            fail(209, "无广告");
            return;
        }
        KsScene scene;
        try {
            // The source id must parse as a long; a null or non-numeric id throws, and the load
            // fails with a resource error instead of crashing.
            scene = new KsScene.Builder(Long.parseLong(getSourceId())).build();
        } catch (Exception e) {
            fail(202, "资源错误");
            return;
        }
        // This runs only after both checks pass, so the two early failures are never counted as
        // started requests.
        markRequestStart();
        loadManager.loadSplashScreenAd(scene, new KsLoadManager.SplashScreenAdListener() {
            @Override
            public void onError(int code, String msg) {
                // SDK errors are reported first and then passed on with the SDK's own code and
                // message.
                reportRequest("1", "2");
                fail(code, msg);
            }

            @Override
            public void onRequestResult(int adNumber) {
            }

            @Override
            public void onSplashScreenAdLoad(KsSplashScreenAd ad) {
                // A null ad on the success path counts as no fill and takes the same
                // report-and-fail path as an SDK error.
                if (ad == null) {
                    reportRequest("1", "2");
                    fail(100, "请求成功，但没有广告填充");
                    return;
                }
                // The list handed to the callback always holds exactly this one wrapped ad.
                List adLoaderList = new ArrayList<>();
                adLoaderList.add(new KsSplashFeedAd(ad));
                setBidPrice(adPrice);
                // With no load callback set, the loaded ad is dropped without any report.
                if (loadCallback != null) {
                    ((AdFetchCallback) loadCallback).onAdFetched(adLoaderList);
                }
            }
        });
    }

    /**
     * One Kuaishou splash as a BaseAd; its view is the SDK's splash view.
     */
    public static class KsSplashFeedAd extends SplashFeedAd {

        public final KsSplashScreenAd splashAd;
        public View adView;

        public KsSplashFeedAd(KsSplashScreenAd splashAd) {
            this.splashAd = splashAd;
        }

        @Override
        public String getSdkType() {
            return "kuaishou";
        }

        @Override
        public View createAdView(Activity activity) {
            // The SDK view and its listener are created once; later calls return the same view,
            // even when passed another activity.
            if (adView == null) {
                adView = splashAd.getView(activity, new KsSplashScreenAd.SplashScreenAdInteractionListener() {
                    @Override
                    public void onAdClicked() {
                        if (interactionListener != null) {
                            interactionListener.onAdClicked(adView, KsSplashFeedAd.this);
                        }
                        // The click report runs after the listener and even when no listener is
                        // set; exposure in onAdShowStart follows the same order.
                        reportClick();
                    }

                    @Override
                    public void onAdShowError(int code, String extra) {
                        if (interactionListener != null) {
                            interactionListener.onADError(code, extra);
                        }
                    }

                    @Override
                    public void onAdShowEnd() {
                        if (interactionListener != null) {
                            // Both the normal end of display and a skip close the ad for the
                            // listener.
                            interactionListener.onAdClosed();
                        }
                    }

                    @Override
                    public void onAdShowStart() {
                        if (interactionListener != null) {
                            interactionListener.onAdShow(KsSplashFeedAd.this);
                        }
                        reportExpose();
                    }

                    @Override
                    public void onSkippedAd() {
                        if (interactionListener != null) {
                            interactionListener.onAdClosed();
                        }
                    }

                    @Override
                    public void onDownloadTipsDialogShow() {
                    }

                    @Override
                    public void onDownloadTipsDialogDismiss() {
                    }

                    @Override
                    public void onDownloadTipsDialogCancel() {
                    }
                });
            }
            return adView;
        }

        @Override
        public int getAdIconRes() {
            return AdResIds.getKuaishouLogoResId();
        }
    }
}
