/*
 * Builds a download-confirmation dialog entirely in code and fills it through chained setters that
 * each return the dialog. Text rows start hidden and become visible only when given non-empty
 * text, so unset fields take no space. The four buttons forward to one OnActionListener that is
 * read at click time, so it may be set before or after show; with no listener set, clicks do
 * nothing. The icon arrives later through ImageCache and is decoded from bytes.
 */
package ad.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ad.config2.KeyValue;
import ad.image.Callback;
import ad.image.ImageCache;

/**
 * Shows a download ad's app (icon, name, version, developer) with links to its privacy policy
 * and permissions, and asks the user to confirm or cancel the download.
 */
public class AppInfoDialog extends Dialog {

    /**
     * Callbacks for the four buttons; the dialog never dismisses itself on any of them, so the
     * listener decides what happens next.
     */
    public interface OnActionListener {
        void onCancel();

        void onPrivacy();

        void onPermission();

        void onConfirm();
    }

    private final ImageView iconView;
    private final TextView nameView;
    private final TextView versionView;
    private final TextView developerView;
    /**
     * Not final: setListener sets it after construction, and each click checks it for null.
     */
    private OnActionListener listener;

    public AppInfoDialog(Context context) {
        super(context);
        // Sizes are written in dp and converted with the density: at density 3.0, the 16 dp
        // padding becomes 48 px and the 56 dp icon 168 px.
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding, padding, padding);

        iconView = new ImageView(context);
        int iconSize = (int) (56 * density);
        root.addView(iconView, new LinearLayout.LayoutParams(iconSize, iconSize));
        nameView = addText(root, context, 16);
        versionView = addText(root, context, 13);
        developerView = addText(root, context, 13);

        // The rows are added after the texts, so the privacy and permission links sit below the
        // developer line, and the cancel/confirm row sits at the bottom.
        LinearLayout links = addRow(root, context);
        addButton(links, context, "隐私协议", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onPrivacy();
            }
        });
        addButton(links, context, "应用权限", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onPermission();
            }
        });

        LinearLayout buttons = addRow(root, context);
        addButton(buttons, context, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onCancel();
            }
        });
        addButton(buttons, context, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onConfirm();
            }
        });

        setContentView(root);
    }

    private static TextView addText(LinearLayout parent, Context context, int sizeSp) {
        TextView view = new TextView(context);
        view.setTextSize(sizeSp);
        view.setGravity(Gravity.CENTER);
        // Starts GONE; showText reveals it once non-empty text arrives.
        view.setVisibility(View.GONE);
        parent.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    private static LinearLayout addRow(LinearLayout parent, Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        parent.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private static void addButton(LinearLayout row, Context context, String label, View.OnClickListener onClick) {
        TextView button = new TextView(context);
        button.setText(label);
        button.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        button.setOnClickListener(onClick);
        // Width 0 with weight 1 splits the row equally, so two buttons take half each.
        row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    private static void showText(TextView view, String text) {
        view.setText(text);
        // Null or empty text hides the view again, so calling a setter with empty text also clears
        // that field.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Loads the icon from its URL.
     */
    public AppInfoDialog setIcon(String iconUrl) {
        if (TextUtils.isEmpty(iconUrl)) {
            return this;
        }
        ImageCache.getInstance().loadImage(iconUrl, new Callback() {
            @Override
            public void onSuccess(String url, byte[] bytes, boolean isCacheSource) {
                // decodeByteArray returns null for bytes it cannot decode, and
                // setImageBitmap(null) then leaves the icon blank.
                if (bytes != null) {
                    iconView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                }
            }

            // A failed load leaves the icon view empty; the rest of the dialog still shows.
            @Override
            public void onError(String url, KeyValue error) {
            }

            @Override
            public void onProgress(long total) {
            }
        });
        return this;
    }

    public AppInfoDialog setAppName(String appName) {
        showText(nameView, appName);
        return this;
    }

    public AppInfoDialog setVersion(String version) {
        // An empty version is passed on unchanged so the row hides; otherwise the label prefix is
        // put in front of it, e.g. before "1.2.0".
        showText(versionView, TextUtils.isEmpty(version) ? version : "版本：" + version);
        return this;
    }

    public AppInfoDialog setDeveloper(String developer) {
        showText(developerView, TextUtils.isEmpty(developer) ? developer : "开发者：" + developer);
        return this;
    }

    public AppInfoDialog setListener(OnActionListener listener) {
        this.listener = listener;
        return this;
    }
}
