/*
 * Turns ad data from several sources into navigation and tracking calls. handleCpsOperation takes
 * an org.json string and handleClickJson a fastjson string with a nested "android" object; both
 * build an AdData and pass it to openAd, which first tries the deep link through tryDeeplink and
 * otherwise falls back to AdClickHandler. A successful deep link arms deferred tracker reporting
 * through ActivityTracker and toggles the ad's isAutoClose flag, which startAdActivity sets back.
 * showDialog shows an app-info dialog on the main thread, and its privacy and permission links
 * open through startAdActivity.
 */
package ad.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.torbedor.ireader.zyadsdk.ads.ADActivity;
import com.torbedor.utils.LOG;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import ad.config.AdConfig;
import ad.config2.AppInfo;
import ad.dialog.AppInfoDialog;
import ad.model.AdData;
import ad.net.HttpClient;
import ad.store.AdRuntime;
import ad.thread.ThreadUtil;
import ad.util.AppEnv;
import ad.util.AppUtils;
import ad.util.StringUtils;
import ad.util.UserBucket;
import app.runtime.ActivityTracker;
import callback.ResultCallback;
import oaps.OapsDownloads;

/**
 * 管理cps广告跳转
 */
public class AdJumpUtils {
    public static final String          TAG               = "ssp_AdJumpUtils";
    
    /**
     * @param operation 0 曝光上报，1 点击跳转
     * @param json      广告参数
     */
    public static void handleCpsOperation(int operation, String json) {
        if (AppEnv.isDebuggable())
            LOG.E("ssp_cps", "handleCpsAd   operation  " + operation + "  json  " + json);
        
        // A null or empty string returns before anything is parsed, so neither the monitor nor the
        // click is reported.
        if (TextUtils.isEmpty(json))
            return;
        try {
            // The AdData built here always has targetType "0" and dlinkType "1", so openAd's
            // deep-link branch is chosen whenever "deeplink" is non-empty.
            AdData adMsg = new AdData();
            JSONObject jsonObject = new JSONObject(json);
            adMsg.deepLink = jsonObject.optString("deeplink");
            adMsg.targetType = "0";
            adMsg.dlinkType = "1";
            String url = jsonObject.optString("url");
            // The single "url" value goes into dUrls, and displayUrls receives the same entries in
            // its own list; without a url both lists stay unset.
            if (!TextUtils.isEmpty(url)) {
                adMsg.dUrls = new ArrayList<>();
                adMsg.dUrls.add(url);
                adMsg.displayUrls = new ArrayList<>();
                adMsg.displayUrls.addAll(adMsg.dUrls);
            }
            adMsg.parseUrlArray(jsonObject, "monitorExposeLink", 0);
            adMsg.parseUrlArray(jsonObject, "monitorClickLink", 1);
            // Operation 0 only reports the exposure monitors and 1 opens the ad and then reports
            // the click; any other value parses the JSON and then does nothing.
            if (operation == 0) {
                AdReporter.reportMonitor(adMsg);
            } else if (operation == 1) {
                Context context = AdRuntime.getContext();
                openAd(context, adMsg, null);
                AdReporter.reportClick(adMsg);
            }
        } catch (JSONException e) {
            if (AppEnv.isDebuggable())
                LOG.E("ssp_cps", "handleCpsAd   JSONException  " + e.getMessage());
        }
    }
    
    /**
     * 点击跳转总逻辑：有深度链接且非web优先时先尝试唤起deeplink，失败或无深度链接时走普通跳转
     * @param ad
     */
    public static void openAd(final Context context, final AdData ad, final ResultCallback callback) {
        // A null ad or a missing targetType ends the click silently, and no failure report is sent
        // either.
        if (ad == null || StringUtils.isNullString(ad.targetType))
            return;
        // The deep link is tried only when the ad is not dlink type 2 and has a deep link; if it
        // fails, the runnable passes the same context, ad and callback to AdClickHandler.
        if (!ad.isDlinkType2() && !TextUtils.isEmpty(ad.deepLink)) {
            tryDeeplink(context, ad, new Runnable() {
                @Override
                public void run() {
                    AdClickHandler.openAd(context, ad, callback);
                    
                }
            });
        } else {
            // Web-first ads and ads without a deep link report a deep-link failure with reason "5"
            // and then go straight to AdClickHandler.
            sdk.report.AdReporter.reportDeeplinkFailure("5", "sdk", ad.reqId, ad.targetType, ad.isDlinkType2(), ad.deepLink, ad.sid, ad.acceptId);
            AdClickHandler.openAd(context, ad,callback);
        }
    }
    
    /**
     * 尝试唤起深度链接，失败时执行 runnable
     * @param context
     * 上下文对象
     * @param ad
     * 广告模型
     */
    public static void tryDeeplink(Context context, AdData ad, Runnable runnable) {
        // Without a host, this returns before the fallback runnable runs, so in that case openAd
        // neither opens the deep link nor falls back to AdClickHandler.
        if (AdRuntime.getHost() == null)
            return;
        
        // A false result runs the fallback, which is the only way a failed deep link still reaches
        // the normal landing page.
        boolean isSuc = AppUtils.openDeepLink(context, ad.deepLink, "sdk", ad.reqId, ad.isDlinkType2(), ad.targetType, ad.sid, ad.acceptId);
        if (!isSuc) {
            if (runnable != null)
                runnable.run();
            return;
        }
        
        // On success, the tracker reporting is deferred until the host activity stops, and only
        // then checks whether the jump took effect.
        reportDeeplinkTrackers(ad);
        if (ad.isType2()) {
            // For type-2 ads, isAutoClose is cleared here; startAdActivity sets it back after it
            // launches the landing page.
            ad.isAutoClose = false;
        }
        ad.pluginVersion = OapsDownloads.downloadType(ad.targetType);
        AdReporter.reportDeepLink(true, ad);
        AppEnv.isDebuggable();
        // Marks that the start has been reported for this AdData instance.
        ad.isStartedReport = true;
    }
    
    /**
     * 处理点击点出adjson串
     * @param clickJsonString
     */
    public static void handleClickJson(Context context, String clickJsonString, ResultCallback callback) {
        String adLog = "clickJsonString\n" + clickJsonString;
        // The outer object holds "android" as a string, not as an object, so that string is parsed
        // a second time below.
        com.alibaba.fastjson.JSONObject jsonObject = (com.alibaba.fastjson.JSONObject) JSON.parse(clickJsonString);
        if (jsonObject == null)
            return;
        
        String androidJson = jsonObject.getString("android");
        //1.解析android串
        adLog += "\n android : " + (TextUtils.isEmpty(androidJson) ? "" : androidJson);
        if (TextUtils.isEmpty(androidJson))
            return;
        com.alibaba.fastjson.JSONObject androidObj = (com.alibaba.fastjson.JSONObject) JSON.parse(androidJson);
        if (androidObj == null)
            return;
        // "lp" is required because it becomes the only display and download URL; without it, the
        // click is dropped.
        String lp = androidObj.getString("lp");
        if (TextUtils.isEmpty(lp))
            return;
        JSONArray curl = androidObj.getJSONArray("curl");
        
        String dpLink = androidObj.getString("dp");
        // iurl is read only for the adLog text and does not affect the jump.
        String iurl = androidObj.getString("iurl");
        adLog += "\nandroidObj : " + "\ncurl :" + (curl == null || curl.isEmpty() ? "" : curl.get(0))
                + "\ndpLink :" + (TextUtils.isEmpty(dpLink) ? "" : dpLink) + "\niurl :" + (TextUtils.isEmpty(iurl) ? "" : iurl) + "\nlp :" + (TextUtils.isEmpty(
                lp ) ? "" : lp);
        
        ArrayList<String> displayUrls = new ArrayList<>();
        displayUrls.add(lp);
        
        // With a non-empty "dp", dlinkType becomes "1" and the deep link is tried first; otherwise
        // type "2" sends openAd straight to the landing page.
        AdData adMsg = new AdData();
        adMsg.targetType = "0";
        adMsg.dlinkType = "2";
        if (!TextUtils.isEmpty(dpLink)) {
            adMsg.deepLink = dpLink;
            adMsg.dlinkType = "1";
        }
        
        adMsg.displayUrls = displayUrls;
        // dUrls and displayUrls refer to the same list instance, so a change through one field is
        // seen through the other.
        adMsg.dUrls = displayUrls;
        // The curl reports below run after openAd returns, whether the jump succeeded or not.
        openAd(context, adMsg, callback);
        
        // curl[0] is reported as the monitor URL and, when present and non-null, curl[1] as the
        // special URL; any further entries are ignored.
        if (curl != null && curl.size() > 0) {
            AdReporter.reportMonitorUrl((String) curl.get(0));
            if (curl.size() > 1) {
                if (curl.get(1) != null) {
                    AdReporter.reportSpecialUrl((String) curl.get(1));
                }
            }
        }
    }
    
    /**
     * 启动落地页
     *@param context
     *@param adMsg
     */
    public static void startAdActivity(Context context, AdData adMsg) {
        if (context == null || adMsg == null)
            return;
        
        // 仅支持 Android 5.0 及以上
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return;
        
        // Below API 21 the method has already returned without starting anything. The landing
        // activity receives the ad under "adinfo", and "zyAdDetail" is set to true.
        Intent intent = new Intent();
        intent.setClass(context, ADActivity.class);
        intent.putExtra("zyAdDetail", true);
        intent.putExtra("adinfo", adMsg);
        // An Application context has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // Sets back the isAutoClose flag that tryDeeplink clears for type-2 ads, after the
        // activity has been started.
        if (adMsg.isType2() && !adMsg.isAutoClose) {
            adMsg.isAutoClose = true;
        }
    }
    
    /**
     * Defers deep-link success reporting until the host activity stops. With no success trackers
     * at all, nothing is scheduled, and neither the time trackers nor the failure event is
     * handled.
     */
    public static void reportDeeplinkTrackers(final AdData ad) {
        // Returns when the success list is null or empty.
        if (ad.deepLinkSucTrackers == null || ad.deepLinkSucTrackers.isEmpty())
            return;
        
        // The fields are copied into finals so that the delayed runnables use the values from when
        // the jump happened, even if the AdData changes later.
        final ArrayList<String> sucTrackers = ad.deepLinkSucTrackers;
        final ArrayList<String> timeTrackers = ad.deepLinkTimeTrackers;
        final String reqId = ad.reqId;
        final String targetType = ad.targetType;
        final boolean webFirst = ad.isDlinkType2();
        final String deepLink = ad.deepLink;
        final int sid = ad.sid;
        final String acceptId = ad.acceptId;
        
        // The task runs when ActivityTracker fires its pending-stop hook; after that hook, the
        // check waits another 100 ms on MainThread2.
        ActivityTracker.setPendingStopTask(new Runnable() {
            @Override
            public void run() {
                // 延迟100毫秒检测
                HttpClient.MainThread2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // When isActivityChanged() is true, the jump counts as failed, as the
                        // debug log says the app is still in the foreground. No trackers are
                        // reported, and a warning event is sent off the main thread instead.
                        if (ActivityTracker.isActivityChanged()) {
                            if (AppEnv.isDebuggable())
                                LOG.I("hycoon_deeplink", "应用正在前台: 不可以上报！！");
                            
                            ThreadUtil.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The warning is sent only for users in the bucket and
                                        // only when a host and an ad config exist; any exception
                                        // is swallowed.
                                        if (!UserBucket.isInBucket() || AdRuntime.getHost()==null)
                                            return;
                                        
                                        AdConfig adConfig = AdRuntime.getHost().getAdConfig();
                                        if (adConfig == null)
                                            return;
                                        
                                        // The event name keeps only the scheme and host of the
                                        // deep link, so the path and query go only into the
                                        // "dpLink" entry of the map.
                                        Uri uri = Uri.parse(deepLink);
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("reqId", reqId);
                                        map.put("targetType", targetType);
                                        map.put("isWebFirst", webFirst ? "true" : "false");
                                        map.put("dpLink", deepLink);
                                        map.put("sid", String.valueOf(sid));
                                        map.put("accept_id", acceptId);
                                        adConfig.captureSpecialEvent("dp2link跳转失败:" + uri.getScheme() + "://" + uri.getHost(), "dplink_warning", map);
                                    } catch (Throwable e) {}
                                }
                            });
                            return;
                        }
                        
                        if (AppEnv.isDebuggable())
                            LOG.I("hycoon_deeplink", "应用正在后台: 可以上报deeplink_suc_trackers！！");
                        
                        // startTime is set 100 ms earlier to include the delay that has already
                        // passed since the stop hook.
                        final long startTime = SystemClock.elapsedRealtime() - 100;
                        // 上报成功链接
                        AdReporter.reportLinks(sucTrackers);
                        // 上报监测耗时链接
                        if (timeTrackers != null && !timeTrackers.isEmpty()) {
                            // The time trackers are sent later, when ActivityTracker runs its
                            // delayed task, so that the duration covers the time spent away.
                            ActivityTracker.setDelayedTask(new Runnable() {
                                final long startTime2 = startTime;
                                
                                @Override
                                public void run() {
                                    // For example, if the delayed task runs 3000 ms after
                                    // startTime was taken, then startTime2 lies 3100 ms back and
                                    // duration = 3100 - 975 = 2125.
                                    long duration = SystemClock.elapsedRealtime() - startTime2 - 975;
                                    if (AppEnv.isDebuggable())
                                        LOG.I("hycoon_deeplink", "应用返回, time: " + duration);
                                    
                                    ArrayList<String> newList = new ArrayList<>();
                                    for (int i = 0; i < timeTrackers.size(); i++) {
                                        String tracker = timeTrackers.get(i);
                                        // Each tracker containing __DURATION_MS__ has it replaced
                                        // with the computed duration; the others are sent
                                        // unchanged, in their original order.
                                        if (tracker.contains("__DURATION_MS__")) {
                                            tracker = StringUtils.replaceValue(tracker, "__DURATION_MS__", String.valueOf(duration));
                                        }
                                        newList.add(tracker);
                                    }
                                    
                                    AdReporter.reportLinks(newList);
                                }
                            });
                        }
                    }
                }, 100);
            }
        });
    }
    
    /**
     * Does nothing for a null context or appInfo; otherwise it builds and shows the dialog inside
     * a runnable posted to the main thread.
     */
    public static void showDialog(final Context context, final AppInfo appInfo, final Runnable onConfirm, final Runnable onCancel) {
        if(context==null || appInfo==null)
            return;
        
        HttpClient.MainThread2.post(new Runnable() {
            @Override
            public void run() {
                // The check runs when the posted runnable executes. A non-Activity context or a
                // finishing activity shows nothing, and neither callback is ever called.
                if(!(context instanceof Activity) || ((Activity)context).isFinishing())//Activity有效性判断
                    return;
                
                final AppInfoDialog confirmDialog = new AppInfoDialog(context);
                confirmDialog
                        .setIcon(appInfo.iconUrl)
                        .setAppName(appInfo.appName)
                        .setVersion(appInfo.appVersion)
                        .setDeveloper(appInfo.developer)
                        .setListener(new AppInfoDialog.OnActionListener() {
                            @Override
                            public void onCancel() { // 取消按钮
                                // Cancel dismisses the dialog first and then runs onCancel, if one
                                // was given.
                                if(confirmDialog!=null && confirmDialog.isShowing())
                                    confirmDialog.dismiss();
                                
                                if(onCancel!=null)
                                    onCancel.run();
                            }
                            
                            @Override
                            public void onPrivacy() { // 隐私协议
                                AdData item = new AdData();
                                item.title = "隐私协议";
                                // Without a privacy URL, the tap does nothing; with one, a landing
                                // page titled by item.title opens over the dialog, which stays
                                // open.
                                if (!TextUtils.isEmpty(appInfo.privacyUrl)) {
                                    item.dUrls = new ArrayList<>();
                                    item.dUrls.add(appInfo.privacyUrl);
                                } else {
                                    return;
                                }

                                AdJumpUtils.startAdActivity(context, item);
                            }
                            
                            @Override
                            public void onPermission() { // 应用权限
                                AdData item = new AdData();
                                item.title = "应用权限";
                                // Works the same way as onPrivacy, but uses appInfo.detailUrl.
                                if (!TextUtils.isEmpty(appInfo.detailUrl)) {
                                    item.dUrls = new ArrayList<>();
                                    item.dUrls.add(appInfo.detailUrl);
                                } else {
                                    return;
                                }
    
                                AdJumpUtils.startAdActivity(context, item);
                            }
                            
                            @Override
                            public void onConfirm() { // 确定按钮
                                // Confirm runs onConfirm before it dismisses, the reverse of the
                                // cancel order, so the callback runs while the dialog is still
                                // showing.
                                if(onConfirm!=null)
                                    onConfirm.run();
                                
                                if(confirmDialog!=null && confirmDialog.isShowing())
                                    confirmDialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }
    
    /**
     * Passes no cancel callback, so Cancel only dismisses the dialog.
     */
    public static void showPrivacyDialog(Context context, AppInfo appInfo, Runnable onConfirm) {
        showDialog(context, appInfo, onConfirm, null);
    }
}
