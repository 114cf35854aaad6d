/*
 * Answers each load from the slot alone and makes no network request, unlike the real SDK, whose
 * ads come from its ad server. A null listener gets no call at all. A missing or empty code id
 * gives NO_AD, and so does a native request for zero or fewer ads. Every other request succeeds
 * with ads built from the slot.
 */
package com.mcto.sspsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import standin.StandIn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the iQiyi SSP ad SDK's ad loader behind IQYNative: each load answers on the main
 * thread with plain ads built from the slot (code id, count). Reward videos play nothing; a splash
 * is a plain view with the ad's title that times over after its display time.
 */
final class AdNative implements IQYNative {

    /** The SDK's "no ad" code. */
    static final int NO_AD = 100;

    /** How long a splash stays up before it times over. */
    static final long SPLASH_MILLIS = 5000L;

    private final Context context;

    AdNative(Context context) {
        this.context = context;
    }

    @Override
    public void loadRewardVideoAd(final QyAdSlot slot, final RewardVideoAdListener listener) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (slot == null || StandIn.isEmpty(slot.codeId)) {
                    listener.onError(NO_AD);
                    return;
                }
                listener.onRewardVideoAdLoad(new RewardVideoAd(slot.codeId));
            }
        });
    }

    @Override
    public void loadNativeAd(final QyAdSlot slot, final QYNativeAdListener listener) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (slot == null || StandIn.isEmpty(slot.codeId) || slot.adCount <= 0) {
                    listener.onError(NO_AD);
                    return;
                }
                List<IQyNativeAd> ads = new ArrayList<>(slot.adCount);
                for (int i = 1; i <= slot.adCount; i++) {
                    ads.add(new NativeAd(context, slot.codeId, i));
                }
                listener.onNativeAdLoad(ads);
            }
        });
    }

    @Override
    public void loadSplashAd(final QyAdSlot slot, final SplashAdListener listener) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (slot == null || StandIn.isEmpty(slot.codeId)) {
                    listener.onError(NO_AD);
                    return;
                }
                listener.onSplashAdLoad(new Splash(context, slot.codeId));
            }
        });
    }

    static final class RewardVideoAd implements IQyRewardVideoAd {
        private final String codeId;
        private IAdInteractionListener listener;

        RewardVideoAd(String codeId) {
            this.codeId = codeId;
        }

        @Override
        public void setRewardVideoAdInteractionListener(IAdInteractionListener listener) {
            this.listener = listener;
        }

        /** Reports show, completion, the reward and close, as when a user watches to the end. */
        @Override
        public void showRewardVideoAd(Activity activity) {
            final IAdInteractionListener l = listener;
            if (l == null) {
                return;
            }
            StandIn.post(new Runnable() {
                @Override
                public void run() {
                    l.onAdShow();
                    l.onVideoComplete();
                    HashMap<String, Object> extra = new HashMap<>();
                    extra.put("codeId", codeId);
                    l.onRewardVerify(extra);
                    l.onAdClose();
                }
            });
        }
    }

    static final class Splash implements IQySplash {
        private final Context context;
        private final String codeId;
        private View view;
        private IAdInteractionListener listener;
        private boolean ended;

        Splash(Context context, String codeId) {
            this.context = context;
            this.codeId = codeId;
        }

        @Override
        public View getSplashView() {
            if (view == null && context != null) {
                view = StandIn.adView(context, "iQiyi splash " + codeId);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null && !ended) {
                            listener.onAdClick();
                        }
                    }
                });
                StandIn.whenAttached(view, new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAdShow();
                        }
                        // The splash always ends after the fixed SPLASH_MILLIS, whatever timeout
                        // the slot set. It never reports onAdSkip, because the stub view has no
                        // skip control.
                        StandIn.MAIN.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!ended) {
                                    ended = true;
                                    if (listener != null) {
                                        listener.onAdTimeOver();
                                    }
                                }
                            }
                        }, SPLASH_MILLIS);
                    }
                });
            }
            return view;
        }

        @Override
        public void setSplashInteractionListener(IAdInteractionListener listener) {
            this.listener = listener;
        }
    }

    static final class NativeAd implements IQyNativeAd {
        private final Context context;
        private final String codeId;
        private final int index;
        private View adView;
        private Activity downloadActivity;
        private IQyAppDownloadListener downloadListener;
        private IQyVideoAdListener videoAdListener;
        private boolean rendered;

        NativeAd(Context context, String codeId, int index) {
            this.context = context;
            this.codeId = codeId;
            this.index = index;
        }

        @Override
        public String getTitle() {
            return "iQiyi ad " + codeId + " #" + index;
        }

        @Override
        public String getButtonText() {
            return "查看详情";
        }

        @Override
        public QyImage getIcon() {
            return new QyImage(StandIn.imageUrl("iqiyi", codeId, index, "icon"));
        }

        @Override
        public QyImage getCoverImage() {
            return new QyImage(StandIn.imageUrl("iqiyi", codeId, index, "cover"));
        }

        /** A 2:1 image ad. */
        @Override
        public int getTemplateType() {
            return 0;
        }

        /** Opens a web page. */
        @Override
        public int getClickThroughType() {
            return 0;
        }

        @Override
        public View getAdView() {
            if (adView == null && context != null) {
                adView = StandIn.adView(context, getTitle());
            }
            return adView;
        }

        @Override
        public void render() {
            rendered = true;
        }

        /**
         * Clicks on clickViews report onAdClicked, clicks on creativeViews onAdButtonClick, and the
         * dislike view onAdClose. The ad counts as shown once the container is on screen.
         */
        @Override
        public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                               View dislikeView, final IQyNativeAdInteractionListener listener) {
            if (listener == null) {
                return;
            }
            for (View v : clickViews != null ? clickViews : Collections.<View>emptyList()) {
                if (v != null) {
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onAdClicked(view, NativeAd.this);
                        }
                    });
                }
            }
            for (View v : creativeViews != null ? creativeViews : Collections.<View>emptyList()) {
                if (v != null) {
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onAdButtonClick(view, NativeAd.this);
                        }
                    });
                }
            }
            if (dislikeView != null) {
                dislikeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onAdClose(NativeAd.this);
                    }
                });
            }
            if (container != null) {
                StandIn.whenAttached(container, new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdShow(NativeAd.this);
                    }
                });
            }
        }

        @Override
        public void setActivityForDownloadApp(Activity activity) {
            this.downloadActivity = activity;
        }

        @Override
        public void setDownloadListener(IQyAppDownloadListener listener) {
            this.downloadListener = listener;
        }

        /** Kept; an image ad plays no video, so it is never called. */
        @Override
        public void setAppVideoAdListener(IQyVideoAdListener listener) {
            this.videoAdListener = listener;
        }
    }
}
