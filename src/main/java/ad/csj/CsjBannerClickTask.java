/*
 * Runs a creative click that CsjBannerInteraction posted, reporting it on the ad and passing it to
 * the listener if one exists.
 */
package ad.csj;

import android.view.View;

public class CsjBannerClickTask implements Runnable {
    public final CsjBannerInteraction interaction;
    public final View view;

    public CsjBannerClickTask(CsjBannerInteraction interaction, View view) {
        this.interaction = interaction;
        this.view = view;
    }

    @Override
    public void run() {
        // The check happens when the task runs, so if the container is rebound between posting and
        // running, the click is dropped.
        if (CsjBannerInteraction.isListenerActive(this.interaction)) {
            this.interaction.owner.reportClick();
            if (this.interaction.listener != null) {
                this.interaction.listener.onAdCreativeClick(this.view, this.interaction.owner);
            }
        }
    }
}
