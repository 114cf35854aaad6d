/*
 * Adapts a UMNativeAD from Umeng to BaseAd. The getters return SDK text or fixed values, and
 * createAdView returns null, so the ad is shown only through bindContainer. That method looks for
 * a UMNativeLayout as the container's first child, binds the views to it with the application
 * context, and installs an event listener. The listener reports clicks through reportClick and
 * exposures through AdReporter and EventReporter before it notifies the listener.
 */
package allero;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.umeng.union.UMNativeAD;
import com.umeng.union.widget.UMNativeLayout;
import com.torbedor.app.PluginRely;
import com.zy.base_module.render.SelfRenderContainer;

import java.util.ArrayList;
import java.util.List;

import ad.render.BaseAd;
import plugin.zhangyue.com.shortplay.R;
import sdk.report.AdReporter;
import sdk.report.EventReporter;

public class UmengNativeAd extends BaseAd {

    public UMNativeAD nativeAd;

    public UmengNativeAd(UMNativeAD nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public String getAdTitle() {
        return nativeAd.getTitle();
    }

    @Override
    public String getAdDescription() {
        return nativeAd.getContent();
    }

    @Override
    public String getImageUrl() {
        return nativeAd.getImageUrl();
    }

    @Override
    public List<String> getImageUrls() {
        // Always a one-element list holding the single image URL, even if that URL is null.
        List<String> imageUrls = new ArrayList<>();
        imageUrls.add(nativeAd.getImageUrl());
        return imageUrls;
    }

    @Override
    public int getAdIconRes() {
        return R.drawable.zy_union_ad_logo_normal;
    }

    @Override
    public String getAdFrom() {
        return "youmeng";
    }

    @Override
    public int getImageMode() {
        // Fixed at 100 for every ad from this source.
        return 100;
    }

    @Override
    public boolean isInteractive() {
        // Always false for this source.
        return false;
    }


    @Override
    public View createAdView(Activity activity) {
        // Returns null, so no standalone view is built for this ad.
        return null;
    }

    private UMNativeLayout findNativeLayout(SelfRenderContainer container) {

        // Only the child at index 0 is checked. A UMNativeLayout placed anywhere else is not
        // found, and the method logs and returns null.
        final View nativeAdContainer = container.getChildAt(0);
        boolean isUMNativeLayout = nativeAdContainer instanceof UMNativeLayout;

        if (!isUMNativeLayout) {
            // Uses the inherited tag field. The message records whether the child was null and
            // whether it was a UMNativeLayout.
            Log.e(tag, "调用 getNativeAdContainer" +
                    "\n" +
                    "======== SelfRenderContainer =========\nnativeAdContainer 是否为null ？ " + (nativeAdContainer == null) +
                    "\nnativeAdContainer instanceof UMNativeLayout ?  :" + isUMNativeLayout + "" +
                    "\n=======================================" +
                    "");
        } else {
            return (UMNativeLayout) nativeAdContainer;
        }

        return null;
    }


    @Override
    public void bindContainer(Activity activity, @NonNull final SelfRenderContainer container, @NonNull List<View> views, @Nullable List<View> clickViews, final AdInteractionListener listener) {

        UMNativeLayout nativeAdContainer = findNativeLayout(container);

        // Binds with the application context from PluginRely, not the activity passed in, together
        // with the layout found above.
        nativeAd.bindView(PluginRely.getAppContext(), nativeAdContainer, views);
        // The event listener is set after bindView. As in the other adapters, the container stands
        // in for the clicked view.
        nativeAd.setAdEventListener(new UMNativeAD.ADEventListener() {
            @Override
            public void onClicked(View view) {
                reportClick();
                if (listener != null) {
                    listener.onAdClicked(container, UmengNativeAd.this);
                }

            }

            /**
             * 广告曝光后触发，即广告对用户可见时触发
             */

            @Override
            public void onExposed() {

                //上报曝光
                AdReporter.reportImpUrl(codeId, adPosition, slotId,
                        exposeUrls, getAdFrom(), getMinPrice(), getReportExtra(), buildCacheBundle());

                // Exposure is reported in two ways here: AdReporter with the expose URLs and a
                // cache bundle, then EventReporter with an "expose" event. Only after both is the
                // listener told.
                EventReporter.reportEvent(getAdFrom(), "", codeId, "expose", placementId, adType, "", materialId, "", "", "");
                if (listener != null) {
                    listener.onAdShow(UmengNativeAd.this);
                }

            }
        });

    }
}
