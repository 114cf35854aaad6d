/*
 * Builds every ad server endpoint from one of three base urls chosen by LogLevels.level, unless
 * the HOST_PROPERTY system property overrides them all. getSaadBaseUrl and getDebugBaseUrl return
 * bases ending in a slash, so their callers append paths without a leading slash. getSmadBaseUrl
 * returns a base without a trailing slash, and its callers add the leading slash. A level that
 * matches no case leaves the base empty, so the built urls become bare paths.
 */
package ad.util;

import ad.store.AdRuntime;

public class AdUrls {

    public static final String sandboxSaadUrl = "https://sandboxsaad.ads.example/";

    public static final String testSmadUrl = "https://testsmad.ads.example/";

    public static final String smadUrl = "https://smad.ads.example/";

    public static final String testSaadUrl = "https://testsaad.ads.example/";

    public static final String graySaadUrl = "https://graysaad.ads.example/";

    public static final String saadUrl = "https://saad.ads.example/";

    public static final String baseHost = "ads.example";

    public static final String saadHost = "saad.ads.example";

    /**
     * When this system property names a url (the ad server stand-in sets it), every base url below is that url.
     */
    public static final String HOST_PROPERTY = "com.torbedor.ad.host";

    public static String getAdCfgUrl() {
        return getSaadBaseUrl() + "ad/cfg";
    }

    // 环境: 1 测试, 2 灰度, 3 正式, 4 沙盒
    public static String getSmadBaseUrl() {
        String host = System.getProperty(HOST_PROPERTY);
        if (host != null) {
            // The override is returned as is, which matches the no-trailing-slash form this base
            // uses.
            return host;
        }
        String url = "";
        switch (LogLevels.level) {
            case 1:
                url = "https://testsmad.ads.example";
                break;
            case 2:
            // Level 2 shares the production host here, while getSaadBaseUrl has its own level 2
            // host.
            case 3:
                url = "https://smad.ads.example";
                break;
            case 4:
                url = "https://sandboxsmad.ads.example";
                break;
        }
        return url;
    }

    public static String getClickReportUrl() {
        return getSmadBaseUrl() + "/sdk/crepo?type=crclk";
    }

    public static String getImpReportUrl() {
        return getSmadBaseUrl() + "/sdk/crepo?type=crimp";
    }
    /**
     * For example, level 1 gives testSaadUrl, and getAdCfgUrl then appends "ad/cfg" straight after
     * its trailing slash.
     */
    public static String getSaadBaseUrl() {
        String host = System.getProperty(HOST_PROPERTY);
        if (host != null) {
            // The slash is added so the override has the same trailing-slash form as the constants
            // below.
            return host + "/";
        }
        String url = "";
        switch (LogLevels.level) {
            case 1:
                url = testSaadUrl;
                break;
            case 2:
                url = graySaadUrl;
                break;
            case 3:
                url = saadUrl;
                break;
            case 4:
                url = sandboxSaadUrl;
                break;
        }
        return url;
    }

    public static String getDebugCrUrl() {
        return getDebugBaseUrl() + "sdk/debug/cr";
    }

    public static String getAdsUrl() {
        return getSaadBaseUrl() + "ads/zy";
    }

    public static String getDebugDpUrl() {
        return getDebugBaseUrl() + "sdk/debug/dp";
    }

    public static String getEventReportUrl() {
        return getSaadBaseUrl() + "e/report";
    }

    public static String getPreloadUrl() {
        return getSaadBaseUrl() + "ad/preload";
    }

    public static String getDebugBaseUrl() {
        String host = System.getProperty(HOST_PROPERTY);
        if (host != null) {
            return host + "/";
        }
        String url = "";
        // Levels 1 and 2 share the test base; level 4 and any other value fall through to the
        // empty default.
        switch (LogLevels.level) {
            case 1:
            case 2:
                url = testSmadUrl;
                break;
            case 3:
                url = smadUrl;
                break;
            default:
                break;
        }
        return url;
    }

    public static String getRewardedVideoReportUrl() {
        // The app id is read from the runtime SDK on each call, so AdRuntime.getAdSdk() must
        // already be set or this throws NullPointerException.
        return getSaadBaseUrl() + "rewarded-video/report?app_id=" + AdRuntime.getAdSdk().getAppId();
    }

    public static String getBaseUrl() {
        return getSaadBaseUrl();
    }

    public static String getAdCardsUrl() {
        // The trailing question mark lets callers append query parameters directly.
        return getSaadBaseUrl() + "ad/cards?";
    }
}
