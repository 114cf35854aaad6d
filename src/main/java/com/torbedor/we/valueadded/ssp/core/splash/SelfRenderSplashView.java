/*
 * Renders a splash ad in code on top of the inherited rootLayout and connects it to the ad SDK.
 * applyConfig picks the first usable fetched ad and passes it to bindAd. bindAd records the ad and
 * listener, collects clickable views from config and the bottom button, picks one of two layouts
 * from the image mode and size, and inserts that layout into rootLayout. It then loads text, icon
 * and main image and calls bindView. The layout builders create the fields bindAd writes to, so a
 * builder must run before the text and image steps. Attach re-binds the stored ad to this
 * container, and detach releases it.
 */
package com.torbedor.we.valueadded.ssp.core.splash;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.app.PluginRely;
import com.torbedor.utils.LOG;
import com.torbedor.we.valueadded.ssp.core.view.FixRatioRoundImageView;

import ad.config2.KeyValue;
import ad.config2.SlotCfg;
import ad.core2.SspAdManager;
import ad.fetch.AbsSplashAd;
import ad.fetch.AdFetcher;
import ad.image.ImageCache;
import ad.render.BaseAd;
import ad.util.AdUtil;
import ad.util.CommonUtils;

import app.splash.DrawableFactory;

import java.util.ArrayList;
import java.util.List;

import plugin.zhangyue.com.shortplay.R;

public class SelfRenderSplashView extends BaseRenderSplashView {
    public static final String TAG = "splash SelfRenderSplashView";

    /**
     * Set in initView. It is cast to Activity for createAdView, bindView and bindContainer, so it
     * must be an Activity whenever an ad is bound or attached.
     */
    public Context hostContext;

    public FixRatioRoundImageView iconImage;
    /**
     * mainImage, imageContainer, titleView and descView are replaced by whichever layout builder
     * bindAd calls. textPanel is set only by buildHorizontalLayout, because buildVerticalLayout
     * uses a local variable of the same name.
     */
    public TextView titleView;
    public TextView descView;
    public FixRatioRoundImageView mainImage;
    public FixRatioRoundFrameLayout imageContainer;
    public LinearLayout textPanel;
    /**
     * bindAd stores this before its config check, so the attach and detach hooks use it even when
     * bindAd returns early.
     */
    public BaseAd adItem;
    public BaseAd.AdInteractionListener adListener;
    /**
     * Views passed to bindView and bindContainer as click targets. bindAd only appends, so each
     * call adds to whatever earlier calls left here.
     */
    public final List<View> clickableViews = new ArrayList<>();

    public SelfRenderSplashView(Context context) {
        this(context, null);
    }

    public SelfRenderSplashView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelfRenderSplashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LOG.D(TAG, "onDetachedFromWindow");
        if (adItem != null) {
            adItem.release();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        LOG.D(TAG, "onAttachedToWindow");
        // On every attach the stored ad is bound again to this container with the collected
        // clickable views and the stored listener. It is then told it is attached, with a null
        // argument.
        if (adItem != null){
            adItem.bindContainer((Activity) hostContext, this,
                    clickableViews, new ArrayList<>(), adListener);
            adItem.onAdAttached(null);
        }
    }

    @Override
    public void applyConfig(ArrayList<AbsSplashAd> ads) {
        super.applyConfig(ads);
        try {
            // Scans in order and binds only the first entry that is non-null, reports
            // supportsSkipFlag and is an AdFetcher; the break stops at that entry. getAdMaterial
            // is passed as the interaction listener. Exceptions are logged, and any partly built
            // views stay in place.
            if (ads != null && ads.size() > 0) {
                for (int index = 0; index < ads.size(); index++) {
                    AbsSplashAd item = ads.get(index);
                    if (item != null && item.supportsSkipFlag() && item instanceof AdFetcher) {
                        AdFetcher ad = (AdFetcher) item;
                        bindAd(ad.getAdData(), ad.getAdMaterial());
                        break;
                    }
                }
            }
        } catch (Exception e) {
            LOG.e(TAG, e);
        }
    }

    /**
     * 获取纵向布局
     */
    public RelativeLayout buildHorizontalLayout(Context context) {
        // Used for VERTICAL_STYLE. Builds a layout centered in its parent with 57 dp side margins
        // and a 72 dp top margin. It holds a rounded 9:16 image strip with the text panel over its
        // bottom.
        RelativeLayout layout = new RelativeLayout(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(CommonUtils.dipToPx(context, 57), CommonUtils.dipToPx(context, 72), CommonUtils.dipToPx(context, 57), 0);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.setLayoutParams(lp);
        // 图片
        RelativeLayout imageStrip = new RelativeLayout(context);
        // The value named height is the strip width: display width minus the layout's padding and
        // both side margins. The strip height is that width times 16/9. For example, 738 px wide
        // gives 738 / 9 * 16 = 1312 px.
        float height = PluginRely.getDisplayWidth() - layout.getPaddingLeft() - layout.getPaddingRight() - lp.leftMargin - lp.rightMargin;
        imageStrip.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (height / 9f * 16)));
        mainImage = new FixRatioRoundImageView(context);
        mainImage.setCornerRadius(CommonUtils.dipToPx(context, 15));
        mainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The same params object sizes both mainImage and imageContainer. A media view added to
        // the container therefore covers the same area as the image, and draws over it because it
        // is added later.
        ViewGroup.LayoutParams imageLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (height / 9f * 16));
        mainImage.setLayoutParams(imageLp);
        imageStrip.addView(mainImage);
        // 圆角广告视图
        imageContainer = new FixRatioRoundFrameLayout(context);
        imageContainer.setCornerRadii(CommonUtils.dipToPx(context, 15),
                CommonUtils.dipToPx(context, 15),
                CommonUtils.dipToPx(context, 15),
                CommonUtils.dipToPx(context, 15));
        imageStrip.addView(imageContainer, imageLp);
        // 圆角蒙层
        FixRatioRoundFrameLayout coverStrip = new FixRatioRoundFrameLayout(context);
        coverStrip.setCornerRadii(CommonUtils.dipToPx(context, 15),
                CommonUtils.dipToPx(context, 15),
                CommonUtils.dipToPx(context, 15),
                CommonUtils.dipToPx(context, 15));
        // imageStrip is wrapped in a second rounded frame with the same 15 dp radii before being
        // added to the layout.
        coverStrip.addView(imageStrip);
        layout.addView(coverStrip);
        textPanel = new LinearLayout(context);
        textPanel.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams textPanelLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textPanelLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        textPanel.setBackground(context.getResources().getDrawable(R.drawable.splash_render_corner_bg));
        textPanel.setLayoutParams(textPanelLp);
        // The text panel is added to imageStrip after the image and the container, so it draws
        // over their bottom edge.
        imageStrip.addView(textPanel);
        // 标题
        titleView = new TextView(context);
        titleView.setTextColor(context.getResources().getColor(R.color.color_D9FFFFFF));
        titleView.setTextSize(16);
        titleView.setMaxLines(1);
        titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        LinearLayout.LayoutParams titleViewLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleViewLp.setMargins(CommonUtils.dipToPx(context, 16),
                CommonUtils.dipToPx(context, 16),
                CommonUtils.dipToPx(context, 16), 0);
        titleView.setLayoutParams(titleViewLp);
        textPanel.addView(titleView);
        // 描述
        descView = new TextView(context);
        descView.setTextColor(context.getResources().getColor(R.color.color_8CFFFFFF));
        descView.setTextSize(14);
        descView.setMaxLines(2);
        LinearLayout.LayoutParams descViewLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        descViewLp.setMargins(CommonUtils.dipToPx(context, 16),
                CommonUtils.dipToPx(context, 6),
                CommonUtils.dipToPx(context, 16),
                CommonUtils.dipToPx(context, 16));
        textPanel.addView(descView, descViewLp);
        return layout;
    }

    /**
     * Called from the constructor after super. rootLayout must already exist at that point, since
     * the icon is added to it here. The icon sits at the bottom-left with 8 dp left and bottom
     * margins and an 8 dp corner radius.
     */
    public void initView(Context context) {
        if (context == null) {
            LOG.D(TAG, "context null");
            return;
        }
        hostContext = context;
        iconImage = new FixRatioRoundImageView(context);
        iconImage.setCornerRadius(CommonUtils.dipToPx(context, 8));
        RelativeLayout.LayoutParams iconImageLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconImageLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        iconImageLp.setMargins(CommonUtils.dipToPx(context, 8), 0, 0, CommonUtils.dipToPx(context, 8));
        iconImage.setLayoutParams(iconImageLp);
        rootLayout.addView(iconImage, iconImageLp);
        LOG.D(TAG, "end initView");
    }

    /**
     * 展示广告
     */
    public void bindAd(BaseAd data, BaseAd.AdInteractionListener adListener) {
        // A null ad returns before anything is stored.
        if (data == null) {
            LOG.D(TAG, "数据 null");
            return;
        }
        adItem = data;
        this.adListener = adListener;
        SlotCfg cfg = null;
        // The position config of the SCREEN strategy is required. Without it the method returns
        // after storing the ad and listener, with no layout built and nothing bound.
        if (SspAdManager.getStrategy("SCREEN") != null){
            cfg = SspAdManager.getStrategy("SCREEN").getPosCfg();
        }
        if (cfg == null) {
            LOG.D(TAG, "配置为 null");
            return;
        }
        // A subLabel of YES, in any letter case, makes the whole rootLayout a click target.
        if ("YES".equalsIgnoreCase(cfg.subLabel)) {
            clickableViews.add(rootLayout);
        }
        // The bottom button, its text view and its shake view are added when present; null parts
        // are skipped.
        if (bottomButton != null) {
            if (bottomButton.getTextView() != null) {
                clickableViews.add(bottomButton.getTextView());
            }
            if (bottomButton.getShakeView() != null) {
                clickableViews.add(bottomButton.getShakeView());
            }
            clickableViews.add(bottomButton);
        }
        SplashStyle type = SplashStyle.HORIZONTAL_STYLE;
        // Modes 100, 108 and 105 choose by size: a parsed height greater than the width gives
        // VERTICAL_STYLE. For example, 1920 high by 1080 wide is vertical, while equal sizes stay
        // horizontal. Modes 103 and 106 are always vertical, and all other modes are horizontal.
        switch (adItem.getImageMode()) {
            case 100:
            case 108:
            case 105:
                if (AdUtil.parseIntSafe(adItem.getImageHeight()) > AdUtil.parseIntSafe(adItem.getImageWidth())){
                    type = SplashStyle.VERTICAL_STYLE;
                }else {
                    type = SplashStyle.HORIZONTAL_STYLE;
                }
                break;
            case 103:
            case 106:
                type = SplashStyle.VERTICAL_STYLE;
                break;
            default:
                type = SplashStyle.HORIZONTAL_STYLE;
                    break;
        }
        // VERTICAL_STYLE uses buildHorizontalLayout and HORIZONTAL_STYLE uses buildVerticalLayout.
        // The result is inserted at index 1 of rootLayout, above its first child and below later
        // ones. Every view field written later in this method comes from this step.
        if (type == SplashStyle.VERTICAL_STYLE) {
            if (rootLayout != null && rootLayout.getContext() != null) {
                rootLayout.addView(buildHorizontalLayout(rootLayout.getContext()), 1);
            }
        } else {
            if (rootLayout != null && rootLayout.getContext() != null) {
                rootLayout.addView(buildVerticalLayout(rootLayout.getContext()), 1);
            }
        }

        // For modes 102, 103, 104 and 112 the ad's own view is registered as the media view and
        // placed in imageContainer above mainImage. The textPanel field is non-null here only
        // after buildHorizontalLayout, so only that layout has its panel background swapped.
        if (adItem.getImageMode() == 102
                || adItem.getImageMode() == 104
                || adItem.getImageMode() == 103
                || adItem.getImageMode() == 112) {
            View videoView = data.createAdView((Activity) hostContext);
            data.setMediaView(true, videoView);
            imageContainer.addView(videoView);
            if (textPanel != null) {
                textPanel.setBackground(textPanel.getContext().getResources().getDrawable(R.drawable.splash_render_bg));
            }
        }
        // The title comes from getAdTitle() and the description from getAdDescription(). Empty values
        // are set as they are, and both views stay visible.
        titleView.setText(data.getAdTitle());
        descView.setText(data.getAdDescription());
        // logo 从网络加载或使用本地资源
        if (data.isAdIconReady()) {
            // When the icon is ready, the bytes loaded for getAdIconName are decoded into
            // iconImage, and load errors leave the icon empty. Otherwise getAdIconRes is used as a
            // resource id.
            ImageCache.getInstance().loadImage(data.getAdIconName(), new ImageCache.Callback() {
                @Override
                public void onProgress(long percent) {
                }
                @Override
                public void onError(String url, KeyValue keyValue) {
                }
                @Override
                public void onSuccess(String s, byte[] bytes, boolean b) {
                    if (bytes != null) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        if (getIconImage(SelfRenderSplashView.this) != null) {
                            getIconImage(SelfRenderSplashView.this).setImageBitmap(bitmap);
                        }
                    }
                }
            });

        } else {
            iconImage.setImageResource(data.getAdIconRes());
        }
        // 展示图片
        ImageCache.getInstance().loadImage(data.getImageUrl(), new ImageCache.Callback() {
            @Override
            public void onProgress(long percent) {
            }
            @Override
            public void onError(String url, KeyValue keyValue) {
            }
            @Override
            public void onSuccess(String s, byte[] bytes, boolean b) {
                // mainImage is read through the static getter only when the bytes arrive. If a
                // later bindAd has rebuilt the layout by then, the bitmap goes to the newer image.
                if (bytes != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (getMainImage(SelfRenderSplashView.this) != null) {
                        getMainImage(SelfRenderSplashView.this).setImageBitmap(bitmap);
                    }
                }
            }
        });
        // bindView receives the same clickable list and listener that onAttachedToWindow later
        // passes to bindContainer. The load callbacks given here do nothing.
        data.bindView((Activity) hostContext, SelfRenderSplashView.this,
                clickableViews, new ArrayList<>(), adListener, new BaseAd.AdLoadListener() {
                    @Override
                    public void onVideoLoaded(BaseAd baseAd) {

                    }
                    @Override
                    public void onVideoStart(BaseAd baseAd) {

                    }
                    @Override
                    public void onVideoCompleted(BaseAd baseAd) {

                    }
                });
    }

    public enum SplashStyle {
        VERTICAL_STYLE,
        HORIZONTAL_STYLE;

        SplashStyle() {
        }
    }

    /**
     * Used for HORIZONTAL_STYLE. Returns a centered panel with 16 dp margins and padding and a
     * translucent rounded background. Title, 16:9 image and description are stacked top to bottom
     * inside it. Its textPanel is a local variable that hides the field.
     */
    private LinearLayout buildVerticalLayout(Context context) {

        LinearLayout textPanel = new LinearLayout(context);
        textPanel.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams textPanelLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textPanelLp.setMargins(CommonUtils.dipToPx(context, 16),0,
                CommonUtils.dipToPx(context, 16), 0);
        textPanelLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        textPanel.setLayoutParams(textPanelLp);
        textPanel.setPadding(CommonUtils.dipToPx(context, 16),
                CommonUtils.dipToPx(context, 20),
                CommonUtils.dipToPx(context, 16),
                CommonUtils.dipToPx(context, 16));
        textPanel.setGravity(Gravity.CENTER_HORIZONTAL);
        textPanel.setBackground(DrawableFactory.createRoundedDrawable(Color.TRANSPARENT, Color.TRANSPARENT, CommonUtils.dipToPx(context, 15), context.getResources().getColor(R.color.color_4DFFFFFF)));
        // 标题
        titleView = new TextView(context);
        titleView.setTextColor(context.getResources().getColor(R.color.color_D9000000));
        titleView.setTextSize(20);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView.setMaxLines(1);
        titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        LinearLayout.LayoutParams titleViewLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textPanel.addView(titleView, titleViewLp);
        // 图片
        FrameLayout imageStrip = new FrameLayout(context);

        mainImage = new FixRatioRoundImageView(context);
        mainImage.setCornerRadius(CommonUtils.dipToPx(context, 15));
        mainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Padding is set before this line, so the width accounts for it: display width minus 16 dp
        // of padding and 16 dp of margin on each side. At 3 px per dp, a 1080 px display gives
        // 1080 - 96 - 96 = 888 px, and the height is 888 / 16 * 9 = 499.5, cut to 499.
        float height = PluginRely.getDisplayWidth() - textPanel.getPaddingLeft() - textPanel.getPaddingRight() - textPanelLp.leftMargin - textPanelLp.rightMargin;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (height / 16f * 9));
        params.topMargin = CommonUtils.dipToPx(context, 16);
        mainImage.setLayoutParams(params);
        imageStrip.addView(mainImage);

        imageContainer = new FixRatioRoundFrameLayout(context);
        imageContainer.setCornerRadii(CommonUtils.dipToPx(context, 15),
                CommonUtils.dipToPx(context, 15),
                CommonUtils.dipToPx(context, 15),
                CommonUtils.dipToPx(context, 15));
        // imageContainer shares params with mainImage, including the 16 dp top margin, so media
        // added to it lines up with the image.
        imageStrip.addView(imageContainer, params);
        textPanel.addView(imageStrip);

        // 描述
        descView = new TextView(context);
        descView.setTextColor(context.getResources().getColor(R.color.color_8C000000));
        descView.setTextSize(14);
        descView.setGravity(Gravity.CENTER_HORIZONTAL);
        descView.setMaxLines(2);
        LinearLayout.LayoutParams descViewLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        descViewLp.topMargin = CommonUtils.dipToPx(context, 16);
        textPanel.addView(descView, descViewLp);

        return textPanel;
    }
    /**
     * Static accessors that the image callbacks read at the moment the bytes are delivered.
     */
    public static FixRatioRoundImageView getIconImage(SelfRenderSplashView view) {
        return view.iconImage;
    }

    public static FixRatioRoundImageView getMainImage(SelfRenderSplashView view) {
        return view.mainImage;
    }
}
