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

/**
 * 广告工厂接口，提供各种广告实例的创建。
 */
public interface AdFactory {

    /** 创建视频广告实例 */
    VideoAdController createFeedAd(Context context, String appId, String tag, String slot, ResultCallback callback);

    /** 创建图片广告实例 */
    BannerController createCardAd(Activity activity, String appId, String tag);
    /** 创建自渲染广告 */
    InterstitialController createSelfRenderAd(Activity activity, String appId, String tag);
    /** 创建 feed 模板广告 */
    FeedController createNativeExpressAd(Activity activity, String appId, String tag);

    /** 创建图片广告（带尺寸） */
    BannerController createCardAdWithData(Activity activity, SizeSpec size, String appId, String tag);
    /** 创建开屏广告 */
    SplashController createVideoAd(Activity activity, String appId, String tag);
    /** 创建 feed 模板广告（带尺寸和样式） */
    FeedController createNativeExpressWithData(Activity activity, SizeSpec size, NativeExpressAd.Style template, String appId, String tag);

    /** A native express ad whose data the binder puts into the caller's views. */
    FeedController createNativeExpressView(Activity activity, SizeSpec size, AdBinder binder, String appId, String tag);
}
