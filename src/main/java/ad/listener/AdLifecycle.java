package ad.listener;

import java.util.List;

import ad.model.AdData;

/**
 * Result of a card-ad load. AdCardLoader reports through onLoaded/onFailed, which forward to the
 * names the card loader implements.
 */
public interface AdLifecycle
{
    void onAdLoaded(List<AdData> ads);

    /**
     * Failure; args holds the error code when there is one.
     */
    void notifyCallback(Object[] args);

    default void onLoaded(List<AdData> ads) {
        onAdLoaded(ads);
    }

    default void onFailed(Object[] args) {
        notifyCallback(args);
    }
}
