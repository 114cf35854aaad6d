package com.zy.base_module.render;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Container a self-rendered ad is drawn into and bound to. An SDK that needs its own wrapper view
 * gets it through addAdView; the wrapper is then the view the SDK registers for interaction. A
 * touch interceptor sees every touch on the container before its children do.
 */
public class SelfRenderContainer extends FrameLayout {

    /**
     * Sees each touch first; returning true consumes it. Implement either method.
     */
    public interface TouchInterceptor {
        default boolean onTouch(MotionEvent event) {
            return onIntercept(event);
        }

        default boolean onIntercept(MotionEvent event) {
            return false;
        }
    }

    public interface TouchCallback extends TouchInterceptor {
    }

    public interface OnTouchEventListener extends TouchInterceptor {
        boolean onTouchEvent(MotionEvent event);

        @Override
        default boolean onTouch(MotionEvent event) {
            return onTouchEvent(event);
        }
    }

    private ViewGroup adView;
    private String adSource;
    private TouchInterceptor touchInterceptor;

    public SelfRenderContainer(Context context) {
        this(context, null);
    }

    public SelfRenderContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelfRenderContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Adds the SDK's wrapper view, which holds the rendered ad, and remembers it as the ad container.
     */
    public void addAdView(View view, ViewGroup.LayoutParams params) {
        addView(view, params);
        if (view instanceof ViewGroup) {
            adView = (ViewGroup) view;
        }
    }

    /**
     * The view an SDK registers for interaction: the wrapper from addAdView, else this container.
     */
    public ViewGroup getAdContainer() {
        return adView != null ? adView : this;
    }

    /**
     * Records which ad source is bound to this container.
     */
    public void bindAdSource(String source) {
        adSource = source;
    }

    /**
     * The call-to-action button: the first clickable TextView in the container, or null.
     */
    public TextView getActionButton() {
        for (View view : getClickableViews()) {
            if (view instanceof TextView) {
                return (TextView) view;
            }
        }
        return null;
    }

    public TextView getCreativeButton() {
        return getActionButton();
    }

    public TextView getDownloadButton() {
        return getActionButton();
    }

    /**
     * The clickable views inside the container, in layout order.
     */
    public List<View> getClickableViews() {
        List<View> views = new ArrayList<>();
        collectClickable(this, views);
        return views;
    }

    private static void collectClickable(ViewGroup group, List<View> out) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.isClickable()) {
                out.add(child);
            }
            if (child instanceof ViewGroup) {
                collectClickable((ViewGroup) child, out);
            }
        }
    }

    public void setTouchInterceptor(TouchInterceptor interceptor) {
        touchInterceptor = interceptor;
    }

    public void setTouchCallback(TouchCallback callback) {
        touchInterceptor = callback;
    }

    public void setOnTouchEventListener(OnTouchEventListener listener) {
        touchInterceptor = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        TouchInterceptor interceptor = touchInterceptor;
        if (interceptor != null && interceptor.onTouch(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
