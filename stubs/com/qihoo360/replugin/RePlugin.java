package com.qihoo360.replugin;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the RePlugin host library's RePlugin: the host attaches its config at start-up and
 * starts plugin activities by intent. No plugin can be loaded here, so an activity starts only
 * when the system itself resolves the intent. RePlugin.a.c(app, config) is the shrunk name of
 * RePlugin.App.attachBaseContext.
 */
public class RePlugin {

    private static RePluginConfig config;

    private RePlugin() {
    }

    public static synchronized RePluginConfig getConfig() {
        if (config == null) {
            config = new RePluginConfig();
        }
        return config;
    }

    public static Intent createIntent(String pluginName, String className) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pluginName, className));
        return intent;
    }

    /** True when the activity was started. */
    public static boolean startActivity(Context context, Intent intent) {
        if (context == null || intent == null
                || context.getPackageManager().resolveActivity(intent, 0) == null) {
            return false;
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static class App {
        public static void attachBaseContext(Application app, RePluginConfig cfg) {
            synchronized (RePlugin.class) {
                config = cfg;
            }
        }
    }

    public static final class a {
        private a() {
        }

        public static void c(Application app, RePluginConfig cfg) {
            App.attachBaseContext(app, cfg);
        }
    }
}
