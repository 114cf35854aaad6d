/*
 * Builds splash-screen layouts for a group of ads. Each public method takes a list of SplashItem,
 * creates one GroupSplashItemView per item shown, binds that item's ad, and sizes the view to a
 * 16:9 or 9:16 box derived from the display width minus dp padding. The views are nested in
 * LinearLayouts. Each bound item gets its title and root views appended to viewList and its
 * container set to the view; some methods keep an existing container, others overwrite it. A null
 * list returns an empty layout.
 */
package app.splash;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torbedor.app.PluginRely;
import com.torbedor.we.valueadded.ssp.core.splash.GroupSplashItemView;

import java.util.ArrayList;
import java.util.List;

import ad.render.BaseAd;
import ad.util.CommonUtils;

/**
 * 开屏广告布局
 *
 */
public class SplashLayouts{
    /**
     * @return 两个竖向排列
     */
    public static View buildStackedLayout(Context context, List<SplashItem> models) {
        // The layout is created before the null check, so even the early return gives the caller a
        // view it can add.
        LinearLayout linearLayout = new LinearLayout(context);
        if (context == null || models == null) {
            return linearLayout;
        }

        // The 34dp top margin applies to the whole block. It is carried on the container's own
        // layout params for its parent to apply.
        int markTop = 34;
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = CommonUtils.dipToPx(context, markTop);
        linearLayout.setPadding(CommonUtils.dipToPx(context, 64), 0, CommonUtils.dipToPx(context, 64), 0);
        linearLayout.setLayoutParams(params);
        // Item width is the display width minus 64dp of padding on each side; for example, with
        // dipToPx(context, 64) = 192 on a 1080px display, 1080 - 384 = 696px.
        int width = PluginRely.getDisplayWidth() - CommonUtils.dipToPx(context, 64) * 2;

        // Only the first two entries are considered. A null entry still uses up one of the two
        // slots, so [null, a, b] shows only a.
        for (int i = 0; i < models.size() && i < 2; i++) {
            GroupSplashItemView groupSplashItemView = new GroupSplashItemView(context);
            SplashItem model = models.get(i);
            if (model == null) {
                continue;
            }
            groupSplashItemView.bindData(model.adData);
            // The order of title and root differs between methods (other builders add root first),
            // so any code that reads viewList by index must allow for that.
            model.viewList.add(groupSplashItemView.getTitleView());
            model.viewList.add(groupSplashItemView.getRootLayout());
            // An existing container is kept, so a model bound into a second layout still points at
            // its first view.
            if (model.container == null) {
                model.container = groupSplashItemView;
            }

            LinearLayout.LayoutParams params1;
            // The highlighted item gets a tall 9:16 box and is inserted at index 0, so it sits on
            // top whatever its place in the list; for example, width 696 gives (int)(11136 / 9f) =
            // 1237.
            if (model.isHighlighted) {
                int height = (int) (width * 16 / 9f);
                params1 = new LinearLayout.LayoutParams(width, height);
                linearLayout.addView(groupSplashItemView, 0);
            } else {
                // Other items get a 16:9 box, for example 696 * 9 / 16f = 391.5, truncated to 391.
                // A 12dp margin separates each one from the view above it.
                int height = (int) (width * 9 / 16f);
                params1 = new LinearLayout.LayoutParams(width, height);
                int marginTop = 12;
                params1.topMargin = CommonUtils.dipToPx(context, marginTop);
                linearLayout.addView(groupSplashItemView);
            }

            // Applying params after addView replaces the defaults that addView generated.
            groupSplashItemView.setLayoutParams(params1);
        }

        return linearLayout;
    }

    /**
     * @return 左侧一个竖版大图，右侧上下两个小图
     */
    public static View buildMixedLayout(Context context, List<SplashItem> models) {
        LinearLayout linearLayout = new LinearLayout(context);
        // At least three entries are needed: two or fewer return an empty layout, because this
        // layout is one big item plus two small ones.
        if (context == null || models == null || models.size() <= 2) {
            return linearLayout;
        }

        SplashItem highlighted = null;
        List<SplashItem> common = new ArrayList<>();
        // The last highlighted entry becomes the big item, and earlier highlighted entries are not
        // shown. The other entries keep their order in common, and null entries are skipped.
        for (int i = 0; i < models.size(); i++) {
            SplashItem item = models.get(i);
            if (item == null) {
                continue;
            }
            if (item.isHighlighted) {
                highlighted = item;
            } else {
                common.add(item);
            }
        }
        int markTop = 167;
        int sideMargin = 24;
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = CommonUtils.dipToPx(context, markTop);
        linearLayout.setPadding(CommonUtils.dipToPx(context, sideMargin), 0, CommonUtils.dipToPx(context, sideMargin), 0);
        linearLayout.setLayoutParams(params);
        int itemSpace = 10;
        // Two columns share the width after 24dp side padding and a 10dp gap; for example, with
        // dipToPx giving 72 and 30 on a 1080px display, (1080 - 144 - 30) / 2 = 453px.
        int width = (PluginRely.getDisplayWidth() - CommonUtils.dipToPx(context, sideMargin) * 2 - CommonUtils.dipToPx(context, itemSpace)) / 2;

        GroupSplashItemView bigItemView = new GroupSplashItemView(context);
        // The big item is 9:16, for example 453 * 16 / 9f = 805.33, truncated to 805px. The
        // right-hand column is given the same height.
        int heightOfBigItem = (int) (width * 16 / 9f);
        LinearLayout.LayoutParams bigItemLP = new LinearLayout.LayoutParams(width, heightOfBigItem);
        bigItemLP.rightMargin = CommonUtils.dipToPx(context, itemSpace);
        bigItemView.setLayoutParams(bigItemLP);
        // The big view is added even when no highlighted item exists, so the left column then
        // holds an unbound view.
        linearLayout.addView(bigItemView);

        if (highlighted != null) {
            bigItemView.bindData(highlighted.adData);
            if (highlighted.container == null) {
                highlighted.container = bigItemView;
            }
            highlighted.viewList.add(bigItemView.getRootLayout());
            highlighted.viewList.add(bigItemView.getTitleView());
        }

        LinearLayout verticalLayout = new LinearLayout(context);
        verticalLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams verticalParams = new LinearLayout.LayoutParams(width, heightOfBigItem);
        verticalLayout.setLayoutParams(verticalParams);

        // At most two small items are shown; any further non-highlighted entries are ignored.
        for (int i = 0; i < common.size(); i++) {
            SplashItem item = common.get(i);
            if (item == null) {
                break;
            }

            if (i == 2) {
                break;
            }

            GroupSplashItemView smItemView = new GroupSplashItemView(context);
            // Each small item gets half of the big height after an 8dp gap is taken out; for
            // example, if 8dp is 24px, (805 - 24) / 2f = 390.5, truncated to 390. Only the first
            // item gets the gap as its bottom margin, so the column fills 390 + 24 + 390 = 804px.
            LinearLayout.LayoutParams smItemLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ((heightOfBigItem - CommonUtils.dipToPx(context, 8)) / 2f));
            if (i == 0) {
                smItemLP.bottomMargin = CommonUtils.dipToPx(context, 8);
            }
            smItemView.setLayoutParams(smItemLP);

            smItemView.bindData(item.adData);
            item.viewList.add(smItemView.getTitleView());
            item.viewList.add(smItemView.getRootLayout());
            // Unlike the big item's, this container is overwritten every time.
            item.container = smItemView;
            verticalLayout.addView(smItemView);
        }
        linearLayout.addView(verticalLayout);
        return linearLayout;
    }

    /**
     * 上下排列，最多两个
     */
    public static View buildVerticalList(Context context, List<SplashItem> models) {
        LinearLayout linearLayout = new LinearLayout(context);
        if (context == null || models == null) {
            return linearLayout;
        }

        linearLayout.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int markTop = 167;
        lp.topMargin = CommonUtils.dipToPx(context, markTop);
        int sideMargin = 24;
        linearLayout.setPadding(CommonUtils.dipToPx(context, sideMargin), 0, CommonUtils.dipToPx(context, sideMargin), 0);
        linearLayout.setLayoutParams(lp);

        // Full-width 16:9 boxes; for example, 1080 - 144 = 936px wide and 936 * 9 / 16f = 526.5,
        // truncated to 526px high.
        int width = PluginRely.getDisplayWidth() - CommonUtils.dipToPx(context, sideMargin) * 2;

        int height = (int) (width * 9 / 16f);

        for (int i = 0; i < models.size() && i < 2; i++) {
            GroupSplashItemView groupSplashItemView = new GroupSplashItemView(context);
            SplashItem model = models.get(i);
            // Both null entries and entries without adData are skipped, and either kind still uses
            // one of the two slots.
            BaseAd baseAd = model == null ? null : model.adData;
            if (baseAd == null) {
                continue;
            }
            groupSplashItemView.bindData(baseAd);
            model.viewList.add(groupSplashItemView.getTitleView());
            model.viewList.add(groupSplashItemView.getRootLayout());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            if (model.container == null) {
                model.container = groupSplashItemView;
            }
            groupSplashItemView.setLayoutParams(layoutParams);
            // The view holds this same params object, so the margin set after setLayoutParams
            // still applies. Each item after index 0 gets a 24dp gap above it, even when the first
            // entry was skipped.
            if (i != 0) {
                int topMargin = 24;
                layoutParams.topMargin = CommonUtils.dipToPx(context, topMargin);
            }

            linearLayout.addView(groupSplashItemView);
        }
        return linearLayout;
    }

    /**
     * @return 水平方向两个，和一个大图广告。
     */
    public static View buildHorizontalWithBanner(Context context, List<SplashItem> models) {
        // Unlike the other builders, this one returns a MATCH_PARENT vertical wrapper that holds
        // the row and the banner, including on the null-input path.
        LinearLayout parentLayout = new LinearLayout(context);
        parentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        parentLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout linearLayout = new LinearLayout(context);
        if (context == null || models == null) {
            return parentLayout;
        }

        SplashItem bannerModel = null;
        List<SplashItem> verticalItems = new ArrayList<>();
        // Highlighted entries go to the top row in list order. The last non-highlighted entry
        // becomes the banner, and earlier non-highlighted entries are not shown.
        for (int i = 0; i < models.size(); i++) {
            SplashItem item = models.get(i);
            if (item == null) {
                continue;
            }
            if (item.isHighlighted) {
                verticalItems.add(item);
            } else {
                bannerModel = item;
            }
        }

        int sideMargin = 24;
        int itemMargin = 16;
        int width = (PluginRely.getDisplayWidth() - CommonUtils.dipToPx(context, sideMargin) * 2 - CommonUtils.dipToPx(context, itemMargin)) / 2;

        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int markTop = 167;
        params.topMargin = CommonUtils.dipToPx(context, markTop);
        linearLayout.setPadding(CommonUtils.dipToPx(context, sideMargin), 0, CommonUtils.dipToPx(context, sideMargin), 0);
        linearLayout.setLayoutParams(params);

        // Up to two highlighted items sit side by side, each a 9:16 box whose width is half the
        // inner width after the 16dp gap is removed. The second item gets that gap as its left
        // margin.
        for (int i = 0; i < verticalItems.size() && i < 2; i++) {
            GroupSplashItemView groupSplashItemView = new GroupSplashItemView(context);
            SplashItem model = verticalItems.get(i);
            if (model == null) {
                continue;
            }
            groupSplashItemView.bindData(model.adData);
            model.viewList.add(groupSplashItemView.getRootLayout());
            model.viewList.add(groupSplashItemView.getTitleView());
            // For example, with 24dp = 72px and 16dp = 48px on a 1080px display, width = (1080 -
            // 144 - 48) / 2 = 444 and height = 444 * 16 / 9f = 789.33, truncated to 789.
            int height = (int) (width * 16 / 9f);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            if (model.container == null) {
                model.container = groupSplashItemView;
            }

            if (i != 0) {
                layoutParams.leftMargin = CommonUtils.dipToPx(context, itemMargin);
            }
            groupSplashItemView.setLayoutParams(layoutParams);
            linearLayout.addView(groupSplashItemView);
        }

        parentLayout.addView(linearLayout);

        if (bannerModel != null) {
            GroupSplashItemView bannerView = new GroupSplashItemView(context);
            // The banner spans the full width inside 24dp margins at 16:9 and sits 16dp under the
            // row. It uses margins because parentLayout has no side padding of its own.
            int bannerWidth = PluginRely.getDisplayWidth() - CommonUtils.dipToPx(context, sideMargin) * 2;
            int bannerHeight = (int) (bannerWidth * 9 / 16f);
            LinearLayout.LayoutParams bannerLP = new LinearLayout.LayoutParams(bannerWidth, bannerHeight);
            int top = 16;
            bannerLP.setMargins(CommonUtils.dipToPx(context, sideMargin), CommonUtils.dipToPx(context, top), CommonUtils.dipToPx(context, sideMargin), 0);
            bannerView.setLayoutParams(bannerLP);

            bannerView.bindData(bannerModel.adData);
            if (bannerModel.container == null) {
                bannerModel.container = bannerView;
            }
            bannerModel.viewList.add(bannerView.getTitleView());
            bannerModel.viewList.add(bannerView.getRootLayout());

            parentLayout.addView(bannerView);
        }
        return parentLayout;
    }

    /**
     * @return 水平排列两个大图
     */
    public static View buildHorizontalPair(Context context, List<SplashItem> models) {
        LinearLayout linearLayout = new LinearLayout(context);
        if (context == null || models == null) {
            return linearLayout;
        }

        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int top = 167;
        lp.topMargin = CommonUtils.dipToPx(context, top);
        int sideMargin = 24;
        linearLayout.setPadding(CommonUtils.dipToPx(context, sideMargin), 0, CommonUtils.dipToPx(context, sideMargin), 0);
        linearLayout.setLayoutParams(lp);

        int itemMargin = 16;
        // Same two-column width as the banner layout's row, with each box a 9:16 item of that
        // width.
        int width = (PluginRely.getDisplayWidth() - CommonUtils.dipToPx(context, sideMargin) * 2 - CommonUtils.dipToPx(context, itemMargin)) / 2;

        int height = (int) (width * 16 / 9f);

        // Only the first two entries are used, and a null entry takes up a slot. This layout
        // ignores isHighlighted.
        for (int i = 0; i < models.size() && i < 2; i++) {
            GroupSplashItemView groupSplashItemView = new GroupSplashItemView(context);
            SplashItem model = models.get(i);
            if (model == null) {
                continue;
            }
            groupSplashItemView.bindData(model.adData);
            model.viewList.add(groupSplashItemView.getRootLayout());
            model.viewList.add(groupSplashItemView.getTitleView());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            // The container is overwritten every time, unlike in the other builders that work on a
            // single list.
            model.container = groupSplashItemView;

            if (i != 0) {
                layoutParams.leftMargin = CommonUtils.dipToPx(context, itemMargin);
            }
            groupSplashItemView.setLayoutParams(layoutParams);
            linearLayout.addView(groupSplashItemView);
        }

        return linearLayout;
    }
}
