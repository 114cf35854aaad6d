/*
 * Interstitial ad controller adding fetchAd and a page number setting.
 */
package ad.controller;

public interface InterstitialController extends AdController {

    void fetchAd();

    void setPageNumber(int pageNumber);
}
