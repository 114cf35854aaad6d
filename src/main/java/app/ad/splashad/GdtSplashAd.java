/*
 * Wraps a GDT SplashAD as a feed item in two steps: load builds the SDK ad with a listener and
 * only fetches it, then createAdView shows it into a frame. The listener sends load results to the
 * LoadListener given to load, and display events to whatever interactionListener bindContainer has
 * set by then. createAdView needs load to have run first, because it uses splashAD.
 */
package app.ad.splashad;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import ad.util.AdResIds;

/**
 * 广点通开屏素材，作为一条信息流广告交出：load 只拉取，createAdView 时才展示进一个新容器。
 */
public class GdtSplashAd extends SplashFeedAd {

    public SplashAD splashAD;
    public View adView;

    public void load(Activity activity, String codeId, final LoadListener loadListener) {
        // The callbacks read interactionListener when each event fires, not when load runs, so a
        // listener bound after load still gets the events.
        splashAD = new SplashAD(activity, codeId, new SplashADListener() {
            @Override
            public void onADDismissed() {
                if (interactionListener != null) {
                    interactionListener.onAdClosed();
                }
            }

            @Override
            public void onNoAD(AdError error) {
                // Before the load finished this is a load failure; afterwards a failed show.
                if (loadListener != null && adView == null) {
                    // adView is still null until createAdView runs, so an error at this point
                    // counts as a failed load; later errors go to the interaction listener.
                    loadListener.onNoAD(error);
                } else if (interactionListener != null) {
                    interactionListener.onADError(error.getErrorCode(), error.getErrorMsg());
                }
            }

            @Override
            public void onADPresent() {
            }

            @Override
            public void onADClicked() {
                if (interactionListener != null) {
                    // The clicked view passed on is the frame made in createAdView, not a view
                    // from the SDK.
                    interactionListener.onAdClicked(adView, GdtSplashAd.this);
                }
                // Click and expose reports are sent even when no interaction listener is bound.
                reportClick();
            }

            @Override
            public void onADTick(long millisUntilFinished) {
            }

            @Override
            public void onADExposure() {
                if (interactionListener != null) {
                    interactionListener.onAdShow(GdtSplashAd.this);
                }
                reportExpose();
            }

            @Override
            public void onADLoaded(long expireTimestamp) {
                if (loadListener != null) {
                    loadListener.onADLoaded(expireTimestamp);
                }
            }
        }, 0);
        // Only fetches; nothing is shown until createAdView calls showAd.
        splashAD.fetchAdOnly();
    }

    @Override
    public String getSdkType() {
        return "gdt";
    }

    /**
     * The splash is shown into the returned container.
     */
    @Override
    public View createAdView(Activity activity) {
        // The null check means showAd runs only once; later calls return the same frame.
        if (adView == null) {
            FrameLayout frame = new FrameLayout(activity);
            adView = frame;
            splashAD.showAd(frame);
        }
        return adView;
    }

    @Override
    public int getAdIconRes() {
        return AdResIds.getGdtLogoResId();
    }

    /**
     * Load outcome from the SDK: onADLoaded passes on the SDK's expire timestamp, and onNoAD the
     * SDK's error.
     */
    public interface LoadListener {
        void onADLoaded(long expireTime);

        void onNoAD(AdError adError);
    }
}
