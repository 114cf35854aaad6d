/*
 * Holds the process-wide Context and AppHost set by init(), reached through static getters.
 * getCurrentMode() and getLogLevel() read through the host to its ad config. getScheduleStore()
 * goes to AdConfigManager instead.
 */
package ad.store;

import android.content.Context;

import ad.cache.AdConfigManager;
import ad.config.AppHost;
import ad.schedule.AdStrategyStore;

public class AdRuntime {
    public static Context context;
    public static AppHost adConfig;

    public static Context getContext() {
        return context;
    }

    public static int getCurrentMode() {
        return getHost().getAdConfig().getCurrentMode();
    }

    public static int getLogLevel() {
        return getHost().getAdConfig().getDgValue();
    }

    public static AppHost getHost() {
        return adConfig;
    }

    /**
     * The host's callers reach it under several names; all of them are this AppHost.
     */
    public static AppHost getInstance() {
        return adConfig;
    }

    public static AppHost getAdSdk() {
        return adConfig;
    }

    public static AppHost getAdManager() {
        return adConfig;
    }

    public static AppHost getAdConfigProvider() {
        return adConfig;
    }

    public static AppHost getAdConfig() {
        return adConfig;
    }

    public static AppHost getConfig() {
        return adConfig;
    }

    public static AppHost getConfigManager() {
        return adConfig;
    }

    public static AdStrategyStore getScheduleStore() {
        return AdConfigManager.getInstance().configStore;
    }

    /**
     * Must run before any getter is used. Until then getContext() and the host getters return
     * null, and getCurrentMode() or getLogLevel() throw NullPointerException.
     */
    public static void init(Context context, AppHost adConfig) {
        AdRuntime.context = context;
        AdRuntime.adConfig = adConfig;
    }
}
