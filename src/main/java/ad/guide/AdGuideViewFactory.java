package ad.guide;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.ireader.zyadsdk.ads.view.webp.CYSlideWebpView;
import com.zy.base_module.view.webp.CYShakeWebpView;

import ad.core.AdDimens;

import plugin.zhangyue.com.ad_core.R;

public class AdGuideViewFactory {
    /**
     * Label text for createShakeView.
     */
    private static final String LABEL_CLICK = "摇一摇或点击";
    /**
     * Label text for createSlideView.
     */
    private static final String LABEL_UP = "向上滑动";

    /**
     * Each call adds another overlay and removes nothing already in rootView, so two calls stack
     * two overlays.
     */
    public static CYSlideWebpView createSlideView(Context context, boolean hasBottomBar, RelativeLayout rootView, String desc) {
        if (rootView == null) {
            return null;
        } else {
            FrameLayout gradientView = new FrameLayout(context);
            gradientView.setBackgroundResource(R.drawable.zy_union_shake_gradient);
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            relativeParams.addRule(12);
            rootView.addView(gradientView, relativeParams);
            LinearLayout textLayout = new LinearLayout(context);
            textLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            textLayout.setOrientation(LinearLayout.VERTICAL);
            textLayout.setGravity(Gravity.CENTER);
            // The params set just above are read back and edited in place; the cast holds because
            // they were created as FrameLayout.LayoutParams, and addView below keeps them.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) textLayout.getLayoutParams();
            // A bottom bar lifts the text block: DP_65 of bottom margin instead of DP_27.
            layoutParams.bottomMargin = hasBottomBar ? AdDimens.DP_65 : AdDimens.DP_27;
            gradientView.addView(textLayout);

            CYSlideWebpView slideWebpView = new CYSlideWebpView(context);
            // Fixed DP_61 by DP_93 box for the slide animation, placed DP_32 below the block's
            // top.
            LinearLayout.LayoutParams slideParams = new LinearLayout.LayoutParams(AdDimens.DP_61, AdDimens.DP_93);
            slideParams.topMargin = AdDimens.DP_32;
            slideParams.gravity = Gravity.CENTER_HORIZONTAL;
            textLayout.addView(slideWebpView, slideParams);

            TextView mainTextView = new TextView(context);
            mainTextView.setText(LABEL_UP);
            mainTextView.setTextColor(Color.WHITE);
            mainTextView.setLines(1);
            mainTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            mainTextView.getPaint().setFakeBoldText(true);
            LinearLayout.LayoutParams mainTextParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Half of DP_20 by right shift, rounding down: if DP_20 were 61 px, this gives 30 px.
            mainTextParams.topMargin = AdDimens.DP_20 >> 1;
            mainTextParams.gravity = Gravity.CENTER_HORIZONTAL;
            textLayout.addView(mainTextView, mainTextParams);

            TextView descView = new TextView(context);
            descView.setText(desc);
            descView.setTextColor(Color.WHITE);
            descView.setLines(1);
            descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // setLines(1) keeps the view one line tall and at most 16 ems wide; a null desc shows
            // as empty.
            descView.setMaxEms(16);
            LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Doubles DP_3 by left shift, e.g. 9 px gives 18 px.
            descParams.topMargin = AdDimens.DP_3 << 1;
            descParams.gravity = Gravity.CENTER_HORIZONTAL;
            textLayout.addView(descView, descParams);

            return slideWebpView;
        }
    }

    /**
     * Same steps as createSlideView, with a DP_77 square shake animation spaced DP_24 from the top
     * and the click label.
     */
    public static CYShakeWebpView createShakeView(Context context, boolean hasBottomBar, RelativeLayout rootView, String desc) {
        if (rootView == null) {
            return null;
        } else {
            FrameLayout gradientView = new FrameLayout(context);
            gradientView.setBackgroundResource(R.drawable.zy_union_shake_gradient);
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            relativeParams.addRule(12);
            // Rule 15 is added on top of rule 12; it is the one layout rule the slide overlay
            // lacks.
            relativeParams.addRule(15);
            rootView.addView(gradientView, relativeParams);
            LinearLayout textLayout = new LinearLayout(context);
            textLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            textLayout.setOrientation(LinearLayout.VERTICAL);
            textLayout.setGravity(Gravity.CENTER);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) textLayout.getLayoutParams();
            // With a bottom bar the margin is DP_24 shifted left once, e.g. 72 px becomes 144 px;
            // without one it is DP_24 itself.
            layoutParams.bottomMargin = hasBottomBar ? AdDimens.DP_24 << 1 : AdDimens.DP_24;
            gradientView.addView(textLayout);

            CYShakeWebpView shakeWebpView = new CYShakeWebpView(context);
            LinearLayout.LayoutParams shakeParams = new LinearLayout.LayoutParams(AdDimens.DP_77, AdDimens.DP_77);
            shakeParams.topMargin = AdDimens.DP_24;
            shakeParams.gravity = Gravity.CENTER_HORIZONTAL;
            textLayout.addView(shakeWebpView, shakeParams);

            TextView mainTextView = new TextView(context);
            mainTextView.setText(LABEL_CLICK);
            mainTextView.setTextColor(Color.WHITE);
            mainTextView.setLines(1);
            mainTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            mainTextView.getPaint().setFakeBoldText(true);
            LinearLayout.LayoutParams mainTextParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mainTextParams.topMargin = AdDimens.DP_20 >> 1;
            mainTextParams.gravity = Gravity.CENTER_HORIZONTAL;
            textLayout.addView(mainTextView, mainTextParams);

            TextView descView = new TextView(context);
            descView.setText(desc);
            descView.setTextColor(Color.WHITE);
            descView.setLines(1);
            descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            descView.setMaxEms(16);
            LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            descParams.topMargin = AdDimens.DP_3 << 1;
            descParams.gravity = Gravity.CENTER_HORIZONTAL;
            textLayout.addView(descView, descParams);

            return shakeWebpView;
        }
    }
}
