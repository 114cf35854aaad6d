/*
 * Wraps an SDK NativeResponse as a BaseAd and maps its title, description, images, package and
 * download state onto the BaseAd getters. createAdView makes the XNativeView that bindVideo later
 * renders into. bindView sets the action button text and merges creative views into the click
 * list. bindContainer registers the container with the SDK and starts video rendering. SDK
 * interaction callbacks are ignored unless ViewValueCache still holds, for the container, the
 * outer listener captured when the callback object was built. Bidding outcomes go back to the SDK
 * through biddingSuccess and biddingFail.
 */
package ad.csj;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.mobads.sdk.api.INativeVideoListener;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.XNativeView;
import com.zy.base_module.render.SelfRenderContainer;

import java.util.List;

import ad.render.BaseAd;
import ad.store.AdRuntime;
import ad.util.AdLog;
import ad.util.AdResIds;
import ad.util.AppEnv;
import ad.util.ViewValueCache;

public class BaiduNativeAd extends BaseAd {

    /**
     * Most getters null-check this response and return an empty string or false. The image size,
     * image URL list, material type and image mode getters and bindContainer read it directly.
     */
    public NativeResponse baiduAd;
    /**
     * Built once by getInteractionListener and reused on every later bindContainer call, so it
     * keeps the container and outer listener from its first creation until release clears it.
     */
    public NativeResponse.AdInteractionListener interactionListener;

    public BaiduNativeAd(NativeResponse response) {
        this.baiduAd = response;
    }

    @Override
    public String getAdTitle() {
        return baiduAd != null ? baiduAd.getTitle() : "";
    }

    @Override
    public String getAdDescription() {
        return baiduAd != null ? baiduAd.getDesc() : "";
    }

    private boolean isVideoMaterial() {
        if (baiduAd == null) {
            return false;
        }
        // Calling equals on the literal makes a null material type yield false; only the exact
        // text "video" counts as video.
        return "video".equals(baiduAd.getAdMaterialType());
    }

    @Override
    public View createAdView(Activity context) {
        if (baiduAd != null) {
            // Kept in the field so bindVideo can render into it; when baiduAd is null no view is
            // made, and bindVideo then returns early.
            xNativeView = new XNativeView(context);
            return xNativeView;
        }
        return null;
    }

    @Override
    public void bindContainer(Activity activity, @NonNull SelfRenderContainer container, @NonNull List<View> clickViews, @Nullable List<View> creativeViews, AdInteractionListener interactionListener) {
        // Only the first call builds the SDK listener; later calls pass back the cached one even
        // when the container or listener differ.
        baiduAd.registerViewForInteraction(
                container,
                clickViews,
                creativeViews,
                getInteractionListener(container, interactionListener));
        // Runs after registration and does nothing unless the material is video and createAdView
        // has set xNativeView.
        bindVideo();
    }

    @Override
    public void bindView(Activity activity, @NonNull SelfRenderContainer container, @NonNull List<View> clickViews, @Nullable List<View> creativeViews, AdInteractionListener interactionListener, AdLoadListener adLoadListener) {
        super.bindView(activity, container, clickViews, creativeViews, interactionListener, adLoadListener);
        // A null action button is skipped inside setButtonText.
        setButtonText(container.getActionButton());
        //将所有创意view加入点击view列表中,意味着这些控件都可以点击
        if (creativeViews != null) {
            for (final View view : creativeViews) {
                // The contains check keeps a view that is both a creative and a click view from
                // being added twice. clickViews is changed in place, so the caller's list grows.
                if (!clickViews.contains(view)) {
                    clickViews.add(view);
                }
            }
        }
        // Stored for bindVideo's onRenderingStart callback, which reports video start.
        playListener = adLoadListener;
    }

    @Override
    public void sendLossNotification(BaseAd winAd) {
        if (baiduAd != null) {
            if (AppEnv.isDebuggable()) {
                AdLog.logError("百度bidding sendLossNotification!!!" + "  失败价格：" + getMinPrice()
                        + ", 第一名价格:" + (winAd != null ? winAd.getPrice() : 0.0)
                        + ", 失败原因:" + BRAND_OTHER);

            }
            // The loss reason is always the fixed code BRAND_OTHER; the winner's price appears
            // only in the debug log.
            baiduAd.biddingFail(BaiduNativeAd.BRAND_OTHER);
        }
    }

    @Override
    public void sendWinNotification(double price) {
        if (baiduAd != null) {
            if (AppEnv.isDebuggable()) {
                AdLog.logError("百度bidding sendWinNotification!!!" + " 排名第二的价格为：" + price
                        + ", 胜出价格:" + getMinPrice());

            }
            // The second-place price is sent as text, e.g. 12.5 becomes "12.5".
            baiduAd.biddingSuccess(String.valueOf(price));
        }
    }

    @Override
    public String getAppPackage() {
        if (baiduAd != null) {
            return baiduAd.getAppPackage();
        }
        return "";
    }

    @Override
    public String getImageWidth() {
        // Returns the main picture width as text, e.g. 1280 becomes "1280". getImageHeight returns
        // the height the same way.
        return String.valueOf(baiduAd.getMainPicWidth());
    }

    @Override
    public boolean isAdAvailable() {
        // Availability is checked against the context from AdRuntime rather than the activity
        // passed to the bind methods.
        return baiduAd != null && baiduAd.isAdAvailable(AdRuntime.getContext());
    }

    @Override
    public String getImageHeight() {
        return String.valueOf(baiduAd.getMainPicHeight());
    }

    @Override
    public boolean isNativeVideo() {
        // Returns true for every material type; isVideoMaterial alone decides whether bindVideo
        // renders anything.
        return true;
    }

    @Override
    public boolean isDownloadApp() {
        return baiduAd != null && baiduAd.isNeedDownloadApp();
    }

    @Override
    public String getIconUrl() {
        if (baiduAd != null) {
            return baiduAd.getIconUrl();
        }
        // Falls back to the BaseAd default only when there is no response.
        return super.getIconUrl();
    }

    @Override
    public String getImageUrl() {
        return baiduAd != null ? baiduAd.getImageUrl() : "";
    }

    @Override
    public List<String> getImageUrls() {
        return baiduAd.getMultiPicUrls();
    }

    private void bindVideo() {
        if (!isVideoMaterial() || xNativeView == null) {
            return;
        }

        // Only onRenderingStart acts; completion, error, pause and resume are ignored.
        xNativeView.setNativeVideoListener(new INativeVideoListener() {

            @Override
            public void onCompletion() {
            }

            @Override
            public void onError() {
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onRenderingStart() {
                if (playListener != null) {
                    playListener.onVideoStart(BaiduNativeAd.this);
                }
            }

            @Override
            public void onResume() {
            }

        });
        // The ad item is attached before render so the view has content to draw.
        xNativeView.setNativeItem(baiduAd);
        xNativeView.render();
    }

    @Override
    public String getAdFrom() {
        return "baidu";
    }

    @Override
    public int getAdIconRes() {
        return AdResIds.getBaiduLogoResId();
    }

    @Override
    public String getMaterialType() {
        // Gives the ordinal of the SDK material-type enum as text, e.g. ordinal 2 gives "2", or
        // "-11" when the type is null.
        return String.valueOf(baiduAd.getMaterialType() != null ? baiduAd.getMaterialType().ordinal() : -11);
    }

    @Override
    public int getImageMode() {
        // Vertical means height strictly greater than width. A 720x1280 video gives 103, a
        // 1280x720 video gives 102, and a 1280x1280 image counts as horizontal and gives 100.
        boolean vertical = baiduAd.getMainPicHeight() > baiduAd.getMainPicWidth();
        if (isVideoMaterial()) {
            return vertical ? 103 : 102;
        }
        return vertical ? 106 : 100;
    }

    @Override
    public void release() {
        super.release();
        // Clearing the cached SDK listener makes the next getInteractionListener build a fresh one
        // with the container and listener passed then.
        if (interactionListener != null) {
            interactionListener = null;
        }
        // With playListener null, onRenderingStart no longer reports video start.
        playListener = null;
    }

    //-------------------------------百度方处理-------------------------

    private NativeResponse.AdInteractionListener getInteractionListener(@NonNull final SelfRenderContainer container, final AdInteractionListener interactionListener) {
        // Lazy creation: the container and listener arguments matter only on the first call after
        // construction or release.
        if (this.interactionListener == null) {
            createInteractionListener(container, interactionListener);
        }
        return this.interactionListener;
    }

    private void createInteractionListener(@NonNull final SelfRenderContainer container, final AdInteractionListener adInteractionListener) {
        if (interactionListener == null) {
            interactionListener = new NativeResponse.AdInteractionListener() {

                // Captures the outer listener so isCurrent can compare it by identity with
                // whatever is cached for the container now.
                private final AdInteractionListener listener = adInteractionListener;

                private boolean isCurrent() {
                    // Reference comparison: when the container has been rebound with another
                    // listener, callbacks from this ad are dropped.
                    return ViewValueCache.getInstance().getStyle(container) == listener;
                }

                @Override
                public void onADExposed() {
                    if (!isCurrent()) {
                        return;
                    }
                    // Unlike the click path, exposure is reported each time onADExposed runs, with no
                    // once-only guard.
                    reportExpose();
                    if (listener != null) {
                        listener.onAdShow(BaiduNativeAd.this);
                    }
                }

                @Override
                public void onAdClick() {
                    if (!isCurrent()) {
                        return;
                    }
                    // The click is reported before the outer listener is told, and only when this
                    // ad still owns the container.
                    reportClick();
                    if (listener != null) {
                        listener.onAdClicked(container, BaiduNativeAd.this);
                    }
                }

                // Union clicks and exposure failures are ignored.
                @Override
                public void onAdUnionClick() {

                }

                @Override
                public void onADExposureFailed(int i) {

                }

                @Override
                public void onADStatusChanged() {
                    if (!isCurrent()) {
                        return;
                    }
                    // onADStatusChanged refreshes the button text from the current download status.
                    setButtonText(container.getActionButton());
                }
            };
        }
    }

    private void setButtonText(TextView adButton) {
        if (adButton == null) {
            return;
        }
        // The button is forced visible each time, even if an earlier layout hid it.
        adButton.setVisibility(View.VISIBLE);
        adButton.setText(buildButtonText(baiduAd));
    }

    private String buildButtonText(NativeResponse baiduAd) {
        // Returns an empty string when the response is null.
        if (baiduAd == null) return "";

        if (AppEnv.isDebuggable()) {
            AdLog.logError(tag + "\n"
                    + "========百度广告按钮文案=========" + "\n"
                    + "广告标题" + baiduAd.getTitle() + "\n"
                    + "是否是下载类 （isDownloadApp）: " + baiduAd.isNeedDownloadApp() + "\n"
                    + "按钮文案 :" + (baiduAd.isNeedDownloadApp() ? "下载按钮状态 status :" + baiduAd.getDownloadStatus() : "查看详情") + "\n"
                    + "在下按钮状态 status (0,100) 下载中" + "\n"
                    + "在下按钮状态 status (101)   点击安装" + "\n"
                    + "在下按钮状态 status (102)   继续下载" + "\n"
                    + "在下按钮状态 status (103)   点击启动" + "\n"
                    + "在下按钮状态 status (104)   重新下载" + "\n"
                    + "在下按钮状态 status (其他)   点击下载" + "\n"
                    + "===============================");
        }


        // Download ads map status to text: e.g. 55 gives "下载中", 101 gives "点击安装", and -1 or 105
        // fall to "点击下载". Non-download ads always get "查看详情".
        if (baiduAd.isNeedDownloadApp()) {
            int status = baiduAd.getDownloadStatus();
            if (status >= 0 && status <= 100) {
                return "下载中";
            } else if (status == 101) {
                return "点击安装";
            } else if (status == 102) {
                return "继续下载";
            } else if (status == 103) {
                return "打开应用";
            } else if (status == 104) {
                return "重新下载";
            } else {
                return "点击下载";
            }
        }
        return "查看详情";
    }

    public View.OnClickListener onClickListener;

    public XNativeView xNativeView;

    /**
     * Sent to biddingFail as the loss reason.
     */
    private static final String BRAND_OTHER = "203";
    /**
     * Set in bindView and cleared in release.
     */
    public BaseAd.AdLoadListener playListener;
}
