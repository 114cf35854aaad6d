/*
 * Self-rendered splash screen that shows one to three ads at once. applyConfig sorts the usable
 * ads into horizontal and vertical slots and picks a layout from the counts. It either embeds a
 * single SelfRenderSplashView or inserts a combined layout built by SplashLayouts and binds each
 * slot's ad to its views. The attach and detach callbacks then rebind the slots and release the
 * ads. The Context stored at construction is cast to Activity for every binding call, so the view
 * needs an Activity context.
 */
package com.torbedor.we.valueadded.ssp.core.splash;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torbedor.utils.LOG;

import ad.fetch.AbsSplashAd;
import ad.fetch.AdFetcher;
import ad.render.BaseAd;
import ad.util.AdUtil;

import app.splash.SplashItem;
import app.splash.SplashLayouts;

import java.util.ArrayList;
import java.util.List;

/**
 * 自渲染开屏广告组合展示页面
 */
public class GroupRenderSplashView extends BaseRenderSplashView {

    public static final String LOG_TAG = "splash GroupRenderSplashView";

    /**
     * Holds at most three slots, filled in applyConfig in list order. Each slot carries the ad
     * data, its material, the container it binds to, its view list, and isHighlighted, which is
     * true for vertical-style slots.
     */
    public final List<SplashItem> adSlots = new ArrayList<>();

    //组合样式 如果是单个广告 不用组合只用 base中的组件 减少重复
    public boolean isSingleAdMode = false;

    public GroupRenderSplashView(Context context) {
        this(context, null);
    }

    public GroupRenderSplashView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public GroupRenderSplashView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // setContext runs after the parent constructor, so the context field is still null while
        // BaseRenderSplashView builds its views; those views use the constructor argument instead.
        setContext(context);
    }

    /**
     * Null only if the constructor got a null context; every bind call casts it to Activity.
     */
    public Context context;

    /**
     * Runs on each attach. For the combined layouts only, it binds every slot that has ad data to
     * its container and view list, then calls onAdAttached with null. In single-ad mode it does
     * nothing beyond logging.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        LOG.D(LOG_TAG, "onAttachedToWindow");
        //这个组件需要自己注册到容器
        if (isSingleAdMode) {
            return;
        }
        if (adSlots == null) {
            return;
        }
        for (int i = 0; i < adSlots.size(); i++) {
            SplashItem splashItem = adSlots.get(i);

            if (splashItem != null) {

                if (splashItem.adData != null) {
                    splashItem.adData.bindContainer((Activity) context, splashItem.container, splashItem.viewList, new ArrayList<View>(), splashItem.adMaterial);
                    splashItem.adData.onAdAttached(null);
                }
            }

        }
    }

    /**
     * Runs for every slot regardless of mode: it clears the slot's view list, drops its container
     * and releases its ad.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LOG.D(LOG_TAG, "onDetachedFromWindow");
        if (adSlots == null) {
            return;
        }
        for (int i = 0; i < adSlots.size(); i++) {
            SplashItem splashItem = adSlots.get(i);
            if (splashItem != null) {
                splashItem.viewList.clear();
                splashItem.container = null;
                if (splashItem.adData != null) {
                    splashItem.adData.release();
                }
            }

        }
    }

    @Override
    public void applyConfig(ArrayList<AbsSplashAd> splashAdList) {
        super.applyConfig(splashAdList);
        BaseAd adData = null;
        if (splashAdList == null || splashAdList.size() == 0) {
            return;
        }

        int hLayoutCount = 0;

        int vLayoutCount = 0;

        // Example: four ads styled vertical, vertical, vertical, horizontal give two vertical
        // slots, skip the third vertical and take the horizontal one. That makes h = 1 and v = 2,
        // so the horizontal-with-banner layout is built.
        for (int i = 0; i < splashAdList.size(); i++) {
            AbsSplashAd splash = splashAdList.get(i);

            // Ads that do not support the skip flag, are not AdFetcher instances or have no ad
            // data never take a slot.
            if (!splash.supportsSkipFlag()) {
                continue;
            }

            if (splash instanceof AdFetcher) {
                AdFetcher adFetchSplash = (AdFetcher) splash;
                adData = adFetchSplash.getAdData();
                if (adData == null) {
                    continue;
                }

                // Checked only for ads that pass the filters above, so the loop stops as soon as a
                // fourth usable ad appears.
                if (adSlots.size() >= 3) {
                    break;
                }

                SplashItem sp = new SplashItem();

                SelfRenderSplashView.SplashStyle style = resolveStyle(adData);
                if (SelfRenderSplashView.SplashStyle.HORIZONTAL_STYLE == style) {
                    // Up to two horizontal slots are taken. Extra horizontal ads are skipped, and
                    // the loop keeps looking for vertical ones.
                    if (hLayoutCount < 2) {
                        hLayoutCount = hLayoutCount + 1;
                        sp.isHighlighted = false;
                    } else {
                        //横的满了 跳过不补充
                        continue;
                    }

                } else {
                    //竖的样式少于等于1 补充进来
                    if (vLayoutCount <= 1) {
                        vLayoutCount = vLayoutCount + 1;
                        sp.isHighlighted = true;
                    } else {
                        //竖的满了 跳过不补充
                        continue;
                    }
                }

                sp.adData = adData;
                sp.adMaterial = adFetchSplash.getAdMaterial();
                adSlots.add(sp);

            }

        }

        // With at most three slots and at most two of each style, the counts allow eight pairs.
        // All but 0 and 0 have a branch; with no usable ad, nothing is added to rootLayout.
        isSingleAdMode = false;
        // A lone vertical or lone horizontal ad is shown by an embedded SelfRenderSplashView given
        // the whole list. It is added last, which puts it above the overlay and button in drawing
        // order.
        if (hLayoutCount == 0 && vLayoutCount == 1) {
            //竖屏单独的样式
            isSingleAdMode = true;
            SelfRenderSplashView _SelfRenderSplashView = new SelfRenderSplashView(context);
            _SelfRenderSplashView.applyConfig(splashAdList);
            rootLayout.addView(_SelfRenderSplashView);
            if (bottomButton != null) {
                //移除底部按钮 自渲染有
                bottomButton.setVisibility(GONE);
            }
            LOG.d(LOG_TAG + "：一竖");
        } else if (hLayoutCount == 0 && vLayoutCount == 2) {
            //构建两竖layout组合
            View listLayout = SplashLayouts.buildHorizontalPair(context, adSlots);
            // Index 1 puts the combined layout above the background and below the click overlay
            // and bottom button.
            rootLayout.addView(listLayout, 1);
            LOG.d(LOG_TAG + "：两竖");
        } else if (hLayoutCount == 1 && vLayoutCount == 0) {

            //横屏单独的样式
            isSingleAdMode = true;
            SelfRenderSplashView _SelfRenderSplashView = new SelfRenderSplashView(context);
            _SelfRenderSplashView.applyConfig(splashAdList);
            if (bottomButton != null) {
                //移除底部按钮 自渲染有
                bottomButton.setVisibility(GONE);
            }
            rootLayout.addView(_SelfRenderSplashView);
            LOG.d(LOG_TAG + "：一横");
        } else if (hLayoutCount == 1 && vLayoutCount == 1) {
            View listLayout = SplashLayouts.buildStackedLayout(context, adSlots);
            rootLayout.addView(listLayout, 1);
            LOG.d(LOG_TAG + "：一竖一横");
        } else if (hLayoutCount == 1 && vLayoutCount == 2) {
            //构建一横两竖组合
            View listLayout = SplashLayouts.buildHorizontalWithBanner(context, adSlots);
            rootLayout.addView(listLayout, 1);
            LOG.d(LOG_TAG + "：两竖一横");
        } else if (hLayoutCount == 2 && vLayoutCount == 0) {
            //构建两横layout组合
            View listLayout = SplashLayouts.buildVerticalList(context, adSlots);
            rootLayout.addView(listLayout, 1);
            LOG.d(LOG_TAG + "：两横");
        } else if (hLayoutCount == 2 && vLayoutCount == 1) {
            View listLayout = SplashLayouts.buildMixedLayout(context, adSlots);
            rootLayout.addView(listLayout, 1);
            LOG.d(LOG_TAG + "：两横一竖");
        }
        //注册 视图组合只注册一次
        if (!isSingleAdMode) {

            for (int i = 0; i < adSlots.size(); i++) {
                SplashItem splashOuterAdItem = adSlots.get(i);
                if (splashOuterAdItem != null) {

                    if (splashOuterAdItem.adData != null) {
                        if (i == 0) {
                            splashOuterAdItem.container = this;
                            if (bottomButton != null) {
                                //底部按钮注册为兜底者
                                if (bottomButton.getTextView() != null) {
                                    splashOuterAdItem.viewList.add(bottomButton.getTextView());
                                }
                                if (bottomButton.getShakeView() != null) {
                                    splashOuterAdItem.viewList.add(bottomButton.getShakeView());
                                }
                            }

                            if (overlayDisabled) {
                                //遮罩不拦截 全局点击
                                splashOuterAdItem.viewList.add(rootLayout);
                            }
                        }
                        // All of the listener's video callbacks are empty, so video start, load
                        // and completion are not acted on here.
                        splashOuterAdItem.adData.bindView((Activity) context, splashOuterAdItem.container, splashOuterAdItem.viewList, new ArrayList<View>(), splashOuterAdItem.adMaterial,
                                                          new BaseAd.AdLoadListener() {
                                                              @Override
                                                              public void onVideoStart(BaseAd ad) {

                                                              }

                                                              @Override
                                                              public void onVideoLoaded(BaseAd ad) {

                                                              }

                                                              @Override
                                                              public void onVideoCompleted(BaseAd ad) {

                                                              }
                                                          });
                    }
                }

            }
        }

    }

    /**
     * Modes 103 and 106 always map to VERTICAL_STYLE. Modes 100, 105 and 108 compare the parsed
     * width and height: taller than wide maps to VERTICAL_STYLE, and equal or wider maps to
     * HORIZONTAL_STYLE, as the bid's winner styles and SelfRenderSplashView do. Every other mode
     * is HORIZONTAL_STYLE.
     */
    public SelfRenderSplashView.SplashStyle resolveStyle(BaseAd adData) {
        SelfRenderSplashView.SplashStyle style = SelfRenderSplashView.SplashStyle.HORIZONTAL_STYLE;
        //图片类型处理
        switch (adData.getImageMode()) {
            // Example: width 720 and height 1280 give VERTICAL_STYLE, while 1280 by 720 or 720 by
            // 720 give HORIZONTAL_STYLE.
            case 100:
                //宽是否 大于 高 横计算
                int width = AdUtil.parseIntSafe(adData.getImageWidth());
                int height = AdUtil.parseIntSafe(adData.getImageHeight());
                if (height > width) {
                    style = SelfRenderSplashView.SplashStyle.VERTICAL_STYLE;
                } else {
                    style = SelfRenderSplashView.SplashStyle.HORIZONTAL_STYLE;
                }
                break;
            case 103:
                style = SelfRenderSplashView.SplashStyle.VERTICAL_STYLE;
                break;
            case 105:
            case 108:
                //按宽高比较 横计算
                width = AdUtil.parseIntSafe(adData.getImageWidth());
                height = AdUtil.parseIntSafe(adData.getImageHeight());
                if (height > width) {
                    style = SelfRenderSplashView.SplashStyle.VERTICAL_STYLE;
                } else {
                    style = SelfRenderSplashView.SplashStyle.HORIZONTAL_STYLE;
                }
                break;
            case 106:
                style = SelfRenderSplashView.SplashStyle.VERTICAL_STYLE;
                break;
            default:
                style = SelfRenderSplashView.SplashStyle.HORIZONTAL_STYLE;
                break;
        }
        return style;
    }

    /**
     * A null context is logged and ignored, and the field keeps its current value.
     */
    public void setContext(Context context) {
        if (context == null) {
            LOG.D(LOG_TAG, "context null");
            return;
        }
        this.context = context;
    }
}
