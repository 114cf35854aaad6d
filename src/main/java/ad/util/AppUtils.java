/*
 * Static helpers that query the package manager, start activities in other apps or system screens,
 * and build a map of app, device and config parameters. Package lookups go through
 * getPackageManager2, and many helpers are static synchronized, so they share the one lock on the
 * AppUtils class. openDeepLink is the densest path: it parses a URI, routes it by scheme to an
 * in-app activity, the dialer, a market page or a generic view intent, and reports an outcome code
 * through AdReporter on most exits. App name, package name and version name are cached in public
 * static fields after the first non-empty lookup, and buildParams reads those caches when it fills
 * its map.
 */
package ad.util;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.torbedor.app.PluginRely;
import com.torbedor.utils.LOG;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ad.config.AdConfig;
import sdk.report.AdReporter;
import ad.store.AdRuntime;
import ad.device.IdProvider;
import ad.config2.MiniProgram;
import app.runtime.SdkDelegate;

public class AppUtils {
    /**
     * Names of a hidden field and method of AppOpsManager, looked up by reflection in
     * areNotificationsEnabledByOps.
     */
    public static final String POST_NOTIFICATION_OP = "OP_POST_NOTIFICATION";
    public static final String CHECK_OP_NO_THROW = "checkOpNoThrow";

    /**
     * Each getter refills its cache only while it is empty or null, so a failed lookup is retried
     * on the next call, and a non-empty value is kept for the life of the process.
     */
    public static String cachedAppName = "";
    public static String cachedPackageName = "";
    public static String cachedVersionName = "";

    /**
     * 是否安装微信
     */
    public static boolean isWeChatInstalled(Context context){
        if(context == null){
            return false;
        }
        // Delegates to isPackageInstalled, which returns false instead of throwing when the
        // package is absent.
        return isPackageInstalled(context,"com.tencent.mm");
    }
    /**
     * launch WeChat mini program from the app.
     * @param activity host activity
     * @return true if the launch request was sent to WeChat.
     */
    public static boolean launchWeChatMiniProgram(Activity activity, MiniProgram miniProgram) {
        if (activity == null) return false;
        // If WeChat is not installed, return immediately.
        if (!isWeChatInstalled(activity)) return false;
        // appId and originalId must both be non-empty; path may be null or empty and is passed
        // through unchanged.
        if (miniProgram == null || TextUtils.isEmpty(miniProgram.getAppId()) || TextUtils.isEmpty(miniProgram.getOriginalId())) return false;
        // The selection arguments are appId, originalId, path, "0" and an empty string. The cursor
        // is only closed, never read, and the method returns true whether or not a cursor came
        // back.
        Cursor cursor = activity.getContentResolver().query(Uri.parse("content://com.tencent.mm.sdk.comm.provider/launchWXMiniprogram"), null, null,
                new String[]{miniProgram.getAppId(), miniProgram.getOriginalId(),
                miniProgram.getPath(), String.valueOf(0), ""}, null);
        if (cursor != null) cursor.close();
        return true;
    }
    public static boolean launchApp(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // getLaunchIntent returns null when the package has no launcher entry, so both checks
            // must pass. Any exception from the lookup or from startActivity is swallowed and
            // gives false.
            Intent intent = getLaunchIntent(context, packageName);
            if (isPackageInstalled(context,packageName) && intent != null) {
                // The context may not be an Activity, and starting an activity from a non-Activity
                // context without NEW_TASK throws.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            // ignore
        }
        return false;
    }

    /**
     * 拉起工具(通过deeplink操作)
     * @param context Context
     * @param deepLinkApi deeplink
     * @param dpLinkFrom 来源
     * @param reqId 请求id
     * @param isWebFirst 是否是webfirst
     * @param targetType 拉起类型
     * @param acceptId acceptId
     */
    public static boolean openDeepLink(Context context, String deepLinkApi, String dpLinkFrom, String reqId,
                                       boolean isWebFirst, String targetType, int sid, String acceptId) {
        // Outcome codes sent to reportDeeplinkFailure: 0 empty link, 1 any exception, 3 web or
        // missing scheme, 4 no activity resolves, 100 started, 101 market details started.
        if (TextUtils.isEmpty(deepLinkApi)) {
            AdReporter.reportDeeplinkFailure("0",dpLinkFrom,reqId,targetType,isWebFirst,deepLinkApi,sid,acceptId);
            return false;
        }
        try {
            Uri uri = Uri.parse(deepLinkApi);
            String host = uri.getHost();
            String scheme = uri.getScheme();

            // Only non-web schemes are launched. tel or market pass; http, https, ftp, or a string
            // without a scheme (getScheme returns null) fall to the else branch and return false
            // with code 3.
            if(!TextUtils.isEmpty(scheme) && isNotHttpScheme(scheme)) {

                Context appContext;

                // A null context falls back to AdRuntime's context. Otherwise the application
                // context is used, which is why every start below adds NEW_TASK.
                if(context == null) {
                    appContext = AdRuntime.getContext();
                }else {
                    appContext = context.getApplicationContext();
                }

                // The prefix test runs on the whole string, not just the scheme. A match is sent
                // to a fixed activity class in this app's own package with the URI as data, and it
                // skips the resolve check and reporting.
                if(deepLinkApi.startsWith("ireader")){
                    Intent intentIreader = new Intent();
                    ComponentName componentName = new ComponentName(appContext.getPackageName(), "com.torbedor.iReader.bookshelf.ui.ActivityBookShelf");
                    intentIreader.setComponent(componentName);
                    intentIreader.setData(uri);
                    intentIreader.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(intentIreader);
                    return true;
                }

                // tel links use ACTION_DIAL, which opens the dialer with the number filled in. All
                // other schemes use ACTION_VIEW.
                boolean isTel = scheme.equals("tel");
                Intent intent = isTel ?
                        new Intent(Intent.ACTION_DIAL, uri) : new Intent(Intent.ACTION_VIEW, uri);

                // A market link whose host is "details" is started without a resolve check and
                // reports code 101.
                if("market".equals(scheme) && "details".equals(host)){
                    // Only an Activity context can request a result, here with code 1145. Any
                    // other context starts the intent as a new task.
                    if(appContext instanceof Activity){
                        ((Activity)appContext).startActivityForResult(intent,1145);
                    }else{
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        appContext.startActivity(intent);
                    }

                    AdReporter.reportDeeplinkFailure("101",dpLinkFrom,reqId,targetType,isWebFirst,deepLinkApi,sid,acceptId);
                    return true;
                }

                // tel skips the resolve check. If no dialer handles the intent, startActivity
                // throws into the outer catch and code 1 is reported.
                if(!isTel && !AppUtils.canResolveIntent(appContext, intent)) {
                    AdReporter.reportDeeplinkFailure("4",dpLinkFrom,reqId,targetType,isWebFirst,deepLinkApi,sid,acceptId);

                    return false;
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Adds a boolean extra zyAdDetail = true that the receiving activity can read.
                intent.putExtra("zyAdDetail",true);
                appContext.startActivity(intent);
                // Reached only after startActivity returned without throwing.
                AdReporter.reportDeeplinkFailure("100",dpLinkFrom,reqId,targetType,isWebFirst,deepLinkApi,sid,acceptId);
                // Links from "web_OverrideUrl", and plain tel links, return here without the
                // warning event below.
                if("web_OverrideUrl".equals(dpLinkFrom) || isTel){
                    return true;
                }
                // A scheme that contains "tel" but is not exactly "tel" reaches this point. It
                // captures a dplink_warning event when AdSwitch is on and a config exists.
                // Throwables are swallowed so the result stays true.
                if(scheme.contains("tel")){
                    try{
                        if(AdSwitch.isEnabled() && null != AdRuntime.getAdConfigProvider()){
                            AdConfig localAdConfig = AdRuntime.getAdConfigProvider().getAdConfig();
                            if(null != localAdConfig){
                                HashMap<String,String> extraMsg = new HashMap<>();
                                extraMsg.put("reqId", reqId);
                                extraMsg.put("targetType", targetType);
                                extraMsg.put("isWebFirst",isWebFirst ? "true" : "false");
                                extraMsg.put("dpLink", deepLinkApi);
                                extraMsg.put("sid", String.valueOf(sid));
                                extraMsg.put("accept_id", acceptId);
                                localAdConfig.captureSpecialEvent("dp2link的scheme包含tel:" + scheme ,"dplink_warning",extraMsg);
                            }
                        }
                    }catch (Throwable throwable){
                        //nothing to do
                    }
                }
                return true;
            }else{
                try{
                    // The scheme warning is skipped for "web_OverrideUrl" sources, but code 3 is
                    // reported either way.
                    if(!"web_OverrideUrl".equals(dpLinkFrom) && AdSwitch.isEnabled() && null != AdRuntime.getAdConfigProvider()){
                        AdConfig localAdConfig = AdRuntime.getAdConfigProvider().getAdConfig();
                        if(null != localAdConfig){
                            HashMap<String,String> extraMsg = new HashMap<>();
                            extraMsg.put("reqId", reqId);
                            extraMsg.put("targetType", targetType);
                            extraMsg.put("isWebFirst",isWebFirst ? "true" : "false");
                            extraMsg.put("dpLink", deepLinkApi);
                            extraMsg.put("sid", String.valueOf(sid));
                            extraMsg.put("accept_id", acceptId);
                            localAdConfig.captureSpecialEvent("dp2link的scheme不对:" + scheme ,"dplink_warning",extraMsg);
                        }
                    }
                }catch (Throwable throwable){
                    //nothing to do
                }
                AdReporter.reportDeeplinkFailure("3",dpLinkFrom,reqId,targetType,isWebFirst,deepLinkApi,sid,acceptId);
                return false;
            }

        } catch (Throwable e) {
            // Covers parse errors, a null fallback context, and failed activity starts. Debug
            // builds also log the message.
            AdReporter.reportDeeplinkFailure("1",dpLinkFrom,reqId,targetType,isWebFirst,deepLinkApi,sid,acceptId);
            if(AppEnv.isDebuggable()) AdLog.logError("openApp: wake app Exception " + e.getMessage());
        }
        return false;
    }

    public static boolean canResolveIntent(Context context, Intent intent) {
        // True when at least one activity matches.
        return queryActivities(context, intent).size() > 0;
    }

    /**
     * MATCH_ALL asks the platform not to filter the result list.
     */
    public static synchronized List<ResolveInfo> queryActivities(Context context, Intent intent) {
        return getPackageManager2(context).queryIntentActivities(intent,
                PackageManager.MATCH_ALL);
    }

    public static boolean isNotWebUrl(String url) {
        return !url.startsWith("http") && !url.startsWith("https") && !url.startsWith("ftp");
    }


    public static boolean isNotificationEnabled(Context context) {
        // API 26 and up asks the notification service through reflection; older levels check app
        // ops. Both return false if reflection fails.
        return Build.VERSION.SDK_INT >= 26 ? areNotificationsEnabledByService(context) : areNotificationsEnabledByOps(context);
    }



    /**
     * Returns "" until a label lookup succeeds. A null context or NameNotFoundException leaves the
     * cache empty for a later retry.
     */
    public static final String getAppName(Context context) {
        if (TextUtils.isEmpty(cachedAppName)) {
            if (context != null) {
                try {
                    cachedAppName = AppUtils.getAppLabel(context);
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
        }
        return cachedAppName;
    }

    public static final int getVersionCode(Context context) {
        // Returns -1 when the package is not found. The deprecated int versionCode is read, not
        // the long version code.
        String processName = getCachedPackageName(context);
        int ver = -1;
        try {
            ver = getPackageInfo2(context, processName).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return ver;
    }

    public static final String getVersionName(Context context) {
        // A null versionName is stored as null, which TextUtils.isEmpty treats as empty, so the
        // lookup is tried again on the next call.
        if (TextUtils.isEmpty(cachedVersionName)) {
            if (context != null) {
                String processName = getCachedPackageName(context);
                try {
                    cachedVersionName = getPackageInfo2(context, processName).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
        }
        return cachedVersionName;
    }

    public static final String getCachedPackageName(Context context) {
        if (TextUtils.isEmpty(cachedPackageName)) {
            // A null context returns "" without fixing the cache. The first non-null context sets
            // the name for the rest of the process.
            cachedPackageName = context == null ? "" : context.getPackageName();
        }
        return cachedPackageName;
    }

    public static void openNotificationSettings(Context context) {
        // context must be non-null. This line runs before the try, so a null context throws to the
        // caller.
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = getCachedPackageName(context);
        int uid = appInfo.uid;
        try {
            // API 21 and up opens the per-app notification screen, passing package and uid under
            // both the platform extra keys and the app_package / app_uid keys. Exactly API 19
            // opens the app details screen, and other older levels open general settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Intent intent = new Intent();
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", pkg);
                intent.putExtra("android.provider.extra.CHANNEL_ID", uid);
                intent.putExtra("app_package", pkg);
                intent.putExtra("app_uid", uid);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + getCachedPackageName(context)));
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            // Fallback when any branch fails to start, for example when no activity handles the
            // action. If this start also fails, the exception reaches the caller.
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static synchronized Drawable getAppIcon(Context context, ApplicationInfo applicationInfo) {
        // A null info returns null. Other failures from the package manager are not caught.
        if (applicationInfo == null)
            return null;
        return getPackageManager2(context).getApplicationIcon(applicationInfo);
    }

    public static synchronized boolean isHeteromorphismScreen(Context context) {
        // True only when the device declares this exact system feature string. It reads the
        // application context's manager directly instead of going through getPackageManager2.
        return context.getApplicationContext().getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public static void installApk(Context context, String str) {
        Intent intent = new Intent("android.intent.action.VIEW");
        File file = new File(str);
        if (AppEnv.isDebuggable()) {
            AdLog.logError("安装路径 == " + str);
        }
        // From API 24 a file URI cannot be shared with another app, so a FileProvider content URI
        // with authority "<package>.fileprovider" and a read grant is used. getUriForFile throws
        // IllegalArgumentException unless that provider is declared and its paths cover the file.
        if (Build.VERSION.SDK_INT >= 24) {
            Uri uriForFile = FileProvider.getUriForFile(context, getCachedPackageName(context)+".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        // Adds NEW_TASK on both branches. On the older branch, setFlags above already replaced any
        // earlier flags. On the newer branch, addFlags keeps the read grant set earlier.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void installApkWithPermissionCheck(Context context, String str) {
        // Returns without any action when StringUtils.isNullString rejects the path.
        if (StringUtils.isNullString(str)) {
            return;
        }
        // On API 26 and up the install needs the unknown-sources permission. Without it, this
        // opens that settings screen for this package and does not install, so the caller must
        // call again after the user grants it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (canInstallUnknownApps(context)) {
                if (AppEnv.isDebuggable()) {
                    AdLog.logError("8.0手机已经拥有安装未知来源应用的权限，直接安装！");
                }
                installApk(context, str);
                return;
            }
            String pkg = AppUtils.getCachedPackageName(context);
            Uri packageUri = Uri.parse("package:" + pkg);
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            installApk(context, str);
        }
    }

    /**
     * 检查app是否安装
     */
    public static boolean isPackageInstalled(Context context,String packName){
        // Empty names and any Throwable, including NameNotFoundException for an absent package,
        // give false.
        boolean isInstalled = false;
        try {
            if(!TextUtils.isEmpty(packName)) {
                PackageInfo packageInfo = getPackageInfo2(context, packName);
                isInstalled = packageInfo != null;
            }
        }catch (Throwable ignored){
        }
        return isInstalled;
    }

    /**
     * 获取已安装的包名
     */
    public static List<String> getInstalledPackageNames(Context context) {
        // A null context returns null, not an empty list, so callers must check for it.
        if(context == null){
            return null;
        }
        List<PackageInfo> packageInfos = getInstalledPackages2(context);
        List<String> result = new ArrayList<>();
        for(int i = 0;i < packageInfos.size();i++) {
            result.add(packageInfos.get(i).packageName);
        }
        return result;
    }

    /**
     * 判断scheme是否不是http、https或ftp
     */
    public static boolean isNotHttpScheme(String url){
        // Exact, case-sensitive comparison of a scheme, not a URL prefix. "HTTP" returns true, and
        // a null argument throws.
        return !url.equals("http") && !url.equals("https") && !url.equals("ftp");
    }

    /**
     * Android4.4及以上判断通知权限
     */
    public static boolean areNotificationsEnabledByOps(Context context) {
        boolean areNotificationsEnabled = false;
        // Below API 19 this returns false without checking anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            try {
                // Reads the static int OP_POST_NOTIFICATION (Field.get ignores its argument for
                // static fields) and calls checkOpNoThrow(op, uid, pkg). Only MODE_ALLOWED counts
                // as enabled; any reflection failure leaves false.
                Class appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField(POST_NOTIFICATION_OP);
                int value = (Integer) opPostNotificationValue.get(Integer.class);
                areNotificationsEnabled = ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
            } catch (Exception e) {
            }
        }
        return areNotificationsEnabled;
    }

    /**
     * Android8.0判断通知权限
     */
    public static boolean areNotificationsEnabledByService(Context context) {
        boolean areNotificationsEnabled = false;
        try {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // getService is a non-public method, made accessible and invoked to get the service
            // object. That object is then asked areNotificationsEnabledForPackage(pkg, uid). Any
            // failure prints the stack trace and returns false.
            Method sServiceField = mNotificationManager.getClass().getDeclaredMethod("getService");
            sServiceField.setAccessible(true);
            Object sService = sServiceField.invoke(mNotificationManager);

            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            Method method = sService.getClass().getDeclaredMethod("areNotificationsEnabledForPackage", String.class, Integer.TYPE);
            method.setAccessible(true);
            areNotificationsEnabled = (boolean) method.invoke(sService, pkg, uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return areNotificationsEnabled;
    }

    public static HashMap<String, String> getDefaultParams() {
        // Starts from a new map with encryption requested.
        return buildParams(null,true);
    }

    public static HashMap<String, String> buildParams(HashMap<String, String> params, boolean encrypt) {
        // Fills the given map in place and returns the same map, so the caller's entries survive
        // unless a key below overwrites them. The encrypt flag is passed to every
        // encryptWithPrivacy call.
        if (params == null) {
            params = new HashMap<>();
        }
        // Keys that need a Context are added only when this context is non-null. Without it the
        // map holds only the first group, down to user_id.
        Context ctx = AdRuntime.getContext();
        params.put("apiver", "1");
        // app_package comes from PluginRely's app context, while app_name and app_ver below come
        // from AdRuntime's context.
        params.put("app_package", PluginRely.getAppContext().getPackageName());
        params.put("ver", "3.0");
        // adConfig may be null. hostVersion, device_oaid, usr, user_id and plugin_ver then fall
        // back to "".
        AdConfig adConfig = AdRuntime.getAdConfigProvider() == null ? null : AdRuntime.getAdConfigProvider().getAdConfig();
        String hostVersion = adConfig == null ? "" : adConfig.getHostVersion();
        params.put("hostVersion", hostVersion);
        String sdkVersion = "" + SdkDelegate.getInstance().getProjectVersion();
        params.put("sdkVersion", sdkVersion);
        params.put("device_geo_lat", "0");
        params.put("device_geo_lon", "0");
        // Debug-only blocks like this one log an identifier before and after encryptWithPrivacy.
        // The logged result is not reused; the map value is computed again below.
        if (AppEnv.isDebuggable()) {
            String origin = DeviceInfo.getEmptyString();
            if (!TextUtils.isEmpty(origin)) {
                LOG.I("【参数加密】", "参数device_a3 mac Base 64 加密前 : " + origin);
                origin = CommonUtils.encryptWithPrivacy(origin, encrypt);
                LOG.I("【参数加密】", "参数device_a3 Base 64 加密后 : " + origin);
            }
        }
        // Empty identifiers are stored as "", so encryptWithPrivacy is only called on non-empty
        // input. This pattern repeats for device_oaid, device_a1, device_adid, device_a2 and
        // device_id.
        params.put("device_a3", TextUtils.isEmpty(DeviceInfo.getEmptyString()) ? "" : CommonUtils.encryptWithPrivacy(DeviceInfo.getEmptyString(), encrypt));
        params.put("device_type_os", DeviceInfo.getOsVersion());
        params.put("device_type", "0");
        String manufacturer = DeviceInfo.getManufacturer();
        params.put("device_brand", manufacturer);
        String model = DeviceInfo.getModel();
        params.put("device_model", model);

        params.put("device_os", "Android");
        if (AppEnv.isDebuggable()) {
            String origin = adConfig == null ? "" : adConfig.getOaid();
            if (!TextUtils.isEmpty(origin)) {
                LOG.I("【参数加密】", "参数oaid Base 64 加密前 : " + origin);
                origin = CommonUtils.encryptWithPrivacy(origin, encrypt);
                LOG.I("【参数加密】", "参数oaid Base 64 加密后 : " + origin);
            }
        }
        String oaid = adConfig == null ? "" : adConfig.getOaid();
        params.put("device_oaid", TextUtils.isEmpty(oaid) ? "" : CommonUtils.encryptWithPrivacy(oaid, encrypt));
        String user = adConfig == null ? "" : adConfig.getUsr();
        // The same user value is stored under both usr and user_id.
        params.put("usr", user);
        params.put("user_id", user);
        if (ctx != null) {
            String appName = getAppName(ctx);
            params.put("app_name", appName);
            // String.valueOf turns a null cached version name into the text "null".
            String appVersion = String.valueOf(getVersionName(ctx));
            params.put("app_ver", appVersion);

            if (AppEnv.isDebuggable()) {
                String origin = DeviceInfo.getImei(ctx);
                if (!TextUtils.isEmpty(origin)) {
                    LOG.I("【参数加密】", "参数device_a1 imei Base 64 加密前 : " + origin);
                    origin = CommonUtils.encryptWithPrivacy(origin, encrypt);
                    LOG.I("【参数加密】", "参数device_a1 imei Base 64 加密后 : " + origin);
                }
            }
            params.put("device_a1", TextUtils.isEmpty(DeviceInfo.getImei(ctx)) ? "" : CommonUtils.encryptWithPrivacy(DeviceInfo.getImei(ctx), encrypt));

            if (AppEnv.isDebuggable()) {
                String origin = DeviceInfo.getAndroidId(ctx);
                if (!TextUtils.isEmpty(origin)) {
                    LOG.I("【参数加密】", "参数adid Base 64 加密前 : " + origin);
                    origin = CommonUtils.encryptWithPrivacy(origin, encrypt);
                    LOG.I("【参数加密】", "参数adid Base 64 加密后 : " + origin);
                }
            }
            params.put("device_adid", TextUtils.isEmpty(DeviceInfo.getAndroidId(ctx)) ? "" : CommonUtils.encryptWithPrivacy(DeviceInfo.getAndroidId(ctx), encrypt));

            String deviceDpi = DeviceInfo.getScreenDensity(ctx);
            params.put("device_dpi", deviceDpi);
            int width = DeviceInfo.getScreenWidth(ctx);
            params.put("device_width", String.valueOf(width));
            int height = DeviceInfo.getScreenHeight(ctx);
            params.put("device_height", String.valueOf(height));

            String origin = DeviceInfo.getSimOperatorCode(ctx);
            if (AppEnv.isDebuggable() && !TextUtils.isEmpty(origin)) {
                LOG.I("【参数加密】", "参数device_a2 Base 64 加密前 : " + origin);
                LOG.I("【参数加密】", "参数device_a2 Base 64 加密后 : " + CommonUtils.encryptWithPrivacy(origin, encrypt));
            }
            params.put("device_a2", TextUtils.isEmpty(origin) ? "" : CommonUtils.encryptWithPrivacy(origin, encrypt));
            int deviceNetwork = DeviceInfo.getNetworkType(ctx);
            params.put("device_network", String.valueOf(deviceNetwork));

            try {
                String ua = IdProvider.getId();
                // UTF-8 is a charset every Java platform must support, so this catch has no effect
                // for valid input.
                params.put("device_ua", URLEncoder.encode(ua, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
            }
            String deviceToken = DeviceInfo.getMiuiDeviceToken(ctx);
            params.put("device_token", deviceToken);

            String imei = DeviceInfo.getImei(ctx);
            if (AppEnv.isDebuggable() && !TextUtils.isEmpty(imei)) {
                LOG.I("【参数加密】", "参数device_id Base 64 加密前 : " + imei);
                LOG.I("【参数加密】", "参数device_id Base 64 加密后 : " + CommonUtils.encryptWithPrivacy(imei, encrypt));
            }
            // Built from the same getImei source as device_a1.
            params.put("device_id", TextUtils.isEmpty(imei) ? "" : CommonUtils.encryptWithPrivacy(imei, encrypt));
            // channel_id, inner_version, version_code, app_platform and model come from
            // AdUtil.getUrlQueryParam with keys p2, p3, p25, p4 and p16.
            String chanId = AdUtil.getUrlQueryParam("p2");
            params.put("channel_id", chanId);

            String innerVersion = AdUtil.getUrlQueryParam("p3");
            params.put("inner_version", innerVersion);

            String pkgVersion = AdUtil.getUrlQueryParam("p25");
            params.put("version_code", pkgVersion);
            String platform = AdUtil.getUrlQueryParam("p4");
            params.put("app_platform", platform);

            String modelId = AdUtil.getUrlQueryParam("p16");
            params.put("model", modelId);

            int networkCode = DeviceInfo.getNetworkCode(ctx);
            params.put("network", String.valueOf(networkCode));

            String releaseVersion = DeviceInfo.getReleaseVersion();
            params.put("os_ver", releaseVersion);

            // Wall-clock milliseconds at build time, so each call produces a new value.
            String ts = String.valueOf(System.currentTimeMillis());
            params.put("ts", ts);

            String osType = "android";
            params.put("os_type", osType);

            // plugin_ver repeats the hostVersion value stored above.
            String pluginVersion = adConfig != null ? adConfig.getHostVersion() : "";
            params.put("plugin_ver", pluginVersion);
            params.put("plugin_name", "pluginwebdiff_ad");
            params.put("is_mobile", "1");
            params.put("type", "api");
            String deviceBrandVer = DeviceInfo.getBrand();
            params.put("device_brand_ver", deviceBrandVer);
            // device_ppi holds the same getScreenDensity value as device_dpi.
            String deviceDpiPpi = DeviceInfo.getScreenDensity(ctx);
            params.put("device_ppi", deviceDpiPpi);
            String deviceAppstoreVersion = DeviceInfo.getHuaweiAppMarketVersion(ctx);
            params.put("device_appstore_version", deviceAppstoreVersion);
            String deviceHMSVersion = DeviceInfo.getHuaweiIdVersion(ctx);
            params.put("device_hms_version", deviceHMSVersion);
        }
        return params;
    }

    /**
     * 获取安装包信息
     */
    public static synchronized PackageInfo getArchiveInfo(Context context, String apkPath) {
        // getPackageArchiveInfo returns null when the file cannot be parsed as a package.
        return getPackageManager2(context).getPackageArchiveInfo(apkPath, PackageManager.GET_UNINSTALLED_PACKAGES);
    }

    /**
     * 获取所有已安装的应用信息
     */
    public static synchronized List<PackageInfo> getInstalledPackages2(Context context) {
        // Flags 0 request only the basic fields of each PackageInfo.
        return getPackageManager2(context).getInstalledPackages(0);
    }

    /**
     * 获取Application信息
     *
     * @param context     上下文
     * @param packageName 包名
     */
    public static synchronized ApplicationInfo getApplicationInfo2(Context context, String packageName) {
        try {
            // GET_META_DATA loads the manifest metadata bundle. An unknown package returns null
            // instead of throwing.
            return getPackageManager2(context).getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 获取Package信息
     *
     * @param context     上下文
     * @param packageName 包名
     */
    public static synchronized PackageInfo getPackageInfo2(Context context, String packageName) throws PackageManager.NameNotFoundException {
        // Throws NameNotFoundException for an unknown package. Callers in this class catch it.
        return getPackageManager2(context).getPackageInfo(packageName, 0);
    }

    public static synchronized PackageManager getPackageManager2(Context context) {
        // Every synchronized helper locks AppUtils.class. Nested calls such as getAppLabel calling
        // this method re-enter the same lock.
        return context.getPackageManager();
    }

    public static synchronized String getAppLabel(Context context) throws PackageManager.NameNotFoundException {
        // Looks up the label of the context's own package. NameNotFoundException goes to the
        // caller, and getAppName catches it.
        ApplicationInfo ai = getPackageManager2(context).getApplicationInfo(context.getPackageName(),
                0);
        return (String) getPackageManager2(context).getApplicationLabel(ai);
    }

    /**
     * 根据provider的authority获取provider信息
     */
    public static synchronized ProviderInfo resolveContentProvider2(
            Context context, String authority) {
        // Returns null when no provider is registered under the authority.
        return getPackageManager2(context).resolveContentProvider(authority,
                PackageManager.GET_META_DATA);
    }

    public static Intent getLaunchIntent(Context context, String packageName) {
        // Returns null when the package is absent or has no launcher entry.
        return getPackageManager2(context).getLaunchIntentForPackage(packageName);
    }

    /**
     * 判断是否有安装未知来源权限
     */
    public static synchronized boolean canInstallUnknownApps(Context context){
        // Below API 26 this returns false. installApkWithPermissionCheck only calls it on API 26
        // and up.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return context.getPackageManager().canRequestPackageInstalls();
        }else {
            return false;
        }
    }
}
