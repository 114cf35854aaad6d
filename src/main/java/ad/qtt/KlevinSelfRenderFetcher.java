/*
 * Requests one self-rendered native ad from the Klevin SDK for the placement's source id. It
 * delivers the result to the fetcher's callback as a list of KlevinNativeAd wrappers. loadAd marks
 * the request start, then NativeAd.load reports back through a listener. Errors go straight to
 * fail with the SDK's code. Loaded ads are handled inside runOnMain, where they are checked
 * against the inherited container, destroyed flag and callback, then wrapped, priced with
 * setBidPrice and passed to onAdFetched.
 */
package ad.qtt;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.tencent.klevin.ads.ad.NativeAd;
import com.tencent.klevin.ads.ad.NativeAdRequest;
import com.tencent.klevin.ads.ad.NativeImage;
import com.torbedor.utils.LOG;

import java.util.ArrayList;
import java.util.List;

import ad.config2.PlacementCfg;
import ad.fetch.SelfRenderAdFetcher;
import ad.util.AdUtil;
import ad.util.AppEnv;
import ad.callback.AdFetchCallback;
import allero.KlevinNativeAd;

public class KlevinSelfRenderFetcher extends SelfRenderAdFetcher {

    /**
     * Tag for the log lines below, each of which is written only when AppEnv.isDebuggable() is
     * true.
     */
    public final String logTag5 = "ssp_YkySelfRenderFetcher";

    public KlevinSelfRenderFetcher(String adSource, PlacementCfg placementCfg) {
        super(adSource, placementCfg);
    }

    @Override
    public boolean isTemplateRender() {
        // Always false, so results from this fetcher are reported as self-rendered rather than
        // template ads.
        return false;
    }

    @Override
    public void loadAd(Activity activity, final ViewGroup viewGroup) {
        NativeAdRequest.Builder builder = new NativeAdRequest.Builder();
        // The source id string becomes a long position id through AdUtil.parseLongSafe, and
        // setAdCount(1) asks for a single ad per request.
        builder.setPosId(AdUtil.parseLongSafe(getSourceId())).setAdCount(1);
        // The catch covers only exceptions thrown while building or dispatching the request; an
        // exception inside a listener callback is outside this try.
        try {
            if (AppEnv.isDebuggable()) {
                LOG.D(logTag5, "开始请求");
            }
            // Marked before NativeAd.load so the request start comes before any listener callback.
            markRequestStart();
            NativeAd.load(builder.build(), new NativeAd.NativeAdLoadListener() {
                @Override
                public void onAdLoadError(int code, String message) {
                    if (AppEnv.isDebuggable()) {
                        LOG.E(logTag5 + "_onError ", "curThread " + Thread.currentThread().getId() + " mainThread " + Looper.getMainLooper().getThread().getId() + "，" + code + " === " + message + " reqId " + requestToken);
                    }
                    // SDK errors pass through with the SDK's own code and message, and fail is
                    // called directly on the listener's thread, not through runOnMain.
                    fail(code, message);
                }

                // Forwards the untyped SDK callback to the typed handler.
                @Override
                public void onAdLoaded(Object o) {
                    onAdsLoaded((List<NativeAd>) o);
                }

                public void onAdsLoaded(final List<NativeAd> ads) {
                    // Result handling goes through runOnMain; the debug log below prints the
                    // current and main thread ids to show where it ran.
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            // A null or empty list fails with 205 before anything else runs, so
                            // the loops below never see a null list.
                            if (ads == null || ads.isEmpty()) {
                                if (AppEnv.isDebuggable()) {
                                    LOG.E(logTag5 + "onNativeAdLoad", " ad is null!  reqId " + requestToken);
                                }
                                fail(205, "原生模板广告渲染失败");
                                return;
                            }
                            if (AppEnv.isDebuggable()) {
                                LOG.D(logTag5, "请求成功");
                                StringBuilder builder = new StringBuilder();
                                builder.append("\nreqId: " + requestToken);
                                for (NativeAd ad : ads) {
                                    builder.append("\nMaterialType: " + ad.getMediaMode() + "; \n");
                                    String title = ad.getTitle();
                                    String desText = ad.getDescription();
                                    builder.append(title + "; \n");
                                    builder.append(desText + "; \n");
                                    List<NativeImage> images = ad.getImageList();
                                    if (images != null) {
                                        for (NativeImage image : images) {
                                            int width = image.getWidth();
                                            int height = image.getHeight();
                                            String imgUrl = image.getImageUrl();
                                            builder.append(imgUrl + ", " + width + "/" + height + ", ");
                                        }
                                    }
                                    builder.append(" ===========next \n");
                                }
                                LOG.I(logTag5 + " onNativeAdLoad ", builder.toString() + "curThread " + Thread.currentThread().getId() + " mainThread " + Looper.getMainLooper().getThread().getId() + " isDestroy " + destroyed);
                            }
                            // Checked after the response arrives: if the container is gone, the
                            // fetcher was destroyed or no callback is set, the loaded ads are
                            // dropped and the request fails with 203.
                            if (adContainer == null || destroyed || loadCallback == null) {
                                fail(203, "资源缺失");
                                return;
                            }
                            final List nativeAdList = new ArrayList<>();
                            // Null entries are skipped, so a response of [ad, null, ad] yields two
                            // KlevinNativeAd wrappers.
                            for (NativeAd nativeAd : ads) {
                                if (nativeAd != null) {
                                    KlevinNativeAd klevinNativeAd = new KlevinNativeAd(nativeAd);
                                    nativeAdList.add(klevinNativeAd);
                                }
                            }
                            if (nativeAdList.isEmpty()) {
                                return;
                            }
                            // The price is set before onAdFetched so it is already in place when
                            // the callback runs.
                            setBidPrice(adPrice);
                            if (loadCallback != null) {
                                ((AdFetchCallback) loadCallback).onAdFetched(nativeAdList);
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            // An exception from building or dispatching the request is printed and mapped to the
            // same 203 failure used for missing resources.
            e.printStackTrace();
            fail(203, "资源缺失");
        }
    }
}
