/*
 * Drives one splash-ad source through its life. loadSplash checks the activity, listener,
 * container, network and SDK readiness, tags the container with a fresh request token and starts
 * the concrete load. Failures go through handleFailure or onRequestFail into dispatchFail and on
 * to the listener. On success, loadAdInternal fills the shared ConfigFlags response with source,
 * price and wrong-touch data and passes it to the listener's onAdShow. Exposure, click, skip,
 * close, countdown and timeout go to the same listener, with extra hooks when it is a
 * SplashAdExtCallback, and most steps add markers to the screen event status sequence and send
 * EventReporter events. Once timed out or destroyed, the fetcher is invalid, and loading and
 * exposure only report the invalid context once.
 */
package ad.fetch;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.utils.LOG;
import com.zy.base_module.model.ReportScreenEventStatus;

import ad.AdController;
import ad.AdFetcher;
import ad.config2.ConfigFlags;
import ad.config2.PlacementCfg;
import ad.listener.AdDisplayListener;
import ad.listener.AdLifecycleListener;
import ad.listener.SplashAdExtCallback;
import ad.report.ReportItem;
import ad.store.AdRuntime;
import ad.util.AdLog;
import ad.util.AdUtil;
import ad.util.AppEnv;
import app.runtime.SdkDelegate;
import sdk.report.AdReporter;
import sdk.report.EventReporter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开屏广告 实现基类。
 */
public abstract class AbsSplashAd extends BaseAdFetcher<AdDisplayListener> implements AdFetcher<AbsSplashAd, BaseAdFetcher> {
    /**
     * 唯一的实例化函数。
     *
     * @param posId 广告位
     *
     * @param adPosCfg 广告位配置信息
     */
    public AbsSplashAd(String posId, PlacementCfg adPosCfg) {
        // The config object is kept as given and may be null; later reads of adRequest are
        // null-checked, and the fields copied below keep their defaults in that case.
        this.positionId = posId;
        this.adRequest = adPosCfg;

        if (this.adRequest != null) {
            // 显示外部强制兜底配置
            if (AdRuntime.getHost().getAdConfig().isChannelForceStandard()) {
                this.adRequest.weight = 1;
            }

            this.adSource = this.adRequest.adSource;
            this.sourceId = this.adRequest.sceneKey;
            this.sourceIdValue = this.adRequest.pkgId;
            this.scheduleId = this.adRequest.posId;
            this.slotId = this.adRequest.sceneTag;
            this.forceStandard = this.adRequest.weight == 1;

            this.adSlotType = this.adRequest.cfgB;
            // recordedBid is what isRenderEnabled returns, which lets a positive bid price replace
            // the configured price factor in fillResponse.
            this.recordedBid = this.adRequest.isTrueFlag();
            this.supportsSkip = this.adRequest.isType11();
            this.adSourceTag = this.adRequest.typeCode;
        }

        // The response object is created once per fetcher and reused by every fillResponse call,
        // so its isMuted flag survives between calls.
        this.adResponse = new ConfigFlags();

        // Per-position switch from the host; it is the first of the three conditions checked by
        // canCache.
        this.cacheEnabled = AdRuntime.getHost().isAdPosEnabled(this.positionId);
    }

    private void notifyFailure(String source, int code, String message, String codeId) {
        // Reports the error through onAdError and, for extended callbacks, also hands this fetcher
        // to onAdFailExt; with no listener the failure is dropped silently.
        if (this.loadCallback != null) {
            this.loadCallback.onAdError(source, code, message, codeId);
            if (this.loadCallback instanceof SplashAdExtCallback) {
                ((SplashAdExtCallback)this.loadCallback).onAdFailExt(this);
            }

        }
    }

    private void reportOpenAdGet() {
        try {
            // Builds the launch-ad get event; a JSONException from put is swallowed, so the event
            // is simply not sent.
            JSONObject object = new JSONObject();
            object.put("pointId", "694");
            object.put("page", "开屏广告");
            object.put("block", "none");
            object.put("position", "none");
            object.put("ad_id", this.getSourceId());
            object.put("ad_source", EventReporter.getSourceName(this.adSource));
            object.put("ad_type", EventReporter.getAdTypeName(this.adSource));
            object.put("page_type", "launch_ad");
            object.put("ad_pos_id", "");
            object.put("ad_pos", this.positionId);
            EventReporter.reportJsonEvent("get_OpeningAdvert", object);
        } catch (JSONException e) {
        }

    }

    private String getReportSource() {
        // Maps the title "CHUANYUEBRAND" to "ssp" and passes any other title through unchanged,
        // including null or empty ones; used only for the bid expiry lookup.
        return !TextUtils.isEmpty(this.getTitle()) && this.getTitle().equals("CHUANYUEBRAND") ? "ssp" : this.getTitle();
    }

    /**
     * 开屏（广告）曝光上报。
     */
    public void startExpose(List<String> urls) {
        // A timed-out or destroyed fetcher reports the invalid context instead of exposing.
        // Otherwise the order is exposure event, impression URLs with request token, response
        // price and bid id, status snapshot, then the launch-ad get event.
        if (this.isInvalid()) {
            this.reportInvalidContext();
        } else {
            this.onExposure(null);
            AdReporter.reportImpUrlWithStatus(this.getPosId(), this.requestToken, this.getExposeUrls(), this.adSource, this.getResponsePrice(), this.bidId, this.getScreenEventStatus());
            this.reportStatus();
            this.reportOpenAdGet();
        }
    }

    @Override
    public void setLoadResults(ArrayList<AbsSplashAd> list) {
        // Gives each listed fetcher this fetcher's load callback so their results reach the same
        // listener; a null or empty list changes nothing.
        if (list != null && !list.isEmpty()) {
            Iterator iterator = list.iterator();

            while(iterator.hasNext()) {
                ((AbsSplashAd)iterator.next()).loadCallback = this.loadCallback;
            }

        }
    }

    /**
     * 开屏展示 日志上报。
     */
    public void onExposure(List<String> urls) {
        // Each call increments biShow and appends to the sequence, so repeated exposures are
        // counted repeatedly.
        ReportScreenEventStatus status = this.getScreenEventStatus();
        status.sequence += "onAdExposure, ";
        ++status.biShow;
        EventReporter.reportEvent(this.getTitle(), "", this.positionId, "expose", this.sourceIdValue, this.priority, "", this.scheduleId, "", "", "");
        // The lifecycle listener only hears exposures in business mode; isBusinessFlag is false in
        // this class, so only a subclass override lets this fire.
        if (this.adEventListener != null && this.isBusinessFlag()) {
            this.adEventListener.onExposure(this.getCodeId());
        }

    }

    public void notifyFailureInfo() {
        // Resends the code and message last stored by dispatchFail; before any failure these are 0
        // and null.
        this.notifyFailure(this.adSource, this.errorCode, this.errorMessage, this.sourceIdValue);
    }

    public void reportEvent(String first, String second) {
        // The third argument is 1 when the fetcher is marked as from cache and 0 otherwise.
        this.reportBidMonitor(first, second, this.getFromCacheFlag());
    }

    public void failWithCode(int code, String message) {
        // Same as failWithReport with the fixed monitor arguments "1" and "2"; failWithCodeAndZone
        // differs only in passing a zone.
        this.handleFailure(code, message, "1", "2", 0);
    }

    @Override
    public boolean isRenderEnabled() {
        return this.recordedBid;
    }

    public void failWithCodeAndZone(int code, String message, int zone) {
        this.handleFailure(code, message, "1", "2", zone);
    }

    @Override
    public void setLoadListener(AdLifecycleListener listener) {
        this.adEventListener = listener;
    }

    /**
     * 拉取失败处理。
     * (上报+回调向外通知)
     */
    public void failWithReport(int code, String codeMessage, String first, String second) {
        this.handleFailure(code, codeMessage, first, second, 0);
    }

    public void handleFailure(int code, String message, String first, String second, int zone) {
        // Order: request duration marked as failed, bid monitor entry, request_fail event plus
        // listener notification, and the status snapshot last.
        this.reportRequestDuration(false, message);
        this.reportBidMonitor(first, second, zone);
        this.onRequestFail(code, message);
        this.reportStatus();
    }

    /**
     * 开屏 广告拉取处理。
     */
    public void loadAd() {
        // cacheFlag comes from isSkipAllowed, true only when a config exists and reports isFull;
        // loadAdWithZone uses the same value with a caller-given zone.
        this.loadAdCached(this.isSkipAllowed());
    }

    public void loadAdWithZone(int zone) {
        this.loadAdInternal(this.isSkipAllowed(), zone);
    }

    public void loadAdCached(boolean cacheFlag) {
        this.loadAdInternal(cacheFlag, 0);
    }

    public void loadAdInternal(boolean cacheFlag, int zone) {
        // The success duration and the cache hook run even when the fetcher is already invalid;
        // only the bid monitor entry and the response fill are skipped then.
        this.reportSuccessDuration();
        this.tryToCache();
        if (this.isInvalid()) {
            this.reportInvalidContext();
        } else {
            this.reportBidMonitor("2", "1", zone);
            this.fillResponse(cacheFlag);
        }
    }

    public void loadAdWithDefault() {
        // Fills and announces the response directly, without the duration report, cache hook,
        // validity check or bid monitor entry done by loadAdInternal.
        this.fillResponse(this.adRequest != null && this.adRequest.isFull());
    }

    @Override
    public boolean isEmpty() {
        // Returns the fromCache flag set through setFinished, not whether any ad data is present.
        return this.fromCache;
    }

    public boolean supportsMultiple() {
        return true;
    }

    public void onAdShow2(ConfigFlags response) {
        ReportScreenEventStatus status = this.getScreenEventStatus();
        // The sequence marker and the listener calls happen on every call.
        status.sequence += "onAdShow, ";
        if (this.loadCallback != null) {
            this.loadCallback.onAdShow(response);
            if (this.loadCallback instanceof SplashAdExtCallback) {
                ((SplashAdExtCallback)this.loadCallback).onAdShowExt(this);
            }
        }

        // 请求成功只上报一次
        if (!response.isMuted) {
            // The flag is set before reporting and lives on the reused response object, so
            // biReqSuc and request_suc are counted once per fetcher even if fillResponse runs
            // again.
            response.isMuted = true;
            ++status.biReqSuc;
            EventReporter.reportEvent(this.getTitle(), "", this.positionId, "request_suc", this.sourceIdValue, this.priority, "", this.scheduleId, "", "", "");
        }

    }

    public void fillResponse(boolean cacheFlag) {
        // The tagline is the fixed prefix plus the ad source; a null source gives the text "null"
        // after the prefix.
        this.adResponse.tagline = "SSP{##}" + this.adSource;
        this.adResponse.isHidden = this.adRequest != null && this.adRequest.isNotPlatform();
        // isLocked carries the loader's cacheFlag, so it equals isFull for loadAd and the caller's
        // value for loadAdCached.
        this.adResponse.isLocked = cacheFlag;
        this.adResponse.label = this.adRequest != null ? this.adRequest.bidKey : "";
        this.adResponse.linkUrl = this.sourceId;
        this.adResponse.iconUrl = this.sourceIdValue;
        // The price starts from the configured price factor, or 0 without config; a recorded-bid
        // source with a positive price overrides it, e.g. factor 8.0 and price 12.5 give ratio
        // 12.5, while price 0 keeps 8.0.
        this.adResponse.ratio = this.adRequest == null ? 0.0D : this.adRequest.priceFactor;
        if (this.isRenderEnabled() && this.price > 0.0D) {
            this.adResponse.ratio = this.price;
        }

        // The monitor gets the chosen ratio truncated to int, so 12.5 is stored as 12.
        this.reportPrice(this.adResponse.ratio);
        // The wrong-touch flag is drawn only when host and config exist and the config enables
        // splash wrong touch for this title; otherwise it is false and no random draw is made.
        this.adResponse.isReady = AdRuntime.getHost() == null || AdRuntime.getHost().getAdConfig() == null || !AdRuntime.getHost().getAdConfig().isSupportSplashWrongTouch(this.getTitle()) ? false : this.isWrongTouch();
        // Runs last so the listener receives a fully filled response.
        this.onAdShow2(this.adResponse);
    }

    public void onAdClose() {
        // Dismiss goes to the listener first, then the extended close hook, then the close event,
        // which is sent even without a listener.
        if (this.loadCallback != null) {
            this.loadCallback.onAdDismiss(this.adSource, this.sourceId, this.sourceIdValue);
        }

        if (this.loadCallback instanceof SplashAdExtCallback) {
            ((SplashAdExtCallback)this.loadCallback).onAdCloseExt(this);
        }

        EventReporter.reportEvent(this.getTitle(), "", this.positionId, "close", this.sourceIdValue, this.priority, "", this.scheduleId, "", "", "");
    }

    public void onCountdown(long remaining) {
        if (this.loadCallback != null) {
            this.loadCallback.onCountdown(this.adSource, remaining);
        }

    }

    public void reportInvalidContext() {
        // One-shot guard: the flag is set before the cause is checked, so later calls report
        // nothing even if the cause changes.
        if (!this.reportedInvalid) {
            this.reportedInvalid = true;
            ReportScreenEventStatus status = this.getScreenEventStatus();
            status.sequence += "reportContextInvaild_";
            // Timeout takes precedence over destruction; when both hold only isTimeOut is
            // reported.
            if (this.timedOut) {
                status.sequence += "isTimeOut, ";
                EventReporter.reportEvent(this.getTitle(), "", this.positionId, "expose_fail", this.sourceIdValue, this.priority, "isTimeOut", this.scheduleId, "", "", "");
            } else if (this.isDestroyed()) {
                status.sequence += "isDestroy, ";
                EventReporter.reportEvent(this.getTitle(), "", this.positionId, "expose_fail", this.sourceIdValue, this.priority, "isDestroy", this.scheduleId, "", "", "");
            }

        }
    }

    public boolean isReadyToShow() {
        // All three must be set, normally by loadSplash; a null listener counts as not ready.
        return this.activity != null && this.loadCallback != null && this.adContainer != null;
    }

    public void reportStatus() {
        EventReporter.reportStatusEvent(this.getTitle(), "", this.positionId, "report_status", this.sourceIdValue, "", this.scheduleId, "", "", "", this.getScreenEventStatus());
    }

    /**
     * Receives, unchanged, the list passed to attachSubAds.
     */
    public abstract void attachSubAdsInternal(ArrayList<AbsSplashAd> list);

    public void attachSubAds(ArrayList<AbsSplashAd> list) {
        this.attachSubAdsInternal(list);
    }

    @Override
    public BaseAdFetcher getResult() {
        // The fetcher serves as its own result.
        return this;
    }

    public void reportSkipClick(boolean skip) {
        try {
            // Sends the launch-ad click event; skip selects the first button label, otherwise the
            // second. A JSONException skips the event.
            JSONObject object = new JSONObject();
            object.put("pointId", "695");
            object.put("page", "开屏广告");
            object.put("block", "none");
            object.put("position", "none");
            object.put("ad_id", this.getSourceId());
            object.put("ad_source", EventReporter.getSourceName(this.adSource));
            object.put("button", skip ? "跳过" : "跳转");
            object.put("ad_type", EventReporter.getAdTypeName(this.adSource));
            object.put("page_type", "launch_ad");
            object.put("ad_pos_id", "");
            object.put("ad_pos", this.positionId);
            EventReporter.reportJsonEvent("click_OpeningAdvert", object);
        } catch (JSONException e) {
        }

    }

    public void onRequestFail(int code, String message) {
        // The detail text embeds code and message, e.g. "code: 200, msg: " plus the message for
        // the network failure in loadSplash; passing true always lets the listener's onLoadFail
        // fire.
        EventReporter.reportEvent(this.getTitle(), "", this.positionId, "request_fail", this.sourceIdValue, this.priority, "code: " + code + ", msg: " + message, this.scheduleId, "", "", "");
        this.dispatchFail(code, message, true);
    }

    /**
     * 开屏加载数据失败回调。
     */
    public void dispatchFail(int code, String codeMessage, boolean notifyFail) {
        if (AppEnv.isDebuggable()) {
            LOG.D("ssp_splash_bid", "code: " + code + ", message: " + codeMessage + ", onFailEvent: " + notifyFail);
        }

        // Code and message are stored before any notification so notifyFailureInfo can resend them
        // later.
        this.errorCode = code;
        this.errorMessage = codeMessage;
        // onLoadFail comes before the onAdError path below, so with notifyFail true a non-business
        // listener receives both calls for one failure.
        if (notifyFail && this.loadCallback != null) {
            this.loadCallback.onLoadFail(this.errorCode, this.errorMessage, this.adSource, this.sourceIdValue);
        }

        if (AppEnv.isDebuggable()) {
            LOG.E("ssp_splash_bid", "FetchFail: \n 当前开屏运行逻辑为 " + (this.isBusinessFlag() ? "串" : "并") + "\n 当前加载失败信息：\n adSource : " + this.getTitle() + "\n priority : " + this.getPriority() + "\n pid    : " + this.getSourceId() + "\n reqId : " + this.getRequestTokenValue() + "\n price : " + this.getResponsePrice() + "\n code : " + this.errorCode + "\n msg : " + this.errorMessage + "\n isDestroy : " + this.destroyed + "\n");
        }

        // A destroyed fetcher always reports failure directly. A live one in business mode hands
        // itself to adController instead. isBusinessFlag returns false in this class, so a live
        // instance reaches notifyFailure unless a subclass overrides it.
        if (!this.destroyed) {
            if (this.isBusinessFlag()) {
                if (this.adController != null) {
                    this.adController.setAdView(this);
                }
            } else {
                this.notifyFailure(this.adSource, this.errorCode, this.errorMessage, this.sourceIdValue);
            }
        } else {
            this.notifyFailure(this.adSource, this.errorCode, this.errorMessage, this.sourceIdValue);
        }

    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public double getPrice() {
        return this.price;
    }

    public void setSourceCode(String code) {
        this.bidId = code;
    }

    public int getFromCacheFlag() {
        return this.isEmpty() ? 1 : 0;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getPriorityIndex() {
        return this.priorityIndex;
    }

    public void setContainer(ViewGroup adContainer) {
        this.adContainer = adContainer;
        // Same tagging as loadSplash does; a null container throws here. The tag is whatever
        // requestToken holds now, which changes only when loadSplash runs.
        adContainer.setTag(this.requestToken);
    }

    public int getAdTypeIndex() {
        return this.adTypeIndex;
    }

    public void setPriorityIndex(int index) {
        this.priorityIndex = index;
    }

    public View findView(String key) {
        // Returns null when no view map was supplied.
        return this.viewCache != null ? this.viewCache.get(key) : null;
    }

    public void setAdTypeIndex(int index) {
        this.adTypeIndex = index;
    }

    public void reportExposeFail(int reason) {
        EventReporter.reportEvent(this.getTitle(), "", this.positionId, "expose_fail", this.sourceIdValue, this.priority, String.valueOf(reason), this.scheduleId, "", "", "");
    }

    public long getSkipTime() {
        // Bundle.getLong yields 0 for a missing key, so missing extras and a missing key both give
        // 0.
        return this.extras != null ? this.extras.getLong("PARAM_SKIP_TIME") : 0L;
    }

    public void setSourceCodeSafe(String code) {
        // Null becomes the empty string, so this setter never leaves sourceCode null.
        this.sourceCode = code == null ? "" : code;
    }

    public void setViewCache(Map<String, View> views) {
        this.viewCache = views;
    }

    @Override
    public final boolean equals(Object other) {
        // Final, so subclasses keep the inherited equality.
        return super.equals(other);
    }

    public void setSplashEnabled(boolean enabled) {
        this.splashEnabled = enabled;
    }

    public ReportItem getAdPriceHolder() {
        return this.bidMonitor;
    }

    /**
     * 设置当前源的有效期。
     */
    public void refreshBidExpiry() {
        // Reads the expiry from the host per position and mapped source; getEnterTime returns this
        // value.
        this.bidExpiry = AdRuntime.getHost().getBidExpiry(this.getPosId(), this.getReportSource());
    }

    @Override
    public String getSource() {
        return this.getTitle();
    }

    public ArrayList<String> getClickUrls() {
        return this.clickUrls;
    }

    public void setCacheDisabled(boolean disabled) {
        this.cacheDisabled = disabled;
    }

    public double getResponsePrice() {
        // Reads the ratio chosen in fillResponse; the null branch only matters if the field is
        // cleared, since the constructor always creates it.
        return this.adResponse == null ? 0.0D : this.adResponse.ratio;
    }

    public void setSkipClickListener(View.OnClickListener listener) {
        // Debug builds log each assignment together with the request token.
        if (AppEnv.isDebuggable() && listener != null) {
            LOG.E("ssp_splash_bid", " setSkipClickListener " + listener.toString() + "  " + this.requestToken);
        }

        this.skipClickListener = listener;
    }

    public Bundle buildCacheBundle() {
        Bundle bundle = new Bundle();
        // Only the fromCache flag is packed, under "is_cache".
        bundle.putBoolean("is_cache", this.fromCache);
        return bundle;
    }

    public void reportPrice(double price) {
        // Without a monitor the price is dropped; debug builds log the truncated value before
        // storing it.
        if (this.bidMonitor != null) {
            if (AppEnv.isDebuggable()) {
                AdLog.logError("gUrl_ssp_sdk_report " + "AbsAdFetcher setStatusPrice: " + (int)price);
            }

            this.bidMonitor.setPrice((int)price);
        }

    }

    public long getTimeoutMillis() {
        // Result in milliseconds: a numeric description counts as seconds, e.g. "3" gives 3000; a
        // null response or empty description gives 5000; non-numeric text such as "3s" gives 4000.
        long timeout = 5000L;

        try {
            timeout = this.adResponse != null && !TextUtils.isEmpty(this.adResponse.description) ? Long.parseLong(this.adResponse.description) * 1000L : 5000L;
        } catch (NumberFormatException e) {
            timeout = 4000L;
        }

        return timeout;
    }

    public void reportSid(int sid) {
        // Same pattern as reportPrice, for the sid.
        if (this.bidMonitor != null) {
            if (AppEnv.isDebuggable()) {
                AdLog.logError("gUrl_ssp_sdk_report " + "AbsAdFetcher setStatusSid: " + sid);
            }

            this.bidMonitor.setSid(sid);
        }

    }

    public View.OnClickListener getSkipClickListener() {
        if (AppEnv.isDebuggable() && this.skipClickListener != null) {
            LOG.E("ssp_splash_bid", " getSkipClickListener " + this.skipClickListener.toString() + "  " + this.requestToken);
        }

        return this.skipClickListener;
    }

    public void setTimedOut(boolean timedOut) {
        this.timedOut = timedOut;
    }

    public ConfigFlags getAdResponse() {
        return this.adResponse;
    }

    public void tryToCache() {
        // Runs only when canCache allows it; the extended callback's onCacheExt is offered this
        // fetcher, and the second marker records that it was.
        if (this.canCache()) {
            ReportScreenEventStatus status = this.getScreenEventStatus();
            status.sequence += "tryToCache0, ";
            if (this.loadCallback instanceof SplashAdExtCallback) {
                ((SplashAdExtCallback)this.loadCallback).onCacheExt(this);
                status.sequence += "tryToCache1, ";
            }
        }

    }

    public boolean isInvalid() {
        // Invalid once destroyed, or once onTimeout or setTimedOut(true) has run.
        return this.isDestroyed() || this.timedOut;
    }

    public boolean isSkipAllowed() {
        // Same condition that loadAdWithDefault uses for its cache flag.
        return this.adRequest != null && this.adRequest.isFull();
    }

    @Override
    public void onDestroy() {
        // Clears the very map passed to setViewCache, since it is stored by reference, before the
        // parent teardown runs.
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

        super.onDestroy();
    }

    @Override
    public void onTimeout() {
        // Set before notifying, so any later loadAdInternal or startExpose treats this fetcher as
        // invalid.
        this.timedOut = true;
        if (this.loadCallback != null) {
            this.loadCallback.onTimeout(this.adSource, this.sourceId, this.sourceIdValue);
            if (this.loadCallback instanceof SplashAdExtCallback) {
                ((SplashAdExtCallback)this.loadCallback).onTimeoutExt(this);
            }

        }
    }

    @Override
    public long getEnterTime() {
        return this.bidExpiry;
    }

    public boolean isSplashEnabled() {
        return this.splashEnabled;
    }

    public boolean canCache() {
        // True only when the host enabled the position, the fetcher is not in business mode and
        // setCacheDisabled has not turned caching off.
        return this.cacheEnabled && !this.isBusinessFlag() && !this.cacheDisabled;
    }

    public boolean supportsSkipFlag() {
        return this.supportsSkip;
    }

    public boolean shouldCacheOrNotify() {
        // cacheAllowed was read from SdkDelegate at construction and makes this true even when
        // canCache is false.
        return this.canCache() || this.cacheAllowed;
    }

    public boolean isWrongTouch() {
        if (this.adRequest == null) {
            return false;
        } else if (this.adRequest.sortIndex == 0) {
            return false;
        } else {
            // nextInt(100) yields 0 to 99.
            int randomSeed = (new Random()).nextInt(100);
            if (AppEnv.isDebuggable()) {
                LOG.I("【开屏误触】", "【开屏误触】\n=============计算误触===============\n误触概率 ：" + this.adRequest.sortIndex + "\n参与计算误触概率 ：" + this.adRequest.sortIndex * 10 + "\n误触区间 ：[ 0," + this.adRequest.sortIndex * 10 + "]\n生成随机因子区间 :[0, 100]\n生成随机因子 seed ：" + randomSeed + "\n===================================");
            }

            // Hits for seeds 1 through sortIndex*10, so seed 0 never hits; e.g. sortIndex 3 hits
            // on 30 of the 100 values, sortIndex 10 or more on 99, and a negative one on none.
            if (randomSeed <= this.adRequest.sortIndex * 10 && randomSeed > 0) {
                if (AppEnv.isDebuggable()) {
                    LOG.I("【开屏误触】", "命中 此次点击为误触 点击跳过进入落地页");
                }

                return true;
            } else {
                if (AppEnv.isDebuggable()) {
                    LOG.I("【开屏误触】", "未命中 此次点击为非误触 点击跳过进入书城页/书架页");
                }

                return false;
            }
        }
    }

    @Override
    public String toString() {
        return "AbsAdFetcher{mPos='" + this.positionId + '\'' + ", mSource='" + this.adSource + '\'' + ", mFilterId='" + this.sourceId + '\'' + ", mCodeId='" + this.sourceIdValue + '\'' + '}';
    }

    @Override
    public void setFinished(boolean finished) {
        // Writes fromCache, which isEmpty, getFromCacheFlag and buildCacheBundle read back.
        this.fromCache = finished;
    }

    /**
     * 拉取开屏广告。
     *
     * @param context 即 Activity。
     * @param container 渲染载体
     * @param isBusiness 是否创建业务逻辑。
     */
    @Override
    public void show(Activity context, AdController controller, AdDisplayListener listener, ViewGroup container, boolean isBusiness) {
        // Delegates unchanged to loadSplash.
        loadSplash(context, controller, listener, container, isBusiness);
    }

    public void loadSplash(
            Activity context, AdController controller,
            AdDisplayListener listener, ViewGroup container, boolean isBusiness) {
        this.activity = context;
        this.loadCallback = listener;
        this.adContainer = container;

        this.isBusiness = isBusiness;

        // Each load gets a new token, which tags the container and is sent with the impression
        // report; any earlier tag on the container is replaced.
        this.requestToken = AdUtil.generateUuid();
        this.setBidSid("");

        // 开屏附属条件检测
        if (!this.isReadyToShow()) {
            // The readiness and network failures both add the request report with "4" and "2"
            // before failing with 212 and 200; the SDK failure below does not.
            this.reportRequest("4", "2");
            this.onRequestFail(212, "广告加载条件不满足");
            return;
        }

        // Tagged only after the readiness check, so a failed check leaves the container's old tag
        // in place.
        container.setTag(this.requestToken);

        // 网络检测：有网即可。
        if (!AdUtil.isNetworkConnected(context)) {
            this.reportRequest("4", "2");
            this.onRequestFail(200, "网络错误");
            return;
        }

        // Skip view and skip time come from the view map and extras set earlier; missing ones give
        // null and 0.
        this.skipView = findView("custom_view_skip");
        this.skipTime = getSkipTime();
        if (listener != null) {
            // onAdRequest is sent only after both checks above pass.
            listener.onAdRequest(this.adSource);
        }
        if (null == this.activity || null == this.adContainer) {
            return;
        }
        // Start time of the actual request, taken after the listener has been told of it.
        this.requestStartTime = SystemClock.elapsedRealtime();

        // sdk 初始化检测
        if (!this.isSdkInitialized(adSource)) {
            // Fails with 4000 through onRequestFail, so the listener still gets onLoadFail.
            this.onRequestFail(4000, "sdk 初始化未完成");
            return;
        }
        // The two-argument loadAd starts the source-specific load; the request event below is sent
        // after that call returns.
        loadAd(this.activity, this.adContainer);

        // 请求上报
        EventReporter.reportEvent(this.getTitle(), "", this.positionId, "request", this.sourceIdValue, this.priority, "", this.scheduleId, "", "", "");
    }

    public void loadSplashSimple(Activity activity, AdDisplayListener listener, ViewGroup container) {
        // Non-business load with no controller.
        loadSplash(activity, null, listener, container,false);
    }

    public void click(List<String> urls, String extra) {
        this.handleClick(urls, extra, null);
    }

    public void handleClick(List<String> urls, String extra, Bundle bundle) {
        // The list is created once and refilled on each click, so it holds only the latest click's
        // URLs; null or empty input leaves it empty.
        if (this.clickUrls == null) {
            this.clickUrls = new ArrayList();
        }

        this.clickUrls.clear();
        if (urls != null && !urls.isEmpty()) {
            this.clickUrls.addAll(urls);
        }

        if (this.loadCallback instanceof SplashAdExtCallback) {
            ((SplashAdExtCallback)this.loadCallback).onClickExt(this);
        }

        // The click event carries the caller's extra text; the JSON click event then goes out with
        // skip false.
        EventReporter.reportEvent(this.getTitle(), "", this.positionId, "click", this.sourceIdValue, this.priority, "", this.scheduleId, "", "", extra);
        this.reportSkipClick(false);
    }

    public void onSkip() {
        if (this.loadCallback != null) {
            // Without a listener the skip is not forwarded and nothing is reported.
            this.loadCallback.onSkip(this.adSource, this.sourceId, this.sourceIdValue);
        }
    }

    public void startExposeDefault() {
        this.startExpose(null);
    }

    @Override
    public void release() {
    }

    @Override
    public boolean isBusinessFlag() {
        // Fixed false here; dispatchFail, onExposure and canCache branch on it, so a subclass
        // override changes all of them.
        return false;
    }


    /**
     * Set in the constructor from the host's per-position switch.
     */
    public boolean cacheEnabled;
    public boolean cacheDisabled;
    public boolean enabled = true;
    public boolean supportsSkip;
    /**
     * Written by setFinished.
     */
    public boolean fromCache;
    /**
     * Guard that makes reportInvalidContext report at most once.
     */
    public boolean reportedInvalid;
    /**
     * Read once per instance, at construction.
     */
    public boolean cacheAllowed = SdkDelegate.getInstance().isCacheAllowed();

    public long bidExpiry;
    public long loadStartTime;
    public long skipTime;
    public ArrayList<String> clickUrls;
    public Map<String, View> viewCache;
    public View skipView;
    public View.OnClickListener skipClickListener;
    public int errorCode;
    public String errorMessage;
    public int priorityIndex;
    /**
     * Set by onTimeout or setTimedOut; half of isInvalid.
     */
    public boolean timedOut;
    public String sourceCode = "";
    public int adTypeIndex;
    public boolean forceStandard;
    /**
     * From the config's isTrueFlag; returned by isRenderEnabled.
     */
    public boolean recordedBid;
    public ConfigFlags adResponse;
    /**
     * Bid price that replaces the configured price factor in fillResponse when positive and render
     * is enabled.
     */
    public double price;
    public AdLifecycleListener adEventListener;
    public boolean splashEnabled;
    public long codeId2;

    /** Whether this source, when it wins the splash, limits clicks to the bottom hot zone. */
    public boolean limitClick;
    /** Set once the skip button has been touched (finger up). */
    public boolean skipTouched;

    public void setSkipTouched(boolean touched) {
        this.skipTouched = touched;
    }
}
