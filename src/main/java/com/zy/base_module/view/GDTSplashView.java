package com.zy.base_module.view;

import android.content.Context;

/**
 * Splash container for the GDT ad source ("gdt").
 */
public class GDTSplashView extends SplashAdContainer {

    public GDTSplashView(Context context) {
        super(context);
        adSource = "gdt";
    }
}
