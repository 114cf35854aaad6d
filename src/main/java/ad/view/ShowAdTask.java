/*
 * Runnable that AdViewBase.showAd hands to AdJumpUtils.tryDeeplink. When run, it shows a dialog
 * for the ad's app info and passes the fallback-open task and the status-report task to it.
 */
package ad.view;

import ad.core.AdJumpUtils;
import ad.model.AdData;
import android.content.Context;
import sdk.report.AdReporter;

public class ShowAdTask implements Runnable {

    public final AdViewBase adView;
    public final Context context;
    public final AdData adData;

    public ShowAdTask(AdViewBase adView, Context context, AdData adData) {
        this.adView = adView;
        this.context = context;
        this.adData = adData;
    }

    @Override
    public void run() {
        // A null context only adds a status "7" report, and showDialog is still called either way.
        if (context == null) {
            AdReporter.reportDeeplinkFailure("7", "apk", adData.reqId, adData.targetType, adData.isDlinkType2(), adData.deepLink, adData.sid, adData.acceptId);
        }
        AdJumpUtils.showDialog(context, adData.appInfo, new ShowAdFallbackTask(this), new ReportAdClickTask(this));
    }

}
