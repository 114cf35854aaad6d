/*
 * Splash ad container that subclasses SplashAdContainer without changing its behavior. The two
 * shorter constructors chain down to the three-argument one, which passes straight to the parent,
 * and every addView overload forwards its arguments unchanged to the parent's version.
 */
package com.torbedor.we.valueadded.ssp.core.engine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zy.base_module.view.SplashAdContainer;

public class APSplashView extends SplashAdContainer {

    /**
     * Chains through the two-argument constructor with null attributes, then to the three-argument
     * one with a default style of 0.
     */
    public APSplashView(@NonNull Context context) {
        this(context, null);
    }

    @Override
    public void addView(View child) {
        super.addView(child);

    }

    public APSplashView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
    }

    public APSplashView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Overridden with an empty body, so this class adds no child views of its own here.
     */
    @Override
    public void initView(Context context) {

    }

    @Override
    public void addView(View child, int width, int height) {
        super.addView(child, width, height);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }
}
