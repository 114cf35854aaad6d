/*
 * Splash-ad container that takes all its behaviour from SplashAdContainer. The constructors chain
 * down to the three-argument super constructor. init is overridden with an empty body, and every
 * addView overload passes its arguments unchanged to the parent.
 */
package com.torbedor.we.valueadded.ssp.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zy.base_module.view.SplashAdContainer;

public class QttSplashView extends SplashAdContainer {


    public QttSplashView(@NonNull Context context) {
        // Chains with null attributes and then default style 0, so all three constructors reach
        // the same super call.
        this(context,null);
    }

    public QttSplashView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public QttSplashView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    /**
     * Any setup the parent's init would do is skipped whenever this method is invoked on this
     * view.
     */
    @Override
    public void init(Context context) {

    }



    @Override
    public void addView(View child) {
        super.addView(child);
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }

    @Override
    public void addView(View child, int width, int height) {
        super.addView(child, width, height);
    }

}
