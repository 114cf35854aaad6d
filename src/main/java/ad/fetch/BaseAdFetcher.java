/*
 * Holds the per-request state shared by ad fetchers: position and source identifiers, the
 * PlacementCfg in adRequest, the host Activity and container, and a load callback of type T chosen
 * by each subclass. Most getters read straight through adRequest and fall back to null, zero, -1,
 * "0", "" or an empty list when it is absent. Reporting runs in two strands. markRequestStart and
 * reportRequestDuration time one request and send one duration event. The reportRequest and
 * reportBidMonitor family write states into bidMonitor and append a trace to the lazily created
 * screenEventStatus. onDestroy clears the held views and callback and sets destroyed, which
 * subclasses check before calling back.
 */
package ad.fetch;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.zy.base_module.model.ReportScreenEventStatus;

import ad.AdController;
import ad.AdPresenter;
import ad.config.AdConfig;
import ad.config.AppHost;
import ad.config2.PlacementCfg;
import ad.store.AdRuntime;
import ad.util.AdLog;
import ad.util.AppEnv;

import app.runtime.SdkDelegate;

import ad.listener.AdLifecycleListener;

import ad.report.ReportItem;

import sdk.report.EventReporter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * T is the callback type kept in loadCallback; getLoadedAd returns it and onDestroy drops it.
 */
public abstract class BaseAdFetcher<T> implements AdPresenter<T> {
    public int adWidth;
    public int reportStatus;
    public long requestStartTime;
    public int adSlotType;
    public String adSourceTag;
    public String bidId;
    /**
     * Created on first use by getScreenEventStatus; volatile so the instance set there is visible
     * to other threads.
     */
    public volatile ReportScreenEventStatus screenEventStatus;
    public String positionId;
    public String adSource;
    public String channelCode;
    public String sourceId;
    /**
     * Set by onDestroy; subclasses read it from work posted to the main thread, hence volatile.
     */
    public volatile boolean destroyed;
    public Activity activity;
    public ViewGroup adContainer;
    public AdController adController;
    /**
     * May be null; each read-through getter below guards against that.
     */
    public PlacementCfg adRequest;
    public Bundle extras;
    public volatile T loadCallback;
    public String sourceIdValue;
    public String scheduleId;
    public boolean isBusiness;
    public String priority;
    public String auctionId;
    public String codeId;
    public String traceId;
    public String slotId;
    public String requestToken;
    public String bidSid;
    /**
     * setBidStatus dereferences this, so setBidMonitor must be called before it.
     * reportBidMonitorDetail and the subclasses' price setters skip the monitor when it is null.
     */
    public ReportItem bidMonitor;//上报对象
    public String skipText;
    public boolean isLoading;
    public boolean isBiddingEnabled;
    public int retryCount;

    /**
     * False here; SelfRenderAdFetcher overrides it. When true, setTitle stores "0" as the priority
     * and reportBidMonitorDetail copies the flag into the monitor.
     */
    public boolean isRenderEnabled() {
        return false;
    }

    public abstract void loadAd(Activity activity, ViewGroup viewGroup);

    public String getBidSid() {
        return bidSid;
    }

    public void setBidSid(String bidSid) {
        this.bidSid = bidSid;
    }


    /** The placement's cache minutes (its cfgA), which the cache pools take as the ads' expiry. */
    @Override
    public void setCountdown(int adWidth) {
        this.adWidth = adWidth;
    }

    public int getReportStatus() {
        return reportStatus;
    }

    @Override
    public void setAdListener(AdController adController) {
        this.adController = adController;
    }

    public String getCodeId() {
        return codeId;
    }

    @Override
    public void setLoadListener(AdLifecycleListener splashListener) {

    }

    /**
     * The id given here is kept as traceId and read back by getTraceId, not stored as positionId.
     */
    @Override
    public void setPosId(String posId) {
        this.traceId = posId;
    }

    public String getTraceId() {
        return traceId;
    }

    /**
     * Returns positionId, the same value as getPosId and getAdPosition; reportRequestDuration
     * sends it as ad_pos.
     */
    @Override
    public String getCoverUrl() {
        return positionId;
    }

    public void setRequestToken(String requestToken) {
        this.requestToken = requestToken;
    }

    public String getRequestTokenValue() {
        return requestToken;
    }

    /**
     * The flag stored here is read back by isChecked and isBiddingEnabledFlag.
     */
    @Override
    public void setVisible(boolean visible) {
        this.isBiddingEnabled = visible;
    }

    @Override
    public boolean isVisible() {
        // True only when a placement is set and it reports a rate.
        return adRequest != null && adRequest.hasRate();
    }

    @Override
    public void setClickable(boolean clickable) {
        this.isLoading = clickable;
    }

    /**
     * Forwards to bidMonitor without a null check, so setBidMonitor must come first.
     */
    public void setBidStatus(int bidStatus) {
        this.bidMonitor.setBidStatus(bidStatus);
    }

    @Override
    public void setProgress(int progress) {
        this.retryCount = progress;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Stored as isBusiness; SelfRenderAdFetcher's failure path skips the load callback while it is
     * true.
     */
    @Override
    public void setMuted(boolean mute) {
        this.isBusiness = mute;
    }

    @Override
    public void setCoverUrl(String coverUrl) {
        this.codeId = coverUrl;
    }

    /**
     * Read-through getters: each returns null or zero when adRequest is absent.
     */
    public String getPriceRule() {
        return adRequest != null ? adRequest.channel : null;
    }

    public String getBidRank() {
        return adRequest != null ? adRequest.slotKey : null;
    }

    public int getBidType() {
        return adRequest != null ? adRequest.retryCount : 0;
    }

    /**
     * Returns -1 rather than 0 when there is no placement.
     */
    public int getAdIndex() {
        return adRequest != null ? adRequest.getRate() : -1;
    }

    /** The position's cache size (posCfg.cacheNumber), which the cache pools fill up to. */
    @Override
    public void setOrientation2(int reportStatus) {
        this.reportStatus = reportStatus;
    }

    public Activity getActivity() {
        return this.activity;
    }

    public int getAdWidth() {
        return this.adWidth;
    }

    /**
     * A render-enabled fetcher ignores the title and records "0". Otherwise the title becomes the
     * priority, so setTitle("3") gives priority "3".
     */
    @Override
    public void setTitle(String title) {
        this.priority = isRenderEnabled() ? "0" : title;
    }

    public String getPriority() {
        return priority;
    }

    @Override
    public void setSkipText(String skipText) {
        this.skipText = skipText;
    }

    @Override
    public void setTag(String tag) {
        this.channelCode = tag;
    }

    public String getChannelCode() {
        return channelCode;
    }

    @Override
    public void setButtonText(String buttonText) {
        this.auctionId = buttonText;
    }

    public String getAuctionId() {
        return auctionId;
    }

    public String getAdUnitId() {
        return adRequest != null ? adRequest.cover : null;
    }

    public int getAdSlotType() {
        return adSlotType;
    }

    public int getAdHeight() {
        return adRequest != null ? adRequest.computeHash() : 0;
    }

    public String getBrand() {
        return adRequest != null ? adRequest.brand : null;
    }

    public PlacementCfg.AlgoCfg getSlotInfo() {
        return adRequest != null ? adRequest.algoCfg : null;
    }

    /**
     * Falls back to the string "0", not null, when no placement is set.
     */
    public String getAlbumId() {
        return adRequest != null ? adRequest.typeCode : "0";
    }

    public String getMaterialUrl() {
        return adRequest != null ? adRequest.extraJson : null;
    }

    /**
     * Without a placement a new empty list is returned; with one, the config's blockList field
     * itself.
     */
    public List<String> getNoticeUrls() {
        return adRequest == null ? new ArrayList<String>() : adRequest.blockList;
    }

    /**
     * Unlike getNoticeUrls, this and getExposeUrls return null without a placement;
     * SplashAdFetcher passes them on for click and exposure reporting.
     */
    public List<String> getTrackUrls() {
        return adRequest != null ? adRequest.channelList : null;
    }


    public List<String> getExposeUrls() {
        return adRequest != null ? adRequest.blackList : null;
    }

    public String getCardId() {
        return adRequest != null ? adRequest.region : null;
    }

    /**
     * -1 without a placement; SelfRenderAdFetcher.show refuses to request when pickRate returns 2.
     */
    public int getSlotCount() {
        return adRequest == null ? -1 : adRequest.pickRate();
    }

    public String getTag() {
        return adRequest != null ? adRequest.orientation : null;
    }

    /**
     * Compares against a fixed channel code literal; a null channel code gives false.
     */
    public boolean isVivoCpd() {
        return "ssp#VIVOCPD".equals(getChannelCode());
    }

    public boolean isBusinessFlag() {
        return isBusiness;
    }


    public boolean isChecked() {
        return isBiddingEnabled;
    }

    @Override
    public String getTitle() {
        // ssp 来源优先使用竞价返回的实际来源
        if ("ssp".equals(adSource) && !TextUtils.isEmpty(getBidSid())) {
            // The replacement is written back into adSource, so it sticks. With adSource "ssp" and
            // bidSid "s1", this returns "s1" now and on later calls, even after setBidSid("")
            // clears the bid sid. Subclasses that pass the adSource field to isSdkInitialized also
            // see the replaced value.
            adSource = getBidSid();
        }
        return adSource;
    }

    public String getAdSource() {
        return getTitle();
    }

    public String getPosId() {
        return positionId;
    }

    /**
     * Asks the host's AdConfig whether the SDK for the given source finished initialising; the
     * host is fetched from AdRuntime on each call.
     */
    public boolean isSdkInitialized(String adSource) {
        return getAdConfig().isSdkInitSuccess(adSource);
    }

    public AppHost getAdConfigProvider() {
        return AdRuntime.getHost();
    }

    public AdConfig getAdConfig() {
        return getAdConfigProvider().getAdConfig();
    }

    public ViewGroup getAdContainer() {
        return this.adContainer;
    }

    public T getLoadedAd() {
        return this.loadCallback;
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setBidMonitor(ReportItem reportItem) {
        this.bidMonitor = reportItem;
    }

    public ReportItem getBidMonitor() {
        return bidMonitor;
    }

    /**
     * 标记请求时间
     */
    public void markRequestStart() {
        // elapsedRealtime counts from boot and is not moved by wall-clock changes, so the
        // difference taken in reportRequestDuration stays meaningful.
        this.requestStartTime = SystemClock.elapsedRealtime();
    }

    /**
     * Sends one dev_Advert_Request_Duration event only when both the host config and SdkDelegate
     * enable it. Any exception is swallowed, so reporting never propagates an error to the load
     * path.
     */
    public void reportRequestDuration(boolean isSuccess, String failReason) {
        try {
            if (getAdConfigProvider() != null && getAdConfigProvider().getAdConfig() != null && getAdConfigProvider().getAdConfig().isSupportZyAnalytics()&&
                    SdkDelegate.getInstance().isDurationReportEnabled()) {
                long startTime = requestStartTime;
                // Zero means no request is being timed, either because it was never marked or
                // because it was already reported.
                if (startTime <= 0) {
                    return;
                }
                long endTime = SystemClock.elapsedRealtime();
                // Example: a start at 1000 ms and an end at 1350 ms give duration "350"; a
                // non-positive gap is dropped without sending.
                long duration = endTime - startTime;
                if (duration <= 0) {
                    return;
                }

                JSONObject params = new JSONObject();
                // Success is sent as "1" and failure as "2"; a fail reason is added only for
                // failures with non-empty text.
                params.put("is_success", isSuccess ? "1" : "2");
                if (!isSuccess && !TextUtils.isEmpty(failReason)) {
                    params.put("fail_reason", failReason);
                }
                params.put("ad_type", EventReporter.adTypeOf(getAdSource()));
                params.put("ad_pos", getCoverUrl());
                params.put("ad_pos_id", getSourceId());
                params.put("ad_schedule_id", getScheduleId());
                params.put("ad_source", getAdSource());
                params.put("duration", String.valueOf(duration));
                EventReporter.reportEvent("dev_Advert_Request_Duration", params);

                // Clearing the start time makes a second call a no-op until markRequestStart runs
                // again. When reporting is disabled, the start time is left as it is.
                requestStartTime = 0;
            }
        } catch (Exception ignored) {
        }
    }

    public void reportSuccessDuration() {
        reportRequestDuration(true, null);
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public String getReportUrl() {
        return adRequest != null ? adRequest.subtitle : null;
    }


    public String getRealSourceId() {
        return adRequest != null ? adRequest.cacheKey : null;
    }

    public String getSourceId() {
        return sourceIdValue;
    }

    /**
     * Shorthand with original 0 and preload false, so reportRequest("4", "2") records request
     * state 4 and bid state 2.
     */
    public void reportRequest(String status, String gap) {
        reportBidMonitor(status, gap, 0);
    }

    public void reportBidMonitor(String status, String gap, int original) {
        reportBidMonitorDetail(status, gap, original, false);
    }

    public void reportBidMonitorDetail(String status, String gap, int original, boolean preload) {
        ReportScreenEventStatus ReportScreenEventStatus = getScreenEventStatus();
        // The trace is appended before the null check, so it grows even without a monitor.
        // reportRequest("2", "1") appends "reportBidMonitor0:2-1, " because the 0 is concatenated
        // as text.
        ReportScreenEventStatus.sequence += "reportBidMonitor" + 0 + ":" + status + "-" + gap + ", ";

        if (bidMonitor == null) return;
        try {
            // Both strings must parse as integers. If either fails, the catch sets both states to
            // -1, overwriting a request state already written, and the render, preload and bid
            // fields keep their old values.
            bidMonitor.setRequestState(Integer.parseInt(status));
            bidMonitor.setBidState(Integer.parseInt(gap));
            bidMonitor.setOriginal(original);
            bidMonitor.setRenderEnabled(isRenderEnabled());
            bidMonitor.setPreload(preload);
            bidMonitor.bidId = bidId;
            // Each successful parse also records this fetcher's bidId and sets the bid count to 1.
            bidMonitor.bidNum = 1;

            ReportScreenEventStatus.sequence += "reportBidMonitor1" + ", ";
        } catch (NumberFormatException e) {
            bidMonitor.setRequestState(-1);
            bidMonitor.setBidState(-1);
            bidMonitor.setOriginal(original);
        }
        // The debug log reads the placement's source, so without a placement the method ends right
        // after updating the monitor.
        if (adRequest == null) return;
        if (AppEnv.isDebuggable()) {
            AdLog.logError("gUrl_ssp_sdk_report reportBidMonitor: "
                    + "\n======== 填充信息 ==========\n"
                    + " sid :" + bidMonitor.getSid()
                    + "\n req :" + bidMonitor.getReq()
                    + "\n bid :" + bidMonitor.getBid()
                    + "\n price :" + bidMonitor.getPrice()
                    + "\n cache :" + bidMonitor.getCache()
                    + "\n priority : " + (TextUtils.isEmpty(priority) ? "" : priority)
                    + "\n source : " + (TextUtils.isEmpty(adRequest.adSource) ? "" : adRequest.adSource)
                    + "\n bidId : " + bidId
                    + "\n bidnum : " + bidMonitor.bidNum
                    + "");
        }

    }

    /**
     * Synchronized so that concurrent first calls share one instance; each new trace starts with
     * "v2, ".
     */
    public synchronized ReportScreenEventStatus getScreenEventStatus() {
        if (screenEventStatus == null) {
            screenEventStatus = new ReportScreenEventStatus();
            screenEventStatus.sequence = "v2, ";
        }
        return screenEventStatus;
    }

    /**
     * Releases the activity, callback and container after teardown. The destroyed flag is what the
     * subclass failure paths and posted load steps check.
     */
    @Override
    public void onDestroy() {
        destroyed = true;
        activity = null;
        loadCallback = null;
        adContainer = null;
    }

    @Override
    public void onRestore(Bundle extra) {
        this.extras = extra;
    }

    /**
     * No-op by default.
     */
    @Override
    public void onBiddingResult(boolean isUseBidAdView, ArrayList<AbsSplashAd> resultAdViews) {
    }

    /**
     * Returns an empty string rather than null when no placement is set. The getters from
     * getAdStyle down do the same, except getSlotRank, which gives 0.
     */
    public String getDebugInfo() {
        return adRequest == null ? "" : adRequest.adFormat;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * The request itself, recorded before the load starts: request state 1 with bid state 2.
     */
    public void reportRequest() {
        reportRequest("1", "2");
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public boolean isBiddingEnabledFlag() {
        return isBiddingEnabled;
    }

    public int getAdType() {
        return adSlotType;
    }

    public String getAdPosition() {
        return positionId;
    }

    public String getAdStyle() {
        return adRequest == null ? "" : adRequest.adStyle;
    }

    public String getShowType() {
        return adRequest == null ? "" : adRequest.slotType;
    }

    public Bundle getExtraData() {
        return extras;
    }

    public String getAdChannel() {
        return adRequest == null ? "" : adRequest.channel;
    }

    public String getLayoutType() {
        return adRequest == null ? "" : adRequest.layout;
    }

    public int getSlotRank() {
        return adRequest == null ? 0 : adRequest.rank;
    }
}
