/*
 * Base view that inflates a layout named by a subclass into itself and presents itself inside a
 * BaseDialog created on first show. The subclass's getLayoutId and initView run inside this
 * constructor, before the subclass's own fields are initialised. show creates the dialog once,
 * reuses it on later calls, and can schedule an automatic dismiss on the main thread.
 */
package ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.torbedor.base.theme.ThemeProvider;
import com.torbedor.tv.view.dialog.BaseDialog;

public abstract class DialogView extends FrameLayout {

    public BaseDialog dialog;
    /**
     * Bound to the main looper so that a delayed dismiss runs on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public DialogView(@NonNull Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false so initView can set up the content before it is added as a child.
        View contentView = inflater.inflate(getLayoutId(), this, false);
        initView(contentView);
        addView(contentView);
    }


    private void attachDialog() {
        if (dialog == null) {
            dialog = new BaseDialog(getContext(), getDialogTheme());
            dialog.setContentView(this);
        }
        dialog.show();
        onDialogSet(dialog);
    }

    public void onDialogSet(BaseDialog dialog) {

    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public int getDialogTheme() {
        return ThemeProvider.getInstance().getThemeIdByName("Theme_Base_Dialog");
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void show() {
        attachDialog();
        // Any other duration counts as milliseconds. Each call posts a new delayed dismiss, and
        // none posted earlier are removed.
        if (showDuration() != Integer.MAX_VALUE) {
            handler.postDelayed(this::dismiss, showDuration());
        }
    }


    public int showDuration() {
        return Integer.MAX_VALUE;
    }


    public abstract int getLayoutId();

    public abstract void initView(View contentView);

}
