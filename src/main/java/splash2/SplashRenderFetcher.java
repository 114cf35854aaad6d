/*
 * Requests a template-rendered splash ad through NativeExpressAd and turns each outcome into calls
 * on the AdFetcher base. loadAd runs the base loadAd first, then builds the request with a
 * listener. It chains on the app id, source id, base-class fields and values read from extras,
 * then calls loadAd on the request. On success, the first returned ad is wrapped in a
 * SelfRenderVideoAd and its price is copied into the bid and into adResponse.ratio. The wrapped ad
 * is passed to setSplashAd and, when shouldCacheOrNotify allows, the bid is reported and onAdShow2
 * runs. An empty result, a destroyed fetcher or an error ends in failWithCode.
 */
package splash2;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.torbedor.utils.LOG;

import ad.config2.KeyValue;
import ad.config2.PlacementCfg;
import ad.fetch.AdFetcher;
import ad.model.NativeAdData2;
import ad.store.AdRuntime;
import ad.util.AppEnv;
import ads.selfrender.SelfRenderVideoAd;
import app.nativead.NativeExpressAd;
import app.nativead.NativeExpressListener;

import java.util.List;

/*开屏模板渲染广告*/
public class SplashRenderFetcher extends AdFetcher {

    public final String tag = "splash " + "ZySplashRenderFetcher";

    /**
     * This field shadows the base class's adRequest, which the listener reaches through
     * SplashRenderFetcher.super to read its weight.
     */
    public NativeExpressAd adRequest;

    public SplashRenderFetcher(String slotKey, PlacementCfg slotCfg) {
        super(slotKey, slotCfg);
    }

    @Override
    public void loadAd(Activity activity, ViewGroup container) {
        super.loadAd(activity, container);

        // Each extras lookup chained below falls back to an empty string or false when extras is
        // null. The final loadAd call starts the request.
        adRequest = new NativeExpressAd(activity, AdRuntime.getInstance().getAppId(), this.getSourceId(), new NativeExpressListener() {
            @Override public void onAdsLoaded(List<NativeAdData2> ads) {
                // An empty list, or a fetcher destroyed while waiting, counts as a render failure
                // with code 205.
                if (ads == null || ads.isEmpty() || destroyed) {
                    if (AppEnv.isDebuggable()) {
                        LOG.E(tag, " onFeedAdLoad ad is null !!!  reqId: " + requestToken);
                    }
                    failWithCode(205, "原生模板广告渲染失败");
                    return;
                }

                if (AppEnv.isDebuggable()) {
                    LOG.D(tag, "请求成功了");
                    StringBuilder sb = new StringBuilder();
                    sb.append("reqId: ").append(requestToken);
                    for (NativeAdData2 ad : ads) {
                        sb.append("\nDesc: ").append(ad.getContent()).append("; \n").append("Title: ").append(ad.getTitle()).append("; \n").append(ad.getFirstSrcUrl()).append("; \n");
                        sb.append("\n ===========next \n");
                    }
                    LOG.I(tag, " onFeedAdLoad: " + sb.toString() + " isDestroy " + destroyed + "curThread " + Thread.currentThread().getId() + " mainThread " + Looper.getMainLooper().getThread().getId());
                }

                // Only the first ad is used; any further ads are logged in debuggable builds but
                // otherwise ignored.
                NativeAdData2 firstAd = ads.get(0);

                SelfRenderVideoAd selfRenderAd = new SelfRenderVideoAd(firstAd);
                // The price is stored twice, as the bid price and as adResponse.ratio.
                setPrice(firstAd.getPrice());
                adResponse.ratio = firstAd.getPrice();
                // The ad is marked preferred only when the base request exists and has weight 1.
                selfRenderAd.setPreferred(SplashRenderFetcher.super.adRequest != null && SplashRenderFetcher.super.adRequest.weight == 1);

                setSplashAd(selfRenderAd);

                // The bid is reported as "2"/"0" and onAdShow2 runs only when shouldCacheOrNotify
                // returns true. Otherwise the ad is only stored through setSplashAd.
                if (shouldCacheOrNotify()) {
                    reportBidMonitor("2", "0", getFromCacheFlag());
                    onAdShow2(adResponse);
                }
            }

            // onTags only logs, under the exposure label.
            @Override public void onTags(List<String> list) {
                LOG.D(tag, "onADExposure");
            }

            // This callback is logged as a click and reported as this fetcher's click.
            @Override public void onLabels(List<String> list) {
                LOG.D(tag, "onADClicked");
                click(null, null);
            }

            @Override public void onAdClosed() {

            }

            // A status callback is treated as an exposure failure: the bid monitor receives
            // "1"/"2" and the status code goes to reportExposeFail.
            @Override public void onStatus(int i) {
                if (AppEnv.isDebuggable()) {
                    LOG.E("ssp_splash_bid", "[传阅]调用 " + "onADExposureFail" + "  failCode " + i);
                }
                reportBidMonitor("1", "2", getFromCacheFlag());
                reportExposeFail(i);
            }

            @Override public void onError(KeyValue error) {
                if (AppEnv.isDebuggable()) {
                    LOG.E(tag, "onNoAD: " + (error != null ? error.getValue() : ""));
                }
                // A null error falls back to code -206 and a generic message. Otherwise the
                // error's key and value become the failure code and message.
                int code = -206;
                String message;
                if (error != null) {
                    code = error.getKey();
                    message = error.getValue();
                } else {
                    message = "未知错误";
                }
                failWithCode(code, message);
            }
        }).withExtra(AdRuntime.getInstance().getAdConfig().getUserTag()).withBackground(background).withHint(AdRuntime.getInstance().getAdConfig().getUsr()).withCover(AdRuntime.getInstance().getAdConfig().getOaid()).withFooter(AdRuntime.getInstance().getAdConfig().getVaid()).withLogo(logo).withTitle(title).withSubtitle(subtitle).withTag(adTag).withButton(extras != null ? extras.getString("book_id") : "").withDesc(extras != null ? extras.getString("bookName") : "").withSkippable(extras != null ? extras.getBoolean("net_cache_key") : false).withMute(extras != null ? extras.getBoolean("net_record_response") : false).withAutoPlay(extras != null ? extras.getBoolean("net_multi_oaps") : false).loadAd();

    }

}
