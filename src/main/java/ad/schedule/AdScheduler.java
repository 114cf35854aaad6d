/*
 * Fetches the ad strategy bundle from the server and passes it to AdStrategyStore, which persists
 * it. It then installs the returned per-position strategy map and reconfigures the caches that
 * depend on it. A main-thread Handler keeps one reload message queued, so the fetch repeats every
 * ten minutes while an activity is resumed. checkReload gives callers a second way to refetch once
 * that interval has passed. loadPosition and restoreExtInfo rebuild in-memory state from the
 * strings saveSchedule wrote, with no network round trip. A second endpoint supplies a package
 * list, which is checked against installed apps and reported unless a report time for the current
 * day is already stored.
 */
package ad.schedule;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.torbedor.utils.LOG;

import ad.cache.AdConfigManager;
import ad.cache.CachePool;
import ad.cache.PosShareCachePool;
import ad.config2.AdCfgBundle;
import ad.config2.AdConfig;
import ad.config2.AdListHolder;
import ad.config2.AdSlotInfo;
import ad.config2.ReadConfig;
import ad.config2.ReadTimeCfgManager;
import ad.config2.SlotCfg;
import ad.core2.SspAdManager;
import ad.media.RewardVideoManager;
import ad.pool.RewardDataSource;
import ad.store.AdRuntime;
import ad.util.AdConfigStore;
import ad.util.AdUrls;
import ad.util.AdUtil;
import ad.util.AppEnv;
import ad.util.AppUtils;
import ad.util.DeviceInfo;
import app.galdarix.AdInstallManager;
import app.runtime.ActivityTracker;
import app.runtime.SdkDelegate;
import http.ApiResult;
import http.HttpRequest;
import net.garrobex.AbstractResponseListener;
import net.garrobex.ApiClient;
import net.garrobex.HttpCall;
import net.garrobex.ResponseListener;
import sdk.report.EventReporter;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdScheduler {
    /**
     * What value of the reload message, posted 600,000 ms after each request. requestSchedule
     * removes any queued one before posting its own, so normally only one waits at a time.
     */
    public static final int RELOAD_WHAT = 101;
    // 分片策略发请求的间隔
    public static final long RELOAD_INTERVAL_MS = 10 * 60 * 1000;

    /**
     * Listener of the latest request. It is replaced inside the synchronized requestSchedule,
     * which first sets cancelled on the old listener and drops it.
     */
    public volatile AbstractResponseListener<AdCfgBundle> mCallback;
    public boolean mLoaded; // 是否请求过分片策略
    /**
     * Uses elapsedRealtime, so changes to the wall clock do not affect the ten-minute check. It is
     * set only when execute returns without throwing.
     */
    public long mLoadTime; // 上次分片策略请求的时间

    /**
     * Runs on the main looper, so timed reloads call requestSchedule on the main thread. When the
     * message fires and ActivityTracker.hasResumed() is false, it only re-posts itself for another
     * full interval instead of fetching. After that, the next fetch comes from the following tick
     * or from checkReload.
     */
    public final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == RELOAD_WHAT) {
                boolean resumed = ActivityTracker.hasResumed();
                if (resumed) {
                    requestSchedule();
                } else {
                    mHandler.sendEmptyMessageDelayed(RELOAD_WHAT, RELOAD_INTERVAL_MS);
                }
            }
        }
    };

    public AdStrategyStore mStore;
    public AdConfigApi mConfigApi;
    public PmConfigApi mPmApi;

    public AdScheduler(AdStrategyStore cache) {
        mStore = cache;
        // Two clients with different base URLs: one serves the strategy bundle and the other the
        // package list used by fetchAppList.
        mConfigApi = new ApiClient.Builder().setBaseUrl(AdUrls.getBaseUrl()).build().create(AdConfigApi.class);
        mPmApi = new ApiClient.Builder().setBaseUrl(AdUrls.getSmadBaseUrl()).build().create(PmConfigApi.class);
    }

    /**
     * Does nothing until a request has started successfully, then refetches once 600,000 ms have
     * passed. Example: if loaded at elapsed 1,000,000 ms, a call at 1,599,999 does nothing and a
     * call at 1,600,000 refetches.
     */
    public void checkReload() {
        if (mLoaded) {
            long delta = Math.abs(SystemClock.elapsedRealtime() - mLoadTime);
            if (delta >= RELOAD_INTERVAL_MS) {
                requestSchedule();
            }
        }
    }

    /**
     * 全部的分片策略
     */
    public void loadAll() {
        if (AppEnv.isDebuggable()) {
            LOG.E("ssp_unionSdk", "loadScheduleAll");
        }
        // 分片策略网络请求
        requestSchedule();
        // 应用列表请求
        fetchAppList();
    }

    /**
     * 从本地缓存恢复指定广告位的策略
     */
    public void loadPosition(String position) {
        try {
            // Reads the string saveSchedule stored for this position. An empty string means none
            // was stored, or it was deleted as stale, and clears both in-memory entries.
            String jsonStr = mStore.readStrategyJson(position);
            if (!TextUtils.isEmpty(jsonStr)) {
                List<AdConfig> list = JSON.parseObject(jsonStr, new TypeReference<List<AdConfig>>() {
                });
                // The list is cached before the rule JSON is parsed. If parsing then throws, the
                // catch keeps the new list alongside whatever config the position already had.
                cacheStrategyList(position, list);
                String sourceCfg = mStore.readSourceCfg(position);
                if (!TextUtils.isEmpty(sourceCfg)) {
                    // The stored object holds three JSON strings rather than nested objects. Each
                    // one is read with getString and parsed again, matching how saveSchedule built
                    // it.
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(sourceCfg);
                    final SlotCfg slotCfg = JSON.parseObject(jsonObject.getString("slotCfg"), SlotCfg.class);
                    final List<ReadConfig> readLimitList = JSON.parseObject(jsonObject.getString("readCfg"), new TypeReference<List<ReadConfig>>() {
                    });
                    final List<ReadConfig> clickLimitList = JSON.parseObject(jsonObject.getString("ctrCfg"), new TypeReference<List<ReadConfig>>() {
                    });
                    ReadTimeCfgManager config = new ReadTimeCfgManager(slotCfg, readLimitList, clickLimitList);
                    mStore.putPositionConfig(position, config);
                } else {
                    // A strategy list without stored rules keeps the list but drops any stale
                    // config for the position.
                    mStore.removePositionConfig(position);
                }
            } else {
                clearStrategyList(position);
                mStore.removePositionConfig(position);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Restores the display section that saveSchedule saved. An empty string leaves the current
     * value in place, and any parse error is swallowed.
     */
    public void restoreExtInfo() {
        try {
            String jsonStr = mStore.readExtInfo();
            if (!TextUtils.isEmpty(jsonStr)) {
                AdCfgBundle.Display extInfo = JSON.parseObject(jsonStr , AdCfgBundle.Display.class);
                mStore.setExtInfo(extInfo);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 分片策略网络请求
     */
    public synchronized void requestSchedule() {
        if (AppEnv.isDebuggable()) {
            LOG.E("ssp_unionSdk", "loadScheduleFromServer");
        }
        // 取消上一次尚未返回的请求回调
        mHandler.removeMessages(RELOAD_WHAT);
        if (mCallback != null) {
            mCallback.cancelled = true;
            mCallback = null;
        }
        // 分片策略参数
        HashMap<String, String> params = new HashMap<>();
        String p2 = AdUtil.getUrlQueryParam("p2");
        params.put("p2", p2);
        params.put("app_id", AdConfigManager.getInstance().getZyAppId());

        // header
        HashMap<String, String> headers = AppUtils.getDefaultParams();
        try {
            HttpCall<AdCfgBundle> call = mConfigApi.fetchAdConfig();
            // On code 0, success applies the reward settings, persists the bundle through
            // saveSchedule and installs the result. A non-zero code only reports the failure,
            // while a transport failure also reinitializes the cache pool.
            AbstractResponseListener<AdCfgBundle> listener = new AbstractResponseListener<AdCfgBundle>() {
                @Override
                public void onStart(HttpRequest<AdCfgBundle> request) {
                    if (AppEnv.isDebuggable()) {
                        LOG.E("ssp_unionSdk", "请求 广告策略获取接口 " + request.getUrl() + "&" + request.getParamString());
                    }
                }

                @Override
                public void handleFailure(ApiResult<AdCfgBundle> response) {
                    if (AppEnv.isDebuggable()) {
                        LOG.E("ssp_unionSdk", "loadSchedule_onFail:" + response.detail);
                    }
                    SspAdManager.getAdConfig().onScheduleLoadFail(response.code, response.detail);
                    refreshCache();
                }

                @Override
                public void handleSuccess(ApiResult<AdCfgBundle> response) {
                    if (AppEnv.isDebuggable()) {
                        LOG.E("ssp_unionSdk", "loadSchedule_onSuccess:" + response.detail);
                    }
                    if (response.code == 0) {
                        // Errors in the reward-video setup are swallowed, so a bad section cannot
                        // stop the strategies from being saved and installed below.
                        try {
                            applySchedule(response.data);
                        } catch (Throwable ignored) {
                        }
                        // saveSchedule returns the per-position lists after conflict removal, and
                        // refreshDataSet replaces the in-memory map with them.
                        HashMap<String, List<AdConfig>> dataSet = mStore.saveSchedule(response.data,
                                response.key);
                        refreshDataSet(dataSet);
                        // Splash intervals come from the SCREEN position rules, read after the new
                        // schedule is saved. maxPage is stored as the cold-start interval and
                        // sequence as the hot-start one. If the position or its slot config is
                        // missing, the previously stored values remain.
                        ReadTimeCfgManager config = AdRuntime.getScheduleStore().getPositionConfig("SCREEN");
                        if (config != null) {
                            SlotCfg slotCfg = config.getPosCfg();
                            if (slotCfg != null) {
                                LOG.D("SplashInterval", "获取的冷热启动开屏时间间隔分别为 : " + slotCfg.maxPage + " , " + slotCfg.sequence);
                                AdConfigStore.getInstance().putInt("cold_splash_ad_interval_secs", slotCfg.maxPage);
                                AdConfigStore.getInstance().putInt("hot_splash_ad_interval_secs", slotCfg.sequence);
                            }
                        }
                    } else {
                        SspAdManager.getAdConfig().onScheduleLoadFail(response.code, response.detail);
                    }
                }
            };
            // mCallback, mLoadTime, the next reload and mLoaded are set only after execute
            // returns. If building or executing throws, the reload removed above is not queued
            // again and the catch only logs. The timer then stays stopped until requestSchedule is
            // called again.
            call.setEncrypt(true)
                    .setParams(params)
                    .setSynchronous(true)
                    .addHeaders(headers)
                    .addHeader("apiVersion", "1")
                    .addHeader("apiver", "2")
                    .execute(listener);
            mCallback = listener;

            mLoadTime = SystemClock.elapsedRealtime();
            mHandler.sendEmptyMessageDelayed(RELOAD_WHAT, RELOAD_INTERVAL_MS);
            mLoaded = true;
        } catch (Throwable t) {
            if (AppEnv.isDebuggable()) {
                LOG.D("log", t.getMessage());
            }
        }
    }

    /**
     * 获取需检测安装情况的应用列表并上报
     */
    private void fetchAppList() {
        // Runs only when the ad config exists and supports the report. reportInstalledApps writes
        // the stored time only for a non-empty server list, so an empty or failed response lets a
        // later call try again the same day.
        if (SspAdManager.getAdConfig() == null || !SspAdManager.getAdConfig().isSupportAppInfoListReport()) {
            return;
        }
        // 上次上报应用列表的时间
        long reportTime = AdConfigStore.getInstance().getLong("report_app_list_time", 0L);
        if (AppEnv.isDebuggable()) {
            boolean isToday = AdUtil.isSameDay(reportTime);
            LOG.E("ssp_fetch_app_list", "fetchAppListFromServer reportTime " + reportTime + " isToday " + isToday);
        }
        // 当天已上报则跳过
        if (AdUtil.isSameDay(reportTime)) {
            return;
        }
        try {
            mPmApi.fetchPmConfig().setEncrypt(true)
                    .setSynchronous(true)
                    .addHeader("id", AdConfigManager.getInstance().getZyAppId())
                    .execute(new ResponseListener<AdListHolder>() {
                        @Override
                        public void onFailure(ApiResult<AdListHolder> response) {
                            if (AppEnv.isDebuggable()) {
                                LOG.E("ssp_fetch_app_list", "fetchAppListFromServer##onFail: code " + response.code + " msg " + response.detail);
                            }
                        }

                        @Override
                        public void onStart(HttpRequest<AdListHolder> request) {
                            if (AppEnv.isDebuggable()) {
                                LOG.E("ssp_fetch_app_list", "app list获取接口 " + request.getUrl() + "&" + request.getParamString());
                            }
                        }

                        @Override
                        public void onSuccess(ApiResult<AdListHolder> response) {
                            if (AppEnv.isDebuggable()) {
                                LOG.E("ssp_fetch_app_list", "fetchAppListFromServer##onSuccess: \ncode " + response.code + " \nmsg " + response.detail + " \norigin " + response.key);
                            }
                            if (response == null || response.code != 0) {
                                return;
                            }
                            try {
                                // Reporting runs only for code 0 with a body. Its errors are
                                // printed in debug builds and dropped otherwise.
                                if (response.data != null) {
                                    reportInstalledApps(response);
                                }
                            } catch (Exception ex) {
                                if (AppEnv.isDebuggable()) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    });
        } catch (Throwable t) {
            if (AppEnv.isDebuggable()) {
                LOG.D("log", t.getMessage());
            }
        }
    }

    /**
     * Gift settings are applied only when a display setting exists. The video ad config is always
     * saved, and finishRewardVideConfig runs for any non-null response.
     */
    private void applySchedule(AdCfgBundle response) {
        if (response == null) {
            return;
        }
        if (response.hasDisplaySetting()) {
            SspAdManager.getRewardConfig().rewardVideoGiftCfg(response.getSlotMap());
        }
        saveVideoAdConfig(response);
        SspAdManager.getAdConfig().finishRewardVideConfig();
    }

    private void cacheStrategyList(String key, List<AdConfig> list) {
        mStore.putStrategy(key, list);
    }

    /**
     * Installs the new per-position map, then refreshes each consumer that its flag enables. The
     * shared-position pool and the video data source get the slot config of their named position,
     * or null when that position has no rules. The reward video cache is cleared and the cache
     * pool is reinitialized.
     */
    private void refreshDataSet(HashMap<String, List<AdConfig>> dataSet) {
        mStore.replaceAllStrategies(dataSet);
        if (SdkDelegate.getInstance().isPosShareCacheEnabled()) {
            ReadTimeCfgManager config = SspAdManager.getStrategy("PAGES_BANNER_MIX");
            SlotCfg slotCfg = config != null ? config.getPosCfg() : null;
            PosShareCachePool.getInstance().setCfg(slotCfg);
        }
        if (SdkDelegate.getInstance().isRewardVideoCacheEnabled()) {
            RewardVideoManager.getInstance().clearCache();
        }

        if (SdkDelegate.getInstance().isCachePoolEnabled()){
            CachePool.getInstance().init();
        }

        if (SdkDelegate.getInstance().isVideoCacheEnabled()){
            ReadTimeCfgManager config = SspAdManager.getStrategy("VIDEO_CACHE");
            SlotCfg slotCfg = config != null ? config.getPosCfg() : null;
            RewardDataSource.getInstance().setConfig(slotCfg);
        }

        // The vivo store ads' pages: their install incentive settings.
        AdInstallManager.getInstance().clearConfigs();
        // Configs are cleared first, so a page type without rules in the new schedule ends up with
        // no entry rather than keeping the old one.
        for (String pageType : AdInstallManager.PAGE_TYPES) {
            ReadTimeCfgManager config = SspAdManager.getStrategy(pageType);
            if (config != null) {
                AdInstallManager.getInstance().putConfig(pageType, config.getPosCfg());
            }
        }
    }

    private void clearStrategyList(String key) {
        mStore.removeStrategies(key);
    }

    /**
     * Called after a transport failure, so the cache pool is reinitialized even when no new
     * schedule arrived.
     */
    private void refreshCache(){
        if (SdkDelegate.getInstance().isCachePoolEnabled()){
            CachePool.getInstance().init();
        }
    }

    private int oneDayMillis() {
        return 86400_000;
    }

    /**
     * Reports the server-listed entries whose package, taken from the value field, is installed,
     * identifying each by its name field. The report time is stored before the check, so the daily
     * gate closes even when nothing matches or every lookup fails. Example: for entries {name a,
     * value p1} and {name b, value p2} with only p2 installed, up_lt is the text [{"up_id":"b"}].
     */
    private void reportInstalledApps(ApiResult<AdListHolder> response) throws JSONException {
        List<AdSlotInfo> data = response.data.list;
        if (data == null || data.isEmpty()) {
            return;
        }
        // 记录本次上报时间
        AdConfigStore.getInstance().putLong("report_app_list_time", System.currentTimeMillis());
        if (AppEnv.isDebuggable()) {
            List<String> is = AppUtils.getInstalledPackageNames(SspAdManager.getAppContext());
            if (is != null && !is.isEmpty()) {
                StringBuilder app = new StringBuilder();
                for (int i = 0; i < is.size(); i++) {
                    app.append(is.get(i)).append("\n");
                }
                LOG.E("ssp_fetch_app_list", " \n手机中已经安装的app： " + app.toString());
            }
        }
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < data.size(); i++) {
            // A lookup or put that throws skips only that entry.
            try {
                String packageName = data.get(i).value;
                if (DeviceInfo.getPackageInfo(SspAdManager.getAppContext(), packageName) != null) {
                    JSONObject item = new JSONObject();
                    item.put("up_id", data.get(i).name);
                    jsonArray.put(item);
                }
            } catch (Exception ignored) {
            }
        }
        JSONObject jsonObject = new JSONObject();
        // The array is sent as its JSON text inside a string field, not as a nested array.
        jsonObject.put("up_lt", jsonArray.toString());
        jsonObject.put("pointId", "698");
        jsonObject.put("page", "书架");
        jsonObject.put("block", "none");
        jsonObject.put("position", "none");
        if (AppEnv.isDebuggable()) {
            LOG.E("ssp_fetch_app_list", "\n report dev_Get_Up_Lt " + jsonObject.toString());
        }
        EventReporter.report("dev_Get_Up_Lt", jsonObject);
    }

    private void saveVideoAdConfig(AdCfgBundle config) {
        SspAdManager.getAdConfig().saveVideoAdConfigToSp(config.getSlotMap());
    }
}
