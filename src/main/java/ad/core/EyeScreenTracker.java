/*
 * Sends click and expose events for download ads to EventReporter. Each event is tagged with the
 * ad's from value and a screen id taken from the mark on the templates' delegate data. Calls with
 * a null ad or a non-download ad return without reporting.
 */
package ad.core;

import android.text.TextUtils;

import ad.model.AdData;
import sdk.report.EventReporter;

public class EyeScreenTracker {

    /**
     * Returns "" rather than null when the ad, its templates, the delegate data or its mark is
     * missing.
     */
    public static String getScreenId(AdData adData) {
        String screenId = "";
        if (adData != null && adData.templates != null && adData.templates.getDelegateData() != null
                && !TextUtils.isEmpty(adData.templates.getDelegateData().mark)) {
            screenId = adData.templates.getDelegateData().mark;
        }
        return screenId;
    }

    public static boolean isEnabled(AdData adData) {
        // A null ad counts as not enabled, which protects the field reads in the report methods.
        return adData != null && adData.isDownloadAd();
    }

    public static void reportClick(AdData adData) {
        if (!isEnabled(adData)) return;
        String adPlatformId = adData.from;
        String screenId = getScreenId(adData);
        // Click and expose calls differ only in the event name and the trailing constant passed to
        // reportEvent.
        EventReporter.reportEvent(adPlatformId, "SCREEN", "click", "eyescreen", screenId, null, "S159356643861238");
    }

    public static void reportExpose(AdData adData) {
        if (!isEnabled(adData)) return;
        String adPlatformId = adData.from;
        String screenId = getScreenId(adData);
        EventReporter.reportEvent(adPlatformId, "SCREEN", "expose", "eyescreen", screenId, null, "S159356631337488");
    }
}
