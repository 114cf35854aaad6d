/*
 * Root accessor for the reward-video config, the ad config and the no-reward position set.
 */
package ad.config;

import java.util.TreeSet;

/**
 * 全局配置集合
 * */
public interface ConfigHub {

    RewardVideoConfig getGiftVideoConfig();

    AdConfig getAdConfig();

    TreeSet<String> getAllNoRewardPos();
}
