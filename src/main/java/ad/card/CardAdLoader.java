/*
 * Loads self-rendered card ads over HTTP and opens them when they are clicked. A caller gets an
 * instance from init, fills the request fields through the controller setters and calls fetchAd.
 * requestAd builds a GET query from those fields and enqueues it with this object as the HTTP
 * callback. onResponse gives a successful body to a new AdCardLoader, and onAdLoaded turns a list
 * of AdData into NativeAdData2 wrappers for adCallback; every failure path sends an empty result
 * through notifyCallback. bindView records touches on a SelfRenderContainer, and saveState later
 * looks an ad up from a Bundle, copies those touch values onto it and opens it.
 */
package ad.card;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.app.PluginRely;
import com.torbedor.utils.LOG;
import com.zy.base_module.render.SelfRenderContainer;

import callback.ResultCallback;
import ad.listener.AdClickListener;
import ad.config2.SelfRenderDownloadInfo;
import ad.controller.AdController;
import ad.controller.InterstitialController;
import ad.core.AdCardLoader;
import ad.core.AdJumpUtils;
import ad.core.AdLog;
import ad.core.AdReporter;
import ad.core.AdUtils;
import ad.net.HttpCallback2;
import ad.net.HttpClient;
import ad.net.HttpRequest;
import ad.net.HttpResponse2;
import ad.net.HttpTask;
import ad.listener.AdLifecycle;
import ad.model.AdData;
import ad.model.NativeAdData2;
import app.nativead.AdBinder;
import sdk.report.EventReporter;
import ad.util.AdUrls;
import ad.util.AppEnv;
import ad.util.AppUtils;
import ad.util.CommonUtils;
import ad.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自渲染广告入口
 */

public class CardAdLoader implements HttpCallback2, AdLifecycle, InterstitialController {
    public String appId;
    public String publisherId;
    public String userType;
    public String oaid;
    public String priority;
    public String slotId;
    public String pidSign;
    /**
     * Receives every result; destroy clears it, and setCallback and setDownloadListener both write
     * it.
     */
    public ResultCallback adCallback;
    /**
     * Last touch-down and touch-up coordinates as integer strings, written by recordTouch and
     * copied onto the clicked ad in saveState; they stay null until a touch is seen.
     */
    public String touchDownX;
    public String touchDownY;
    public String touchUpX;
    public String touchUpY;
    /**
     * Set to this by init and given to each NativeAdData2 and to loadCards.
     */
    public AdController listener;
    public String sourceType;
    public String channelKey;
    public int pageNumber;
    public String pageExtra;
    public String templateId;
    public WeakReference<Activity> activityRef;
    /**
     * Set by setVisible; when true, showAd may take the deeplink dialog path for ads whose
     * targetType is "1".
     */
    public boolean preloadEnabled;
    /**
     * Taken when requestAd sends, and used only for the debug timing logs in onResponse.
     */
    public long requestStartTime = 0;
    /**
     * Replaced on each successful response; while it is null, parseAdModel returns null and
     * getSlotId returns "".
     */
    public AdCardLoader loader;
    /**
     * Set by destroy and cleared by init; fetchAd does nothing while it is true.
     */
    public boolean destroyed;

    /**
     * Finds the ad a Bundle refers to in the current loader. It needs a non-null bundle, a loader
     * from an earlier successful response and a non-empty "mark". The key joins "position",
     * "pageKey" and "page_number" through AdCardLoader.buildKey, and "place" is passed as the
     * source; missing strings are read as "" and missing ints as 0.
     */
    private AdData parseAdModel(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        if (loader == null) {
            return null;
        }
        String mark = bundle.getString("mark");
        if (StringUtils.isNullString(mark)) {
            return null;
        }
        String type = bundle.getString("position", "");
        String code = bundle.getString("pageKey", "");
        int page = bundle.getInt("page_number", 0);
        int source = bundle.getInt("place");
        return loader.findCard(AdCardLoader.buildKey(type, code, page), mark, source);
    }

    private String getAdUrl() {
        return AdUrls.getAdCardsUrl();
    }

    /**
     * Chooses how to open a clicked ad. With no ad or no targetType it opens directly with the
     * callback passed in. For targetType "1" while preloadEnabled is set and app info is present,
     * it tries a deeplink with LoadTask as the follow-up. Every other case opens with the
     * adCallback field.
     */
    private void showAd(Context context, AdData adData, ResultCallback callback) {
        if (adData == null || StringUtils.isNullString(adData.targetType)) {
            AdJumpUtils.openAd(context, adData, callback);
            return;
        }
        if ("1".equals(adData.targetType) && preloadEnabled) {
            if (adData.hasAppInfo && adData.appInfo != null) {
                AdJumpUtils.tryDeeplink(context, adData, new LoadTask(this, context, adData));
            } else {
                AdJumpUtils.openAd(context, adData, adCallback);
            }
        } else {
            AdJumpUtils.openAd(context, adData, adCallback);
        }
    }

    /**
     * True when there is no activity reference or the activity has been collected; checking
     * activityRef first keeps getContext from dereferencing a null reference.
     */
    private boolean isActivityInvalid() {
        if (activityRef == null) {
            return true;
        }
        Context context = getContext();
        if (context == null) {
            return true;
        }
        return false;
    }

    /**
     * The name is kept in oaid, which requestAd encrypts and sends as "device_oaid".
     */
    @Override
    public void setAppName(String name) {
        oaid = name;
    }

    /**
     * Stored as pidSign and sent under the "pidSign" query key.
     */
    @Override
    public void setPosId(String id) {
        pidSign = id;
    }

    @Override
    public String getSlotId() {
        // Empty until a response has created the loader.
        if (loader != null) {
            return loader.getFirstTag();
        }
        return "";
    }

    @Override
    public void setDesc(String parent) {
        sourceType = parent;
    }

    /**
     * Each failure path here passes an empty array, always wrapped with result code 2.
     */
    @Override
    public void notifyCallback(Object[] input) {
        if (adCallback != null) {
            adCallback.onResult(AdUtils.createResult(2, input));
        }
    }

    @Override
    public void onAdLoaded(List<AdData> ads) {
        // A null or empty list is reported like a failed fetch, with no data.
        if (ads == null || ads.isEmpty()) {
            notifyCallback(new Object[]{});
            return;
        }
        List<NativeAdData2> nativeAdDataList = new ArrayList<>();
        // Each ad is wrapped with listener and stamped with the current channelKey and pageNumber,
        // so two ads give a two-element array in the code 12 result.
        for (int i = 0; i < ads.size(); i++) {
            NativeAdData2 nativeAdData2 = new NativeAdData2(listener);
            nativeAdData2.bindResponse(ads.get(i));
            nativeAdData2.adTag = this.channelKey;
            nativeAdData2.count = this.pageNumber;
            nativeAdDataList.add(nativeAdData2);
        }
        if (adCallback != null) {
            adCallback.onResult(AdUtils.createResult(12, nativeAdDataList.toArray()));
        }
    }

    /**
     * Builds the query from the fields set by the controller setters. An empty userType, oaid or
     * channelKey is sent as an empty string, and oaid is encrypted before it is sent. The GET is
     * enqueued with this object as the callback, so the outcome arrives in onResponse or
     * onRequestFailed.
     */
    public void requestAd(Context context) {
        if (isActivityInvalid()) {
            return;
        }
        if (AppEnv.isDebuggable()) {
            LOG.I("", "");
        }

        HashMap<String, String> params = new HashMap<>();
        AppUtils.buildParams(params, true);
        params.put("pid", this.publisherId);
        params.put("app_id", this.appId);
        params.put("user_type", TextUtils.isEmpty(this.userType) ? "" : this.userType);
        if (AppEnv.isDebuggable() && !TextUtils.isEmpty(oaid)) {
            LOG.I("", "" + this.oaid);
            LOG.I("", "" + CommonUtils.encrypt(oaid));
        }
        params.put("device_oaid", TextUtils.isEmpty(oaid) ? "" : CommonUtils.encrypt(oaid));
        params.put("priority", this.priority);
        params.put("", this.slotId);
        params.put("pidSign", this.pidSign);
        params.put("ch_key", TextUtils.isEmpty(this.channelKey) ? "" : this.channelKey);
        params.put("page_num", String.valueOf(this.pageNumber));
        params.put("", TextUtils.isEmpty(this.pageExtra) ? "" : this.pageExtra);

        requestStartTime = System.currentTimeMillis();
        String requestUrl = PluginRely.appendURLParam(getAdUrl()) + AdUtils.buildQuery(params, false);
        if (AppEnv.isDebuggable()) {
            AdLog.logInfo("ssp_card fetch material: url-->> " + requestUrl);
        }
        HttpRequest request = new HttpRequest(requestUrl, HttpTask.Method.GET, null);
        HttpClient.enqueue(request, this);
    }

    @Override
    public String getPosId() {
        return null;
    }

    @Override
    public void setLabel(String postback) {
        channelKey = postback;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    /**
     * Reports a monitor event for the ad the Bundle names; the lookup gives null when the loader
     * or the mark is missing.
     */
    @Override
    public void restoreState(Bundle savedInstanceState) {
        AdReporter.reportMonitor(parseAdModel(savedInstanceState));
    }

    /**
     * Stored as preloadEnabled, which gates the deeplink path in showAd.
     */
    @Override
    public void setVisible(boolean visible) {
        preloadEnabled = visible;
    }

    /**
     * Clearing the callback means later results reach no one, and destroyed blocks fetchAd until
     * init runs again.
     */
    @Override
    public void destroy() {
        adCallback = null;
        destroyed = true;
    }

    @Override
    public View createView(Activity activity) {
        return null;
    }

    @Override
    public void setShowing(boolean registered) {
    }

    /**
     * Handles a click on the ad the Bundle names. Nothing happens if the ad is not found, and
     * without a network connection a toast is shown instead. When "style" is empty, the material
     * at "ad_index" is applied, showCount is set to 1 for two specific marks and isEnabled is
     * cleared. The recorded touch values are then copied onto the ad before it is opened and the
     * click is reported.
     */
    @Override
    public void saveState(Bundle savedInstanceState) {
        AdData adData = parseAdModel(savedInstanceState);
        if (adData == null) {
            return;
        }
        String style = savedInstanceState.getString("style");
        int check = savedInstanceState.getInt("ad_index");
        if (!AdUtils.isNetworkConnected(getContext())) {
            AdUtils.showToast(getContext(), "");
            return;
        }
        if (TextUtils.isEmpty(style)) {
            AdData.applyIndexedMaterial(adData, check);
            if ("1-11".equals(adData.mark) || "1-12".equals(adData.mark)) {
                adData.showCount = 1;
            }
            adData.isEnabled = false;
        }
        adData.adVisibleRatio = touchDownX;
        adData.adClickRatio = touchDownY;
        adData.adExposeTime = touchUpX;
        adData.adDurationLimit = touchUpY;
        showAd(getContext(), adData, adCallback);
        AdReporter.reportClick(adData);
    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public void setTag(String tag) {
    }

    /**
     * Must run before fetchAd. It holds the activity weakly, stores appId and the publisher id
     * sent as "pid", clears destroyed and makes this object the listener given to loaded ads.
     */
    public CardAdLoader init(Activity activity, String appId, String src) {
        activityRef = new WeakReference(activity);
        this.appId = appId;
        this.publisherId = src;
        destroyed = false;
        listener = this;
        return this;
    }

    @Override
    public void setPlacement(String sub) {
        templateId = sub;
    }

    public void setCallback(ResultCallback callback) {
        adCallback = callback;
    }

    @Override
    public void fetchAd() {
        if (isActivityInvalid() || destroyed) {
            return;
        }
        requestAd(getContext());
    }

    /**
     * Needs init or setActivity first, because activityRef is dereferenced here; returns null once
     * the activity is collected.
     */
    public Context getContext() {
        return activityRef.get();
    }

    @Override
    public void setAutoPlay(boolean autoplay) {
    }

    @Override
    public void setDuration(int playTime) {
    }

    public void setActivity(Activity activity) {
        activityRef = new WeakReference(activity);
    }

    @Override
    public void setTitle(String title) {
    }

    /**
     * The value is kept as priority and sent under the "priority" query key.
     */
    @Override
    public void setCoverUrl(String coverUrl) {
        this.priority = coverUrl;
    }

    @Override
    public void setLandingUrl(String url) {
    }

    @Override
    public void setIconUrl(String url) {
    }

    @Override
    public void setImageUrl(String url) {
    }

    /**
     * Replaces adCallback, the same field that setCallback writes.
     */
    @Override
    public void setDownloadListener(ResultCallback adCallback) {
        this.adCallback = adCallback;
    }

    @Override
    public void setClickable(boolean clickability) {
    }

    @Override
    public void setAdListener(AdClickListener adListener) {
    }

    /**
     * A null response, a 204 and any other non-200 code each end in an empty notifyCallback. A 200
     * body that is empty, or that arrives after the activity is gone, ends the same way. Otherwise
     * a new AdCardLoader replaces the old one and parses the body, so later Bundle lookups search
     * only this latest batch.
     */
    @Override
    public void onResponse(HttpTask task, HttpResponse2 response) {
        if (response == null) {
            if (AppEnv.isDebuggable()) {
                AdLog.logError("Ad fetch response null ");
            }
            notifyCallback(new Object[]{});
            return;
        }
        if (response.getCode() == 204) {
            if (AppEnv.isDebuggable()) {
                AdLog.logError("Ad fetch code error: " + 204);
            }
            notifyCallback(new Object[]{});
            return;
        }
        if (response.getCode() != 200) {
            if (AppEnv.isDebuggable()) {
                AdLog.logError("Ad fetch code error: " + response.getCode());
            }
            notifyCallback(new Object[]{});
            return;
        }
        try {
            long time = System.currentTimeMillis();
            if (AppEnv.isDebuggable()) {
                AdLog.logError("Ad fetch Material begin " + "解析物料前接口耗时 " + (time - requestStartTime));
            }
            String result = response.getBody();
            long time2 = System.currentTimeMillis();
            if (AppEnv.isDebuggable()) {
                AdLog.logError("Ad fetch Material after " + "解析物料后解析耗时 " + (time2 - time));
                AdLog.logError("Ad fetch response: " + result);
            }
            if (StringUtils.isNullString(result) || isActivityInvalid()) {
                if (StringUtils.isNullString(result)) {
                    notifyCallback(new Object[]{});
                    return;
                }
                if (isActivityInvalid()) {
                    notifyCallback(new Object[]{});
                    return;
                }
                return;
            }
            loader = new AdCardLoader(this.sourceType, this.channelKey, this.pageNumber, this);
            loader.loadCards(result, this.appId, this.slotId, this.publisherId, this.templateId, listener);
        } catch (Exception e) {
            if (AppEnv.isDebuggable()) {
                AdLog.logError("Ad fetch Exception: " + e.getMessage());
            }
            if (e instanceof NumberFormatException) {
                return;
            }
            notifyCallback(new Object[]{});
        }
    }

    /**
     * A failed request is reported as an empty result.
     */
    @Override
    public void onRequestFailed(HttpTask task, Exception ex) {
        if (AppEnv.isDebuggable()) {
            AdLog.logError("spp_card fetch  Exception " + ex.getMessage());
        }
        notifyCallback(new Object[]{});
    }

    @Override
    public void onTimeout(HttpTask task, long timeout) {

    }

    @Override
    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    /**
     * Kept as slotId, which is sent in the query and passed to loadCards.
     */
    @Override
    public void setDeepLink(String url) {
        slotId = url;
    }

    /**
     * Kept as userType and sent as "user_type".
     */
    @Override
    public void setAppPackage(String pkg) {
        userType = pkg;
    }

    /**
     * Only a SelfRenderContainer gets a touch interceptor. The interceptor records the touch and
     * returns false, so the event still reaches the views.
     */
    @Override
    public void bindView(ViewGroup container, List<View> clickViews, List<View> creativeViews, AdBinder binder) {
        if (container instanceof SelfRenderContainer) {
            ((SelfRenderContainer) container).setTouchInterceptor(new SelfRenderContainer.TouchInterceptor() {
                @Override
                public boolean onTouch(MotionEvent ev) {
                    recordTouch(ev);
                    return false;
                }
            });
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
    }

    /**
     * Keeps whole-pixel coordinates as strings by truncating, so getX 123.7 gives "123". Only down
     * and up are kept; move and cancel events leave the last values in place.
     */
    public void recordTouch(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = String.valueOf((int) ev.getX());
                touchDownY = String.valueOf((int) ev.getY());
                break;
            case MotionEvent.ACTION_UP:
                touchUpX = String.valueOf((int) ev.getX());
                touchUpY = String.valueOf((int) ev.getY());
                break;
        }
    }

    /**
     * Kept as pageExtra for the query.
     */
    @Override
    public void setSource(String id) {
        pageExtra = id;
    }

    @Override
    public void setDownloadInfo(SelfRenderDownloadInfo callback) {
    }

    /**
     * Follow-up for the deeplink path in showAd; it holds the owner, the context and the ad that
     * the dialog's two actions need.
     */
    private static class LoadTask implements Runnable {
        private final Context context;
        private final CardAdLoader owner;
        private final AdData adData;

        public LoadTask(CardAdLoader owner, Context context, AdData data) {
            this.owner = owner;
            this.context = context;
            this.adData = data;
        }

        @Override
        public void run() {
            // A null context is reported as a deeplink failure with code "7", and the dialog is
            // still requested afterwards.
            if (context == null) {
                EventReporter.reportDeeplinkFailure("7", "apk", adData.reqId, adData.targetType, adData.isDlinkType2(), adData.deepLink, adData.sid, adData.acceptId);
            }
            // showDialog receives ShowAdTask and ReportClickTask as its two actions.
            AdJumpUtils.showDialog(context, adData.appInfo, new ShowAdTask(this), new ReportClickTask(this));
        }
    }

    private static class ShowAdTask implements Runnable {
        private final LoadTask loadTask;

        public ShowAdTask(LoadTask loadTask) {
            this.loadTask = loadTask;
        }

        @Override
        public void run() {
            // Reads the owner's adCallback when it runs, so after a destroy the ad opens with a
            // null callback.
            AdJumpUtils.openAd(loadTask.context, loadTask.adData, loadTask.owner.adCallback);
        }
    }

    private static class ReportClickTask implements Runnable {
        private final LoadTask loadTask;

        public ReportClickTask(LoadTask loadTask) {
            this.loadTask = loadTask;
        }

        @Override
        public void run() {
            // Reports a deeplink failure event with code "6", together with the ad's request,
            // target and deeplink details.
            EventReporter.reportDeeplinkFailure("6", "apk", loadTask.adData.reqId, loadTask.adData.targetType, loadTask.adData.isDlinkType2(), loadTask.adData.deepLink, loadTask.adData.sid, loadTask.adData.acceptId);
        }
    }


}
