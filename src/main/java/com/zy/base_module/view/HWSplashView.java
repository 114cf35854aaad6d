package com.zy.base_module.view;

import android.content.Context;

/**
 * Splash container for the Huawei ad source ("pps").
 */
public class HWSplashView extends SplashAdContainer {

    public HWSplashView(Context context) {
        super(context);
        adSource = "pps";
    }
}
