/*
 * Tracks app installs that users start from app-store ads, and sends exposure and click logs for
 * those ads. onInstallStart records the package in pendingPackages, may mark it in
 * incentivePackages and posts a ten-minute timeout on the main-thread handler. InstallReceiver
 * then reports a finished install through onPackageAdded, or the timeout ends it through
 * onInstallFailed. Each path notifies the package's AdClickListeners with a download status and
 * removes the package from both tracking collections. reportExposure and reportClick are separate
 * fire-and-forget HTTP calls that share the device fields read by getNetType and getImei.
 */
package app.galdarix;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.torbedor.app.PluginRely;
import com.torbedor.utils.DATE;
import com.torbedor.utils.LOG;

import ad.core.AdUtils;
import ad.model.AdData;
import ad.store.AdRuntime;
import ad.util.AdUtil;
import ad.util.AppEnv;
import ad.util.AppUtils;
import ad.util.DeviceInfo;
import ads.selfrender.DownloadProgressListener;

import ad.listener.AdClickListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import ad.config2.SelfRenderDownloadInfo;
import ad.config2.SlotCfg;

import org.json.JSONException;
import org.json.JSONObject;

import ad.net.HttpCallback;
import ad.net.HttpClient;
import ad.net.HttpMethod;
import ad.net.HttpRequest;
import ad.net.HttpResponse;

/**
 * vivo 应用商店 CPD 广告的安装跟踪与曝光、点击上报
 */
public class AdInstallManager {
    /**
     * The "what" code used to post, check for and remove the install timeout. The AdData or info
     * object in msg.obj tells the queued timeouts apart.
     */
    public static final int MSG_TIMEOUT = 1;
    /**
     * Ten minutes, which is 600000 ms. If no package-added broadcast arrives within this time, the
     * install counts as failed.
     */
    public static final long TIMEOUT_DELAY = TimeUnit.MINUTES.toMillis(10);
    /**
     * 页面类型
     */
    public static final String[] PAGE_TYPES = new String[]{
            "PAGES",
            "READ_END",
            "FIRSTSCREEN_PAGES"};

    /**
     * Declared volatile so that the double-checked locking in getInstance never hands out an
     * instance that is only partly built.
     */
    public static volatile AdInstallManager instance;
    /**
     * <pkg,listeners>
     */
    public final Map<String, List<AdClickListener>> listenersByPackage = new HashMap<>();
    /**
     * <pageType,SlotCfg>
     */
    public final Map<String, SlotCfg> configsByPackage = new HashMap<>();
    /**
     * Holds the packages whose install was started through onInstallStart. InstallReceiver ignores
     * installs of any other package.
     */
    public final List<String> pendingPackages = new ArrayList<>();
    /**
     * Holds the pending packages whose slot config allows the incentive dialog. onPackageAdded
     * reads it into the local broadcast, and every finish path clears it together with
     * pendingPackages.
     */
    public final Set<String> incentivePackages = new HashSet<>();
    /**
     * Bound to the main looper, so handleMessage, and with it onInstallFailed for timeouts, always
     * runs on the main thread.
     */
    public final Handler handler;
    /**
     * Stays null until registerInstallReceiver sets it. That method skips registration when it is
     * already set.
     */
    public BroadcastReceiver receiver;

    public AdInstallManager() {
        // Registers on the application context, so install broadcasts keep arriving no matter
        // which Activity is showing.
        registerInstallReceiver();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // A timeout that fires means no install broadcast arrived in time, so the AdData
                // posted by onInstallStart is reported as failed.
                if (msg.what == MSG_TIMEOUT) {
                    onInstallFailed((AdData) msg.obj);
                }
            }
        };
    }

    /**
     * Lazy double-checked singleton. The second null check inside the lock stops two threads from
     * each building an instance.
     */
    public static AdInstallManager getInstance() {
        if (instance == null) {
            synchronized (AdInstallManager.class) {
                if (instance == null) {
                    instance = new AdInstallManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when no listener was ever added for the package, or when removeListener dropped
     * its last one.
     */
    private List<AdClickListener> getListeners(String pkgName) {
        return listenersByPackage.get(pkgName);
    }

    /**
     * Maps the DeviceInfo network code to the code sent in reports: 1 becomes 2, 2 to 4 become 1,
     * and any other value becomes 0.
     */
    private int getNetType(Context context) {
        int netType = DeviceInfo.getNetworkType(context);
        switch (netType) {
            case 1:
                return 2;
            case 2:
            case 3:
            case 4:
                return 1;
        }
        return 0;
    }

    /**
     * Failure path. Each listener gets status 6, queued timeouts are cancelled, and the package
     * stops being tracked.
     */
    private void onInstallFailed(AdData ad) {
        String packageUrl = ad.packageName;
        List<AdClickListener> listeners = getListeners(packageUrl);
        if (listeners != null) {
            for (AdClickListener listener : listeners) {
                listener.onDownloadStateChanged(SelfRenderDownloadInfo.builder()
                        .withPkgName(packageUrl)
                        .withStatus(6)
                        .build());
                if (AppEnv.isDebuggable()) {
                    LOG.D("应用分发广告源", "应用 ： " + packageUrl + " 安装失败");
                }
                // Timeouts are matched by their token object. This call cancels messages whose obj
                // is this listener's info object.
                if (listener instanceof DownloadProgressListener) {
                    DownloadProgressListener progressListener = (DownloadProgressListener) listener;
                    handler.removeMessages(MSG_TIMEOUT, progressListener.getInfo());
                }
            }
        }
        // Dropping the package here means a later install broadcast for it is ignored, and no
        // incentive flag carries over to a new attempt.
        pendingPackages.remove(packageUrl);
        incentivePackages.remove(packageUrl);
    }

    /**
     * Success path. Each listener gets status 5 and its timeout is cancelled. The callers remove
     * the package from the tracking collections.
     */
    private void onInstallSuccess(String packageUrl) {
        List<AdClickListener> listeners = getListeners(packageUrl);
        if (listeners != null) {
            for (AdClickListener listener : listeners) {
                listener.onDownloadStateChanged(SelfRenderDownloadInfo.builder()
                        .withPkgName(packageUrl)
                        .withStatus(5)
                        .build());
                if (AppEnv.isDebuggable()) {
                    LOG.D("应用分发广告源", "应用 ： " + packageUrl + " 安装成功");
                }
                if (listener instanceof DownloadProgressListener) {
                    DownloadProgressListener progressListener = (DownloadProgressListener) listener;
                    handler.removeMessages(MSG_TIMEOUT, progressListener.getInfo());
                }
            }
        }
    }

    /**
     * Maps the page types in PAGE_TYPES to the th_name sent in store and log parameters. Any other
     * value, null excepted, gives an empty string.
     */
    private String getThName(String str) {
        String s;
        switch (str) {
            case "PAGES":
                s = "vivo.ireader.bookbrowser.pages";
                break;
            case "FIRSTSCREEN_PAGES":
                s = "vivo.ireader.bookbrowser.firstpage";
                break;
            case "READ_END":
                s = "vivo.ireader.bookbrowser.readbottom";
                break;
            default:
                s = "";
                break;
        }
        return s;
    }

    /**
     * Separators and endpoints used to build the exposure and click reports.
     */
    public static class LogConstants {
        public static final String PIPE_SEPARATOR = "|";
        public static final String COLON_SEPARATOR = ":";
        public static final String SHOW_LOG_URL = "https://st-cpdlog.vivo.com.cn/ebook/log/show";
        /**
         * The URL ends with "?", so reportClick appends the built query string directly.
         */
        public static final String CLICK_LOG_URL = "https://st-cpdlog.vivo.com.cn/ebook/log/click?";
    }

    /**
     * 当前设备是否低于安卓10
     */
    private boolean isBelowAndroid10() {
        // Q is API level 29, the Android 10 release. getImei only tries to read the IMEI when this
        // returns true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    /**
     * 向 JSON 参数中写入 th_name 和 showpos
     *
     * @param str        JSON 参数
     * @param retryCount showpos 位置信息
     * @param thName     th_name
     */
    private String appendTrackingFields(String str, int retryCount, String thName) {
        // Parses the parameter JSON and sets th_name and showpos. These keys overwrite any values
        // already present.
        try {
            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(str);
            jsonObject.put("th_name", thName);
            jsonObject.put("showpos", retryCount);
            return jsonObject.toJSONString();
        } catch (Exception e) {
            LOG.E("应用分发广告源", e.getMessage());
        }
        // Reached only when parsing or writing failed, and then the input goes back unchanged.
        return str;
    }

    private Context getAppContext() {
        return PluginRely.getAppContext();
    }

    /**
     * 将参数包装为 {"encrypt_param": ...}
     *
     * @param encryptParam JSON 参数
     */
    public static String wrapEncryptParam(String encryptParam) {
        // If encryptParam can't be parsed, object stays empty and the result is "{}".
        JSONObject object = new JSONObject();
        try {
            JSONObject data = new JSONObject(encryptParam);
            object.put("encrypt_param", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * 注册应用安装完成的广播
     */
    private void registerInstallReceiver() {
        // Guards against registering the same receiver twice for one instance.
        if (receiver == null) {
            receiver = new InstallReceiver();
            IntentFilter dataScheme = new IntentFilter();
            // Package broadcasts carry a "package:" URI. An IntentFilter with no data scheme
            // doesn't match intents that have data, so the scheme is required.
            dataScheme.addDataScheme("package");
            dataScheme.addAction(Intent.ACTION_PACKAGE_ADDED);
            getAppContext().registerReceiver(receiver, dataScheme);
        }
    }

    /**
     * Returns the first non-empty identifier from this chain: the IMEI, below Android 10 only,
     * then the OAID, then the VAID. It can still be null or empty if all three are.
     */
    private String getImei(Context context) {
        String result = null;
        if (isBelowAndroid10()) {
            result = DeviceInfo.getImei(context);
        }
        if (TextUtils.isEmpty(result)) {
            result = AdRuntime.getAdManager().getAdConfig().getOaid();
        }
        if (TextUtils.isEmpty(result)) {
            result = AdRuntime.getAdManager().getAdConfig().getVaid();
        }
        return result;
    }

    /**
     * Synchronized on this, like clearConfigs and the incentive check in onInstallStart, so the
     * config map is never changed while it is being read there.
     */
    public synchronized void putConfig(String pageType, SlotCfg slot) {
        configsByPackage.put(pageType, slot);
    }

    /**
     * Adds the listener to the package's list, creating the list on first use. The same listener
     * added twice is stored twice.
     */
    public void addListener(String packName, AdClickListener listener) {
        List<AdClickListener> adClickListener = listenersByPackage.get(packName);
        if (adClickListener == null) {
            List<AdClickListener> list = new ArrayList<>();
            list.add(listener);
            listenersByPackage.put(packName, list);
        } else {
            adClickListener.add(listener);
        }
    }

    public synchronized void clearConfigs() {
        configsByPackage.clear();
    }

    /**
     * When the app launches, it is already installed, so it counts as a success at once. Otherwise
     * the user is sent to the store page.
     */
    public void launchOrJumpToStore(Context context, AdData adData) {
        boolean b = AppUtils.launchApp(context, adData.packageName);
        if (b) {
            LOG.D("应用分发广告源", "打开应用 ： " + adData.packageName);
            onAppAlreadyInstalled(adData.packageName);
        } else {
            jumpToAppStore(context, adData);
        }
    }

    /**
     * Called only for pending packages. It notifies listeners, sends a local broadcast and then
     * stops tracking the package.
     */
    public void onPackageAdded(String packageName) {
        onInstallSuccess(packageName);
        if (AppEnv.isDebuggable()) {
            LOG.D("应用分发广告源", packageName + (incentivePackages.contains(packageName) ? " 发送激励弹窗广播" : "不需要展示激活弹窗"));
        }
        Intent intent = new Intent();
        intent.setAction("oaps_installed");
        intent.putExtra("packageName", packageName);
        // The flag is read here before the removal below. Reversing the order would always send
        // false.
        intent.putExtra("show_incentive_dialog", incentivePackages.contains(packageName));
        LocalBroadcastManager.getInstance(PluginRely.getAppContext()).sendBroadcast(intent);
        if (AppEnv.isDebuggable()) {
            LOG.D("应用分发广告源", packageName + " 发送激励弹窗广播");
        }
        pendingPackages.remove(packageName);
        incentivePackages.remove(packageName);
    }

    /**
     * Opens the store's detail page for the ad's package and passes the ad's store parameters as
     * an extra. Nothing happens when the context or the ad is null.
     */
    public void jumpToAppStore(Context context, AdData adChannel) {
        if (adChannel == null || context == null) {
            return;
        }
        // app 包名
        String app_id = adChannel.packageName;
        // 应用商店中的 app id
        String id = String.valueOf(adChannel.vivoAppId);
        boolean is_auto_down = adChannel.isAutoDownload;
        // 当前应用包名
        String th_name = context.getPackageName();
        //app 版本号
        String th_version = String.valueOf(AppUtils.getVersionCode(context));
        // The encrypt parameter is wrapped as {"encrypt_param": <parsed object>}, or becomes "{}"
        // if it can't be parsed.
        String third_param = wrapEncryptParam(adChannel.vivoEncryptParam);
        String vivoThirdStParam = adChannel.vivoThirdStParam;
        // Adds the ad's retryCount as showpos and the page-based th_name to the tracking JSON, or
        // leaves the JSON unchanged if it can't be parsed.
        vivoThirdStParam = appendTrackingFields(vivoThirdStParam, adChannel.retryCount, getThName(adChannel.sourceName));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = new Uri.Builder().scheme("market")
                .authority("details")
                .appendQueryParameter("id", app_id).build();
        // Sets the target package so this store app handles the intent, and not some other app
        // that handles market URIs.
        intent.setPackage("com.bbk.appstore");
        intent.setData(uri);
        // HashMap is Serializable, which lets the whole parameter map travel as a single "param"
        // extra.
        HashMap map = new HashMap();
        map.put("id", id);
        map.put("is_auto_down", String.valueOf(is_auto_down));
        map.put("th_name", th_name);
        map.put("th_version", th_version);
        map.put("third_param", third_param);
        map.put("third_st_param", vivoThirdStParam);
        intent.putExtra("param", map);
        if (AppEnv.isDebuggable()) {
            LOG.D("应用分发广告源", "跳转应用商店 params::" + map.toString());
        }
        // Starting an activity from a context that isn't an Activity needs FLAG_ACTIVITY_NEW_TASK,
        // or Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Removes one listener entry. It drops the map entry once the list is empty and cancels the
     * timeout posted with this same AdData object.
     */
    public void removeListener(AdData adData) {
        List<AdClickListener> listeners = getListeners(adData.packageName);
        if (listeners != null) {
            listeners.remove(adData.downloadListener);
            if (listeners.isEmpty()) {
                listenersByPackage.remove(adData.packageName);
            }
        }
        handler.removeMessages(MSG_TIMEOUT, adData);
    }

    /**
     * Same outcome as a real install but with no broadcast. Listeners get status 5 and tracking
     * stops.
     */
    public void onAppAlreadyInstalled(String packageName) {
        onInstallSuccess(packageName);
        pendingPackages.remove(packageName);
        incentivePackages.remove(packageName);
    }

    /**
     * Each ad becomes "timestamp:ideaId:appId:position:cp:cpdps:thName:vaid:::package", with
     * position counted from 1. For two ads this gives entry1|entry2.
     */
    private String buildExposureData(List<AdData> adChannels, long timestamp, String pageType) {
        StringBuilder exposureData = new StringBuilder();
        int size = adChannels.size();
        for (int i = 0; i < size; i++) {
            AdData adChannel = adChannels.get(i);
            exposureData.append(timestamp).append(LogConstants.COLON_SEPARATOR)
                    .append(adChannel.vivoIdeaId).append(LogConstants.COLON_SEPARATOR)
                    .append(adChannel.vivoAppId).append(LogConstants.COLON_SEPARATOR)
                    .append(i + 1).append(LogConstants.COLON_SEPARATOR)
                    .append(adChannel.vivoCpCode).append(LogConstants.COLON_SEPARATOR)
                    .append(adChannel.vivoCpdps).append(LogConstants.COLON_SEPARATOR)
                    .append(getThName(pageType)).append(LogConstants.COLON_SEPARATOR)
                    .append(AdRuntime.getAdManager().getAdConfig().getVaid()).append(LogConstants.COLON_SEPARATOR)
                    .append(LogConstants.COLON_SEPARATOR)
                    .append(LogConstants.COLON_SEPARATOR)
                    .append(adChannel.packageName);
            // Places a pipe only between entries. A single ad gives one entry with no separator.
            if (i < size - 1) {
                exposureData.append(LogConstants.PIPE_SEPARATOR);
            }
        }
        return exposureData.toString();
    }

    /**
     * Sends one exposure log for all the given ads, with shared device fields and a single
     * timestamp. An empty or null list sends nothing.
     */
    public void reportExposure(List<AdData> adChannels, String pageType) {
        if (adChannels == null || adChannels.isEmpty()) {
            return;
        }
        LOG.D("应用分发广告源", "上报 vivo cpd 曝光");
        Context context = AdRuntime.getContext();
        String clientVersion = AppUtils.getVersionName(context);
        String model = DeviceInfo.getModel();
        String an = DeviceInfo.getSdkVersion();
        String av = DeviceInfo.getOsVersion();
        int netType = getNetType(context);
        // The same timestamp goes into the top-level parameter and into every exposureData entry.
        long timestamp = System.currentTimeMillis();
        String exposureData = buildExposureData(adChannels, timestamp, pageType);
        String imei = getImei(context);
        HashMap<String, String> params = new HashMap<>();
        params.put("clientVersion", clientVersion);
        params.put("model", model);
        params.put("an", av);
        params.put("av", an);
        params.put("imei", imei);
        params.put("netType", String.valueOf(netType));
        params.put("timestamp", String.valueOf(timestamp));
        params.put("exposureData", exposureData);
        String uploadParams = AdUtil.buildQueryStringFromStrings(params, false);
        if (AppEnv.isDebuggable()) {
            LOG.D("应用分发广告源", "上报参数 ： " + (uploadParams == null ? "null" : uploadParams));
        }
        if (AppEnv.isDebuggable()) {
            StringBuilder ids = new StringBuilder();
            for (AdData adChannel : adChannels) {
                ids.append(adChannel.packageName).append(",");
            }
            String log = "曝光：：\n" + "imei:" + imei + "\n" + "时间:" + DATE.getDateYMDHMS(new Date(timestamp)) + "\n" + "位置:" + pageType + "\n" + "应用:" + ids.toString() + "\n";
            LOG.D("应用分发广告源", log);
        }
        // No request is made when building the query string gives null.
        if (uploadParams != null) {
            // The query string is sent as the UTF-8 POST body, not in the URL.
            HttpClient.enqueue(new HttpRequest(LogConstants.SHOW_LOG_URL, HttpMethod.Method.POST,
                            uploadParams.getBytes(Charset.forName("UTF-8"))),
                    new HttpCallback() {
                        @Override
                        public void onSuccess(HttpMethod httpMethod, HttpResponse httpResponse) {
                            if (httpResponse != null) {
                                if (AppEnv.isDebuggable()) {
                                    LOG.D("应用分发广告源", "上报成功，response::" + httpResponse.getBody());
                                }
                            }
                        }

                        @Override
                        public void onProgress(HttpMethod httpMethod, long l) {

                        }

                        @Override
                        public void onFailure(HttpMethod httpMethod, Exception e) {
                            if (AppEnv.isDebuggable()) {
                                LOG.E("应用分发广告源", "上报失败！！，response::" + e.getMessage());
                            }
                        }
                    });
        }
    }

    /**
     * Sends one click log for a single ad as a GET request. A null ad sends nothing.
     */
    public void reportClick(AdData adChannel, int position, String pageType) {
        if (adChannel != null) {
            LOG.D("应用分发广告源", "上报 vivo cpd 点击");
            Context context = AdRuntime.getContext();
            String clientVersion = AppUtils.getVersionName(context);
            String model = DeviceInfo.getModel();
            String av = DeviceInfo.getSdkVersion();
            String an = DeviceInfo.getOsVersion();
            int netType = getNetType(context);
            int ideaId = adChannel.vivoIdeaId;
            int appId = adChannel.vivoAppId;
            long timestamp = System.currentTimeMillis();
            int cp = adChannel.vivoCpCode;
            String cpdps = adChannel.vivoCpdps;
            // Turns the 0-based position into the 1-based showpos. For example, position 0 is sent
            // as "1".
            int showPosition = position + 1;
            String imei = getImei(context);
            HashMap<String, String> params = new HashMap<>();
            params.put("clientVersion", clientVersion);
            params.put("model", model);
            params.put("an", an);
            params.put("av", av);
            params.put("imei", imei);
            params.put("netType", String.valueOf(netType));
            params.put("ideaId", String.valueOf(ideaId));
            params.put("appId", String.valueOf(appId));
            params.put("timestamp", String.valueOf(timestamp));
            params.put("cp", String.valueOf(cp));
            params.put("th_name", getThName(pageType));
            try {
                // cpdps is URL-encoded before it goes into the query. If UTF-8 is reported as
                // unsupported, the parameter is left out.
                params.put("cpdps", URLEncoder.encode(cpdps, "UTF-8"));
            } catch (UnsupportedEncodingException ignored) {
            }
            params.put("showpos", String.valueOf(showPosition)); //曝光位置
            if (AppEnv.isDebuggable()) {
                String log = "点击：：\n" + "imei:" + imei + "\n" + "时间:" + DATE.getDateYMDHMS(new Date(timestamp)) + "\n" + "位置:" + pageType + "\n" + "应用:" + adChannel.packageName + "\n";
                LOG.D("应用分发广告源", log);
            }
            // The endpoint already ends with "?", so the built query string follows it directly.
            String uploadUrl = LogConstants.CLICK_LOG_URL + AdUtil.buildQueryStringFromStrings(params, false);
            if (AppEnv.isDebuggable()) {
                LOG.D("应用分发广告源", "点击上报接口：" + uploadUrl);
            }
            HttpClient.enqueue(new HttpRequest(uploadUrl, HttpMethod.Method.GET, null),
                    new HttpCallback() {
                        @Override
                        public void onSuccess(HttpMethod httpMethod, HttpResponse httpResponse) {
                            if (httpResponse != null) {
                                if (AppEnv.isDebuggable()) {
                                    LOG.D("应用分发广告源", "上报成功，response::" + httpResponse.getBody());
                                }
                            }
                        }

                        @Override
                        public void onProgress(HttpMethod httpMethod, long l) {

                        }

                        @Override
                        public void onFailure(HttpMethod httpMethod, Exception e) {
                            if (AppEnv.isDebuggable()) {
                                LOG.E("应用分发广告源", "上报失败！！，response::" + e.getMessage());
                            }
                        }
                    });
        }
    }

    /**
     * 是否显示激活奖励弹窗
     *
     * @param slot 广告位配置
     */
    public boolean shouldShowIncentive(SlotCfg slot) {
        // True only when the amount unit is recognised by AdUtils.isVivoCpd and its value
        // is exactly 1. A null slot or amountCfg gives false.
        if (slot == null || slot.amountCfg == null) {
            return false;
        }
        return AdUtils.isVivoCpd(slot.amountCfg.unit) && slot.amountCfg.value == 1;
    }

    /**
     * Starts tracking a store install. Listeners get status 4, the package becomes pending, it may
     * be marked for the incentive dialog, and a timeout is armed.
     */
    public void onInstallStart(@NonNull AdData adData, String pageType) {
        String packageName = adData.packageName;
        List<AdClickListener> listeners = listenersByPackage.get(packageName);
        if (listeners != null) {
            for (AdClickListener listener : listeners) {
                listener.onDownloadStateChanged(SelfRenderDownloadInfo.builder()
                        .withPkgName(packageName)
                        .withStatus(4)
                        .build());
                if (AppEnv.isDebuggable()) {
                    LOG.D("应用分发广告源", "跳转应用商店，开始安装");
                }
            }
        }
        // The package is added even when no listener is registered, so InstallReceiver still
        // reports the install.
        pendingPackages.add(packageName);
        // Locked on this because putConfig and clearConfigs change configsByPackage under the same
        // lock.
        synchronized (this) {
            // The package is marked only when the page type has a config that passes
            // shouldShowIncentive. A package that is already marked is not added again.
            if (!incentivePackages.contains(packageName)
                    && configsByPackage.containsKey(pageType)
                    && shouldShowIncentive(configsByPackage.get(pageType))) {
                incentivePackages.add(packageName);
            }
        }
        // 超时未安装则视为安装失败
        if (!handler.hasMessages(MSG_TIMEOUT, adData)) {
            Message message = Message.obtain();
            message.what = MSG_TIMEOUT;
            message.obj = adData;
            handler.sendMessageDelayed(message, TIMEOUT_DELAY);
        }
    }

    /**
     * Inner class, so it can reach the manager's pending list and onPackageAdded.
     */
    public class InstallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getData() == null) {
                LOG.E("应用分发广告源", "intent.getData() == null");
                return;
            }
            String intentAction = intent.getAction();
            // For a "package:com.example" URI this gives "com.example".
            String packageName = intent.getData().getSchemeSpecificPart();
            if (Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(intentAction)) {
                // Only installs this manager started are forwarded. Any other package install is
                // ignored.
                if (pendingPackages != null && pendingPackages.contains(packageName)) {
                    AdInstallManager.this.onPackageAdded(packageName);
                }
            }
        }
    }
}
