/*
 * Entry points for app-download ads built on the oaps DownloadApi SDK. getDownloadApi configures
 * the SDK once from the host ad config and, when the device supports it, registers the shared
 * DownloadInterceptor. Start, pause, cancel and the listener calls all go through that instance
 * and do nothing when it is null. handleOaps decides per ad whether to pause a running download,
 * launch the installed app or call jumpMarket, which either downloads in-app or opens the market
 * details page. The remaining helpers map ad target types to string codes and build trace ids.
 */
package oaps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.cdo.oaps.api.download.DownloadApi;
import com.cdo.oaps.api.download.DownloadConfig;
import com.cdo.oaps.api.download.DownloadParams;
import com.torbedor.app.PluginRely;

import ad.core.AdUtils;

import ad.listener.AdClickListener;

import java.io.File;
import java.util.UUID;

import ad.config2.SelfRenderDownloadInfo;

import ad.model.AdData;

import ad.store.AdRuntime;

import ad.util.AppEnv;
import ad.util.AppUtils;

/**
 * oaps 下载工具类：初始化下载 SDK、管理下载监听、跳转应用市场
 */
public class OapsDownloads {
    public static final String ACTION_INSTALLED = "oaps_installed";
    public static final String EXTRA_PACKAGE_NAME = "packageName";
    public static final String KEY_SHOW_INCENTIVE_DIALOG = "show_incentive_dialog";
    public static final String CODE_1 = "1";
    public static final String CODE_2 = "2";
    public static final String CODE_3 = "3";
    public static final String CODE_4 = "4";
    public static final String CODE_5 = "5";
    public static final String CODE_6 = "6";
    /**
     * Set by getDownloadApi. interceptor is created only when the SDK reports support, so it can
     * be null while downloadApi is set.
     */
    public static volatile DownloadApi downloadApi;
    public static volatile DownloadInterceptor interceptor;

    public static String defaultType() {
        return "2";
    }

    public static void handleOaps(Context context, AdData adData) {
        if (adData == null || context == null) {
            return;
        }
        // A click on a cached download that is running or preparing pauses it; a click on one that
        // is installing or finished has no effect.
        if (adData.cacheInfo != null) {
            SelfRenderDownloadInfo cacheInfo = adData.cacheInfo;
            if (cacheInfo.isStarted() || cacheInfo.isPreparing()) {
                pauseDownload(context, adData.packageName);
                return;
            }
            if (cacheInfo.isInstalling() || cacheInfo.isFinished()) {
                return;
            }
        }

        // An installed app is opened directly and marked with pluginVersion "3". Otherwise
        // jumpMarket chooses between in-app download and the market page.
        if (AppUtils.launchApp(context, adData.packageName)) {
            adData.pluginVersion = "3";
        } else {
            jumpMarket(context, adData);
        }
        if (AppEnv.isDebuggable()) {
            String tip = " handleOaps cr " + adData.pluginVersion;
        }
    }

    public static void unregisterListener(String pkgName, AdClickListener listener) {
        if (interceptor != null) {
            interceptor.removeListener(pkgName, listener);
        }
    }

    public static void registerListener(String pkgName, AdClickListener listener) {
        // The first registration can trigger SDK setup so that the interceptor exists. If setup
        // fails or is unsupported, the listener is dropped.
        if (interceptor == null) {
            getDownloadApi(PluginRely.getAppContext());
        }
        if (interceptor != null) {
            interceptor.addListener(pkgName, listener);
        }
    }

    public static boolean isStateThree(String states) {
        // Comparing from the constant makes a null argument return false.
        return "3".equals(states);
    }

    public static DownloadApi getDownloadApi(Context context) {
        if (downloadApi != null) {
            return downloadApi;
        }
        String key = AdRuntime.getHost().getAdConfig().getOapsKey();
        String secret = AdRuntime.getHost().getAdConfig().getOapsSecret();

        // Without both credentials nothing is cached, so the next call tries the setup again.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(secret)) {
            return null;
        }

        DownloadConfig downloadConfig = new DownloadConfig();
        // APKs go to the configured directory, or to oapsAdApk under getDownloadDir when none is
        // set.
        downloadConfig
                .setKey(key)
                .setSecret(secret)
                .setIsolatedDownload(false)
                .setAutoDelApk(true)
                .setAuthToken(true)
                .setSaveDir(
                        TextUtils.isEmpty(AdRuntime.getHost().getAdConfig().getOapsDownloadDir())
                                ? new File(getDownloadDir(context), "oapsAdApk/").getAbsolutePath()
                                : AdRuntime.getHost().getAdConfig().getOapsDownloadDir()
                );

        downloadApi = DownloadApi.getInstance().init(context.getApplicationContext(), downloadConfig);
        // If the SDK is unsupported, downloadApi is still cached and returned, but no interceptor
        // is registered, so listeners cannot be added.
        if (downloadApi.support()) {
            downloadApi.setDebuggable(AppEnv.isDebuggable());
            //监听下载回调
            interceptor = new DownloadInterceptor();
            downloadApi.register(interceptor);
        }
        return downloadApi;
    }

    public static File getDownloadDir(Context context) {
        // getExternalFilesDir returns null when external storage is unavailable, and internal
        // storage is used instead.
        File file = context.getExternalFilesDir(null);
        return file == null ? context.getFilesDir() : file;
    }

    public static String downloadType(String targetTypeStr) {
        int targetType = parseIntSafe(targetTypeStr);
        // Example: "4" gives CODE_4, while "0", "7" or unparsable text gives CODE_2.
        return 4 == targetType ? CODE_4 : CODE_2;
    }

    public static String oapsCodeOf(AdData data) {
        String type;
        int targetType = parseIntSafe(data.targetType);
        // A null or unparsable targetType parses as 0 and maps to CODE_1. Values other than 0, 3
        // and 4 map to an empty string.
        switch (targetType) {
            case 0:
                type = CODE_1;
                break;
            case 3:
                type = CODE_3;
                break;
            case 4:
                type = CODE_4;
                break;
            default:
                type = "";
        }
        return type;
    }

    public static boolean isSupported(Context context) {
        DownloadApi api = getDownloadApi(context);
        return api != null && api.support();
    }

    public static void startDownload(Context context, String pkgName, String traceId, String token, AdClickListener listener, boolean isRewardShown) {
        DownloadApi api = getDownloadApi(context);
        if (api != null) {
            // The listener is added before the start call, so the first status change can reach
            // it. A null interceptor skips registration, but the download still starts.
            if (interceptor != null && listener != null) {
                interceptor.addListener(pkgName, listener);
            }
            DownloadParams params = DownloadParams.newBuilder()
                    .setPkgName(pkgName)
                    .setReserve(isRewardShown)
                    .setTraceId(traceId)
                    .setToken(token)
                    .build();
            api.start(params);
        }
    }

    public static void pauseDownload(Context context, String pkgName) {
        DownloadApi api = getDownloadApi(context);
        if (api != null) {
            api.pause(pkgName);
        }
    }

    public static void cancelDownload(Context context, String pkgName) {
        DownloadApi api = getDownloadApi(context);
        if (api != null) {
            api.cancel(pkgName);
        }
    }

    public static int parseIntSafe(String str) {
        try {
            // Integer.parseInt throws NumberFormatException for null as well as for bad text, so
            // both return 0.
            return Integer.parseInt(str);
        } catch (NumberFormatException exception) {
            return 0;
        }
    }

    public static String newTraceId() {
        // 32 hex digits from a random UUID, followed by the current time in milliseconds.
        return UUID.randomUUID().toString().replaceAll("-", "") + System.currentTimeMillis();
    }

    /**
     * 支持 oaps 自下载时在应用内下载，否则跳转应用市场详情页。
     */
    public static void jumpMarket(Context context, AdData tag) {
        boolean useOapsNetwork = AdRuntime.getHost().getAdConfig().isSupportOapsSelfDownload();
        // 下载任务进入oaps体系
        if (useOapsNetwork && AdUtils.isFen(tag.from) && isSupported(context)) {
            startDownload(context, tag.packageName, tag.traceId, tag.oppoDownloadToken, tag.downloadListener, tag.isRewardShown);
        } else {
            tag.pluginVersion = OapsDownloads.CODE_5;

            String actionDeeplink = "market://details"
                    + "?id=" + tag.packageName
                    + "&caller=" + AppUtils.getCachedPackageName(context)
                    + "&token=" + tag.oppoDownloadToken
                    + "&atd=" + true;
            if (AppEnv.isDebuggable()) {
                String tip = " jumpMarket url " + actionDeeplink;
            }
            Uri uri = Uri.parse(actionDeeplink);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            // 这里尽量显式指定打开的市场
            try {
                // com.oppo.market is preferred when installed and enabled. The heytap package is
                // tried when this lookup throws (oppo's market absent), not when it is disabled.
                // With neither set, the intent stays implicit.
                PackageInfo packageInfo = AppUtils.getPackageInfo2(context, "com.oppo.market");
                if (packageInfo != null && packageInfo.applicationInfo != null && packageInfo.applicationInfo.enabled) {
                    it.setPackage("com.oppo.market");
                }
            } catch (Throwable ignore) {
                try {
                    PackageInfo packageInfo2 = AppUtils.getPackageInfo2(context, "com.heytap.market");
                    if (packageInfo2 != null && packageInfo2.applicationInfo != null && packageInfo2.applicationInfo.enabled) {
                        it.setPackage("com.heytap.market");
                    }
                } catch (Throwable ig) {
                }
            }
            // From an Activity the market is opened for a result with request code 1145. Other
            // contexts use startActivity in a new task.
            if (context instanceof Activity) {
                int registeredCode = 1145;
                ((Activity) context).startActivityForResult(it, registeredCode);
            } else {
                // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                // context that is not an Activity.
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(it);
            }
        }
    }
}
