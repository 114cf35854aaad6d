/*
 * Holds a parsed ad configuration: a base config, a Bundle2 of sections, a strategy and a list of
 * ad sources. The getters read sections out of Bundle2, and the has methods test the holder plus
 * one of its fields. getAlgoSetting and getStrategySetting return null when their section is
 * absent. getDisplaySetting returns null only when the holder is absent. getRootSetting and
 * getSlotMap read through cfgHolder without any check.
 */
package ad.config2;

import java.util.List;
import java.util.Map;

public class AdCfgBundle {

    public AdBaseConfig rootCfg;
    public Bundle2 cfgHolder;
    public Strategy strategyHolder;
    public List<SourceCfg> sourceList;

    public Root getRootSetting() {
        return cfgHolder.algo;
    }

    public Algo getAlgoSetting() {
        // Passing this check only proves the Root exists; the Algo inside it may still be null, so
        // callers can get null on either path.
        if (hasAlgoSetting()) {
            return cfgHolder.algo.algo;
        }
        return null;
    }

    public Display getDisplaySetting() {
        if (cfgHolder == null) {
            return null;
        }
        return cfgHolder.display;
    }

    public StrategyItem getStrategySetting() {
        if (hasStrategySetting()) {
            return cfgHolder.strategy.strategy;
        }
        return null;
    }

    public Map<String, Slot> getSlotMap() {
        return cfgHolder.slotMap;
    }

    public boolean hasRootSetting() {
        // Tests the flag section, while getRootSetting returns cfgHolder.algo, so a true result
        // says nothing about that getter.
        return cfgHolder != null && cfgHolder.flag != null;
    }

    public boolean hasAlgoSetting() {
        return cfgHolder != null && cfgHolder.algo != null;
    }

    public boolean hasStrategySetting() {
        return cfgHolder != null && cfgHolder.strategy != null;
    }

    public boolean hasDisplaySetting() {
        // Tests slotMap, not display, so it can be true while getDisplaySetting returns null.
        return cfgHolder != null && cfgHolder.slotMap != null;
    }

    public boolean hasSources() {
        // A null list and an empty list both count as no sources.
        return sourceList != null && sourceList.size() > 0;
    }

    /**
     * The field named algo holds a Root, which in turn wraps the Algo.
     */
    public static class Bundle2 {
        public Flag flag;
        public Root algo;
        public Map<String, Slot> slotMap;
        public StrategyHolder strategy;
        public Display display;
    }

    public static class Flag {
        public int level;
        public boolean enabled;
    }

    public static class Root {
        public int level;
        public Algo algo;
    }

    public static class Display {
        public int level;
        public LabelText text;
    }

    public static class LabelText {
        public String extra;

        public static final String TYPE_ONE = "1";
        public static final String TYPE_TWO = "2";
        public String key;
        public String value;
    }

    public static class StrategyHolder {
        public StrategyItem strategy;
    }

    public static class StrategyItem {
        public String id;
        public String name;
        public String desc;
        public String[] tags;
    }

    public static class Slot {
        public String id;
        public String type;
        public String title;
        public String subtitle;
        public String layout;
        public String icon;
        public String cover;
        public String url;
        public int orientation;
        public int count;
        public int retry;
        public int timeout;
        public String channel;
        public String brand;

        public String extra;
        public String name;
        public String group;
        public int width;
        public int height;
        public int floor;
        public int ceil;
        public int minRate;
        public int maxRate;

        public int weight;
        public int priority;
    }

    public static class Algo {
        public String name;
        public String rate;
        public int minCount;
        public int maxCount;
        public String[] periods;
    }

    public static class Strategy {
        public String name;
        public int count;
        public boolean enabled;
    }
}
