/*
 * Holds one ad taken from an ad response, along with the flags derived from it. initFromJson and
 * parseFromString route JSON into parseBodyJson. That method copies flat fields and tracker URL
 * arrays through parseAdFields, parseTrackerArrays and parseUrlArray. It then reshapes srcUrls,
 * creativeType, videoCover and mark according to which template features are present. The is/has
 * predicates only read fields, so they give meaningful answers after parsing; the eye-open ones
 * also need the isEyesOpen flag that parseBodyJson sets. applyIndexedMaterial later swaps in one
 * card's deep link and download URL, and the video factory methods build a player and controller
 * keyed on mark.
 */
package ad.model;

import brand.BrandTimeRange;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torbedor.app.PluginRely;
import com.torbedor.ireader.zyadsdk.ads.video.player.AutoVideoPlayerController;
import com.torbedor.ireader.zyadsdk.ads.video.player.VideoPlayer;
import com.torbedor.ireader.zyadsdk.ads.video.player.VideoPlayerController;
import com.torbedor.utils.LOG;

import ad.config2.AppInfo;
import ad.config2.MiniProgram;
import ad.config2.SelfRenderDownloadInfo;
import ad.controller.AdController;
import ad.core.AdLog;
import ad.core.AdUtils;
import ad.extra.ExtraItem;
import ad.listener.AdClickListener;
import ad.store.AdRuntime;
import ad.util.AppEnv;
import ad.util.AppUtils;
import ad.util.DeviceInfo;
import ad.util.StringUtils;
import adplayer.AutoPlayVideoPlayer;
import app.card.CardGroup;
import app.card.CardItem;
import app.card.OneDragTwo;
import oaps.OapsDownloads;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告数据bean
 */
public class AdData implements Serializable {

    /**
     * Fixed stream id for Java serialization of this Serializable bean.
     */
    public static final long serialVersionUID = -5342972174859089246L;

    /**
     * Type tags that parseUrlArray switches on to choose a target list. Each value from 0 to 28
     * selects exactly one list field, and trackerKeyIndexes pairs these tags with JSON keys.
     */
    public static final int TRACK_MONITOR = 0;
    public static final int TRACK_CLICK = 1;
    public static final int TRACK_DN_START = 2;
    public static final int TRACK_DN_SUCC = 3;
    public static final int TRACK_DN_INST_START = 4;
    public static final int TRACK_DN_INST_SUCC = 5;
    public static final int TRACK_DN_ACTIVE = 6;
    public static final int TRACK_VIDEO_START = 7;
    public static final int TRACK_VIDEO_QUARTER = 8;
    public static final int TRACK_VIDEO_HALF = 9;
    public static final int TRACK_VIDEO_THREE_QUARTER = 10;
    public static final int TRACK_VIDEO_COMPLETE = 11;
    public static final int TRACK_VIDEO_PAUSE = 12;
    public static final int TRACK_VIDEO_RESUME = 13;
    public static final int TRACK_VIDEO_SKIP = 14;
    public static final int TRACK_VIDEO_MUTE = 15;
    public static final int TRACK_VIDEO_UNMUTE = 16;
    public static final int TRACK_VIDEO_REPLAY = 17;
    public static final int TRACK_VIDEO_CLOSE = 18;
    public static final int TRACK_VIDEO_FULL = 19;
    public static final int TRACK_VIDEO_EXIT_FULL = 20;
    public static final int TRACK_SRC_URLS = 21;
    public static final int TRACK_DURL = 22;
    public static final int TRACK_MZ_MURL = 23;
    public static final int TRACK_MZ_CURL = 24;
    public static final int TRACK_DEEP_LINK_ACTION = 25;
    public static final int TRACK_DEEPLINK = 26;
    public static final int TRACK_DEEPLINK_SUC = 27;
    public static final int TRACK_DEEPLINK_TIME = 28;

    /**
     * Values that setVideoFlag writes into creativeType: TYPE_TWO for video material and TYPE_ONE
     * for anything else. isType2 tests the same "2".
     */
    public static final String TYPE_ONE = "1";
    public static final String TYPE_TWO = "2";

    public boolean isStartedReport = false;

    public String creativeType;

    public boolean isFullScreen;
    public String isSound;
    public String isShowLogo;
    public String isSoundLogo;
    public String ctrlFlag;
    public String pid;
    public String traceId;
    public String vivoEncryptParam;
    public String vivoThirdStParam;
    public int vivoCpCode;
    public String vivoCpdps;
    public int vivoAppId;
    public int vivoIdeaId;

    public String adExposeTime = "-999";

    public String adDurationLimit = "-999";

    // 响应中的 code / msg
    public String sspVersion;
    public String landingPageUrl;

    public String cid;
    public String height;
    public String width;
    public String targetType;
    public String downUrl;
    public String deepLink;
    public String videoDuration;
    public String videoCover;
    public String title;
    public String content;
    public String icon;
    public String iconTitle;
    public String fromLogo;
    public String from;
    public double price;
    public boolean isCache;
    public String gdtConversionLink;
    public String gdtVideoViewLink;
    public String playDuration;
    public String extData;
    /**
     * 角标
     */
    public String mark;

    public int place;

    public int adTemplateType;

    public int styleType;

    public String sourceName;
    public String dlinkType;
    public String hasAdLogo;
    public String hasCySdkOpen;
    /**
     * 点击跳转提示
     */
    public String showClickJumpTip;

    /**
     * 点击区域提示文案
     */
    public String clickJumpText;

    public String adBtnScreenStyle;

    public String appName;
    public String appSize;
    public String landingUrl;
    public String floatTitle;
    public String fullScreen;
    public String adSourcePid;

    public String reqId;
    public String aderId;
    public String packageName;
    public String ctr;
    public String acceptId;
    /**
     * Material URLs. parseUrlArray first fills this list from the srcUrls array. The eye-open path
     * in parseBodyJson and applyCampaign then clear it and leave a single entry. hasSrcUrl looks
     * only at the first entry.
     */
    public ArrayList<String> srcUrls;
    public int delayRate;
    public int sid;
    public String bid;
    public int activityRewardId;

    public boolean isSplashAd;

    public boolean isEnabled = true;
    public ArrayList<String> videoStartUrls;
    public ArrayList<String> videoQuarterUrls;
    public ArrayList<String> videoHalfUrls;
    public ArrayList<String> videoThreeQuarterUrls;
    public ArrayList<String> videoCompleteUrls;
    public ArrayList<String> videoPauseUrls;
    public ArrayList<String> videoResumeUrls;
    public ArrayList<String> videoSkipUrls;
    public ArrayList<String> videoMuteUrls;
    public ArrayList<String> videoUnmuteUrls;
    public ArrayList<String> videoReplayUrls;
    public ArrayList<String> videoCloseUrls;
    public ArrayList<String> videoFullUrls;
    public ArrayList<String> videoExitFullUrls;

    public String pageStyle;
    public boolean isAutoClose;

    public SelfRenderDownloadInfo cacheInfo;
    public String gdtAds;

    public String dspName;
    public String dspId;
    public String oaid;
    public String apkName;
    public boolean isRewardShown;

    /**
     * Download URLs from the dUrl array. parseAdFields appends them to displayUrls.
     * applyIndexedMaterial replaces the list with one card's download URL.
     */
    public ArrayList<String> dUrls;
    public int triggerProbability;//概率
    public int triggerClickTotalNum;//y次点击生效

    public boolean isClosed;
    public boolean isInteractable;
    public long loadTime;

    public int showCount;
    public int retryCount;
    /**
     * Epoch milliseconds that getExposeDuration subtracts from the current time. If left at 0,
     * that method returns the whole current epoch time.
     */
    public long requestStartTime;

    public String vivoToken;
    public boolean hasAppInfo;
    public AppInfo appInfo;

    public String oppoDownloadToken;

    //广告返回原始结构
    public String rawJson;

    public AdDetail rewardVideo;
    /**
     * Built by Templates.fromJson from the templates object. Its feature flags decide whether
     * parseBodyJson takes the eye-open branch or the home-feed branch.
     */
    public Templates templates;
    public BrandTimeRange brandTimeRange;
    public ScreenShake screenShake;
    // 小程序
    public MiniProgram miniProgram;

    public int screenOrientation;

    public boolean isPreloaded;
    public byte[] rawBytes;

    public boolean hasEur;
    public String pluginVersion;
    public String allowFlowPlay;
    public boolean isAutoDownload;
    public String androidId;
    public String hostPackage;
    public String networkOperator;
    public String deviceModel;
    public String deviceBrand;
    public String totalStorage;
    public String osName;
    public String ipAddress;
    public boolean isCompleted;
    public boolean isFalseTouchRate;
    public String sessionId;

    public boolean isSkipEnabled;
    public boolean isCompressed;
    public boolean isExposed;
    /**
     * Registered and removed under packageName by bindDownloadListener and unbindDownloadListener.
     */
    public AdClickListener downloadListener;
    /**
     * Transient, so the Bundle is left out of this bean's serialized form and is null after
     * deserialization.
     */
    public transient Bundle savedState;
    /**
     * Gains every dUrls entry in parseAdFields. applyIndexedMaterial replaces it with a copy of
     * the single card URL.
     */
    public ArrayList<String> displayUrls;
    public ArrayList<String> monitorUrls;
    public ArrayList<String> clickUrls;
    public ArrayList<String> dnStartUrls;
    public ArrayList<String> dnSuccUrls;
    public ArrayList<String> dnInstStartUrls;
    public ArrayList<String> dnInstSuccUrls;
    public ArrayList<String> dnActiveUrls;
    public ArrayList<String> mzMurls;
    public ArrayList<String> mzCurls;
    public String adVisibleRatio = "-999";

    public String adClickRatio = "-999";

    public ArrayList<String> deepLinkActionUrls;
    public ArrayList<String> deepLinkTrackers;
    public ArrayList<String> deepLinkSucTrackers;
    public ArrayList<String> deepLinkTimeTrackers;

    public int clickHotZoneCfg;
    public String dummyPkg;
    public boolean isClickable;
    public ArrayList<ExtraItem> extraItems;

    /**
     * Tracker JSON keys. The i-th key is parsed with the i-th tag of trackerKeyIndexes, and both
     * arrays hold 29 entries, so parseTrackerArrays accepts them. A position does not always equal
     * its tag value: position 9, "video_one_half", maps to TRACK_VIDEO_HALF (9), but position 23,
     * "mzCurl", maps to TRACK_MZ_CURL (24), and position 24, "mzMurl", maps to TRACK_MZ_MURL (23).
     */
    public final String[] trackerKeys = {"monitorUrl", "clickUrl",
            "dn_start", "dn_succ", "dn_inst_start",
            "dn_inst_succ", "dn_active",
            "video_start", "video_one_quarter",
            "video_one_half", "video_three_quarter",
            "video_complete", "video_pause",
            "video_resume", "video_skip",
            "video_mute", "video_unmute",
            "video_replay", "video_close",
            "video_full", "video_exit_full",
            "srcUrls", "dUrl",
            "mzCurl", "mzMurl",
            "deep_link_action",
            "deeplink_trackers",
            "deeplink_suc_trackers",
            "deeplink_time_trackers"};
    // 与 trackerKeys 一一对应的列表类型
    public final int[] trackerKeyIndexes = {TRACK_MONITOR, TRACK_CLICK, TRACK_DN_START,
            TRACK_DN_SUCC, TRACK_DN_INST_START, TRACK_DN_INST_SUCC,
            TRACK_DN_ACTIVE, TRACK_VIDEO_START, TRACK_VIDEO_QUARTER,
            TRACK_VIDEO_HALF, TRACK_VIDEO_THREE_QUARTER, TRACK_VIDEO_COMPLETE,
            TRACK_VIDEO_PAUSE, TRACK_VIDEO_RESUME, TRACK_VIDEO_SKIP,
            TRACK_VIDEO_MUTE, TRACK_VIDEO_UNMUTE, TRACK_VIDEO_REPLAY,
            TRACK_VIDEO_CLOSE, TRACK_VIDEO_FULL, TRACK_VIDEO_EXIT_FULL,
            TRACK_SRC_URLS, TRACK_DURL, TRACK_MZ_CURL,
            TRACK_MZ_MURL, TRACK_DEEP_LINK_ACTION, TRACK_DEEPLINK,
            TRACK_DEEPLINK_SUC, TRACK_DEEPLINK_TIME};

    /**
     * 按素材位置更新深链和下载地址
     */
    public static void applyIndexedMaterial(AdData adData, int position) {
        // Handles only mark "1-8" (six grid) and "1-9" (one-drag-two). Any other mark, a null
        // adData, missing templates, or a null or empty item list leaves the object untouched.
        if (adData == null) {
            return;
        }
        Templates templates = adData.templates;
        // In the six grid, a position past the last item falls back to the grid-level links. With
        // 6 items, position 5 uses the sixth card, while position 6 uses sixGrid.getDeepLink and
        // getDownloadUrl. A negative position still passes the size test, reaches items.get and
        // throws IndexOutOfBoundsException.
        if ("1-8".equals(adData.mark)) {
            if (templates != null) {
                CardGroup sixGrid = templates.getSixGrid();
                if (sixGrid != null) {
                    List<CardItem> items = sixGrid.getItems();
                    if (items != null && !items.isEmpty()) {
                        if (position < items.size()) {
                            CardItem cardItem = items.get(position);
                            adData.deepLink = cardItem.getDeepLink();
                            adData.dUrls = new ArrayList<>();
                            adData.dUrls.add(cardItem.getDownloadUrl());
                        } else {
                            adData.deepLink = sixGrid.getDeepLink();
                            adData.dUrls = new ArrayList<>();
                            adData.dUrls.add(sixGrid.getDownloadUrl());
                        }
                        // displayUrls is replaced rather than appended to, so after this call it
                        // holds exactly the one download URL that dUrls holds.
                        adData.displayUrls = new ArrayList<>();
                        adData.displayUrls.addAll(adData.dUrls);
                    }
                }
            }
        } else if ("1-9".equals(adData.mark) && templates != null) {
            OneDragTwo result = templates.getOneDragTwo();
            if (result != null) {
                List<CardItem> items = result.getItems();
                // Unlike the six grid, this template has no grid-level fallback. An out-of-range
                // position here changes nothing: deepLink, dUrls and displayUrls keep their parsed
                // values.
                if (items != null && !items.isEmpty() && position < items.size()) {
                    CardItem related = items.get(position);
                    adData.deepLink = related.getDeepLink();
                    adData.dUrls = new ArrayList<>();
                    adData.dUrls.add(related.getDownloadUrl());
                    adData.displayUrls = new ArrayList<>();
                    adData.displayUrls.addAll(adData.dUrls);
                }
            }
        }
    }

    /**
     * True for a template with a home feed, or for mark exactly "2-2". The mark test matches
     * isSpecialMark.
     */
    public boolean isSpecialTemplate() {
        return (templates != null && templates.hasHomeFeed())
                || !TextUtils.isEmpty(mark) && "2-2".equals(mark);
    }

    /**
     * Does nothing without a listener. unbindDownloadListener removes the registration under
     * packageName, so the two calls use the same key only if packageName is unchanged between
     * them.
     */
    public void bindDownloadListener() {
        if (null != downloadListener) {
            OapsDownloads.registerListener(packageName, downloadListener);
        }
    }

    /**
     * Returns true for any non-null body, whatever it contains, and false only for null. A null
     * controller is accepted; on the eye-open path it is stored in the AdHolder that
     * bindReportCallback attaches.
     */
    public boolean parseBodyJson(JSONObject body, AdController controller) throws JSONException {
        if (body != null) {
            // Flat fields and tracker lists are read first. The template branches below then
            // overwrite srcUrls, creativeType, videoCover and mark, which this step set from the
            // JSON.
            parseAdFields(body);
            if (AppEnv.isDebuggable()) {
                AdLog.logError("Ad fetch response package parseBodyJson " + appName + " package " + packageName);
            }
            if (templates != null) {
                isEyesOpen = templates.hasAnyFeature();
                if (isEyesOpen) {
                    // Attaches an AdHolder carrying controller and reqId as the template listener,
                    // and copies reqId into the template detail when one exists.
                    bindReportCallback(controller);
                    // Screen-linked templates are treated as video (creativeType "2") and the rest
                    // as image ("1"). Either way, videoCover is set to the template title, and
                    // desc is the material chosen next.
                    boolean isEyesOpenVideo = templates.isScreenLinked();
                    setVideoFlag(isEyesOpenVideo);
                    videoCover = templates.getTitle();
                    String desc = isEyesOpenVideo
                            ? templates.getDesc()
                            : templates.getTitle();
                    // A video template with an empty desc is downgraded to image. Example:
                    // isScreenLinked true, getDesc "" and getTitle "T" end with creativeType "1"
                    // and srcUrls ["T"].
                    if (isEyesOpenVideo && TextUtils.isEmpty(desc)) {
                        desc = templates.getTitle();
                        setVideoFlag(false);
                    }
                    // Any URLs parsed from the srcUrls array are dropped, so the list ends up
                    // holding desc alone.
                    if (srcUrls != null) {
                        srcUrls.clear();
                    } else {
                        srcUrls = new ArrayList<>();
                    }
                    srcUrls.add(desc);
                    // Only when a host exists and its config supports eye-open are the template's
                    // subtitle and title text set to from and fromLogo. The template is refreshed
                    // after that. getHost is checked for null before its config is read.
                    if (AdRuntime.getHost() != null
                            && AdRuntime.getHost().getAdConfig().isSupportEyeOpen()) {
                        templates.setSubtitle(from);
                        templates.setTitleText(fromLogo);
                        templates.refresh();
                    }
                } else {
                    // A template without eye-open features changes fields only if it has a home
                    // feed. In that case applyCampaign sets title, content, icon, mark and srcUrls
                    // from the home-feed asset.
                    if (templates.hasHomeFeed()) {
                        applyCampaign(templates.getHomeFeed());
                    }
                }
            }
            if (AppEnv.isDebuggable()) {
                AdLog.logError("Ad fetch response part\n" +
                        "  ================  fetch ad core data  ================  \n" +
                        " dummy_pkg: " + dummyPkg + "\n" +
                        " play_duration: " + playDuration + "\n" +
                        " creative_type: " + creativeType + "\n" +
                        "isEyesOpen: " + this.isEyesOpen + "\n" +
                        "has_ad_logo: " + hasAdLogo + "\n" +
                        "has_cy_sdk_open: " + hasCySdkOpen + "\n" +
                        "miniProgram: " + (miniProgram == null ? "小程序信息为空" : miniProgram.toString()) + "\n" +
                        "templates: " + (templates == null ? null : templates.toString()) + "\n" +
                        "full_screen: " + fullScreen + " is_sound: " + isSound + " is_show_logo: " + isShowLogo + " is_sound_logo: " + isSoundLogo + "\n" +
                        "pid: " + pid + "\n" +
                        "target_type: " + targetType + "\n" +
                        "icon: " + icon + "\n" +
                        "dlink_type: " + dlinkType + "\n" +
                        "deep_link: " + deepLink + "\n" +
                        "video_cover: " + videoCover + "\n" +
                        "from_logo: " + fromLogo + "\n" +
                        "from: " + from + "\n" +
                        "price: " + price + "\n" +
                        "shakeScreen: " + (screenShake != null ? screenShake.toString() : "") + "\n" +
                        "delay_rate: " + delayRate + "\n" +
                        "sid: " + sid + "\n" +
                        "showClickJumpTip : " + (TextUtils.isEmpty(showClickJumpTip) ? "" : showClickJumpTip) + "\n" +
                        "clickJumpText : " + (TextUtils.isEmpty(clickJumpText) ? "" : clickJumpText) + "\n" +
                        "showClickJumpTip :" + (TextUtils.isEmpty(showClickJumpTip) ? "" : showClickJumpTip) + "\n" +
                        "ctr :" + (TextUtils.isEmpty(ctr) ? "" : ctr) + "\n" +
                        "  ================  fetch ad core data  ================  ");
            }
            return true;
        }
        return false;
    }

    /**
     * These four predicates all require isEyesOpen, so they read false until parseBodyJson has
     * handled a body whose templates report a feature. After that, each one reads a single
     * template switch.
     */
    public boolean isTemplateT() {
        return isEyesOpen() && templates != null && templates.isDelayEnabled();
    }

    public boolean isDownloadAd() {
        return isEyesOpen() && templates != null && templates.isPotentEnabled();
    }

    public boolean isInteractiveAd() {
        return isEyesOpen() && templates != null && templates.isVideoEnabled();
    }

    public boolean isEffectTemplate() {
        return isEyesOpen() && templates != null && templates.isEffectEnabled();
    }

    /**
     * Checks templates, then its resolved delegate, then the detail, so no getter runs on null.
     * Both the material URL and the material name must be non-empty.
     */
    public boolean hasValidMaterial() {
        return templates != null && templates.resolveDelegate() != null
                && templates.getDetail() != null
                && !TextUtils.isEmpty(templates.getDetail().materialUrl)
                && !TextUtils.isEmpty(templates.getDetail().materialName);
    }

    /**
     * Case-insensitive match of creativeType against "4". Null or empty creativeType gives false.
     */
    public boolean isType4() {
        return "4".equalsIgnoreCase(creativeType);
    }

    /**
     * Either a cover URL or a video URL is enough; both may be present.
     */
    public boolean hasRewardVideo() {
        return rewardVideo != null
                && (!TextUtils.isEmpty(rewardVideo.coverUrl)
                || !TextUtils.isEmpty(rewardVideo.videoUrl));
    }

    /**
     * A null screenShake counts as off. parseAdFields creates one only when a screenShake object
     * is present.
     */
    public boolean hasShakeConfig() {
        return screenShake != null && screenShake.isShake();
    }

    /**
     * The logo flag counts only for full-screen ads: full_screen must be "1" as well as
     * is_show_logo.
     */
    public boolean isShowLogo() {
        return isFullScreen() && "1".equals(isShowLogo);
    }

    public boolean isSoundLogo() {
        return "1".equals(isSoundLogo);
    }

    public boolean hasShakeAction() {
        return screenShake != null && screenShake.isUpSlide();
    }

    public boolean isSound() {
        return "1".equals(isSound);
    }

    /**
     * Tests only that the extraItems list exists, so an empty list still returns true.
     */
    public boolean hasTemplates() {
        return extraItems != null;
    }

    /**
     * Tells null apart from empty. A list that was never created returns false, and only an
     * existing empty list returns true.
     */
    public boolean hasNoSrcUrls() {
        return srcUrls != null && srcUrls.isEmpty();
    }

    /**
     * Only the first entry is checked, and it must not be null-like by StringUtils.isNullString.
     * Later entries are never examined.
     */
    public boolean hasSrcUrl() {
        return srcUrls != null && !srcUrls.isEmpty()
                && !StringUtils.isNullString(srcUrls.get(0));
    }

    public boolean isType2() {
        return "2".equalsIgnoreCase(creativeType);
    }

    public boolean isTargetType0() {
        return "0".equals(targetType);
    }

    public boolean isDlinkType2() {
        return "2".equals(dlinkType);
    }

    public boolean isTargetType1() {
        return "1".equals(targetType);
    }

    /**
     * parseBodyJson sets this from templates.hasAnyFeature. It stays false for ads without
     * templates, which makes isTemplateT, isDownloadAd, isInteractiveAd and isEffectTemplate false
     * as well.
     */
    public boolean isEyesOpen;

    public boolean isEyesOpen() {
        return isEyesOpen;
    }

    public boolean isSpecialMark() {
        return !TextUtils.isEmpty(mark) && "2-2".equals(mark);
    }

    public boolean isFullScreen() {
        return "1".equals(fullScreen);
    }

    /**
     * Mirrors bindDownloadListener. Without a listener, nothing is removed.
     */
    public void unbindDownloadListener() {
        if (null != downloadListener) {
            OapsDownloads.unregisterListener(packageName, downloadListener);
        }
    }

    /**
     * Parses a bare ad body with no code wrapper and no controller. Empty or malformed text
     * returns false.
     */
    public boolean parseFromString(String rawAdsResponseJson) {
        return parseJsonString(rawAdsResponseJson);
    }

    /**
     * 按 from 渠道判断是否解析 ads 列表中的广告
     */
    private boolean parseByFrom(@NonNull JSONObject adsBody, AdController controller) throws JSONException {
        // Chooses by the from value of the wrapping body, not of each ad. A value matched by isFen
        // is parsed only when OapsDownloads supports this context. Values matched by isVivoCpd or
        // isOppoVivo are parsed directly. Any other from returns false and leaves this object
        // unchanged.
        boolean ret = false;
        String from = adsBody.optString("from");
        Context context = AdRuntime.getContext();
        if (AdUtils.isFen(from)) {
            if (OapsDownloads.isSupported(context)) {
                ret = parseFirstAd(adsBody, context, controller);
            }
        } else if (AdUtils.isVivoCpd(from)) {
            ret = parseFirstAd(adsBody, context, controller);
        } else if (AdUtils.isOppoVivo(from)) {
            ret = parseFirstAd(adsBody, context, controller);
        }
        return ret;
    }

    /**
     * Json转换成对象
     */
    private boolean parseJsonString(String rawAdsResponseJson) {
        // A JSONException from bad text is swallowed and reported as false. A null controller is
        // passed, so an eye-open listener built from this path carries no controller.
        try {
            if (!TextUtils.isEmpty(rawAdsResponseJson)) {
                JSONObject rootJSON = new JSONObject(rawAdsResponseJson);
                return parseBodyJson(rootJSON, null);
            }
        } catch (JSONException ignore) {
        }
        return false;
    }

    /**
     * Exact match on "YES". Other casing, empty or null counts as no.
     */
    public boolean hasCySdk() {
        return "YES".equals(hasCySdkOpen);
    }

    /**
     * Drops null-like strings (per StringUtils.isNullString) and any null target. parseUrlArray
     * relies on the null target to discard elements whose type tag matched no case.
     */
    private void addIfValid(String url, ArrayList<String> target) {
        if (!StringUtils.isNullString(url) && target != null) {
            target.add(url);
        }
    }

    /**
     * Requires a non-null templates, because templates is dereferenced without a check.
     * parseBodyJson calls it only inside its templates branch.
     */
    private void bindReportCallback(AdController controller) {
        if (templates.getDetail() != null) {
            templates.getDetail().reqId = reqId;
        }
        AdHolder holder = new AdHolder();
        holder.container = controller;
        holder.reqId = reqId;
        templates.setListener(holder);
    }

    /**
     * Overwrites title, content and icon with the asset's values, even when those values are
     * empty.
     */
    private void applyCampaign(AdAsset adAsset) {
        title = adAsset.getTitle();
        content = adAsset.getText();
        icon = adAsset.getIcon();
        String cover = adAsset.getPicUrl();
        // srcUrls is cleared before the template switch, so URLs parsed from the srcUrls array
        // never survive this path.
        if (srcUrls != null) {
            srcUrls.clear();
        } else {
            srcUrls = new ArrayList<>();
        }
        // 处理卡片模板
        String tplId = mark = adAsset.getMark();
        // tplId is also written into mark. getMark must not return null, because a switch on
        // a null String throws NullPointerException. Unlisted template ids leave srcUrls empty and
        // creativeType unchanged.
        switch (tplId) {
            // Image cards: the picture URL becomes the only material.
            case "1-16":
            case "1-18":
                srcUrls.add(cover);
                break;
            // Video cards: creativeType becomes "2", the video URL becomes the material, and the
            // picture serves as the cover.
            case "1-17":
            case "1-19":
                setVideoFlag(true);
                srcUrls.add(adAsset.getVideoUrl());
                videoCover = cover;
                break;
            default:
                break;
        }
    }

    /**
     * Writes TYPE_ONE or TYPE_TWO into creativeType. Within this class it is called from
     * parseBodyJson and applyCampaign.
     */
    private void setVideoFlag(boolean isVideo) {
        creativeType = isVideo ? TYPE_TWO : TYPE_ONE;
    }

    /**
     * Returns the result of parsing the first ads element and ignores the rest. A missing or empty
     * ads array returns false. A non-object element makes getJSONObject throw JSONException, which
     * initFromJson catches and turns into false.
     */
    private boolean parseFirstAd(@NonNull JSONObject adsBody, Context context, AdController controller) throws JSONException {
        JSONArray ads = adsBody.optJSONArray("ads");
        if (ads != null && ads.length() != 0) {
            int size = ads.length();
            for (int i = 0; i < size; i++) {
                JSONObject body = ads.getJSONObject(i);
                if (body != null) {
                    return parseBodyJson(body, controller);
                }
            }
        }
        return false;
    }

    public void setClosed(boolean closed) {
        isClosed = closed;
    }

    /**
     * 是否有可下载的链接
     *
     * @return boolean
     */
    public boolean hasDownloadUrl() {
        // isDownloadAd is false when templates is null, so getDetail is reached only when
        // templates is present. The detail's downloadUrl must also be non-empty.
        return isDownloadAd() && templates.getDetail() != null
                && !TextUtils.isEmpty(templates.getDetail().downloadUrl);
    }

    /**
     * 判断深链是否可用
     *
     * @return boolean
     */
    public boolean hasDeepLinkUrl() {
        // Uses the same guard pattern as hasDownloadUrl, keyed on isInteractiveAd and the detail's
        // deepLink.
        return isInteractiveAd() && templates.getDetail() != null
                && !TextUtils.isEmpty(templates.getDetail().deepLink);
    }

    public boolean isClosedState() {
        return isClosed;
    }

    /**
     * No-op when templates is null. Otherwise the flag is handed unchanged to
     * templates.setShowFlag.
     */
    public void setMuted(boolean isMuted) {
        if (templates != null) {
            templates.setShowFlag(isMuted);
        }
    }

    public boolean isPageStyle2() {
        return "2".equalsIgnoreCase(pageStyle);
    }

    /**
     * 初始化设备信息
     */
    public void initDeviceInfo() {
        // Fills the device and host string fields from AppUtils and DeviceInfo, converting
        // non-string results with String.valueOf. osName is always the literal "Android".
        Context appContext = PluginRely.getAppContext();
        androidId = AppUtils.getAppName(appContext);
        hostPackage = AppUtils.getCachedPackageName(appContext);
        networkOperator = String.valueOf(AppUtils.getVersionName(appContext));
        deviceModel = DeviceInfo.getModel();
        deviceBrand = DeviceInfo.getManufacturer();
        totalStorage = String.valueOf(DeviceInfo.getNetworkType(appContext));
        osName = "Android";
        PluginRely.getAppContext();
        oaid = DeviceInfo.getOaid();
    }

    /**
     * 初始化
     *
     * @param jsonStr 字符串
     * @param controller
     */
    public boolean initFromJson(String jsonStr, AdController controller) {
        // Expects a wrapper holding code, msg and body, where code must be the string "0". A body
        // with an ads key goes through parseByFrom; otherwise the body itself is parsed. Example:
        // {"code":"0","body":{"from":…,"ads":[{…}]}} parses the first ad, while {"code":"1"}
        // stores the code and returns false.
        try {
            JSONObject json = new JSONObject(jsonStr);
            sspVersion = json.optString("code");
            landingPageUrl = json.optString("msg");
            if ("0".equals(sspVersion)) {
                JSONObject body = json.optJSONObject("body");
                if (body != null && body.has("ads")) {
                    return parseByFrom(body, controller);
                } else if (parseBodyJson(body, controller)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            // Any JSONException, whether from the outer text or a nested parse, ends here and
            // yields false. Fields assigned before the throw keep their new values.
            if (AppEnv.isDebuggable()) {
                AdLog.logError("initFromJson: " + e.getMessage());
            }
        }
        return false;
    }

    /**
     * Appends each string element of the array at arrayKey to the list selected by type, creating
     * that list on the first element. A missing key or an empty array leaves the list as it was,
     * possibly null. Lists are never cleared, so parsing the same body twice doubles every list. A
     * type with no matching case leaves target null, and every element is dropped.
     */
    public void parseUrlArray(JSONObject json, String arrayKey, int type) throws JSONException {
        JSONArray array = json.optJSONArray(arrayKey);
        if (array != null) {
            ArrayList<String> target = null;
            for (int i = 0; i < array.length(); i++) {
                // A non-string element is read as null, and addIfValid then drops it.
                Object value = array.get(i);
                String item = value instanceof String ? (String) value : null;
                switch (type) {
                    case TRACK_MONITOR:
                        if (monitorUrls == null) {
                            monitorUrls = new ArrayList<>();
                        }
                        target = monitorUrls;
                        break;
                    case TRACK_CLICK:
                        if (clickUrls == null) {
                            clickUrls = new ArrayList<>();
                        }
                        target = clickUrls;
                        break;
                    case TRACK_DN_START:
                        if (dnStartUrls == null) {
                            dnStartUrls = new ArrayList<>();
                        }
                        target = dnStartUrls;
                        break;
                    case TRACK_DN_SUCC:
                        if (dnSuccUrls == null) {
                            dnSuccUrls = new ArrayList<>();
                        }
                        target = dnSuccUrls;
                        break;
                    case TRACK_DN_INST_START:
                        if (dnInstStartUrls == null) {
                            dnInstStartUrls = new ArrayList<>();
                        }
                        target = dnInstStartUrls;
                        break;
                    case TRACK_DN_INST_SUCC:
                        if (dnInstSuccUrls == null) {
                            dnInstSuccUrls = new ArrayList<>();
                        }
                        target = dnInstSuccUrls;
                        break;
                    case TRACK_DN_ACTIVE:
                        if (dnActiveUrls == null) {
                            dnActiveUrls = new ArrayList<>();
                        }
                        target = dnActiveUrls;
                        break;
                    case TRACK_VIDEO_START:
                        if (videoStartUrls == null) {
                            videoStartUrls = new ArrayList<>();
                        }
                        target = videoStartUrls;
                        break;
                    case TRACK_VIDEO_QUARTER:
                        if (videoQuarterUrls == null) {
                            videoQuarterUrls = new ArrayList<>();
                        }
                        target = videoQuarterUrls;
                        break;
                    case TRACK_VIDEO_HALF:
                        if (videoHalfUrls == null) {
                            videoHalfUrls = new ArrayList<>();
                        }
                        target = videoHalfUrls;
                        break;
                    case TRACK_VIDEO_THREE_QUARTER:
                        if (videoThreeQuarterUrls == null) {
                            videoThreeQuarterUrls = new ArrayList<>();
                        }
                        target = videoThreeQuarterUrls;
                        break;
                    case TRACK_VIDEO_COMPLETE:
                        if (videoCompleteUrls == null) {
                            videoCompleteUrls = new ArrayList<>();
                        }
                        target = videoCompleteUrls;
                        break;
                    case TRACK_VIDEO_PAUSE:
                        if (videoPauseUrls == null) {
                            videoPauseUrls = new ArrayList<>();
                        }
                        target = videoPauseUrls;
                        break;
                    case TRACK_VIDEO_RESUME:
                        if (videoResumeUrls == null) {
                            videoResumeUrls = new ArrayList<>();
                        }
                        target = videoResumeUrls;
                        break;
                    case TRACK_VIDEO_SKIP:
                        if (videoSkipUrls == null) {
                            videoSkipUrls = new ArrayList<>();
                        }
                        target = videoSkipUrls;
                        break;
                    case TRACK_VIDEO_MUTE:
                        if (videoMuteUrls == null) {
                            videoMuteUrls = new ArrayList<>();
                        }
                        target = videoMuteUrls;
                        break;
                    case TRACK_VIDEO_UNMUTE:
                        if (videoUnmuteUrls == null) {
                            videoUnmuteUrls = new ArrayList<>();
                        }
                        target = videoUnmuteUrls;
                        break;
                    case TRACK_VIDEO_REPLAY:
                        if (videoReplayUrls == null) {
                            videoReplayUrls = new ArrayList<>();
                        }
                        target = videoReplayUrls;
                        break;
                    case TRACK_VIDEO_CLOSE:
                        if (videoCloseUrls == null) {
                            videoCloseUrls = new ArrayList<>();
                        }
                        target = videoCloseUrls;
                        break;
                    case TRACK_VIDEO_FULL:
                        if (videoFullUrls == null) {
                            videoFullUrls = new ArrayList<>();
                        }
                        target = videoFullUrls;
                        break;
                    case TRACK_VIDEO_EXIT_FULL:
                        if (videoExitFullUrls == null) {
                            videoExitFullUrls = new ArrayList<>();
                        }
                        target = videoExitFullUrls;
                        break;
                    case TRACK_SRC_URLS:
                        if (srcUrls == null) {
                            srcUrls = new ArrayList<>();
                        }
                        target = srcUrls;
                        break;
                    case TRACK_DURL:
                        if (dUrls == null) {
                            dUrls = new ArrayList<>();
                        }
                        target = dUrls;
                        break;
                    case TRACK_MZ_MURL:
                        if (mzMurls == null) {
                            mzMurls = new ArrayList<>();
                        }
                        target = mzMurls;
                        break;
                    case TRACK_MZ_CURL:
                        if (mzCurls == null) {
                            mzCurls = new ArrayList<>();
                        }
                        target = mzCurls;
                        break;
                    case TRACK_DEEP_LINK_ACTION:
                        if (deepLinkActionUrls == null) {
                            deepLinkActionUrls = new ArrayList<>();
                        }
                        target = deepLinkActionUrls;
                        break;
                    case TRACK_DEEPLINK:
                        if (deepLinkTrackers == null) {
                            deepLinkTrackers = new ArrayList<>();
                        }
                        target = deepLinkTrackers;
                        break;
                    case TRACK_DEEPLINK_SUC:
                        if (deepLinkSucTrackers == null) {
                            deepLinkSucTrackers = new ArrayList<>();
                        }
                        target = deepLinkSucTrackers;
                        break;
                    case TRACK_DEEPLINK_TIME:
                        if (deepLinkTimeTrackers == null) {
                            deepLinkTimeTrackers = new ArrayList<>();
                        }
                        target = deepLinkTimeTrackers;
                        break;
                    default:
                        break;
                }
                addIfValid(item, target);
            }
        }
    }

    /**
     * A list that was never created counts as zero URLs.
     */
    public int clickUrlCount() {
        return clickUrls != null ? clickUrls.size() : 0;
    }

    /**
     * Same null-as-zero rule as clickUrlCount.
     */
    public int monitorUrlCount() {
        return monitorUrls != null ? monitorUrls.size() : 0;
    }

    /**
     * Milliseconds elapsed since requestStartTime. With requestStartTime 1000 and a current time
     * of 4500, it returns 3500. A log line is written on every call.
     */
    public long getExposeDuration() {
        LOG.I("曝光耗时：",
                "当前时间:" + System.currentTimeMillis() + "首层请求时间：" + requestStartTime);
        return System.currentTimeMillis() - requestStartTime;
    }

    /**
     * Only templates with a home feed get a player; all others get null. mark must be non-null for
     * the switch. parseAdFields sets mark with optString, which yields "" for a missing key.
     */
    public VideoPlayer createVideoPlayer(Activity activity) {
        if (templates != null && templates.hasHomeFeed()) {
            AutoPlayVideoPlayer player = new AutoPlayVideoPlayer(activity);
            player.setBackgroundColor(Color.BLACK);
            switch (mark) {
                // "1-17" and "1-19" are the video card ids handled in applyCampaign. They select
                // aspect mode 0 and 1 respectively, and any other mark keeps the player's default.
                case "1-17":
                    player.setAspectMode(0);
                    break;
                case "1-19":
                    player.setAspectMode(1);
                    break;
                default:
                    break;
            }
            return player;
        }
        return null;
    }

    /**
     * Uses the same condition and mark mapping as createVideoPlayer, applied here to the cover fit
     * mode, so a player and controller built for one mark use the same mode number.
     */
    public VideoPlayerController createVideoController(Context context) {
        if (templates != null && templates.hasHomeFeed()) {
            AutoVideoPlayerController controller = new AutoVideoPlayerController(context);
            switch (mark) {
                case "1-17":
                    controller.setCoverFitMode(0);
                    break;
                case "1-19":
                    controller.setCoverFitMode(1);
                    break;
                default:
                    break;
            }
            return controller;
        }
        return null;
    }

    /**
     * Copies flat fields with opt getters, so a missing key gives "" for strings, 0 for ints,
     * false for booleans and NaN for price. templates, miniProgram and brandTimeRange are
     * reassigned on every call. appInfo, hasAppInfo, screenShake and rewardVideo change only when
     * their objects are present, and otherwise keep earlier values.
     */
    private void parseAdFields(JSONObject body) {
        adSourcePid = body.optString("adSourcePid");
        reqId = body.optString("req_id");
        pid = body.optString("pid");
        cid = body.optString("cid");
        aderId = body.optString("ader_id");
        height = body.optString("height");
        width = body.optString("width");
        targetType = body.optString("target_type");
        downUrl = body.optString("down_url");
        deepLink = body.optString("deep_link");
        videoDuration = body.optString("video_duration");
        videoCover = body.optString("video_cover");
        appName = body.optString("app_name");
        packageName = body.optString("package_name");
        appSize = body.optString("app_size");
        floatTitle = body.optString("float_title");
        fullScreen = body.optString("full_screen");
        title = body.optString("title");
        content = body.optString("content");
        icon = body.optString("icon");
        iconTitle = body.optString("icon_title");
        fromLogo = body.optString("from_logo");
        from = body.optString("from");
        price = body.optDouble("price");
        isCache = body.optBoolean("is_cache");
        gdtConversionLink = body.optString("gdt_conversion_link");
        gdtVideoViewLink = body.optString("gdt_video_view_link");
        playDuration = body.optString("play_duration");
        extData = body.optString("ext_data");
        creativeType = body.optString("creative_type");
        pageStyle = body.optString("page_style");
        isSound = body.optString("is_sound");
        isShowLogo = body.optString("is_show_logo");
        isSoundLogo = body.optString("is_sound_logo");
        dlinkType = body.optString("dlink_type");
        hasAdLogo = body.optString("has_ad_logo");
        hasCySdkOpen = body.optString("has_cy_sdk_open");
        showClickJumpTip = body.optString("showClickJumpTip");
        clickJumpText = body.optString("clickJumpText");
        floatConfig = body.optString("floatConfig");
        floatStyle = body.optString("floatStyle");
        adBtnScreenStyle = body.optString("adBtnScreenStyle");
        activityRewardId = body.optInt("activityRewardId");
        place = body.optInt("place");
        mark = body.optString("mark");
        styleType = body.optInt("styleType");
        templates = Templates.fromJson(body.optJSONObject("templates"));
        miniProgram = MiniProgram.fromJson(body.optJSONObject("miniProgram"));
        brandTimeRange = BrandTimeRange.fromJson(body.optJSONObject("brandTimeRange"));
        ctr = body.optString("ctr");
        acceptId = body.optString("accept_id");
        delayRate = body.optInt("delay_rate");
        sid = body.optInt("sid");
        clickHotZoneCfg = body.optInt("clickHotZoneCfg");
        triggerProbability = body.optInt("triggerProbability");
        triggerClickTotalNum = body.optInt("triggerClickTotalNum");
        oppoDownloadToken = body.optString("oppo_download_token");
        traceId = body.optString("trace_id");
        isFalseTouchRate = body.optBoolean("is_false_touch_rate");
        allowFlowPlay = body.optString("allowFlowPlay");
        LOG.D("NoWifiPlay", "非wifi自动播放 获取参数 , allowFlowPlay : " + allowFlowPlay);
        dummyPkg = body.optString("dummy_pkg");

        JSONObject appInfoJson = body.optJSONObject("app_info");
        if (appInfoJson != null) {
            appInfo = new AppInfo();
            appInfo.iconUrl = appInfoJson.optString("icon");
            appInfo.appName = appInfoJson.optString("name");
            appInfo.appVersion = appInfoJson.optString("ver");
            appInfo.developer = appInfoJson.optString("developer");
            appInfo.detailUrl = appInfoJson.optString("detail_url");
            appInfo.privacyUrl = appInfoJson.optString("privacy_url");
            hasAppInfo = true;
        }

        JSONObject shakeScreen = body.optJSONObject("screenShake");
        if (shakeScreen != null) {
            screenShake = new ScreenShake();
            screenShake.hasShake = shakeScreen.optString("hasShake");
            screenShake.sensitiveness = shakeScreen.optString("sensitiveness");
            screenShake.isClickAction = shakeScreen.optString("isClickAction");
            screenShake.actionOptions = shakeScreen.optString("actionOptions");
            screenShake.text = shakeScreen.optString("text");
        }

        // The local variable shadows the rewardVideo field, which is why every assignment below
        // uses the this. prefix.
        JSONObject rewardVideo = body.optJSONObject("reward_video");
        if (rewardVideo != null) {
            this.rewardVideo = new AdDetail();
            this.rewardVideo.description = rewardVideo.optString("content");
            this.rewardVideo.title = rewardVideo.optString("title");
            this.rewardVideo.iconUrl = rewardVideo.optString("icon");
            this.rewardVideo.coverUrl = rewardVideo.optString("cover_url");
            this.rewardVideo.videoUrl = rewardVideo.optString("video_url");
            this.rewardVideo.videoDuration = rewardVideo.optString("video_duration");
            this.rewardVideo.skipDuration = rewardVideo.optString("skip_duration");
            this.rewardVideo.expireTime = rewardVideo.optString("expire_time");
            this.rewardVideo.downloadUrl = rewardVideo.optString("download_url");
            this.rewardVideo.clickFocus = rewardVideo.optString("click_focus");
            this.rewardVideo.guide = rewardVideo.optString("guide");
            LOG.D("ssp_api_reward_video", "api激励视频优化 获取参数 , click_focus : " + this.rewardVideo.clickFocus + " , guide : " + this.rewardVideo.guide + " , skip_duration : " + this.rewardVideo.skipDuration);
        }

        vivoEncryptParam = body.optString("vivo_encrypt_param");
        vivoThirdStParam = body.optString("vivo_third_st_param");
        vivoCpCode = body.optInt("vivo_cp");
        vivoCpdps = body.optString("vivo_cpdps");
        vivoAppId = body.optInt("vivo_app_id");
        vivoIdeaId = body.optInt("vivo_idea_id");
        // Holds the body as re-serialized by toString, not the original response text.
        rawJson = body.toString();

        // If a JSONException occurs in the tracker loop, the remaining keys are skipped, but lists
        // already filled are kept.
        try {
            parseTrackerArrays(body, trackerKeys, trackerKeyIndexes);
        } catch (JSONException ignored) {
        }

        // dUrls are appended to any existing displayUrls, so each parse adds the download URLs
        // again.
        if (dUrls != null && !dUrls.isEmpty()) {
            if (displayUrls == null) {
                displayUrls = new ArrayList<>();
            }
            displayUrls.addAll(dUrls);
        }
    }

    /**
     * Parses keys[i] with tag types[i]. A null array or arrays of unequal length parse nothing and
     * return quietly.
     */
    public void parseTrackerArrays(JSONObject body, String[] keys, int[] types) throws JSONException {
        if (keys == null || types == null || keys.length != types.length) {
            return;
        }
        for (int i = 0, len = keys.length; i < len; i++) {
            parseUrlArray(body, keys[i], types[i]);
        }
    }

    /** vivo ad position and trace id, handed to the event report of the landing page. */
    public String vivoCp;
    public String vivoTraceId;
    /** X-Requested-With header for the landing page; empty when not given. */
    public String requestedWith;

    /** Float view settings of a splash ad, handed on to the float view. */
    public String floatConfig;
    /**
     * Both are filled by parseAdFields from the floatConfig and floatStyle keys, and are "" when a
     * key is absent.
     */
    public String floatStyle;
}
