/*
 * Wraps a BaseAd listener as the TTNativeAd interaction listener for one bind of a CsjSelfRenderAd
 * to a container. Each callback first checks that ViewValueCache still maps the container's style
 * to the wrapped listener, so events from an older bind are dropped once the container is bound
 * again. Plain clicks are reported and forwarded at once. Creative clicks are handed to
 * HttpClient.MainThread2 as a ClickDispatchTask, which repeats the check when it runs.
 */
package ad.csj;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.zy.base_module.render.SelfRenderContainer;

import ad.render.BaseAd;
import ad.util.ViewValueCache;
import ad.net.HttpClient;

public class CsjAdInteractionListener implements TTNativeAd.AdInteractionListener {

    public final BaseAd.AdInteractionListener listener;
    public final CsjSelfRenderAd owner;
    /**
     * Makes exposure reported at most once per listener instance, even if onAdShow fires again.
     */
    public boolean shown;
    public final SelfRenderContainer container;
    public final BaseAd.AdInteractionListener adListener;

    public CsjAdInteractionListener(CsjSelfRenderAd ad, BaseAd.AdInteractionListener listener, SelfRenderContainer container){
        this.owner = ad;
        this.listener = listener;
        this.container = container;
        adListener = this.listener;
    }

    // Only the listener currently bound to the container may report events.
    private boolean isActiveListener() {
        return ViewValueCache.getInstance().getStyle(container) == adListener;
    }

    @Override
    public void onAdClicked(View view, TTNativeAd ad) {
        if (isActiveListener()) {
            owner.reportClick();
            if (adListener != null) {
                adListener.onAdClicked(view, owner);
            }
        }

    }

    @Override
    public void onAdCreativeClick(View view, TTNativeAd ad) {
        HttpClient.MainThread2.post(new ClickDispatchTask(this, view));
    }

    @Override
    public void onAdShow(TTNativeAd ad) {
        if (isActiveListener() && !shown) {
            shown = true;
            owner.reportExpose();
            if (listener != null) {
                listener.onAdShow(owner);
            }
        }
    }

    public static boolean isValid(CsjAdInteractionListener listener) {
       return listener.isActiveListener();
    }
}
