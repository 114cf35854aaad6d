/*
 * Wraps a loaded native ad as a BaseAd for a banner slot and answers the renderer's queries
 * (title, description, image URLs, layout type, image type, mode) by reading the wrapped
 * TTNativeAd. Binding has two parts. bindContainer registers the container's views with a
 * CsjBannerInteraction. bindView sets the action button text from the interaction type, and for
 * download ads it also attaches a download listener. Each listener checks ViewValueCache on every
 * callback, so when a container is reused for another ad, the older ad's listeners stop touching
 * its views.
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

public class CsjBannerAd extends BaseAd {
    public TTNativeAd nativeAd;

    public CsjBannerAd(@NonNull TTNativeAd ttNativeAd) {
        nativeAd = ttNativeAd;
    }

    @Override
    public void bindContainer(Activity activity, SelfRenderContainer container, List<View> images, List<View> list, AdInteractionListener adInteractionListener) {
        // The interaction listener is tied to the container and only forwards events while
        // ViewValueCache still holds this binding's listener for it. A null container passes null
        // instead of calling getAdContainer().
        nativeAd.registerViewForInteraction(
                container == null ? null : container.getAdContainer(),
                images,
                list,
                new CsjBannerInteraction(this, adInteractionListener, container));
    }

    @Override
    public String getAdDescription() {
        // When no ad is held this returns an empty string, not null. getAdTitle does the same.
        if (nativeAd != null) {
            return nativeAd.getDescription();
        }
        return "";
    }

    @Override
    public String getAdTitle() {
        if (nativeAd != null) {
            return nativeAd.getTitle();
        }
        return "";
    }

    @Override
    public View createAdView(Activity activity) {
        return nativeAd.getAdView();
    }

    @Override
    public String getLayoutType() {
        // Image modes 5, 2 and 3 give "2", modes 15 and 16 give "1", and any other mode falls back
        // to the base class. getImageType uses the same two groups with the strings swapped, so a
        // mode-3 ad gets layout "2" and image type "1".
        if (nativeAd.getImageMode() == 5
                || nativeAd.getImageMode() == 2
                || nativeAd.getImageMode() == 3) {
            return "2";
        } else if (nativeAd.getImageMode() == 15
                || nativeAd.getImageMode() == 16) {
            return "1";
        }
        return super.getLayoutType();
    }

    @Override
    public boolean isDownloadApp() {
        // Interaction type 4 is the one bindView treats as a download and gives a download
        // listener. A missing ad counts as not a download.
        return nativeAd != null ? nativeAd.getInteractionType() == 4 : false;
    }

    @Override
    public String getImageType() {
        if (nativeAd.getImageMode() == 5
                || nativeAd.getImageMode() == 3
                || nativeAd.getImageMode() == 2) {
            return "1";
        } else if (nativeAd.getImageMode() == 15
                || nativeAd.getImageMode() == 16) {
            return "2";
        }
        return super.getImageType();
    }

    @Override
    public void bindView(Activity activity, @NonNull SelfRenderContainer selfRenderContainer, @NonNull List<View> clickViews, @Nullable List<View> creativeViews, AdInteractionListener adInteractionListener, AdLoadListener adLoadListener) {
        // The base binding runs first. The rest only sets the call-to-action text, and only when
        // the container supplies a TextView from getActionButton().
        super.bindView(activity, selfRenderContainer, clickViews, creativeViews, adInteractionListener, adLoadListener);

        // Without an action button the method stops here, and no download listener is attached,
        // even for a download ad.
        TextView textView = selfRenderContainer.getActionButton();
        if (textView != null) {
            if (AppEnv.isDebuggable()) {
                AdLog.logError(tag + "\n" +
                        "========穿山甲Banner广告按钮文案=========\n" +
                        "广告标题" + nativeAd.getTitle() + "\n" +
                        "按钮文案 （下载:4 , 拨打: 5 , 查看详情: 3 2）: " + nativeAd.getInteractionType());
            }

            // Types 5, 2 or 3, and 4 follow the labels in the debug log above: call, view details
            // and download. Any other type hides the button.
            switch (nativeAd.getInteractionType()) {
                case 5:
                    textView.setVisibility(View.VISIBLE);
                    textView.setText("立即拨打");
                    break;
                case 2:
                case 3:
                    textView.setVisibility(View.VISIBLE);
                    textView.setText("查看详情");
                    break;
                case 4:
                    // Only the download case hands the activity to the ad and makes the button
                    // follow download progress. The container is the cache key that marks which
                    // download listener is live.
                    nativeAd.setActivityForDownloadApp(activity);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText("开始下载");
                    bindDownloadListener(textView, selfRenderContainer, nativeAd);
                    break;
                default:
                    textView.setVisibility(View.GONE);
                    if (AppEnv.isDebuggable()) LOG.E(tag, "交互类型异常");
                    break;
            }
        }
    }

    /**
     * Builds a download listener that rewrites downloadBtn's text for each download state. Each
     * callback first checks that ViewValueCache still maps adView to this listener. So when the
     * same container is later bound to another download ad, the old listener's callbacks return
     * early instead of overwriting the new button text.
     */
    private void bindDownloadListener(TextView downloadBtn, View adView, TTNativeAd ttNativeAd) {
        TTAppDownloadListener downloadListener = new TTAppDownloadListener() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName,
                          String appName) {
                // Shows the downloading text. onDownloadFailed shows "重新下载" and onDownloadPaused shows
                // "继续下载".
                if (!isActive()) {
                    return;
                }
                downloadBtn.setText("下载中");
                if (AppEnv.isDebuggable())
                    LOG.D(tag, "CSJBannerAd  更新按钮状态下载中");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName,
                          String appName) {
                if (!isActive()) {
                    return;
                }
                downloadBtn.setText("重新下载");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                if (!isActive()) {
                    return;
                }
                if (AppEnv.isDebuggable())
                    LOG.D(tag, "CSJBannerAd  更新按钮状态立即安装");
                downloadBtn.setText("立即安装");
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName,
                          String appName) {
                if (!isActive()) {
                    return;
                }
                downloadBtn.setText("继续下载");
            }

            @Override
            public void onIdle() {
                if (!isActive()) {
                    return;
                }
                if (AppEnv.isDebuggable())
                    LOG.D(tag, "CSJBannerAd  更新按钮状态开始下载");
                // Idle resets the text to the same start-download label that bindView set.
                downloadBtn.setText("开始下载");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                if (!isActive()) {//防止复用
                    return;
                }
                if (AppEnv.isDebuggable())
                    LOG.D(tag, "CSJBannerAd  更新按钮状态打开应用");
                downloadBtn.setText("打开应用");
            }

            private boolean isActive() {
                // This is an identity comparison, so only the listener stored by the latest
                // bindDownloadListener call for this view passes.
                return ViewValueCache.getInstance().getValue(adView) == this;
            }
        };

        // This cache entry is what makes the new listener the live one. isActive compares against
        // it, and it is made before registration, so a state reported at registration passes.
        ViewValueCache.getInstance().putValue(adView, downloadListener);
        ttNativeAd.setDownloadListener(downloadListener); // 注册下载监听器
    }

    @Override
    public String getImageUrl() {
        // Only the first image's URL is used. A missing ad, a null list or an empty list gives an
        // empty string.
        return nativeAd != null && nativeAd.getImageList() != null && nativeAd.getImageList().size() > 0 ? nativeAd.getImageList().get(0).getImageUrl() : "";
    }

    @Override
    public List<String> getImageUrls() {
        List<TTImage> images = nativeAd != null ? nativeAd.getImageList() : null;
        List<String> imageIDs = new ArrayList<String>();
        // Unlike getImageUrl, a missing ad, a null list or an empty list gives null here, not an
        // empty value. A non-empty list gives one URL per image, in list order.
        if (nativeAd != null && nativeAd.getImageList() != null && nativeAd.getImageList().size() > 0) {
            for (TTImage image : images) {
                imageIDs.add(image.getImageUrl());
            }
        } else {
            return null;
        }
        return imageIDs;
    }


    @Override
    public boolean isInteractive() {
        // Any positive interaction type counts, including types that bindView's switch treats as
        // unknown and hides the button for.
        return nativeAd.getInteractionType() > 0;
    }

    @Override
    public int getImageMode() {
        if (AppEnv.isDebuggable()) {
            LOG.D("ssp_ad_mode", "---------------------\n" +
                    "\t当前广告的广告类型 :  5 = 横图视频广告\n" +
                    "\t                  15 = 竖图视频广告\n" +
                    "\t                  2 = 横图小图广告\n" +
                    "\t                  3 = 横图大图广告\n" +
                    "\t                  4 = 聚合图片广告\n" +
                    "\t" + nativeAd.getImageMode());

        }

        // Maps image modes to renderer codes: 5 gives 102, 2 or 3 gives 100, 4 gives 101, and
        // anything else, 15 and 16 included, stays 0. For example, a mode-3 ad returns 100.
        int mode = 0;
        if (nativeAd.getImageMode() == 5) { //视频广告
            mode = 102;
        } else if (nativeAd.getImageMode() == 2 || nativeAd.getImageMode() == 3) {
            mode = 100;
        } else if (nativeAd.getImageMode() == 4) {
            mode = 101;
        }
        return mode;
    }

    @Override
    public int getBlockFlags() {
        // Returns the raw image mode, not the mapped code from getImageMode.
        return nativeAd.getImageMode();
    }

    @Override
    public boolean isNewCreative() {
        return true;
    }

    @Override
    public String getAdFrom() {
        return "csj";
    }

    @Override
    @DrawableRes
    public int getAdIconRes() {
        return AdResIds.getCsjLogoResId();
    }
}
