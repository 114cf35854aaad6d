/*
 * Creates configured dialogs. newDialog returns a Builder whose setters each return the builder
 * for chaining, and create builds a title-less Dialog on the activity with the root view as its
 * content. create then applies the stored cancel flags and sets the window's gravity, width and
 * wrap-content height on a transparent background.
 */
package com.torbedor.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Builds a plain dialog around a root view: gravity, width and cancel behaviour set through the
 * builder.
 */
public final class ZYDialog {

    private ZYDialog() {
    }

    public static Builder newDialog(Activity activity) {
        return new Builder(activity);
    }

    public static final class Builder {
        private final Activity activity;
        private int gravity = Gravity.CENTER;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        /**
         * Without setter calls, the dialog is centred, cancelable by back and by an outside touch,
         * and as wide as its content.
         */
        private int windowWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        private View rootView;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setWindowWidth(int windowWidth) {
            this.windowWidth = windowWidth;
            return this;
        }

        public Builder setRootView(View rootView) {
            this.rootView = rootView;
            return this;
        }

        /** The dialog, or null when the activity is gone or no root view was set. */
        public Dialog create() {
            // Callers must check the result for null: a finishing activity or an unset root view
            // yields no dialog.
            if (activity == null || activity.isFinishing() || rootView == null) {
                return null;
            }
            Dialog dialog = new Dialog(activity);
            // A window feature must be requested before setContentView, so this call comes first.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(rootView);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            Window window = dialog.getWindow();
            if (window != null) {
                // The transparent background lets the root view's own shape and colours show
                // instead of the default window background.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                WindowManager.LayoutParams params = window.getAttributes();
                params.gravity = gravity;
                params.width = windowWidth;
                // The height always wraps the content; only the width can be set through the
                // builder.
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                window.setAttributes(params);
            }
            return dialog;
        }
    }
}
