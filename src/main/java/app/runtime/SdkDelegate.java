/*
 * Implements AdService by forwarding each call to one replaceable AdService held in delegate, with
 * a shared instance reached through getInstance. Until setDelegate supplies an implementation,
 * each method does nothing or returns a fixed default: null for objects, false for flags, 0 for
 * counts and durations, an empty string for the project version and -1 for today's read time.
 * VersionConfig relies on these defaults: an empty project version makes getCurrentTable return
 * null, and a null history leaves its version table unloaded.
 */
package app.runtime;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.zy.base_module.render.SelfRenderContainer;
import com.zy.base_module.view.SplashAdContainer;

import ad.AdEventListener;
import ad.AdProvider;
import ad.AdSource;
import ad.config2.BookMeta;
import ad.config2.PlacementCfg;
import ad.fetch.AbsSplashAd;
import ad.fetch.SelfRenderAdFetcher;
import ad.fetch.SplashAdFetcher;
import ad.platform.AdLoaderFactory;
import ad.platform.AdService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SdkDelegate implements AdService {
    /**
     * Null until setDelegate runs. Every method checks it, so callers may use the proxy before any
     * implementation is attached.
     */
    public AdService delegate;

    public static class InstanceHolder {
        /**
         * Created when InstanceHolder is first initialized, which the outer getInstance triggers.
         */
        public static final SdkDelegate instance = new SdkDelegate();

        public static SdkDelegate getInstance() {
            return instance;
        }
    }

    public static SdkDelegate getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Returns the first AdService implementation ServiceLoader yields through this class's loader,
     * or null when there is none.
     */
    private AdService loadDelegate() {
        Iterator iterator = java.util.ServiceLoader.load(AdService.class, SdkDelegate.class.getClassLoader()).iterator();
        return iterator.hasNext() ? (AdService) iterator.next() : null;
    }

    /**
     * Looks up a provider by code through the delegate; returns null without one.
     */
    @Override
    public AdProvider getConfig(String code) {
        if (delegate != null) {
            return delegate.getConfig(code);
        }
        return null;
    }

    /**
     * Without a delegate the ad is reported as not handled.
     */
    @Override
    public boolean handleAd(AbsSplashAd splashAd, AdEventListener authListener) {
        if (delegate != null) {
            return delegate.handleAd(splashAd, authListener);
        }
        return false;
    }

    /**
     * Reports disabled until a delegate is set.
     */
    @Override
    public boolean isEnabled() {
        if (delegate != null) {
            return delegate.isEnabled();
        }
        return false;
    }

    /**
     * Test mode reads false while no delegate is attached.
     */
    @Override
    public boolean isTestMode() {
        if (delegate != null) {
            return delegate.isTestMode();
        }
        return false;
    }

    /**
     * Without a delegate this reports false.
     */
    @Override
    public boolean isVip() {
        if (delegate != null) {
            return delegate.isVip();
        }
        return false;
    }

    /**
     * No code counts as blocked without a delegate.
     */
    @Override
    public boolean isBlocked(String code) {
        if (delegate != null) {
            return delegate.isBlocked(code);
        }
        return false;
    }

    /**
     * Reports not loaded without a delegate.
     */
    @Override
    public boolean isLoaded() {
        if (delegate != null) {
            return delegate.isLoaded();
        }
        return false;
    }

    @Override
    public boolean isPaused() {
        if (delegate != null) {
            return delegate.isPaused();
        }
        return false;
    }

    /**
     * The force flag is passed through unchanged; with no delegate the call is dropped.
     */
    @Override
    public void reset(boolean force) {
        if (delegate != null) {
            delegate.reset(force);
        }
    }

    /**
     * Events logged before a delegate is set are discarded, not queued.
     */
    @Override
    public void logEvent(String code) {
        if (delegate != null) {
            delegate.logEvent(code);
        }
    }

    /**
     * Priority 0 is returned for every code when no delegate exists.
     */
    @Override
    public int getPriority(String code) {
        if (delegate != null) {
            return delegate.getPriority(code);
        }
        return 0;
    }

    /**
     * Returns null without a delegate, so callers must handle a missing container.
     */
    @Override
    public SplashAdContainer createContainer(Context context, String code) {
        if (delegate != null) {
            return delegate.createContainer(context, code);
        }
        return null;
    }

    /**
     * Count is 0 without a delegate.
     */
    @Override
    public int getCount() {
        if (delegate != null) {
            return delegate.getCount();
        }
        return 0;
    }

    /**
     * Not ready until a delegate is attached.
     */
    @Override
    public boolean isReady() {
        if (delegate != null) {
            return delegate.isReady();
        }
        return false;
    }

    /**
     * Nothing counts as cached without a delegate.
     */
    @Override
    public boolean isCached(String code) {
        if (delegate != null) {
            return delegate.isCached(code);
        }
        return false;
    }

    /**
     * The flag is passed through as is; the call has no effect without a delegate.
     */
    @Override
    public void setDebugEnabled(boolean muted) {
        if (delegate != null) {
            delegate.setDebugEnabled(muted);
        }
    }

    @Override
    public boolean isActive() {
        if (delegate != null) {
            return delegate.isActive();
        }
        return false;
    }

    /**
     * Without a delegate nothing is reported expired.
     */
    @Override
    public boolean isExpired(String code) {
        if (delegate != null) {
            return delegate.isExpired(code);
        }
        return false;
    }

    @Override
    public boolean isRunning() {
        if (delegate != null) {
            return delegate.isRunning();
        }
        return false;
    }

    /**
     * Without a delegate this reports false, not a first launch.
     */
    @Override
    public boolean isFirstLaunch() {
        if (delegate != null) {
            return delegate.isFirstLaunch();
        }
        return false;
    }

    @Override
    public boolean isOffline() {
        if (delegate != null) {
            return delegate.isOffline();
        }
        return false;
    }

    /**
     * The id is not stored here; if no delegate is set it is lost.
     */
    @Override
    public void setUserKey(String id) {
        if (delegate != null) {
            delegate.setUserKey(id);
        }
    }

    /**
     * All three arguments go to the delegate unchanged; null without one.
     */
    @Override
    public AdSource createAdSource(String code, String mode, int resultCode) {
        if (delegate != null) {
            return delegate.createAdSource(code, mode, resultCode);
        }
        return null;
    }

    /**
     * T is inferred at the call site; with no delegate null is returned, which fits any T.
     */
    @Override
    public <T> T getNetConfig() {
        if (delegate != null) {
            return delegate.getNetConfig();
        }
        return null;
    }

    /**
     * meta may be null and is passed on as such; the view is null without a delegate.
     */
    @Override
    public View createFloatView(Context context, String code, String type, @Nullable BookMeta meta) {
        if (delegate != null) {
            return delegate.createFloatView(context, code, type, meta);
        }
        return null;
    }

    /**
     * No fetcher is built without a delegate.
     */
    @Override
    public SelfRenderAdFetcher buildFetcher(String code, PlacementCfg placementCfg) {
        if (delegate != null) {
            return delegate.buildFetcher(code, placementCfg);
        }
        return null;
    }

    /**
     * Reports no ad for any code without a delegate.
     */
    @Override
    public boolean hasAd(String code) {
        if (delegate != null) {
            return delegate.hasAd(code);
        }
        return false;
    }

    /**
     * Rendering into parent happens only through the delegate; otherwise parent is left untouched.
     */
    @Override
    public void renderInto(String code, SelfRenderContainer container, FrameLayout parent) {
        if (delegate != null) {
            delegate.renderInto(code, container, parent);
        }
    }

    /**
     * Data passed in before a delegate exists is dropped, so getData later returns null.
     */
    @Override
    public <T> void setData(T data) {
        if (delegate != null) {
            delegate.setData(data);
        }
    }

    /**
     * Null without a delegate, like the other fetcher factories here.
     */
    @Override
    public SelfRenderAdFetcher createSelfRenderFetcher(String code, PlacementCfg placementCfg) {
        if (delegate != null) {
            return delegate.createSelfRenderFetcher(code, placementCfg);
        }
        return null;
    }

    @Override
    public <T> T getData() {
        if (delegate != null) {
            return delegate.getData();
        }
        return null;
    }

    /**
     * Returns null without a delegate.
     */
    @Override
    public AdProvider getCsjProvider() {
        if (delegate != null) {
            return delegate.getCsjProvider();
        }
        return null;
    }

    /**
     * Both book and code are forwarded; 0 without a delegate.
     */
    @Override
    public long getDuration(String book, String code) {
        if (delegate != null) {
            return delegate.getDuration(book, code);
        }
        return 0L;
    }

    /**
     * Null without a delegate, as with getConfig.
     */
    @Override
    public AdProvider getAdProvider(String code) {
        if (delegate != null) {
            return delegate.getAdProvider(code);
        }
        return null;
    }

    /**
     * The list is passed on as given; the view is null without a delegate.
     */
    @Override
    public View buildView(Context context, ArrayList<AbsSplashAd> adList) {
        if (delegate != null) {
            return delegate.buildView(context, adList);
        }
        return null;
    }

    /**
     * Null fetcher without a delegate.
     */
    @Override
    public SelfRenderAdFetcher createPageSplashFetcher(String code, PlacementCfg placementCfg) {
        if (delegate != null) {
            return delegate.createPageSplashFetcher(code, placementCfg);
        }
        return null;
    }

    /**
     * No position is supported without a delegate.
     */
    @Override
    public boolean isSupportedPos(String code) {
        if (delegate != null) {
            return delegate.isSupportedPos(code);
        }
        return false;
    }

    /**
     * Event and message are forwarded together; dropped without a delegate.
     */
    @Override
    public void setStatus(int event, String msg) {
        if (delegate != null) {
            delegate.setStatus(event, msg);
        }
    }

    /**
     * Empty string without a delegate; VersionConfig.getCurrentTable treats that as no version and
     * returns null.
     */
    @Override
    public String getProjectVersion() {
        if (delegate != null) {
            return delegate.getProjectVersion();
        }
        return "";
    }

    /**
     * Returns -1 rather than 0 without a delegate, which keeps an unknown value apart from a real
     * zero.
     */
    @Override
    public int getTodayReadTime() {
        if (delegate != null) {
            return delegate.getTodayReadTime();
        }
        return -1;
    }

    /**
     * Supplies VersionConfig's version table; null without a delegate.
     */
    @Override
    public ArrayList<Map<Long, HashMap<String, Long>>> getHistory() {
        if (delegate != null) {
            return delegate.getHistory();
        }
        return null;
    }

    /**
     * Replaces any earlier delegate; passing null returns every method to its defaults.
     */
    public void setDelegate(AdService delegate) {
        this.delegate = delegate;
    }

    /**
     * runnable goes to the delegate; without one no view is made and runnable is not used here.
     */
    @Override
    public View createView(Context context, Runnable runnable) {
        if (delegate != null) {
            return delegate.createView(context, runnable);
        }
        return null;
    }

    /**
     * Reports not loading without a delegate.
     */
    @Override
    public boolean isLoading() {
        if (delegate != null) {
            return delegate.isLoading();
        }
        return false;
    }

    /**
     * The timeout value is forwarded unchanged; ignored without a delegate.
     */
    @Override
    public void setSdkOption(int timeout) {
        if (delegate != null) {
            delegate.setSdkOption(timeout);
        }
    }

    /**
     * Null fetcher without a delegate.
     */
    @Override
    public SelfRenderAdFetcher loadVideo(String code, PlacementCfg placementCfg) {
        if (delegate != null) {
            return delegate.loadVideo(code, placementCfg);
        }
        return null;
    }

    /**
     * Reports the splash as not shown without a delegate.
     */
    @Override
    public boolean isSplashShown() {
        if (delegate != null) {
            return delegate.isSplashShown();
        }
        return false;
    }

    /**
     * Visibility changes are dropped without a delegate.
     */
    @Override
    public void setVisible(boolean visible) {
        if (delegate != null) {
            delegate.setVisible(visible);
        }
    }

    /**
     * Reports not clicked without a delegate.
     */
    @Override
    public boolean isClicked() {
        if (delegate != null) {
            return delegate.isClicked();
        }
        return false;
    }

    @Override
    public boolean isDestroyed() {
        if (delegate != null) {
            return delegate.isDestroyed();
        }
        return false;
    }

    /**
     * view, code and runnable go to the delegate; without one nothing is bound and runnable is not
     * invoked here.
     */
    @Override
    public void bindViewAction(View view, String code, Runnable runnable) {
        if (delegate != null) {
            delegate.bindViewAction(view, code, runnable);
        }
    }

    /**
     * The code and result flag are forwarded; dropped without a delegate.
     */
    @Override
    public void setAdSwitch(String code, boolean success) {
        if (delegate != null) {
            delegate.setAdSwitch(code, success);
        }
    }

    /**
     * Failures reported before setDelegate are not recorded.
     */
    @Override
    public void onLoadFailed(String code) {
        if (delegate != null) {
            delegate.onLoadFailed(code);
        }
    }

    /**
     * Without a delegate nothing may be shown.
     */
    @Override
    public boolean canShow() {
        if (delegate != null) {
            return delegate.canShow();
        }
        return false;
    }

    /**
     * Reports false without a delegate.
     */
    @Override
    public boolean isBidding() {
        if (delegate != null) {
            return delegate.isBidding();
        }
        return false;
    }

    /**
     * Preload requests made before setDelegate are dropped.
     */
    @Override
    public void preload(String code) {
        if (delegate != null) {
            delegate.preload(code);
        }
    }

    /**
     * Null splash ad without a delegate.
     */
    @Override
    public AbsSplashAd createAbsSplashAd(String code, PlacementCfg placementCfg) {
        if (delegate != null) {
            return delegate.createAbsSplashAd(code, placementCfg);
        }
        return null;
    }

    /**
     * Null factory without a delegate.
     */
    @Override
    public AdLoaderFactory createFactory() {
        if (delegate != null) {
            return delegate.createFactory();
        }
        return null;
    }

    /**
     * Null fetcher without a delegate.
     */
    @Override
    public SplashAdFetcher createSplashAdFetcher(String code, PlacementCfg placementCfg) {
        if (delegate != null) {
            return delegate.createSplashAdFetcher(code, placementCfg);
        }
        return null;
    }

    /**
     * Dismiss notices are dropped without a delegate.
     */
    @Override
    public void onDismiss(String code) {
        if (delegate != null) {
            delegate.onDismiss(code);
        }
    }

    /**
     * No-op without a delegate.
     */
    @Override
    public void refresh() {
        if (delegate != null) {
            delegate.refresh();
        }
    }

    /**
     * pos is forwarded; nothing is cleared without a delegate.
     */
    @Override
    public void clearCache(String pos) {
        if (delegate != null) {
            delegate.clearCache(pos);
        }
    }

    /**
     * The key is kept only by the delegate; with none it is discarded.
     */
    @Override
    public void setSessionKey(String key) {
        if (delegate != null) {
            delegate.setSessionKey(key);
        }
    }

    /**
     * Same handling as setSessionKey: discarded without a delegate.
     */
    @Override
    public void setDeviceKey(String key) {
        if (delegate != null) {
            delegate.setDeviceKey(key);
        }
    }

    /**
     * Discarded without a delegate.
     */
    @Override
    public void setChannelKey(String key) {
        if (delegate != null) {
            delegate.setChannelKey(key);
        }
    }

    /**
     * Discarded without a delegate.
     */
    @Override
    public void setAppKey(String key) {
        if (delegate != null) {
            delegate.setAppKey(key);
        }
    }

    /**
     * The ad object is forwarded untyped; ignored without a delegate.
     */
    @Override
    public <T> void notifyChanged(T ad) {
        if (delegate != null) {
            delegate.notifyChanged(ad);
        }
    }

    /**
     * No position counts as pooled without a delegate.
     */
    @Override
    public boolean isCachePoolPosition(String pos) {
        if (delegate != null) {
            return delegate.isCachePoolPosition(pos);
        }
        return false;
    }

    /**
     * False for every position without a delegate.
     */
    @Override
    public boolean isCpdPoolEnabled(String pos) {
        if (delegate != null) {
            return delegate.isCpdPoolEnabled(pos);
        }
        return false;
    }

    /**
     * False for every slot without a delegate.
     */
    @Override
    public boolean isShareCacheSlot(String slotId) {
        if (delegate != null) {
            return delegate.isShareCacheSlot(slotId);
        }
        return false;
    }

    /**
     * False without a delegate.
     */
    @Override
    public boolean canReadWifiIp() {
        if (delegate != null) {
            return delegate.canReadWifiIp();
        }
        return false;
    }

    /**
     * Reports not ready without a delegate.
     */
    @Override
    public boolean isAnalyticsReady() {
        if (delegate != null) {
            return delegate.isAnalyticsReady();
        }
        return false;
    }

    /**
     * The cache flags from here on all read false without a delegate.
     */
    @Override
    public boolean isCacheAllowed() {
        if (delegate != null) {
            return delegate.isCacheAllowed();
        }
        return false;
    }

    @Override
    public boolean isCacheEnabled() {
        if (delegate != null) {
            return delegate.isCacheEnabled();
        }
        return false;
    }

    @Override
    public boolean isCachePoolEnabled() {
        if (delegate != null) {
            return delegate.isCachePoolEnabled();
        }
        return false;
    }

    @Override
    public boolean isDurationReportEnabled() {
        if (delegate != null) {
            return delegate.isDurationReportEnabled();
        }
        return false;
    }

    @Override
    public boolean isExposeCountEnabled() {
        if (delegate != null) {
            return delegate.isExposeCountEnabled();
        }
        return false;
    }

    /**
     * Reports uninitialized until a delegate is attached.
     */
    @Override
    public boolean isInitialized() {
        if (delegate != null) {
            return delegate.isInitialized();
        }
        return false;
    }

    @Override
    public boolean isInstalledFilterEnabled() {
        if (delegate != null) {
            return delegate.isInstalledFilterEnabled();
        }
        return false;
    }

    @Override
    public boolean isPosShareCacheEnabled() {
        if (delegate != null) {
            return delegate.isPosShareCacheEnabled();
        }
        return false;
    }

    @Override
    public boolean isPriorityTimeoutEnabled() {
        if (delegate != null) {
            return delegate.isPriorityTimeoutEnabled();
        }
        return false;
    }

    /**
     * Without a delegate this reads false.
     */
    @Override
    public boolean isPrivacyAllowed() {
        if (delegate != null) {
            return delegate.isPrivacyAllowed();
        }
        return false;
    }

    @Override
    public boolean isRequestCountEnabled() {
        if (delegate != null) {
            return delegate.isRequestCountEnabled();
        }
        return false;
    }

    /**
     * False without a delegate.
     */
    @Override
    public boolean isRewardDelegateEnabled() {
        if (delegate != null) {
            return delegate.isRewardDelegateEnabled();
        }
        return false;
    }

    @Override
    public boolean isRewardVideoCacheEnabled() {
        if (delegate != null) {
            return delegate.isRewardVideoCacheEnabled();
        }
        return false;
    }

    @Override
    public boolean isShareCacheEnabled() {
        if (delegate != null) {
            return delegate.isShareCacheEnabled();
        }
        return false;
    }

    @Override
    public boolean isSharedCacheEnabled() {
        if (delegate != null) {
            return delegate.isSharedCacheEnabled();
        }
        return false;
    }

    /**
     * False without a delegate, like every other flag in this class.
     */
    @Override
    public boolean isVideoCacheEnabled() {
        if (delegate != null) {
            return delegate.isVideoCacheEnabled();
        }
        return false;
    }
}
