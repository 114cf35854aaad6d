package ad.cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import ad.store.AdRuntime;

/**
 * Cache and reading-position values the ad cache reads, kept in the "ad_cache_prefs"
 * SharedPreferences. Values are read from an in-memory copy that is refreshed whenever an activity
 * resumes, so values another process has written are picked up then. Missing values read as 0.
 */
public class PrefsManager {

    public static final String PREFS_NAME = "ad_cache_prefs";
    private static final String OFFSET_SUFFIX = "_OFFSET";
    private static final String CACHE_COUNT_PREFIX = "CACHE_COUNT_";

    private static volatile PrefsManager instance;

    private Map<String, ?> values;

    public static PrefsManager getInstance() {
        if (instance == null) {
            synchronized (PrefsManager.class) {
                if (instance == null) {
                    instance = new PrefsManager();
                }
            }
        }
        return instance;
    }

    public int getInt(String key) {
        Object value = snapshot().get(key);
        return value instanceof Integer ? (Integer) value : 0;
    }

    /**
     * The offset stored beside key.
     */
    public int getOffset(String key) {
        return getInt(key + OFFSET_SUFFIX);
    }

    /**
     * How many ads are cached for the position.
     */
    public int getCacheCount(String pos) {
        return getInt(CACHE_COUNT_PREFIX + pos);
    }

    /**
     * Re-reads the stored values.
     */
    public synchronized void onResume() {
        values = load();
    }

    private synchronized Map<String, ?> snapshot() {
        if (values == null) {
            values = load();
        }
        return values != null ? values : new HashMap<String, Object>();
    }

    /**
     * Null while there is no context yet, so the next read tries again.
     */
    private static Map<String, ?> load() {
        Context context = AdRuntime.getContext();
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return new HashMap<>(prefs.getAll());
    }
}
