/*
 * Requests one self-rendered ad through the SDK's AiClkAdManager and reports it to the load
 * callback inherited from SelfRenderAdFetcher. loadAd builds the request for the source id, marks
 * the request start and invokes it; the SDK then calls back onADLoaded or onAdFailed. A loaded ad
 * is checked on the runOnMain path against the container, the destroyed flag, the callback and its
 * image URLs. It is then priced, wrapped as a QutoutiaoAd and passed to onAdFetched as a one-item
 * list. Every failure goes through fail with a numeric code.
 */
package ad.qtt;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.qumeng.advlib.api.AiClkAdManager;
import com.qumeng.advlib.core.AdRequestParam;
import com.qumeng.advlib.core.IMultiAdObject;
import com.qumeng.advlib.core.IMultiAdRequest;
import com.torbedor.utils.LOG;

import java.util.ArrayList;
import java.util.List;

import ad.callback.AdFetchCallback;
import ad.config2.PlacementCfg;
import ad.fetch.SelfRenderAdFetcher;
import ad.util.AppEnv;
import allero.QutoutiaoAd;

/**
 * Fetcher for self-rendered ads; isTemplateRender returns false.
 */
public class QttSelfRenderFetcher extends SelfRenderAdFetcher {
    public final String TAG = "ssp_QttSelfRenderFetcher";

    public QttSelfRenderFetcher(String sourceId, PlacementCfg placementCfg) {
        super(sourceId, placementCfg);
    }

    /**
     * Failure codes used here: 203 when no request can be created or the container or callback is
     * gone, 205 for a null ad, 202 for an ad with no image URLs, and 209 for an SDK failure, which
     * passes the SDK's message along.
     */
    @Override
    public void loadAd(Activity activity, ViewGroup viewGroup) {
        if (AppEnv.isDebuggable()) {
            LOG.I(TAG, "开始请求");
        }

        IMultiAdRequest request = AiClkAdManager.getInstance().createAdRequest();
        if (request == null) {
            if (AppEnv.isDebuggable()) {
                LOG.E(TAG, "AiClkAdManager.getInstance().createAdRequest() = null");
            }
            fail(203, "资源缺失");
            return;
        }

        // The ad type is 10 when QttAdConfig.isBidMode() is true and 3 otherwise; the listener
        // built below receives the result of this request.
        AdRequestParam adRequestParam = new AdRequestParam.Builder()
                .adslotID(getSourceId())
                .adType(QttAdConfig.isBidMode() ? 10 : 3)
                .adLoadListener(new AdRequestParam.ADLoadListener() {
                    public void onADLoaded(IMultiAdObject ad) {
                        // All handling of a loaded ad, including the checks, pricing and
                        // onAdFetched, runs inside runOnMain; onAdFailed has no such wrapper and
                        // calls fail directly.
                        runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                if (ad == null) {
                                    if (AppEnv.isDebuggable()) {
                                        LOG.E("ssp_QttSelfRenderFetcheronNativeAdLoad"," ad is null!  reqId "+requestToken);
                                    }
                                    fail(205, "原生模板广告渲染失败");
                                    return;
                                }
                                if (AppEnv.isDebuggable()) {
                                    LOG.D(TAG, "请求成功");
                                    StringBuilder builder = new StringBuilder();
                                    builder.append("\nreqId: ").append(requestToken)
                                            .append("\nMaterialType: ").append(ad.getMaterialType())
                                            .append("; \n").append(ad.getTitle()).append("; \n")
                                            .append("; \n");
                                    // getImageUrls is cast through a raw List so its entries
                                    // iterate as strings; a null list is replaced by an empty one,
                                    // so the log loop simply does nothing.
                                    for (String url : ad.getImageUrls() == null ? new ArrayList<String>() : (List<String>) (List) ad.getImageUrls()) {
                                        builder.append(url).append(", ");
                                    }
                                    LOG.I("ssp_QttSelfRenderFetcher onNativeAdLoad ", builder.toString() + " ===========next \n"
                                            + "curThread " + Thread.currentThread().getId() + " mainThread " + Looper.getMainLooper().getThread().getId()
                                            + " isDestroy " + destroyed
                                    );
                                }

                                // 容器、回调有效且未销毁时才继续
                                if (adContainer == null || destroyed || loadCallback == null) {
                                    fail(203, "资源缺失");
                                    return;
                                }

                                // 没有图片素材视为资源错误
                                if (ad.getImageUrls() == null || ad.getImageUrls().size() <= 0) {
                                    fail(202, "资源错误");
                                    return;
                                }

                                // onAdFetched receives a raw list holding exactly one QutoutiaoAd
                                // that wraps the SDK object.
                                List feedAdModels = new ArrayList<>();
                                feedAdModels.add(new QutoutiaoAd(ad));

                                // When isRenderEnabled is false, the configured adPrice is used.
                                // Otherwise the SDK's eCPM is used if it is positive, so an eCPM
                                // of 150 gives 150 and an eCPM of 0 falls back to adPrice.
                                if (!isRenderEnabled()) {
                                    setBidPrice(adPrice);
                                } else {
                                    setBidPrice(ad.getECPM() > 0 ? ad.getECPM() : adPrice);
                                }


                                ((AdFetchCallback) loadCallback).onAdFetched(feedAdModels);
                            }
                        });

                    }

                    // Runs on whatever thread the SDK reports the failure on; code 209 carries the
                    // SDK's message as the reason.
                    public void onAdFailed(String msg) {
                        if (AppEnv.isDebuggable()) {
                            LOG.E("ssp_QttSelfRenderFetcher_onError ", "curThread " + Thread.currentThread().getId() + " mainThread " + Looper.getMainLooper().getThread().getId() + "，" + msg + " reqId " + requestToken);
                            LOG.E((TAG), "onAdFailed : " + msg);
                        }
                        fail(209, msg);
                    }
                }).build();
        // The start is marked before invokeADV so that the mark comes before any callback from
        // this request.
        markRequestStart();
        request.invokeADV(adRequestParam);
    }

    @Override
    public boolean isTemplateRender() {
        return false;
    }

}
