/*
 * Builds the bottom call-to-action area of a splash screen: a vertical container holding an
 * optional shake animation above a rounded, fixed-height text button. Every constructor ends in
 * init, which creates the child views once. bind then reads a slot configuration whose appId
 * chooses shake or button mode, sets padding and visibility, and fills in the sized label text. In
 * shake mode a shake detector is created and registered, and a shake simulates a click on the text
 * view, so the click listener set on that view handles both taps and shakes. Detaching from the
 * window releases the animation and unregisters the detector.
 */
package com.torbedor.we.valueadded.ssp.core.splash;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torbedor.app.PluginRely;
import com.zy.base_module.view.webp.CYShakeWebpView;

import ad.config2.SlotCfg;
import app.splash.DrawableFactory;
import app.shake.ShakeDetector;
import ad.util.CommonUtils;

import plugin.zhangyue.com.shortplay.R;

public class SplashBottomButtonView extends FrameLayout {

    /**
     * Kept so initAd and the layout methods can convert dp values and build the detector after
     * construction.
     */
    public Context context;

    public TextView textView;
    public CYShakeWebpView shakeView;
    public LinearLayout container;
    /**
     * Created at most once, by initAd, and unregistered on shake or detach.
     */
    public ShakeDetector ad;

    public static final String SHAKE_TYPE = "SHAKE";
    public static final String BUTTON_TYPE = "BUTTON";

    public SplashBottomButtonView(@NonNull Context context) {
        this(context, null);
    }

    public SplashBottomButtonView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SplashBottomButtonView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    public View getTextView() {
        return textView;
    }

    public View getShakeView() {
        return shakeView;
    }

    /**
     * A null context leaves every child view null, so bind must not be called on such an instance.
     */
    public void init(Context context) {
        if (context == null) {
            return;
        }

        this.context = context;

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        //init container
        container = new LinearLayout(context);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        container.setOrientation(LinearLayout.VERTICAL);

        //init shake view
        shakeView = new CYShakeWebpView(context);
        // Hidden by default; only applyShakeLayout makes it visible.
        shakeView.setVisibility(GONE);
        shakeView.init(context);

        LinearLayout.LayoutParams shakeLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        shakeLayoutParam.bottomMargin = CommonUtils.dipToPx(context, 12);
        container.addView(shakeView, shakeLayoutParam);

        //init textview
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);

        // The button is a fixed 71dp high and spans the full container width.
        LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dipToPx(context, 71));
        Drawable layerDraw = DrawableFactory.createRoundedDrawable(CommonUtils.dipToPx(context, 3),
                context.getResources().getColor(R.color.color_80FFFFFF),
                CommonUtils.dipToPx(context, 45),
                context.getResources().getColor(R.color.color_A7000000));
        textView.setBackground(layerDraw);
        textView.setLayoutParams(textParam);
        container.addView(textView);

        addView(container);
    }

    /**
     * The parameter shadows the detector field of the same name, so the field is only touched in
     * initAd. An appId matching neither type, compared case-insensitively, keeps the current
     * padding and visibility and draws the whole label at 18sp.
     */
    public void bind(SlotCfg ad) {
        if (ad == null) {
            return;
        }

        int shakeTextLength = 0;
        boolean isShake = false;
        StringBuilder text = new StringBuilder();

        if (SHAKE_TYPE.equalsIgnoreCase(ad.appId)) {
            text.append("摇一摇或点击");
            text.append("\n");
            // The prefix is six characters plus a newline, so shakeTextLength is 7.
            shakeTextLength = text.length();

            applyShakeLayout();
            initAd(ad.vendor);
            isShake = true;
        } else if (BUTTON_TYPE.equalsIgnoreCase(ad.appId)) {
            applyButtonLayout();
        }

        text.append(ad.labelText);

        SpannableString spannableString = new SpannableString(text);

        // the shake hint line is larger than the label below it
        if (isShake) {
            // With shakeTextLength 7, indices 0 to 5 (the hint characters) get 18sp, and from
            // index 6, the newline, to the end the label gets 14sp.
            spannableString.setSpan(new AbsoluteSizeSpan(18, true), 0, shakeTextLength - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(14, true), shakeTextLength - 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannableString.setSpan(new AbsoluteSizeSpan(18, true), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        textView.setText(spannableString);
    }

    private void initAd(String vendor) {
        // Repeated shake-mode binds reuse the existing detector and do not register it again.
        if (ad == null) {
            ad = new ShakeDetector(context, vendor);
            ad.setListener(new ShakeDetector.ShakeListener() {
                @Override
                public void onShake() {
                    if (ad != null) {
                        // Unregistering first makes the detector fire once and then stop
                        // listening.
                        ad.unregister();
                        ad.vibrateOnce();

                        if (textView != null) {
                            // The click is routed to the text view when it exists and falls back
                            // to the shake view only when it does not.
                            textView.performClick();
                        } else if (shakeView != null) {
                            shakeView.performClick();
                        }
                    }
                }
            });

            if (ad != null) {
                ad.register();
            }
        }
    }

    private void applyShakeLayout() {
        if (context == null) {
            return;
        }

        if (shakeView != null) {
            shakeView.setVisibility(VISIBLE);
        }

        // Bottom padding is 10% of the display height, for example 200 px on a 2000 px display,
        // unlike the fixed 91dp used in button mode.
        int height = (int) (PluginRely.getDisplayHeight() * 0.1);
        if (container != null) {
            container.setPadding(CommonUtils.dipToPx(context, 28), 0, CommonUtils.dipToPx(context, 28), height);
        }
    }

    private void applyButtonLayout() {

        if (shakeView != null) {
            shakeView.setVisibility(GONE);
        }

        if (container != null) {
            container.setPadding(CommonUtils.dipToPx(context, 28), 0, CommonUtils.dipToPx(context, 28), CommonUtils.dipToPx(context, 91));
        }
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Frees the animation view and stops shake detection so neither outlives the detached
        // view.
        if (shakeView != null) {
            shakeView.release();
        }

        if (ad != null) {
            ad.unregister();
        }
    }
}
