/*
 * Base for splash fetchers that report to an AdCallback. show checks that an activity and callback
 * are present and that the network is up, failing through onRequestFail with 212 or 200. Otherwise
 * it posts to the main thread, where prepareFetch reports the request, the SDK check can fail with
 * 4000, and the subclass's startLoad begins. Failures store their code and message. When the
 * fetcher is destroyed they go to notifyFailure; otherwise the fetcher is handed to the
 * AdController through setAdView, and retryNotifyFailure replays the stored error. reportClick,
 * reportExpose and setupStatusInfo forward to the callback and send the click, exposure and
 * request-success reports.
 */
package ad.fetch;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import com.torbedor.utils.LOG;

import ad.AdController;
import ad.config2.ConfigFlags;
import ad.config2.PlacementCfg;
import ad.store.AdRuntime;
import ad.util.AdUtil;
import ad.util.AppEnv;

import ad.callback.AdCallback;
import ad.listener.AdLifecycleListener;

import sdk.report.AdReporter;
import sdk.report.EventReporter;

abstract public class SplashAdFetcher extends BaseAdFetcher<AdCallback> {
    public int errorCode;
    /**
     * Created once per fetcher, even without a placement. Its ratio feeds getPriceDouble and
     * exposure pricing, and its isMuted flag limits the request-success event to one send.
     */
    public final ConfigFlags reportInfo;
    public final String logTag = "【插屏广告】";
    public String errorMessage;
    public AdLifecycleListener splashListener;

    /**
     * Copies the same placement fields as SelfRenderAdFetcher except the price, render flag and
     * type code. When the host asks for standard channels, it forces the weight to 1 on the shared
     * config.
     */
    public SplashAdFetcher(String posId, PlacementCfg req) {
        this.positionId = posId;
        this.adRequest = req;
        if (req != null) {
            if(AdRuntime.getHost().getAdConfig().isChannelForceStandard()) {
                req.weight = 1;
            }
            this.adSource = req.adSource;
            this.sourceId = req.sceneKey;
            this.sourceIdValue = req.pkgId;
            this.scheduleId = req.posId;

            this.slotId = req.sceneTag;
            this.adSlotType = req.cfgB;
        }

        reportInfo = new ConfigFlags();
    }

    /**
     * Called from show's posted step; it records the request before the SDK check, so a request is
     * counted even when initialisation then fails.
     */
    public static void prepareFetch(SplashAdFetcher fetcher) {
        fetcher.doRequest();
    }

    private void doRequest() {
        // Request state 1 with bid state 2, the same pair as the base reportRequest().
        reportRequest("1", "2");
        EventReporter.reportAdEvent(
                getAdSource(), "", positionId, "request", sourceIdValue, priority, "", scheduleId, "", "", "");
    }

    @Override
    public void setLoadListener(AdLifecycleListener splashAdListener) {
        this.splashListener = splashAdListener;
    }

    public void onRequestFail(int errorCode, String errorMsg) {
        // The detail field carries the code and message, for example "code: 200, msg: " followed
        // by the network error text.
        EventReporter.reportAdEvent(
                getAdSource(), "", positionId, "request_fail", sourceIdValue, priority, "code: " + errorCode + ", msg: " + errorMsg, scheduleId, "", "", "");

        // Always passes true, which onFetchFailed only logs.
        onFetchFailed(errorCode, errorMsg, true);
        if (AppEnv.isDebuggable()) {
            LOG.I(logTag, "本次请求失败 source : " + getAdSource() + " POS : " + positionId);
        }
    }

    public void onFetchFailed(int code, String message, boolean asSourceId) {
        if (AppEnv.isDebuggable()) {
            LOG.D("SplashFetchFail", "code: " + code + ", message: " + message + ", asSourceId: " + this.sourceIdValue + ", onFailEvent: " + asSourceId);
        }
        // Kept so that retryNotifyFailure can replay the same failure later.
        this.errorCode = code;
        this.errorMessage = message;

        if(AppEnv.isDebuggable()){
            LOG.E("ssp_splash_bid", "FetchFail: "
                    + "\n 当前开屏运行逻辑为 " + "串"
                    + "\n 当前加载失败信息："
                    + "\n priority : " + getPriority()
                    + "\n adSource : " + getAdSource()
                    + "\n reqId : " + getRequestTokenValue()
                    + "\n isDestroy : " + this.destroyed
                    + "\n");
        }
        // 已销毁时直接回调失败，否则交给控制器处理
        if (this.destroyed) {
            // notifyFailure reaches loadCallback only if it is still set; if onDestroy cleared it,
            // nothing is called.
            notifyFailure(adSource, this.errorCode, this.errorMessage, sourceIdValue);
        } else {
            AdController adController = this.adController;
            if (adController != null) {
                // The controller receives this fetcher, whose stored errorCode and errorMessage
                // remain available through retryNotifyFailure.
                adController.setAdView(this);
            }
        }
    }

    public double getPriceDouble() {
        return reportInfo == null ? 0d : reportInfo.ratio;
    }

    /**
     * Both must be set; show fails with 212 when either is missing.
     */
    public boolean isReadyToShow() {
        return (this.activity != null) && (this.loadCallback != null);
    }

    @Override
    public void show(Activity activity, AdController adController, AdCallback adListener, ViewGroup adContainer, boolean useBidContainer) {
        this.activity = activity;
        this.loadCallback = adListener;
        // Each show gets a fresh token, used as the request id in the click and exposure URL
        // reports.
        this.requestToken = AdUtil.generateUuid();
        setBidSid("");

        if (!isReadyToShow()) {
            reportRequest("4", "2");
            onRequestFail(212, "广告加载条件不满足");
            return;
        }
        if (!AdUtil.isNetworkConnected(activity)) {
            reportRequest("4", "2");
            onRequestFail(200, "网络错误");
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A null activity here, as after onDestroy, skips the load without any
                    // callback.
                    if (SplashAdFetcher.this.activity != null) {
                        prepareFetch(SplashAdFetcher.this);
                        if (!isSdkInitialized(adSource)) {
                            onRequestFail(4000, "sdk 初始化未完成");
                            return;
                        }
                        startLoad(SplashAdFetcher.this.activity);
                    }

                }
            });
        }
    }

    public abstract void startLoad(Activity activity);

    public abstract void showAd(Activity activity);

    public void reportClick() {
        if (loadCallback != null) {
            loadCallback.onAdClick();
        }

        // The next line reads adRequest.adName without a guard, so reportClick and reportExpose
        // need a placement.
        AdReporter.reportClickUrl(positionId, this.getRequestTokenValue(), this.getTrackUrls(), getAdSource());
        EventReporter.reportAdEvent(adSource, "", adRequest.adName, "click", getSourceId(), getPriority(), "", getScheduleId(), "", "", "");
    }

    public void reportExpose() {
        if (loadCallback != null) {
            loadCallback.onAdShow();
        }

        // The price sent is reportInfo.ratio, which is 0 until setupStatusInfo fills it.
        AdReporter.reportImpUrlWithPrice(positionId, this.getRequestTokenValue(), this.getExposeUrls(), getAdSource(), getPriceDouble());

        EventReporter.reportAdEvent(adSource, "", adRequest.adName, "expose", getSourceId(), getPriority(), "", getScheduleId(), "", "", "");
        AdLifecycleListener splashListener = this.splashListener;
        if (splashListener != null) {
            // The exposure listener receives the codeId set through setCoverUrl.
            splashListener.onAdExposed(getCodeId());
        }
    }

    public void retryNotifyFailure() {
        notifyFailure(adSource, errorCode, errorMessage, sourceIdValue);
    }

    /**
     * Only the code and message reach loadCallback.onAdFail; nothing happens when the callback is
     * null.
     */
    private void notifyFailure(String adSource, int errorCode, String errorMessage, String sourceIdValue) {
        if (loadCallback != null) {
            loadCallback.onAdFail(errorCode, errorMessage);
        }
    }

    /**
     * False without a callback; otherwise the callback decides.
     */
    public boolean isAdAvailable() {
        if (loadCallback != null) {
            return loadCallback.isAdValid();
        }

        return false;
    }

    public void setupStatusInfo() {
        reportInfo.tagline = "SSP{##}" + adSource;
        reportInfo.isHidden = adRequest != null && adRequest.isNotPlatform();
        reportInfo.isLocked = adRequest != null && adRequest.isFull();
        reportInfo.label = adRequest != null ? adRequest.bidKey : "";
        reportInfo.linkUrl = sourceId;
        reportInfo.iconUrl = sourceIdValue;
        // For example, priceFactor 35.6 gives ratio 35.6 and, through setStatusPrice's int cast, a
        // monitor price of 35; without a placement both are 0.
        reportInfo.ratio = adRequest == null ? 0 : adRequest.priceFactor;
        setStatusPrice(reportInfo.ratio);
        reportInfo.isReady = false;
        reportRequestSuccess(reportInfo);
    }

    public void reportRequestSuccess(ConfigFlags info) {
        // The monitor update runs on every call. Only the request_suc event is guarded by
        // info.isMuted, so a second call with the same flags sends no event.
        reportRequest("2", "1");
        // 请求成功只上报一次
        if (info.isMuted) {
            return;
        }
        info.isMuted = true;
        EventReporter.reportAdEvent(
                getAdSource(), "", positionId, "request_suc", sourceIdValue, priority, "", scheduleId, "", "", "");
    }

    public void setStatusPrice(double price) {
        if (bidMonitor != null) {
            if (AppEnv.isDebuggable()) {
                Log.e("ssp_sdk_report", "gUrl_AbsAdFetcher setStatusPrice: " + (int) price);
            }
            bidMonitor.setPrice((int) price);
        }
    }

    @Override
    public void onTimeout() {
        // Forwards the timeout to loadCallback when one is set; unlike SelfRenderAdFetcher, no
        // flag is kept.
        if (loadCallback != null) {
            loadCallback.onTimeout();
        }
    }
}
