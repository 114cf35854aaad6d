package ad.util;

import ad.core2.SspAdManager;

/**
 * Whether the ad layer is switched on: true once SspAdManager has its host config.
 */
public class AdSwitch {

    public static boolean isEnabled() {
        return SspAdManager.isInited();
    }
}
