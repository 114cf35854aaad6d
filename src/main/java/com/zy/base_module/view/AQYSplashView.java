package com.zy.base_module.view;

import android.content.Context;

/**
 * Splash container for the iQIYI ad source ("aiqiyi").
 */
public class AQYSplashView extends SplashAdContainer {

    public AQYSplashView(Context context) {
        super(context);
        adSource = "aiqiyi";
    }
}
