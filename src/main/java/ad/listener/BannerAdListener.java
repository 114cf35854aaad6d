package ad.listener;

import ad.callback.AdFetchCallback;
import ad.render.BaseAd;

/**
 * The banner-ad listener the app hands to SspAdManager.
 */
public interface BannerAdListener extends AdFetchCallback<BaseAd>
{
}
