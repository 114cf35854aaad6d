/*
 * Serializable base for the open-screen ad kinds: the style string selects the kind through the
 * is* checks, and adData carries the shared parameters. Subclasses override the URL getters,
 * createView and preCache, whose base versions return empty strings or null, or do nothing.
 * refreshAd is the entry point once adData is set: it notifies SdkDelegate and then runs preCache.
 * preloadPicture downloads one image and stores its bytes in whichever adData field holds the same
 * URL, then notifies SdkDelegate again.
 */
package ad.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import java.io.Serializable;
import java.util.ArrayList;

import ad.config2.EyeOpenParams;
import ad.core.AdLog;
import ad.util.AppEnv;
import adplayer.AutoPlayVideoPlayer;
import app.runtime.SdkDelegate;
import ad.net.HttpCallback2;
import ad.net.HttpClient;
import ad.net.HttpRequest;
import ad.net.HttpResponse2;
import ad.net.Request;

public class BaseScreenAd implements Serializable {
    public static final long serialVersionUID = 5571204320803252779L;
    /**
     * The style constants are compared with equals against style, so a null or unknown style makes
     * all four is* checks false.
     */
    public static final String LINK_TYPE = "link";
    public static final String DELAY_TYPE = "delay";
    public static final String POLY_EYE_TYPE = "polyEye";
    public static final String POTENT_TYPE = "potent";
    public String style;
    public EyeOpenParams adData;
    public AdHolder listener;
    public String openUrl;
    public String deepLink;
    public String mark;
    public BaseScreenAd() {
    }
    public boolean isDelay() {
        return DELAY_TYPE.equals(style);
    }
    public boolean isLink() {
        return LINK_TYPE.equals(style);
    }
    public boolean isPolyEye() {
        return POLY_EYE_TYPE.equals(style);
    }
    public boolean isPotent() {
        return POTENT_TYPE.equals(style);
    }
    public String getPicUrl() {
        return "";
    }
    public String getVideoUrl() {
        return "";
    }
    public boolean isFiveToTen() {
        return false;
    }
    public View createView(Context context, Runnable impression) {
        return null;
    }
    /**
     * Does nothing until adData is set. notifyChanged runs before preCache, so what it receives
     * does not yet hold anything preCache fills in.
     */
    public final void refreshAd() {
        if (adData == null) {
            return;
        }
        SdkDelegate.getInstance().notifyChanged(this);
        preCache();
    }
    public void onEvent(String eventDesc) {
    }
    public void onExpose() {
    }
    public void preCache() {
    }
    public void onWarn(String warnDesc) {
    }
    public void bindTo(AutoPlayVideoPlayer videoPlayer, Runnable playCallback) {
    }
    public void setListener(AdHolder holder) {
        listener = holder;
    }
    public AdHolder getListener() {
        return listener;
    }
    public void setClickable(boolean clickable) {
        if (adData != null) {
            adData.clickable = clickable;
        }
    }
    public EyeOpenParams getAdData() {
        return adData;
    }
    /**
     * The base class returns null for every tracking list, so callers must handle null unless a
     * subclass overrides a list, as DelayScreenAd does for the two delay lists.
     */
    public ArrayList<String> getClickDelayUrls() {
        return null;
    }
    public ArrayList<String> getClickUrls() {
        return null;
    }
    public ArrayList<String> getImpressionUrls() {
        return null;
    }
    public ArrayList<String> getImpressionDelayUrls() {
        return null;
    }
    public ArrayList<String> getCloseUrls() {
        return null;
    }
    public ArrayList<String> getPlayUrls() {
        return null;
    }
    public ArrayList<String> getStartUrls() {
        return null;
    }
    public String getOpenUrl() {
        return openUrl;
    }
    /**
     * Also mirrored into adData.from when adData exists; set adData first, since an adData
     * assigned later does not pick up the earlier value.
     */
    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
        if (adData != null) {
            adData.from = openUrl;
        }
    }
    public String getDeepLink() {
        return deepLink;
    }
    /**
     * Mirrored into adData.fromLogo under the same ordering rule as setOpenUrl.
     */
    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
        if (adData != null) {
            adData.fromLogo = deepLink;
        }
    }
    public String getMark() {
        return mark;
    }
    /**
     * Unlike setClickable, this method does not check adData, so adData must be set before calling
     * it.
     */
    public void setSkippable(boolean skippableAfterTime) {
        adData.screenTimeOut = skippableAfterTime;
    }
    /**
     * A null or empty url returns before any request is made.
     */
    public final void preloadPicture(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        HttpClient.enqueue(new HttpRequest(url, Request.ResourceType.IMG, Request.HttpMethod.GET, null), new HttpCallback2() {
            @Override
            public void onProgress(Request request, long progress) {
            }
            @Override
            public void onResponse(Request request, HttpResponse2 response) {
                // Start time for the debug timing log at the end of this callback.
                long start = System.currentTimeMillis();
                if (AppEnv.isDebuggable()) {
                    AdLog.logError("ssp_lint_screenAd fetch pic doPreCachePic url response: " + request.getUrl());
                }
                try {
                    byte[] seriByte = response.getBytes();
                    // An empty or missing body is skipped, so no field changes and no notification
                    // is sent.
                    if (seriByte != null && seriByte.length != 0) {
                        // Locking on HttpClient.class serializes these field writes and
                        // notifications across all preloadPicture callbacks.
                        synchronized (HttpClient.class) {
                            // The URL is matched against the adData fields in this order, and only
                            // the first match is filled. If picUrl and popupUrl hold the same URL,
                            // only potentPicBytes receives the bytes.
                            if (request.getUrl().equals(adData.openScreenPicUrl)) {
                                if (AppEnv.isDebuggable()) {
                                    AdLog.logError("Ad fetch pic  openScreenPicUrl " + "下载二楼转场打底图成功！！！ ");
                                }
                                adData.openScreenPicBytes = seriByte;
                            } else if (request.getUrl().equals(adData.secFloorPicUrl)) {
                                if (AppEnv.isDebuggable()) {
                                    AdLog.logError("Ad fetch pic secFloorUrl  " + "下载拼接二楼图片成功！！！ ");
                                }
                                adData.secFloorPicBytes = seriByte;
                            } else if (request.getUrl().equals(adData.downUrl)) {
                                if (AppEnv.isDebuggable()) {
                                    AdLog.logError("Ad fetch pic downUrl  " + "下载下拉图片成功！！！ ");
                                }
                                adData.downPicBytes = seriByte;
                            } else if (request.getUrl().equals(adData.delayImgUrl)) {
                                if (AppEnv.isDebuggable()) {
                                    AdLog.logError("Ad fetch pic delayImgUrl  " + "延时加载图片成功！！！ ");
                                }
                                adData.delayPicBytes = seriByte;
                            } else if (request.getUrl().equals(adData.picUrl)) {
                                if (AppEnv.isDebuggable()) {
                                    AdLog.logError("Ad fetch pic picUrl  " + "强效加载图片成功！！！ ");
                                }
                                adData.potentPicBytes = seriByte;
                            } else if (request.getUrl().equals(adData.popupUrl)) {
                                if (AppEnv.isDebuggable()) {
                                    AdLog.logError("ssp_lint_screen信息流开屏加载弹窗图片成功！！！ ");
                                }
                                adData.popupLocalBytes = seriByte;
                            } else if (request.getUrl().equals(adData.transferUrl)) {
                                if (AppEnv.isDebuggable()) {
                                    AdLog.logError("ssp_lint_screen信息流开屏加载转场图片成功！！！ ");
                                }
                                adData.transferLocalBytes = seriByte;
                            } else if (request.getUrl().equals(adData.infoFlowPic)) {
                                if (AppEnv.isDebuggable()) {
                                    AdLog.logError("ssp_lint_screen信息流开屏加载信息流图片成功！！！ ");
                                }
                                adData.infoFlowPicLocalBytes = seriByte;
                            }
                            // Runs even when no field matched, so a download for an unlisted URL
                            // still notifies.
                            SdkDelegate.getInstance().notifyChanged(BaseScreenAd.this);
                        }
                    }
                } catch (Exception e) {
                    // Any failure in the block, including a null adData, is only logged in debug
                    // builds; the callback then finishes normally.
                    if (AppEnv.isDebuggable()) {
                        AdLog.logError("ssp_lint_screenAd fetch pic doPreCachePic parseBitmapEx: " + e.getMessage());
                    }
                }
                if (AppEnv.isDebuggable()) {
                    AdLog.logError("ssp_lint_screenAd fetch pic doPreCachePic openScreenPicUrl 耗时: " + (System.currentTimeMillis() - start));
                }
            }
            // Network failures are dropped, so the matching bytes field keeps its previous value
            // and no notification is sent.
            @Override
            public void onException(Request request, Exception exception) {
            }
        });
    }
}
