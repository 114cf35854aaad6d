/*
 * Base for self-rendered fetchers built from a PlacementCfg. show stores the activity, container
 * and callback, then runs its gate checks in order: fill estimate, error-code ban, the
 * controller's position check and network. Each failing gate goes through fail with its own code.
 * Past the gates, show reports a request event and runs a load step, posted to the main thread or
 * run inline according to loadOnMainThread. That step checks the container and SDK initialisation
 * before calling the subclass's loadAd. Every failure goes through failAndTryLoadNext, which
 * reports the duration and calls onFail unless the fetcher is destroyed or the business flag is
 * set.
 */
package ad.fetch;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.torbedor.utils.LOG;
import com.zy.base_module.fetcher.ErrorCodeBanManager;

import ad.AdController;
import ad.config2.PlacementCfg;
import ad.store.AdRuntime;
import ad.util.AdUtil;
import ad.util.AppEnv;

import ad.callback.AdFetchCallback;

import app.runtime.EventCounter;
import app.runtime.SdkDelegate;

import ad.thread.ThreadUtil;

import sdk.report.EventReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * 自渲染广告 基类实现
 */
public abstract class SelfRenderAdFetcher extends BaseAdFetcher<AdFetchCallback> {
    public final String logTag = "ssp_BaseSelfRenderAdFetcher";
    public double adPrice;
    public boolean adReady;
    public String customTag = "";
    public double bidPrice;
    public boolean renderEnabled;
    public boolean needDelayLoad;
    /**
     * Filled from the skip text; tags accumulate across setSkipText calls because this class does
     * not clear the list.
     */
    public List<String> unionPriceTags = new ArrayList<>();


    /**
     * string: 1,2,3,4
     * 解析
     */
    private void parseUnionPriceTags(String valueStr) {

        // For example, "1,2,3" adds "1", "2" and "3". String.split drops trailing empty parts, so
        // "1,2," adds only "1" and "2".
        if (TextUtils.isEmpty(valueStr)) return;
        String[] valueArray = valueStr.split(",");
        if (valueArray != null && valueArray.length > 0) {
            if (AppEnv.isDebuggable()) {
                LOG.I("ssp_unionSdk", "书籍价格标签");
            }
            for (int i = 0; i < valueArray.length; i++) {
                if (AppEnv.isDebuggable()) {
                    LOG.I("ssp_unionSdk", "价格标签 : " + valueArray[i]);
                }
                unionPriceTags.add(valueArray[i]);
            }
        }
    }

    @Override
    public void setSkipText(String skipText) {
        super.setSkipText(skipText);
        // The base setter keeps the raw text; this also splits it into unionPriceTags.
        parseUnionPriceTags(skipText);
    }

    @Override
    public boolean isRenderEnabled() {
        return this.renderEnabled;
    }


    public SelfRenderAdFetcher(String comment, PlacementCfg adContainer) {
        super();
        // 数据的赋值
        this.positionId = comment;
        this.adRequest = adContainer;

        if (adRequest != null) {
            // When the host forces standard channels, the weight is set to 1 on the passed config
            // object itself, so every holder of that config sees the change.
            if(AdRuntime.getHost().getAdConfig().isChannelForceStandard()) {
                adContainer.weight = 1;
            }
            this.adSource = adRequest.adSource;
            this.sourceId = adRequest.sceneKey;
            this.sourceIdValue = adRequest.pkgId;
            this.scheduleId = adRequest.posId;

            this.slotId = adRequest.sceneTag;
            this.adPrice = adRequest.priceFactor;
            this.adSlotType = adRequest.cfgB;
            // The placement's flag decides render mode, which through isRenderEnabled makes
            // setTitle record priority "0".
            this.renderEnabled = adRequest.isTrueFlag();
            this.adSourceTag = this.adRequest.typeCode;
        }
    }

    @Override
    public void markRequestStart() {
        super.markRequestStart();
        // Also counts the request per source id in EventCounter when SdkDelegate enables it.
        if (SdkDelegate.getInstance().isRequestCountEnabled()) {
            EventCounter.getInstance().recordClick(getSourceId());
        }
    }

    public void runOnMain(Runnable runnable) {
        // 延迟加载且处于主线程时交给线程工具执行
        if (isDelayLoad() && Looper.getMainLooper() == Looper.myLooper()) {
            ThreadUtil.execute(runnable);
        } else {
            runnable.run();
        }
    }

    public void fail(int code, String msg) {
        failAndTryLoadNext(code, msg, true);
    }

    public void failAndTryLoadNext(final int code, final String message, final boolean isAlbum) {
        // The duration is reported on the caller's thread before the callback is dispatched;
        // isAlbum appears only in the debug log.
        reportRequestDuration(false, message);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (AppEnv.isDebuggable()) {
                    LOG.D(logTag, "failAndTryLoadNext: 投放id: "+(adRequest != null ? adRequest.posId : null)+", code: " + code + ", message: " + message + ", asSourceId: " + getSourceId() + ", onFailEvent: " + isAlbum + " isDestroy " + destroyed+" mBusiness "+isBusinessFlag());
                }
                // A destroyed or business-flagged fetcher fails silently; only otherwise does
                // loadCallback get onFail.
                if (destroyed) {

                } else if (isBusinessFlag()) {

                } else {
                    if (loadCallback != null) {
                        loadCallback.onFail(code, message);
                    }
                }
            }
        });
    }

    /**
     * True for template (express) rendered ads, which the SDK draws itself.
     */
    public boolean isTemplateRender() {
        return false;
    }

    public boolean isPreloadEnabled() {
        return false;
    }

    public boolean loadOnMainThread() {
        return true;
    }

    public double getBidPriceValue() {
        return bidPrice;
    }

    public boolean isDelayLoad() {
        return needDelayLoad;
    }

    public boolean isAdReady() {
        return adReady;
    }

    public boolean timedOut;

    @Override
    public void show(Activity activity, AdController listener, AdFetchCallback adListener, ViewGroup adContainer, boolean mBusiness) {
        // Resets per-show state: the timeout flag and the bid sid are cleared, and the business
        // flag is taken from mBusiness.
        timedOut = false;
        this.activity = activity;
        this.adContainer = adContainer;
        this.loadCallback = adListener;
        setMuted(mBusiness);
        setBidSid("");
        //检查代码位数据
        if (adRequest != null) {
            // The algorithm config is applied before pickRate is read, so the fill estimate below
            // reflects it.
            this.adRequest.applyOptAlgo();

            // A pick rate of 2 means the estimate forbids this request, which fails with 197.
            if (adRequest.pickRate() == 2) {
                fail(197, "代码位id-sdk填充率预估不可请求");
                return;
            }

            if(ErrorCodeBanManager.isBanned(this.positionId, this.adSource, adRequest.posId, adRequest.getDelayMillis(), adRequest.getTimeRanges())){
                fail(198, "代码位id-错误码禁用控制");
                return;
            }
        }

        //检查代码位
        if (listener != null && !listener.checkPosition(this.positionId, this.adSource, this.sourceIdValue)) {

            fail(199, "代码位id控制");
            return;
        }

        // 网络错误
        if (!AdUtil.isNetworkConnected(activity)) {
            // Only the network failure also records request state 4 with bid state 2 in the
            // monitor before failing with 200.
            reportRequest("4", "2");
            fail(200, "网络错误");
            return;
        }
        EventReporter.reportAdEvent(
                getAdSource(), "", positionId, "request", sourceIdValue, priority, "", scheduleId, "", "", "");

        // needDelayLoad is raised only when the subclass loads off the main thread and show itself
        // was called off it. runOnMain then moves later failure handling from the main thread to
        // ThreadUtil.
        if (!loadOnMainThread() && Looper.getMainLooper() != Looper.myLooper()) {
            needDelayLoad = true;
        }

        Runnable initAdRunnable = new Runnable() {
            @Override
            public void run() {
                // A null activity after teardown ends the step with no callback. The container is
                // required only while no ad is ready yet (4001), and the SDK for adSource must
                // have initialised (4000).
                if (SelfRenderAdFetcher.this.activity != null) {
                    if (!isAdReady()) {
                        if (SelfRenderAdFetcher.this.adContainer == null) {
                            // 容器为空 错误
                            fail(4001, "广告容器为空");
                            return;
                        }
                    }

                    if (!isSdkInitialized(adSource)) {
                        fail(4000, "sdk 初始化未完成");
                        return;
                    }
                    loadAd(SelfRenderAdFetcher.this.activity, SelfRenderAdFetcher.this.adContainer);

                }
            }
        };

        if (loadOnMainThread()) {
            Handler handler = new Handler(Looper.getMainLooper());
            // Posting defers the load to the main looper even when show is already running on it.
            handler.post(initAdRunnable);
        } else {
            initAdRunnable.run();
        }
    }


    public void setBidPrice(double bidPrice) {
        this.bidPrice = bidPrice;
        if (bidMonitor != null) {
            // The monitor takes an int price, so 12.9 is stored as 12.
            this.bidMonitor.setPrice((int)bidPrice);
        }
    }

    public void setCustomTag(String customTag) {
        // Null becomes "", so this setter never stores null.
        this.customTag = customTag == null ? "" : customTag;
    }

    public void setAdReady(boolean adReady) {
        this.adReady = adReady;
    }

    @Override
    public void onTimeout() {
        // Only sets the flag that show clears; no callback is made here.
        timedOut = true;
    }
}
