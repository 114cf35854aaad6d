package ad.channel;

import ad.AdProvider;
import ad.AdSource;
import ad.config2.PlacementCfg;
import ad.fetch.AbsSplashAd;
import ad.fetch.SelfRenderAdFetcher;
import ad.fetch.SplashAdFetcher;
import ad.qtt.QttSplashAdFetcher;
import ad.rewardvideo.CsjFullScreenVideoLoader;
import ad.rewardvideo.CsjRewardVideoLoader;
import ad.rewardvideo.CsjRewardVideoManager;
import ad.rewardvideo.KsFullScreenVideoFetcher;
import ad.rewardvideo.KsRewardVideoManager;
import ad.rewardvideo.KuaishouRewardAdManager;
import ad.rewardvideo.KuaishouRewardLoader;
import ads.csj.BaiduSelfRenderFetcher;
import ads.csj.BaiduSplashFetcher;
import ads.csj.CsjInterstitialFetcher;
import ads.csj.CsjSelfRenderFetcher;
import ads.csj.CsjSplashFetcher;
import ads.csj.CsjSplashFetcher2;
import ads.csj.HwSplashFetcher;
import ads.csj.KsSelfRenderFetcher;
import splash.KsSplashAdFetcher;
import splash.KsSplashFetcher;

/**
 * Builds ChannelAdPlatform's per-SDK fetchers, loaders and providers. The bidding variants of a
 * splash source get the fetcher that reports a bid price where the SDK has one. Sources whose
 * SDK part is not in this build (GDT, Fenglan and iQiyi splash, Kuaishou feed) give null, which
 * ChannelAdPlatform treats as "no fetcher for this source".
 */
public class ChannelFactory {

    public static AbsSplashAd createCsjSplash(String key, PlacementCfg cfg) {
        return new CsjSplashFetcher(key, cfg);
    }

    public static AbsSplashAd createCsjBiddingSplash(String key, PlacementCfg cfg) {
        return new CsjSplashFetcher2(key, cfg);
    }

    public static AbsSplashAd createBaiduSplash(String key, PlacementCfg cfg) {
        return new BaiduSplashFetcher(key, cfg);
    }

    public static AbsSplashAd createBaiduBiddingSplash(String key, PlacementCfg cfg) {
        return new BaiduSplashFetcher(key, cfg);
    }

    public static AbsSplashAd createHwSplash(String key, PlacementCfg cfg) {
        return new HwSplashFetcher(key, cfg);
    }

    public static AbsSplashAd createHwBiddingSplash(String key, PlacementCfg cfg) {
        return new HwSplashFetcher(key, cfg);
    }

    public static AbsSplashAd createKsSplash(String key, PlacementCfg cfg) {
        return new KsSplashAdFetcher(key, cfg);
    }

    public static AbsSplashAd createKsBiddingSplash(String key, PlacementCfg cfg) {
        return new KsSplashFetcher(key, cfg);
    }

    public static AbsSplashAd createQttSplash(String key, PlacementCfg cfg) {
        return new QttSplashAdFetcher(key, cfg);
    }

    public static AbsSplashAd createQttBiddingSplash(String key, PlacementCfg cfg) {
        return new QttSplashAdFetcher(key, cfg);
    }

    public static AbsSplashAd createGdtSplash(String key, PlacementCfg cfg) {
        return null;
    }

    public static AbsSplashAd createGdtBiddingSplash(String key, PlacementCfg cfg) {
        return null;
    }

    public static AbsSplashAd createFlSplash(String key, PlacementCfg cfg) {
        return null;
    }

    public static AbsSplashAd createFlBiddingSplash(String key, PlacementCfg cfg) {
        return null;
    }

    public static AbsSplashAd createAqySplash(String key, PlacementCfg cfg) {
        return null;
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

    public static SplashAdFetcher createCsjTemplate(String key, PlacementCfg cfg) {
        return new CsjInterstitialFetcher(key, cfg);
    }

    public static AdSource createCsjReward() {
        return new CsjRewardVideoLoader();
    }

    public static AdSource createCsjInsertReward() {
        return new CsjFullScreenVideoLoader();
    }

    public static AdSource createKsReward() {
        return new KuaishouRewardLoader();
    }

    public static AdSource createKsFullScreen(int rewardCountDown) {
        return new KsFullScreenVideoFetcher(rewardCountDown);
    }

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
