/*
 * Contract for the view side of an ad. A controller hands it the ad object of type T and a
 * container through show, then drives visibility, clickability, countdown, texts, orientation,
 * progress and mute state through the setters. It also receives restore, timeout, destroy and
 * bidding-result notifications, and it can take a lifecycle listener for load events.
 */
package ad;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import java.util.ArrayList;

import ad.fetch.AbsSplashAd;
import ad.listener.AdLifecycleListener;

public interface AdPresenter<T>
{
    void setTag(String tag);

    void setAdListener(AdController listener);

    void show(Activity context, AdController controller, T rewardVideoAd, ViewGroup container, boolean show);

    void setVisible(boolean show);

    boolean isVisible();

    void setClickable(boolean clickable);

    void onRestore(Bundle savedInstanceState);


    void onDestroy();

    void onTimeout();

    void onBiddingResult(boolean rank, ArrayList<AbsSplashAd> subAds);

    /**
     * 设置加载监听
     */
    void setLoadListener(AdLifecycleListener listener);

    void setCountdown(int countdown);

    void setPosId(String posId);

    void setCoverUrl(String coverUrl);

    String getCoverUrl();

    void setTitle(String titleStr);

    String getTitle();

    void setButtonText(String buttonText);

    void setSkipText(String skipText);

    void setOrientation2(int orientation);

    void setProgress(int percent);

    void setMuted(boolean mute);
}
