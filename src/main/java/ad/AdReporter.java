/*
 * Reporting contract for stage errors, item events with retry counts, ad events with error codes,
 * and playback data tied to a reward video ad.
 */
package ad;

public interface AdReporter {
    void reportError(String adStage, String errorReason);

    void reportEvent(String itemId, String eventType, int retryCount, String reason);

    void reportAd(String event, String errorCode, int retryCount, String errorMsg);

    void reportPlayback(String itemId, String data, BaseRewardVideoAd ad);
}
