/*
 * Reads and writes string settings in a private SharedPreferences file that is looked up on every
 * call from the Application in ContextUtils, which must be set first.
 */
package com.torbedor.utils.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.utils.ContextUtils;

/**
 * App-wide string settings kept in the "common_config" preferences.
 */
public final class CommonConfig {

    private static final String NAME = "common_config";

    private CommonConfig() {
    }

    private static SharedPreferences prefs() {
        return ContextUtils.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void setString(String key, String value) {
        // apply writes to disk in the background, but a read right after already returns the new
        // value from memory.
        prefs().edit().putString(key, value).apply();
    }
}
