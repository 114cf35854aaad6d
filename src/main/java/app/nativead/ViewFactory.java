/*
 * Maps a NativeExpressAd.Style to an ad view provider; only STYLE_TWZ, code 1, yields a
 * NativeAdView, and every other style returns null.
 */
package app.nativead;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * 根据Native接口中的Style参数返回对应的view
 */
public class ViewFactory {

    public static final int STYLE_TWZ_CODE             = 1;

    public AdViewProvider createView(WeakReference<Activity> activityRef, SizeSpec size, NativeExpressAd.Style style){
        switch (style.getValue()){

            case STYLE_TWZ_CODE:
                return new NativeAdView(activityRef, size);
        }
        return null;
    }

}
