/*
 * Loads one self-rendered native ad through the com.qq.e NativeUnifiedAD SDK for a placement, with
 * a GdtNativeListener receiving the results. Apart from loadAd, the class mostly re-exposes
 * inherited fields (requestToken, destroyed, loadCallback, adRequest, adPrice, positionId,
 * adSource) and methods (fail, runOnMain, reportSuccessDuration) under several names. The listener
 * and FeedLoadTask call these names. Many accessors return the same field, so editing one changes
 * only the callers that use that particular name.
 */
package ads.csj;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.torbedor.utils.LOG;

import ad.config2.PlacementCfg;
import ad.fetch.SelfRenderAdFetcher;
import ad.util.AppEnv;

import java.util.List;

/**
 * 广点通 -->自渲染广告
 */
public class GdtSelfRenderFetcher extends SelfRenderAdFetcher {

    /**
     * Public because the listener and FeedLoadTask build their log tags from it.
     */
    public final String gdtLogTag = "ssp_GDTSelfRenderFetcher";

    public GdtSelfRenderFetcher(String asSourceId, PlacementCfg placementCfg) {
        super(asSourceId, placementCfg);
    }

    @Override
    public void loadAd(Activity adActivity, ViewGroup adContainer) {
        try {
            // The listener keeps this fetcher and the container for later callbacks; any exception
            // from building the SDK object is caught below.
            NativeUnifiedAD nativeUnifiedAD = new NativeUnifiedAD(adActivity, getSourceId(), new GdtNativeListener(this, adContainer));
            nativeUnifiedAD.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
            if(AppEnv.isDebuggable()==true)
            {
                LOG.D(gdtLogTag, "开始请求");
            }
            // The request start is marked before loadData, so the duration later reported by
            // markLoading spans the SDK request.
            markRequestStart();
            nativeUnifiedAD.loadData(1); // 加载的广告数目
        } catch (Throwable e) {
            if(AppEnv.isDebuggable()==true)
            {
                LOG.D(gdtLogTag + "_NativeUnifiedAD EXC", e.getMessage());
            }
            fail(202, "资源错误");
        }
    }



    @Override
    public void failAndTryLoadNext(int code, String message, boolean canRepeatLoad) {
        if(AppEnv.isDebuggable()==true)
        {
            LOG.D(gdtLogTag, "failAndTryLoadNext: code: " + code + ", message: " + message + ", asSourceId: " + getSourceId() + ", onFailEvent: " + canRepeatLoad);
        }
        super.failAndTryLoadNext(code, message, canRepeatLoad);
    }

    @Override
    public boolean isTemplateRender() {
        // Returning false marks this fetcher as self-rendered rather than template-rendered.
        return false;
    }

    // An ECPM of -1 means the ad carries no price
    private boolean hasValidEcpm(NativeUnifiedADData data) {
        return data != null && data.getECPM() != -1;
    }

    private boolean hasEcpmLevel(List<NativeUnifiedADData> list) {
        // True only when the first element is non-null and its ECPM level is neither empty nor
        // "0". An empty list would make list.get(0) throw.
        return list != null && list.get(0) != null && !TextUtils.isEmpty(list.get(0).getECPMLevel())
                && !"0".equals(list.get(0).getECPMLevel());
    }

    // Accessors used by GdtNativeListener and FeedLoadTask

    public String getReqId() {
        return requestToken;
    }

    public void failWithCode(int code, String message) {
        fail(code, message);
    }

    public String getReqIdText() {
        return requestToken;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public Object getCallback() {
        return loadCallback;
    }

    public boolean isDestroyedFlag() {
        return destroyed;
    }

    public PlacementCfg getAdInfo() {
        return adRequest;
    }


    /**
     * Exposes the -1 ECPM test so FeedLoadTask can choose between an ad's own price and adPrice.
     */
    public boolean checkEcpm(NativeUnifiedADData data) {
        return hasValidEcpm(data);
    }

    public String getReqIdRaw() {
        return requestToken;
    }

    public void failWithCodeRaw(int code, String message) {
        fail(code, message);
    }

    /**
     * getEcpmValue, getEcpmFallback and getEcpmDefault all return the same adPrice.
     */
    public double getEcpmValue() {
        return adPrice;
    }

    public double getEcpmFallback() {
        return adPrice;
    }

    public double getEcpmDefault() {
        return adPrice;
    }

    public Object getCallbackRaw() {
        return loadCallback;
    }

    public Object getCallbackTarget() {
        return loadCallback;
    }

    public void failWithCodeNoAd(int code, String message) {
        fail(code, message);
    }

    public void failWithCodeNoSource(int code, String message) {
        fail(code, message);
    }

    public void postToWorker(Runnable runnable) {
        // FeedLoadTask is handed to runOnMain, so it runs wherever that base method schedules it.
        runOnMain(runnable);
    }

    public PlacementCfg getAdInfoRaw() {
        return adRequest;
    }

    public String getReqIdForError() {
        return requestToken;
    }

    public void markLoading() {
        // Called by the listener when ads arrive, closing the timing started by markRequestStart.
        reportSuccessDuration();
    }

    public PlacementCfg getAdInfoForBan() {
        return adRequest;
    }

    public String getPosId() {
        return positionId;
    }

    public String getSlotKey() {
        return adSource;
    }

    public PlacementCfg getAdInfoForCode() {
        return adRequest;
    }

    public PlacementCfg getAdInfoForLoad() {
        return adRequest;
    }

    public PlacementCfg getAdInfoForReport() {
        return adRequest;
    }

    public void failWithErrorInfo(int code, String message) {
        fail(code, message);
    }
}
