/*
 * Stand-in for the Kuaishou ad SDK's KsLoadManager: the ad loader. No network is used: each load
 * answers through the listener passed in, posted on the main thread as the SDK calls back, with
 * plain ads built from the KsScene (position id, ad count). A scene without a valid position id
 * (not above 0) fails through onError.
 */
package com.kwad.sdk.api;

import standin.StandIn;

import java.util.ArrayList;
import java.util.List;

public class KsLoadManager {

    /** Error code for a scene without a valid position id. */
    static final int ERROR_POS_ID = 40003;

    KsLoadManager() {
    }

    private static boolean failIfNoPosId(final KsScene scene, final ErrorListener listener) {
        if (scene != null && scene.getPosId() > 0) {
            return false;
        }
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(ERROR_POS_ID, "position id is invalid");
            }
        });
        return true;
    }

    public void loadNativeAd(final KsScene scene, final NativeAdListener listener) {
        if (failIfNoPosId(scene, listener)) {
            return;
        }
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                List<KsNativeAd> ads = new ArrayList<>();
                for (int i = 0; i < Math.max(1, scene.getAdNum()); i++) {
                    ads.add(new KsNativeAd(scene, i));
                }
                listener.onNativeAdLoad(ads);
            }
        });
    }

    public void loadRewardVideoAd(final KsScene scene, final RewardVideoAdListener listener) {
        if (failIfNoPosId(scene, listener)) {
            return;
        }
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                List<KsRewardVideoAd> ads = new ArrayList<>();
                ads.add(new KsRewardVideoAd(scene));
                listener.onRewardVideoResult(ads);
                listener.onRewardVideoAdLoad(ads);
            }
        });
    }

    public void loadFullScreenVideoAd(final KsScene scene, final FullScreenVideoAdListener listener) {
        if (failIfNoPosId(scene, listener)) {
            return;
        }
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                List<KsFullScreenVideoAd> ads = new ArrayList<>();
                ads.add(new KsFullScreenVideoAd(scene));
                listener.onFullScreenVideoResult(ads);
                listener.onFullScreenVideoAdLoad(ads);
            }
        });
    }

    public void loadSplashScreenAd(final KsScene scene, final SplashScreenAdListener listener) {
        if (failIfNoPosId(scene, listener)) {
            return;
        }
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestResult(1);
                listener.onSplashScreenAdLoad(new KsSplashScreenAd(scene));
            }
        });
    }

    /** The error callback every load listener of the SDK shares. */
    interface ErrorListener {
        void onError(int code, String msg);
    }

    public interface NativeAdListener extends ErrorListener {
        void onError(int code, String msg);

        void onNativeAdLoad(List<KsNativeAd> adList);
    }

    public interface RewardVideoAdListener extends ErrorListener {
        void onError(int code, String msg);

        void onRewardVideoResult(List<KsRewardVideoAd> adList);

        void onRewardVideoAdLoad(List<KsRewardVideoAd> adList);
    }

    public interface FullScreenVideoAdListener extends ErrorListener {
        void onError(int code, String msg);

        void onFullScreenVideoResult(List<KsFullScreenVideoAd> adList);

        void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> adList);
    }

    public interface SplashScreenAdListener extends ErrorListener {
        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onSplashScreenAdLoad(KsSplashScreenAd splashScreenAd);
    }
}
