/*
 * Wraps one TTFeedAd from the ad SDK as a BaseAd, so the shared self-render pipeline can read its
 * text, images, mode codes and live-room data, bind it to a SelfRenderContainer and report bidding
 * results. bindView sets the button label from the SDK interaction type and, for clickable ads,
 * installs a video listener. bindContainer registers the container's ad view with the SDK through
 * a CsjInteractionListener, which reports clicks and exposure. Video and download callbacks check
 * a ViewValueCache entry by identity and drop events once the container has been rebound.
 * getLiveAdData caches its parsed result in liveInfo.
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
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.torbedor.utils.LOG;
import com.zy.base_module.render.SelfRenderContainer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import ad.render.BaseAd;
import ad.util.AdLog;
import ad.util.AdResIds;
import ad.util.AppEnv;
import ad.util.ViewValueCache;

public class CsjFeedAd2 extends BaseAd {

    public TTFeedAd feedAd;
    /**
     * Filled lazily by getLiveAdData on its first call that finds non-null media extra info, and
     * then returned as is on every later call.
     */
    public LiveAdData liveInfo;

    public CsjFeedAd2(@NonNull TTFeedAd ttFeedAd) {
        feedAd = ttFeedAd;
    }

    @Override
    public String getAdDescription() {
        // Returns the empty string instead of null when feedAd is missing, the same as getAdTitle.
        return feedAd != null ? feedAd.getDescription() : "";
    }

    @Override
    public void bindContainer(Activity activity, SelfRenderContainer container, List<View> clickViews, List<View> creativeViews, AdInteractionListener listener) {
        // With a null container the SDK is given a null root; otherwise it gets the container's
        // inner ad view rather than the container itself.
        View root = container == null ? container : container.getAdContainer();
        // A new CsjInteractionListener is made on each call, so its once-only exposure flag starts
        // fresh every time the ad is bound again.
        feedAd.registerViewForInteraction(root, clickViews, creativeViews, new CsjInteractionListener(this, listener, container));
    }

    @Override
    public void sendLossNotification(BaseAd topAd) {
        if (feedAd != null) {
            // Stays null when no top ad is given, so loss is then reported with a null winning
            // price.
            Double topAdPrice = null;
            if (topAd != null) {
                topAdPrice = topAd.getMinPrice();
            }
            if (AppEnv.isDebuggable()) {
                AdLog.logError("穿山甲 sendLossNotification!!! 失败价格：" + this.price + ", 第一名价格:" + topAdPrice + ", 失败原因:102");
            }
            // The reason code "102" is fixed for every loss, whatever the cause, and matches the
            // code printed in the debug log above.
            feedAd.loss(topAdPrice, "102", null);
        }
    }

    @Override
    public String getAdTitle() {
        return feedAd != null ? feedAd.getTitle() : "";
    }

    @Override
    public void sendWinNotification(double secondMaxPrice) {
        if (feedAd != null) {
            if (AppEnv.isDebuggable()) {
                AdLog.logError("穿山甲 sendWinNotification!!! 胜出价格：" + this.price + ", 排名第二的价格为:" + secondMaxPrice);
            }
            // Passes the runner-up price rather than this.price, which appears only in the log.
            feedAd.win(secondMaxPrice);
        }
    }

    @Override
    public View createAdView(Activity activityRef) {
        // The view comes straight from the SDK; the activity argument is not used here.
        return feedAd.getAdView();
    }

    @Override
    public String getLayoutType() {
        // Modes 5, 2 and 3 map to layout "2" and modes 15 and 16 map to layout "1"; any other
        // mode, such as 4, falls through to the BaseAd default.
        if (feedAd.getImageMode() == 5 || feedAd.getImageMode() == 2 || feedAd.getImageMode() == 3) {
            return "2";
        }
        if (feedAd.getImageMode() == 15 || feedAd.getImageMode() == 16) {
            return "1";
        }
        return super.getLayoutType();
    }

    @Override
    public void bindView(final Activity activityRef, @NonNull final SelfRenderContainer container, @NonNull List<View> clickableViews, @Nullable List<View> creatives, final AdInteractionListener interactionListener, final AdLoadListener adLoadListener) {
        // The base binding runs first, so the button label and video listener set below come after
        // whatever BaseAd has set up.
        super.bindView(activityRef, container, clickableViews, creatives, interactionListener, adLoadListener);
        final TextView tv = container.getCreativeButton();
        if (tv != null) {
            if (AppEnv.isDebuggable()) {
                AdLog.logError(tag + "\n========穿山甲广告按钮文案========="
                        + "\n广告标题" + feedAd.getTitle()
                        + "\n按钮文案 （下载:4 , 拨打: 5 , 查看详情: 3 2）: " + feedAd.getInteractionType());
            }
            // Type 4 is the only case that passes the activity to the SDK and attaches a download
            // listener, because its label later follows download progress. Types 2 and 3 share one
            // label, and any unlisted type hides the button.
            switch (feedAd.getInteractionType()) {
                case 4://下载
                    feedAd.setActivityForDownloadApp(activityRef);
                    tv.setVisibility(View.VISIBLE);
                    tv.setText("开始下载");
                    bindDownloadListener(tv, container, feedAd);
                    break;
                case 2://浏览广告 查看详情
                case 3:
                    tv.setVisibility(View.VISIBLE);
                    tv.setText("查看详情");
                    break;
                case 5://拨打电话 立即拨打
                    tv.setVisibility(View.VISIBLE);
                    tv.setText("立即拨打");
                    break;
                default:
                    tv.setVisibility(View.GONE);
                    if (AppEnv.isDebuggable()) {
                        LOG.E(tag, "交互类型异常");
                    }
                    break;
            }
        }
        // The video listener is installed only for clickable ads; otherwise the playing and
        // started flags are never updated from here.
        if (clickable) {
            feedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {

                // Copies of the bindView parameters. listener is also the identity key that
                // isCurrentVideoAd compares with the ViewValueCache style entry for the container.
                private final AdInteractionListener listener = interactionListener;
                private final AdLoadListener loadListener = adLoadListener;

                // only react while this listener is still the one bound to the container
                private boolean isCurrentVideoAd() {
                    return ViewValueCache.getInstance().getStyle(container) == listener;
                }

                @Override
                public void onProgressUpdate(long current, long total) {
                    isCurrentVideoAd();
                }

                @Override
                public void onVideoAdComplete(TTFeedAd ad) {//视频播放完成
                    if (isCurrentVideoAd()) {
                        if (AppEnv.isDebuggable()) {
                            LOG.D("ad", "视频播放完成");
                        }
                        setPlaying(false);
                    }
                }

                @Override
                public void onVideoAdContinuePlay(TTFeedAd ad) {// 视频继续播放
                    if (isCurrentVideoAd()) {
                        if (ad != null) {
                            if (AppEnv.isDebuggable()) {
                                LOG.D("ad", "视频继续播放");
                            }
                            setPlaying(true);
                        }
                    }
                }

                @Override
                public void onVideoAdPaused(TTFeedAd ad) { //视频暂停播放
                    if (isCurrentVideoAd()) {
                        if (ad != null) {
                            if (AppEnv.isDebuggable()) {
                                LOG.D("ad", "视频暂停播放");
                            }
                        }
                    }
                }

                @Override
                public void onVideoAdStartPlay(TTFeedAd ad) { //视频开始播放
                    if (isCurrentVideoAd()) {
                        if (ad != null) {
                            if (AppEnv.isDebuggable()) {
                                LOG.D("ad", "视频开始播放");
                            }
                            // A start sets the started flag as well as playing, and it is the only
                            // event that calls onVideoStart. A load only sets playing and calls
                            // onVideoLoaded.
                            setVideoStarted(true);
                            setPlaying(true);
                            if (loadListener != null) {
                                loadListener.onVideoStart(CsjFeedAd2.this);
                            }
                        }
                    }
                }

                @Override
                public void onVideoError(int errorCode, int extraCode) { //视频播放失败
                    if (isCurrentVideoAd()) {
                        if (AppEnv.isDebuggable()) {
                            LOG.D("ad", "视频播放错误：errorCode=" + errorCode + ",extraCode=" + extraCode);
                        }
                        // An error and a completion both clear playing, while a pause only logs
                        // and leaves playing set.
                        setPlaying(false);
                    }
                }

                @Override
                public void onVideoLoad(TTFeedAd ad) { //视频加载成功
                    if (isCurrentVideoAd()) {
                        if (ad != null) {
                            if (AppEnv.isDebuggable()) {
                                LOG.D("ad", "视频加载成功");
                            }
                            setPlaying(true);
                            if (loadListener != null) {
                                loadListener.onVideoLoaded(CsjFeedAd2.this);
                            }
                        }
                    }

                }
            });
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getImageType() {
        // Same image-mode groups as getLayoutType, but with the codes swapped: 5, 3 and 2 give "1",
        // and 15 and 16 give "2".
        if (feedAd.getImageMode() == 5
                || feedAd.getImageMode() == 3
                || feedAd.getImageMode() == 2) {
            return "1";
        }
        if (feedAd.getImageMode() == 15
                || feedAd.getImageMode() == 16) {
            return "2";
        }
        return super.getImageType();
    }

    @Override
    public String getIconUrl() {
        // Falls back to the BaseAd icon URL when the SDK ad has no icon image.
        if (feedAd != null && feedAd.getIcon() != null) {
            TTImage image = feedAd.getIcon();
            return image.getImageUrl();
        }
        return super.getIconUrl();
    }

    @Override
    public List<String> getImageUrls() {
        List<TTImage> ttImages = feedAd.getImageList();
        List<String> imageUrls = new ArrayList<String>();
        // A null or empty image list gives null rather than an empty list. Otherwise each TTImage
        // adds its URL, in SDK list order.
        if (feedAd != null && feedAd.getImageList() != null && feedAd.getImageList().size() > 0) {
            for (TTImage image : ttImages) {
                imageUrls.add(image.getImageUrl());
            }
            return imageUrls;
        }
        return null;
    }

    @Override
    public int getImageMode() {
        // Translates the SDK image mode into the shared codes using two separate chains. The first
        // sets 102, 103 or 106 for modes 5, 15 and 16; the second overwrites only for 2, 3, 4 and
        // 166. Mode 5 gives 102 because the second chain matches nothing, mode 3 gives 100, and an
        // unlisted mode such as 1 stays 0.
        int adMode = 0;
        if (AppEnv.isDebuggable()) {
            LOG.D("ssp_ad_mode", "---------------------"
                    + "\n\t当前广告的广告类型 :  5 = 横图视频广告"
                    + "\n\t                  15 = 竖图视频广告"
                    + "\n\t                  2 = 横图小图广告"
                    + "\n\t                  3 = 横图大图广告"
                    + "\n\t                  4 = 聚合图片广告"
                    + "\n\t                  16 = 竖图图片广告"
                    + "\n\t" + feedAd.getImageMode());
        }
        if (feedAd.getImageMode() == 5) {//横图视频广告
            adMode = 102;
        } else if (feedAd.getImageMode() == 15) {//竖图视频广告
            adMode = 103;
        } else if (feedAd.getImageMode() == 16) {//竖图图片广告
            adMode = 106;
        }
        if (feedAd.getImageMode() == 2//横图小图广告
                || feedAd.getImageMode() == 3) {//横图大图广告
            adMode = 100;
        } else if (feedAd.getImageMode() == 4) {//聚合图片广告
            adMode = 101;
        } else if (feedAd.getImageMode() == 166) {
            adMode = 112;
        }
        return adMode;
    }

    @Override
    public String getAdFrom() {
        return "csj";
    }

    @Override
    public boolean isDownloadApp() {
        // Only interaction type 4 counts as a download, the same value that shows the download
        // button in bindView.
        return feedAd != null && feedAd.getInteractionType() == 4;
    }

    @Override
    public String getImageUrl() {
        String url = "";
        // Only the first image is used. With no images the result is the empty string, not null as
        // in getImageUrls.
        if (feedAd != null && feedAd.getImageList() != null && feedAd.getImageList().size() > 0) {
            url = feedAd.getImageList().get(0).getImageUrl();
        }
        return url;
    }

    @Override
    public LiveAdData getLiveAdData() {
        // A null extra-info map returns null without caching anything, so each later call checks
        // again.
        if (feedAd.getMediaExtraInfo() == null) {
            return null;
        }
        if (liveInfo == null) {
            try {
                // liveInfo is assigned before parsing, so if parsing throws, the partly filled
                // object stays cached and is returned on later calls with no new attempt.
                liveInfo = new LiveAdData();
                // The cast throws ClassCastException when the entry is not a JSONObject; the catch
                // below absorbs it like any other exception.
                JSONObject live_room = (JSONObject) feedAd.getMediaExtraInfo().get("live_room");
                if (live_room != null) {
                    // An absent or mistyped field is read as a default value, so parsing goes on
                    // to the later fields, including the product name.
                    liveInfo.authorNickname = live_room.optString("author_nickname", null);
                    liveInfo.avatarUrl = live_room.optString("avatar_url", null);
                    liveInfo.watchCount = live_room.optInt("watch_count");
                }

                JSONObject product = (JSONObject) feedAd.getMediaExtraInfo().get("product");
                if (product != null) {
                    liveInfo.productName = product.optString("name", null);
                }
                if (AppEnv.isDebuggable()) {
                    LOG.I(tag, "MediaExtraInfo = " + feedAd.getMediaExtraInfo());
                    LOG.I(tag, "LiveAdData = " + liveInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return liveInfo;
    }

    @Override
    @DrawableRes
    public int getAdIconRes() {
        return AdResIds.getCsjLogoResId();
    }

    @Override
    public boolean isNewCreative() {
        // Always true for this ad type; no SDK state is consulted.
        return true;
    }

    @Override
    public boolean isInteractive() {
        // Any positive type counts as interactive, including types for which bindView hides the
        // button.
        return feedAd.getInteractionType() > 0;
    }

    @Override
    public int getAdStyleType() {
        // Returns the raw SDK image mode, unlike getImageMode, which maps it to the shared codes.
        return feedAd.getImageMode();
    }

    @Override
    public boolean isExposureTrackable() {
        return true;
    }

    /**
     * Keeps the download button label in step with the SDK download states: active, paused, idle,
     * failed, finished and installed each set their own label. adRoot is the container passed from
     * bindView, and it is the key under which this listener is stored in ViewValueCache.
     */
    private void bindDownloadListener(TextView textView, View adRoot, TTFeedAd ad) {
        TTAppDownloadListener appDownloadListener =
                new TTAppDownloadListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        if (!isCurrentDownloadAd()) {
                            return;
                        }
                        textView.setText("下载中");
                        if (AppEnv.isDebuggable()) {
                            LOG.D(tag, "CSJSelfRenderAd  更新按钮状态下载中");
                        }
                    }

                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onDownloadPaused(
                            long totalBytes, long currBytes, String fileName, String appName) {
                        if (!isCurrentDownloadAd()) {
                            return;
                        }
                        textView.setText("继续下载");
                    }

                    @Override
                    public void onIdle() {
                        if (!isCurrentDownloadAd()) {
                            return;
                        }
                        if (AppEnv.isDebuggable()) {
                            LOG.I(tag, "CSJSelfRenderAd  更新按钮状态开始下载");
                        }
                        textView.setText("开始下载");
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        if (!isCurrentDownloadAd()) {
                            return;
                        }
                        textView.setText("重新下载");
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        if (!isCurrentDownloadAd()) {
                            return;
                        }
                        if (AppEnv.isDebuggable()) {
                            LOG.D(tag, "CSJSelfRenderAd  更新按钮状态打开应用");
                        }
                        textView.setText("打开应用");
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        if (!isCurrentDownloadAd()) {
                            return;
                        }
                        if (AppEnv.isDebuggable()) {
                            LOG.D(tag, "CSJSelfRenderAd  更新按钮状态立即安装");
                        }
                        textView.setText("立即安装");
                    }

                    // the view may have been rebound to another ad; only the latest listener updates it
                    private boolean isCurrentDownloadAd() {
                        // Identity comparison against the entry stored by the put before
                        // registration below.
                        return ViewValueCache.getInstance().getValue(adRoot) == this;
                    }
                };
        // This put is what makes the listener current. It runs before registration, so a state
        // reported at registration is not dropped.
        ViewValueCache.getInstance().putValue(adRoot, appDownloadListener);
        ad.setDownloadListener(appDownloadListener); // 注册下载监听器
    }
}
