/*
 * Requests a banner ad for a container-bound slot through BannerAd and turns what it loads into
 * SelfRenderVideoAd results for the shared load callback. loadAd builds the request with one
 * anonymous listener plus settings chained from the host ad config and the extras bundle. The
 * listener sends a usable load to onAdFetched, sends every failure to fail(code, message), and
 * reports expose, click and expose_fail events through EventReporter. The request is kept in a
 * field so that click reporting can read its landing type and onDestroy can switch off its
 * refresh.
 */
package ad.fetch2;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.torbedor.utils.LOG;

import ad.fetch.SelfRenderAdFetcher;

import java.util.ArrayList;
import java.util.List;

import ad.config2.KeyValue;
import ad.config2.PlacementCfg;

import ad.model.NativeAdData2;

import ad.util.AppEnv;

import ad.store.AdRuntime;

import sdk.report.EventReporter;

import ad.render.BaseAd;

import ads.selfrender.SelfRenderVideoAd;

import ad.callback.AdFetchCallback;
import callback.BannerCallback;

import app.ad.banner.BannerAd;
import app.ad.banner.BannerListener;

public class BannerFetcher extends SelfRenderAdFetcher {

    public final String logTag7 = "ssp_ZyBannerAdFetcher";
    /**
     * Stays null until loadAd passes its container check; afterwards the click callback and
     * onDestroy both read it.
     */
    public BannerAd request;

    public BannerFetcher(String pos, PlacementCfg placementCfg) {
        super(pos, placementCfg);
    }

    @Override
    public boolean isPreloadEnabled() {
        // Always false; this source does not report itself as preloadable.
        return false;
    }

    @Override
    public void loadAd(Activity activity, ViewGroup parent) {
        // 只在有容器且容器不为 WebView 时请求
        if (adContainer == null || adContainer instanceof WebView) {
            // This early return makes no fail call and no request, so the load callback hears
            // nothing for this round.
            return;
        }
        // Marks the start time before the request is built, so the later reportSuccessDuration
        // call measures the whole network round.
        markRequestStart();
        // The chained setters pass user, priority, slot, position and schedule data; with no
        // extras the channel key is "", net cache is off and the book id falls back to "0".
        this.request = new BannerAd(activity, AdRuntime.getHost().getAppId(), getSourceId(), new BannerListener() {
            @Override
            public void onADLoaded(List<NativeAdData2> ads) {
                // An answer after the round ended (the fetcher destroyed) has no one to reach.
                if (destroyed) {
                    return;
                }
                // A null or empty list counts as a load without material and fails with code 214,
                // before any success duration is reported.
                if (ads == null || ads.isEmpty()) {
                    if (AppEnv.isDebuggable()) {
                        LOG.E(logTag7, "onFeedAdLoad: ad is null !!! ");
                    }
                    fail(214, "Banner广告无素材");
                    return;
                }
                reportSuccessDuration();
                if (AppEnv.isDebuggable()) {
                    LOG.D(logTag7, "请求成功");
                }
                // Only the first ad's first source URL decides the outcome: if three ads come back
                // and the first has an empty URL list, the round fails with 202 even when the
                // others have URLs.
                final NativeAdData2 ad = ads.get(0);
                ArrayList<String> srcList = ad.getSrcUrls();
                String displaySrc = null;
                if (srcList != null && srcList.size() > 0) {
                    displaySrc = srcList.get(0);
                }
                if (TextUtils.isEmpty(displaySrc)) {
                    fail(202, "资源错误");
                    return;
                }
                // Every ad in the list is wrapped, not only the first; each copy is marked
                // preferred only when adRequest exists and its weight equals 1.
                List<BaseAd> adCopys = new ArrayList<>(ads.size());
                for (NativeAdData2 originAd : ads) {
                    final SelfRenderVideoAd adCopy = new SelfRenderVideoAd(originAd);
                    adCopy.setPreferred(adRequest != null && adRequest.weight == 1);
                    adCopys.add(adCopy);
                }
                // The bid price comes from the first ad alone, and it is set before the results
                // are handed to the callback.
                setBidPrice(ad.getPrice());
                ((AdFetchCallback) loadCallback).onAdFetched(adCopys);
            }

            @Override
            public void onADExposureUrls(List<String> urls) {
                if (AppEnv.isDebuggable()) {
                    LOG.E(logTag7, "onADClicked: tMzMurl " + urls);
                }
                // The exposure URLs reach the caller only when the load callback is a
                // BannerCallback, but the expose event is reported in either case.
                if (loadCallback instanceof BannerCallback) {
                    ((BannerCallback) loadCallback).onExposeUrls(urls);
                }
                EventReporter.report(getTitle(), "", positionId, "expose", sourceIdValue, priority, "", scheduleId, "", "", "");

            }

            @Override
            public void onADError(KeyValue keyValue) {
                // A null KeyValue falls back to code -206 with the unknown-error message;
                // otherwise its key and value pass through to fail unchanged.
                int code = -206;
                String message = "未知错误";
                if (keyValue != null) {
                    code = keyValue.getKey();
                    message = keyValue.getValue();
                }
                if (AppEnv.isDebuggable()) {
                    LOG.E(logTag7, "onNoAD: " + (keyValue != null ? keyValue.getValue() : ""));
                }
                fail(code, message);
            }

            @Override
            public void onADReceive() {
                if (AppEnv.isDebuggable()) {
                    LOG.E(logTag7, "onADReceive: ");
                }
            }

            @Override
            public void onADExposed() {

            }

            @Override
            public void onADStateChanged(int i) {
                // The state code goes into the expose_fail event as its string form.
                EventReporter.report(getTitle(), "", positionId, "expose_fail", sourceIdValue, priority, String.valueOf(i), scheduleId, "", "", "");
            }

            @Override
            public void onADClicked() {

            }

            @Override
            public void onADMonitorUrls(List<String> urls) {
                if (AppEnv.isDebuggable()) {
                    LOG.E(logTag7, "onADClicked: tMzCurl " + urls);
                }

                if (loadCallback instanceof BannerCallback) {
                    ((BannerCallback) loadCallback).onClickUrls(urls);
                }
                // The request field decides whether the click event is labelled "web" or "app".
                String label = request.isWebLanding() ? "web" : "app";
                EventReporter.report(getTitle(), "", positionId, "click", sourceIdValue, priority, "", scheduleId, "", "", label);
            }

            @Override
            public void onADLeftApplication() {

            }

            @Override
            public void onADClosed() {
                if (AppEnv.isDebuggable()) {
                    LOG.E(logTag7, "onADClosed: ");
                }
            }
        }).setUserTag(AdRuntime.getHost().getAdConfig().getUserTag()).setPriority(priority).setUsr(AdRuntime.getHost().getAdConfig().getUsr())
                .setOaid(AdRuntime.getHost().getAdConfig().getOaid()).setSlotId(slotId).setPositionId(positionId).setScheduleId(scheduleId)
                .setChannelKey(extras != null ? extras.getString("ch_key") : "").setNetCache(
                        extras != null && extras.getBoolean("net_cache_key"))
                .setBookId(
                        extras != null ? extras.getString("book_id", "0") : "0").loadAd();
    }

    /**
     * The banner's auto refresh ends with its fetcher: the agent destroys it once the round is over.
     */
    @Override
    public void onDestroy() {
        // The null check covers a fetcher that is destroyed without a request, for example after
        // loadAd returned early at the container check.
        if (request != null) {
            request.setRefreshEnabled(false);
        }
        super.onDestroy();
    }

}
