package com.umeng.union.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the Umeng union ad SDK's UMNativeLayout: the plain layout a native ad is bound to.
 */
public class UMNativeLayout extends FrameLayout {

    public UMNativeLayout(Context context) {
        super(context);
    }
}
