/*
 * Declares the loaders through which callers get a fetcher object for a placement identifier
 * string and a PlacementCfg, plus accessors for slot fetchers and provider settings. Most loaders
 * return AbsSplashAd. The native, stream, preview and full-screen loaders return
 * SelfRenderAdFetcher, and the template loader returns SplashAdFetcher. AdService.createFactory
 * hands out instances of this interface.
 */
package ad.platform;

import ad.AdProvider;

import ad.fetch.AbsSplashAd;
import ad.fetch.RewardVideoAdFetcher;
import ad.fetch.SelfRenderAdFetcher;
import ad.fetch.SplashAdFetcher;

import ad.config2.PlacementCfg;

public interface AdLoaderFactory {
    /**
     * Returns AbsSplashAd, not RewardVideoAdFetcher; the RewardVideoAdFetcher type appears only on
     * the slot accessors below.
     */
    AbsSplashAd loadRewardVideo(String adId, PlacementCfg config);
    AbsSplashAd loadBannerAd(String adId, PlacementCfg config);
    SelfRenderAdFetcher loadNativeAd(String adId, PlacementCfg config);
    AbsSplashAd loadInterstitial(String adId, PlacementCfg config);
    AbsSplashAd loadSplashAd(String adId, PlacementCfg config);
    AbsSplashAd loadAppOpen(String adId, PlacementCfg config);
    AbsSplashAd loadFeedAd(String adId, PlacementCfg config);
    SplashAdFetcher loadTemplateAd(String adId, PlacementCfg config);
    AbsSplashAd loadGdtAd(String adId, PlacementCfg config);
    AbsSplashAd loadCsjAd(String adId, PlacementCfg config);
    AbsSplashAd loadDrawAd(String adId, PlacementCfg config);
    SelfRenderAdFetcher loadStreamAd(String adId, PlacementCfg config);
    AbsSplashAd loadCustomAd(String adId, PlacementCfg config);
    AbsSplashAd loadUnionAd(String adId, PlacementCfg config);
    AbsSplashAd loadBidAd(String adId, PlacementCfg config);
    SelfRenderAdFetcher loadPreviewAd(String adId, PlacementCfg config);
    AbsSplashAd loadIconAd(String adId, PlacementCfg config);
    AbsSplashAd loadCacheAd(String adId, PlacementCfg config);
    SelfRenderAdFetcher loadFullScreen(String adId, PlacementCfg config);
    AbsSplashAd loadDefaultAd(String adId, PlacementCfg config);
    AbsSplashAd loadAlternateAd(String adId, PlacementCfg config);
    AbsSplashAd loadBackupAd(String adId, PlacementCfg config);
    /**
     * The slot accessors take no placement and return RewardVideoAdFetcher; only getAdSlot selects
     * by an int index.
     */
    RewardVideoAdFetcher getSlots();
    RewardVideoAdFetcher getDefaultSlots();
    RewardVideoAdFetcher getSlotList();
    RewardVideoAdFetcher getAdSlot(int index);
    AdProvider getUserSettings();
    AdProvider getGlobalSettings();
    AdProvider getBaseSettings();
}
