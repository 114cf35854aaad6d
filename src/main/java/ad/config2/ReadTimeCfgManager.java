/*
 * Chooses a reading-time config for a slot from a primary list and a fallback list. buildRangeMap
 * groups each list by range key, using hour bounds when either is positive and minute bounds
 * otherwise. It sorts each group by dailyReadLimitMins from high to low. findCfgInRange scans the
 * ranges that contain the read time and returns the first entry whose daily limit totalReadMin
 * reaches; within one group, that is the highest such limit. A null result means no match.
 */
package ad.config2;

import ad.util.AppEnv;

import com.torbedor.utils.LOG;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ReadTimeCfgManager {

    public static final String TAG = "AdPosCfg";
    /**
     * Keys are long[] arrays, which hash by identity, so a lookup with a new array never matches;
     * both maps are only iterated.
     */
    public HashMap<long[], TreeSet<ReadConfig>> readRangeCfgs;
    public HashMap<long[], TreeSet<ReadConfig>> fallbackRangeCfgs;
    public SlotCfg posCfg;

    public ReadTimeCfgManager(
        SlotCfg posCfg,
        List<ReadConfig> readRangeCfgs,
        List<ReadConfig> fallbackRangeCfgs
    ) {
        this.posCfg = posCfg;
        this.readRangeCfgs = buildRangeMap(readRangeCfgs);
        this.fallbackRangeCfgs = buildRangeMap(fallbackRangeCfgs);
    }

    private HashMap<long[], TreeSet<ReadConfig>> buildRangeMap(List<ReadConfig> dataList) {
        if (AppEnv.isDebuggable()) {
            LOG.I(TAG, "解析阅读时长策略：元数据 = " + dataList);
        }

        HashMap<long[], TreeSet<ReadConfig>> result = new HashMap<>();
        if (dataList != null && dataList.size() > 0) {
            HashMap<String, TreeSet<ReadConfig>> groupedCfgs = new HashMap<>();

            for (ReadConfig item : dataList) {
                String key;
                if (item.readHourStart > 0 || item.readHourEnd > 0) {
                    key = item.readHourStart + "-" + item.readHourEnd;
                } else {
                    key = item.readMinuteStart + "-" + item.readMinuteEnd;
                }

                TreeSet<ReadConfig> set = groupedCfgs.get(key);
                if (set == null) {
                    // The comparator returns 0 for equal dailyReadLimitMins, so TreeSet.add drops
                    // a later entry in the same group that repeats a limit.
                    set = new TreeSet<>(BY_DAILY_MINS_DESC);
                    groupedCfgs.put(key, set);
                }
                set.add(item);
            }

            for (String key : groupedCfgs.keySet()) {
                TreeSet<ReadConfig> set = groupedCfgs.get(key);
                if (set != null && set.size() > 0) {
                    // All entries in a group share the key text, so the first entry stands for all
                    // of them. Hours are multiplied by 60: hours 1-3 give key "1-3" and range [60,
                    // 180].
                    ReadConfig sample = set.first();
                    long[] timeRange;
                    if (sample.readHourStart > 0 || sample.readHourEnd > 0) {
                        timeRange = new long[]{
                                sample.readHourStart * 60,
                                sample.readHourEnd * 60
                        };
                    } else {
                        timeRange = new long[]{
                                sample.readMinuteStart,
                                sample.readMinuteEnd
                        };
                    }

                    result.put(timeRange, set);
                }
            }

            groupedCfgs.clear();
        }

        if (AppEnv.isDebuggable()) {
            LOG.I(TAG, "解析阅读时长策略：处理后的数据 = " + result);
        }

        return result;
    }

    public ReadConfig getCfgByReadTime(int readTimeMin, int totalReadMin) {
        return findCfgInRange(readRangeCfgs, readTimeMin, totalReadMin);
    }

    public ReadConfig getFallbackCfgByReadTime(int readTimeMin, int totalReadMin) {
        return findCfgInRange(fallbackRangeCfgs, readTimeMin, totalReadMin);
    }

    private ReadConfig findCfgInRange(HashMap<long[], TreeSet<ReadConfig>> rangeMap, int readTimeMin, int totalReadMin) {
        if (rangeMap != null && rangeMap.size() > 0) {
            for (Map.Entry<long[], TreeSet<ReadConfig>> entry : rangeMap.entrySet()) {
                long[] range = entry.getKey();
                // Start is inclusive and end exclusive, so [60, 180] takes 60 and 179 but not 180.
                // HashMap order is unspecified, so when ranges overlap, which one is tried first
                // is not fixed.
                if (range[0] <= readTimeMin && readTimeMin < range[1]) {
                    TreeSet<ReadConfig> cfgSet = entry.getValue();
                    for (ReadConfig cfg : cfgSet) {
                        if (AppEnv.isDebuggable()) {
                            LOG.D("hycoon", "【getCfgByReadTime】\n======================= 【ReadCfgBean】==========================\n"
                                    + "minReadHours 总阅读时长 /分 : " + cfg.readHourStart + "\n"
                                    + "maxReadHours 当天读时长 /分 : " + cfg.readHourEnd + "\n"
                                    + "dailyReadMins 当天读时长 /分 : " + cfg.dailyReadLimitMins + "\n"
                                    + "============================================================");
                        }
                        // With limits 60, 30 and 0, a totalReadMin of 45 returns the 30 entry. If
                        // no limit is reached, the scan goes on to other containing ranges.
                        if (totalReadMin >= cfg.dailyReadLimitMins) {
                            return cfg;
                        }
                    }
                }
            }
        }
        return null;
    }

    public static Comparator<ReadConfig> BY_DAILY_MINS_DESC = new Comparator<ReadConfig>() {
        @Override
        public int compare(ReadConfig o1, ReadConfig o2) {
            return o2.dailyReadLimitMins - o1.dailyReadLimitMins;
        }
    };

    public SlotCfg getPosCfg() {
        return posCfg;
    }
}
