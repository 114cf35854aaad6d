/*
 * Adapts a Klevin NativeAd to the BaseAd interface used by the self-render code. The getters read
 * title, description and images from the SDK object, with empty or null defaults, and getImageMode
 * turns media mode and view shape into a mode number. bindContainer registers the click views with
 * the SDK, sends show and click events to reportExpose or reportClick and then to the listener,
 * and hooks download progress to the container's download button. bindView makes that button
 * visible with the SDK's initial label, and release destroys the SDK object after the base
 * release.
 */
package allero;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.klevin.ads.ad.AppDownloadListener;
import com.tencent.klevin.ads.ad.NativeAd;
import com.tencent.klevin.ads.ad.NativeImage;
import com.torbedor.utils.LOG;
import com.zy.base_module.render.SelfRenderContainer;

import java.util.ArrayList;
import java.util.List;

import ad.render.BaseAd;
import ad.util.AppEnv;
import plugin.zhangyue.com.shortplay.R;

/**
 * Klevin 自渲染广告包装
 **/
public class KlevinNativeAd extends BaseAd {

    /**
     * Only the title, description and image getters guard against null. getImageMode,
     * createAdView, release and the binding methods call it directly and need it to be set.
     */
    public NativeAd nativeAd;

    public KlevinNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }


    @Override
    public String getAdTitle() {
        return nativeAd != null ? nativeAd.getTitle() : "";
    }

    @Override
    public String getAdDescription() {
        return nativeAd != null ? nativeAd.getDescription() : "";
    }

    @Override
    public String getImageUrl() {
        // Takes only the first image. For a three-image ad it returns the URL at index 0, and for
        // a null or empty list it returns "".
        return nativeAd != null && nativeAd.getImageList() != null && nativeAd.getImageList().size() > 0 ? nativeAd.getImageList().get(0).getImageUrl() : "";
    }

    @Override
    public List<String> getImageUrls() {

        // With no images this returns null rather than an empty list, so callers must check for
        // null.
        if (nativeAd == null || nativeAd.getImageList() == null || nativeAd.getImageList().size() <= 0)
            return null;

        List<NativeImage> imageList = nativeAd.getImageList();
        // Keeps the SDK order, so an ad with two images yields their two URLs in the same order.
        List<String> imageUrls = new ArrayList<>();

        for (NativeImage image : imageList) {
            imageUrls.add(image.getImageUrl());
        }

        return imageUrls;
    }

    @Override
    @DrawableRes
    public int getAdIconRes() {
        // A fixed logo for every ad from this source, whatever its content.
        return R.drawable.zy_union_ad_logo_yky;
    }

    @Override
    public String getAdFrom() {
        return "yky";
    }

    @Override
    public int getImageMode() {

        if (AppEnv.isDebuggable()) {
            // Logs only in debuggable builds. The text gives the meaning of media modes 1001 and
            // 1002.
            LOG.D("ssp_ad_mode", "---------------------" +
                    "\n\t当前广告的广告类型  = " + nativeAd.getMediaMode() +
                    "\n\t                  1001 = 图片" +
                    "\n\t                  1002 = 视频");
        }

        // Only a strictly taller view counts as vertical. A 720x1280 view is vertical, while a
        // 1280x1280 or 1280x720 view is not.
        boolean isVertical = nativeAd.getAdViewHeight() > nativeAd.getAdViewWidth();

        // Mode 1002 gives 103 for vertical and 102 for horizontal. Any other mode gives 106 or
        // 100, so a 720x1280 image ad returns 106.
        if (nativeAd.getMediaMode() == 1002) {

            return isVertical ? 103 : 102;
        }

        return isVertical ? 106 : 100;
    }

    @Override
    public boolean isInteractive() {
        return true;
    }

    @Override
    public boolean isDownloadApp() {
        return true;
    }

    /**
     * Not an override, and it returns true without looking at the ad.
     */
    public boolean showsDownloadButton() {
        return true;
    }


    @Override
    public View createAdView(Activity activity) {
        // Returns the SDK's own view. The activity argument is not used.
        return nativeAd.getAdView();
    }


    @Override
    public void release() {
        // The base release runs first, then the SDK object is destroyed.
        super.release();
        nativeAd.destroy();
    }

    /**
     * Each download state overwrites the button text. Callback onIdle leaves the text as it was. The
     * listener keeps a reference to the TextView.
     */
    private void bindDownloadText(final TextView tvDownloadAction) {

        // Called only from bindContainer, and only when the container has a download button.
        nativeAd.setDownloadListener(new AppDownloadListener() {
            @Override
            public void onDownloadActive(long total, long current, String fileName, String appName) {
                tvDownloadAction.setText("下载中");
            }

            @Override
            public void onDownloadFailed(long total, long current, String fileName, String appName) {
                tvDownloadAction.setText("重新下载");
            }

            @Override
            public void onDownloadFinished(long total, String fileName, String appName) {
                tvDownloadAction.setText("立即安装");
            }

            @Override
            public void onDownloadPaused(long total, long current, String fileName, String appName) {
                tvDownloadAction.setText("继续下载");
            }

            @Override
            public void onDownloadStart(long total, String fileName, String appName) {
                tvDownloadAction.setText("开始下载");
            }

            @Override
            public void onIdle() {

            }

            @Override
            public void onInstalled(String packageName, String appName) {
                tvDownloadAction.setText("打开应用");
            }
        });

    }

    @Override
    public void bindContainer(Activity activity, @NonNull final SelfRenderContainer container, List<View> clickViews, List<View> creativeViews, final AdInteractionListener listener) {

        // Callbacks onAdClick and onDetailClick are both reported as clicks. onAdShow is the exposure, and onAdError is ignored. The
        // third list parameter is what gets registered for interaction.
        nativeAd.registerAdInteractionViews(activity, container, clickViews, new NativeAd.AdInteractionListener() {
            @Override
            public void onAdClick(NativeAd nad, View adView) {
                // The click is reported before the listener runs, and a null listener skips only
                // the notification. onDetailClick below does the same.
                reportClick();
                if (listener != null) {
                    listener.onAdClicked(adView, KlevinNativeAd.this);
                }
            }

            @Override
            public void onAdError(NativeAd nad, int statusCode, String message) {

            }

            @Override
            public void onAdShow(NativeAd nad) {
                // The exposure is counted on the SDK's show callback, not when the view is bound.
                reportExpose();
                if (listener != null) {
                    listener.onAdShow(KlevinNativeAd.this);
                }
            }

            @Override
            public void onDetailClick(NativeAd nad, View adView) {
                reportClick();
                if (listener != null) {
                    listener.onAdClicked(adView, KlevinNativeAd.this);
                }
            }
        });

        // Download labels are hooked up after view registration. A container without a download
        // button gets no download listener.
        TextView textView = container.getDownloadButton();
        if (textView != null) {
            bindDownloadText(textView);
        }

    }


    @Override
    public void bindView(Activity activity, @NonNull SelfRenderContainer container, @NonNull List<View> clickViewIds, @Nullable List<View> creativeViewIds, AdInteractionListener listener, AdLoadListener adLoadListener) {

        // The base binding runs before the button is changed here.
        super.bindView(activity, container, clickViewIds, creativeViewIds, listener, adLoadListener);


        TextView tvDownloadAction = container.getDownloadButton();
        if (tvDownloadAction != null) {
            tvDownloadAction.setVisibility(View.VISIBLE);
            // This is the initial label from the SDK. Later download states overwrite it through
            // the listener set in bindContainer.
            tvDownloadAction.setText(nativeAd.getDownloadButtonLabel());
        }
    }
}
