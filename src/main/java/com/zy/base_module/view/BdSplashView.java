package com.zy.base_module.view;

import android.content.Context;

/**
 * Splash container for the Baidu ad source ("baidu").
 */
public class BdSplashView extends SplashAdContainer {

    public BdSplashView(Context context) {
        super(context);
        adSource = "baidu";
    }
}
