/*
 * Base for self-rendered splash ad screens. The constructor builds a full-size RelativeLayout
 * holding, from bottom to top, a background image, a transparent click overlay and a
 * bottom-aligned button, and adds it to this container. applyConfig then takes the loaded ads and
 * reads the splash slot configuration to decide whether the overlay shows and whether the button
 * is shown and bound. Content inserted at child index 1 of rootLayout sits between the background
 * and the overlay.
 */
package com.torbedor.we.valueadded.ssp.core.splash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torbedor.utils.LOG;
import com.zy.base_module.render.SelfRenderContainer;

import ad.core2.SspAdManager;
import ad.config2.SlotCfg;
import ad.fetch.AbsSplashAd;
import ad.fetch.AdFetcher;
import ad.render.BaseAd;

import java.util.ArrayList;

import plugin.zhangyue.com.shortplay.R;

/**
 * 自渲染开屏广告展示页面基类
 */
public abstract class BaseRenderSplashView extends SelfRenderContainer {

    public final String logTag = "splash BaseRenderSplashView";

    public RelativeLayout rootLayout;

    // 背景图
    public ImageView backgroundImage;

    // 透明遮罩层（用于拦截点击事件）
    public FrameLayout clickOverlay;

    // 底部按钮
    public SplashBottomButtonView bottomButton;

    // 禁用遮罩，默认启用遮罩禁止点击
    public boolean overlayDisabled;

    /**
     * Called from the three-argument constructor, so every constructor builds these views before a
     * subclass constructor body runs. Child order sets drawing order: background at index 0,
     * overlay at 1, button at 2.
     */
    public void initViews(Context context) {
        rootLayout = new RelativeLayout(context);

        //背景图 用于填充底部
        backgroundImage = new ImageView(context);
        backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        rootLayout.addView(backgroundImage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                       ViewGroup.LayoutParams.MATCH_PARENT));

        backgroundImage.setBackgroundResource(R.drawable.splash_bg_group);

        //创建透明遮罩层 置顶 自渲染广告 不可点击
        clickOverlay = new FrameLayout(context);
        // The empty listener makes the overlay clickable, so while visible it consumes taps over
        // everything drawn beneath it.
        clickOverlay.setOnClickListener(v -> {});
        clickOverlay.setVisibility(View.GONE);
        rootLayout.addView(clickOverlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                    ViewGroup.LayoutParams.MATCH_PARENT));

        //创建底部按钮并底部对齐
        bottomButton = new SplashBottomButtonView(context);
        bottomButton.setVisibility(View.GONE);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        rootLayout.addView(bottomButton, buttonParams);

        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                              ViewGroup.LayoutParams.MATCH_PARENT));

        this.addView(rootLayout);
    }

    public void applyConfig(ArrayList<AbsSplashAd> splashAdList) {
        //样式配置
        SlotCfg splashCfg;

        if (SspAdManager.getStrategy("SCREEN") != null) {
            splashCfg = SspAdManager.getStrategy("SCREEN").getPosCfg();
        } else {
            splashCfg = null;
        }

        // With no SCREEN strategy or no slot config nothing changes: the overlay stays GONE and
        // the button stays hidden.
        if (splashCfg == null) {
            LOG.D(logTag, "配置为 null");
            return;
        }

        // 根据 subLabel 配置决定是否启用遮罩
        overlayDisabled = "YES".equalsIgnoreCase(splashCfg.subLabel);

        // 决定是否启用遮罩（只有明确配置为 YES 时才禁用遮罩）
        if (!overlayDisabled) {
            clickOverlay.setVisibility(View.VISIBLE);
        } else {
            clickOverlay.setVisibility(View.GONE);
        }

        // The button depends on the first ad only. It is shown when that ad supports the skip
        // flag, is an AdFetcher with ad data, tagText equals YES, and the config's tags contain
        // the ad's channel name.
        if (splashAdList != null && splashAdList.size() > 0) {
            AbsSplashAd splash = splashAdList.get(0);
            if (splash == null || !splash.supportsSkipFlag() || !(splash instanceof AdFetcher)) {
                return;
            }
            BaseAd adData = ((AdFetcher) splash).getAdData();
            if (adData == null) {
                return;
            }

            // 配置文案
            if ("YES".equalsIgnoreCase(splashCfg.tagText)) {
                String channelName = adData.getAdFrom();
                // Image mode 112 replaces the source name with ssp, so such an ad matches only
                // when the tags contain ssp.
                if (adData.getImageMode() == 112) {
                    channelName = "ssp";
                }

                if (splashCfg.tags != null && splashCfg.tags.contains(channelName)) {
                    // 显示底部按钮
                    bottomButton.setVisibility(View.VISIBLE);
                    bottomButton.bind(splashCfg);
                }
            }
        }
    }

    public BaseRenderSplashView(@NonNull Context context) {
        this(context, null);
    }

    public BaseRenderSplashView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseRenderSplashView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

}
