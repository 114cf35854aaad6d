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

    public NativeExpressAd adRequest;

    public SplashRenderFetcher(String slotKey, PlacementCfg slotCfg) {
        super(slotKey, slotCfg);
    }

    @Override
    public void loadAd(Activity activity, ViewGroup container) {
        super.loadAd(activity, container);

        // Outcomes of this request reach reporting only through this listener. When extras is
        // null, the builder gets empty strings and false instead of the extras values.
        adRequest = new NativeExpressAd(activity, AdRuntime.getInstance().getAppId(), this.getSlotParams(), new NativeExpressListener() {
            @Override public void onAdsLoaded(List<NativeAdData2> ads) {
                // A null or empty list, or a fetcher destroyed before the callback, is reported as
                // empty with code 205 and stops here, so no ad is set after destruction.
                if (ads == null || ads.isEmpty() || destroyed) {
                    if (AppEnv.isDebuggable()) {
                        LOG.E(tag, " onFeedAdLoad ad is null !!!  reqId: " + reqId);
                    }
                    reportEmptyAd(205, "原生模板广告渲染失败");
                    return;
                }

                if (AppEnv.isDebuggable()) {
                    LOG.D(tag, "请求成功了");
                    StringBuilder sb = new StringBuilder();
                    sb.append("reqId: ").append(reqId);
                    for (NativeAdData2 ad : ads) {
                        sb.append("\nDesc: ").append(ad.getContent()).append("; \n").append("Title: ").append(ad.getTitle()).append("; \n").append(ad.getFirstSrcUrl()).append("; \n");
                        sb.append("\n ===========next \n");
                    }
                    LOG.I(tag, " onFeedAdLoad: " + sb.toString() + " isDestroy " + destroyed + "curThread " + Thread.currentThread().getId() + " mainThread " + Looper.getMainLooper().getThread().getId());
                }

                // Only the first ad is used; any others in the list are ignored.
                NativeAdData2 firstAd = ads.get(0);

                SelfRenderVideoAd selfRenderAd = new SelfRenderVideoAd(firstAd);
                // The price is stored twice, as the bid price and as adInfo.ratio.
                setPrice(firstAd.getPrice());
                adInfo.ratio = firstAd.getPrice();
                // Primary only when a slot config exists and its weight is exactly 1.
                selfRenderAd.setPreferred(slotConfig != null && slotConfig.weight == 1);

                setAd(selfRenderAd);

                // Rendering waits unless the render side is ready; status "2","0" is reported
                // before rendering.
                if (isRenderReady()) {
                    reportStatus("2", "0", getLoadStatus());
                    renderAd(adInfo);
                }
            }

            @Override public void onTags(List<String> list) {
                LOG.D(tag, "onADExposure");
            }

            // This callback is logged as a click and forwards it through reportClick.
            @Override public void onLabels(List<String> list) {
                LOG.D(tag, "onADClicked");
                adRequest.reportClick();
            }

            @Override public void onAdClosed() {

            }

            // The code i is passed on unchanged after status "1","2" is reported.
            @Override public void onStatus(int i) {
                if (AppEnv.isDebuggable()) {
                    LOG.E("ssp_splash_bid", "[传阅]调用 " + "onADExposureFail" + "  failCode " + i);
                }
                reportStatus("1", "2", getLoadStatus());
                dispatchExposeFail(i);
            }

            @Override public void onError(KeyValue error) {
                if (AppEnv.isDebuggable()) {
                    LOG.E(tag, "onNoAD: " + (error != null ? error.getMessage() : ""));
                }
                // -206 and the fallback message apply only when error is null.
                int code = -206;
                String message;
                if (error != null) {
                    code = error.getCode();
                    message = error.getMessage();
                } else {
                    message = "未知错误";
                }
                reportEmptyAd(code, message);
            }
        }).withExtra(AdRuntime.getInstance().getAdConfig().getUserTag()).withBackground(background).withHint(AdRuntime.getInstance().getAdConfig().getUsr()).withCover(AdRuntime.getInstance().getAdConfig().getOaid()).withFooter(AdRuntime.getInstance().getAdConfig().getVaid()).withLogo(logo).withTitle(title).withSubtitle(subtitle).withTag(adTag).withButton(extras != null ? extras.getString("book_id") : "").withDesc(extras != null ? extras.getString("bookName") : "").withSkippable(extras != null ? extras.getBoolean("net_cache_key") : false).withMute(extras != null ? extras.getBoolean("net_record_response") : false).withAutoPlay(extras != null ? extras.getBoolean("net_multi_oaps") : false).loadAd();

    }

}
