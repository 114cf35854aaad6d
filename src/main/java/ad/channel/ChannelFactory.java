/*
 * Maps each ad source and placement kind to a concrete SDK fetcher, loader or provider through
 * static factory methods that hold no state. Splash sources come in pairs: the plain method builds
 * the SDK's own splash, and the bidding one builds the fetcher that renders a splash from the
 * SDK's native ad. Each create method returns a new object per call, so the caller owns it and can
 * tie it to one placement key. The three get...Provider methods instead hand back the shared
 * instance from getInstance.
 */
package ad.channel;

import ad.AdProvider;
import ad.AdSource;
import ad.config2.PlacementCfg;
import ad.fetch.AbsSplashAd;
import ad.fetch.SelfRenderAdFetcher;
import ad.fetch.SplashAdFetcher;
import ad.qtt.QttSplashAdFetcher;
import ad.qtt.QttSplashFetcher;
import ad.rewardvideo.CsjFullScreenVideoLoader;
import ad.rewardvideo.CsjRewardVideoLoader;
import ad.rewardvideo.CsjRewardVideoManager;
import ad.rewardvideo.KsFullScreenVideoFetcher;
import ad.rewardvideo.KsRewardVideoManager;
import ad.rewardvideo.KuaishouRewardAdManager;
import ad.rewardvideo.KuaishouRewardLoader;
import ads.csj.BaiduSelfRenderFetcher;
import ads.csj.BaiduSplashFetcher;
import ads.csj.BaiduSplashFetcher2;
import ads.csj.CsjInterstitialFetcher;
import ads.csj.CsjSelfRenderFetcher;
import ads.csj.CsjIconFetcher;
import ads.csj.CsjSplashFeedFetcher;
import ads.csj.CsjSplashFetcher2;
import ads.csj.HwNativeSelfRenderFetcher;
import ads.csj.HwSplashFetcher;
import ads.csj.KsSelfRenderFetcher;
import splash.KsSplashAdFetcher;
import splash.KsSplashNativeRenderFetcher;

/**
 * Builds ChannelAdPlatform's per-SDK fetchers, loaders and providers, the ones the live loader
 * factory (ExtendedProvider) gives. A splash placement of type 11 (the self-render splash, which
 * the render splash views and the bid's multi-winner rule take only from an AdFetcher) gets the
 * fetcher that makes the splash from the SDK's native ad; GDT has none and gets its splash.
 * The Kuaishou feed loader is not in this build and gives null, which ChannelAdPlatform treats
 * as "no fetcher for this source".
 */
public class ChannelFactory {

    /**
     * The key and cfg pass unchanged into the constructor; every splash, self-render and template
     * method in this class follows that same shape.
     */
    public static AbsSplashAd createCsjSplash(String key, PlacementCfg cfg) {
        return new CsjSplashFetcher2(key, cfg);
    }

    public static AbsSplashAd createCsjBiddingSplash(String key, PlacementCfg cfg) {
        return new CsjSplashFeedFetcher(key, cfg);
    }

    public static AbsSplashAd createBaiduSplash(String key, PlacementCfg cfg) {
        return new BaiduSplashFetcher(key, cfg);
    }

    public static AbsSplashAd createBaiduBiddingSplash(String key, PlacementCfg cfg) {
        return new BaiduSplashFetcher2(key, cfg);
    }

    public static AbsSplashAd createHwSplash(String key, PlacementCfg cfg) {
        return new HwSplashFetcher(key, cfg);
    }

    public static AbsSplashAd createHwBiddingSplash(String key, PlacementCfg cfg) {
        return new HwNativeSelfRenderFetcher(key, cfg);
    }

    public static AbsSplashAd createKsSplash(String key, PlacementCfg cfg) {
        return new KsSplashAdFetcher(key, cfg);
    }

    public static AbsSplashAd createKsBiddingSplash(String key, PlacementCfg cfg) {
        return new KsSplashNativeRenderFetcher(key, cfg);
    }

    public static AbsSplashAd createQttSplash(String key, PlacementCfg cfg) {
        return new QttSplashAdFetcher(key, cfg);
    }

    public static AbsSplashAd createQttBiddingSplash(String key, PlacementCfg cfg) {
        return new QttSplashFetcher(key, cfg);
    }

    /**
     * Both GDT methods build the same fetcher type with the same arguments, so a bidding and a
     * plain GDT placement get identical behaviour.
     */
    public static AbsSplashAd createGdtSplash(String key, PlacementCfg cfg) {
        return new CsjIconFetcher(key, cfg);
    }

    public static AbsSplashAd createGdtBiddingSplash(String key, PlacementCfg cfg) {
        return new CsjIconFetcher(key, cfg);
    }

    /**
     * The fully qualified name is needed because the simple name SplashAdFetcher already refers to
     * the imported ad.fetch.SplashAdFetcher, the template return type below.
     */
    public static AbsSplashAd createFlSplash(String key, PlacementCfg cfg) {
        return new splash.SplashAdFetcher(key, cfg);
    }

    public static AbsSplashAd createFlBiddingSplash(String key, PlacementCfg cfg) {
        return new splash.SelfRenderFetcher(key, cfg);
    }

    /**
     * Only a plain method exists for this source, and it has no bidding counterpart; the class is
     * again written out in full to avoid the ad.fetch.SplashAdFetcher import.
     */
    public static AbsSplashAd createAqySplash(String key, PlacementCfg cfg) {
        return new ads.csj.SplashAdFetcher(key, cfg);
    }

    public static SelfRenderAdFetcher createCsjSelfRender(String key, PlacementCfg cfg) {
        return new CsjSelfRenderFetcher(key, cfg);
    }

    public static SelfRenderAdFetcher createBaiduSelfRender(String key, PlacementCfg cfg) {
        return new BaiduSelfRenderFetcher(key, cfg);
    }

    public static SelfRenderAdFetcher createKsSelfRender(String key, PlacementCfg cfg) {
        return new KsSelfRenderFetcher(key, cfg);
    }

    public static SelfRenderAdFetcher createKsFeedLoader(String key, PlacementCfg cfg) {
        return null;
    }

    /**
     * Template placements have only this one builder in this class, and it builds the CSJ
     * interstitial fetcher.
     */
    public static SplashAdFetcher createCsjTemplate(String key, PlacementCfg cfg) {
        return new CsjInterstitialFetcher(key, cfg);
    }

    /**
     * Reward and full-screen loaders take no key or placement config at construction, unlike the
     * fetchers above.
     */
    public static AdSource createCsjReward() {
        return new CsjRewardVideoLoader();
    }

    public static AdSource createCsjInsertReward() {
        return new CsjFullScreenVideoLoader();
    }

    public static AdSource createKsReward() {
        return new KuaishouRewardLoader();
    }

    /**
     * rewardCountDown is passed straight to the fetcher; this class neither checks nor defaults
     * it.
     */
    public static AdSource createKsFullScreen(int rewardCountDown) {
        return new KsFullScreenVideoFetcher(rewardCountDown);
    }

    /**
     * Providers come from getInstance, so every caller of the same method shares one object and
     * whatever state it holds.
     */
    public static AdProvider getDefaultProvider() {
        return CsjRewardVideoManager.getInstance();
    }

    public static AdProvider getKuaishouProvider() {
        return KuaishouRewardAdManager.getInstance();
    }

    public static AdProvider getKsSettingsProvider() {
        return KsRewardVideoManager.getInstance();
    }
}
