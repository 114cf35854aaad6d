package ad.listener;

import android.os.Bundle;

import java.util.List;

import ad.config2.ConfigFlags;

/**
 * Events of one splash request, as the fetchers, the agents and the bid controller report them.
 * src is the ad source name; sid and sidValue identify the source's code position.
 *
 * The agents and the bid controller name some events differently; those names are default
 * methods that forward to the names the fetchers use.
 */
public interface AdDisplayListener
{
    void onAdRequest(String src);

    void onAdShow(ConfigFlags flags);

    void onAdError(String src, int code, String msg, String codeId);

    /**
     * Failure of the whole request, sent before the fetcher's own failure handling.
     */
    void onLoadFail(int code, String msg, String src, String sidValue);

    void onAdDismiss(String src, String sid, String sidValue);

    void onSkip(String src, String sid, String sidValue);

    void onTimeout(String src, String sid, String sidValue);

    void onCountdown(String src, long millisUntilFinished);

    void onAdClick(String src, String logoUrl, String appName, List<String> clickUrls, Bundle extras);

    /**
     * The bidding round timed out before any ad succeeded.
     */
    void onTimeoutWithoutAd();

    default void onError(String src, int code, String msg, String codeId) {
        onAdError(src, code, msg, codeId);
    }

    default void onAdFailed(String src, int code, String msg, String codeId) {
        onAdError(src, code, msg, codeId);
    }

    default void onLoadFail(String src, int code, String msg, String codeId) {
        onAdError(src, code, msg, codeId);
    }

    default void onAdReceived(ConfigFlags flags) {
        onAdShow(flags);
    }

    default void onAdDismissed(String src, String sid, String sidValue) {
        onAdDismiss(src, sid, sidValue);
    }

    default void onAdSkip(String src, String sid, String sidValue) {
        onSkip(src, sid, sidValue);
    }

    default void onAdTick(String src, long millisUntilFinished) {
        onCountdown(src, millisUntilFinished);
    }
}
