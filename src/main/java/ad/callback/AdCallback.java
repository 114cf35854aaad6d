package ad.callback;

/**
 * Listener of a template (interstitial or dialog) ad fetched by a SplashAdFetcher.
 */
public interface AdCallback
{
    void onAdShow();

    void onAdClick();

    void onAdFail(int code, String msg);

    void onTimeout();

    /**
     * Whether the ad may still be shown.
     */
    boolean isAdValid();

    /**
     * The agent found nothing to fetch; the same failure as onAdFail.
     */
    default void onError(int code, String msg) {
        onAdFail(code, msg);
    }

    /**
     * An interstitial was closed.
     */
    default void onDismiss() {
    }
}
