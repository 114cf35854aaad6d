/*
 * Wraps a TTSplashAd that is already loaded when it is passed in, so there is no load step and the
 * view is the SDK's own splash view. The constructor attaches the SDK listener, which forwards
 * clicks and shows to the bound interactionListener. Both a skip and the countdown ending count as
 * a close.
 */
package app.ad.splashad;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTSplashAd;

import ad.util.AdResIds;

/**
 * 穿山甲(头条)开屏素材，作为一条信息流广告交出：视图就是 SDK 的开屏视图。
 */
public class ToutiaoSplashAd extends SplashFeedAd {

    public final TTSplashAd splashAd;

    public ToutiaoSplashAd(TTSplashAd splashAd) {
        this.splashAd = splashAd;
        // Events that fire before bindContainer still send their reports but reach no listener,
        // since interactionListener is still null.
        splashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                if (interactionListener != null) {
                    interactionListener.onAdClicked(view, ToutiaoSplashAd.this);
                }
                reportClick();
            }

            @Override
            public void onAdShow(View view, int type) {
                if (interactionListener != null) {
                    interactionListener.onAdShow(ToutiaoSplashAd.this);
                }
                reportExpose();
            }

            @Override
            public void onAdSkip() {
                if (interactionListener != null) {
                    interactionListener.onAdClosed();
                }
            }

            // The countdown running out ends the splash the same way a skip does.
            @Override
            public void onAdTimeOver() {
                if (interactionListener != null) {
                    interactionListener.onAdClosed();
                }
            }
        });
    }

    @Override
    public String getSdkType() {
        return "csj";
    }

    @Override
    public View createAdView(Activity activity) {
        // The SDK's view is returned on each call; no container is made here.
        return splashAd.getSplashView();
    }

    @Override
    public int getAdIconRes() {
        return AdResIds.getCsjLogoResId();
    }
}
