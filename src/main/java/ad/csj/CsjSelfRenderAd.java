/*
 * Adapts a TTNativeAd to BaseAd: getters read title, description, icon and images, and map the SDK
 * image mode and interaction type to this app's codes. bindView sets the call-to-action button
 * from the interaction type and, for download ads, attaches a download listener that
 * ViewValueCache stores against the container. bindContainer registers the views with the SDK and
 * wraps the caller's listener in a CsjAdInteractionListener. Both listeners compare themselves
 * with what ViewValueCache currently holds for the container and ignore events once a later bind
 * has replaced them, so a reused container only reflects its newest ad.
 */
package ad.csj;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.torbedor.utils.LOG;
import com.zy.base_module.render.SelfRenderContainer;

import java.util.ArrayList;
import java.util.List;

import ad.render.BaseAd;
import ad.util.AdLog;
import ad.util.AdResIds;
import ad.util.AppEnv;
import ad.util.ViewValueCache;

public class CsjSelfRenderAd extends BaseAd {

    public TTNativeAd nativeAd;
    /**
     * Most members call nativeAd without a null check, so the ad given here must stay non-null.
     */
    public CsjSelfRenderAd(@NonNull TTNativeAd ad) {
        nativeAd = ad;
    }

    @Override
    public String getImageType() {
        // Image-type code by SDK mode: 5, 3 and 2 (horizontal video, large and small image, per
        // getImageMode's log) give "1"; 15 and 16 (vertical video and image) give "2"; mode 4
        // falls through to the superclass value.
        if (nativeAd.getImageMode() == 5 || nativeAd.getImageMode() == 3 || nativeAd.getImageMode() == 2) {
            return "1";
        }
        if (nativeAd.getImageMode() == 15 || nativeAd.getImageMode() == 16) {
            return "2";
        }
        return super.getImageType();
    }

    @Override
    public String getIconUrl() {
        if (nativeAd != null) {
            TTImage icon = nativeAd.getIcon();
            if (icon != null) {
                return icon.getImageUrl();
            }
        }
        // Falls back to the superclass value when there is no ad or the ad has no icon.
        return super.getIconUrl();
    }

    @Override
    public String getAdTitle() {
        String title = "";
        if (nativeAd != null) {
            // Only a null ad yields the empty default; otherwise the SDK title is returned as is,
            // including null.
            title = nativeAd.getTitle();
        }
        return title;
    }

    @Override
    public String getAdDescription() {
        String description = "";
        if (nativeAd != null) {
            description = nativeAd.getDescription();
        }
        return description;
    }

    @Override
    public int getImageMode() {

        // The debug log prints the SDK image modes that the code below maps.
        if (AppEnv.isDebuggable()) {
            LOG.D("ssp_ad_mode", "---------------------\n" +
                    "\t当前广告的广告类型 :  5 = 横图视频广告\n" +
                    "\t                  15 = 竖图视频广告\n" +
                    "\t                  2 = 横图小图广告\n" +
                    "\t                  3 = 横图大图广告\n" +
                    "\t                  4 = 聚合图片广告\n" +
                    "\t                  16 = 竖图图片广告\n" +
                    "\t" + nativeAd.getImageMode());
        }

        // The two if-chains test disjoint modes, so their order does not matter: 5→102, 15→103,
        // 16→106, 2 or 3→100, 4→101, and any other mode, e.g. 1, stays 0.
        int mAdStyle = 0;
        if (nativeAd.getImageMode() == 5) {
            mAdStyle = 102;//横图视频
        } else if (nativeAd.getImageMode() == 15) {
            mAdStyle = 103;//竖图视频
        } else if (nativeAd.getImageMode() == 16) {
            mAdStyle = 106;
        }

        if (nativeAd.getImageMode() == 2 || nativeAd.getImageMode() == 3) {
            mAdStyle = 100;
        } else if (nativeAd.getImageMode() == 4) {
            mAdStyle = 101;//聚合图片
        }
        return mAdStyle;
    }


    @Override
    public boolean isInteractive() {
        // Any positive interaction type counts as interactive; bindView picks the button text from
        // the same value.
        return nativeAd.getInteractionType() > 0;
    }

    @Override
    @DrawableRes
    public int getAdIconRes() {
        return AdResIds.getCsjLogoResId();
    }




    @Override
    public List<String> getImageUrls() {

        // Returns null, not an empty list, when the ad has no images; otherwise one URL per
        // TTImage, in list order.
        List<TTImage> tImgs = nativeAd.getImageList();
        List<String> imgUrls = new ArrayList<>();
        if (nativeAd != null) {
            if (nativeAd.getImageList() != null && nativeAd.getImageList().size() > 0) {
                for (TTImage img : tImgs) {
                    imgUrls.add(img.getImageUrl());
                }
            } else {
                return null;
            }
        }
        return imgUrls;
    }


    @Override
    public View createAdView(Activity activity) {
        // The view comes straight from the SDK; the activity argument is not used.
        return nativeAd.getAdView();
    }



    @Override
    public int getAdStyleType() {
        // Unlike getImageMode, this returns the raw SDK mode, e.g. 15 rather than 103.
        return nativeAd.getImageMode();
    }

    @Override
    public boolean isDownloadApp() {
        // Type 4 is the download type per bindView's log, which attaches the download listener
        // only in that case.
        return nativeAd != null && nativeAd.getInteractionType() == 4;
    }

    @Override
    public String getImageUrl() {
        // First image's URL, or the empty default when the ad is null or its image list is null or
        // empty; getImageUrls returns null in that case instead.
        return nativeAd != null && nativeAd.getImageList()!= null && nativeAd.getImageList().size()>0 ? nativeAd.getImageList().get(0).getImageUrl() : "";
    }


    @Override
    public String getLayoutType() {
        // Layout codes swap getImageType's values for the same modes: 5, 2 and 3 give "2"; 15 and
        // 16 give "1". For example, mode 16 yields image type "2", layout "1" and image mode 106.
        if (nativeAd.getImageMode() == 5
                || nativeAd.getImageMode() == 2
                || nativeAd.getImageMode() == 3) {
            return "2";
        }
        if (nativeAd.getImageMode() == 15 || nativeAd.getImageMode() == 16) {
            return "1";
        }
        return super.getLayoutType();
    }


    /**
     * textView is the call-to-action button and view is the container used as the cache key; a
     * container can be bound again later, each time with a new listener.
     */
    private void bindDownloadListener(final TextView textView, final View view, TTNativeAd ad) {
        // Every callback runs isValid first, so once a later bind caches another listener for this
        // view, this one stops changing the button.
        TTAppDownloadListener listener = new TTAppDownloadListener() {
            // Only the listener currently bound to the view may update its button.
            private boolean isValid() {
                return ViewValueCache.getInstance().getValue(view) == this;
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!isValid()) {
                    return;
                }
                // Sets the button to "下载中" (downloading); the callbacks below set "立即安装", "开始下载"
                // or "打开应用"; onDownloadFailed sets "重新下载" and onDownloadPaused sets "继续下载".
                textView.setText("下载中");

                if (AppEnv.isDebuggable())
                    LOG.D(tag, "CSJSelfRenderAd  更新按钮状态下载中");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                if (!isValid()) {
                    return;
                }
                textView.setText("重新下载");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                if (!isValid()) {
                    return;
                }
                if (AppEnv.isDebuggable())
                    LOG.D(tag, "CSJSelfRenderAd  更新按钮状态立即安装");
                textView.setText("立即安装");
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                if (!isValid()) {
                    return;
                }
                textView.setText("继续下载");
            }

            @Override
            public void onIdle() {
                if (!isValid()) {
                    return;
                }
                if (AppEnv.isDebuggable()) {
                    LOG.I(tag, "CSJSelfRenderAd  更新按钮状态开始下载");
                }
                textView.setText("开始下载");
            }

            @Override
            public void onInstalled(String url, String appName) {
                if (!isValid()) {
                    return;
                }
                if (AppEnv.isDebuggable())
                    LOG.D(tag, "CSJSelfRenderAd  更新按钮状态打开应用");

                textView.setText("打开应用");

            }
        };
        // The listener is cached before it is registered with the ad, so a state reported at
        // registration passes isValid.
        ViewValueCache.getInstance().putValue(view, listener);
        ad.setDownloadListener(listener);
    }


    @Override
    public void prepare() {
        super.prepare();
    }

    @Override
    public void bindContainer(Activity activity, SelfRenderContainer adContainer, List<View> clickViews, List<View> createViews, AdInteractionListener listener) {
        // A null adContainer registers a null root view with the SDK. A new
        // CsjAdInteractionListener is made on every bind and keeps the container so it can tell
        // whether it is still the current one.
        nativeAd.registerViewForInteraction(
                adContainer != null ? adContainer.getAdContainer() : null,
                clickViews,
                createViews,
                new CsjAdInteractionListener(this, listener, adContainer));
    }

    @Override
    public boolean supportsClickAction() {
        return true;
    }

    @Override
    public boolean isNewCreative() {
        return true;
    }

    @Override
    public void bindView(Activity activity, @NonNull SelfRenderContainer selfRenderContainer, @NonNull List<View> clickList, @Nullable List<View> creativeList, AdInteractionListener listener, AdLoadListener loadListener) {
        // The superclass bind runs first. The button is then set from the interaction type, which
        // the debug log labels 4 download, 5 call, 2 and 3 view details.
        super.bindView(activity, selfRenderContainer, clickList, creativeList, listener, loadListener);

        TextView mAdIvCta = selfRenderContainer.getActionButton();

        if (mAdIvCta != null) {

            if (AppEnv.isDebuggable()) {
                AdLog.logError(tag +
                        "\n========穿山甲广告按钮文案=========\n" +
                        "广告标题" + nativeAd.getTitle() + "\n" +
                        "按钮文案 （下载:4 , 拨打: 5 , 查看详情: 3 2）: " + nativeAd.getInteractionType());
            }
            switch (nativeAd.getInteractionType()) {
                case 5:
                    mAdIvCta.setVisibility(View.VISIBLE);
                    mAdIvCta.setText("立即拨打");
                    break;
                case 2:
                case 3:
                    mAdIvCta.setVisibility(View.VISIBLE);
                    mAdIvCta.setText("查看详情");
                    break;
                case 4:
                    // The activity is given to the SDK and the initial text is set before
                    // bindDownloadListener, so any state the listener later reports replaces
                    // "开始下载".
                    nativeAd.setActivityForDownloadApp(activity);
                    mAdIvCta.setVisibility(View.VISIBLE);
                    mAdIvCta.setText("开始下载");
                    bindDownloadListener(mAdIvCta, selfRenderContainer, nativeAd);
                    break;
                default:
                    // Any other type, including 0, hides the button rather than showing a default
                    // text.
                    mAdIvCta.setVisibility(View.GONE);
                    if (AppEnv.isDebuggable())
                        LOG.E(tag, "交互类型异常");
            }
        }
    }

    @Override
    public String getAdFrom() {
        // Source tag for ads from this SDK.
        return "csj";
    }

}
