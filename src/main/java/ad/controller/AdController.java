/*
 * Declares the contract shared by the banner, feed, interstitial and splash controllers. It has
 * setters for the ad's text, image, icon, cover, landing and deep-link URLs, app package and
 * source. It also has flags for enabled, visible, clickable, showing and auto-play, plus readiness
 * queries and destroy.
 */
package ad.controller;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import ad.listener.AdClickListener;

import java.io.Serializable;
import java.util.List;

import ad.config2.SelfRenderDownloadInfo;
import callback.ResultCallback;
import app.nativead.AdBinder;

/**
 * Common contract for all ad controllers. Implementations are Serializable and carry state across
 * recreation through saveState and restoreState with a Bundle. createView and bindView connect
 * the ad to views supplied by the host.
 */
public interface AdController extends Serializable {
    void setAppName(String appName);

    void setAdListener(AdClickListener adListener);

    void setEnabled(boolean enabled);

    void setPosId(String posId);

    void setDesc(String desc);

    void setLabel(String label);

    void restoreState(Bundle savedInstanceState);

    void setTag(String tag);

    void setVisible(boolean visible);

    void setDownloadInfo(SelfRenderDownloadInfo downloadInfo);

    void setAutoPlay(boolean autoPlay);

    String getPosId();

    /**
     * No setter for the slot id is declared here, unlike setPosId, so the two identifiers are set
     * through different routes.
     */
    String getSlotId();

    void setPlacement(String placement);

    boolean isReady();

    void setDownloadListener(ResultCallback callback);

    void setCoverUrl(String coverUrl);

    void setLandingUrl(String url);

    void setShowing(boolean showing);

    void setTitle(String title);

    void setIconUrl(String url);

    boolean isLoaded();

    void destroy();

    void saveState(Bundle outState);

    void setImageUrl(String url);

    View createView(Activity activity);

    /**
     * The host passes the container, both view lists and the AdBinder together in one call.
     */
    void bindView(ViewGroup v, List<View> clickableViews, List<View> creativeViews, AdBinder adBinder);

    void setClickable(boolean clickable);

    void setDeepLink(String url);

    void setAppPackage(String pkg);

    void setSource(String source);

    void setDuration(int duration);
}
