/*
 * Runnable that reports deeplink status "6" with kind "apk" for its ShowAdTask's ad data.
 */
package ad.view;

import sdk.report.AdReporter;

public class ReportAdClickTask implements Runnable {

    public final ShowAdTask task;

    public ReportAdClickTask(ShowAdTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        AdReporter.reportDeeplinkFailure("6", "apk", task.adData.reqId, task.adData.targetType, task.adData.isDlinkType2(), task.adData.deepLink, task.adData.sid, task.adData.acceptId);
    }
}
