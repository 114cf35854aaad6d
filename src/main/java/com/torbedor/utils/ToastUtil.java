/*
 * Shows a short centred toast from any thread by moving the work to the main thread through
 * HandlerUtil.
 */
package com.torbedor.utils;

import android.view.Gravity;
import android.widget.Toast;

public final class ToastUtil {

    private ToastUtil() {
    }

    /** A short toast in the middle of the screen. */
    public static void centerShow(final String msg) {
        HandlerUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the Application held by ContextUtils, so ContextUtils.init must have run
                // first.
                Toast toast = Toast.makeText(ContextUtils.getContext(), msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }
}
