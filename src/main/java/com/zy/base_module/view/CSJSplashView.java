package com.zy.base_module.view;

import android.content.Context;

/**
 * Splash container for the CSJ ad source ("csj").
 */
public class CSJSplashView extends SplashAdContainer {

    public CSJSplashView(Context context) {
        super(context);
        adSource = "csj";
    }
}
