/*
 * Implements AdFactory by creating each ad controller, running its initializer and returning the
 * initialized object as the requested interface. Some parameter names differ from the interface's
 * names, but the values pass through in the same order.
 */
package ad.card;

import android.app.Activity;
import android.content.Context;

import callback.ResultCallback;
import ad.controller.BannerController;
import ad.controller.FeedController;
import ad.controller.InterstitialController;
import ad.controller.SplashController;
import ad.controller.VideoAdController;
import app.nativead.AdBinder;
import app.nativead.NativeExpressAd;
import app.nativead.SizeSpec;

import com.torbedor.ireader.zyadsdk.comm.managers.NativeExpressAdM;

/**
 * 默认广告工厂实现。
 */
public class DefaultAdFactory implements AdFactory {

    @Override
    public VideoAdController createFeedAd(Context context, String appId, String slotId, String pid, ResultCallback callback) {
        // RewardVideoAd2 also receives the result callback at init.
        return new RewardVideoAd2().init(context, appId, slotId, pid, callback);
    }

    @Override
    public BannerController createCardAd(Activity activity, String id, String pid) {
        // initSimple leaves the card without a size spec.
        return new ImageCardAd().initSimple(activity, id, pid);
    }

    @Override
    public InterstitialController createSelfRenderAd(Activity activity, String appId, String pid) {
        // init only stores values; loading starts with a later fetchAd call.
        return new CardAdLoader().init(activity, appId, pid);
    }

    @Override
    public FeedController createNativeExpressAd(Activity activity, String id, String pid) {
        return new NativeExpressAdM().initAdSimple(activity, id, pid);
    }

    @Override
    public BannerController createCardAdWithData(Activity activity, SizeSpec spec, String id, String pid) {
        return new ImageCardAd().init(activity, spec, id, pid);
    }

    @Override
    public SplashController createVideoAd(Activity activity, String appId, String keyName) {
        // Returns a SplashAd2 bound to the activity.
        return new SplashAd2().bindActivity(activity, appId, keyName);
    }

    @Override
    public FeedController createNativeExpressWithData(Activity activity, SizeSpec size, NativeExpressAd.Style style, String id, String pid) {
        return new NativeExpressAdM().initAd(activity, size, style, id, pid);
    }

    @Override
    public FeedController createNativeExpressView(Activity activity, SizeSpec size, AdBinder binder, String id, String pid) {
        NativeExpressAdM ad = new NativeExpressAdM();
        // The binder is set before initAd runs with a null style, so it is already in place during
        // initialization.
        ad.interactionListener = binder;
        return ad.initAd(activity, size, null, id, pid);
    }
}
