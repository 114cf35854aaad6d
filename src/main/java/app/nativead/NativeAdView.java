/*
 * Builds a native ad card in code and fills it from ad data once its image downloads. getView
 * creates a vertical stack with three parts: a top row holding a one-line text and an ad logo at
 * the right, then an image view, then a bottom row holding a one-line text and a details button at
 * the right. It stores each child in a public field. bindData fetches the first source image
 * through ImageCache, and its callbacks write into those fields, so getView must run before
 * bindData. The logo and button stay invisible until an image arrives and are hidden again on a
 * load error.
 */
package app.nativead;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.ireader.zyadsdk.ads.view.AdImageView;

import ad.config2.KeyValue;
import ad.core.AdLog;
import ad.core.AdReporter;
import ad.core.AdUtils;
import ad.image.ImageCache;
import ad.model.AdData;
import ad.util.AppEnv;

import java.lang.ref.WeakReference;

import plugin.zhangyue.com.ad_core.R;

public class NativeAdView implements AdViewProvider {

    public LinearLayout rootLayout;
    public TextView titleView;
    public TextView descView;
    public TextView jumpView;
    public ImageView logoView;
    public AdImageView imageView;
    /**
     * Held weakly; every view is built from this activity, and getView builds nothing new once the
     * activity has been collected.
     */
    public WeakReference<Activity> activityRef;
    /**
     * Read only through its getters, which turn a zero dimension into an auto value.
     */
    public SizeSpec size;

    public NativeAdView(WeakReference<Activity> activityRef, SizeSpec size){
        this.activityRef = activityRef;
        this.size = size;
    }

    @Override
    public View getView() {
        // Without a live activity no views can be created, so the previous tree is returned; that
        // is null if getView never ran before.
        if(activityRef == null || activityRef.get() == null){
            return rootLayout;
        }
        // All spacing is given in dp and converted to pixels with the activity's resources, so the
        // card scales with screen density.
        int defaultPadding = AdUtils.dpToPx(activityRef.get().getResources(), 10);
        int smallMargin = AdUtils.dpToPx(activityRef.get().getResources(), 5);
        int largeMargin = AdUtils.dpToPx(activityRef.get().getResources(), 12);
        int jumpPadding = AdUtils.dpToPx(activityRef.get().getResources(), 6);
        int titleHeight = AdUtils.dpToPx(activityRef.get().getResources(), 16);
        int jumpHeight = AdUtils.dpToPx(activityRef.get().getResources(), 20);

        // Each call builds a fresh tree and replaces every view field, so a later bindData writes
        // only into the newest tree.
        rootLayout = new LinearLayout(activityRef.get());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // SizeSpec maps a zero width to -2 and a zero height to -1, which Android reads as
        // WRAP_CONTENT and MATCH_PARENT; for example SizeSpec(0, 0) gives a wrap-content width and
        // a match-parent height.
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(size.getWidth(), size.getHeight()));
        // Starts fully transparent; bindData switches to a partly opaque background only after the
        // image loads.
        rootLayout.setBackgroundColor(0x00FFFFFF);
        rootLayout.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);

        RelativeLayout titleLayout = new RelativeLayout(activityRef.get());
        // The top row has a fixed 16 dp height, with 5 dp above it and 12 dp below it.
        titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, titleHeight));
        ((LinearLayout.LayoutParams) titleLayout.getLayoutParams()).topMargin = smallMargin;
        ((LinearLayout.LayoutParams) titleLayout.getLayoutParams()).bottomMargin = largeMargin;

        logoView = new ImageView(activityRef.get());
        // INVISIBLE rather than GONE keeps the logo's space, so the text beside it does not shift
        // when bindData reveals it.
        logoView.setVisibility(View.INVISIBLE);
        logoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        logoView.setImageResource(R.drawable.zy_union_sdk_icon_ad_logo);
        // The id must be set before descView's LEFT_OF rule reads it through getId, otherwise that
        // rule would point at no view.
        logoView.setId(R.id.img_logo);
        ((RelativeLayout.LayoutParams) logoView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        ((RelativeLayout.LayoutParams) logoView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        ((RelativeLayout.LayoutParams) logoView.getLayoutParams()).leftMargin = defaultPadding;
        titleLayout.addView(logoView);

        // Sits in the top row, left of the logo, and bindData fills it with adData.content, shown
        // on one line and cut with an ellipsis when too long.
        descView = new TextView(activityRef.get());
        descView.setIncludeFontPadding(false);
        descView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        descView.setTextColor(0xA6373123);
        descView.setMaxLines(1);
        descView.setEllipsize(TextUtils.TruncateAt.END);
        ((RelativeLayout.LayoutParams) descView.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        ((RelativeLayout.LayoutParams) descView.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, logoView.getId());
        titleLayout.addView(descView);

        rootLayout.addView(titleLayout);


        imageView = new AdImageView(activityRef.get());
        // Receives the requested height, which may be the -1 auto value; bindData later recomputes
        // the layout height from the ad's aspect ratio.
        imageView.setAdHeight(size.getHeight());
        imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        rootLayout.addView(imageView);


        RelativeLayout jumpLayout = new RelativeLayout(activityRef.get());
        jumpLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, jumpHeight));
        ((LinearLayout.LayoutParams) jumpLayout.getLayoutParams()).topMargin = defaultPadding;


        jumpView = new TextView(activityRef.get());
        // Hidden like the logo until an image loads; its id is set below, before titleView's
        // LEFT_OF rule uses it.
        jumpView.setVisibility(View.INVISIBLE);
        jumpView.setGravity(Gravity.CENTER);
        jumpView.setPadding(jumpPadding, 0, jumpPadding, 0);
        jumpView.setIncludeFontPadding(false);
        jumpView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, jumpHeight));
        jumpView.setBackgroundResource(R.drawable.zy_union_native_view_jump_background);
        jumpView.setId(R.id.jump_logo);
        jumpView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        jumpView.setTextColor(0xFFFFFFFF);
        jumpView.setText("查看详情");
        ((RelativeLayout.LayoutParams) jumpView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        ((RelativeLayout.LayoutParams) jumpView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        ((RelativeLayout.LayoutParams) jumpView.getLayoutParams()).leftMargin = defaultPadding;
        jumpLayout.addView(jumpView);

        // Bottom-row text, filled by bindData with adData.title, placed left of the button and
        // centred vertically.
        titleView = new TextView(activityRef.get());
        titleView.setIncludeFontPadding(false);
        titleView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        titleView.setTextColor(0xA6222222);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        ((RelativeLayout.LayoutParams) titleView.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        ((RelativeLayout.LayoutParams) titleView.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, jumpView.getId());
        jumpLayout.addView(titleView);

        rootLayout.addView(jumpLayout);
        return rootLayout;
    }

    @Override
    public void bindData(final AdData adData) {
        // Only the first source URL is used; a null ad, a null or empty list, or an empty first
        // URL leaves the views untouched.
        if(adData != null && adData.srcUrls != null && !adData.srcUrls.isEmpty()){
            final String src = adData.srcUrls.get(0);
            if(TextUtils.isEmpty(src)){
                return;
            }
            // The callbacks read the view fields when they fire, so they rely on getView having
            // run and act on whichever tree it built last.
            ImageCache.getInstance().loadImage(src, new ImageCache.Callback() {
                @Override
                public void onSuccess(String url, byte[] bytes, boolean isGif) {
                    // A null byte array changes nothing, so the logo and button stay hidden.
                    if(bytes != null){
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        // Text and visibility are applied before the size parse, so they take
                        // effect even when the ad's size strings are not numbers.
                        rootLayout.setBackgroundColor(0x99FFFFFF);
                        titleView.setText(adData.title);
                        descView.setText(adData.content);
                        logoView.setVisibility(View.VISIBLE);
                        jumpView.setVisibility(View.VISIBLE);
                        int height;
                        int width;
                        try {
                            height = Integer.parseInt(adData.height);
                            width = Integer.parseInt(adData.width);
                        } catch (NumberFormatException e) {
                            // When the width or height is not an integer, the bitmap is shown at
                            // the image view's current size without resizing.
                            imageView.setImageBitmap(bitmap);
                            return;
                        }
                        // Ratio of height to width; for example a height of "300" and a width of
                        // "600" give 0.5.
                        float wh = height * 1.0f / width;
                        if(AppEnv.isDebuggable()){
                            AdLog.logError("TWZNativeExpress: " +
                                    " Title: " + adData.title +
                                    " Desc: " + adData.content +
                                    " height: " + adData.height +
                                    " width" + adData.width +
                                    " h/w: " + wh);
                        }
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)imageView.getLayoutParams();
                        // The new height is the measured width times the ratio: a measured width
                        // of 1000 px with a ratio of 0.5 makes the image view 500 px tall.
                        // getMeasuredWidth reports the last measure pass, so the result depends on
                        // the view having been laid out.
                        params.height = (int)(imageView.getMeasuredWidth() * wh);
                        imageView.setLayoutParams(params);
                        imageView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onError(String url, KeyValue errorKeyValue) {
                    // Restores the transparent background and hides the logo and button; texts set
                    // by an earlier success are kept.
                    rootLayout.setBackgroundColor(0x00FFFFFF);
                    logoView.setVisibility(View.INVISIBLE);
                    jumpView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onProgress(long progress) {
                    // Each progress value is passed on, together with the ad data, to
                    // AdReporter.reportVideoLength.
                    AdReporter.reportVideoLength(adData, progress);
                }
            });
        }
    }
}
