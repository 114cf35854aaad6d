/*
 * Adapts NativeExpressListener: its onAdLoaded and onError defaults forward to onFeedLoad and
 * onNoAd, so implementers override only those two.
 */
package ad.listener;

import java.util.List;

import ad.config2.KeyValue;
import ad.model.NativeAdData2;
import listener.NativeExpressListener;

/**
 * NativeExpressListener under the names the feed fetcher implements.
 */
public interface FeedListener extends NativeExpressListener
{
    void onFeedLoad(List<NativeAdData2> ads);

    void onNoAd(KeyValue error);

    @Override
    default void onAdLoaded(List<NativeAdData2> ads) {
        onFeedLoad(ads);
    }

    @Override
    default void onError(KeyValue error) {
        onNoAd(error);
    }
}
