/*
 * Serves ad configuration to the rest of the ad code through one shared instance. Strategy lists,
 * slot configs and extra settings come from an AdStrategyStore held in memory, and an AdScheduler
 * built over that same store fills it. Most lookups read the store first; on a null result they
 * ask the scheduler to load or restore, then read once more, so they can still return null. App id
 * getters prefer an id saved in AdConfigStore and fall back to a default from SspAdManager's
 * config. getStrategyMap and changeBusinessParam turn a position's strategies into a weight-keyed
 * map and persist an edited map.
 */
package ad.cache;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.utils.LOG;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ad.config2.AdCfgBundle;
import ad.config2.AdConfig;
import ad.config2.AdRange;
import ad.config2.PlacementCfg;
import ad.config2.ReadTimeCfgManager;
import ad.config2.SlotCfg;
import ad.core2.SspAdManager;
import ad.schedule.AdScheduler;
import ad.schedule.AdStrategyStore;
import ad.util.AdConfigStore;
import ad.util.AdUtil;
import ad.util.AppEnv;

public class AdConfigManager {
    /**
     * Every lookup reads this store, and clear() empties it; configLoader writes into this same
     * instance.
     */
    public AdStrategyStore configStore;
    public AdScheduler configLoader;
    /**
     * Set lazily by getUnionSessionId; null or empty means no id has been made yet.
     */
    public String unionSessionId;

    public AdConfigManager() {
        configStore = new AdStrategyStore();
        configLoader = new AdScheduler(configStore);
    }

    /**
     * Returns the single instance that Holder creates, so all callers share one store and one
     * loader.
     */
    public static AdConfigManager getInstance() {
        return Holder.get();
    }

    public boolean isPositionValid(String position) {
        return configStore.hasValidAd(position);
    }

    public void loadAll() {
        configLoader.checkReload();
    }

    public void refreshAll() {
        configLoader.loadAll();
    }

    public String getApicAppId() {
        // TextUtils.isEmpty treats both null and a zero-length saved value as missing, so either
        // yields the default from SspAdManager's config; the other saved-id getters below follow
        // the same pattern.
        String from = AdConfigStore.getInstance().getString("ad_source_appid_appic", "");
        return TextUtils.isEmpty(from) ? SspAdManager.getAdConfig().getDefaultAPPICAppId() : from;
    }

    public String getBaiduAppId() {
        String from = AdConfigStore.getInstance().getString("ad_source_appid_baidu", "");
        return TextUtils.isEmpty(from) ? SspAdManager.getAdConfig().getDefaultBaiduAppId() : from;
    }

    public String getCsjAppId() {
        String from = AdConfigStore.getInstance().getString("ad_source_appid_csj", "");
        return TextUtils.isEmpty(from) ? SspAdManager.getAdConfig().getDefaultCSJAppId() : from;
    }

    public String getConfigValue(String position) {
        return configStore.readStrategyJson(position);
    }

    public AdCfgBundle.Display getExtInfo() {
        // On a miss, restoreExtInfo is asked to refill the store and the value is read once more;
        // the result may still be null.
        AdCfgBundle.Display config = configStore.getExtInfo();
        if (config == null) {
            configLoader.restoreExtInfo();
            config = configStore.getExtInfo();
        }
        return config;
    }

    public void changeBusinessParam(String pos, int strategyId, LinkedHashMap<Integer, AdRange> map) {

        // Loads the position's strategies on a miss; the AdConfig objects in the returned list are
        // edited in place below.
        List<AdConfig> adConfig = getStrategyList(pos);
        if (adConfig != null && !adConfig.isEmpty()) {
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_pp", " changeAdBusinessParam before:  pos "
                        + pos + "priority " + strategyId + " schedule " + JSON.toJSONString(adConfig));
            }
            // Each non-null AdConfig takes its values from the first map entry whose key equals
            // its weight: endHour becomes priority and startHour becomes status, the inverse of
            // the copy in getStrategyMap. Configs with no matching key keep their values.
            for (int i = 0; i < adConfig.size(); i++) {
                AdConfig one = adConfig.get(i);
                if (one != null) {
                    for (Map.Entry<Integer, AdRange> entry : map.entrySet()) {
                        if (one.weight == entry.getKey()) {
                            one.priority = entry.getValue().endHour;
                            one.status = entry.getValue().startHour;
                            break;
                        }
                    }
                }
            }

        }

        // Runs even when the list was null or empty, so whatever the list serializes to replaces
        // the stored entry for pos.
        String json = JSON.toJSONString(adConfig);

        if (AppEnv.isDebuggable()) {
            LOG.E("ssp_pp", " changeAdBusinessParam after: " + json);
        }

        AdConfigStore.getInstance().putString("ad_source_strategy_pos: " + pos, json);

    }

    public AdCfgBundle.Algo getStrategyC() {
        return configStore.getExtraConfig();
    }

    public AdCfgBundle.Strategy getStrategyD() {
        return configStore.getGlobalConfig();
    }

    public String getFlAppId() {
        String from = AdConfigStore.getInstance().getString("ad_source_appid_fl", "");
        return TextUtils.isEmpty(from) ? SspAdManager.getAdConfig().getDefaultFlAppId() : from;
    }

    public String getGdtAppId() {
        String from = AdConfigStore.getInstance().getString("ad_source_appid_gdt", "");
        return TextUtils.isEmpty(from) ? SspAdManager.getAdConfig().getDefaultGDTAppId() : from;
    }

    public String getOppoBrandAppId() {
        String from = AdConfigStore.getInstance().getString("ad_source_appid_oppo_brand", "");
        return TextUtils.isEmpty(from) ? SspAdManager.getAdConfig().getDefaultGDTAppId() : from;
    }

    public String getOppoUnionAppId() {
        String from = AdConfigStore.getInstance().getString("ad_source_appid_oppo_union", "");
        return TextUtils.isEmpty(from) ? SspAdManager.getAdConfig().getDefaultGDTAppId() : from;
    }

    public AdCfgBundle.StrategyItem getStrategyH() {
        return configStore.getScheduleSettings();
    }

    public int getMinCacheNumber(String position) {

        SlotCfg slotCfg = getV2Config(position);
        // -1 marks a position with no slot config, as opposed to a configured count;
        // getCacheNumber uses the same marker.
        return slotCfg != null ? slotCfg.minCacheNumber : -1;
    }

    public int getCacheNumber(String position) {
        SlotCfg slotCfg = getV2Config(position);

        return slotCfg != null ? slotCfg.cacheNumber : -1;
    }


    public ReadTimeCfgManager getPositionConfig(String pos) {
        // Store first, then a loadPosition call and one more read; the result is null if loading
        // produced nothing.
        ReadTimeCfgManager config = configStore.getPositionConfig(pos);
        if (config == null) {
            configLoader.loadPosition(pos);
            config = configStore.getPositionConfig(pos);
        }
        return config;
    }

    public SlotCfg getV2Config(String position) {
        ReadTimeCfgManager conf = getPositionConfig(position);
        SlotCfg posCfg = null;
        if (conf != null)
            posCfg = conf.getPosCfg();

        return posCfg;
    }

    public AdCfgBundle.Root getStrategyL() {
        return configStore.getRewardConfig();
    }


    public List<AdConfig> getStrategyList(String position) {
        // Same miss-then-load pattern as getPositionConfig, so both can trigger loadPosition for
        // one position.
        List<AdConfig> adConfig = configStore.getStrategies(position);
        if (adConfig == null) {
            configLoader.loadPosition(position);
            adConfig = configStore.getStrategies(position);
        }
        return adConfig;
    }

    public List<PlacementCfg> getAdSourceList(String position) {
        return configStore.listValidAds(position);
    }

    public String getVivoAppId() {
        String from = AdConfigStore.getInstance().getString("ad_source_appid_vivo_brand", "");
        return TextUtils.isEmpty(from) ? SspAdManager.getAdConfig().getDefaultGDTAppId() : from;
    }


    public String getZyAppId() {
        // Unlike the other app id getters, this one consults no saved id; getHostAppId adds that
        // layer.
        return SspAdManager.getAdConfig().getDefaultZYAppId();
    }

    /**
     * The house-ad (zy) app id the schedule sent, else the host's default one.
     */
    public String getHostAppId() {
        String from = AdConfigStore.getInstance().getString("ad_source_appid_zyad", "");
        return TextUtils.isEmpty(from) ? getZyAppId() : from;
    }

    /**
     * One id per process for the union SDKs' requests, made on first use.
     */
    public synchronized String getUnionSessionId() {
        // The check and the assignment run under the instance lock, so concurrent first calls
        // receive one id.
        if (TextUtils.isEmpty(unionSessionId)) {
            unionSessionId = AdUtil.generateUuid();
        }
        return unionSessionId;
    }

    /**
     * Drops the strategies and position configs held in memory; the next lookup reloads them.
     */
    public void clear() {
        // Only these two maps are emptied; unionSessionId and the other store contents are left as
        // they are.
        configStore.positionStrategies.clear();
        configStore.positionConfigs.clear();
    }

    public boolean isAdSourceAllowed(PlacementCfg provider, String position) {
        return configStore.isScheduleActive(provider, position);
    }

    public LinkedHashMap<Integer, AdRange> getStrategyMap(String openDescLabel) {

        List<AdConfig> adConfig = getStrategyList(openDescLabel);

        // Returns null, not an empty map, when the position has no strategies.
        if (adConfig == null || adConfig.isEmpty()) {
            return null;
        }
        // The map keeps list order, and configs that share a weight overwrite earlier ones. For
        // example, weights 1, 2, 1 give a two-entry map whose key 1 holds the third config's
        // values.
        LinkedHashMap<Integer, AdRange> map = new LinkedHashMap<>();
        for (int i = 0; i < adConfig.size(); i++) {
            AdConfig value = adConfig.get(i);
            if (value != null) {
                AdRange range = new AdRange();
                range.label = value.name;
                // priority goes to endHour and status goes to startHour, so passing this map back
                // to changeBusinessParam restores the same fields.
                range.endHour = value.priority;
                range.value = value.desc;
                range.startHour = value.status;
                range.enabled = value.hasRewards();
                map.put(value.weight, range);
            }
        }
        return map;
    }


    /**
     * The JVM initializes Holder once, on first use, so INSTANCE is created lazily and only one
     * time.
     */
    public static class Holder {
        public static final AdConfigManager INSTANCE = new AdConfigManager();

        public static AdConfigManager get() {
            return INSTANCE;
        }
    }

}
