/*
 * Persists ad SDK configuration as key/value pairs in one named SharedPreferences file, reached
 * through a lazily created singleton. getSharedPreferences2 picks the backing store: the
 * preferences supplied by the runtime ad config if there are any, otherwise an application
 * context. initEditor caches that store and its editor. Every accessor calls init first, so the
 * fields are re-resolved whenever either is still null, and every write commits synchronously. The
 * key constants set the naming scheme, including the per-position prefix that getStrategyPositions
 * parses back out.
 */
package ad.util;

import android.content.Context;
import android.content.SharedPreferences;

import ad.store.AdRuntime;
import com.torbedor.app.PluginRely;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AdConfigStore {

    public static final String reportAppListTime = "report_app_list_time";
    /**
     * 广告core配置文件名
     */
    public static final String adCorePrefsName = "com.torbedor.we.valueadded.ssp.ad.core";

    public static final String adSourceAppIdCsj = "ad_source_appid_csj";
    /**
     * 用于保存GDT SDK级的AppId
     */
    public static final String adSourceAppIdGdt = "ad_source_appid_gdt";
    /**
     * 用于保存自有广告SDK级的AppId
     */
    public static final String adSourceAppIdHouseAd = "ad_source_appid_zyad";
    /**
     * 用于保存Baidu SDK级的AppId
     */
    public static final String adSourceAppIdBaidu = "ad_source_appid_baidu";
    /**
     * 用于保存Fl SDK级的AppId
     */
    public static final String adSourceAppIdFl = "ad_source_appid_fl";

    public static final String adSourceAppIdOppoUnion = "ad_source_appid_oppo_union";
    public static final String adSourceAppIdOppoBrand = "ad_source_appid_oppo_brand";
    public static final String adSourceAppIdVivoBrand ="ad_source_appid_vivo_brand";
    public static final String adSourceAppIdVivoBrandAlt ="ad_source_appid_vivo_brand";
    public static final String adSourceAppIdVivoUnionBanner ="ad_source_appid_vivo_union_banner";
    /**
     * 用于保存APPIC SDK级的AppId
     */
    public static final String adSourceAppIdAppic = "ad_source_appid_appic";

    public static final String adSourceAppIdSigmobAppId = "ad_source_appid_sigmob_appId";

    public static final String adSourceAppIdSigmobAppKey = "ad_source_appid_sigmob_appKey";

    /**
     * 广告位策略key前缀,后接广告位
     */
    public static final String strategyPosPrefix = "ad_source_strategy_pos: ";

    /**
     * 广告位配置key前缀
     */
    public static final String cfgPosPrefix = "ad_source_cfg_pos: ";

    /**
     * 网络缓存key前缀
     */
    public static final String netCachePrefix = "ad_net_cache_";

    /**
     * 用于保存广告位分流策略
     */
    public static final String strategyRulePos = "ad_source_strategy_rule_pos";

    /**
     * 用于保存Config扩展信息
     */
    public static final String configExtInfo = "ad_config_ext_info";

    /**
     * 广告的arpu 广告总收入/对应时间的活跃用户
     */
    public static final String adArpu = "ad_arpu";

    /**
     * 广告arpu的重置时间
     */
    public static final String adArpuResetTime = "ad_arpu_reset_time";

    /**
     * Set by getInstance; the constructor is public, so other instances can exist, but each opens
     * the same preferences file.
     */
    public static AdConfigStore instance;
    /**
     * Both are filled by initEditor and stay null until then; init rebuilds them only while either
     * one is null.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    /**
     * Resolution order: the ad config's own provider when the runtime SDK and its config exist and
     * it returns a non-null store, then the given context's application context, then the plugin
     * host's app context when context is null.
     */
    public static SharedPreferences getSharedPreferences2(Context context, String name, int mode){
        //优先使用广告配置提供的SharedPreferences
        if(AdRuntime.getAdSdk() != null && AdRuntime.getAdSdk().getAdConfig() != null) {
            SharedPreferences prefs = AdRuntime.getAdSdk().getAdConfig().getSharedPreferences(name, mode);
            if (prefs != null) {
                return prefs;
            }
        }
        if(context != null) {
            // Going through the application context keeps a passed-in Activity from being held by
            // the returned preferences.
            return context.getApplicationContext().getSharedPreferences(name, mode);
        }

        return PluginRely.getAppContext().getSharedPreferences(name, mode);
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two racing threads from both constructing it.
     */
    public static AdConfigStore getInstance() {
        if (instance == null) {
            synchronized (AdConfigStore.class) {
                if (instance == null) {
                    instance = new AdConfigStore();
                }
            }
        }
        return instance;
    }

    public AdConfigStore() {
        init();
    }

    private void init() {
        initEditor(PluginRely.getAppContext());
    }

    private void initEditor(Context context) {
        // Only the first successful call builds the pair, so the init call at the top of each
        // accessor costs one null check afterwards.
        if (prefs == null || editor == null) {
            prefs = getSharedPreferences2(context, adCorePrefsName, Context.MODE_PRIVATE);
            editor = prefs.edit();
        }
    }

    /**
     * Removes every key in the file and returns whether the synchronous write succeeded; unlike
     * the typed accessors it is not synchronized.
     */
    public boolean clear() {
        init();
        return editor.clear().commit();
    }

    public Map<String, ?> getAll() {
        init();
        return prefs.getAll();
    }

    /**
     * 获取保存了策略的广告位
     * @return 广告位集合
     */
    public Set<String> getStrategyPositions() {
        HashSet<String> positions = new HashSet<>();
        Map<String, ?> all = getAll();
        // A null or empty map gives an empty set, never null.
        if (all == null || all.isEmpty()) {
            return positions;
        }
        Set<String> keys = all.keySet();
        for (String key : keys) {
            // Keys have the form prefix plus position, so "ad_source_strategy_pos: 1001" yields
            // "1001"; the prefix ends in a colon and a space, and both are stripped.
            if (key.startsWith(strategyPosPrefix)) {
                positions.add(key.substring(strategyPosPrefix.length()));
            }
        }
        return positions;
    }

    /**
     * Typed reads return defaultValue when the key is absent; if the key holds a value of another
     * type, SharedPreferences throws ClassCastException.
     */
    public synchronized boolean getBoolean(String key, boolean defaultValue) {
        init();
        return prefs.getBoolean(key, defaultValue);
    }

    public synchronized float getFloat(String key, float defaultValue) {
        init();
        return prefs.getFloat(key, defaultValue);
    }

    public synchronized int getInt(String key, int defaultValue) {
        init();
        return prefs.getInt(key, defaultValue);
    }

    public synchronized long getLong(String key, long defaultValue) {
        init();
        return prefs.getLong(key, defaultValue);
    }

    public synchronized String getString(String key, String defaultValue) {
        init();
        return prefs.getString(key, defaultValue);
    }

    public synchronized void remove(String key) {
        init();
        editor.remove(key);
        // commit writes to disk before it returns, so the change is durable once the call ends,
        // and a call on the main thread pays that disk cost.
        editor.commit();
    }

    public synchronized void putBoolean(String key, boolean value) {
        init();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public synchronized void putFloat(String key, float value) {
        init();
        editor.putFloat(key, value);
        editor.commit();
    }

    public synchronized void putInt(String key, int value) {
        init();
        editor.putInt(key, value);
        editor.commit();
    }

    public synchronized void putLong(String key, long value) {
        init();
        editor.putLong(key, value);
        editor.commit();
    }

    public synchronized void putString(String key, String value) {
        init();
        editor.putString(key, value);
        editor.commit();
    }
}
