/*
 * Declares what the ad layer asks of the app host: the session, region, channel and app ids,
 * per-position and per-source switches, bid expiry, durations and the root config bundle.
 */
package ad.config;

import ad.config2.AdCfgBundle;
import ad.config2.ReadTimeCfgManager;

public interface AppHost {

    <T> void save(T obj);

    <T> T load();

    String getSessionId();

    void clear();

    long getBidExpiry(String key, String adType);

    boolean hasAd(String fileName);

    String getFlAppId();

    String getRegion();

    ReadTimeCfgManager getPosConfig(String posId);

    boolean isPosConfigured(String posId);

    String getAppId();

    String getChannel();

    String getAppSid();

    boolean isAdPosEnabled(String key);

    AdCfgBundle.Root getRoot();

    AdConfig getAdConfig();

    long getDuration(String adSource, String adType);

    String getPlatformId();

    boolean isPlatformAllowed(String platform);

    boolean isSourceEnabled(String adSource);

    <T> void notifyMaterialReady(T ad);
}
