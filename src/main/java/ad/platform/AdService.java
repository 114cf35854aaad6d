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

/**
 * Contract for ad loading, view creation and state flags, mostly keyed by a channel string. The
 * generic getters take T from the call site, so a non-null value of another type fails with
 * ClassCastException at that caller.
 */
public interface AdService {
    long getDuration(String useCase, String channel);

    <T> T getCachedValue();

    <T> void notifyListener(T result);

    AbsSplashAd loadSplash(String channel, PlacementCfg placement);

    SplashAdFetcher loadTemplate(String channel, PlacementCfg placement);

    SelfRenderAdFetcher loadNative(String channel, PlacementCfg placement);

    SelfRenderAdFetcher loadBanner(String channel, PlacementCfg placement);

    SelfRenderAdFetcher loadFeed(String channel, PlacementCfg placement);

    SelfRenderAdFetcher loadVideo(String channel, PlacementCfg placement);

    SplashAdContainer createContainer(Context context, String channel);

    /**
     * meta is marked nullable, so implementations must accept a call without book metadata.
     */
    View createAdView(Context context, String channel, String viewType, @Nullable BookMeta meta);

    View createSkipView(Context context, Runnable onFinish);

    View buildView(Context context, ArrayList<AbsSplashAd> ads);

    void bindClick(View view, String channel, Runnable onClick);

    void renderInto(String channel, SelfRenderContainer container, FrameLayout parent);

    void onDismiss(String channel);

    void onLoadFailed(String channel);

    void onStatus(int status, String channel);

    int getCount();

    boolean hasAd(String channel);

    void preload(String channel);

    boolean canShow();

    boolean isCached(String channel);

    boolean isExpired(String channel);

    int getPriority(String channel);

    /**
     * Each list entry maps a Long key to a map from String names to Long values.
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

    boolean isSupported(String channel);

    boolean isActive();

    boolean isFirstLaunch();

    boolean isEnabled();

    boolean isVip();

    boolean isOffline();

    boolean isPaused();

    boolean isTestMode();

    boolean isAdAllowed(AbsSplashAd ad, AdEventListener listener);

    AdProvider getSetting(String key);

    AdProvider getSettings();

    <T> T getAdData();

    AdSource getAdInfo(String channel, String viewType, int position);

    AdProvider getConfig(String channel);

    String getProjectVersion();

    void recordShow(String channel, boolean mark);

    void setVisible(boolean visible);

    void setUserId(String userId);

    void setMuted(boolean muted);

    void setTimeout(int seconds);

    void logEvent(String event);

    void reset();

    AdLoaderFactory createFactory();
}
