package com.torbedor.ireader.zyadsdk.ads.view;

import android.content.Context;
import android.widget.TextView;

/**
 * Text view for the play-time labels, which change every second: a new text of the same length
 * only redraws and does not make the whole controller lay out again.
 */
public class NoRequestLayoutTextView extends TextView {

    public boolean skipLayout;

    public NoRequestLayoutTextView(Context context) {
        super(context);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        CharSequence old = getText();
        skipLayout = old != null && text != null && old.length() == text.length() && getWidth() > 0;
        super.setText(text, type);
        skipLayout = false;
    }

    @Override
    public void requestLayout() {
        if (skipLayout) {
            invalidate();
            return;
        }
        super.requestLayout();
    }
}
