/*
 * Callback contract for binding native ad data, either on its own or onto a given view.
 */
package app.nativead;

import android.view.View;

import ad.model.NativeAdData2;

/**
 * 用于捆绑数据和View的回调
 */
public interface AdBinder {

    void bindAd(NativeAdData2 adData);

    /**
     * 绑定广告的数据到View
     */
    void bindAdToView(View adView, NativeAdData2 adData);
}
