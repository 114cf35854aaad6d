/*
 * Adds a white text banner over the top of an activity's window and removes it again.
 * showReadPhoneStateTip first removes any earlier banner, then attaches a new one to the decor
 * view, and removeView detaches it. The static reference is weak, so it does not keep the banner's
 * view alive.
 */
package com.torbedor.base.permission;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * The tip shown at the top of the screen while a permission is being requested, telling the user
 * what the permission is used for. One tip at a time.
 */
public final class PermissionHead {

    private static WeakReference<View> sTip;

    private PermissionHead() {
    }

    public static void showReadPhoneStateTip(Activity activity, String tip) {
        // Removes the earlier tip even when this call goes on to add none.
        removeView();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        TextView view = new TextView(activity);
        // 12 dp of padding converted to pixels, e.g. 36 px at a density of 3.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                activity.getResources().getDisplayMetrics());
        view.setPadding(padding, padding, padding, padding);
        view.setBackgroundColor(Color.WHITE);
        view.setTextColor(Color.parseColor("#FF333333"));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setText(tip);
        // Full width with top gravity places the tip above the content at the top of the decor
        // view.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view, params);
        sTip = new WeakReference<>(view);
    }

    public static void removeView() {
        View view = sTip == null ? null : sTip.get();
        // Cleared before removing, so a second call does nothing.
        sTip = null;
        // A tip that is already detached, or was collected along with its activity, needs no
        // removal.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
