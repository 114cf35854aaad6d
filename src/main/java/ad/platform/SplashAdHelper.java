/*
 * Supplies an AdService whose every query answers with a constant, so code that depends on the
 * service can run without any ad network behind it. Flags such as isEnabled, isReady, canShow,
 * isSplashShown, isActive and isPrivacyAllowed answer true, and the other flags answer false.
 * Object-returning methods answer null, counters answer 0, and getTodayReadTime answers -1. Void
 * methods ignore their arguments and keep no state, so call order never matters and repeated calls
 * change nothing.
 */
package ad.platform;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.zy.base_module.render.SelfRenderContainer;
import com.zy.base_module.view.SplashAdContainer;

import ad.AdSource;
import ad.AdEventListener;
import ad.AdProvider;

import ad.fetch.AbsSplashAd;
import ad.fetch.SelfRenderAdFetcher;
import ad.fetch.SplashAdFetcher;

import ad.config2.BookMeta;
import ad.config2.PlacementCfg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no state except loaderFactory, and no method reads its arguments, so passing null anywhere
 * raises no exception.
 */
public class SplashAdHelper implements AdService {

    // No-op implementation: every method returns a fixed default value.

    public AdLoaderFactory loaderFactory = createFactory();

    /**
     * isEnabled is one of the few flags that answer true, so a caller that checks it before
     * loading goes ahead and then gets null from the creation methods below.
     */
    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isVip() {
        return false;
    }

    @Override
    public boolean isOffline() {
        return false;
    }

    @Override
    public boolean isPaused() {
        return false;
    }

    @Override
    public boolean isTestMode() {
        return false;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    /**
     * isReady answers true while isLoaded answers false, so a caller that trusts either flag alone
     * reaches the opposite conclusion from one that trusts the other.
     */
    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public boolean isDestroyed() {
        return false;
    }

    @Override
    public boolean isClicked() {
        return false;
    }

    @Override
    public boolean isBidding() {
        return false;
    }

    /**
     * isSplashShown answers true even though no splash is ever created here; createAbsSplashAd and
     * createContainer return null.
     */
    @Override
    public boolean isSplashShown() {
        return true;
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public boolean isFirstLaunch() {
        return false;
    }

    @Override
    public boolean isCached(String adId) {
        return false;
    }

    @Override
    public boolean isExpired(String adId) {
        return false;
    }

    @Override
    public boolean isBlocked(String adId) {
        return false;
    }

    @Override
    public boolean isSupportedPos(String adType) {
        return false;
    }

    @Override
    public boolean hasAd(String adId) {
        return false;
    }

    /**
     * canShow answers true, yet hasAd and handleAd answer false, so a show attempt gated only on
     * canShow finds nothing to show.
     */
    @Override
    public boolean canShow() {
        return true;
    }

    @Override
    public boolean handleAd(AbsSplashAd ad, AdEventListener listener) {
        return false;
    }

    @Override
    public AdProvider getConfig(String key) {
        return null;
    }

    @Override
    public AdProvider getCsjProvider() {
        return null;
    }

    @Override
    public AdProvider getAdProvider(String key) {
        return null;
    }

    /**
     * Each creation method from here through buildView returns null whatever the channel or
     * PlacementCfg; for example, createAbsSplashAd with any placement gives null, so callers must
     * null-check before rendering.
     */
    @Override
    public AbsSplashAd createAbsSplashAd(String adId, PlacementCfg config) {
        return null;
    }

    @Override
    public SplashAdFetcher createSplashAdFetcher(String adId, PlacementCfg config) {
        return null;
    }

    @Override
    public SelfRenderAdFetcher buildFetcher(String adId, PlacementCfg config) {
        return null;
    }

    @Override
    public SelfRenderAdFetcher createSelfRenderFetcher(String adId, PlacementCfg config) {
        return null;
    }

    @Override
    public SelfRenderAdFetcher createPageSplashFetcher(String adId, PlacementCfg config) {
        return null;
    }

    @Override
    public SelfRenderAdFetcher loadVideo(String adId, PlacementCfg config) {
        return null;
    }

    @Override
    public SplashAdContainer createContainer(Context context, String adId) {
        return null;
    }

    @Override
    public View createFloatView(Context context, String adId, String layout, BookMeta meta) {
        return null;
    }

    @Override
    public View createView(Context context, Runnable onSkip) {
        return null;
    }

    @Override
    public View buildView(Context context, ArrayList<AbsSplashAd> ads) {
        return null;
    }

    /**
     * These void callbacks discard their arguments; onClick and the container are never run or
     * touched.
     */
    @Override
    public void bindViewAction(View view, String adId, Runnable onClick) {
    }

    @Override
    public void renderInto(String adId, SelfRenderContainer container, FrameLayout parent) {
    }

    @Override
    public void onDismiss(String adId) {
    }

    @Override
    public void onLoadFailed(String adId) {
    }

    @Override
    public void setStatus(int status, String adId) {
    }

    @Override
    public <T> void setData(T data) {
    }

    /**
     * A null return converts to whatever T the caller expects without a ClassCastException, so the
     * caller receives null, not a value of the wrong type.
     */
    @Override
    public <T> T getNetConfig() {
        return null;
    }

    @Override
    public <T> T getData() {
        return null;
    }

    @Override
    public long getDuration(String adId, String type) {
        return 0;
    }

    @Override
    public int getPriority(String adId) {
        return 0;
    }

    @Override
    public int getCount() {
        return 0;
    }

    /**
     * getTodayReadTime answers -1 rather than 0, the only negative value in this class, so callers
     * that sum or compare it must allow a result below zero.
     */
    @Override
    public int getTodayReadTime() {
        return -1;
    }

    /**
     * getHistory returns null rather than an empty list, so iterating the result without a null
     * check throws NullPointerException.
     */
    @Override
    public ArrayList<Map<Long, HashMap<String, Long>>> getHistory() {
        return null;
    }

    @Override
    public String getProjectVersion() {
        return null;
    }

    @Override
    public void setAdSwitch(String adId, boolean success) {
    }

    @Override
    public void preload(String adId) {
    }

    @Override
    public void setVisible(boolean v) {
    }

    @Override
    public void setUserKey(String id) {
    }

    @Override
    public void setDebugEnabled(boolean muted) {
    }

    @Override
    public void setSdkOption(int ms) {
    }

    @Override
    public void logEvent(String event) {
    }

    @Override
    public void reset(boolean force) {
    }

    @Override
    public AdSource createAdSource(String adId, String format, int priority) {
        return null;
    }

    /**
     * Returns null, and the loaderFactory initializer stores that value at construction.
     */
    @Override
    public AdLoaderFactory createFactory() {
        return null;
    }

    @Override
    public void refresh() {
    }

    @Override
    public void clearCache(String pos) {
    }

    @Override
    public void setSessionKey(String key) {
    }

    @Override
    public void setDeviceKey(String key) {
    }

    @Override
    public void setChannelKey(String key) {
    }

    @Override
    public void setAppKey(String key) {
    }

    @Override
    public <T> void notifyChanged(T ad) {
    }

    @Override
    public boolean isCachePoolPosition(String pos) {
        return false;
    }

    @Override
    public boolean isCpdPoolEnabled(String pos) {
        return false;
    }

    @Override
    public boolean isShareCacheSlot(String slotId) {
        return false;
    }

    @Override
    public boolean canReadWifiIp() {
        return false;
    }

    @Override
    public boolean isAnalyticsReady() {
        return false;
    }

    @Override
    public boolean isCacheAllowed() {
        return false;
    }

    @Override
    public boolean isCacheEnabled() {
        return false;
    }

    @Override
    public boolean isCachePoolEnabled() {
        return false;
    }

    @Override
    public boolean isDurationReportEnabled() {
        return false;
    }

    @Override
    public boolean isExposeCountEnabled() {
        return false;
    }

    @Override
    public boolean isInitialized() {
        return false;
    }

    @Override
    public boolean isInstalledFilterEnabled() {
        return false;
    }

    @Override
    public boolean isPosShareCacheEnabled() {
        return false;
    }

    @Override
    public boolean isPriorityTimeoutEnabled() {
        return false;
    }

    /**
     * isPrivacyAllowed answers true, while every other switch from isCachePoolPosition down
     * answers false.
     */
    @Override
    public boolean isPrivacyAllowed() {
        return true;
    }

    @Override
    public boolean isRequestCountEnabled() {
        return false;
    }

    @Override
    public boolean isRewardDelegateEnabled() {
        return false;
    }

    @Override
    public boolean isRewardVideoCacheEnabled() {
        return false;
    }

    @Override
    public boolean isShareCacheEnabled() {
        return false;
    }

    @Override
    public boolean isSharedCacheEnabled() {
        return false;
    }

    @Override
    public boolean isVideoCacheEnabled() {
        return false;
    }
}
