/*
 * Implements AppHost by forwarding most queries to singletons: cache support and expiry go to
 * AdCacheManager2, ids and position and strategy config go to AdConfigManager, saved data and
 * material notices go to SdkDelegate, and source checks go to SspAdManager. The only state held
 * here is the AdConfig given to the constructor, and clear does nothing.
 */
package ad.core2;

import ad.cache.AdCacheManager2;
import ad.cache.AdConfigManager;
import ad.config.AdConfig;
import ad.config.AppHost;
import ad.config2.AdCfgBundle;
import ad.config2.ReadTimeCfgManager;
import ad.util.DebugMode;
import app.runtime.SdkDelegate;

public class AdSdkAdapter implements AppHost {
    /**
     * Set once by the constructor and handed back unchanged by getAdConfig.
     */
    public AdConfig adConfig;

    public AdSdkAdapter(AdConfig adConfig) {
        this.adConfig = adConfig;
    }

    @Override
    public boolean hasAd(String sspNo) {
        // Answers from the cache manager's support check for the source, not from a lookup of a
        // stored ad, so it can be true when nothing is cached yet.
        return AdCacheManager2.getInstance().isCacheSupported(sspNo);
    }

    @Override
    public  <T> void save(T params) {
        // save and load share SdkDelegate's single data slot, so load returns what the latest save
        // stored, typed as whatever T the caller asks for.
        SdkDelegate.getInstance().setData(params);
    }

    @Override
    public <T> T load() {
        return SdkDelegate.getInstance().getData();
    }

    /**
     * Left empty, so data put in SdkDelegate by save stays there after clear.
     */
    @Override
    public void clear() {

    }

    @Override
    public long getBidExpiry(String sspNo, String pid) {
        return AdCacheManager2.getInstance().getExpireTime(sspNo, pid);
    }

    @Override
    public String getSessionId() {
        return AdConfigManager.getInstance().getUnionSessionId();
    }

    @Override
    public String getChannel() {
        // The channel is answered with the config manager's GDT app id value, and getRegion below
        // likewise returns an app id, so callers get those ids under these names.
        return AdConfigManager.getInstance().getGdtAppId();
    }

    @Override
    public AdConfig getAdConfig() {
        return adConfig;
    }

    @Override
    public String getFlAppId() {
        return AdConfigManager.getInstance().getFlAppId();
    }

    @Override
    public String getRegion() {
        return AdConfigManager.getInstance().getApicAppId();
    }

    @Override
    public ReadTimeCfgManager getPosConfig(String pid) {
        return AdConfigManager.getInstance().getPositionConfig(pid);
    }

    @Override
    public boolean isPosConfigured(String pid) {
        return DebugMode.isPosConfigured(pid);
    }

    @Override
    public String getAppId() {
        return AdConfigManager.getInstance().getHostAppId();
    }

    @Override
    public String getAppSid() {
        return AdConfigManager.getInstance().getBaiduAppId();
    }

    @Override
    public boolean isAdPosEnabled(String sdk) {
        return AdConfigManager.getInstance().isPositionValid(sdk);
    }

    @Override
    public AdCfgBundle.Root getRoot() {
        return AdConfigManager.getInstance().getStrategyL();
    }

    /**
     * The same per-source cache window as getBidExpiry, asked by source and ad type.
     */
    @Override
    public long getDuration(String adSource, String adType) {
        // adType goes into the first parameter of getExpireTime, the slot getBidExpiry fills with
        // sspNo, and adSource into the second.
        return AdCacheManager2.getInstance().getExpireTime(adType, adSource);
    }

    /**
     * The installed platform's channel id (ChannelAdPlatform answers CHANNEL_ID through getCount).
     */
    @Override
    public String getPlatformId() {
        // The numeric count becomes text, so a count of 3 is returned as "3".
        return String.valueOf(SdkDelegate.getInstance().getCount());
    }

    @Override
    public boolean isPlatformAllowed(String platform) {
        // isPlatformAllowed and isSourceEnabled both ask the same isChannelSupported check, so a
        // platform name and a source name are judged by one rule.
        return SspAdManager.isChannelSupported(platform);
    }

    @Override
    public boolean isSourceEnabled(String adSource) {
        return SspAdManager.isChannelSupported(adSource);
    }

    @Override
    public <T> void notifyMaterialReady(T ad) {
        SdkDelegate.getInstance().notifyChanged(ad);
    }
}
