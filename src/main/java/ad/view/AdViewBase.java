/*
 * Fetches ad material for one placement, parses it through an AdHolder and routes clicks to the
 * ad's landing action, reporting each outcome to a ResultCallback as a coded result. fetchAd2
 * either loads a cached body from AdCache or POSTs a UTF-8 query string built from device ids and
 * the fields filled by the setters, and this object receives onResponse or onError. A usable body
 * goes to loadMaterial, which builds a new AdHolder on HttpClient.runAsync and publishes it in
 * adHolder. onMaterial passes material bytes to the subclass's parseMaterial only while
 * getRemainingTime, measured from fetchStartTime against timeoutMs, is above zero. Most queries
 * delegate to adHolder and answer false, null or a default until one exists, while onClick
 * combines the jump through doShowAd with click, deeplink and open-app trackers.
 */
package ad.view;

import ad.config.AdConfig;
import ad.config2.KeyValue;
import ad.config2.SelfRenderDownloadInfo;
import ad.controller.AdController;
import ad.core.AdJumpUtils;
import ad.core.AdLog;
import ad.core.AdReporter;
import ad.core.AdUtils;
import ad.core.EyeScreenTracker;
import ad.image.ImageCache;
import ad.listener.AdClickListener;
import ad.model.AdData;
import ad.model.NativeAdData2;
import ad.store.AdRuntime;
import ad.util.AdResIds;
import ad.util.AdUrls;
import ad.util.AdUtil;
import ad.util.AppEnv;
import ad.util.AppUtils;
import ad.util.CommonUtils;
import ad.util.DeviceInfo;
import ad.util.StringUtils;
import ad.util.UserBucket;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import app.nativead.AdBinder;
import app.runtime.SdkDelegate;
import callback.ResultCallback;
import com.torbedor.app.PluginRely;
import com.torbedor.utils.LOG;
import com.zy.base_module.render.SelfRenderContainer;
import net.HttpCallback;
import ad.net.HttpCallback2;
import ad.net.HttpClient;
import ad.net.HttpRequest;
import ad.net.HttpResponse2;
import ad.net.Request;
import oaps.OapsDownloads;
import plugin.zhangyue.com.ad_core.R;

import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Subclasses supply parseMaterial. The public setters fill the request fields that fetchAd2 reads,
 * so they must be called before fetchAd2. Several setters write a field other than the one their
 * name suggests: setTitle writes bookId, setImageUrl writes trackId, setAppPackage writes
 * userType. Read each body before calling one.
 */
public abstract class AdViewBase implements HttpCallback2, HttpCallback, View.OnClickListener {

    /**
     * 素材加载的超时时间（毫秒）
     */
    public long timeoutMs = 0L;

    /**
     * oaid 缺失已上报的次数
     */
    public static final AtomicInteger reportedOaidCount = new AtomicInteger();

    /**
     * The activity is held weakly, so getContext turns null once it is collected. isContextGone
     * covers that case and a null reference.
     */
    public WeakReference<Activity> activityRef;
    /**
     * Receives coded results through AdUtils.createResult: 2 for failure, 4 for click, 6 for
     * material ready, 7 for no ad, 12 for the material list and 13 for no fill.
     */
    public ResultCallback listener;

    public String appId;
    public String pid;
    public String bookId;
    public String bookName;
    public String pidSign;
    public String userType;
    public String oaid;
    public String imei;
    public String vaid;
    public String channelKey;
    public String priority;
    public String userName;

    public String trackId;
    public String trackParam;

    public ImageView imageView;
    /**
     * Assigned inside the runnable that loadMaterial posts to HttpClient.runAsync and read by the
     * other methods, so it is volatile. destroy and onMaterialReady copy it to a local before use.
     */
    public volatile AdHolder adHolder;

    public String sceneId;

    /**
     * Only when true can a direct target type take the deeplink and dialog path in showAd.
     * Otherwise every jump goes through AdJumpUtils.openAd.
     */
    public boolean allowDirectShow;

    public AdController requestInfo;
    /**
     * Set once the open-app trackers are sent, so onClick sends dnActiveUrls at most once per
     * instance.
     */
    public boolean openReported;

    /**
     * Set through setClickable. When true, fetchAd2 reads from AdCache and loadMaterial writes
     * network bodies back to it.
     */
    public boolean cacheEnabled;
    public boolean mediaReady;

    /**
     * When true, loadMaterial keeps the raw body in lastResponse, which getPosId returns.
     */
    public boolean keepResponse;

    public String lastResponse;
    /**
     * 广告请求发起时间
     */
    public long fetchStartTime = 0L;

    /**
     * 是否按直接打开的类型处理
     *
     * @param type targetType
     * @return boolean
     */
    private boolean isDirectType(String type) {
        // A targetType of "1", or one OapsDownloads.isStateThree accepts, counts as direct.
        return "1".equals(type) || OapsDownloads.isStateThree(type);
    }

    /**
     * 是否是合法的id
     *
     * @param id String
     * @return boolean
     */
    public static boolean isValidId(String id) {
        // Rejects null, empty, "0" and the two fixed placeholder literals. reportOaidIssue uses it
        // on both the sent and the raw oaid.
        return !TextUtils.isEmpty(id) && !id.equals("0") && !id.equals("00000000-0000-0000-0000-000000000000") && !id.equals("00000000000000000000000000000000");
    }

    private boolean hasAdData() {
        // Guard used by nearly every delegating method. It stays false until loadMaterial's
        // background runnable assigns a holder.
        return adHolder != null;
    }

    /**
     * 点击事件携带的类型，默认 -1，子类可覆盖
     *
     * @return int
     */
    public int getLayoutType() {
        // Becomes element 0 of an intercepted click event. A subclass returning 3 suppresses
        // intercepted click events entirely.
        return -1;
    }

    /**
     * 派发点击事件
     */
    private void dispatchShowEvent(boolean isDirect, ResultCallback resultCallback, AdData adData) {
        if (resultCallback != null) {
            Object[] objects = {isDirect ? getLayoutType() : 1};
            if (adData != null && adData.mzCurls != null && !adData.mzCurls.isEmpty()) {
                List<String> mzCurls = new ArrayList<>();
                mzCurls.addAll(adData.mzCurls);
                Object[] array = mzCurls.toArray();
                objects = new Object[array.length + 1];
                objects[0] = isDirect ? getLayoutType() : 1;
                for (int index = 0; index < array.length; index++) {
                    objects[index + 1] = array[index];
                }
            }
            // The check comes after the array is built, but an intercepted click on layout type 3
            // still sends nothing.
            if (isDirect && (getLayoutType() == 3)) return;
            resultCallback.onResult(AdUtils.createResult(4, objects));
        }
    }

    private void reportExpose() {
        if (hasAdData()) {
            EyeScreenTracker.reportClick(adHolder.getAdData());
        }
    }

    /**
     * Called at the end of onMaterialReady. It passes the current ad data to
     * EyeScreenTracker.reportExpose.
     */
    private void reportDismiss() {
        if (hasAdData()) {
            EyeScreenTracker.reportExpose(adHolder.getAdData());
        }
    }

    /**
     * Creates savedState lazily and stores the current bookId under "book_id". It runs both when
     * material is ready and on clicks of download ads, so the data carries the bookId current at
     * that moment.
     */
    private void setBookInfo(AdData adData) {
        if (adData.savedState == null) {
            adData.savedState = new Bundle();
        }
        adData.savedState.putString("book_id", bookId);
    }

    /**
     * Used on a material timeout for skippable ads.
     */
    private void releaseAd() {
        if (hasAdData()) {
            adHolder.release();
        }
    }

    public boolean isReady() {
        return mediaReady;
    }

    /**
     * Setting true also switches keepResponse on. Setting false leaves keepResponse as it was.
     */
    public void setMediaReady(boolean mediaReady) {
        this.mediaReady = mediaReady;
        if (mediaReady && !keepResponse) {
            keepResponse = true;
        }
    }

    /**
     * Answers true before any holder exists, so callers see a showable state before material has
     * loaded.
     */
    public boolean isShowable() {
        if (hasAdData()) {
            return adHolder.isShowable();
        } else {
            return true;
        }
    }

    /**
     * 静音
     */
    public void setMute(boolean mute) {
        if (hasAdData()) {
            adHolder.setMute(mute);
        }
    }

    /**
     * Needs a holder, a live context and the holder's own loaded check, in that order.
     */
    public boolean isLoaded2() {
        return hasAdData() && !isContextGone() && adHolder.isLoaded2();
    }

    /**
     * Reads the device_oaid value fetchAd2 stored (after encryptWithPrivacy) and the raw oaid field.
     */
    private void reportOaidIssue(HashMap<String, String> params) {
        // The count caps messages at two across all instances.
        if (reportedOaidCount.get() >= 2) {
            return;
        }

        String oaid = params.get("device_oaid");
        String a1 = params.get("device_a1");
        // Reports only when device_a1 is empty, the sent or the raw oaid fails isValidId and the
        // user is in the bucket.
        if (TextUtils.isEmpty(a1) && (!isValidId(oaid) || !isValidId(this.oaid)) && UserBucket.isInBucket()) {
            // The counter only increases when a config exists to send through, so a missing config
            // does not use up the cap.
            AdConfig adConfig = AdRuntime.getInstance().getAdConfig();
            if (adConfig != null) {
                reportedOaidCount.incrementAndGet();
                // Picks between the two messages by SDK level 29; both include the sent oaid and
                // the privacy agreement flag.
                if (Build.VERSION.SDK_INT >= 29) {
                    adConfig.captureMessage("10以上oaid和imie均为空, oaid:" + oaid + ", 是否同意隐私:" + DeviceInfo.isPrivacyAgreed());
                } else {
                    adConfig.captureMessage("9以下oaid和imie均为空, oaid:" + oaid + ", 是否同意隐私:" + DeviceInfo.isPrivacyAgreed());
                }
            }
        }
    }

    /**
     * Checks the network through getContext(), not the passed context. Without a connection it
     * only shows a toast, with no listener result and no reports.
     */
    public void doShowAd(Context context, AdData adData, ResultCallback result) {
        boolean connected = AdUtils.isNetworkConnected(getContext());
        if (connected) {
            // Reports deeplink status "200" with the ad's request and link fields before the jump
            // itself.
            sdk.report.AdReporter.reportDeeplinkFailure("200", "sdk", adData.reqId, adData.targetType, adData.isDlinkType2(), adData.deepLink, adData.sid, adData.acceptId);
            showAd(context, adData, result);
            // For download ads, bookId is stamped into savedState before the download and creative
            // reports go out.
            if (isDownloadAd()) {
                setBookInfo(adData);
                AdReporter.reportDownload(adData, trackParam);
                AdReporter.reportCreativeAsync(adData, trackId);
            }
        } else {
            AdUtils.showToast(getContext(), "请检查网络连接是否正常");
        }
    }

    @Override
    public void onFail(Object[] args) {
        ResultCallback listener = this.listener;
        if (listener != null) {
            listener.onResult(AdUtils.createResult(2, args));
        }
    }

    /**
     * 保存物料响应并交给 AdHolder 解析
     */
    private void loadMaterial(final boolean cache, final String content) {
        if (!cache && cacheEnabled) {
            AdCache.write(AdCache.buildKey(appId, pid), content);
        }

        if (keepResponse) {
            // 外部需要获取物料响应
            lastResponse = content;
        }

        // Parsing runs on HttpClient.runAsync. The new holder replaces adHolder before load
        // starts, so any earlier holder is dropped without destroy being called here.
        HttpClient.runAsync(new Runnable() {
            @Override
            public void run() {
                AdViewBase adViewBase = AdViewBase.this;
                AdHolder holder = new AdHolder(cache, adViewBase);
                adViewBase.adHolder = holder;
                holder.load(getContext(), content, adViewBase.appId, adViewBase.userName, adViewBase.pid, adViewBase.sceneId, adViewBase.requestInfo);
            }
        });
    }

    /**
     * 素材Ready
     */
    public void onMaterialReady() {
        AdHolder holder = adHolder;
        if (holder == null || holder.getAdData() == null) {
            return;
        }
        AdData adData = holder.getAdData();
        setBookInfo(adData);
        AdReporter.reportMonitorUrls(adData, trackParam);
        AdReporter.reportCreativeNotify(adData, trackId);
        if (listener != null) {
            Object[] array = null;
            if (adData != null) {
                if (adData.mzMurls != null && !adData.mzMurls.isEmpty()) {
                    List<String> mzMurls = new ArrayList<>();
                    mzMurls.addAll(adData.mzMurls);
                    array = mzMurls.toArray();
                }
            }
            listener.onResult(AdUtils.createResult(6, array));
        }
        reportDismiss();
    }

    /**
     * Code 7 with no payload. onClose uses it.
     */
    public void notifyNoAd() {
        ResultCallback listener = this.listener;
        if (listener != null) {
            listener.onResult(AdUtils.createResult(7, null));
        }
    }

    /**
     * Code 13 with payload {219}. onMaterial sends it when parseMaterial returns false.
     */
    public void notifyNoFill() {
        ResultCallback listener = this.listener;
        if (listener != null) {
            listener.onResult(AdUtils.createResult(13, new Object[]{219}));
        }
    }

    /**
     * Wraps getAdData(), which is null when no holder exists, in one NativeAdData2 bound to
     * requestInfo. The listener gets code 12 with a one-element array.
     */
    public void notifyMaterialList() {
        List<NativeAdData2> nativeAdData2List = new ArrayList<>();
        NativeAdData2 nativeAdData2 = new NativeAdData2(requestInfo);
        nativeAdData2.bindResponse(getAdData());
        nativeAdData2List.add(nativeAdData2);
        ResultCallback listener = this.listener;
        if (listener != null) {
            listener.onResult(AdUtils.createResult(12, nativeAdData2List.toArray()));
        }
    }

    /**
     * 解析素材
     */
    public abstract boolean parseMaterial(boolean cache, byte[] data);

    /**
     * 设置oaid
     */
    public void setAppName(String oaid) {
        this.oaid = oaid;
    }

    /**
     * 请求广告物料
     *
     * @param context context
     */
    public void fetchAd2(Context context) {
        // Logging happens only in debuggable builds, and before the context check.
        if (AppEnv.isDebuggable()) {
            LOG.I("【参数加密】", "素材接口 请求参数加密");
        }
        // context失效不进行请求
        if (isContextGone()) {
            return;
        }

        // 如果开启缓存
        if (cacheEnabled) {
            // Uses the same appId and pid key that loadMaterial writes under.
            String cacheKey = AdCache.buildKey(appId, pid);
            // A cache hit skips the network entirely; fetchStartTime marks the start of loading it.
            if (AdCache.exists(cacheKey)) {
                final String cached = AdCache.read(cacheKey);
                fetchStartTime = System.currentTimeMillis();
                loadMaterial(true, cached);
                return;
            }
        }
        // AppUtils.buildParams fills the common parameters using the privacy flag. The lines below
        // add the per-request fields to the same map.
        HashMap<String, String> params = new HashMap<>();
        AppUtils.buildParams(params, SdkDelegate.getInstance().isPrivacyAllowed());
        //如果aaid为空则置空
        String aaid = DeviceInfo.getAaid();
        // A null device id becomes an empty string, so these two keys never hold null.
        aaid = aaid == null ? "" : aaid;
        //如果oid为空则置空
        String oid = DeviceInfo.getOaid();
        oid = oid == null ? "" : oid;
        params.put("device_boot_mark", aaid);
        params.put("device_update_mark", oid);
        params.put("pid", pid);
        params.put("app_id", appId);
        params.put("user_type", TextUtils.isEmpty(userType) ? "" : userType);
        if (AppEnv.isDebuggable() && !TextUtils.isEmpty(oaid)) {
            LOG.I("【参数加密】", "参数oaid Base 64 加密前 : " + oaid);
            LOG.I("【参数加密】", "参数oaid Base 64 加密后 : " + CommonUtils.encryptWithPrivacy(oaid, SdkDelegate.getInstance().isPrivacyAllowed()));
        }
        // Empty when oaid is empty, otherwise the encryptWithPrivacy result. reportOaidIssue later
        // validates this sent value.
        params.put("device_oaid", TextUtils.isEmpty(oaid) ? "" : CommonUtils.encryptWithPrivacy(oaid, Boolean.valueOf(SdkDelegate.getInstance().isPrivacyAllowed())));
        AdConfig runtimeConfig = AdRuntime.getInstance().getAdConfig();
        // Without privacy permission and with a config present, the config's privacy flag and the
        // sent device_oaid go out through reportLargeData.
        if (!SdkDelegate.getInstance().isPrivacyAllowed() && runtimeConfig != null) {
            AdUtil.reportLargeData("request_ad", runtimeConfig.isAgreePrivacy() + "， " + params.get("device_oaid"));
        }
        if (AppEnv.isDebuggable() && !TextUtils.isEmpty(vaid)) {
            LOG.I("【参数加密】", "参数vaid Base 64 加密前 : " + vaid);
            LOG.I("【参数加密】", "参数vaid Base 64 加密后 : " + CommonUtils.encryptWithPrivacy(vaid, SdkDelegate.getInstance().isPrivacyAllowed()));
        }
        params.put("device_vaid", TextUtils.isEmpty(vaid) ? "" : CommonUtils.encryptWithPrivacy(vaid, Boolean.valueOf(SdkDelegate.getInstance().isPrivacyAllowed())));
        params.put("priority", priority);
        params.put("usr", userName);
        params.put("pidSign", pidSign);
        params.put("bookId", bookId);
        params.put("bookName", bookName);
        params.put("ch_key", !TextUtils.isEmpty(channelKey) ? channelKey : "");
        params.put("read_time_today", String.valueOf(SdkDelegate.getInstance().getTodayReadTime()));
        //请求前的时间戳
        fetchStartTime = System.currentTimeMillis();
        final String url = AdUrls.getAdsUrl();
        if (AppEnv.isDebuggable()) {
            AdLog.logInfo("Ad fetch material: url-->> " + url);
            AdLog.logInfo("Ad fetch material: before encode params -->> " + AdUtils.buildQuery(params, false) + "\n");
            AdLog.logInfo("Ad fetch material: after encode params -->> " + AdUtils.buildQuery(params, true));
        }

        // Must run after device_oaid is in the map. The device_a1 it reads can only come from
        // AppUtils.buildParams, since nothing here puts it.
        reportOaidIssue(params);
        // The body is the encoded query string in UTF-8, sent as a POST. This instance receives
        // onResponse or onError.
        final byte[] data = AdUtils.buildQuery(params, true).getBytes(Charset.forName("UTF-8"));
        HttpClient.execute(new HttpRequest(url, Request.Method.POST, data), AdViewBase.this);
    }

    /**
     * 获取广告数据
     *
     * @return AdData
     */
    public AdData getAdData() {

        return hasAdData() ? adHolder.getAdData() : null;
    }

    /**
     * 设置 pidSign
     *
     * @param posId posId
     */
    public void setPosId(String posId) {
        this.pidSign = posId;
    }

    @Override
    public void onError(Request request, Exception e) {
        if (AppEnv.isDebuggable()) {
            AdLog.logError("Ad fetch  Exception " + e.getMessage());
        }
        onFail(new Object[]{504});
    }

    /**
     * 获取广告数据
     *
     * @param posId posId
     * @return AdData
     */
    public AdData getAdDataById(String posId) {
        // posId is not used, so the result is the same as getAdData().
        return hasAdData() ? adHolder.getAdData() : null;
    }

    /**
     * 设置书籍id
     *
     * @param title title
     */
    public void setTitle(String title) {
        this.bookId = title;
    }

    /**
     * 设置书名
     *
     * @param iconUrl iconUrl
     */
    public void setIconUrl(String iconUrl) {
        this.bookName = iconUrl;
    }

    /**
     * 获取上下文
     *
     * @return Context
     */
    public Context getContext() {
        // Returns null once the activity is collected, and throws if activityRef itself is null.
        return activityRef.get();
    }

    /**
     * 跟踪id
     *
     * @return String
     */
    public String getTrackId() {
        return trackId;
    }

    @Override
    public void onMaterial(byte[] data) {
        onMaterial(false, data);
    }

    /**
     * 设置跟踪id
     *
     * @param creativeId creativeId
     */
    public void setImageUrl(String creativeId) {
        this.trackId = creativeId;
    }

    public void setTrackParam(String trackParam) {
        this.trackParam = trackParam;
    }

    /**
     * 获取剩余时间
     *
     * @param isPic 是否打印耗时日志
     * @return long
     */
    public long getRemainingTime(boolean isPic) {

        final long costTime = System.currentTimeMillis() - fetchStartTime;
        if (isPic && AppEnv.isDebuggable()) {
            AdLog.logError("Ad fetch pic end  2.从物料拉取到图片内存加载成功已经耗时 " + costTime + " 最短超时时间为：" + timeoutMs);
        }
        return costTime > timeoutMs ? 0L : timeoutMs - costTime;
    }

    /**
     * 是否开启物料缓存
     *
     * @param clickable clickable
     */
    public void setClickable(boolean clickable) {
        this.cacheEnabled = clickable;
    }

    /**
     * shouldInterceptClick then receives a null view.
     */
    public void performClick() {
        onClick(null);
    }

    @Override
    public void onClick(View view) {
        if (hasAdData() && !isContextGone()) {
            boolean b = shouldInterceptClick(view);
            if (!hasImageList()) {
                return;
            } else {
                if (!b) {
                    doShowAd(getContext(), getAdData(), listener);
                    if (isSkipAble()) {
                        EyeScreenTracker.reportClick(getAdData());
                    }
                }
            }
            // Runs for both intercepted and normal clicks once hasImageList has passed.
            AdData adData = getAdData();
            dispatchShowEvent(b, listener, adData);
            // The ad's own click trackers go out with each click event.
            if (adData != null) {
                AdReporter.reportLinks(adData.clickUrls);
            }

            if (adData != null && adData.deepLinkTrackers != null) {
                // The flag is cleared after sending, so later clicks do not resend the deeplink
                // trackers unless it is set true again.
                if (adData.isStartedReport) { // 只需要上报一次
                    if (AppEnv.isDebuggable()) {
                        LOG.D("demo_deeplink", "onClick  本次跳转为deeplink跳转成功 上报检测链接");
                        LOG.D("demo_deeplink", "还原 isNeedDeeplinkReport = false");
                    }
                    AdReporter.reportLinks(adData.deepLinkTrackers);
                    adData.isStartedReport = false;
                }
            }

            if (adData != null && !openReported) {
                SelfRenderDownloadInfo cacheInfo = adData.cacheInfo;
                // All four checks must pass: download info exists and reports installed, active
                // URLs exist, and the package is found on the device.
                if (cacheInfo != null && cacheInfo.isInstalled() && adData.dnActiveUrls != null && AppUtils.isPackageInstalled(PluginRely.getAppContext(), adData.packageName)) { // 只需要上报一次
                    if (AppEnv.isDebuggable()) {
                        LOG.D("oaps-", "onClick  打开应用，上报");
                    }
                    AdReporter.reportLinksWithTag(adData.dnActiveUrls, "oaps-" + "打开");
                    openReported = true;
                }
            }
        }
    }

    @Override
    public void onResponse(Request request, HttpResponse2 response) {
        if (response == null) {
            if (AppEnv.isDebuggable()) {
                AdLog.logError("Ad fetch response null ");
            }
            // 响应空
            onFail(new Object[]{211});
            return;
        }

        if (response.getStatusCode() == 204) {
            if (AppEnv.isDebuggable()) {
                AdLog.logError("Ad fetch code error: 204");
            }
            // 204返回
            onFail(new Object[]{206});
            return;
        }

        if (response.getStatusCode() != 200) {
            if (AppEnv.isDebuggable()) {
                AdLog.logError("Ad fetch code error: " + response.getStatusCode());
            }
            // HTTP状态码非200
            onFail(new Object[]{205});
            return;
        }

        try {
            final long currentTaskTimeMillis = System.currentTimeMillis();
            if (AppEnv.isDebuggable()) {
                AdLog.logError("Ad fetch Material begin 解析物料前接口耗时 " + (currentTaskTimeMillis - fetchStartTime));
            }
            final String responseString = response.getBody();
            if (AppEnv.isDebuggable()) {
                AdLog.logError("Ad fetch Material after 解析物料后解析耗时 " + (System.currentTimeMillis() - currentTaskTimeMillis));
                AdLog.logError("Ad fetch response: " + responseString);
            }
            // Both a non-empty body and a live context are needed before loadMaterial. The else
            // branch repeats the checks to choose the failure code.
            if (!StringUtils.isNullString(responseString) && !isContextGone()) {
                loadMaterial(false, responseString);
            } else {
                if (StringUtils.isNullString(responseString)) {
                    onFail(new Object[]{206});
                } else if (isContextGone()) {
                    onFail(new Object[]{207});
                }
                return;
            }
        } catch (final Exception e) {
            if (AppEnv.isDebuggable()) {
                AdLog.logError("Ad fetch Exception: " + e.getMessage());
            }
            // A NumberFormatException returns here without reaching onFail.
            if (e instanceof NumberFormatException) {
                return;
            }
            onFail(new Object[]{502});
        }
    }

    /**
     * The default creates no view; subclasses can return one.
     */
    public View createView(Activity activity) {
        return null;
    }

    /**
     * 把容器的触摸事件转给广告
     *
     * @param frameLayout frameLayout
     * @param clickables  clickables
     * @param studyKey    studyKey
     * @param adBinderTag adBinderTag
     */
    public void bindView(ViewGroup frameLayout, List<View> clickables, List<View> studyKey, AdBinder adBinderTag) {
        if (frameLayout instanceof SelfRenderContainer) {
            final SelfRenderContainer selfRenderContainer = (SelfRenderContainer) frameLayout;
            selfRenderContainer.setTouchInterceptor(new SelfRenderContainer.TouchInterceptor() {
                @Override
                public boolean onIntercept(MotionEvent event) {
                    dispatchTouch(event);
                    return false;
                }
            });
        }
    }

    /**
     * 返回 true 时不走默认的点击跳转
     *
     * @param view view
     * @return bool
     */
    public boolean shouldInterceptClick(View view) {
        return false;
    }

    @Override
    public void onRefresh() {
        if (hasAdData() && !isContextGone()) {
            adHolder.refresh();
        }
    }

    /**
     * Does nothing here; setDownloadInfo routes to it.
     */
    public void setCallback(SelfRenderDownloadInfo callback) {

    }

    @Override
    public void onClose() {
        notifyNoAd();
    }

    /**
     * 最近一次的物料响应
     *
     * @return String
     */
    public String getPosId() {
        return lastResponse;
    }

    public void setKeepResponse(boolean keepResponse) {
        this.keepResponse = keepResponse;
    }

    /**
     * 设置 imei
     *
     * @param imei imei
     */
    public void setDesc(String imei) {
        this.imei = imei;
    }

    /**
     * 物料回调，未超时才解析
     */
    @Override
    public void onMaterial(boolean status, byte[] data) {
        // The timeout check comes first, so late material is never parsed.
        final long remainingTime = getRemainingTime(true);
        if (AppEnv.isDebuggable()) {
            AdLog.logError("是否超时??? " + (remainingTime == 0));
        }
        if (remainingTime != 0) {
            // Null data fails with 406 only when not cached. A cached call with null data still
            // reaches parseMaterial.
            if (null == data && !status) {
                // 物料为null，且本身未进行缓存
                onFail(new Object[]{406});
                return;
            }
            if (parseMaterial(status, data)) {
                // Only splash ads are announced here. For other ads, onMaterialReady must be
                // called from elsewhere, such as show().
                if (getAdData() != null && getAdData().isSplashAd) {
                    onMaterialReady();
                }
            } else {
                notifyNoFill();
            }
        } else {
            // 素材超时
            if (AppEnv.isDebuggable()) {
                AdLog.logError("Ad fetch pic time out !!! ");
            }
            // Only skippable ads release their holder on timeout before the 210 failure.
            if (isSkipAble()) {
                releaseAd();
            }
            onFail(new Object[]{210});
        }
    }

    /**
     * 处理广告跳转
     *
     * @param context C
     * @param data    D
     * @param result  R
     */
    private void showAd(Context context, AdData data, ResultCallback result) {
        if (data != null && !StringUtils.isNullString(data.targetType)) {
            data.apkName = OapsDownloads.defaultType();
            data.pluginVersion = OapsDownloads.oapsCodeOf(data);
            data.bid = OapsDownloads.newTraceId();

            if (isDirectType(data.targetType) && allowDirectShow) {
                if (data.hasAppInfo && data.appInfo != null) {
                    ShowAdTask showAdTask = new ShowAdTask(this, context, data);
                    AdJumpUtils.tryDeeplink(context, data, showAdTask);
                } else {
                    AdJumpUtils.openAd(context, data, listener);
                }
            } else {
                AdJumpUtils.openAd(context, data, listener);
            }
        }
    }

    public boolean isContextGone() {
        return activityRef == null || getContext() == null;
    }

    /**
     * 设置用户名
     *
     * @param userName userName
     */
    public void setDeepLink(String userName) {
        this.userName = userName;
    }

    /**
     * 设置优先级
     *
     * @param priority priority
     */
    public void setCoverUrl(String priority) {
        this.priority = priority;
    }

    public AdData getAdDataAlt() {
        return hasAdData() ? adHolder.getAdDataAlt() : null;
    }

    /**
     * Writes adTemplateType on the current data and has no effect before data exists.
     */
    public void setDuration(int durition) {
        AdData adData = getAdData();
        if (adData != null) {
            adData.adTemplateType = durition;
        }
    }

    /**
     * 设置 vaid
     *
     * @param vaid vaid
     */
    public void setLandingUrl(String vaid) {
        this.vaid = vaid;
    }

    public boolean isSkipAble() {
        return hasAdData() && adHolder.isSkipAble();
    }


    /**
     * Needs a holder, a non-empty targetType and at least one display URL. onClick returns early
     * without it.
     */
    public boolean hasImageList() {
        return hasAdData() && !StringUtils.isNullString(getAdData().targetType) && getAdData().displayUrls != null && !getAdData().displayUrls.isEmpty();
    }

    public boolean hasVideo() {
        return hasAdData() && adHolder.hasVideo();
    }

    public boolean isInterstitial() {
        return hasAdData() && adHolder.isInterstitial();
    }

    public void setAutoPlay(boolean autoplay) {
    }

    public boolean isBannerAd() {
        return hasAdData() && adHolder.isBannerAd();
    }

    public String getSlotId() {
        // Returns an empty string, not null, when there is no holder.
        return hasAdData() ? adHolder.getSlotId() : "";
    }

    public void setAppPackage(String appPackage) {
        this.userType = appPackage;
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    public void setChannelKey(String channelKey) {
        this.channelKey = channelKey;
    }

    /**
     * 设置场景id
     *
     * @param sceneId sceneId
     */
    public void setPlacement(String sceneId) {
        this.sceneId = sceneId;
    }

    public void setAdListener(AdClickListener listener) {
    }

    public boolean isDownloadAd() {
        return hasAdData() && adHolder.isDownloadAd();
    }

    /**
     * Returns early for a null view, a gone context or no holder. Without a logo URL, a bundled
     * drawable is chosen from the first DSP code, and the first matching check wins. The
     * isEmptyUrl case marks the holder's DSP invalid and leaves resId at -1, which hides the logo,
     * as does a null code array or a null first code. With a URL, ImageCache loads the image.
     */
    public void loadAdLogo(final ImageView logo) {
        if (logo == null) return;
        if (isContextGone() || !hasAdData()) return;
        final String[] dspCode = this.adHolder.getDspCodes();
        final String url = this.adHolder.getLogoUrl();

        if (TextUtils.isEmpty(url)) {
            int resId = -1;
            if (dspCode != null && dspCode[0] != null) {
                if (AdUtils.isEmptyCode(dspCode[0])) {
                    resId = AdResIds.getGdtLogoResId();
                } else if (AdUtils.isInmobi(dspCode[0])) {
                    resId = AdResIds.getInmobiLogoResId();
                } else if (AdUtils.isEmptyKey(dspCode[0])) {
                    resId = AdResIds.emptyKeyLogo();
                } else if (AdUtils.isBaidu(dspCode[0])) {
                    resId = AdResIds.getBaiduLogoResId();
                } else if (AdUtils.isVoiceAd(dspCode[0])) {
                    resId = AdResIds.getXfLogoResId();
                } else if (AdUtils.isEmptyUrl(dspCode[0])) {
                    this.adHolder.setDspInvalid(true);
                } else if (AdUtils.isEmptyType(dspCode[0])) {
                    resId = AdResIds.emptyTextLogo();
                } else {
                    resId = R.drawable.zy_union_ad_logo_dsp;
                }
            }
            if (resId != -1) {
                logo.setVisibility(View.VISIBLE);
                logo.setImageResource(resId);
            } else {
                logo.setVisibility(View.INVISIBLE);
            }
        } else {
            final ImageCache.Callback callback = new ImageCache.Callback() {
                @Override
                public void onSuccess(String url, byte[] data, boolean cached) {
                    // Undecodable bytes leave the logo unchanged rather than hiding it.
                    if (data != null) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        if (bitmap != null && logo != null) {
                            logo.setVisibility(View.VISIBLE);
                            logo.setImageBitmap(bitmap);
                        }
                    }
                }

                @Override
                public void onError(String url, KeyValue errorStr) {
                    if (logo != null) {
                        logo.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onProgress(long len) {
                    // Each progress callback reports the length against the current ad data.
                    AdReporter.reportVideoLength(getAdData(), len);
                }
            };
            ImageCache.getInstance().loadImage(url, callback);
        }
    }

    public boolean isFeedAd() {
        return hasAdData() && adHolder.isFeedAd();
    }

    public void dispatchTouch(MotionEvent event) {
        if (hasAdData()) {
            adHolder.dispatchTouch(event);
        }
    }

    /**
     * Reads the volatile field once and leaves adHolder set after destroying it.
     */
    public void destroy() {
        AdHolder holder = adHolder;
        if (holder != null) {
            holder.destroy();
        }
    }

    // AdController members under the names the interface declares; the subclasses that implement
    // a controller get them from here.
    public void setLabel(String label) {
        setChannelKey(label);
    }

    public void setDownloadListener(ResultCallback callback) {
        setListener(callback);
    }

    public void setDownloadInfo(SelfRenderDownloadInfo downloadInfo) {
        setCallback(downloadInfo);
    }

    public boolean isLoaded() {
        return isLoaded2();
    }

    public void setEnabled(boolean enabled) {
    }

    public void setTag(String tag) {
    }

    public void setShowing(boolean showing) {
    }

    public void setSource(String source) {
    }

    /**
     * Shows the fetched ad: its material is ready, so the listener hears of it.
     */
    public void show() {
        onMaterialReady();
    }
}
