package ad.device;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;

import ad.config.AdConfig;
import ad.core2.SspAdManager;

/**
 * Device values for ad requests: the user agent sent as device_ua, and the OAID the host hands
 * in through its AdConfig.
 */
public class IdProvider {
    private static volatile String userAgent;

    /**
     * Reads the user agent once, at SDK init, so requests later need not ask the WebView again.
     */
    public static void init() {
        getId();
    }

    /**
     * The WebView's default user agent, else the system's http.agent, else "".
     */
    public static String getId() {
        if (userAgent == null) {
            String ua = null;
            Context context = SspAdManager.getAppContext();
            if (context != null) {
                try {
                    ua = WebSettings.getDefaultUserAgent(context);
                } catch (Throwable ignored) {
                }
            }
            if (TextUtils.isEmpty(ua)) {
                ua = System.getProperty("http.agent");
            }
            userAgent = ua == null ? "" : ua;
        }
        return userAgent;
    }

    public static String getOaid() {
        AdConfig config = SspAdManager.getAdConfig();
        return config != null ? config.getOaid() : "";
    }
}
