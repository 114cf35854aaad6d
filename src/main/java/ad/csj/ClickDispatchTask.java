/*
 * Runnable for a deferred creative click: if the listener still passes isValid, it reports the
 * click on the owning ad, then forwards it to any non-null BaseAd listener.
 */
package ad.csj;

import android.view.View;

public class ClickDispatchTask implements Runnable {
    public final CsjAdInteractionListener parent;
    public final View view;

    public ClickDispatchTask(CsjAdInteractionListener listener, View view) {
        this.parent = listener;
        this.view = view;
    }

    @Override
    public void run() {
        if(CsjAdInteractionListener.isValid(parent)) {
            parent.owner.reportClick();
            if (parent.listener != null) {
                parent.listener.onAdCreativeClick(view, parent.owner);
            }
        }
    }
}
