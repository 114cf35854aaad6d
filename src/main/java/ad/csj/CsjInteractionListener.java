/*
 * Receives the SDK click and show callbacks for one CsjFeedAd2 binding and passes them on to the
 * owner's reporting methods and to the app-level listener. Each callback first checks by identity
 * that the ViewValueCache style entry for the container is still this binding's listener, so
 * events from an older binding are dropped.
 */
package ad.csj;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.zy.base_module.render.SelfRenderContainer;

import ad.render.BaseAd;
import ad.util.ViewValueCache;
import ad.net.HttpClient;

public class CsjInteractionListener implements TTNativeAd.AdInteractionListener {

    public final CsjFeedAd2 owner;
    public final BaseAd.AdInteractionListener interactionListener;
    public final SelfRenderContainer container;
    public final BaseAd.AdInteractionListener listener;

    /**
     * Set by the first accepted onAdShow and never reset.
     */
    public boolean shown;

    public CsjInteractionListener(CsjFeedAd2 owner, BaseAd.AdInteractionListener interactionListener, SelfRenderContainer container) {
        this.owner = owner;
        this.interactionListener = interactionListener;
        this.container = container;
        // listener and interactionListener always hold the same reference, and isCurrentAd uses
        // listener as the identity key.
        this.listener = this.interactionListener;

    }

    // only react while this listener is still the one bound to the container
    private boolean isCurrentAd() {
        return ViewValueCache.getInstance().getStyle(container) == listener;
    }

    @Override
    public void onAdClicked(final View view, final TTNativeAd ad) {
        if (isCurrentAd()) {
            owner.reportClick();
            if (listener != null) {
                listener.onAdClicked(view, owner);
            }
        }
    }

    @Override
    public void onAdCreativeClick(final View view, final TTNativeAd ad) {
        // The check and the forwarding run later, inside the posted Runnable, so whether the ad is
        // still current is decided at that point, not at click time. onAdClicked, by contrast,
        // runs synchronously.
        HttpClient.MainThread2.post(new Runnable() {
            @Override
            public void run() {
                if (isCurrentAd()) {
                    owner.reportClick();
                    if (interactionListener != null) {
                        interactionListener.onAdCreativeClick(view, owner);
                    }
                }
            }
        });

    }

    @Override
    public void onAdShow(TTNativeAd ad) {
        if (isCurrentAd()) {
            // Exposure is reported and onAdShow fires at most once per listener instance, that is,
            // once per bindContainer call.
            if (!shown) {
                shown = true;
                owner.reportExpose();
                if (interactionListener != null) {
                    interactionListener.onAdShow(owner);
                }
            }
        }
    }
}
