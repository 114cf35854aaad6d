package com.zy.base_module.view;

import android.content.Context;

/**
 * Splash container for the Fenglan ad source ("fenglanSDK").
 */
public class FLSplashView extends SplashAdContainer {

    public FLSplashView(Context context) {
        super(context);
        adSource = "fenglanSDK";
    }
}
