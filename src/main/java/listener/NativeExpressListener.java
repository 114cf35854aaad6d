package listener;

import java.util.List;

import ad.config2.KeyValue;
import ad.model.NativeAdData2;

/**
 * Result of a native express (feed) ad load.
 */
public interface NativeExpressListener
{
    void onAdLoaded(List<NativeAdData2> ads);

    /**
     * The error's code and message.
     */
    void onError(KeyValue error);
}
