/*
 * Builds a rounded ad card in code and fills it from a BaseAd. Every constructor ends in initView,
 * which stacks a rounded image container, a bottom text panel with title and subtitle, and a
 * top-right corner mark inside one RelativeLayout. bindData then sets text, visibility and images
 * on those views. Images arrive through ImageCache callbacks, which reach the target view through
 * the static getters and decode the returned bytes into bitmaps. setAspectRatio resizes the card's
 * own layout params from their width once those params have been set.
 */
package com.torbedor.we.valueadded.ssp.core.splash;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.we.valueadded.ssp.core.view.FixRatioRoundImageView;
import com.zy.base_module.render.SelfRenderContainer;

import ad.config2.KeyValue;
import ad.image.ImageCache;
import ad.render.BaseAd;
import ad.util.CommonUtils;

import app.splash.DrawableFactory;

import plugin.zhangyue.com.shortplay.R;

public class GroupSplashItemView extends SelfRenderContainer {
    /**
     * Context given to the constructor. It stays null if null was passed; then no child views are
     * built and bindData returns at once.
     */
    public Context hostContext;
    /**
     * The only direct child of this container. It holds the image container, the text panel and
     * the corner mark in that order, so later children draw above earlier ones.
     */
    public RelativeLayout rootLayout;
    // 圆角的图片容器
    public FixRatioRoundFrameLayout imageContainer;
    // 展示的图片
    public FixRatioRoundImageView mainImage;
    // 文字容器
    public LinearLayout textPanel;
    // 标题
    public TextView titleView;
    // 描述
    public TextView subtitleView;
    // 右上角来源表示
    public FixRatioRoundImageView cornerImage;

    public GroupSplashItemView(Context context) {
        this(context, null);
    }

    public GroupSplashItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initView runs right after super, so all view fields exist before any bindData call can use
     * them.
     */
    public GroupSplashItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // With a null context nothing is built and every view field stays null; bindData checks
        // hostContext for this case.
        if (context == null) {
            return;
        }
        hostContext = context;
        // One pixel radius, from 12 dp, is shared by the container corners, the image corners and
        // the text panel background, so their curves match.
        int radius = CommonUtils.dipToPx(context, 12);
        rootLayout = new RelativeLayout(hostContext);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageContainer = new FixRatioRoundFrameLayout(hostContext);
        imageContainer.setCornerRadii(radius, radius, radius, radius);
        imageContainer.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mainImage = new FixRatioRoundImageView(hostContext);
        mainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mainImage.setCornerRadius((float) radius);
        mainImage.setLayoutParams(lp);
        // The image is the container's first child, so a media view that bindData adds later draws
        // over it.
        imageContainer.addView(mainImage);
        rootLayout.addView(imageContainer);
        textPanel = new LinearLayout(hostContext);
        // Eight radii, filled white: the first four are zero and the last four use the 12 dp
        // radius.
        Drawable drawable = DrawableFactory.createCornerDrawable(0, 0,
                new float[]{0, 0, 0, 0, radius, radius, radius, radius}, Color.WHITE);
        textPanel.setBackgroundDrawable(drawable);
        textPanel.setOrientation(LinearLayout.VERTICAL);
        textPanel.setPadding(CommonUtils.dipToPx(hostContext, 8),
                CommonUtils.dipToPx(hostContext, 8),
                CommonUtils.dipToPx(hostContext, 8), CommonUtils.dipToPx(hostContext, 8));
        RelativeLayout.LayoutParams panelLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pinned to the bottom of rootLayout, so the panel overlays the lower part of the
        // full-size image container.
        panelLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        textPanel.setLayoutParams(panelLp);
        rootLayout.addView(textPanel);
        titleView = new TextView(hostContext);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleView.setLines(1);
        titleView.setTextSize(12);
        titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextColor(hostContext.getResources().getColor(R.color.color_D9000000));
        titleView.setLayoutParams(titleParams);
        textPanel.addView(titleView);

        subtitleView = new TextView(hostContext);
        RelativeLayout.LayoutParams subtitleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        subtitleView.setLines(1);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleView.setTextSize(10);
        subtitleView.setTextColor(hostContext.getResources().getColor(R.color.color_8C000000));
        subtitleParams.topMargin = CommonUtils.dipToPx(hostContext, 2);
        subtitleView.setLayoutParams(subtitleParams);
        textPanel.addView(subtitleView);

        cornerImage = new FixRatioRoundImageView(hostContext);
        RelativeLayout.LayoutParams cornerImageLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // There is only a right-align rule and no vertical one, so the mark sits top-right with 8
        // dp margins. It draws above the image and the text because it is added last.
        cornerImageLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cornerImageLp.setMargins(CommonUtils.dipToPx(hostContext, 8),
                CommonUtils.dipToPx(hostContext, 8),
                CommonUtils.dipToPx(hostContext, 8),
                CommonUtils.dipToPx(hostContext, 8));
        cornerImage.setLayoutParams(cornerImageLp);
        rootLayout.addView(cornerImage);
        addView(rootLayout);
    }

    public View getRootLayout() {
        return rootLayout;
    }

    public View getTitleView() {
        return titleView;
    }

    /**
     * Fills the views from the ad and returns unchanged when the ad is null or initView did not
     * run. Any exception below is printed and the remaining steps are skipped. For example, if the
     * host context is not an Activity the cast throws before any text or image is set.
     */
    public void bindData(BaseAd data) {
        if (data == null || hostContext == null) {
            return;
        }
        try {
            // For image modes 102, 103, 104 and 112 the ad supplies its own view, which is
            // registered with setMediaView and stacked over mainImage. Each call adds another such
            // view, and none is removed here.
            if (data.getImageMode() == 102
                    || data.getImageMode() == 104
                    || data.getImageMode() == 103
                    || data.getImageMode() == 112) {
                View videoView = data.createAdView((Activity) hostContext);
                data.setMediaView(true, videoView);
                imageContainer.addView(videoView);
            }
            if (!TextUtils.isEmpty(data.getAdTitle())) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(data.getAdTitle());
            } else {
                titleView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(data.getAdDescription())) {
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(data.getAdDescription());
            } else {
                subtitleView.setVisibility(View.GONE);
            }
            // The panel is hidden only when both title and subtitle are empty. An ad with just a
            // description still shows the panel and its white background.
            if (subtitleView.getVisibility() == View.GONE
                    && titleView.getVisibility() == View.GONE && textPanel != null) {
                textPanel.setVisibility(View.GONE);
            } else if (textPanel != null) {
                textPanel.setVisibility(View.VISIBLE);
            }
            // With a logo URL the corner mark is loaded from getAdIconName(). Without one,
            // getAdIconRes() is used as a drawable resource id.
            if (data.isAdIconReady()) {
                // The bitmap is applied only on success with non-null bytes. Errors and progress
                // are ignored, so the corner mark stays empty when loading fails.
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
                            // decodeByteArray returns null for bytes it cannot decode, and the
                            // image is then set to null.
                            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            // The callback reaches the view through the static getter, using the
                            // outer instance it captured.
                            if (getCornerImage(GroupSplashItemView.this) != null) {
                                getCornerImage(GroupSplashItemView.this).setImageBitmap(bitmap);
                            }
                        }
                    }
                });
            } else {
                cornerImage.setImageResource(data.getAdIconRes());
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
                    // Same handling as the corner mark: only non-null bytes are decoded, and the
                    // result goes into mainImage beneath any media view added above it.
                    if (bytes != null) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        if (getMainImage(GroupSplashItemView.this) != null) {
                            getMainImage(GroupSplashItemView.this).setImageBitmap(bitmap);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static accessors used by the image callbacks. They return the field as it is, which is null
     * if construction saw a null context.
     */
    public static FixRatioRoundImageView getMainImage(GroupSplashItemView view) {
        return view.mainImage;
    }

    public static FixRatioRoundImageView getCornerImage(GroupSplashItemView view) {
        return view.cornerImage;
    }

    /**
     * 这里需要手动调整宽高
     */
    public void setAspectRatio(float aspectRatio) {
        // Needs layout params already set on this view, with a pixel width. aspectRatio is height
        // over width: a width of 600 px with 1.5 gives a height of 900 px. The width is written
        // back unchanged.
        ViewGroup.LayoutParams lp = getLayoutParams();
        // 按宽度计算高度
        int width = lp.width;
        int height = (int) (width * aspectRatio);
        lp.width = width;
        lp.height = height;
        setLayoutParams(lp);
    }
}
