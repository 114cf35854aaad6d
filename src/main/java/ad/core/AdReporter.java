package ad.core;

import android.text.TextUtils;

import com.torbedor.utils.LOG;

import java.util.ArrayList;
import java.util.List;

import ad.creative.CreativeReport;
import ad.image.AdConstants;
import ad.model.AdData;
import ad.net.HttpClient;
import ad.net.HttpRequest;
import ad.net.HttpTypes;
import ad.util.AppEnv;
import sdk.report.EventReporter;

/**
 * Reports of the house (own server) ads: each tracking list of an AdData (monitor, click,
 * download, deep link and video events) is sent as GETs after its macros are filled; creative
 * reports go to the ad server's creative URLs, and other events through EventReporter. Nothing
 * waits for an answer.
 */
public class AdReporter {

    private static final String TAG = "ssp_house_report";

    /**
     * Fills the ad's macros in a tracking URL: __REQID__ and __BID__ with the request and
     * bid ids, __PRI__ with the price, and __BIDID__ with the tag when one is given. Other macros
     * stay as they are.
     */
    public static String replaceMacros(AdData ad, String url, String tag) {
        if (TextUtils.isEmpty(url) || ad == null) {
            return url;
        }
        url = replace(url, AdConstants.REQ_ID_PLACEHOLDER, ad.reqId);
        url = replace(url, AdConstants.BID_PLACEHOLDER, ad.bid);
        url = replace(url, AdConstants.PRICE_PLACEHOLDER, String.valueOf((int) ad.price));
        if (!TextUtils.isEmpty(tag)) {
            url = replace(url, AdConstants.BID_ID_PLACEHOLDER, tag);
        }
        return url;
    }

    private static String replace(String url, String macro, String value) {
        return value == null ? url : url.replace(macro, value);
    }

    /** Sends each URL as it is. */
    public static void reportLinks(List<String> urls) {
        reportLinksWithTag(urls, "");
    }

    /** Sends each URL as it is; the tag only marks the debug log. */
    public static void reportLinksWithTag(List<String> urls, String tag) {
        if (urls == null) {
            return;
        }
        for (String url : new ArrayList<>(urls)) {
            if (AppEnv.isDebuggable()) {
                LOG.D(TAG, tag + " " + url);
            }
            get(url);
        }
    }

    public static void reportMonitorUrl(String url) {
        get(url);
    }

    public static void reportSpecialUrl(String url) {
        get(url);
    }

    /** Exposure: the monitor URLs and the third-party exposure monitors. */
    public static void reportMonitor(AdData ad) {
        reportMonitorUrls(ad, "");
    }

    public static void reportMonitorUrls(AdData ad, String tag) {
        if (ad == null) {
            return;
        }
        send(ad, ad.monitorUrls, tag);
        send(ad, ad.mzMurls, tag);
    }

    /** Click: the click URLs and the third-party click monitors. */
    public static void reportClick(AdData ad) {
        reportClickUrls(ad, "");
    }

    public static void reportClickUrls(AdData ad, String tag) {
        if (ad == null) {
            return;
        }
        send(ad, ad.clickUrls, tag);
        send(ad, ad.mzCurls, tag);
    }

    /** A download ad was clicked: the download-start trackers. */
    public static void reportDownload(AdData ad, String tag) {
        if (ad != null) {
            send(ad, ad.dnStartUrls, tag);
        }
    }

    /** The creative was shown: an exposure creative report. */
    public static void reportCreativeNotify(AdData ad, String tag) {
        if (ad != null) {
            sdk.report.AdReporter.reportCreativeExposure(buildCreativeReport(ad, tag));
        }
    }

    /** The creative was clicked: a click creative report. */
    public static void reportCreativeAsync(AdData ad, String tag) {
        if (ad != null) {
            sdk.report.AdReporter.reportCreativeClick(buildCreativeReport(ad, tag));
        }
    }

    static CreativeReport buildCreativeReport(AdData ad, String tag) {
        CreativeReport report = new CreativeReport();
        report.setPositionId(parseInt(ad.pid));
        CreativeReport.ReportItem item = new CreativeReport.ReportItem();
        item.setCreativeId(ad.cid);
        item.setImageUrls(ad.srcUrls);
        item.setMaterialType(ad.creativeType);
        item.setPrice((int) ad.price);
        item.setExtraParams(tag);
        List<CreativeReport.ReportItem> items = new ArrayList<>();
        items.add(item);
        report.setItems(items);
        return report;
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A deep link was tried (false) or opened (true). */
    public static void reportDeepLink(boolean success, AdData ad) {
        if (ad != null) {
            EventReporter.reportEvent(ad.from, "", ad.pid, success ? "deeplink_suc" : "deeplink", ad.reqId,
                    ad.deepLink, "", "", "", "", "");
        }
    }

    /** An app action after a deep-link download (e.g. "4", installed): the action trackers. */
    public static void reportDeepLinkAction(boolean success, String action, AdData ad) {
        if (!success || ad == null || ad.deepLinkActionUrls == null) {
            return;
        }
        for (String url : new ArrayList<>(ad.deepLinkActionUrls)) {
            if (url != null && action != null) {
                url = url.replace("__ACTION__", action);
            }
            get(replaceMacros(ad, url, ""));
        }
    }

    /** An event of the ad server's own: its type, the URL concerned and an error code. */
    public static void sendSspEvent(AdData ad, String type, String url, String code) {
        if (ad != null) {
            EventReporter.reportEvent(ad.from, type, ad.pid, "ssp_event", ad.reqId, url, code, "", "", "", "");
        }
    }

    /** The eye-catching screen was opened from the given entry. */
    public static void reportEyeOpen(int type) {
        EventReporter.reportEventDetail("eyescreen", "open", String.valueOf(type), null, null, null, null);
    }

    /** The material's length as the download reports it; only logged. */
    public static void reportVideoLength(AdData ad, long length) {
        if (AppEnv.isDebuggable()) {
            LOG.D(TAG, "material length " + length + " reqId " + (ad == null ? "" : ad.reqId));
        }
    }

    public static void reportVideoStart(AdData ad, long position) {
        if (ad != null) {
            send(ad, ad.videoStartUrls, "");
        }
    }

    /** The first 25/50/75 % mark not yet reported (the ad's flags record which were). */
    public static void reportVideoProgress(int percent, AdData ad, long position) {
        if (ad == null) {
            return;
        }
        if (percent >= 75) {
            if (!ad.isInteractable) {
                send(ad, ad.videoThreeQuarterUrls, "");
            }
        } else if (percent >= 50) {
            if (!ad.isCompleted) {
                send(ad, ad.videoHalfUrls, "");
            }
        } else if (percent >= 25) {
            if (!ad.isCompressed) {
                send(ad, ad.videoQuarterUrls, "");
            }
        }
    }

    public static void reportVideoPauseWithProgress(AdData ad, long duration, long position, boolean auto) {
        if (ad != null) {
            send(ad, ad.videoPauseUrls, "");
        }
    }

    public static void reportVideoResume(AdData ad) {
        if (ad != null) {
            send(ad, ad.videoResumeUrls, "");
        }
    }

    public static void reportVideoCompleteWithProgress(AdData ad, long duration, long position) {
        if (ad != null) {
            send(ad, ad.videoCompleteUrls, "");
        }
    }

    /** The video was played again after it ended. */
    public static void reportVideoCompleteAlt(AdData ad) {
        if (ad != null) {
            send(ad, ad.videoReplayUrls, "");
        }
    }

    public static void reportVideoCloseWithProgress(AdData ad, long duration, long position) {
        if (ad != null) {
            send(ad, ad.videoCloseUrls, "");
        }
    }

    public static void reportVideoSkip(AdData ad) {
        if (ad != null) {
            send(ad, ad.videoSkipUrls, "");
        }
    }

    public static void reportVideoMute(boolean mute, AdData ad) {
        if (ad != null) {
            send(ad, mute ? ad.videoMuteUrls : ad.videoUnmuteUrls, "");
        }
    }

    public static void reportVideoFull(AdData ad) {
        if (ad != null) {
            send(ad, ad.videoFullUrls, "");
        }
    }

    public static void reportVideoExitFull(AdData ad) {
        if (ad != null) {
            send(ad, ad.videoExitFullUrls, "");
        }
    }

    private static void send(AdData ad, List<String> urls, String tag) {
        if (urls == null) {
            return;
        }
        for (String url : new ArrayList<>(urls)) {
            get(replaceMacros(ad, url, tag));
        }
    }

    private static void get(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        HttpClient.enqueue(new HttpRequest(url, HttpTypes.HttpMethod.GET, null), null);
    }
}
