package ad.config;

import ad.config2.AdCfgBundle;
import ad.config2.ReadTimeCfgManager;

/**
 * The T of load is inferred at the call site without any check, so the caller must request the
 * same type that was saved.
 */
public interface AppHost {

    <T> void save(T obj);

    <T> T load();

    String getSessionId();

    void clear();

    long getCacheTime(String key, String adType);

    boolean isCached(String fileName);

    String getAppKey();

    String getRegion();

    ReadTimeCfgManager getPosConfig(String posId);

    boolean isPosConfigured(String posId);

    String getToken();

    String getChannel();

    String getDeviceId();

    boolean isSwitchOn(String key);

    AdCfgBundle.Root getRewardConfig();

    AdConfig getAdConfig();
}
