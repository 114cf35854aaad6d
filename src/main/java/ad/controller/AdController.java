package ad.controller;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import ad.listener.AdClickListener;

import java.io.Serializable;
import java.util.List;

import ad.config2.SelfRenderDownloadInfo;
import ad.config2.KeyValue;
import app.nativead.AdBinder;

/**
 * Common contract for all ad controllers. Implementations are Serializable and carry state across
 * recreation through saveState and restoreState with a Bundle. createAdView and bindView connect
 * the ad to views supplied by the host.
 */
public interface AdController extends Serializable {
    void setAppName(String appName);

    void setAdListener(AdClickListener adListener);

    void setEnabled(boolean enabled);

    void setBookId(String bookId);

    void setChapterId(String chapterId);

    void setPageName(String pageName);

    void restoreState(Bundle savedInstanceState);

    void setScene(String scene);

    void setVisibleOnScreen(boolean isVisibleOnScreen);

    void setDownloadInfo(SelfRenderDownloadInfo downloadInfo);

    void setAutoPlay(boolean autoPlay);

    String getPosId();

    String getSlotId();

    void setChannel(String channel);

    boolean isDestroyed();

    void recordOnFetchFail(KeyValue adError);

    void setExtraInfo(String extraInfo);

    void setSourceTag(String sourceTag);

    void setNightMode(boolean nightMode);

    void setTitle(String title);

    void setStyle(String style);

    boolean isLoaded();

    void destroy();

    void saveState(Bundle outState);

    void setUnionId(String unionId);

    View createView(Activity activity);

    void bindView(ViewGroup v, List<View> clickableViews, List<View> creativeViews, AdBinder adBinder);

    void setMute(boolean mute);

    void setUnionPlacementId(String unionPlacementId);

    void setWeight(String weight);

    void setPositionName(String positionName);

    void setAdCount(int adCount);
}
