/*
 * Singleton wrapper over one private SharedPreferences file for boolean, int and long values. Each
 * call fetches the file through ContextUtils' Application, so ContextUtils.init must come before
 * first use.
 */
package com.torbedor.utils.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.utils.ContextUtils;

/**
 * Small persistent values (flags, counters, times) in the "sp_temp" preferences.
 */
public class SPHelperTemp {

    private static final String NAME = "sp_temp";
    private static final SPHelperTemp INSTANCE = new SPHelperTemp();

    private SPHelperTemp() {
    }

    public static SPHelperTemp getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return ContextUtils.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * The default comes back when the key is absent; reading a key stored under another type
     * throws ClassCastException.
     */
    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        // apply returns at once and persists in the background, so the process ending right after
        // may lose the write.
        prefs().edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public void setLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }
}
