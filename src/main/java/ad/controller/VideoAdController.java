/*
 * Standalone video ad contract that does not extend AdController: load and show calls, a bid id,
 * an event listener, volume and a shown flag.
 */
package ad.controller;

import ad.model.AdEventListener;

public interface VideoAdController {
    void setBidId(String bidId);

    void setParams(AdEventListener params);

    boolean hasShown();

    void loadAD();

    void setVolumeOn(boolean volumeOn);

    void showAD();
}
