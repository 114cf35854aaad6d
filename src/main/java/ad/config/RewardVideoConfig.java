/*
 * Answers reward-video questions for a position id: whether it is one, whether preload fits an sdk
 * version, and its default code id.
 */
package ad.config;

import java.util.Map;

import ad.config2.AdCfgBundle;

/**
 * 激励视频配置
 */
public interface RewardVideoConfig {

    boolean isRewardVideoPos(String posId);

    boolean isSupportPreload(String posId, String sdkVersion);

    void rewardVideoGiftCfg(Map<String, AdCfgBundle.Slot> cfgMap);

    /**
     * 提取codeId
     */
    String getRewardDefaultCodeId(String posId, String channel);
}
