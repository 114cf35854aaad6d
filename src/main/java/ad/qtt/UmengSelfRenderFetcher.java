/*
 * Requests one native banner ad from the Umeng union SDK. It delivers the ad to the fetcher's
 * callback as a single-item list holding an UmengNativeAd wrapper. loadAd marks the request start
 * and registers a listener with UMUnionSdk.loadNativeBannerAd. A failure goes to fail with code
 * 209, and a success is handled inside runOnMain. There the ad, the inherited container, the
 * destroyed flag, the callback and the image URL are checked in turn before setBidPrice and
 * onAdFetched are called.
 */
package ad.qtt;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.umeng.message.api.UPushAdApi;
import com.umeng.union.UMNativeAD;
import com.umeng.union.UMUnionSdk;
import com.torbedor.utils.LOG;

import java.util.ArrayList;
import java.util.List;

import ad.config2.PlacementCfg;
import ad.fetch.SelfRenderAdFetcher;
import ad.util.AppEnv;
import ad.callback.AdFetchCallback;
import allero.UmengNativeAd;

public class UmengSelfRenderFetcher extends SelfRenderAdFetcher {
    /**
     * Tag for the debug-only log calls below.
     */
    public final String logTag4 = "ssp_UmengSelfRenderFetcher";

    public UmengSelfRenderFetcher(String adSource, PlacementCfg placementCfg) {
        super(adSource, placementCfg);
    }

    @Override
    public boolean isTemplateRender() {
        // Always false, so ads from this fetcher are reported as self-rendered.
        return false;
    }

    @Override
    public void loadAd(Activity activity, final ViewGroup viewGroup) {
        if (AppEnv.isDebuggable()) {
            LOG.I(logTag4, "开始请求");
        }
        // Marked before the SDK call so the request start comes before any listener callback.
        markRequestStart();
        UMUnionSdk.loadNativeBannerAd(new UPushAdApi.AdLoadListener<UMNativeAD>() {
            @Override
            public void onSuccess(UPushAdApi.AdType adType, final UMNativeAD umNativeAD) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // A success callback carrying a null ad still fails, with 205.
                        if (umNativeAD == null) {
                            if (AppEnv.isDebuggable()) {
                                LOG.E(logTag4 + "onNativeAdLoad", " ad is null!  reqId " + requestToken);
                            }
                            fail(205, "原生模板广告渲染失败");
                            return;
                        }

                        if (AppEnv.isDebuggable()) {
                            LOG.D(logTag4, "请求成功");
                            StringBuilder builder = new StringBuilder();
                            builder.append("\nreqId: " + requestToken);
                            String title = umNativeAD.getTitle();
                            String imgUrl = umNativeAD.getImageUrl();
                            builder.append(title + "; \n");
                            builder.append(imgUrl + ", ");
                            builder.append(" ===========next \n");
                            LOG.I(logTag4 + " onNativeAdLoad ", builder.toString() + "curThread " + Thread.currentThread().getId() + " mainThread " + Looper.getMainLooper().getThread().getId() + " isDestroy " + destroyed);
                        }
                        // Checked after the response arrives: a missing container, a destroyed
                        // fetcher or an absent callback drops the ad and fails with 203.
                        if (adContainer == null || destroyed || loadCallback == null) {
                            fail(203, "资源缺失");
                            return;
                        }
                        // Only the image URL is required here; an ad with a null title passes, but
                        // one with no image URL fails with 202.
                        if (umNativeAD.getImageUrl() == null) {
                            fail(202, "资源错误");
                            return;
                        }

                        // The single SDK ad is wrapped in a one-item list to match the list that
                        // onAdFetched receives.
                        final List nativeAdList = new ArrayList<>();
                        UmengNativeAd umengNativeAd = new UmengNativeAd(umNativeAD);
                        nativeAdList.add(umengNativeAd);

                        // The price is set before the callback so it is already in place when
                        // onAdFetched runs.
                        setBidPrice(adPrice);
                        ((AdFetchCallback) loadCallback).onAdFetched(nativeAdList);
                    }
                });
            }

            @Override
            public void onFailure(UPushAdApi.AdType adType, String msg) {
                if (AppEnv.isDebuggable()) {
                    LOG.E(logTag4 + "_onError ", "curThread " + Thread.currentThread().getId() + " mainThread " + Looper.getMainLooper().getThread().getId() + "，" + msg + " reqId " + requestToken);
                    LOG.E(logTag4, "onAdFailed : " + msg);
                }
                // Called directly on the SDK's callback thread, not through runOnMain as on the
                // success path.
                fail(209, msg);
            }

        });
    }
}
