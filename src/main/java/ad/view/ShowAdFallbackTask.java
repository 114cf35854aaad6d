/*
 * Runnable that opens its ShowAdTask's ad through AdJumpUtils.openAd with the view's current
 * listener.
 */
package ad.view;

import ad.core.AdJumpUtils;

public class ShowAdFallbackTask implements Runnable {

    public final ShowAdTask task;

    public ShowAdFallbackTask(ShowAdTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        AdJumpUtils.openAd(task.context, task.adData, task.adView.listener);
    }
}
