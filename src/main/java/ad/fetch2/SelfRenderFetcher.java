/*
 * Loads native ads through NativeExpressAd and delivers them to the load callback in one of three
 * shapes, chosen from the first returned ad. The shapes are a single wrapper built from JSON
 * carried in that ad's extra info (two parsers, one per source group), or one SelfRenderVideoAd
 * copy per returned ad. loadAd first tries the position's CpdAdPool and sends a request only on a
 * miss. onAdsLoaded hops to the main thread to pick the route, and the JSON parsers then move
 * themselves back off the main thread. Failures end in fail(code, message) and exposure and click
 * signals go to EventReporter.
 */
package ad.fetch2;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.torbedor.app.PluginRely;
import com.torbedor.utils.LOG;

import ad.fetch.SelfRenderAdFetcher;

import ad.callback.AdFetchCallback;

import java.util.ArrayList;
import java.util.List;

import app.runtime.SdkDelegate;

import ad.config2.KeyValue;
import ad.config2.PlacementCfg;

import ad.model.AdData;
import ad.model.NativeAdData2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.nativead.NativeExpressAd;
import app.nativead.NativeExpressListener;

import ads.selfrender.NativeAdAdapter;
import ads.selfrender.SelfRenderAdList;
import ads.selfrender.SelfRenderVideoAd;
import ads.selfrender.VivoCpdAdList;

import ad.render.BaseAd;

import ad.core.AdUtils;

import ad.util.AdUtil;
import ad.util.AppEnv;
import ad.util.AppUtils;

import sdk.report.EventReporter;

import ad.store.AdRuntime;

import pool.CpdAdPool;

import ad.thread.ThreadUtil;

public class SelfRenderFetcher extends SelfRenderAdFetcher {

    public final String logTag6 = "ssp_ZYSelfRenderFetcher";
    /**
     * Read by onLabels to label a click as a web or app landing.
     */
    public NativeExpressAd request;

    public SelfRenderFetcher(String pos, PlacementCfg placementCfg) {
        super(pos, placementCfg);
    }

    @Override
    public boolean isPreloadEnabled() {
        // Always false; this source does not report itself as preloadable.
        return false;
    }

    /**
     * Wraps the whole list in one BaseAd and returns it as a one-element list; sid, extra params
     * and load time come from element 0, so the list must not be empty.
     */
    private List<BaseAd> buildResults(List<AdData> ads, String from, double price) {
        List<BaseAd> results = new ArrayList();
        BaseAd result = createResult(from, ads);
        if (ads.get(0) != null) {
            result.setSid(ads.get(0).sid);
            result.setExtraParams(ads.get(0).extData);
        }

        result.setLoadTime(ads.get(0).loadTime);

        // Only the READ_END position records status 374 on the result.
        if ("READ_END".equals(positionId)) {
            result.reportStatus(374, "请求成功");
        }

        results.add(result);
        // The price comes from the caller: the outer ad's price on the network path, or the first
        // cached item's price on the pool path.
        setBidPrice(price);
        return results;
    }

    private BaseAd createResult(String from, List<AdData> ads) {

        // Sources that AdUtils.isFen accepts get a NativeAdAdapter; every other source gets the
        // alternative list wrapper.
        if (AdUtils.isFen(from)) {
            return new NativeAdAdapter(ads);
        }
        return new VivoCpdAdList(ads);
    }


    /**
     * Parses the body.ads array from one ad's extra info; the price and source passed in belong to
     * that outer ad, not to the individual JSON entries.
     */
    private void parseAndDeliver(double price, String json, String from) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject(json);
                    JSONObject body = object.optJSONObject("body");
                    JSONArray ads = body == null ? null : body.optJSONArray("ads");
                    // A missing body or an empty or absent ads array ends the round with 202
                    // before any entry is read.
                    if (ads == null || ads.length() == 0) {
                        fail(202, "资源错误");
                        return;
                    }
                    int adSize = ads.length();
                    List<AdData> dataList = new ArrayList<>();

                    for (int i = 0; i < adSize; i++) {
                        // getJSONObject throws on an entry that is not an object, and the catch
                        // below turns that into a 202 failure for the whole response.
                        JSONObject adObj = ads.getJSONObject(i);
                        if (adObj == null) {
                            continue;
                        }
                        String packageName = adObj.optString("package_name");
                        // Entries without a package_name are dropped without any report.
                        if (TextUtils.isEmpty(packageName)) {
                            continue;
                        }
                        // 开启过滤时跳过已安装的应用
                        if (SdkDelegate.getInstance().isInstalledFilterEnabled()) {
                            // When the installed filter is on, ads for packages already on the
                            // device are skipped.
                            if (AppUtils.isPackageInstalled(PluginRely.getAppContext(), packageName)) {
                                continue;
                            }
                        }
                        AdData data = new AdData();
                        data.parseBodyJson(adObj, null);
                        dataList.add(data);
                    }
                    // Example: of three entries, one lacks a package name and two are installed
                    // while the filter is on, so the list is empty; READ_END then reports 370 and
                    // the round fails with 202.
                    if (dataList.size() > 0) {
                        // With no load callback the parsed ads are neither delivered nor failed.
                        if (loadCallback != null) {
                            ((AdFetchCallback) loadCallback).onAdFetched(buildResults(applyCache(dataList), from, price));
                        }
                    } else {
                        if ("READ_END".equals(positionId)) {
                            BaseAd.reportRequestFail(positionId, "", 370, "请求成功,但都被过滤");
                        }
                        fail(202, "资源错误");
                    }
                } catch (JSONException e) {
                    // Only JSONException is caught here; parseSelfRenderJson catches any Throwable
                    // instead.
                    fail(202, "资源错误");
                }
            }
        };

        // 主线程上交给后台线程解析
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            try {
                ThreadUtil.execute(r);
            } catch (Throwable throwable) {
            }
        } else {
            r.run();
        }

    }


    /**
     * Parses the same body.ads layout as parseAndDeliver, with no installed filter and no pool
     * step, and wraps the result in one SelfRenderAdList.
     */
    private void parseSelfRenderJson(String json) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject(json);
                    JSONObject body = object.optJSONObject("body");
                    JSONArray ads = body == null ? null : body.optJSONArray("ads");
                    if (ads == null || ads.length() == 0) {
                        fail(202, "资源错误");
                        return;
                    }
                    int adSize = ads.length();
                    List<AdData> dataList = new ArrayList<>();

                    for (int i = 0; i < adSize; i++) {
                        JSONObject adObj = ads.getJSONObject(i);
                        if (adObj == null) {
                            continue;
                        }
                        String packageName = adObj.optString("package_name");
                        if (TextUtils.isEmpty(packageName)) {
                            continue;
                        }
                        AdData data = new AdData();
                        data.parseBodyJson(adObj, null);
                        dataList.add(data);
                    }
                    if (dataList.size() > 0) {
                        if (loadCallback != null) {
                            List<BaseAd> adList = new ArrayList();
                            BaseAd ad = new SelfRenderAdList(dataList);
                            ad.setSid(dataList.get(0).sid);
                            ad.setExtraParams(dataList.get(0).extData);
                            adList.add(ad);
                            // Unlike parseAndDeliver, the bid price here is the first parsed
                            // entry's own price rather than the outer ad's.
                            setBidPrice(dataList.get(0).price);
                            ((AdFetchCallback) loadCallback).onAdFetched(adList);

                        }
                    } else {
                        fail(202, "资源错误");
                    }
                } catch (Throwable e) {
                    // Any Throwable, JSON or runtime, is logged and becomes a 202 failure.
                    LOG.I(logTag6, "error:" + e.getMessage());
                    fail(202, "资源错误");
                }
            }
        };

        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            try {
                ThreadUtil.execute(r);
            } catch (Throwable throwable) {
            }
        } else {
            r.run();
        }
    }

    /**
     * 缓存池可用时，先将广告放入缓存池，再按 cpd_request_number 从池中取出。
     */
    private List<AdData> applyCache(List<AdData> ads) {

        // The pool step runs only when the pool is enabled for this position and isVivoCpd()
        // holds; otherwise the list is returned untouched.
        if (SdkDelegate.getInstance().isCpdPoolEnabled(positionId) && isVivoCpd()) {
            CpdAdPool.getInstance().put(positionId, ads);
            // The take count defaults to 1 when extras are missing or lack the key; for example,
            // with five parsed ads and a count of 2, all five go into the pool and the caller gets
            // whatever take(positionId, 2) returns instead.
            int poolCount = extras != null ? extras.getInt("cpd_request_number", 1) : 1;
            ads = CpdAdPool.getInstance().take(positionId, poolCount);
        }
        return ads;
    }

    /**
     * 尝试从缓存池获取广告，有则直接回调上层并返回 true。
     */
    private boolean tryCachedAds() {
        // A hit delivers straight from the pool without markRequestStart, so no request duration
        // is reported for that round.
        if (SdkDelegate.getInstance().isCpdPoolEnabled(positionId) && isVivoCpd()) {
            int count = extras != null ? extras.getInt("cpd_request_number", 1) : 1;
            List<AdData> cached = CpdAdPool.getInstance().take(positionId, count);
            // A hit also needs a load callback; without one the method returns false and loadAd
            // sends a network request anyway.
            if (cached != null && !cached.isEmpty() && loadCallback != null) {
                ((AdFetchCallback) loadCallback).onAdFetched(buildResults(cached, cached.get(0).from, cached.get(0).price));
                return true;
            }
        }
        return false;
    }

    @Override
    public void loadAd(Activity activity, ViewGroup parent) {

        // 先尝试从缓存池取广告
        if (tryCachedAds()) {
            return;
        }

        markRequestStart();
        this.request = new NativeExpressAd(activity, AdRuntime.getHost().getAppId(), getSourceId(), new NativeExpressListener() {
            @Override
            public void onAdsLoaded(List<NativeAdData2> ads) {
                // A fetcher destroyed before the answer arrives takes the same 205 failure path as
                // an empty result.
                if (ads == null || ads.isEmpty() || destroyed) {
                    if (AppEnv.isDebuggable()) {
                        LOG.E(logTag6, " onFeedAdLoad ad is null !!!  reqId: " + requestToken);
                    }
                    fail(205, "原生模板广告渲染失败");
                    return;
                }
                // Duration is reported on the callback thread before the hop to main, so it
                // excludes the main-thread work below.
                reportSuccessDuration();
                runOnMain(new Runnable() {
                    @Override
                    public void run() {

                        if (AppEnv.isDebuggable()) {
                            LOG.D(logTag6, "请求成功");
                            StringBuilder builder = new StringBuilder();
                            builder.append("reqId: ").append(requestToken);
                            for (NativeAdData2 ad : ads) {
                                builder.append("\nDesc: ").append(ad.getContent()).append("; \n");
                                builder.append("Title: ").append(ad.getTitle()).append("; \n");
                                builder.append(ad.getFirstSrcUrl()).append("; \n");
                                builder.append("\n ===========next \n");
                            }
                            LOG.I(logTag6, " onFeedAdLoad: " + builder.toString() + " isDestroy " + destroyed
                                    + "curThread " + Thread.currentThread().getId() + " mainThread "
                                    + Looper.getMainLooper().getThread().getId()
                            );

                        }

                        // Destruction is checked again here because it can happen between the
                        // callback and the posted runnable; this case fails with 203.
                        if (loadCallback == null || destroyed) {
                            fail(203, "资源缺失");
                            return;
                        }

                        final NativeAdData2 ad = ads.get(0);
                        ArrayList<String> srcList = ad.getSrcUrls();
                        String displaySrc = null;
                        if (srcList != null && srcList.size() > 0) {
                            displaySrc = srcList.get(0);
                        }
                        // First route: an available ad from a source that AdUtils.isFen or
                        // AdUtils.isVivoCpd accepts, carrying non-empty extra info, is handed to
                        // parseAndDeliver, which applies the pool step.
                        if (ad.isAdAvailable() && (AdUtils.isFen(ad.getFrom()) || AdUtils.isVivoCpd(ad.getFrom()))) {
                            //扩展字段可用情况
                            String extraInfo = ad.getExtraInfo();
                            if (!TextUtils.isEmpty(extraInfo)) {
                                parseAndDeliver(ad.getPrice(), extraInfo, ad.getFrom());
                                return;
                            }
                        }
                        // Second route: sources that AdUtils.isOppoVivo accepts go to
                        // parseSelfRenderJson; with empty extra info, either route falls through
                        // to the copy path below.
                        if (AdUtils.isOppoVivo(ad.getFrom())) {
                            String extraInfo = ad.getExtraInfo();
                            if (!TextUtils.isEmpty(extraInfo)) {
                                parseSelfRenderJson(extraInfo);
                                return;
                            }
                        }
                        // Only the first ad's first source URL gates the copy path; an empty one
                        // fails the whole round with 202.
                        if (TextUtils.isEmpty(displaySrc)) {
                            fail(202, "资源错误");
                            return;
                        }
                        List<BaseAd> adCopys = new ArrayList<>(ads.size());
                        for (NativeAdData2 originAd : ads) {
                            final SelfRenderVideoAd adCopy = new SelfRenderVideoAd(originAd);
                            adCopy.setPreferred(adRequest != null && adRequest.weight == 1);
                            adCopys.add(adCopy);
                            if (AppEnv.isDebuggable()) {
                                LOG.D("PosShareCachePool", "品牌广告是否 加入缓存队列 ？ " + originAd.isAutoPlay());
                            }
                            // Called once per ad, so the last ad's auto-play flag is the one kept;
                            // ads flagged [true, false] leave shareCache false.
                            markShareCache(originAd.isAutoPlay());
                        }
                        setBidPrice(ad.getPrice());
                        if (loadCallback != null) {
                            ((AdFetchCallback) loadCallback).onAdFetched(adCopys);
                        }

                    }
                });
            }

            @Override
            public void onStatus(int i) {
                // The status code goes into the expose_fail event as its string form.
                EventReporter.report(getTitle(), "", positionId, "expose_fail", sourceIdValue, priority, String.valueOf(i), scheduleId, "", "", "");
            }

            @Override
            public void onError(KeyValue keyValue) {
                if (AppEnv.isDebuggable()) {
                    LOG.E(logTag6, "onNoAD: " + (keyValue != null ? keyValue.getValue() : ""));
                }
                // A null KeyValue falls back to code -206 with the unknown-error message.
                int code = -206;
                String message = "未知错误";
                if (keyValue != null) {
                    code = keyValue.getKey();
                    message = keyValue.getValue();
                }
                fail(code, message);
            }

            @Override
            public void onTags(List<String> list) {
                // Tag lists are logged, then an expose event is reported.
                AdUtil.logListView(list, null);

                EventReporter.report(getTitle(), "", positionId, "expose", sourceIdValue, priority, "", scheduleId, "", "", "");
            }

            @Override
            public void onLabels(List<String> list) {
                AdUtil.logStringList(list);
                // Click events carry the landing label read from the live request.
                String label = request.isWebLanding() ? "web" : "app";

                EventReporter.report(getTitle(), "", positionId, "click", sourceIdValue, priority, "", scheduleId, "", "", label);
            }

            @Override
            public void onAdClosed() {
            }
        }).setUserTag(AdRuntime.getHost().getAdConfig().getUserTag())
                .setPriority(priority)
                .setUsr(AdRuntime.getHost().getAdConfig().getUsr())
                .setOaid(AdRuntime.getHost().getAdConfig().getOaid())
                .setVaid(AdRuntime.getHost().getAdConfig().getVaid())
                .setSlotId(
                        slotId)
                .setPositionId(
                        positionId)
                .setAdSourceTag(
                        adSourceTag)
                .setScheduleId(
                        scheduleId)
                .setBookId(
                        extras != null ? extras.getString("book_id") : "")
                .setBookName(
                        extras != null ? extras.getString("bookName") : "")
                .setNetCache(
                        extras != null && extras.getBoolean("net_cache_key"))
                .setRecordResponse(
                        extras != null && extras.getBoolean("net_record_response"))
                .setMultiOaps(
                        extras != null && extras.getBoolean("net_multi_oaps"))
                .loadAd();

    }

    /** Whether the fetched brand ads go to the shared cache pool; the last ad's flag counts. */
    public boolean shareCache;

    public void markShareCache(boolean shareCache) {
        this.shareCache = shareCache;
    }
}
