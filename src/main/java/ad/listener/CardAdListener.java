package ad.listener;

import ad.callback.AdFetchCallback;
import ad.render.BaseAd;

/**
 * The card-ad listener the app hands to SspAdManager.
 */
public interface CardAdListener extends AdFetchCallback<BaseAd>
{
}
