package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import standin.StandIn;

/**
 * Stand-in for the Baidu Mobads SDK's SplashAd: loading builds the ad from its ad place id;
 * showing puts a plain view with the ad's title into the container and reports it presented.
 * A click on that view reports onAdClick. An ad priced under the bid floor is not filled.
 */
public class SplashAd {

    private final Context context;
    private final String adPlaceId;
    private final RequestParameters params;
    private final SplashInteractionListener listener;
    private String appSid;
    private int bidFloor;
    private boolean loaded;
    private String biddingResult;

    public SplashAd(Context context, String adPlaceId, RequestParameters params, SplashInteractionListener listener) {
        this.context = context;
        this.adPlaceId = adPlaceId;
        this.params = params;
        this.listener = listener;
    }

    public void setAppSid(String appSid) {
        this.appSid = appSid;
    }

    public void setBidFloor(int bidFloor) {
        this.bidFloor = bidFloor;
    }

    public String getECPMLevel() {
        return loaded ? String.valueOf(StandIn.price(adPlaceId)) : "";
    }

    /**
     * The bid outcome is only kept in a field that nothing reads, while the SDK reports the win or
     * loss back to its servers.
     */
    public void biddingSuccess(String secondPrice) {
        this.biddingResult = "win:" + secondPrice;
    }

    public void biddingFail(String reason) {
        this.biddingResult = "loss:" + reason;
    }

    /** Loads and caches the ad; show puts it on screen later. */
    public void load() {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (fill() && listener != null) {
                    listener.onCacheSuccess();
                }
            }
        });
    }

    public void loadAndShow(final ViewGroup container) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (fill()) {
                    present(container);
                }
            }
        });
    }

    public void show(final ViewGroup container) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (!loaded) {
                    if (listener != null) {
                        listener.onAdFailed("ad not loaded");
                    }
                    return;
                }
                present(container);
            }
        });
    }

    private boolean fill() {
        if (StandIn.isEmpty(adPlaceId)) {
            if (listener != null) {
                listener.onAdFailed("ad place id is empty");
            }
            return false;
        }
        if (StandIn.price(adPlaceId) < bidFloor) {
            if (listener != null) {
                listener.onAdFailed("no ad above bid floor " + bidFloor);
            }
            return false;
        }
        loaded = true;
        if (listener != null) {
            listener.onAdShowed();
        }
        return true;
    }

    private void present(ViewGroup container) {
        if (container == null) {
            if (listener != null) {
                listener.onAdFailed("container is null");
            }
            return;
        }
        View view = StandIn.adView(container.getContext(), "Baidu splash " + adPlaceId);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClick();
                }
            }
        });
        // The view stays in the container because no countdown or skip runs. So onAdDismissed is
        // never reported here, whereas the SDK removes the splash after its countdown and calls
        // it.
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null) {
            listener.onAdPresent();
        }
    }
}
