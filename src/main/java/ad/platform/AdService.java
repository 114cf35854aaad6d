/*
 * Declares the contract through which the rest of the program asks for ad objects, views and state
 * flags, most of them keyed by a channel or placement string. Creation methods pair a channel with
 * a PlacementCfg and return one of the fetcher types. View methods take an Android Context. A
 * large group of boolean queries reports feature switches. createFactory hands out an
 * AdLoaderFactory for the per-format loaders, and SplashAdHelper implements every member here.
 */
package ad.platform;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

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

public interface AdService {
    long getDuration(String useCase, String channel);

    <T> T getNetConfig();

    <T> void setData(T result);

    /**
     * In the creation methods that follow, the return type decides which fetcher family a caller
     * gets: AbsSplashAd here, SplashAdFetcher next, and SelfRenderAdFetcher for the rest.
     */
    AbsSplashAd createAbsSplashAd(String channel, PlacementCfg placement);

    SplashAdFetcher createSplashAdFetcher(String channel, PlacementCfg placement);

    SelfRenderAdFetcher buildFetcher(String channel, PlacementCfg placement);

    SelfRenderAdFetcher createSelfRenderFetcher(String channel, PlacementCfg placement);

    SelfRenderAdFetcher createPageSplashFetcher(String channel, PlacementCfg placement);

    SelfRenderAdFetcher loadVideo(String channel, PlacementCfg placement);

    SplashAdContainer createContainer(Context context, String channel);

    View createFloatView(Context context, String channel, String viewType, @Nullable BookMeta meta);

    View createView(Context context, Runnable onFinish);

    View buildView(Context context, ArrayList<AbsSplashAd> ads);

    void bindViewAction(View view, String channel, Runnable onClick);

    void renderInto(String channel, SelfRenderContainer container, FrameLayout parent);

    void onDismiss(String channel);

    void onLoadFailed(String channel);

    void setStatus(int status, String channel);

    int getCount();

    boolean hasAd(String channel);

    void preload(String channel);

    boolean canShow();

    boolean isCached(String channel);

    boolean isExpired(String channel);

    int getPriority(String channel);

    /**
     * Each list element maps a Long key to an inner map of String to Long, so callers walk three
     * levels to reach a single value.
     */
    ArrayList<Map<Long, HashMap<String, Long>>> getHistory();

    int getTodayReadTime();

    boolean isSplashShown();

    boolean isRunning();

    boolean isBidding();

    boolean isReady();

    boolean isLoaded();

    boolean isLoading();

    boolean isDestroyed();

    boolean isClicked();

    boolean isBlocked(String channel);

    boolean isSupportedPos(String channel);

    boolean isActive();

    boolean isFirstLaunch();

    boolean isEnabled();

    boolean isVip();

    boolean isOffline();

    boolean isPaused();

    boolean isTestMode();

    boolean handleAd(AbsSplashAd ad, AdEventListener listener);

    AdProvider getAdProvider(String key);

    AdProvider getCsjProvider();

    <T> T getData();

    AdSource createAdSource(String channel, String viewType, int position);

    AdProvider getConfig(String channel);

    String getProjectVersion();

    void setAdSwitch(String channel, boolean mark);

    void setVisible(boolean visible);

    void setUserKey(String userId);

    void setDebugEnabled(boolean muted);

    void setSdkOption(int seconds);

    void logEvent(String event);

    void reset(boolean force);

    /**
     * Implementations may return null, as SplashAdHelper does, so callers of createFactory need a
     * null check before using the loaders.
     */
    AdLoaderFactory createFactory();

    void refresh();

    void clearCache(String pos);

    void setSessionKey(String key);

    void setDeviceKey(String key);

    void setChannelKey(String key);

    void setAppKey(String key);

    <T> void notifyChanged(T ad);

    /**
     * The boolean queries from here on are the feature switches; some take a pool position or slot
     * id, and the rest take no argument.
     */
    boolean isCachePoolPosition(String pos);

    boolean isCpdPoolEnabled(String pos);

    boolean isShareCacheSlot(String slotId);

    boolean canReadWifiIp();

    boolean isAnalyticsReady();

    boolean isCacheAllowed();

    boolean isCacheEnabled();

    boolean isCachePoolEnabled();

    boolean isDurationReportEnabled();

    boolean isExposeCountEnabled();

    boolean isInitialized();

    boolean isInstalledFilterEnabled();

    boolean isPosShareCacheEnabled();

    boolean isPriorityTimeoutEnabled();

    boolean isPrivacyAllowed();

    boolean isRequestCountEnabled();

    boolean isRewardDelegateEnabled();

    boolean isRewardVideoCacheEnabled();

    boolean isShareCacheEnabled();

    boolean isSharedCacheEnabled();

    boolean isVideoCacheEnabled();
}
