/*
 * Runs a creative click that CsjDrawInteraction posted, reporting it on the ad and passing it to
 * the listener if one exists.
 */
package ad.csj;

import android.view.View;

public class CsjDrawClickTask implements Runnable {
    public final CsjDrawInteraction interaction;
    public final View view;

    public CsjDrawClickTask(CsjDrawInteraction interaction, View view) {
        this.interaction = interaction;
        this.view = view;
    }

    @Override
    public void run() {
        // Checking when the task runs drops any click whose container was rebound after the task
        // was posted.
        if (CsjDrawInteraction.isListenerActive(this.interaction)) {
            this.interaction.owner.reportClick();
            if (this.interaction.listener != null) {
                this.interaction.listener.onAdCreativeClick(this.view, this.interaction.owner);
            }
        }
    }
}
