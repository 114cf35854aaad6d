/*
 * Holds the ad schedule in two forms. Per-position strategy lists and rule managers live in
 * concurrent maps, and the same data is persisted as JSON strings in AdConfigStore. saveSchedule
 * turns a server bundle into both forms, prunes stored positions the bundle no longer contains,
 * and returns the per-position map that AdScheduler installs with replaceAllStrategies. The
 * bundle's global sections live in volatile fields behind synchronized accessors. isScheduleActive
 * decides whether a placement can be served now, and the list and position queries build on it.
 */
package ad.schedule;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torbedor.utils.LOG;

import ad.cache.AdConfigManager;
import ad.config2.AdCfgBundle;
import ad.config2.AdConfig;
import ad.config2.PlacementCfg;
import ad.config2.ReadTimeCfgManager;
import ad.config2.SourceCfg;
import ad.core2.SspAdManager;
import ad.util.AdConfigStore;
import ad.util.AdUtil;
import ad.util.AppEnv;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AdStrategyStore {

    /**
     * Sections of the last saved bundle, set by saveSchedule and, for the display section, also by
     * AdScheduler.restoreExtInfo.
     */
    public volatile AdCfgBundle.Root rewardConfig;
    public volatile AdCfgBundle.Strategy globalConfig;
    public volatile AdCfgBundle.Algo extraConfig;
    public volatile AdCfgBundle.StrategyItem scheduleSettings;
    public volatile AdCfgBundle.Display extInfo;

    /**
     * Strategy lists keyed by position. replaceAllStrategies replaces them as a whole, and
     * putStrategy replaces one position at a time.
     */
    public ConcurrentHashMap<String, List<AdConfig>> positionStrategies = new ConcurrentHashMap<>();
    /**
     * Rule managers keyed by source pkg. saveSchedule clears and refills this map only when the
     * bundle has sources.
     */
    public ConcurrentHashMap<String, ReadTimeCfgManager> positionConfigs = new ConcurrentHashMap<>();

    private void loadRuleFromStorage(String pos) {
        String source = AdConfigStore.getInstance().getString("ad_source_strategy_rule_pos" + pos, "");
        if (!TextUtils.isEmpty(source)) {
            SourceCfg sourceCfg = JSON.parseObject(source, SourceCfg.class);
            if (sourceCfg != null) {
                ReadTimeCfgManager config = new ReadTimeCfgManager(sourceCfg.posCfg, sourceCfg.rangeA, sourceCfg.rangeB);
                positionConfigs.put(sourceCfg.pkg, config);
            }
        }
    }

    public synchronized void setRewardConfig(AdCfgBundle.Root rootCfg) {
        this.rewardConfig = rootCfg;
    }

    public synchronized AdCfgBundle.Root getRewardConfig() {
        return rewardConfig;
    }

    public synchronized AdCfgBundle.Strategy getGlobalConfig() {
        return globalConfig;
    }

    public synchronized void setGlobalConfig(AdCfgBundle.Strategy strategy) {
        this.globalConfig = strategy;
    }

    public synchronized AdCfgBundle.Algo getExtraConfig() {
        return extraConfig;
    }

    public synchronized void setExtraConfig(AdCfgBundle.Algo extra) {
        this.extraConfig = extra;
    }

    public synchronized AdCfgBundle.StrategyItem getScheduleSettings() {
        return scheduleSettings;
    }

    public synchronized void setScheduleSettings(AdCfgBundle.StrategyItem schedule) {
        this.scheduleSettings = schedule;
    }

    public synchronized AdCfgBundle.Display getExtInfo() {
        return extInfo;
    }

    public synchronized void setExtInfo(AdCfgBundle.Display extInfo) {
        this.extInfo = extInfo;
    }

    public String readExtInfo() {
        return AdConfigStore.getInstance().getString("ad_config_ext_info", "");
    }

    public boolean hasValidAd(String pos) {
        return hasValidStrategy(pos);
    }

    public void putPositionConfig(String pos, ReadTimeCfgManager config) {
        positionConfigs.put(pos, config);
    }

    public void putStrategy(String pos, List<AdConfig> list) {
        positionStrategies.put(pos, list);
    }

    /**
     * A null or empty map leaves no strategies at all, which is what a bundle without sources
     * produces.
     */
    public void replaceAllStrategies(HashMap<String, List<AdConfig>> strategyMap) {
        positionStrategies.clear();
        if (strategyMap != null && !strategyMap.isEmpty()) {
            for (Map.Entry<String, List<AdConfig>> entry : strategyMap.entrySet()) {
                positionStrategies.put(entry.getKey(), entry.getValue());
            }
        }
    }

    public void removePositionConfig(String pos) {
        positionConfigs.remove(pos);
    }

    public void removeStrategies(String pos) {
        positionStrategies.remove(pos);
    }

    /**
     * 查找广告位配置中关联位置包含指定内容的广告位
     */
    public String findPositionByRelatedSlot(String slot) {
        // Matching is a substring test, so slot B matches relatedSlots A,B and also AB. When
        // several positions match, the first one met in the map's unspecified iteration order
        // wins. Returns null for an empty slot, an empty map or no match.
        ConcurrentHashMap<String, ReadTimeCfgManager> configs = positionConfigs;
        if (configs != null && !configs.isEmpty() && !TextUtils.isEmpty(slot)) {
            for (Map.Entry<String, ReadTimeCfgManager> entry : positionConfigs.entrySet()) {
                ReadTimeCfgManager value = entry.getValue();
                if (value != null && value.getPosCfg() != null) {
                    String relatedSlots = value.getPosCfg().relatedSlots;
                    if (!TextUtils.isEmpty(relatedSlots) && relatedSlots.contains(slot)) {
                        return entry.getKey();
                    }
                }
            }
        }
        return null;
    }

    public List<AdConfig> getStrategies(String pos) {
        // POS_ALL never maps to a list here, so callers get null for it.
        if ("POS_ALL".equals(pos)) {
            return null;
        }
        return positionStrategies.get(pos);
    }

    public ReadTimeCfgManager getPositionConfig(String pos) {
        if (positionConfigs.size() == 0) {
            return null;
        }
        return positionConfigs.get(pos);
    }

    public String readSourceCfg(String position) {
        // This key, with colon and space, holds the three rule strings. The full source is kept
        // separately under the rule key that has no separator.
        return AdConfigStore.getInstance().getString("ad_source_cfg_pos: " + position, "");
    }

    public String readStrategyJson(String position) {
        return AdConfigStore.getInstance().getString("ad_source_strategy_pos: " + position, "");
    }

    public List<PlacementCfg> listValidAds(String position) {
        // Reads lists through AdConfigManager rather than positionStrategies. Returns null when
        // there is no list. Otherwise it returns at most one placement per AdConfig, the first in
        // rewardList order that isScheduleActive accepts, so the result can be empty.
        List<AdConfig> list = AdConfigManager.getInstance().getStrategyList(position);
        if (list == null || list.isEmpty()) {
            return null;
        }
        List<PlacementCfg> dst = new ArrayList<>();
        for (AdConfig data : list) {
            if (hasActiveAd(data, position)) {
                for (int j = 0; j < data.rewardList.size(); j++) {
                    if (isScheduleActive(data.rewardList.get(j), position)) {
                        dst.add(data.rewardList.get(j));
                        break;
                    }
                }
            }
        }
        return dst;
    }

    public boolean isScheduleActive(PlacementCfg adInfo, String slotId) {
        if (adInfo == null) {
            return false;
        }

        // A placement must pass the ad config's validity check and then the date range. Unless the
        // position is a reward video position, it must also pass the weekday and time-span
        // filters.
        if (!SspAdManager.getAdConfig().isValid(adInfo, slotId)) {
            return false;
        }

        // region NOTE: time check
        long currentTime = System.currentTimeMillis() / 1000 * 1000L;
        // Now is cut to whole seconds, so 1,700,000,000,123 becomes 1,700,000,000,000. groupId
        // acts as the start and groupName as the end of the serving window, and both bounds are
        // inclusive.
        long groupId = AdUtil.parseDateTimeToMillis(adInfo.groupId);
        long groupName = AdUtil.parseDateTimeToMillis(adInfo.groupName);
        if (currentTime > groupName || currentTime < groupId) {
            return false;
        }
        // endregion

        if (SspAdManager.getRewardConfig().isRewardVideoPos(slotId)) {
            // Reward video positions skip the weekday and time-span filters entirely.
            return true;
        }

        // region NOTE: weekDays span check
        Calendar calendar = null;
        if (adInfo.weekDays != null && adInfo.weekDays.size() > 0) {
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(currentTime);
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            // Calendar numbers Sunday 1 through Saturday 7. Subtracting one and mapping 0 to 7
            // gives Monday 1 through Sunday 7, which is how weekDays is matched. Example: Sunday
            // gives 1, then 0, then 7.
            day -= 1;
            if (day < 1) {
                day = 7;
            }
            if (!adInfo.weekDays.contains(day)) {
                return false;
            }
        }
        if (adInfo.spanList != null && adInfo.spanList.size() > 0) {
            if (calendar == null) {
                calendar = Calendar.getInstance();
                calendar.setTimeInMillis(currentTime);
            }
            // Both span ends are inclusive. A span whose start is later than its end can never
            // match. The first matching span returns true, and spans that are present with none
            // matching return false.
            long nowSpan = AdUtil.toSeconds(calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
            for (PlacementCfg.Span span : adInfo.spanList) {
                // Zero marks bounds not yet parsed, and the parsed values are cached on the span.
                // A span that starts at zero is therefore parsed again on every call.
                if (span.startMillis == 0) {
                    span.startMillis = AdUtil.parseHmsToSeconds(span.startText);
                    span.endMillis = AdUtil.parseHmsToSeconds(span.endText);
                }
                if (nowSpan >= span.startMillis && nowSpan <= span.endMillis) {
                    return true;
                }
            }
            return false;
        }
        // endregion

        return true;
    }

    public boolean hasActiveAd(AdConfig data, String position) {
        // A config failing hasRewards is never active. Otherwise the result is true as soon as one
        // placement passes isScheduleActive.
        if (!data.hasRewards()) {
            return false;
        }
        for (PlacementCfg adInfo : data.rewardList) {
            if (isScheduleActive(adInfo, position)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Persists a server bundle and returns its per-position strategy lists. A null bundle stores
     * nothing, skips the loaded notification and returns an empty map.
     */
    public HashMap<String, List<AdConfig>> saveSchedule(AdCfgBundle config, String body) {
        if (AppEnv.isDebuggable()) {
            LOG.E("ssp_unionSdk", " saveSchedule" + "  content: " + body);
        }

        HashMap<String, List<AdConfig>> dataSet = new HashMap<>();
        if (config != null) {
            // App IDs per ad source are stored under fixed keys. The two keys of the nested
            // section are stored only when that section exists.
            if (config.rootCfg != null) {
                AdConfigStore.getInstance().putString("ad_source_appid_csj", config.rootCfg.csj);
                AdConfigStore.getInstance().putString("ad_source_appid_gdt", config.rootCfg.gdt);
                AdConfigStore.getInstance().putString("ad_source_appid_zyad", config.rootCfg.zyad);
                AdConfigStore.getInstance().putString("ad_source_appid_baidu", config.rootCfg.baidu);
                AdConfigStore.getInstance().putString("ad_source_appid_oppo_union", config.rootCfg.oppoUnion);
                AdConfigStore.getInstance().putString("ad_source_appid_oppo_brand", config.rootCfg.oppoBrand);
                AdConfigStore.getInstance().putString("ad_source_appid_vivo_brand", config.rootCfg.vivoBrand);
                AdConfigStore.getInstance().putString("ad_source_appid_vivo_brand", config.rootCfg.vivoBrandAlt);
                AdConfigStore.getInstance().putString("ad_source_appid_vivo_union_banner", config.rootCfg.vivoUnionBanner);
                AdConfigStore.getInstance().putString("ad_source_appid_fl", config.rootCfg.fl);
                AdConfigStore.getInstance().putString("ad_source_appid_appic", config.rootCfg.appic);
                if (config.rootCfg.sigmob != null) {
                    AdConfigStore.getInstance().putString("ad_source_appid_sigmob_appId", config.rootCfg.sigmob.appId);
                    AdConfigStore.getInstance().putString("ad_source_appid_sigmob_appKey", config.rootCfg.sigmob.appKey);
                }
            }

            // Positions reported by getStrategyPositions start as deletion candidates. Each
            // position the new bundle keeps is taken out, and the rest lose both stored keys
            // below. With no sources, nothing is taken out, positionConfigs keeps its old entries
            // and the returned map is empty.
            Set<String> deletePos = AdConfigStore.getInstance().getStrategyPositions();
            if (config.hasSources()) {
                positionConfigs.clear();
                HashMap<String, JSONObject> readMap = new HashMap<>();

                // A later source with the same pkg overwrites an earlier one in dataSet,
                // positionConfigs and readMap.
                for (SourceCfg source : config.sourceList) {
                    // Filled before the source is serialized, so the stored rule includes the
                    // copied fields.
                    fillStrategyFields(source);
                    dataSet.put(source.pkg, source.items);
                    ReadTimeCfgManager t = new ReadTimeCfgManager(source.posCfg, source.rangeA, source.rangeB);
                    positionConfigs.put(source.pkg, t);
                    AdConfigStore.getInstance().putString("ad_source_strategy_rule_pos" + source.pkg, JSON.toJSONString(source));
                    // Each value is itself a JSON string, which matches the getString-then-parse
                    // reading in AdScheduler.loadPosition.
                    JSONObject ret = JSON.parseObject("{}");
                    ret.put("slotCfg", JSON.toJSONString(source.posCfg));
                    ret.put("readCfg", JSON.toJSONString(source.rangeA));
                    ret.put("ctrCfg", JSON.toJSONString(source.rangeB));
                    readMap.put(source.pkg, ret);
                }

                // Runs after positionConfigs and readMap are filled. A removed position keeps its
                // rule manager in memory, but its strategy is neither returned nor persisted, and
                // it stays a deletion candidate.
                removeConflictingSlots(dataSet);

                // 更新缓存
                // 按照 pos 存储具体的策略列表
                Set<String> keys = dataSet.keySet();
                for (String pos : keys) {
                    String key = "ad_source_strategy_pos: " + pos;
                    AdConfigStore.getInstance().putString(key, JSON.toJSONString(dataSet.get(pos)));
                    String cfgKey = "ad_source_cfg_pos: " + pos;
                    AdConfigStore.getInstance().putString(cfgKey, JSON.toJSONString(readMap.get(pos)));
                    // 仍存在的位置不再删除
                    deletePos.remove(pos);
                }
            }

            // 删除多余的配置信息
            for (String pos : deletePos) {
                String key = "ad_source_strategy_pos: " + pos;
                AdConfigStore.getInstance().remove(key);
                String cfgKey = "ad_source_cfg_pos: " + pos;
                AdConfigStore.getInstance().remove(cfgKey);
            }

            // region NOTE 存储ADSDK配置
            if (config.hasAlgoSetting()) {
                setRewardConfig(config.getRootSetting());
                setExtraConfig(config.getAlgoSetting());
            }
            if (config.hasStrategySetting()) {
                setScheduleSettings(config.getStrategySetting());
            }
            setGlobalConfig(config.strategyHolder);
            AdCfgBundle.Display display = config.getDisplaySetting();
            // The display section is also persisted so that restoreExtInfo can bring it back
            // later.
            if (display != null) {
                setExtInfo(config.getDisplaySetting());
                AdConfigStore.getInstance().putString("ad_config_ext_info", JSON.toJSONString(display));
            }

            // 通知外部分片策略已获取
            SspAdManager.getAdConfig().onScheduleLoaded();
            // endregion
        }
        return dataSet;
    }

    private void removeConflictingSlots(HashMap<String, List<AdConfig>> strategyMap) {
        // Sets priority among three overlapping positions, judged by the time of the save. An
        // active INSERTCONTENT_BOTTOM drops INSERTCONTENT_TOP and READ_CPT_TEXT. Otherwise an
        // active INSERTCONTENT_TOP drops READ_CPT_TEXT, and if neither is active nothing is
        // dropped.
        if ((hasValidAdFor(strategyMap, "INSERTCONTENT_BOTTOM"))) {
            strategyMap.remove("INSERTCONTENT_TOP");
            strategyMap.remove("READ_CPT_TEXT");
        } else if ((hasValidAdFor(strategyMap, "INSERTCONTENT_TOP"))) {
            strategyMap.remove("READ_CPT_TEXT");
        }
    }

    private boolean hasStrategies(HashMap<String, List<AdConfig>> strategyMap) {
        return strategyMap != null && !strategyMap.isEmpty();
    }

    private boolean hasValidStrategy(String position) {
        // Uses positionStrategies, unlike listValidAds, so it reflects the last installed
        // schedule.
        List<AdConfig> list = getStrategies(position);
        if (list == null || list.isEmpty()) {
            return false;
        }
        for (AdConfig data : list) {
            if (hasActiveAd(data, position)) {
                return true;
            }
        }
        return false;
    }

    private boolean hasValidAdFor(HashMap<String, List<AdConfig>> strategyMap, String position) {
        // Runs the same test as hasValidStrategy, but on the map being saved before it is
        // installed.
        if (!hasStrategies(strategyMap)) {
            return false;
        }
        List<AdConfig> list = strategyMap.get(position);
        if (list == null || list.isEmpty()) {
            return false;
        }
        for (AdConfig data : list) {
            if (hasActiveAd(data, position)) {
                return true;
            }
        }
        return false;
    }

    private void fillStrategyFields(SourceCfg sourceCfg) {
        if (sourceCfg == null) {
            return;
        }

        List<AdConfig> items = sourceCfg.items;
        if (items == null || items.isEmpty()) {
            return;
        }

        // Source-level fields overwrite the matching item fields when set. name and appKey are
        // copied together only when name is non-empty. Source tags are appended to each item's own
        // tags, creating the list if needed.
        for (int i = 0; i < sourceCfg.items.size(); i++) {
            if (!TextUtils.isEmpty(sourceCfg.name)) {
                sourceCfg.items.get(i).extra = sourceCfg.name;
                sourceCfg.items.get(i).url = sourceCfg.appKey;
            }
            if (!TextUtils.isEmpty(sourceCfg.id)) {
                sourceCfg.items.get(i).icon = sourceCfg.id;
            }
            if (!TextUtils.isEmpty(sourceCfg.version)) {
                sourceCfg.items.get(i).name = sourceCfg.version;
            }
            List<String> tags = sourceCfg.tags;
            if (tags != null && !tags.isEmpty()) {
                if (sourceCfg.items.get(i).tags == null) {
                    sourceCfg.items.get(i).tags = new ArrayList<>();
                }
                sourceCfg.items.get(i).tags.addAll(sourceCfg.tags);
            }
            if (sourceCfg.posCfg != null) {
                sourceCfg.items.get(i).posCfg = sourceCfg.posCfg;
            }
            if (!TextUtils.isEmpty(sourceCfg.slot)) {
                sourceCfg.items.get(i).remark = sourceCfg.slot;
            }

            // 将策略的 weight 写入其下每个广告
            if (sourceCfg.items.get(i).rewardList != null) {
                for (int j = 0; j < sourceCfg.items.get(i).rewardList.size(); j++) {
                    sourceCfg.items.get(i).rewardList.get(j).maxFloor = sourceCfg.items.get(i).weight;
                }
            }
        }
    }
}
