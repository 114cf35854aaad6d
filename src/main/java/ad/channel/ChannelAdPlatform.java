/*
 * Maps ad source names taken from placement configs to reward providers, reward ad sources,
 * self-render fetchers, splash fetchers and splash containers, with most branches guarded by a
 * support flag on the ad config held by the AdRuntime singleton. getConfig, getAdProvider,
 * createAdSource, createContainer and the fetcher builders test their branches in order. They
 * return null when no branch matches, or when the flag for the matching name is off, so callers
 * must expect null. The class has no fields of its own and reads shared state from AdRuntime,
 * SspAdManager and AdConfigManager. Several overrides return constants, and for most sources
 * renderInto nests a self-rendered ad view in a source-specific wrapper before adding it to the
 * render container.
 */
package ad.channel;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ad.AdProvider;
import ad.AdSource;
import ad.cache.AdConfigManager;
import ad.config2.PlacementCfg;
import ad.core2.SspAdManager;
import ad.qtt.KlevinSelfRenderFetcher;
import ad.qtt.QttSelfRenderFetcher;
import ad.qtt.UmengSelfRenderFetcher;
import ad.fetch.AbsSplashAd;
import ad.fetch.SelfRenderAdFetcher;
import ad.fetch.SplashAdFetcher;
import ad.reward2.CsjRewardManager;
import ad.reward2.KlevinRewardManager;
import nativead.FlSelfRenderFetcher;
import nativead.GdtNativeSelfRenderFetcher;
import ads.csj.GdtSelfRenderFetcher;
import nativead.GdtSplashInfoFetcher;
import ads.csj.HwSelfRenderFetcher;
import ads.csj.NativeAdFetcher;
import ad.platform.AdLoaderFactory;
import ad.platform.SplashAdHelper;
import provider.ExtendedProvider;
import ad.reward.QutoutiaoRewardLoader;
import ad.reward.QutoutiaoRewardProvider;
import ad.reward.RewardVideoAd2;
import ad.reward.YkyRewardProvider;
import ad.rewardvideo.BaiduRewardVideo2;
import ad.rewardvideo.FlRewardVideoFetcher;
import ad.rewardvideo.GdtRewardInterstitialFetcher;
import ad.rewardvideo.GdtRewardVideo;
import ad.rewardvideo.GdtRewardVideoLoader;
import ad.rewardvideo.IqiyiRewardLoader;
import ad.rewardvideo.IqiyiRewardVideo;
import rewardvideo.SspRewardVideoRequest;
import app.ad.splash.GdtSplashLoader;
import app.ad.splash.NativeSplashLoader;
import app.ad.splash.TtSplashLoader;
import app.splash.SplashViewFactory;
import ad.store.AdRuntime;
import ad.util.AppEnv;

import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.umeng.union.widget.UMNativeLayout;
import com.torbedor.utils.LOG;
import com.torbedor.we.valueadded.ssp.core.engine.view.APSplashView;
import com.torbedor.we.valueadded.ssp.core.engine.view.CustomPPSNativeView;
import com.torbedor.we.valueadded.ssp.core.engine.view.KsSplashView;
import com.torbedor.we.valueadded.ssp.core.splash.BaseRenderSplashView;
import com.torbedor.we.valueadded.ssp.core.view.QttSplashView;
import com.zy.base_module.render.SelfRenderContainer;
import com.zy.base_module.view.AQYSplashView;
import com.zy.base_module.view.BdSplashView;
import com.zy.base_module.view.CSJSplashView;
import com.zy.base_module.view.FLSplashView;
import com.zy.base_module.view.GDTSplashView;
import com.zy.base_module.view.HWSplashView;
import com.zy.base_module.view.SplashAdContainer;

import java.util.ArrayList;

public class ChannelAdPlatform extends SplashAdHelper {

    /**
     * Constant answers with no config lookup: isEnabled and canShow give false, while isLoaded,
     * isFirstLaunch, isClicked, isBidding, isVideoCacheEnabled and isRunning give true.
     */
    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isLoaded() {
        return true;
    }

    /**
     * Does nothing for either value of force; the class holds no state of its own to clear.
     */
    @Override
    public void reset(boolean force) {
    }

    /**
     * SspAdManager.refresh lands here: the schedule (and the installed-app list) is downloaded again.
     */
    @Override
    public void refresh() {
        AdConfigManager.getInstance().refreshAll();
    }

    /**
     * Returns the fixed AdChannels.CHANNEL_ID, 700002, on every call; nothing is counted.
     */
    @Override
    public int getCount() {
        return AdChannels.CHANNEL_ID;
    }

    /**
     * Returns a shared reward provider for a source name. The "gdt" and "csj" branches read the
     * config without a null guard, so AdRuntime must already hold one; the other names check for
     * null first. A matching name with its flag off gives null, e.g. "yky" with isSupportYKYAd
     * false. Names without a branch here, such as "baidu", "ssp" or "fenglanSDK", always give
     * null.
     */
    @Override
    public AdProvider getConfig(String type) {
        AdProvider provider = null;
        if ("gdt".equals(type)) {
            if (AdRuntime.getInstance().getAdConfig().isSupportGDT()) {
                provider = GdtRewardVideo.getInstance();
            }
        } else if ("csj".equals(type)) {
            if (AdRuntime.getInstance().getAdConfig().isSupportCSJ()) {
                provider = ChannelFactory.getDefaultProvider();
            }
        } else if (AdChannels.CHANNEL_KUAISHOU.equals(type) && AdRuntime.getInstance().getAdConfig() != null && AdRuntime.getInstance().getAdConfig().isSupportKuaiShouAd()) {
            provider = ChannelFactory.getKuaishouProvider();
        } else if (AdChannels.CHANNEL_YKY.equals(type) && AdRuntime.getInstance().getAdConfig() != null && AdRuntime.getInstance().getAdConfig().isSupportYKYAd()) {
            provider = YkyRewardProvider.getInstance();
        } else if (AdChannels.CHANNEL_QUTOUTIAO.equals(type) && AdRuntime.getInstance().getAdConfig() != null && AdRuntime.getInstance().getAdConfig().isSupportQuTouTiaoAd()) {
            provider = QutoutiaoRewardProvider.getInstance();
        } else if ("aiqiyi".equals(type) && AdRuntime.getInstance().getAdConfig() != null && AdRuntime.getInstance().getAdConfig().isSupportAQYAd()) {
            provider = IqiyiRewardVideo.getInstance();
        }
        return provider;
    }

    /**
     * Builds a new ExtendedProvider on every call after one debug log line; nothing is reused
     * between calls.
     */
    @Override
    public AdLoaderFactory createFactory() {
        LOG.D("PlatformConfig_ZD", "appVersionCode : " + AppEnv.getMode());
        return new ExtendedProvider();
    }

    @Override
    public boolean canShow() {
        return false;
    }

    @Override
    public boolean isFirstLaunch() {
        return true;
    }

    @Override
    public boolean isClicked() {
        return true;
    }

    /**
     * Reads from SspAdManager's ad config rather than from AdRuntime like the other lookups, and
     * dereferences it directly, so that config must be set.
     */
    @Override
    public int getTodayReadTime() {
        return SspAdManager.getAdConfig().getTodayReadTime();
    }

    @Override
    public boolean isBidding() {
        return true;
    }

    /**
     * The reward pool (RewardDataSource) takes its switch and size from the schedule's VIDEO_CACHE.
     */
    @Override
    public boolean isVideoCacheEnabled() {
        return true;
    }

    @Override
    public boolean isRunning() {
        return true;
    }

    /**
     * Exact, case-sensitive match against eight position names; anything else, including null or
     * "pages", gives false.
     */
    @Override
    public boolean isSupportedPos(String type) {
        return "PAGES".equals(type)
                || "READ_END".equals(type)
                || "PAGES_GROUP".equals(type)
                || "READ_ENDGROUP".equals(type)
                || "AD_WALL".equals(type)
                || "YM_VIDEO_FEED".equals(type)
                || "FIRSTSCREEN_PAGES".equals(type)
                || "VIDEO_PLAYER_MASK".equals(type);
    }

    /**
     * Passes both keys to AdRuntime unchanged; no default duration is applied here.
     */
    @Override
    public long getDuration(String adSource, String adType) {
        return AdRuntime.getInstance().getDuration(adSource, adType);
    }

    /**
     * Builds a fresh reward ad source per call. For "gdt" and "csj", an adSourceType equal to
     * "rewardToInsert" in any casing, e.g. "REWARDTOINSERT", picks the insert-style fetcher;
     * anything else, null included, picks the plain reward loader. For kuaishou, "fullScreen"
     * picks the full-screen variant, the only branch that uses adSourceId. A disabled or unknown
     * name gives null.
     */
    @Override
    public AdSource createAdSource(String adSourceName, String adSourceType, int adSourceId) {
        AdSource adSource = null;

        if ("gdt".equals(adSourceName) && AdRuntime.getInstance().getAdConfig().isSupportGDT()) {
            if ("rewardToInsert".equalsIgnoreCase(adSourceType)) {
                adSource = new GdtRewardInterstitialFetcher();
            } else {
                adSource = new GdtRewardVideoLoader();
            }
        } else if ("csj".equals(adSourceName) && AdRuntime.getInstance().getAdConfig().isSupportCSJ()) {
            if ("rewardToInsert".equalsIgnoreCase(adSourceType)) {
                adSource = ChannelFactory.createCsjInsertReward();
            } else {
                adSource = ChannelFactory.createCsjReward();
            }
        } else if (AdChannels.CHANNEL_KUAISHOU.equals(adSourceName) && AdRuntime.getInstance().getAdConfig() != null && AdRuntime.getInstance().getAdConfig().isSupportKuaiShouAd()) {
            if ("fullScreen".equalsIgnoreCase(adSourceType)) {
                adSource = ChannelFactory.createKsFullScreen(adSourceId);
            } else {
                adSource = ChannelFactory.createKsReward();
            }
        } else if (AdChannels.CHANNEL_YKY.equals(adSourceName) && AdRuntime.getInstance().getAdConfig() != null && AdRuntime.getInstance().getAdConfig().isSupportYKYAd()) {
            // From here on adSourceType is ignored; each remaining name maps to exactly one loader
            // class.
            adSource = new RewardVideoAd2();
        } else if ("aiqiyi".equals(adSourceName) && AdRuntime.getInstance().getAdConfig() != null && AdRuntime.getInstance().getAdConfig().isSupportAQYAd()) {
            adSource = new IqiyiRewardLoader();
        } else if ("ssp".equals(adSourceName) && AdRuntime.getInstance().getAdConfig() != null && AdRuntime.getInstance().getAdConfig().isSupportCyApiRewardVideo()) {
            adSource = new SspRewardVideoRequest();
        } else if (AdChannels.CHANNEL_QUTOUTIAO.equals(adSourceName) && AdRuntime.getInstance().getAdConfig() != null && AdRuntime.getInstance().getAdConfig().isSupportQuTouTiaoAd()) {
            adSource = new QutoutiaoRewardLoader();
        } else if ("fenglanSDK".equals(adSourceName) && AdRuntime.getInstance().getAdConfig() != null && AdRuntime.getInstance().getAdConfig().isSupportFlAd()) {
            adSource = new FlRewardVideoFetcher();
        } else if ("baidu".equals(adSourceName) && AdRuntime.getInstance().getAdConfig() != null && AdRuntime.getInstance().getAdConfig().isSupportBaiduAd()) {
            adSource = new BaiduRewardVideo2();
        }

        return adSource;
    }

    /**
     * Delegates to AdRuntime with no support-flag check, unlike the factory methods in this class.
     */
    @Override
    public boolean hasAd(String adSourceName) {
        return AdRuntime.getInstance().hasAd(adSourceName);
    }

    /**
     * Switches on the exact name, so a null adSourceName throws NullPointerException. Names with
     * no case, such as "youmeng", "yky" or "ssp", give null. Each call creates a new view bound to
     * context.
     */
    @Override
    public SplashAdContainer createContainer(Context context, String adSourceName) {
        SplashAdContainer container = null;
        switch (adSourceName) {
            case "gdt":
                container = new GDTSplashView(context);
                break;
            case "csj":
                container = new CSJSplashView(context);
                break;
            case "baidu":
                container = new BdSplashView(context);
                break;
            case AdChannels.CHANNEL_PPS:
                container = new HWSplashView(context);
                break;
            case "appicad":
                container = new APSplashView(context);
                break;
            case AdChannels.CHANNEL_KUAISHOU:
                container = new KsSplashView(context);
                break;
            case AdChannels.CHANNEL_QUTOUTIAO:
                container = new QttSplashView(context);
                break;
            case "aiqiyi":
                container = new AQYSplashView(context);
                break;
            case "fenglanSDK":
                container = new FLSplashView(context);
                break;
        }
        return container;
    }

    /**
     * Each branch nests parent in a wrapper and passes the wrapper to container.addAdView; only
     * the final branch adds parent itself, through container.addView. Every wrapper, and the
     * parent inside it, uses full width and the height worked out below.
     */
    @Override
    public void renderInto(String adSourceName, SelfRenderContainer container, FrameLayout parent) {
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        // Only an explicit WRAP_CONTENT height on the container keeps wrap_content; null params,
        // MATCH_PARENT or a fixed 300 px height all give MATCH_PARENT.
        boolean wrapContent = layoutParams != null && layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT;
        final int height = wrapContent ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;

        if ("gdt".equals(adSourceName)) {
            // For "gdt" the parent is placed inside a NativeAdContainer, and that container is
            // what the render container receives.
            FrameLayout gdtFrameLayout = new NativeAdContainer(container.getContext());
            gdtFrameLayout.addView(parent, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    height));
            container.addAdView(gdtFrameLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    height));
        } else if (AdChannels.CHANNEL_PPS.contains(adSourceName)) {
            CustomPPSNativeView customPPSNativeView = new CustomPPSNativeView(container.getContext());
            customPPSNativeView.addView(parent, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    height));
            // The PPS wrapper is given the render container itself, as well as being added to it.
            customPPSNativeView.setRenderContainer(container);
            container.addAdView(customPPSNativeView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    height));
        } else if (AdChannels.CHANNEL_YOUMENG.contains(adSourceName)) {
            UMNativeLayout ad = new UMNativeLayout(container.getContext());
            ad.addView(parent, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    height));
            container.addAdView(ad, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    height));
        } else if ("aiqiyi".contains(adSourceName)) {
            // A plain FrameLayout wrapper, with no SDK container type.
            FrameLayout aqyFrameLayout = new FrameLayout(container.getContext());
            aqyFrameLayout.addView(parent, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    height));
            container.addAdView(aqyFrameLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    height));
        } else if ("fenglanSDK".equals(adSourceName)) {
            FrameLayout frameLayout = new NativeAdContainer(container.getContext());
            frameLayout.addView(parent, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    height));
            // A full-width, zero-height MediaView tagged "tag_fl_sdk_media_view" is added after
            // parent, so it is the wrapper's second child.
            FrameLayout linearLayout = new MediaView(container.getContext());
            linearLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0));
            linearLayout.setTag("tag_fl_sdk_media_view");
            frameLayout.addView(linearLayout);
            container.addAdView(frameLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    height));
        } else {
            // Sources that no branch matches, such as "csj" or "baidu", get no wrapper at all.
            container.addView(parent, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    height));
        }
    }

    /**
     * Reads advancedCfg.adSource, so advancedCfg must be non-null. The gdt branch also needs SDK
     * level JELLY_BEAN or above; below it, a "gdt" source matches nothing later and gets null.
     * Within gdt, only a config that is both isType2 and isFullScreen takes
     * GdtNativeSelfRenderFetcher. "youmeng" is the one branch gated only by a non-null config,
     * with no support flag.
     */
    @Override
    public SelfRenderAdFetcher createSelfRenderFetcher(String key, PlacementCfg advancedCfg) {
        SelfRenderAdFetcher adFetcher = null;

        if ("gdt".equals(advancedCfg.adSource)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && AdRuntime.getInstance().getAdConfig().isSupportGDT()) {
            if (advancedCfg.isType2() && advancedCfg.isFullScreen()) {
                adFetcher = new GdtNativeSelfRenderFetcher(key, advancedCfg);
            } else {
                adFetcher = new GdtSelfRenderFetcher(key, advancedCfg);
            }
        } else if ("csj".equals(advancedCfg.adSource) && AdRuntime.getInstance().getAdConfig().isSupportCSJ()) {
            adFetcher = ChannelFactory.createCsjSelfRender(key, advancedCfg);
        } else if ("baidu".equals(advancedCfg.adSource) && AdRuntime.getInstance().getAdConfig().isSupportBaiduAd()) {
            adFetcher = ChannelFactory.createBaiduSelfRender(key, advancedCfg);
        } else if (AdChannels.CHANNEL_PPS.equals(advancedCfg.adSource) && AdRuntime.getInstance().getAdConfig().isSupportHwAd()) {
            adFetcher = new HwSelfRenderFetcher(key, advancedCfg);
        } else if (AdChannels.CHANNEL_KUAISHOU.equals(advancedCfg.adSource)
                && AdRuntime.getInstance().getAdConfig() != null
                && AdRuntime.getInstance().getAdConfig().isSupportKuaiShouAd()) {
            adFetcher = ChannelFactory.createKsSelfRender(key, advancedCfg);
        } else if (AdChannels.CHANNEL_QUTOUTIAO.equals(advancedCfg.adSource)
                && AdRuntime.getInstance().getAdConfig() != null
                && AdRuntime.getInstance().getAdConfig().isSupportQuTouTiaoAd()) {
            adFetcher = new QttSelfRenderFetcher(key, advancedCfg);
        } else if (AdChannels.CHANNEL_YKY.equals(advancedCfg.adSource)
                && AdRuntime.getInstance().getAdConfig() != null
                && AdRuntime.getInstance().getAdConfig().isSupportYKYAd()) {
            adFetcher = new KlevinSelfRenderFetcher(key, advancedCfg);
        } else if (AdChannels.CHANNEL_YOUMENG.equals(advancedCfg.adSource)
                && AdRuntime.getInstance().getAdConfig() != null) {
            adFetcher = new UmengSelfRenderFetcher(key, advancedCfg);
        } else if ("aiqiyi".equals(advancedCfg.adSource)
                && AdRuntime.getInstance().getAdConfig() != null
                && AdRuntime.getInstance().getAdConfig().isSupportAQYAd()) {
            adFetcher = new NativeAdFetcher(key, advancedCfg);
        } else if ("fenglanSDK".equals(advancedCfg.adSource)
                && AdRuntime.getInstance().getAdConfig() != null
                && AdRuntime.getInstance().getAdConfig().isSupportFlAd()) {
            adFetcher = new FlSelfRenderFetcher(key, advancedCfg);
        }

        return adFetcher;
    }

    /**
     * Always null here, as is buildFetcher below; this platform offers no video fetcher.
     */
    @Override
    public SelfRenderAdFetcher loadVideo(String key, PlacementCfg advancedCfg) {
        return null;
    }

    @Override
    public SelfRenderAdFetcher buildFetcher(String key, PlacementCfg advancedCfg) {
        return null;
    }

    /**
     * Handles only gdt, csj, baidu and kuaishou, each with a null-checked config; any other source
     * gives null. "csj" must match exactly here, while createAbsSplashAd also accepts "TT".
     */
    @Override
    public SelfRenderAdFetcher createPageSplashFetcher(String key, PlacementCfg advancedCfg) {
        SelfRenderAdFetcher adFetcher = null;
        if ("gdt".equals(advancedCfg.adSource) && AdRuntime.getInstance().getAdConfig() != null && AdRuntime.getInstance().getAdConfig().isSupportGDT()) {
            adFetcher = new GdtSplashLoader(key, advancedCfg);
        } else if (("csj".equals(advancedCfg.adSource)) && AdRuntime.getInstance().getAdConfig() != null && AdRuntime.getInstance().getAdConfig().isSupportCSJ()) {
            adFetcher = new TtSplashLoader(key, advancedCfg);
        } else if ("baidu".equals(advancedCfg.adSource) && AdRuntime.getInstance().getAdConfig() != null && AdRuntime.getInstance().getAdConfig().isSupportBaiduAd()) {
            adFetcher = new NativeSplashLoader(key, advancedCfg);
        } else if (AdChannels.CHANNEL_KUAISHOU.equals(advancedCfg.adSource) && AdRuntime.getInstance().getAdConfig() != null && AdRuntime.getInstance().getAdConfig().isSupportKuaiShouAd()) {
            adFetcher = ChannelFactory.createKsFeedLoader(key, advancedCfg);
        }
        return adFetcher;
    }

    /**
     * Only "gdt" and "csj" are served, both reading the config without a null guard; every other
     * source gives null.
     */
    @Override
    public SplashAdFetcher createSplashAdFetcher(String key, PlacementCfg advancedCfg) {
        SplashAdFetcher splashAdFetcher = null;
        if ("gdt".equals(advancedCfg.adSource) && AdRuntime.getInstance().getAdConfig().isSupportGDT()) {
            splashAdFetcher = new GdtSplashInfoFetcher(key, advancedCfg);
        } else if (("csj".equals(advancedCfg.adSource)) && AdRuntime.getInstance().getAdConfig().isSupportCSJ()) {
            splashAdFetcher = ChannelFactory.createCsjTemplate(key, advancedCfg);
        }
        return splashAdFetcher;
    }

    /**
     * Creates a new SplashViewFactory on each call and hands the whole ad list to the new view
     * through applyConfig before returning it.
     */
    @Override
    public View buildView(Context context, ArrayList<AbsSplashAd> adInfoList) {
        BaseRenderSplashView splashView = new SplashViewFactory().createSplashView(context);
        splashView.applyConfig(adInfoList);
        return splashView;
    }

    /**
     * Most sources pick a bidding or a normal splash by advancedCfg.isType11(): true gives the
     * bidding variant, e.g. "baidu" with isType11 true yields createBaiduBiddingSplash. "aiqiyi"
     * has no bidding variant, "csj" also answers to "TT", and a matching "appicad" source returns
     * null. The first four branches read the config without a null guard.
     */
    @Override
    public AbsSplashAd createAbsSplashAd(String key, PlacementCfg advancedCfg) {
        // Trace logs run only in debuggable builds; the key follows "pos" with no separator.
        if (AppEnv.isDebuggable()) {
            LOG.E("splash_trace", "getChannelSplashAdFetcher -->> pos" + key);
        }
        AbsSplashAd splashAdFetcher = null;
        if ("gdt".equals(advancedCfg.adSource) && AdRuntime.getInstance().getAdConfig().isSupportGDT()) {
            if (advancedCfg.isType11()) {
                splashAdFetcher = ChannelFactory.createGdtBiddingSplash(key, advancedCfg);
            } else {
                splashAdFetcher = ChannelFactory.createGdtSplash(key, advancedCfg);
            }
        } else if (("csj".equals(advancedCfg.adSource) || "TT".equals(advancedCfg.adSource)) && AdRuntime.getInstance().getAdConfig().isSupportCSJ()) {
            if (advancedCfg.isType11()) {
                splashAdFetcher = ChannelFactory.createCsjBiddingSplash(key, advancedCfg);
            } else {
                splashAdFetcher = ChannelFactory.createCsjSplash(key, advancedCfg);
            }
        } else if ("baidu".equals(advancedCfg.adSource) && AdRuntime.getInstance().getAdConfig().isSupportBaiduAd()) {
            if (advancedCfg.isType11()) {
                splashAdFetcher = ChannelFactory.createBaiduBiddingSplash(key, advancedCfg);
            } else {
                splashAdFetcher = ChannelFactory.createBaiduSplash(key, advancedCfg);
            }
        } else if (AdChannels.CHANNEL_PPS.equals(advancedCfg.adSource) && AdRuntime.getInstance().getAdConfig().isSupportHwAd()) {
            if (advancedCfg.isType11()) {
                splashAdFetcher = ChannelFactory.createHwBiddingSplash(key, advancedCfg);
            } else {
                splashAdFetcher = ChannelFactory.createHwSplash(key, advancedCfg);
            }
        } else if ("appicad".equals(advancedCfg.adSource) && AdRuntime.getInstance().getAdConfig() != null && AdRuntime.getInstance().getAdConfig().getAdConfig() != null && AdRuntime.getInstance().getAdConfig().getAdConfig().isSupportAPPICAd()) {
            // APPIC splash ads get no fetcher here
        } else if (AdChannels.CHANNEL_KUAISHOU.equals(advancedCfg.adSource) && AdRuntime.getInstance().getAdConfig() != null && AdRuntime.getInstance().getAdConfig().isSupportKuaiShouAd()) {
            if (AppEnv.isDebuggable()) {
                LOG.E("splash_trace", "KsSplashAdFetcher -->> pos" + key);
            }
            if (advancedCfg.isType11()) {
                splashAdFetcher = ChannelFactory.createKsBiddingSplash(key, advancedCfg);
            } else {
                splashAdFetcher = ChannelFactory.createKsSplash(key, advancedCfg);
            }
        } else if (AdChannels.CHANNEL_QUTOUTIAO.equals(advancedCfg.adSource) && AdRuntime.getInstance().getAdConfig() != null && AdRuntime.getInstance().getAdConfig().isSupportQuTouTiaoAd()) {
            if (AppEnv.isDebuggable()) {
                LOG.E("splash_trace", "QttSplashAdFetcher -->> pos" + key);
            }
            if (advancedCfg.isType11()) {
                splashAdFetcher = ChannelFactory.createQttBiddingSplash(key, advancedCfg);
            } else {
                splashAdFetcher = ChannelFactory.createQttSplash(key, advancedCfg);
            }
        } else if ("aiqiyi".equals(advancedCfg.adSource) && AdRuntime.getInstance().getAdConfig() != null && AdRuntime.getInstance().getAdConfig().isSupportAQYAd()) {
            splashAdFetcher = ChannelFactory.createAqySplash(key, advancedCfg);
        } else if ("fenglanSDK".equals(advancedCfg.adSource) && AdRuntime.getInstance().getAdConfig() != null && AdRuntime.getInstance().getAdConfig().isSupportFlAd()) {
            if (advancedCfg.isType11()) {
                splashAdFetcher = ChannelFactory.createFlBiddingSplash(key, advancedCfg);
            } else {
                splashAdFetcher = ChannelFactory.createFlSplash(key, advancedCfg);
            }
        }
        return splashAdFetcher;
    }

    /**
     * Makes the same call as the "csj" branch of getConfig but skips the support-flag check, so it
     * returns the provider even when isSupportCSJ is false.
     */
    @Override
    public AdProvider getCsjProvider() {
        return ChannelFactory.getDefaultProvider();
    }

    /**
     * Unlike getConfig, "gdt" here gives reward2.GdtRewardVideo rather than GdtRewardVideo, and "csj"
     * gives CsjRewardManager. Unknown or disabled names give null.
     */
    @Override
    public AdProvider getAdProvider(String type) {
        // Unlike getConfig, kuaishou here gives getKsSettingsProvider and yky gives
        // KlevinRewardManager; "qutoutiao" and "aiqiyi", which getConfig serves, have no branch
        // here.
        if (AdChannels.CHANNEL_KUAISHOU.equals(type) && AdRuntime.getInstance().getAdConfig() != null && AdRuntime.getInstance().getAdConfig().isSupportKuaiShouAd()) {
            AdProvider provider = ChannelFactory.getKsSettingsProvider();
            return provider;
        } else if (AdChannels.CHANNEL_YKY.equals(type) && AdRuntime.getInstance().getAdConfig() != null && AdRuntime.getInstance().getAdConfig().isSupportYKYAd()) {
            AdProvider manager = KlevinRewardManager.getInstance();
            return manager;
        } else if ("csj".equals(type) && AdRuntime.getInstance().getAdConfig() != null && AdRuntime.getInstance().getAdConfig().isSupportCSJ()) {
            AdProvider manager = CsjRewardManager.getInstance();
            return manager;
        } else if ("gdt".equals(type) && AdRuntime.getInstance().getAdConfig() != null && AdRuntime.getInstance().getAdConfig().isSupportGDT()) {
            AdProvider video = ad.reward2.GdtRewardVideo.getInstance();
            return video;
        }

        return null;
    }
}
