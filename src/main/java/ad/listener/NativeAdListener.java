package ad.listener;

import ad.callback.AdFetchCallback;
import ad.render.BaseAd;

/**
 * The self-render-ad listener the app hands to SspAdManager.
 */
public interface NativeAdListener extends AdFetchCallback<BaseAd>
{
}
