package ad.model;

import java.io.Serializable;

import ad.controller.AdController;

public class AdHolder implements Serializable {
    public static final long serialVersionUID = -2031431110487786230L;
    public String label;
    /**
     * Request id of the ad this holder reports for.
     */
    public String reqId;
    /**
     * Transient, so it is not serialized. After deserialization it is null and detach does
     * nothing.
     */
    public transient AdController container;

    public void detach() {
        if (container != null) container.saveState(null);
    }

    /**
     * A click on the screen ad counts as a click on the ad view it reports for. Does nothing after
     * deserialization, when container is null.
     */
    public void onAdClicked() {
        if (container instanceof ad.view.AdViewBase) {
            ((ad.view.AdViewBase) container).performClick();
        }
    }
}
