package com.torbedor.tv.view.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * The app's dialog window, in the theme given (DialogView passes its dialog theme).
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
