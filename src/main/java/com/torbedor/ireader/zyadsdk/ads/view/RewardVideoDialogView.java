/*
 * Builds, in code, a dimmed full-size overlay with a centred white card, and switches the card
 * between the two dialog layouts by showing or hiding its parts and rewriting the button labels.
 * The two buttons are the only views that report anything: onClick maps them, through the current
 * dialogType, to one of the four action codes sent to the listener. The content setters fill the
 * end layout; setTitle is ignored in the skip layout so its fixed notice stays.
 */
package com.torbedor.ireader.zyadsdk.ads.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ad.config2.KeyValue;
import ad.image.Callback;
import ad.image.ImageCache;
import listener.DialogActionListener;

/**
 * Content of the reward video's dialog. Type 0 (video ended): cover, icon, name, description,
 * a detail button (action 1) and a close button (action 2). Type 1 (skip before the reward): a
 * notice with "继续观看" (action 3) and "放弃奖励" (action 4, on to the end page).
 */
public class RewardVideoDialogView extends FrameLayout implements View.OnClickListener {

    public static final int TYPE_END = 0;
    public static final int TYPE_SKIP = 1;

    public static final int ACTION_DETAIL = 1;
    public static final int ACTION_CLOSE = 2;
    public static final int ACTION_CONTINUE = 3;
    public static final int ACTION_GIVE_UP = 4;

    public DialogActionListener actionListener;
    public int dialogType = TYPE_END;

    public LinearLayout card;
    public ImageView coverView;
    public ImageView iconView;
    public TextView titleView;
    public TextView nameView;
    public TextView descView;
    public TextView positiveButton;
    public TextView negativeButton;

    public RewardVideoDialogView(Context context) {
        super(context);
        // A partly transparent black veil over the screen; being clickable, it takes taps outside
        // the card so they do not reach the views beneath.
        setBackgroundColor(0x99000000);
        setClickable(true);

        card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = dp(16);
        card.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(12));
        card.setBackground(bg);
        // The card is 290 dp wide on any screen, as tall as its content, and centred in the
        // overlay.
        LayoutParams cardParams = new LayoutParams(dp(290), LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        addView(card, cardParams);

        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        card.addView(coverView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(145)));

        iconView = new ImageView(context);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(56), dp(56));
        iconParams.topMargin = dp(12);
        card.addView(iconView, iconParams);

        // Children stack vertically in the order they are added: cover, icon, title, name,
        // description, then the two buttons.
        titleView = addText(context, 17, Color.BLACK);
        nameView = addText(context, 15, 0xFF333333);
        descView = addText(context, 13, 0xFF999999);

        positiveButton = addButton(context, Color.WHITE, 0xFF3A7BFF);
        negativeButton = addButton(context, 0xFF666666, Color.TRANSPARENT);
        // Runs after every child exists, since setDialogType touches all of them; a new view
        // therefore starts in the end layout.
        setDialogType(TYPE_END);
    }

    private TextView addText(Context context, int sp, int color) {
        TextView text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        text.setTextColor(color);
        text.setGravity(Gravity.CENTER);
        text.setMaxLines(2);
        text.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(6);
        card.addView(text, params);
        return text;
    }

    private TextView addButton(Context context, int textColor, int color) {
        TextView button = new TextView(context);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setTextColor(textColor);
        button.setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color);
        bg.setCornerRadius(dp(20));
        button.setBackground(bg);
        // Both buttons share this view's onClick, which tells them apart by identity.
        button.setOnClickListener(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(40));
        params.topMargin = dp(12);
        card.addView(button, params);
        return button;
    }

    /**
     * Converts dp to pixels with the display density and truncates; at density 2.5, dp(12) gives
     * 30.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setActionListener(DialogActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * The title stays visible in both types; only the end type shows cover, icon, name and
     * description. Switching back to the end type keeps whatever title text is set. Since this
     * makes the cover visible again, call it before setCoverBitmap, or a cover hidden for a null
     * bitmap is shown again.
     */
    public void setDialogType(int type) {
        dialogType = type;
        boolean end = type == TYPE_END;
        coverView.setVisibility(end ? VISIBLE : GONE);
        iconView.setVisibility(end ? VISIBLE : GONE);
        nameView.setVisibility(end ? VISIBLE : GONE);
        descView.setVisibility(end ? VISIBLE : GONE);
        if (end) {
            positiveButton.setText("查看详情");
            negativeButton.setText("关闭");
        } else {
            titleView.setText("观看完整视频才能获得奖励");
            positiveButton.setText("继续观看");
            negativeButton.setText("放弃奖励");
        }
    }

    public void setTitle(String title) {
        // Keeps the skip notice from being replaced while the skip type is shown.
        if (dialogType == TYPE_END) {
            titleView.setText(title);
        }
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    public void setDesc(String desc) {
        descView.setText(desc);
    }

    public void setIcon(String url) {
        // An empty url leaves the current icon as it is.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ImageCache.getInstance().loadImage(url, new Callback() {
            @Override
            public void onSuccess(String url, byte[] bytes, boolean isCacheSource) {
                // Decoded on whatever thread the cache calls back on, then handed to the view's
                // thread by post; bytes that do not decode give null, which clears the icon.
                final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                iconView.post(new Runnable() {
                    @Override
                    public void run() {
                        iconView.setImageBitmap(bitmap);
                    }
                });
            }

            // A failed load leaves the icon unchanged.
            @Override
            public void onError(String url, KeyValue error) {
            }

            @Override
            public void onProgress(long total) {
            }
        });
    }

    public void setCoverBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            coverView.setImageBitmap(bitmap);
        } else {
            // Without a bitmap the cover is hidden, so the card loses its 145 dp cover row.
            coverView.setVisibility(GONE);
        }
    }

    /**
     * Called once the dialog is on screen: the card fades in.
     */
    public void onShown() {
        // Alpha is set to 0 first so the fade starts from invisible even if the card was showing
        // already.
        card.setAlpha(0f);
        card.animate().alpha(1f).setDuration(200).start();
    }

    @Override
    public void onClick(View v) {
        // With no listener, taps on the buttons do nothing.
        if (actionListener == null) {
            return;
        }
        boolean end = dialogType == TYPE_END;
        if (v == positiveButton) {
            // For example, the positive button reports 3 in the skip type and 1 in the end type;
            // taps on any other child report nothing.
            actionListener.onAction(end ? ACTION_DETAIL : ACTION_CONTINUE);
        } else if (v == negativeButton) {
            actionListener.onAction(end ? ACTION_CLOSE : ACTION_GIVE_UP);
        }
    }
}
