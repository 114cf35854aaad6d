package ad.listener;

/**
 * The splash listener the app hands to SspAdManager.loadSplashAd.
 */
public interface SplashAdListener extends AdDisplayListener
{
}
