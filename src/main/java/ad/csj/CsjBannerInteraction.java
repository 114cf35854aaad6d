/*
 * Receives the ad SDK's interaction events for one binding of a CsjBannerAd to a container. It
 * turns them into report calls on the ad and calls on the renderer's listener. Each event is
 * handled only while ViewValueCache's style entry for the container is this binding's listener
 * object, so events from an older binding of a reused container are dropped. Plain clicks are
 * handled at once, while creative clicks are posted as a CsjBannerClickTask to run later on
 * HttpClient.MainThread2.
 */
package ad.csj;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.zy.base_module.render.SelfRenderContainer;

import ad.net.HttpClient;
import ad.render.BaseAd;
import ad.util.ViewValueCache;

public class CsjBannerInteraction implements TTNativeAd.AdInteractionListener {
    public final CsjBannerAd owner;
    public final BaseAd.AdInteractionListener listener;
    public final SelfRenderContainer container;
    /**
     * This is the same object as listener, and isActive compares against this field.
     */
    public final BaseAd.AdInteractionListener callback;

    public CsjBannerInteraction(CsjBannerAd csjBannerAd, BaseAd.AdInteractionListener adInteractionListener, SelfRenderContainer selfRenderContainer) {
        this.owner = csjBannerAd;
        this.listener = adInteractionListener;
        this.container = selfRenderContainer;
        this.callback = this.listener;
    }

    public static boolean isListenerActive(CsjBannerInteraction interaction) {
        return interaction.isActive();
    }

    private boolean isActive() {
        // With a null listener, this passes only when the cache returns null for the container.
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
        HttpClient.MainThread2.post(new CsjBannerClickTask(this, targetView));
    }

    public void onAdShow(TTNativeAd tTNativeAd) {
        // There is no shown flag here, unlike CsjDrawInteraction, so every show event that passes
        // the check reports an exposure again.
        if (isActive()) {
            this.owner.reportExpose();
            if (this.listener != null) {
                this.listener.onAdShow(this.owner);
            }
        }
    }
}
