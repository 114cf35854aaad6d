/*
 * Base AdLoaderFactory that maps each ad slot method to one concrete fetcher, loader or
 * AdProvider. Methods taking a codeId and PlacementCfg construct a fresh fetcher bound to those
 * two arguments on every call, while the three AdProvider getters return getInstance() results
 * instead of new objects. loadRewardVideo, loadDrawAd and getAdSlot return null, so callers must
 * check for null. BaseProvider and ExtendedProvider subclass this and replace single mappings.
 */
package provider;

import ad.AdProvider;
import ad.config2.PlacementCfg;
import ad.ext.ExtSelfRenderFetcher;
import ad.fetch.AbsSplashAd;
import ad.fetch.RewardVideoAdFetcher;
import ad.fetch.SelfRenderAdFetcher;
import ad.fetch.SplashAdFetcher;
import ad.platform.AdLoaderFactory;
import ad.qtt.QttSplashAdFetcher;
import ad.qtt.QttSplashFetcher;
import ad.rewardvideo.CsjFullScreenLoader;
import ad.rewardvideo.CsjRewardVideo;
import ad.rewardvideo.CsjRewardVideoLoader;
import ad.rewardvideo.KuaishouRewardAdManager;
import ad.rewardvideo.KuaishouRewardLoader2;

import ads.csj.BaiduSelfRenderFetcher;
import ads.csj.BaiduSplashFetcher;
import ads.csj.BaiduSplashFetcher2;
import ads.csj.CsjIconFetcher;
import ads.csj.CsjInterstitialFetcher;
import ads.csj.CsjSelfRenderFetcher;
import ads.csj.CsjSplashFeedFetcher;
import ads.csj.CsjSplashFetcher;
import ads.csj.HwNativeSelfRenderFetcher;
import ads.csj.HwSplashFetcher;
import ads.csj.KsSelfRenderFetcher;

import reward.RewardVideoManager;

import splash.KsSplashFetcher;
import splash.KsSplashRenderFetcher;
import splash.SelfRenderFetcher;

public class DefaultProvider implements AdLoaderFactory {
    @Override
    public AbsSplashAd loadInterstitial(String codeId, PlacementCfg config) {
        return new KsSplashRenderFetcher(codeId, config);
    }

    /**
     * Uses getInstance() rather than a constructor, unlike the fetcher methods; ExtendedProvider
     * swaps in KsRewardVideoManager here.
     */
    @Override
    public AdProvider getBaseSettings() {
        return KuaishouRewardAdManager.getInstance();
    }

    /**
     * BaseProvider overrides this to return CsjInterstitialFetcher2 instead.
     */
    @Override
    public SplashAdFetcher loadTemplateAd(String codeId, PlacementCfg config) {
        return new CsjInterstitialFetcher(codeId, config);
    }

    @Override
    public AbsSplashAd loadAppOpen(String codeId, PlacementCfg config) {
        return new QttSplashFetcher(codeId, config);
    }

    @Override
    public SelfRenderAdFetcher loadNativeAd(String codeId, PlacementCfg config) {
        return new BaiduSelfRenderFetcher(codeId, config);
    }

    /**
     * ExtendedProvider overrides this with the same ExtSelfRenderFetcher type, so the result does
     * not change in that subclass.
     */
    @Override
    public SelfRenderAdFetcher loadFullScreen(String codeId, PlacementCfg config) {
        return new ExtSelfRenderFetcher(codeId, config);
    }

    /**
     * BaseProvider replaces this loader with CsjRewardVideoFetcher.
     */
    @Override
    public RewardVideoAdFetcher getSlots() {
        return new CsjRewardVideoLoader();
    }

    @Override
    public AbsSplashAd loadBannerAd(String codeId, PlacementCfg config) {
        return new BaiduSplashFetcher2(codeId, config);
    }

    @Override
    public AbsSplashAd loadSplashAd(String codeId, PlacementCfg config) {
        return new HwNativeSelfRenderFetcher(codeId, config);
    }

    @Override
    public AbsSplashAd loadFeedAd(String codeId, PlacementCfg config) {
        // Written fully qualified because the imported ad.fetch.SplashAdFetcher has the same
        // simple name; this one is the ads.csj class, returned as an AbsSplashAd.
        return new ads.csj.SplashAdFetcher(codeId, config);
    }

    @Override
    public AbsSplashAd loadCustomAd(String codeId, PlacementCfg config) {
        return new QttSplashAdFetcher(codeId, config);
    }

    /**
     * ExtendedProvider replaces this with KuaishouRewardLoader.
     */
    @Override
    public RewardVideoAdFetcher getSlotList() {
        return new KuaishouRewardLoader2();
    }

    @Override
    public SelfRenderAdFetcher loadStreamAd(String codeId, PlacementCfg config) {
        return new KsSelfRenderFetcher(codeId, config);
    }

    /**
     * BaseProvider replaces this with CsjFullScreenVideoLoader.
     */
    @Override
    public RewardVideoAdFetcher getDefaultSlots() {
        return new CsjFullScreenLoader();
    }

    /**
     * loadIconAd and loadAlternateAd both build a CsjIconFetcher from the same two arguments, so
     * the two calls give the same fetcher type.
     */
    @Override
    public AbsSplashAd loadIconAd(String codeId, PlacementCfg config) {
        return new CsjIconFetcher(codeId, config);
    }

    @Override
    public AbsSplashAd loadBidAd(String codeId, PlacementCfg config) {
        return new SelfRenderFetcher(codeId, config);
    }

    @Override
    public AbsSplashAd loadCsjAd(String codeId, PlacementCfg config) {
        return new BaiduSplashFetcher(codeId, config);
    }

    @Override
    public AbsSplashAd loadGdtAd(String codeId, PlacementCfg config) {
        return new HwSplashFetcher(codeId, config);
    }

    /**
     * RewardVideoManager here is reward.RewardVideoManager from the import; ExtendedProvider
     * returns ad.media.RewardVideoManager, a different class with the same simple name.
     */
    @Override
    public AdProvider getGlobalSettings() {
        return RewardVideoManager.getInstance();
    }

    /**
     * BaseProvider overrides this with CsjSelfRenderFetcher2.
     */
    @Override
    public SelfRenderAdFetcher loadPreviewAd(String codeId, PlacementCfg config) {
        return new CsjSelfRenderFetcher(codeId, config);
    }

    @Override
    public AbsSplashAd loadUnionAd(String codeId, PlacementCfg config) {
        // Fully qualified to keep splash.SplashAdFetcher apart from the imported
        // ad.fetch.SplashAdFetcher and the ads.csj class of the same name.
        return new splash.SplashAdFetcher(codeId, config);
    }

    @Override
    public AbsSplashAd loadCacheAd(String codeId, PlacementCfg config) {
        return new CsjSplashFetcher(codeId, config);
    }

    @Override
    public AbsSplashAd loadDefaultAd(String codeId, PlacementCfg config) {
        return new KsSplashFetcher(codeId, config);
    }

    @Override
    public AdProvider getUserSettings() {
        return CsjRewardVideo.getInstance();
    }

    @Override
    public AbsSplashAd loadAlternateAd(String codeId, PlacementCfg config) {
        return new CsjIconFetcher(codeId, config);
    }

    /**
     * BaseProvider overrides this but returns the same CsjSplashFeedFetcher type, so the result
     * matches in both classes.
     */
    @Override
    public AbsSplashAd loadBackupAd(String codeId, PlacementCfg config) {
        return new CsjSplashFeedFetcher(codeId, config);
    }

    /**
     * Returns null on every call; callers must treat null as no fetcher for this slot.
     */
    @Override
    public AbsSplashAd loadRewardVideo(String codeId, PlacementCfg config) {
        return null;
    }

    @Override
    public AbsSplashAd loadDrawAd(String codeId, PlacementCfg config) {
        return null;
    }

    /**
     * Null for any index here; ExtendedProvider returns a KsFullScreenVideoFetcher built from the
     * index instead.
     */
    @Override
    public RewardVideoAdFetcher getAdSlot(int index) {
        return null;
    }
}
