/*
 * Stand-in for the CSJ (Pangle) ad SDK's TTNativeAd: a self-rendered ad whose title, text, images
 * and price come from the request that loaded it. Registering views wires clicks and the show
 * callback the way the SDK does.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import standin.StandIn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TTNativeAd {

    final Context context;
    final String codeId;
    final int index;
    private final int width;
    private final int height;
    private final Map<String, Object> mediaExtraInfo = new HashMap<>();
    private View adView;
    Activity downloadActivity;
    TTAppDownloadListener downloadListener;

    TTNativeAd(Context context, AdSlot slot, int index) {
        this.context = context;
        this.codeId = slot.getCodeId();
        this.index = index;
        // With no accepted size in the slot, the image is a fixed 690 by 388, which getImageMode
        // reports as a large landscape image. The SDK instead takes these sizes from the served
        // creative.
        this.width = slot.getImgAcceptedWidth() > 0 ? slot.getImgAcceptedWidth() : 690;
        this.height = slot.getImgAcceptedHeight() > 0 ? slot.getImgAcceptedHeight() : 388;
        mediaExtraInfo.put("price", StandIn.price(codeId));
    }

    /**
     * The title, text and image URLs are built from the code id and index, where the SDK returns
     * the content it served.
     */
    public String getTitle() {
        return "CSJ ad " + codeId + " #" + index;
    }

    public String getDescription() {
        return "CSJ stand-in ad for code id " + codeId + ", number " + index;
    }

    public TTImage getIcon() {
        return new TTImage(108, 108, StandIn.imageUrl("csj", codeId, index, "icon"));
    }

    public List<TTImage> getImageList() {
        List<TTImage> images = new ArrayList<>(1);
        images.add(new TTImage(width, height, StandIn.imageUrl("csj", codeId, index, "image")));
        return images;
    }

    public int getImageMode() {
        return height > width ? TTAdConstant.IMAGE_MODE_VERTICAL_IMG : TTAdConstant.IMAGE_MODE_LARGE_IMG;
    }

    public int getInteractionType() {
        // The type is always browser, so these ads never take a download path, and the download
        // activity and listener are only held.
        return TTAdConstant.INTERACTION_TYPE_BROWSER;
    }

    public View getAdView() {
        if (adView == null && context != null) {
            adView = new FrameLayout(context);
        }
        return adView;
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtraInfo;
    }

    public void setActivityForDownloadApp(Activity activity) {
        this.downloadActivity = activity;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        this.downloadListener = listener;
    }

    /**
     * Clicks on clickViews report onAdClicked, clicks on creativeViews onAdCreativeClick. The ad
     * counts as shown once the container is on screen. The project passes the container as a
     * plain View, so that is the type taken here.
     */
    public void registerViewForInteraction(View container, List<View> clickViews, List<View> creativeViews,
                                           final AdInteractionListener listener) {
        for (View view : clickViews != null ? clickViews : Collections.<View>emptyList()) {
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAdClicked(v, TTNativeAd.this);
                        }
                    }
                });
            }
        }
        for (View view : creativeViews != null ? creativeViews : Collections.<View>emptyList()) {
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAdCreativeClick(v, TTNativeAd.this);
                        }
                    }
                });
            }
        }
        if (container == null || listener == null) {
            return;
        }
        final Runnable show = new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(TTNativeAd.this);
            }
        };
        if (container.isAttachedToWindow()) {
            StandIn.post(show);
        } else {
            container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    StandIn.post(show);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }
}
