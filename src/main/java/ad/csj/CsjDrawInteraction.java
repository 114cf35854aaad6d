/*
 * Receives the ad SDK's interaction events for one binding of a CsjDrawAd to a container. It
 * reports clicks and exposure on the ad and passes them to the renderer's listener. Each event
 * counts only while ViewValueCache's style entry for the container is this listener object.
 * Creative clicks go through a CsjDrawClickTask posted to HttpClient.MainThread2, and exposure is
 * reported at most once per instance.
 */
package ad.csj;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.zy.base_module.render.SelfRenderContainer;

import ad.net.HttpClient;
import ad.render.BaseAd;
import ad.util.ViewValueCache;

public class CsjDrawInteraction implements TTNativeAd.AdInteractionListener {
    /**
     * Set by the first onAdShow that passes the check, and later show events for this binding are
     * then ignored. Each bindContainer call creates a new instance, so each binding reports its
     * own exposure.
     */
    public boolean shown;
    public final CsjDrawAd owner;
    public final BaseAd.AdInteractionListener listener;
    public final SelfRenderContainer container;
    public final BaseAd.AdInteractionListener callback;

    public CsjDrawInteraction(CsjDrawAd csjDrawAd, BaseAd.AdInteractionListener adInteractionListener, SelfRenderContainer selfRenderContainer) {
        this.owner = csjDrawAd;
        this.listener = adInteractionListener;
        this.container = selfRenderContainer;
        this.callback = this.listener;
    }

    public static boolean isListenerActive(CsjDrawInteraction interaction) {
        return interaction.isActive();
    }

    private boolean isActive() {
        return ViewValueCache.getInstance().getStyle(this.container) == this.callback;
    }

    public void onAdClicked(View view, TTNativeAd tTNativeAd) {
        if (isActive()) {
            this.owner.reportClick();
            if (this.callback != null) {
                this.callback.onAdClicked(view, this.owner);
            }
        }
    }

    public void onAdCreativeClick(final View targetView, TTNativeAd ignoredTtNativeAd) {
        HttpClient.MainThread2.post(new CsjDrawClickTask(this, targetView));
    }

    public void onAdShow(TTNativeAd ignoredTtNativeAd) {
        // A show that arrives while inactive leaves the flag unset, so a later active show can
        // still report the exposure.
        if (isActive() && !this.shown) {
            this.shown = true;
            this.owner.reportExpose();
            if (this.listener != null) {
                this.listener.onAdShow(this.owner);
            }
        }
    }
}
