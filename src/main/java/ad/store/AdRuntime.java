package ad.store;

import android.content.Context;

import ad.config.AppHost;

public class AdRuntime {
    public static Context context;
    public static AppHost adConfig;

    public static Context getContext() {
        return context;
    }

    public static int getCurrentMode2() {
        return getAdConfig27().getAdConfig().getCurrentMode();
    }

    public static int getDgValue2() {
        return getAdConfig27().getAdConfig().getDgValue();
    }

    public static AppHost getAdConfig27() {
        return adConfig;
    }

    /**
     * Must run before any getter here or IqiyiRewardVideo.getInstance; until then every accessor
     * returns or dereferences null.
     */
    public static void init(Context context, AppHost adConfig) {
        AdRuntime.context = context;
        AdRuntime.adConfig = adConfig;
    }
}
