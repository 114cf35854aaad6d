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
import ad.image.ServiceFinder;
import ad.platform.AdLoaderFactory;
import ad.platform.AdService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Forwards every AdService call to delegate. While none is set, each call does nothing or returns
 * false, 0, null, or a fallback noted below, so callers must handle those values until a delegate
 * is installed.
 */
public class SdkDelegate implements AdService {
    /**
     * Checked for null on every call, so setting or clearing it takes effect on the next call.
     */
    public AdService delegate;

    public static class InstanceHolder {
        public static final SdkDelegate instance = new SdkDelegate();

        public static SdkDelegate getInstance() {
            return instance;
        }
    }

    public static SdkDelegate getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Returns the first AdService implementation ServiceFinder yields through this class's loader,
     * or null when there is none.
     */
    private AdService loadDelegate() {
        Iterator iterator = ServiceFinder.find(AdService.class, SdkDelegate.class.getClassLoader()).iterator();
        return iterator.hasNext() ? (AdService) iterator.next() : null;
    }

    @Override
    public AdProvider getConfig(String code) {
        if (delegate != null) {
            return delegate.getConfig(code);
        }
        return null;
    }

    @Override
    public boolean isAdAllowed(AbsSplashAd splashAd, AdEventListener authListener) {
        if (delegate != null) {
            return delegate.isAdAllowed(splashAd, authListener);
        }
        return false;
    }

    @Override
    public boolean isEnabled() {
        if (delegate != null) {
            return delegate.isEnabled();
        }
        return false;
    }

    @Override
    public boolean isTestMode() {
        if (delegate != null) {
            return delegate.isTestMode();
        }
        return false;
    }

    @Override
    public boolean isVip() {
        if (delegate != null) {
            return delegate.isVip();
        }
        return false;
    }

    @Override
    public boolean isBlocked(String code) {
        if (delegate != null) {
            return delegate.isBlocked(code);
        }
        return false;
    }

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

    @Override
    public void reset() {
        if (delegate != null) {
            delegate.reset();
        }
    }

    @Override
    public void logEvent(String code) {
        if (delegate != null) {
            delegate.logEvent(code);
        }
    }

    @Override
    public int getPriority(String code) {
        if (delegate != null) {
            return delegate.getPriority(code);
        }
        return 0;
    }

    @Override
    public SplashAdContainer createContainer(Context context, String code) {
        if (delegate != null) {
            return delegate.createContainer(context, code);
        }
        return null;
    }

    @Override
    public int getCount() {
        if (delegate != null) {
            return delegate.getCount();
        }
        return 0;
    }

    @Override
    public boolean isReady() {
        if (delegate != null) {
            return delegate.isReady();
        }
        return false;
    }

    @Override
    public boolean isCached(String code) {
        if (delegate != null) {
            return delegate.isCached(code);
        }
        return false;
    }

    @Override
    public void setMuted(boolean muted) {
        if (delegate != null) {
            delegate.setMuted(muted);
        }
    }

    @Override
    public boolean isActive() {
        if (delegate != null) {
            return delegate.isActive();
        }
        return false;
    }

    @Override
    public boolean isAvailable(String code) {
        if (delegate != null) {
            return delegate.isAvailable(code);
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

    @Override
    public void setUserId(String id) {
        if (delegate != null) {
            delegate.setUserId(id);
        }
    }

    @Override
    public AdSource getAdInfo(String code, String mode, int resultCode) {
        if (delegate != null) {
            return delegate.getAdInfo(code, mode, resultCode);
        }
        return null;
    }

    @Override
    public <T> T getCachedValue() {
        if (delegate != null) {
            return delegate.getCachedValue();
        }
        return null;
    }

    @Override
    public View createAdView(Context context, String code, String type, @Nullable BookMeta meta) {
        if (delegate != null) {
            return delegate.createAdView(context, code, type, meta);
        }
        return null;
    }

    @Override
    public SelfRenderAdFetcher loadNative(String code, PlacementCfg placementCfg) {
        if (delegate != null) {
            return delegate.loadNative(code, placementCfg);
        }
        return null;
    }

    @Override
    public boolean hasAd(String code) {
        if (delegate != null) {
            return delegate.hasAd(code);
        }
        return false;
    }

    @Override
    public void renderInto(String code, SelfRenderContainer container, FrameLayout parent) {
        if (delegate != null) {
            delegate.renderInto(code, container, parent);
        }
    }

    @Override
    public <T> void notifyListener(T data) {
        if (delegate != null) {
            delegate.notifyListener(data);
        }
    }

    @Override
    public SelfRenderAdFetcher loadBanner(String code, PlacementCfg placementCfg) {
        if (delegate != null) {
            return delegate.loadBanner(code, placementCfg);
        }
        return null;
    }

    @Override
    public <T> T getAdData() {
        if (delegate != null) {
            return delegate.getAdData();
        }
        return null;
    }

    @Override
    public AdProvider getSettings() {
        if (delegate != null) {
            return delegate.getSettings();
        }
        return null;
    }

    @Override
    public long getDuration(String book, String code) {
        if (delegate != null) {
            return delegate.getDuration(book, code);
        }
        return 0L;
    }

    @Override
    public AdProvider getSetting(String code) {
        if (delegate != null) {
            return delegate.getSetting(code);
        }
        return null;
    }

    @Override
    public View buildView(Context context, ArrayList<AbsSplashAd> adList) {
        if (delegate != null) {
            return delegate.buildView(context, adList);
        }
        return null;
    }

    @Override
    public SelfRenderAdFetcher loadFeed(String code, PlacementCfg placementCfg) {
        if (delegate != null) {
            return delegate.loadFeed(code, placementCfg);
        }
        return null;
    }

    @Override
    public boolean isSupported(String code) {
        if (delegate != null) {
            return delegate.isSupported(code);
        }
        return false;
    }

    @Override
    public void onStatus(int event, String msg) {
        if (delegate != null) {
            delegate.onStatus(event, msg);
        }
    }

    @Override
    public String getProjectVersion() {
        if (delegate != null) {
            return delegate.getProjectVersion();
        }
        return "";
    }

    @Override
    public int getTodayReadTime() {
        if (delegate != null) {
            return delegate.getTodayReadTime();
        }
        return -1;
    }

    @Override
    public ArrayList<Map<Long, HashMap<String, Long>>> getHistory() {
        if (delegate != null) {
            return delegate.getHistory();
        }
        return null;
    }

    /**
     * Accepts null, which puts every method back on its fallback value.
     */
    public void setDelegate(AdService delegate) {
        this.delegate = delegate;
    }

    @Override
    public View createSkipView(Context context, Runnable runnable) {
        if (delegate != null) {
            return delegate.createSkipView(context, runnable);
        }
        return null;
    }

    @Override
    public boolean isLoading() {
        if (delegate != null) {
            return delegate.isLoading();
        }
        return false;
    }

    @Override
    public void setTimeout(int timeout) {
        if (delegate != null) {
            delegate.setTimeout(timeout);
        }
    }

    @Override
    public SelfRenderAdFetcher loadVideo(String code, PlacementCfg placementCfg) {
        if (delegate != null) {
            return delegate.loadVideo(code, placementCfg);
        }
        return null;
    }

    @Override
    public boolean isSplashShown() {
        if (delegate != null) {
            return delegate.isSplashShown();
        }
        return false;
    }

    @Override
    public void setVisible(boolean visible) {
        if (delegate != null) {
            delegate.setVisible(visible);
        }
    }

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

    @Override
    public void bindClick(View view, String code, Runnable runnable) {
        if (delegate != null) {
            delegate.bindClick(view, code, runnable);
        }
    }

    @Override
    public void recordShow(String code, boolean success) {
        if (delegate != null) {
            delegate.recordShow(code, success);
        }
    }

    @Override
    public void onLoadFailed(String code) {
        if (delegate != null) {
            delegate.onLoadFailed(code);
        }
    }

    @Override
    public boolean canShow() {
        if (delegate != null) {
            return delegate.canShow();
        }
        return false;
    }

    @Override
    public boolean isBidding() {
        if (delegate != null) {
            return delegate.isBidding();
        }
        return false;
    }

    @Override
    public void preload(String code) {
        if (delegate != null) {
            delegate.preload(code);
        }
    }

    @Override
    public AbsSplashAd loadSplash(String code, PlacementCfg placementCfg) {
        if (delegate != null) {
            return delegate.loadSplash(code, placementCfg);
        }
        return null;
    }

    @Override
    public AdLoaderFactory createFactory() {
        if (delegate != null) {
            return delegate.createFactory();
        }
        return null;
    }

    @Override
    public SplashAdFetcher loadTemplate(String code, PlacementCfg placementCfg) {
        if (delegate != null) {
            return delegate.loadTemplate(code, placementCfg);
        }
        return null;
    }

    @Override
    public void onDismiss(String code) {
        if (delegate != null) {
            delegate.onDismiss(code);
        }
    }
}
