/*
 * Describes a feed-style screen ad linked to a popup and a simple landing page, and also acts as
 * the event listener of the video controller it creates. fromJson writes each JSON field both onto
 * this object and into a fresh EyeOpenParams in adData, then fills three monitoring link lists.
 * preCache fills adData with cached picture bytes and a cached video path, notifying the host on
 * each hit. createView or bindTo attaches an AutoPlayVideoPlayer to the shared player field. The
 * started flag, set in onExpose, decides whether later views autoplay and whether they wait for a
 * first frame.
 */
package ad.model;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.ireader.zyadsdk.ads.video.player.AutoVideoPlayerController;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adplayer.AutoPlayVideoPlayer;
import adplayer.FirstFrameListener;
import adplayer.VideoEventListener;
import ad.card.MaterialPreloader;
import ad.config2.EyeOpenParams;
import ad.core.AdLog;
import ad.core.AdReporter;
import ad.core.AdUtils;
import ad.store.AdRuntime;
import ad.util.AppEnv;
import ad.util.StringUtils;

public class FeedScreen extends BaseScreenAd implements Serializable, VideoEventListener {

    public static final long serialVersionUID = -3893471516879203245L;
    /**
     * Flags for parseUrlList that select the feed impression, feed click and popup impression
     * lists.
     */
    public static final int IMP_FEEDS = 0;
    public static final int CLK_FEEDS = 1;
    public static final int IMP_POPUP = 2;
    public String screenPicUrl; //开屏图片
    public String screenVideoUrl; //开屏视频
    public String icon;
    public String popupUrl;//弹窗联动地址
    public String feedsPicUrl; //信息流开屏图片
    public String feedsVideoUrl; //信息流开屏视频
    public String title;//标题
    public String content;//内容
    public String text; //二跳地址文本
    public String transitionUrl; //二跳极简落地页地址
    /**
     * Each list stays null until a string entry for it is parsed.
     */
    public ArrayList<String> impFeedsUrls; //信息流开屏页补发展示监测链接
    public ArrayList<String> clkFeedsUrls; // 信息流开屏页点击监测链接
    public ArrayList<String> impPopupUrls;// 弹窗联动补发展示监测链接
    /**
     * The player from the latest createView or bindTo; onExpose, onWarn and onEvent act on
     * whichever player was stored last.
     */
    public AutoPlayVideoPlayer player;
    /**
     * Set once onExpose has started the player; createView reads it to decide whether to enable
     * autoplay and whether to skip the first-frame callback.
     */
    public boolean started = false;


    /**
     * Returns null for null JSON. Each chained assignment stores the same value on this object and
     * in adData, where several fields take other names, for example feedsPicUrl goes into
     * infoFlowPic and text into extraTag.
     */
    public static FeedScreen fromJson(JSONObject json) {
        FeedScreen feedScreen = null;
        if (json != null) {
            feedScreen = new FeedScreen();
            feedScreen.adData = new EyeOpenParams();
            //信息流开屏
            feedScreen.adData.mark = feedScreen.mark = json.optString("mark");
            feedScreen.screenPicUrl = json.optString("screenPicUrl");
            feedScreen.screenVideoUrl = json.optString("screenVideoUrl");
            //弹窗联动
            feedScreen.adData.icon = feedScreen.icon = json.optString("icon");
            feedScreen.adData.popupUrl = feedScreen.popupUrl = json.optString("popupUrl"); //弹窗url
            //简易版本落地页
            feedScreen.adData.infoFlowPic = feedScreen.feedsPicUrl = json.optString("feedsPicUrl");
            feedScreen.adData.infoFlowVideo = feedScreen.feedsVideoUrl = json.optString("feedsVideoUrl");
            feedScreen.adData.title = feedScreen.title = json.optString("title"); //标题
            feedScreen.adData.content = feedScreen.content = json.optString("content");
            feedScreen.adData.extraTag = feedScreen.text = json.optString("text");
            feedScreen.adData.transferUrl = feedScreen.transitionUrl = json.optString("transitionUrl");

            // style is fixed to link and is not read from the JSON.
            feedScreen.adData.style = feedScreen.style = "link";
            // Any exception in the link lists is swallowed here, including a cast failure from a
            // non-string entry, and the lists after it are then skipped.
            try {
                parseUrlList(feedScreen, json, "impFeedsUrl", IMP_FEEDS);
                parseUrlList(feedScreen, json, "clkFeedsUrl", CLK_FEEDS);
                parseUrlList(feedScreen, json, "impPopupUrl", IMP_POPUP);
            } catch (Exception ignored) {
            }

        }
        return feedScreen;
    }

    public static void parseUrlList(FeedScreen e, JSONObject json, String abbr,
                                    int flag) throws JSONException {
        // Ignores a null target object; json must be non-null.
        if (e == null) {
            return;
        }
        JSONArray array = json.optJSONArray(abbr);
        ArrayList<String> target = null;
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Cast without a check: a non-string entry throws ClassCastException, which
                // fromJson catches.
                String url = (String) array.get(i);
                // The list is created before the empty check, so an empty first entry still leaves
                // an empty, non-null list. An unknown flag leaves target null and ends the call.
                switch (flag) {
                    case IMP_FEEDS:
                        if (e.impFeedsUrls == null) {
                            e.impFeedsUrls = new ArrayList<>();
                        }
                        target = e.impFeedsUrls;
                        break;
                    case CLK_FEEDS:
                        if (e.clkFeedsUrls == null) {
                            e.clkFeedsUrls = new ArrayList<>();
                        }
                        target = e.clkFeedsUrls;
                        break;
                    case IMP_POPUP:
                        if (e.impPopupUrls == null) {
                            e.impPopupUrls = new ArrayList<>();
                        }
                        target = e.impPopupUrls;
                        break;
                    default:
                        break;
                }
                // Stops at the first empty entry; for example ["x", "", "y"] adds only "x".
                if (StringUtils.isNullString(url) || target == null) {
                    return;
                }
                target.add(url);
            }
        }
    }

    /**
     * The base-class getters map onto the feed impression, popup impression and feed click lists.
     */
    @Override
    public ArrayList<String> getImpressionUrls() {
        return impFeedsUrls;
    }

    @Override
    public ArrayList<String> getImpressionDelayUrls() {
        return impPopupUrls;
    }

    @Override
    public ArrayList<String> getClickUrls() {
        return clkFeedsUrls;
    }

    @Override
    public String getPicUrl() {
        return screenPicUrl;
    }

    @Override
    public String getVideoUrl() {
        return screenVideoUrl;
    }

    /**
     * On a cache hit this stores the bytes and notifies the host right away, so these three
     * picture steps can notify the host up to three times in one preCache. On a miss, or a hit
     * without bytes, preloadPicture is asked for the URL.
     */
    private void preCacheFeedsPic() {
        if (!TextUtils.isEmpty(adData.infoFlowPic)) {
            CachedMaterial cachedMaterial = MaterialPreloader.findMaterial(adData.infoFlowPic);
            if (cachedMaterial != null) {
                adData.infoFlowPicLocalBytes = cachedMaterial.getBytes();
                //回调通知
                AdRuntime.getHost().notifyMaterialReady(this);
            }
            if (adData.infoFlowPicLocalBytes == null) {
                preloadPicture(adData.infoFlowPic);
            }
        }
    }

    private void preCachePopup() {
        if (!TextUtils.isEmpty(adData.popupUrl)) {
            CachedMaterial cachedMaterial = MaterialPreloader.findMaterial(adData.popupUrl);
            if (cachedMaterial != null) {
                adData.popupLocalBytes = cachedMaterial.getBytes();
                //回调通知
                AdRuntime.getHost().notifyMaterialReady(this);
            }
            if (adData.popupLocalBytes == null) {
                preloadPicture(adData.popupUrl);
            }
        }
    }

    private void preCacheTransition() {
        if (!TextUtils.isEmpty(adData.transferUrl)) {
            CachedMaterial cachedMaterial = MaterialPreloader.findMaterial(adData.transferUrl);
            if (cachedMaterial != null) {
                adData.transferLocalBytes = cachedMaterial.getBytes();
                //回调通知
                AdRuntime.getHost().notifyMaterialReady(this);
            }
            if (adData.transferLocalBytes == null) {
                preloadPicture(adData.transferUrl);
            }
        }
    }

    /**
     * Only records the local path of a video that is already cached. Nothing is downloaded here,
     * and a miss leaves infoFlowVideoLocalPath as it was.
     */
    private void recordCacheVideoPath() {
        if (!TextUtils.isEmpty(adData.infoFlowVideo)) {
            CachedMaterial cachedMaterial = MaterialPreloader.findMaterial(adData.infoFlowVideo);

            if (cachedMaterial != null) {
                adData.infoFlowVideoLocalPath = cachedMaterial.getLocalPath();
                if (AppEnv.isDebuggable()) {
                    AdLog.logError("ssp_preload_report" + "\n" +
                            "==========================信息流开屏 recordCacheVideoPath==========================" + "\n" +
                            " feedsVideoUrl: " + adData.infoFlowVideo + "\n" +
                            " feedsVideoPath 缓存地址: " + adData.infoFlowVideoLocalPath +
                            "\n================================================================");
                }
            }

        }

    }

    @Override
    public boolean isFiveToTen() {
        // True only for these four marks; a null mark gives false.
        return "5-13-1".equals(mark) || "5-13-2".equals(mark)
                || "5-14-1".equals(mark) || "5-14-2".equals(mark);
    }

    /**
     * 信息流开屏
     */
    public String getScreenPic() {
        return screenPicUrl;
    }

    public String getScreenVideo() {
        return screenVideoUrl;
    }

    public String getIcon() {
        return icon;
    }

    public String getPopupUrl() {
        return popupUrl;
    }

    public String getFeedsPicUrl() {
        return feedsPicUrl;
    }

    public String getFeedsVideoUrl() {
        return feedsVideoUrl;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTransitionUrl() {
        return transitionUrl;
    }

    @Override
    public String toString() {
        return "信息流开屏：{" +
                "screenPicUrl='" + screenPicUrl + "\n" +
                ", screenVideoUrl='" + screenVideoUrl + "\n" +
                ", icon='" + icon + "\n" +
                ", popupUrl='" + popupUrl + "\n" +
                ", feedsPicUrl='" + feedsPicUrl + "\n" +
                ", feedsVideoUrl='" + feedsVideoUrl + "\n" +
                ", title='" + title + "\n" +
                ", content='" + content + "\n" +
                ", text='" + text + "\n" +
                ", transitionUrl='" + transitionUrl + "\n" +
                ", impFeedsUrl=" + AdUtils.toString(impFeedsUrls) + "\n" +
                ", clkFeedsUrl=" + AdUtils.toString(clkFeedsUrls) + "\n" +
                ", impPopupUrl=" + AdUtils.toString(impPopupUrls) + "\n" +
                '}';
    }

    /**
     * These controller callbacks take no action.
     */
    @Override
    public void onShow() {
    }

    @Override
    public void onVideoStart() {

    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void skip() {

    }

    public void onVideoEnd() {

    }

    @Override
    public void complete() {

    }

    @Override
    public void onProgress(int progressMilliSeconds) {

    }

    @Override
    public void onFullScreenChanged(boolean toFullScreen) {

    }

    @Override
    public void onMuteChanged(boolean setMute) {

    }

    @Override
    public void onReplay() {

    }

    /**
     * A click is reported and forwarded only when a listener is set; without one it is dropped,
     * report included.
     */
    @Override
    public void onAdClick(
            View targetView, String x, String y, String cX, String cY) {
        if (getListener() != null) {
            AdReporter.reportEyeOpen(5);
            getListener().onAdClicked();
        }

    }

    @Override
    public void onTimeout() {

    }

    @Override
    public void error() {

    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void resume() {


    }

    @Override
    public void pause() {

    }

    @Override
    public void close() {

    }

    @Override
    public View createView(Context context, final Runnable callback) {
        if (AppEnv.isDebuggable()) {
            AdLog.logError("ssp_lint_screen" + "\n" +
                    " mark: " + mark + "\n" +
                    " feedsVideoUrl: " + feedsVideoUrl);
        }
        // No video URL means no view: the method returns null and leaves player unchanged.
        if (TextUtils.isEmpty(feedsVideoUrl)) {
            return null;
        }
        player = new AutoPlayVideoPlayer(context);
        player.setAdUrl("ScreenLinkage");
        AutoVideoPlayerController controller = new AutoVideoPlayerController(context);
        // Two pairs of marks pick the aspect mode and cover fit mode, 1 or 0, always set to the
        // same value on player and cover; other marks keep the defaults. The switch needs a
        // non-null mark, which fromJson always supplies.
        switch (mark) {
            case "5-12-1":
            case "5-14-1":
                player.setAspectMode(1);
                controller.setCoverFitMode(1);
                break;
            case "5-12-2":
            case "5-14-2":
                player.setAspectMode(0);
                controller.setCoverFitMode(0);
                break;
            default:
                break;
        }
        // This object receives the controller events, so onWarn, onExpose and onEvent reach the
        // player stored above.
        controller.setControlListener(this);
        // The cover comes from cached bytes when preCacheFeedsPic found them; otherwise the
        // picture URL is passed to the controller.
        if (adData.infoFlowPicLocalBytes == null) {
            controller.onMessage(adData.infoFlowPic);
        } else {
            controller.onDataReceived(adData.infoFlowPicLocalBytes);
        }
        // -1 is MATCH_PARENT for both width and height.
        player.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        player.setPlayerType(111);
        // Autoplay is on only after an earlier onExpose; the first view of an ad waits for
        // onExpose to start playback.
        player.setAutoPlayEnabled(started);
        player.setVideoSource(feedsVideoUrl, false, false, null);
        player.setController(controller);
        player.setBackgroundColor(Color.BLACK);
        // The first-frame callback is registered only before the first start, so it is wired for
        // views built before onExpose and not for views built after it.
        if (!started) {
            player.setFirstFrameListener(new FirstFrameListener() {
                @Override
                public void onFirstFrame() {
                    if (AppEnv.isDebuggable()) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("【回调第一帧】" + "\n" +
                                "===================条件===================" + "\n" +
                                "firstFrame != null  : " + (callback != null) + "\n" +
                                "=========================================");
                    }
                    if (callback != null) {
                        callback.run();
                    }
                }
            });
        }
        return player;
    }

    @Override
    public void onWarn(String msg) {
        // Re-enables autoplay before stopping, so the player is not left with autoplay switched
        // off after a warning.
        if (player != null) {
            player.setAutoPlayEnabled(true);//恢复开关
            player.stop();
        }

    }

    @Override
    public void onExpose() {
        if (AppEnv.isDebuggable()) {
            StringBuilder sb = new StringBuilder();
            sb.append("【playVideo】" + "\n" +
                    "===================条件===================" + "\n" +
                    "videoPlayer != null  : " + (player != null) + "\n" +
                    "mRenderListener != null  : " + (player != null && player.firstFrameListener != null) + "\n" +
                    "=========================================");
        }
        // Does nothing before a view exists. Otherwise it starts playback and sets started, which
        // later createView calls read.
        if (player != null) {
            player.start();
            started = true;
            player.setAutoPlayEnabled(true);//恢复开关
        }
    }

    @Override
    public void onEvent(String hint) {
        // Any event pauses playback; the hint itself is not inspected.
        if (player != null) {
            player.pause();
        }
    }

    //绑定信息
    @Override
    public void bindTo(AutoPlayVideoPlayer player, Runnable callback) {
        // Replaces the stored player and registers callback for its first frame whatever started
        // is, unlike createView.
        this.player = player;
        player.setFirstFrameListener(new FirstFrameListener() {
            @Override
            public void onFirstFrame() {
                if (AppEnv.isDebuggable()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("【回调第一帧】" + "\n" +
                            "===================条件===================" + "\n" +
                            "firstFrame != null  : " + (callback != null) + "\n" +
                            "=========================================");
                }
                if (callback != null) {
                    callback.run();
                }
            }
        });
    }


    //预加载
    @Override
    public void preCache() {
        // Base-class preloading runs first, then the popup, transition page, feed picture and feed
        // video; each step is skipped when its URL in adData is empty.
        super.preCache();
        preCachePopup();
        preCacheTransition();
        preCacheFeedsPic();
        recordCacheVideoPath(); //信息流开屏 视频
    }
}
