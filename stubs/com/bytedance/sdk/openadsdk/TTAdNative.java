/*
 * Stand-in for the CSJ (Pangle) ad SDK's TTAdNative: the ad loader. No network is used: each load
 * answers through the listener passed in, posted on the main thread as the SDK calls back, with
 * plain ads built from the AdSlot (code id, ad count, image size). A request without a code id
 * fails through onError.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import standin.StandIn;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {

    /** Error code for a request without a code id. */
    static final int ERROR_CODE_ID = 40006;

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    private static int count(AdSlot slot) {
        return Math.max(1, slot.getAdCount());
    }

    private static boolean failIfNoCodeId(AdSlot slot, final CommonListener listener) {
        if (slot != null && !StandIn.isEmpty(slot.getCodeId())) {
            return false;
        }
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(ERROR_CODE_ID, "code id is empty");
            }
        });
        return true;
    }

    public void loadNativeAd(final AdSlot slot, final NativeAdListener listener) {
        if (failIfNoCodeId(slot, listener)) {
            return;
        }
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                List<TTNativeAd> ads = new ArrayList<>();
                for (int i = 0; i < count(slot); i++) {
                    ads.add(new TTNativeAd(context, slot, i));
                }
                listener.onNativeAdLoad(ads);
            }
        });
    }

    public void loadFeedAd(final AdSlot slot, final FeedAdListener listener) {
        if (failIfNoCodeId(slot, listener)) {
            return;
        }
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                List<TTFeedAd> ads = new ArrayList<>();
                for (int i = 0; i < count(slot); i++) {
                    ads.add(new TTFeedAd(context, slot, i));
                }
                listener.onFeedAdLoad(ads);
            }
        });
    }

    /** Stream ads are feed ads to the SDK, delivered through the same listener type. */
    public void loadStream(AdSlot slot, FeedAdListener listener) {
        loadFeedAd(slot, listener);
    }

    public void loadDrawFeedAd(final AdSlot slot, final DrawFeedAdListener listener) {
        if (failIfNoCodeId(slot, listener)) {
            return;
        }
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                List<TTDrawFeedAd> ads = new ArrayList<>();
                for (int i = 0; i < count(slot); i++) {
                    ads.add(new TTDrawFeedAd(context, slot, i));
                }
                listener.onDrawFeedAdLoad(ads);
            }
        });
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        if (failIfNoCodeId(slot, listener)) {
            return;
        }
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                TTRewardVideoAd ad = new TTRewardVideoAd(slot);
                listener.onRewardVideoAdLoad(ad);
                listener.onRewardVideoCached();
                listener.onRewardVideoCached(ad);
            }
        });
    }

    public void loadFullScreenVideoAd(final AdSlot slot, final FullScreenVideoAdListener listener) {
        if (failIfNoCodeId(slot, listener)) {
            return;
        }
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                TTFullScreenVideoAd ad = new TTFullScreenVideoAd();
                listener.onFullScreenVideoAdLoad(ad);
                listener.onFullScreenVideoCached();
                listener.onFullScreenVideoCached(ad);
            }
        });
    }

    /** The stand-in answers at once, well inside any timeout, so onTimeout is never called. */
    public void loadSplashAd(final AdSlot slot, final SplashAdListener listener, int timeout) {
        if (failIfNoCodeId(slot, listener)) {
            return;
        }
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.onSplashAdLoad(new TTSplashAd(context, slot));
            }
        });
    }

    /**
     * The timeout is ignored, so a slow load never fails here. The SDK reports onSplashLoadFail
     * when the timeout passes without an ad.
     */
    public void loadSplashAd(final AdSlot slot, final CSJSplashAdListener listener, int timeout) {
        if (slot == null || StandIn.isEmpty(slot.getCodeId())) {
            StandIn.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSplashLoadFail(new CSJAdError(ERROR_CODE_ID, "code id is empty"));
                }
            });
            return;
        }
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                // Load success and render success arrive together in one posted task, with no
                // rendering between them, so onSplashRenderFail is never called. The SDK renders
                // the splash after loading and reports render success or failure only then.
                listener.onSplashLoadSuccess();
                listener.onSplashRenderSuccess(new CSJSplashAd(slot));
            }
        });
    }

    /** The error callback every load listener of the SDK shares. */
    interface CommonListener {
        void onError(int code, String message);
    }

    public interface NativeAdListener extends CommonListener {
        void onError(int code, String message);

        void onNativeAdLoad(List<TTNativeAd> ads);
    }

    public interface FeedAdListener extends CommonListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface DrawFeedAdListener extends CommonListener {
        void onError(int code, String message);

        void onDrawFeedAdLoad(List<TTDrawFeedAd> ads);
    }

    public interface RewardVideoAdListener extends CommonListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    public interface FullScreenVideoAdListener extends CommonListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    public interface SplashAdListener extends CommonListener {
        void onError(int code, String message);

        void onSplashAdLoad(TTSplashAd ad);

        void onTimeout();
    }

    public interface CSJSplashAdListener {
        void onSplashLoadSuccess();

        void onSplashLoadFail(CSJAdError error);

        void onSplashRenderSuccess(CSJSplashAd ad);

        void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
    }
}
