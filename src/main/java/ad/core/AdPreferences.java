/*
 * Key-value storage for ad settings over one SharedPreferences file from AdConfigStore.
 * getInstance keeps a single shared instance, and every accessor calls init first, which opens the
 * file and its editor the first time they are missing. Each write commits at once.
 */
package ad.core;

import android.content.Context;
import android.content.SharedPreferences;

import ad.util.AdConfigStore;

/**
 * 广告首选项存储，通过 {@link AdConfigStore} 获取
 */
public class AdPreferences {
    public SharedPreferences.Editor editor;
    public SharedPreferences       prefs;
    public Context                 context;
    public static AdPreferences instance;
    
    /**
     * The first context passed in creates the instance; contexts passed on later calls are
     * ignored.
     */
    public static AdPreferences getInstance(Context context) {
        
        if (instance == null) {
            synchronized (AdPreferences.class) {
                if (instance == null) {
                    instance = new AdPreferences(context);
                }
            }
        }
        return instance;
    }
    
    public AdPreferences(Context context) {
        init(context);
    }
    
    /**
     * Runs again on every call but does nothing once prefs and editor exist; mode 0 is
     * Context.MODE_PRIVATE.
     */
    private void init(Context context) {
        if (prefs == null || editor == null) {
            prefs = AdConfigStore.getSharedPreferences2(context, "com.torbedor.ireader.zyadsdk.ad", 0);
            editor = prefs.edit();
            this.context = context;
        }
    }
    
    public boolean clearAll() {
        init(context);
        // Removes every key in the file and returns the result of the synchronous commit.
        return editor.clear().commit();
    }
    
    public synchronized boolean getBoolean(String key, boolean defValue) {
        init(context);
        return prefs.getBoolean(key, defValue);
    }
    
    public synchronized float getFloat(String key, float defValue) {
        init(context);
        return prefs.getFloat(key, defValue);
    }
    
    public synchronized int getInt(String key, int defValue) {
        init(context);
        return prefs.getInt(key, defValue);
    }
    
    public synchronized long getLong(String key, long defValue) {
        init(context);
        return prefs.getLong(key, defValue);
        
    }
    
    public synchronized String getString(String key, String defValue) {
        init(context);
        return prefs.getString(key, defValue);
    }
    
    public synchronized void remove(String key) {
        init(context);
        editor.remove(key);
        // The put and remove methods use commit, which writes synchronously on the calling thread;
        // its boolean result is dropped.
        editor.commit();
    }
    
    public synchronized void putFloat(String key, float value) {
        init(context);
        editor.putFloat(key, value);
        editor.commit();
    }
    
    public synchronized void putBoolean(String key, boolean value) {
        init(context);
        editor.putBoolean(key, value);
        editor.commit();
    }
    
    public synchronized void putInt(String key, int value) {
        init(context);
        editor.putInt(key, value);
        editor.commit();
    }
    
    public synchronized void putLong(String key, long value) {
        init(context);
        editor.putLong(key, value);
        editor.commit();
    }
    
    public synchronized void putString(String key, String value) {
        init(context);
        editor.putString(key, value);
        editor.commit();
    }
}
