/*
 * Builds the fetcher agent for a slot from its strategy list. Each create method looks up the
 * slot's AdConfig list from AdConfigManager and returns null when that list is null or empty.
 * Otherwise it constructs one agent type for the slot, passing SspAdManager's strategy where the
 * constructor takes it, and hands the config list to setConfigs before returning. One shared
 * instance is reached through getInstance.
 */
package ad.cache;

import ad.agent.BannerFetcherAgent;
import ad.agent.ChannelCardFetcherAgent;
import ad.agent.ConcurrentFetcherAgent;
import ad.agent.PageSplashFetcherAgent;
import ad.agent.SelfRenderFetcherAgent;
import ad.agent.SplashFetcherAgent;
import ad.agent.TemplateSerialFetcherAgent;
import ad.config2.AdConfig;
import ad.core2.SspAdManager;

import java.util.List;

public class AdRequestFactory {
    public static AdRequestFactory getInstance() {
        return AdRequestFactory.SingletonHolder.get();
    }

    /**
     * The JVM builds the holder's static field the first time the holder class is used, so
     * creation is lazy and happens once without explicit locking.
     */
    public static class SingletonHolder {
        public static final AdRequestFactory INSTANCE = new AdRequestFactory();

        public static AdRequestFactory get() {
            return INSTANCE;
        }
    }

    /**
     * Returns a BannerFetcherAgent, typed as ConcurrentFetcherAgent.
     */
    public ConcurrentFetcherAgent createSplashLoader(String pos) {
        List<AdConfig> configs = AdConfigManager.getInstance().getStrategyList(pos);
        if (configs == null || configs.isEmpty()) return null;
        ConcurrentFetcherAgent agent = new BannerFetcherAgent(pos, SspAdManager.getStrategy(pos));
        agent.setConfigs(configs);
        return agent;
    }

    public ChannelCardFetcherAgent createInterstitialLoader(String pos) {
        List<AdConfig> configs = AdConfigManager.getInstance().getStrategyList(pos);
        if (configs == null || configs.isEmpty()) return null;
        ChannelCardFetcherAgent agent = new ChannelCardFetcherAgent(pos, SspAdManager.getStrategy(pos));
        agent.setConfigs(configs);
        return agent;
    }

    public ConcurrentFetcherAgent createNativeLoader(String pos) {
        List<AdConfig> configs = AdConfigManager.getInstance().getStrategyList(pos);
        if (configs == null || configs.isEmpty()) return null;
        ConcurrentFetcherAgent agent = new SelfRenderFetcherAgent(pos, SspAdManager.getStrategy(pos));
        agent.setConfigs(configs);
        return agent;
    }

    public TemplateSerialFetcherAgent createRewardLoader(String pos) {
        List<AdConfig> configs = AdConfigManager.getInstance().getStrategyList(pos);
        if (configs == null || configs.isEmpty()) return null;
        // This agent is built from the slot key alone, without the strategy.
        TemplateSerialFetcherAgent agent = new TemplateSerialFetcherAgent(pos);
        agent.setConfigs(configs);
        return agent;
    }

    public ConcurrentFetcherAgent createFeedLoader(String pos) {
        List<AdConfig> configs = AdConfigManager.getInstance().getStrategyList(pos);
        if (configs == null || configs.isEmpty()) return null;
        ConcurrentFetcherAgent agent = new PageSplashFetcherAgent(pos, SspAdManager.getStrategy(pos));
        agent.setConfigs(configs);
        return agent;
    }

    public SplashFetcherAgent createDrawLoader(String pos) {
        List<AdConfig> configs = AdConfigManager.getInstance().getStrategyList(pos);
        if (configs == null || configs.isEmpty()) return null;
        SplashFetcherAgent agent = new SplashFetcherAgent(pos);
        agent.setConfigs(configs);
        // configs.get(0) is reached only after the empty check, so the first config's icon decides
        // the ready flag through isBlankOrTwo.
        agent.setReady(agent.isBlankOrTwo(configs.get(0).icon));
        return agent;
    }
}
