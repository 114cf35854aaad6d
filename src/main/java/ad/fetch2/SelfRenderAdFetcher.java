/*
 * Requests self-rendered feed ads through NativeExpressAd, wraps each returned NativeAdData2 in a
 * SelfRenderVideoAd, and hands the list to the loadCallback inside a Runnable given to runOnMain.
 * The request takes identifiers from the AdRuntime host config and fields inherited from the
 * superclass, such as priority, slotId, positionId, scheduleId and extras. Both failure paths, an
 * empty result and a no-ad callback, end in fail with a code and a message.
 */
package ad.fetch2;

import android.app.Activity;
import android.view.ViewGroup;

import com.torbedor.utils.LOG;

import ad.callback.AdFetchCallback;
import ad.config2.KeyValue;
import ad.config2.PlacementCfg;
import ad.listener.FeedListener;
import ad.model.NativeAdData2;
import ad.model.NativeExpressAd;
import ad.store.AdRuntime;
import ad.util.AppEnv;
import ads.selfrender.SelfRenderVideoAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetcher for self-rendered feed ads.
 */
public class SelfRenderAdFetcher extends ad.fetch.SelfRenderAdFetcher {

    /**
     * Holds the value returned by load() at the end of the builder chain. It is replaced on every
     * loadAd call that gets past the container check.
     */
    public NativeExpressAd fetcher;

    public SelfRenderAdFetcher(String adSource, PlacementCfg adRequest) {
        // Passes both arguments straight to the superclass, which owns adRequest and the other
        // request fields read in loadAd.
        super(adSource, adRequest);
    }

    @Override
    public void loadAd(final Activity activity, ViewGroup adContainer) {
        // Requests only for a container to show the card in.
        if (this.adContainer == null) {
            return;
        }
        // Runs before the request object is built, so it comes before any callback from that
        // request.
        markRequestStart();

        // Each setter copies one inherited or host value into the request, and load() comes last
        // so it sees them all. When extras is null, the scene id, max duration and keyword fall
        // back to "", 0 and "0".
        fetcher = new NativeExpressAd(activity, AdRuntime.getHost().getAppId(), getSourceId(), new FeedListener() {
            @Override
            public void onFeedLoad(List<NativeAdData2> ads) {

                // A null or empty list falls through to error 219 below, and setAdReady is not
                // called.
                if (ads != null && !ads.isEmpty()) {
                    // Set before the Runnable runs, so the fetcher is already marked ready even if
                    // the Runnable then drops the ads as error 219.
                    SelfRenderAdFetcher.this.setAdReady(true);
                    runOnMain(new Runnable() {

                        public void run() {
                            if (AppEnv.isDebuggable())
                                LOG.D("ssp_BaseSelfRenderAdFetcher", "onFeedAdLoad 请求成功");

                            // The loadCallback or destroyed state may change before this Runnable
                            // runs. Ads that arrive too late are dropped and reported as error
                            // 219.
                            if (loadCallback == null || destroyed) {
                                fail(219, "ssp卡片流获取素材失败");
                                return;
                            }
                            // The ads list is captured from the enclosing callback, and the new
                            // list is sized to match it, one wrapper per item.
                            List<SelfRenderVideoAd> videoAds = new ArrayList<>(ads.size());
                            for (NativeAdData2 data : ads) {
                                SelfRenderVideoAd video = new SelfRenderVideoAd(data);
                                // Autoplay is on only when the placement weight is exactly 1. A
                                // null adRequest means no autoplay.
                                video.setPreferred(adRequest == null ? false : adRequest.weight == 1);
                                videoAds.add(video);
                            }

                            // The loadCallback must be an AdFetchCallback, because the cast is
                            // unchecked.
                            if (loadCallback != null) {
                                ((AdFetchCallback) loadCallback).onAdFetched(videoAds);
                            }

                        }
                    });
                    return;
                }

                if (AppEnv.isDebuggable())
                    LOG.E("ssp_BaseSelfRenderAdFetcher", "onFeedAdLoad: ad is null !!! ");
                fail(219, "ssp卡片流获取素材失败");
            }

            @Override
            public void onNoAd(KeyValue keyValue) {
                // These defaults are kept only when keyValue is null. Otherwise the code and
                // message come from the key and value of keyValue.
                String msg = "未知错误";
                int code = -206;
                if (keyValue != null) {
                    code = keyValue.getKey();
                    msg = keyValue.getValue();
                }
                if (AppEnv.isDebuggable())
                    LOG.E("ssp_BaseSelfRenderAdFetcher", "onNoAD: " + (keyValue != null ? keyValue.getValue() : ""));
                // Calls the outer fetcher's fail, so the code here is either -206 or the key from
                // the no-ad callback.
                SelfRenderAdFetcher.this.fail(code, msg);
            }

        }).setToken(AdRuntime.getHost().getAdConfig().getUserTag())
                .setGroupId(priority)
                .setRequestTag(AdRuntime.getHost().getAdConfig().getUsr())
                .setCustomData(AdRuntime.getHost().getAdConfig().getOaid())
                .setExtraInfo(slotId)
                .setDesc(positionId)
                .setBackground(scheduleId)
                .setSceneId(extras == null ? "" : extras.getString("pageKey"))
                .setMaxDuration(extras == null ? 0 : extras.getInt("page_number"))
                .setKeyword(extras == null ? "0" : extras.getString("biz_code"))
                .load();
    }


    @Override
    public boolean isTemplateRender() {
        // Returns false, marking ads from this fetcher as not template-rendered.
        return false;
    }

}
