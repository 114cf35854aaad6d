/*
 * Counts impressions and clicks per plugin name in one shared instance, with every access
 * synchronized on it. The record methods create a zeroed entry on first use. getCounts returns
 * copies, so callers cannot change the stored tallies.
 */
package app.runtime;

import android.text.TextUtils;

import java.util.HashMap;

public class EventCounter {
    public static class InstanceHolder {
        /**
         * Created when the holder class is first initialized, which getInstance triggers.
         */
        public static final EventCounter instance = new EventCounter();

        public static EventCounter getInstance() {
            return instance;
        }

    }

    public static class Counts {
        public long clicks;
        public long impressions;

        public Counts() {
        }

        public Counts(long clicks, long impressions) {
            this.clicks = clicks;
            this.impressions = impressions;
        }
    }

    /**
     * Keyed by plugin name; empty names are never recorded.
     */
    public final HashMap<String, Counts> counters = new HashMap<>();

    public static EventCounter getInstance() {
        return InstanceHolder.getInstance();
    }

    //次数
    public synchronized void recordImpression(String pluginName) {
        if (TextUtils.isEmpty(pluginName)) {
            return;
        }
        Counts counts = counters.get(pluginName);
        if (counts == null) {
            counts = new Counts();
            counters.put(pluginName, counts);
        }
        counts.impressions++;
    }

    //点击次数
    public synchronized void recordClick(String pluginName) {
        if (TextUtils.isEmpty(pluginName)) {
            return;
        }
        Counts counts = counters.get(pluginName);
        if (counts == null) {
            counts = new Counts();
            counters.put(pluginName, counts);
        }
        counts.clicks++;
    }

    public synchronized Counts getCounts(String pluginName) {
        Counts counts = counters.get(pluginName);
        // An entry with no clicks gives all zeros even when impressions were recorded: 5
        // impressions and 0 clicks return (0, 0).
        if (counts==null || counts.clicks == 0){
            return new Counts();
        }
        return new Counts(counts.clicks, counts.impressions);
    }
}
