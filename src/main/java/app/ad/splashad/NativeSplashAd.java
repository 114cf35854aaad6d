/*
 * Wraps a Baidu SplashAd as a feed item: load starts a request whose cache callbacks report to the
 * LoadListener, and createAdView later shows the cached ad into a frame. Failures before
 * createAdView count as load failures. After that, onAdFailed goes to the interaction listener
 * with code 209, and onCacheFailed reports nothing. Show, click and dismiss events reach the
 * interactionListener set by bindContainer at the moment they fire, while the expose and click
 * reports are sent in every case.
 */
package app.ad.splashad;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.SplashAd;
import com.baidu.mobads.sdk.api.SplashInteractionListener;

import ad.util.AdResIds;

/**
 * 百度开屏素材，作为一条信息流广告交出：load 只缓存，createAdView 时才展示进一个新容器。
 */
public class NativeSplashAd extends SplashFeedAd {

    public SplashAd splashAd;
    public View adView;

    public void load(Activity activity, String codeId, final LoadListener loadListener) {
        // Default parameters: the builder is given no settings.
        RequestParameters parameters = new RequestParameters.Builder().build();
        splashAd = new SplashAd(activity, codeId, parameters, new SplashInteractionListener() {
            @Override
            public void onAdShowed() {
            }

            @Override
            public void onCacheSuccess() {
                if (loadListener != null) {
                    loadListener.onLoaded();
                }
            }

            @Override
            public void onCacheFailed() {
                if (loadListener != null && adView == null) {
                    // This callback carries no message, so an empty one is passed on.
                    loadListener.onFailed("");
                }
            }

            @Override
            public void onAdFailed(String message) {
                // Before the load finished this is a load failure; afterwards a failed show.
                if (loadListener != null && adView == null) {
                    loadListener.onFailed(message);
                } else if (interactionListener != null) {
                    // The SDK gives only a message here, so the fixed code 209 fills the
                    // error-code argument.
                    interactionListener.onADError(209, message);
                }
            }

            @Override
            public void onAdPresent() {
                if (interactionListener != null) {
                    interactionListener.onAdShow(NativeSplashAd.this);
                }
                reportExpose();
            }

            @Override
            public void onAdClick() {
                if (interactionListener != null) {
                    interactionListener.onAdClicked(adView, NativeSplashAd.this);
                }
                reportClick();
            }

            @Override
            public void onAdDismissed() {
                if (interactionListener != null) {
                    interactionListener.onAdClosed();
                }
            }

            @Override
            public void onLpClosed() {
            }
        });
        // The result comes back through onCacheSuccess or onCacheFailed, or through onAdFailed.
        splashAd.load();
    }

    @Override
    public String getSdkType() {
        return "baidu";
    }

    /**
     * The splash is shown into the returned container.
     */
    @Override
    public View createAdView(Activity activity) {
        // The null check means show runs only once; repeat calls return the same frame.
        if (adView == null) {
            FrameLayout frame = new FrameLayout(activity);
            adView = frame;
            splashAd.show(frame);
        }
        return adView;
    }

    @Override
    public int getAdIconRes() {
        return AdResIds.getBaiduLogoResId();
    }

    /**
     * onLoaded fires on cache success; onFailed carries the SDK message, or an empty one for a
     * failed cache.
     */
    public interface LoadListener {
        void onLoaded();

        void onFailed(String message);
    }
}
