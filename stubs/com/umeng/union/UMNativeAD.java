package com.umeng.union;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.umeng.union.widget.UMNativeLayout;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Umeng union ad SDK's UMNativeAD: one native banner ad with a title, text and an
 * image. Binding it to its layout wires clicks on the given views and reports the exposure once the
 * layout is on screen, as the SDK does.
 */
public class UMNativeAD {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final int index;
    private ADEventListener eventListener;

    UMNativeAD(int index) {
        this.index = index;
    }

    public String getTitle() {
        return "Umeng ad #" + index;
    }

    public String getContent() {
        return "Umeng stand-in native banner ad, number " + index;
    }

    public String getImageUrl() {
        return "file:///android_asset/standin/umeng_" + index + "_image.png";
    }

    public void setAdEventListener(ADEventListener listener) {
        this.eventListener = listener;
    }

    public void bindView(Context context, UMNativeLayout layout, List<View> clickViews) {
        for (View v : clickViews != null ? clickViews : Collections.<View>emptyList()) {
            if (v != null) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (eventListener != null) {
                            eventListener.onClicked(view);
                        }
                    }
                });
            }
        }
        if (layout == null) {
            return;
        }
        final Runnable expose = new Runnable() {
            @Override
            public void run() {
                if (eventListener != null) {
                    eventListener.onExposed();
                }
            }
        };
        if (layout.isAttachedToWindow()) {
            main.post(expose);
        } else {
            layout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    main.post(expose);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }

    public interface ADEventListener {
        void onClicked(View view);

        void onExposed();
    }
}
