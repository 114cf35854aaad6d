/*
 * Holds the shared state and reporting logic of an ad object: the request, pricing and pool data
 * copied onto each fetched ad, plus the code that turns its lifecycle moments into reports.
 * Subclasses supply the view, the image getters and the source name, and the base returns empty,
 * null or false for everything else. The expose, expose-start and click reports each fire once per
 * object, guarded by bits in reportFlags. The expose and click paths also load the first creative
 * image, hash it on a worker thread and pass a creative report to a listener. getBidType
 * recomputes the bid type from the slot config on every read, and isBidding and needsPriority are
 * built on it, while several pool-facing methods are aliases that read or write the same fields as
 * the plain getters and setters.
 */
package ad.render;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torbedor.app.PluginRely;
import com.torbedor.utils.LOG;
import com.torbedor.utils.MD5;
import com.zy.base_module.render.SelfRenderContainer;

import ad.callback.CreativeListener;
import ad.config2.KeyValue;
import ad.config2.AdRenderInfo;
import ad.config2.PlacementCfg;
import ad.config2.ReadTimeCfgManager;
import ad.config2.SelfRenderDownloadInfo;
import ad.config2.SlotCfg;
import ad.creative.CreativeReport;
import ad.image.ImageCache;
import ad.store.AdRuntime;
import ad.thread.ThreadUtil;
import ad.util.AdUtil;
import ad.util.AppEnv;
import ad.util.ViewValueCache;
import app.runtime.EventCounter;
import app.runtime.SdkDelegate;
import sdk.report.AdReporter;
import sdk.report.EventReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Most setters return this so calls can be chained; the rest return void. Fields are public and
 * written without locks, except showAppPop and slowExposed, which are volatile so a write on one
 * thread is seen by a reader on another.
 */
public abstract class BaseAd {

    /**
     * Image-mode codes compared against getImageMode(). hasValidImage accepts modes 100, 102, 103,
     * 104, 108 and 114 even with no image URL; any other mode needs at least one image.
     */
    public static final int AD_MODE_100 = 100;
    public static final int AD_MODE_101 = 101;
    public static final int AD_MODE_102 = 102;
    public static final int AD_MODE_103 = 103;
    public static final int AD_MODE_104 = 104;
    public static final int AD_MODE_105 = 105;
    public static final int AD_MODE_106 = 106;
    public static final int AD_MODE_107 = 107;
    public static final int AD_MODE_108 = 108;
    public static final int AD_MODE_109 = 109;
    public static final int AD_MODE_110 = 110;
    public static final int AD_MODE_111 = 111;
    public static final int AD_MODE_112 = 112;
    public static final int AD_MODE_113 = 113;
    public static final int AD_MODE_114 = 114;

    public static final int STYLE_1 = 1;
    public static final int STYLE_2 = 2;
    public static final int STYLE_3 = 3;
    public static final int STYLE_4 = 4;
    public static final int STYLE_5 = 5;
    public static final int STYLE_6 = 6;
    public static final int STYLE_7 = 7;
    public static final int STYLE_8 = 8;
    public static final int STYLE_9 = 9;

    /**
     * Bit values for reportFlags: reportExpose tests bit 1, reportClick tests bit 2 through
     * FLAG_Z_TWO and reportExposeStart tests bit 4. FLAG_TWO and FLAG_Z_TWO share the value 2, and
     * FLAG_Y_ONE shares 1 with FLAG_ONE, so a new guard needs an unused power of two such as 8.
     */
    public static final int FLAG_ONE = 1;
    public static final int FLAG_TWO = 2;
    public static final int FLAG_FOUR = 4;
    public static final int FLAG_Y_ONE = 1;
    public static final int FLAG_Z_TWO = 2;

    public volatile boolean showAppPop;
    /**
     * Cached result of the price-range lookup; getBidType overwrites it whenever a cfgManager with
     * a slot config is set.
     */
    public int bidType;
    public boolean adClosed;
    public boolean fullReport;
    public boolean exposed;
    public boolean cached;
    public boolean playing;
    public String bookId;
    public int adIndex;
    public boolean direct;
    public int price;
    public PlacementCfg.AlgoCfg algoCfg;
    public boolean preloaded;
    public boolean opaque;
    public int realIndex;
    public long startTime;
    public boolean clickable;
    public long exposeTime;
    public double ecpm;
    public boolean blocked;
    public String packageId;
    public int slotRank;
    public ReadTimeCfgManager cfgManager;
    public String adUrl;
    /**
     * Volatile, so a value written by setSlowExposed on one thread is seen by isSlowExposed on
     * another.
     */
    public volatile boolean slowExposed;
    public long loadTime;
    public int slotFlag;
    public String reportExtra;
    public long requestTime;
    public int renderType;
    public boolean customClose;
    public View closeView;
    /**
     * Impression URLs sent by reportExpose and reportExposeFail; setExposeUrls stores the list as
     * given, and it may be null.
     */
    public List<String> exposeUrls;
    /**
     * Click URLs sent by reportClick; stored as given by setClickUrls, and it may be null.
     */
    public List<String> clickUrls;
    public String adStyle;
    public String slotRequestId;
    public String adPosition;
    public String codeId;
    public String slotId;
    public String placementId;
    public String adType;
    public String materialId;
    /**
     * Floor price of the ad. setMinPrice writes it only while its integer part is 0; it goes out
     * with the impression and expose-fail reports and is truncated to int in creative reports.
     */
    public double minPrice;
    public String adTitle;
    public View adView;
    public String sdkName;
    public String adScene;
    public String adCopy;
    public String adDescription;
    public String adNetwork;
    public String adName;
    public String traceId;
    public String sourceName;
    /**
     * Set by bindView and bindViewWithMap and cleared by release, which also removes it from
     * ViewValueCache.
     */
    public View container;
    public boolean videoStarted;
    public int sid;
    public String extraParams;
    public boolean muted;
    public View mediaView;
    /**
     * Simple name of the runtime subclass, so log lines from reportExpose name the concrete source
     * class rather than BaseAd.
     */
    public final String tag = getClass().getSimpleName();
    // bit flags guarding the one-time expose, click and expose-start reports
    public int reportFlags = 0;
    public boolean enabled = true;
    public boolean loading = false;
    public boolean requesting = false;
    /**
     * Passed to AdReporter with each click report; stays 1 until setClickType changes it.
     */
    public int clickType = 1;
    /**
     * Stays -1 until setRequestIndex gives the ad a request index.
     */
    public int requestIndex = -1;
    /**
     * Starts as an empty list so getExtraUrls never returns null; setExtraUrls only replaces it
     * with a non-empty list.
     */
    public List<String> extraUrls = new ArrayList<>();

    /**
     * Static form of reportRequestError for callers that have no ad object: the source name is
     * passed in, and the placement, ad type and material id go out empty. The whole body sits in a
     * catch-all so a failure in logging or reporting never reaches the request path.
     */
    public static void reportRequestFail(String codeId, String adFrom, int code, String errorMsg) {
        try {
            if (AppEnv.isDebuggable()) {
                LOG.D("onRequestFailEvent-" + codeId,
                        "onRequestFailEvent  code: " + code + ", msg: " + errorMsg);
            }
            EventReporter.reportEvent(adFrom, "", codeId, "request_fail",
                    "", "", "code: " + code + ", msg: " + errorMsg, "", "", "", "");
        } catch (Throwable ignore) {
        }
    }

    /**
     * A null ad is ignored. The int price goes out as its decimal string, so 350 is sent as "350",
     * and the slot id is the one the caller passes, not the ad's own slotId.
     */
    public static void reportPrice(String slotId, BaseAd ad) {
        if (ad == null) {
            return;
        }
        EventReporter.reportSlotEvent(ad.getAdFrom(), "", ad.getCodeId(), slotId, "price",
                ad.getPlacementId(), ad.getAdType(), "", String.valueOf(ad.getPrice()), "", "", "");
    }

    /**
     * Reads the field directly with no null guard, so ad must be non-null; the creative report
     * reads adUrl through here.
     */
    public static String adUrlOf(BaseAd ad) {
        return ad.adUrl;
    }

    public String getAdType() {
        return adType;
    }

    public double getEcpm() {
        return ecpm;
    }

    public String getSourceName() {
        return sourceName;
    }

    public BaseAd setMinPrice(double adMinPrice) {
        // The cast truncates, so any value below 1 counts as unset. With minPrice 0.4,
        // setMinPrice(8.0) replaces it, but once minPrice is 8.0 a later setMinPrice(12.0) leaves
        // it at 8.0.
        if ((int) minPrice == 0) {
            minPrice = adMinPrice;
        }
        return this;
    }

    public String getReportExtra() {
        return reportExtra;
    }

    /**
     * Builds a new Bundle on every call from the cache flag, the slot request id and the book id;
     * the click, expose and expose-fail reports each attach one.
     */
    public Bundle buildCacheBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_cache", isCached());
        bundle.putString("slot_reqId", getSlotRequestId());
        bundle.putString("book_id", getBookId());
        return bundle;
    }

    /**
     * Unlike reportPrice, this sends the material id instead of the price and reads the raw codeId
     * field, which may be null where getCodeId would give an empty string.
     */
    public void reportPriceEvent() {
        EventReporter.reportEvent(getAdFrom(), "", codeId, "price",
                placementId, adType, "", materialId, "", "", "");
    }

    public BaseAd setAdType(String type) {
        adType = type;
        return this;
    }

    public int getSlotFlag() {
        return slotFlag;
    }

    public String getAdPosition() {
        return adPosition;
    }

    public BaseAd setSlotId(String slotId) {
        this.slotId = slotId;
        return this;
    }

    public String getBookId() {
        return bookId;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public BaseAd setSourceName(String sourceName) {
        this.sourceName = sourceName;
        return this;
    }

    public String getTraceId() {
        return traceId;
    }

    /**
     * The long start time is widened to double on return.
     */
    public double getStartTime() {
        return startTime;
    }

    /**
     * The code and message are joined into one text, so code 5 with "timeout" becomes "code: 5,
     * msg: timeout".
     */
    public void reportRenderFail(int code, String errorMsg) {
        EventReporter.reportEvent(getAdFrom(), "", codeId, "render_fail",
                placementId, adType, "code: " + code + ", msg: " + errorMsg, materialId, "", "", "");
    }

    public BaseAd setAdPosition(String adPosition) {
        this.adPosition = adPosition;
        return this;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public void reportRenderSuccess() {
        if (AppEnv.isDebuggable()) {
            LOG.D(codeId, "render_suc");
        }
        EventReporter.reportEvent(getAdFrom(), "", codeId, "render_suc",
                placementId, adType, "", materialId, "", "", "");
    }

    public BaseAd setRequestTime(long requestStartTime) {
        requestTime = requestStartTime;
        return this;
    }

    public int getRenderType() {
        return renderType;
    }

    /**
     * Sends the same event as the static reportRequestFail, but with this ad's placement, ad type
     * and material id; hasValidImage reports through here. The catch-all keeps a reporting failure
     * from breaking the caller.
     */
    public void reportRequestError(int code, String errorMsg) {
        try {
            if (AppEnv.isDebuggable()) {
                LOG.D("onRequestFailEvent-" + codeId,
                        "onRequestFailEvent  code: " + code + ", msg: " + errorMsg);
            }
            EventReporter.reportEvent(getAdFrom(), "", codeId, "request_fail",
                    placementId, adType, "code: " + code + ", msg: " + errorMsg, materialId, "", "", "");
        } catch (Throwable ignore) {
        }
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public List<String> getExtraUrls() {
        return extraUrls;
    }

    public View getAdView() {
        return adView;
    }

    public int getClickType() {
        return clickType;
    }

    public String getAdDescription() {
        return adDescription;
    }

    public BaseAd setAdNetwork(String adNetwork) {
        this.adNetwork = adNetwork;
        return this;
    }

    public List<String> getClickUrls() {
        return clickUrls;
    }

    public String getAdCopy() {
        // Null becomes an empty string, so callers never get null from here.
        return adCopy == null ? "" : adCopy;
    }

    public BaseAd setMaterialId(String materialId) {
        this.materialId = materialId;
        return this;
    }

    public int getRealIndex() {
        return realIndex;
    }

    public int getPrice() {
        return price;
    }

    /**
     * Empty in the base. The synchronized modifier locks this object only around this body and is
     * not inherited, so an override that needs the lock must declare it again.
     */
    public synchronized void clearState() {
    }

    public void setAdView(View adView) {
        this.adView = adView;
    }

    public String getSlotRequestId() {
        return slotRequestId;
    }

    public void setShowAppPop(boolean isShowAppPop) {
        // The field is volatile, so a value written here on one thread is visible to a reader on
        // another without further locking.
        this.showAppPop = isShowAppPop;
        if (AppEnv.isDebuggable()) {
            String msg = "setShowAppPop: isShowAppPop " + this.showAppPop;
        }
    }

    public String getAdScene() {
        return adScene;
    }

    public BaseAd setAdDescription(String adDescription) {
        this.adDescription = adDescription;
        return this;
    }

    public BaseAd setAdCopy(String adCopy) {
        this.adCopy = adCopy;
        return this;
    }

    public PlacementCfg.AlgoCfg getAlgoCfg() {
        return algoCfg;
    }

    public BaseAd setPrice(int price) {
        this.price = price;
        return this;
    }

    public BaseAd setAdScene(String adScene) {
        this.adScene = adScene;
        return this;
    }

    public void setExposed(boolean exposed) {
        this.exposed = exposed;
    }

    public BaseAd setSlotRank(int slotRank) {
        this.slotRank = slotRank;
        return this;
    }

    public BaseAd setAlgoCfg(PlacementCfg.AlgoCfg algoCfg) {
        this.algoCfg = algoCfg;
        return this;
    }

    public BaseAd setAdName(String adName) {
        this.adName = adName;
        return this;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public BaseAd setSdkName(String sdkName) {
        this.sdkName = sdkName;
        return this;
    }

    public void setOpaque(boolean opaque) {
        this.opaque = opaque;
    }

    public BaseAd setCodeId(String codeId) {
        this.codeId = codeId;
        return this;
    }

    public BaseAd setTraceId(String traceId) {
        this.traceId = traceId;
        return this;
    }

    public BaseAd setCfgManager(ReadTimeCfgManager cfgManager) {
        this.cfgManager = cfgManager;
        return this;
    }

    public void setCloseView(boolean customClose, View closeView) {
        this.customClose = customClose;
        this.closeView = closeView;
    }

    public BaseAd setSlotRequestId(String slotRequestId) {
        this.slotRequestId = slotRequestId;
        return this;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public BaseAd setBidType(int bidType) {
        this.bidType = bidType;
        return this;
    }

    public void setRequesting(boolean requesting) {
        this.requesting = requesting;
    }

    public BaseAd setAdStyle(String adStyle) {
        this.adStyle = adStyle;
        return this;
    }

    public void setAdClosed(boolean adClosed) {
        this.adClosed = adClosed;
    }

    public BaseAd setPackageId(String packageId) {
        this.packageId = packageId;
        return this;
    }

    public BaseAd setAdUrl(String adUrl) {
        this.adUrl = adUrl;
        return this;
    }

    public void bindView(Activity act, @NonNull SelfRenderContainer container, @NonNull List<View> clickViews, @Nullable List<View> creativeViews,
                         AdInteractionListener style, AdLoadListener listener) {
        // The cached value for the container is reset to null before the style listener is stored,
        // so nothing from an earlier binding of the same container stays attached.
        ViewValueCache.getInstance().putValue(container, null);
        ViewValueCache.getInstance().putStyle(container, style);

        if (AppEnv.isDebuggable()) {
            String msg = " 调用 基类 bindView \n"
                    + "================= 传入参数 ====================\n"
                    + "SelfRenderContainer 是否为null ？ : " + (container == null) + "\n"
                    + "clickViewList size  : " + (clickViews != null ? clickViews.size() : 0) + "\n"
                    + "creativeViewList : " + (creativeViews != null ? creativeViews.size() : 0) + "\n"
                    + "广告源 : " + getAdFrom() + "\n"
                    + "==============================================";
        }
        // The container is still stored below even when this guard skips bindAdSource, so release
        // later finds it and removes it from ViewValueCache.
        if (container != null) {
            container.bindAdSource(getAdFrom());
        }
        this.container = container;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void bindViewWithMap(Activity act, @NonNull SelfRenderContainer container, @NonNull HashMap<Integer, List<View>> clickViewListHashMap,
                                @Nullable HashMap<Integer, List<View>> creativeViewListHashMap, AdInteractionListener style, AdLoadListener listener, boolean addListener) {
        // There is no null check here, unlike bindView, so a null container throws at this call.
        container.bindAdSource(getAdFrom());
        this.container = container;
    }

    public BaseAd setEcpm(double ecpm) {
        this.ecpm = ecpm;
        return this;
    }

    public void reportClick() {
        // Once per object: the bit is set before any report goes out, so a second tap or a
        // re-entrant call returns here and nothing is sent twice. Only clearing bit 2 in
        // reportFlags would allow another click report.
        if ((this.reportFlags & FLAG_Z_TWO) == FLAG_Z_TWO) {
            return;
        }
        this.reportFlags = this.reportFlags | FLAG_Z_TWO;
        // The click URLs go out with the click type, the cache bundle and today's read time from
        // SdkDelegate; a slot event follows, and a creative-click report follows later,
        // asynchronously.
        AdReporter.reportClickUrlList(codeId, adPosition, slotId,
                clickUrls, getAdFrom(), getReportExtra(), buildCacheBundle(), clickType,
                SdkDelegate.getInstance().getTodayReadTime());
        EventReporter.reportSlotEvent(getAdFrom(), "", codeId, slotId,
                "click", placementId, adType, "", materialId, "", "", "");

        // The creative report arrives later on a worker thread, or never if the image fails to
        // load or the report cannot be built.
        uploadCreativeImage(new CreativeListener() {
            @Override
            public void onCreativeReport(CreativeReport report) {
                AdReporter.reportCreativeClick(report);
            }
        });
    }

    public BaseAd setDirect(boolean direct) {
        this.direct = direct;
        return this;
    }

    public void uploadCreativeImage(final CreativeListener creativeListener) {
        // The image list is preferred, and the single image URL is used only when the list is null
        // or empty. With neither, nothing is loaded and the listener is never called.
        final List<String> urls = new ArrayList<>();
        if (getImageUrls() != null && getImageUrls().size() > 0) {
            urls.addAll(getImageUrls());
        } else if (!TextUtils.isEmpty(getImageUrl())) {
            urls.add(getImageUrl());
        }
        if (urls.size() > 0) {
            // Only the first URL is fetched and hashed, but the report item carries every URL in
            // the list.
            ImageCache.getInstance().loadImage(urls.get(0), new ImageCache.Callback() {
                @Override
                public void onSuccess(String url, byte[] imgArray, boolean isCache) {
                    // Hashing and building the report run on a ThreadUtil worker, off the thread
                    // that delivered the image bytes.
                    ThreadUtil.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Null bytes produce no report and no call to the listener.
                                if (imgArray != null) {
                                    LOG.I("创意接口md5前：", "" + System.currentTimeMillis());
                                    //获取广告图片的md5
                                    String md5 = MD5.getString(imgArray);
                                    LOG.I("创意接口md5后：", "" + System.currentTimeMillis());
                                    //开始创建上报实体类
                                    CreativeReport creativeReport = new CreativeReport();

                                    //获取广告平台的id
                                    creativeReport.setPlatformId(Integer.parseInt(AdRuntime.getHost().getPlatformId()));

                                    // The platform id, position id and package id are all parsed
                                    // with Integer.parseInt, so a null or non-numeric value
                                    // throws, and the catch below logs it and drops the whole
                                    // report. The position id is set only when adUrl contains the
                                    // text pid. A URL that contains that text but has no pid query
                                    // parameter also ends in the catch.
                                    if (!TextUtils.isEmpty(BaseAd.adUrlOf(BaseAd.this)) && BaseAd.adUrlOf(BaseAd.this).contains("pid")) {

                                        //获取代码位的id
                                        creativeReport.setPositionId(Integer.parseInt(Uri.parse(BaseAd.adUrlOf(BaseAd.this)).getQueryParameter("pid")));
                                    }

                                    //获取包名id
                                    creativeReport.setPackageId(Integer.parseInt(BaseAd.this.getPackageId()));

                                    //创建子元素实体类
                                    CreativeReport.ReportItem reportItem = new CreativeReport.ReportItem();

                                    //点位的顺序
                                    reportItem.setSlotRank(BaseAd.this.getSlotRank());

                                    // Besides the hash and the URL list, the item takes the
                                    // material type, creative id and source type from the
                                    // subclass.
                                    reportItem.setMd5(md5);
                                    reportItem.setImageUrls(urls);
                                    reportItem.setMaterialType(BaseAd.this.getMaterialType());
                                    reportItem.setCreativeId(BaseAd.this.getCreativeId());
                                    reportItem.setSdkType(BaseAd.this.getSdkType());

                                    //自渲染创意区分
                                    if (BaseAd.this.isNewCreative()) {
                                        reportItem.setCreativeType(2);
                                    } else {
                                        reportItem.setCreativeType(0);
                                    }

                                    reportItem.setExtraParams(BaseAd.this.getAdExtraParams());
                                    reportItem.setCreativeDesc(BaseAd.this.getCreativeDesc());
                                    reportItem.setPrefix(BaseAd.this.getAdPrefix());
                                    // The floor price is truncated, so 12.9 is reported as 12.
                                    reportItem.setPrice((int) BaseAd.this.getMinPrice());
                                    reportItem.setReportType(4);
                                    ArrayList<CreativeReport.ReportItem> reportItemList = new ArrayList<>();
                                    reportItemList.add(reportItem);
                                    creativeReport.setItems(reportItemList);
                                    // The listener runs on the worker thread, so reportClick and
                                    // reportExpose hand their creative reports to AdReporter from
                                    // there.
                                    creativeListener.onCreativeReport(creativeReport);
                                }
                            } catch (Throwable e) {
                                // Any failure while building the report, including the number
                                // parsing above, is logged here, and the listener is not called.
                                LOG.e("创意接口异常：", e);
                            }
                        }
                    });
                }

                @Override
                public void onError(String url, KeyValue error) {
                    // A failed download is only logged, and no creative report is sent.
                    LOG.I("创意接口：", "图片下载出错了" + error.getValue());
                }

                @Override
                public void onProgress(long percent) {
                    // Progress updates are only logged.
                    LOG.I("创意接口：", "图片下载出错了 fileLength " + percent);
                }

            });
        }
    }

    public long getLoadTime() {
        return loadTime;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setSlowExposed(boolean slowExposed) {
        this.slowExposed = slowExposed;
    }

    public void release() {
        // Removing the container from ViewValueCache drops the value and style that bindView
        // stored. Nulling the field makes a second release do nothing.
        if (container != null) {
            ViewValueCache.getInstance().removeView(container);
            container = null;
        }
    }

    public long getExposeTime() {
        return exposeTime;
    }

    public boolean isDirect() {
        return direct;
    }

    public void setReportExtra(String reportExtra) {
        this.reportExtra = reportExtra;
    }

    public void reportExposeFailAfter(int code, String errorMsg) {
        // Two separate catch-all blocks are used, so a failure in the first capture does not stop
        // the request_fail event below. The event message carries a prefix that sets it apart from
        // a failure before exposure.
        try {
            String message = "广点通素材曝光后报错:, code:" + code + ",msg:" + errorMsg;
            PluginRely.captureSpecialEvent(message, "ad_timeout", null);
        } catch (Throwable ignore) {
        }
        try {
            EventReporter.reportEvent(getAdFrom(), "", codeId, "request_fail",
                    placementId, adType, "曝光后" + "code: " + code + ", msg: " + errorMsg, materialId, "", "", "");
        } catch (Throwable ignore) {
        }
    }

    public boolean isSlowExposed() {
        return slowExposed;
    }

    public void setSlotFlag(int slotFlag) {
        this.slotFlag = slotFlag;
    }

    public void reportExposeStart() {
        // Once per object through bit 4 of reportFlags, which is set before the event is sent.
        if ((this.reportFlags & FLAG_FOUR) == FLAG_FOUR) {
            return;
        }
        this.reportFlags = this.reportFlags | FLAG_FOUR;
        if (AppEnv.isDebuggable()) {
            LOG.D(codeId, "expose_start");
        }
        EventReporter.reportSlotEvent(getAdFrom(), "", codeId, slotId,
                "expose_start", placementId, adType, "", materialId, "", "", "");
    }

    public int getAdIndex() {
        return adIndex;
    }

    public boolean isPreloaded() {
        return preloaded;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void reportExpose() {
        // Once per object through bit 1 of reportFlags. The bit is set first, so later calls
        // return at once, and resetting it is the only way to report again.
        if ((this.reportFlags & FLAG_ONE) == FLAG_ONE) {
            return;
        }
        this.reportFlags = this.reportFlags | FLAG_ONE;
        // The impression is counted by placement id only when SdkDelegate has expose counting
        // enabled.
        if (SdkDelegate.getInstance().isExposeCountEnabled()) {
            EventCounter.getInstance().recordImpression(getPlacementId());
        }
        LOG.I(tag, "请求到曝光耗时的毫秒时间差:" + (System.currentTimeMillis() - getRequestTime())
                + "当前时间：" + System.currentTimeMillis()
                + "请求时间：" + getRequestTime());
        // The delay is the time since the request: with requestTime 1000 and the clock at 1800 it
        // is 800 ms. If requestTime was never set it stays 0, and the delay becomes the current
        // epoch time. The log line above reads the clock separately, so its figure may differ by a
        // few milliseconds.
        AdReporter.reportImpUrlWithDelay(codeId, adPosition, slotId, exposeUrls, getAdFrom(),
                getMinPrice(), getReportExtra(), buildCacheBundle(),
                SdkDelegate.getInstance().getTodayReadTime(), System.currentTimeMillis() - getRequestTime());
        // Sent through reportEvent rather than the slot event used by click and expose start, so
        // no slot id goes with this event.
        EventReporter.reportEvent(getAdFrom(), "", codeId, "expose",
                placementId, adType, "", materialId, "", "", "");

        // The creative-exposure report follows asynchronously once the first image is hashed.
        uploadCreativeImage(new CreativeListener() {
            @Override
            public void onCreativeReport(CreativeReport report) {
                AdReporter.reportCreativeExposure(report);
            }
        });
    }

    public boolean isCached() {
        return cached;
    }

    public void reportExposeFail(int code, String errorMsg) {
        // Not guarded by reportFlags, so every call sends both reports.
        AdReporter.reportExposeFail(codeId, adPosition, slotId, exposeUrls, getAdFrom(),
                getMinPrice(), getReportExtra(), buildCacheBundle());
        EventReporter.reportEvent(getAdFrom(), "", codeId, "expose_fail",
                placementId, adType, "code: " + code + ", msg: " + errorMsg, materialId, "", "", "");
    }

    public boolean isLoading() {
        return loading;
    }

    public BaseAd setRenderType(int renderType) {
        this.renderType = renderType;
        return this;
    }

    public int getSlotRank() {
        return slotRank;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public String getAdName() {
        return adName;
    }

    public BaseAd setExtraUrls(List<String> urls) {
        // Null or empty input leaves the current list in place. A non-empty list is stored as
        // given, so later changes the caller makes to it show through getExtraUrls.
        if (urls != null && urls.size() > 0) {
            extraUrls = urls;
        }
        return this;
    }

    public boolean hasValidImage() {
        int imageMode = getImageMode();
        List<String> imageUrls = getImageUrls();
        boolean valid;
        // The ad is invalid only when all three conditions hold: the mode is outside the accepted
        // set, the image list is null or empty, and the single image URL is empty. Mode 101 with
        // no list and an empty URL fails, while mode 100 with no images passes.
        if (imageMode != AD_MODE_103 && imageMode != AD_MODE_104 && imageMode != AD_MODE_102
                && imageMode != AD_MODE_108 && imageMode != AD_MODE_100 && imageMode != AD_MODE_114
                && (imageUrls == null || imageUrls.size() <= 0) && TextUtils.isEmpty(getImageUrl())) {
            valid = false;
        } else {
            valid = true;
        }
        if (!valid) {
            // Every failing check sends a request error with code 334, naming the mode and which
            // image fields were present. Calling this repeatedly on the same invalid ad reports
            // each time.
            reportRequestError(334, "adFrom=" + getAdFrom() + ",imageMode=" + imageMode
                    + ",imageListNotEmpty=" + (imageUrls != null && imageUrls.size() > 0)
                    + ",ImageUrlNotEmpty=" + !TextUtils.isEmpty(getImageUrl()));
        }
        return valid;
    }

    public void setClickType(int clickType) {
        this.clickType = clickType;
    }

    public String getSdkName() {
        return sdkName;
    }

    public List<String> getExposeUrls() {
        return exposeUrls;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public BaseAd setClickUrls(List<String> clickUrls) {
        this.clickUrls = clickUrls;
        return this;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public boolean isFullReport() {
        return fullReport;
    }

    public void setRealIndex(int realIndex) {
        this.realIndex = realIndex;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public BaseAd setLoadTime(long loadTime) {
        this.loadTime = loadTime;
        return this;
    }

    public void setExposeTime(long exposeTime) {
        this.exposeTime = exposeTime;
    }

    public boolean isExposed() {
        return exposed;
    }

    public BaseAd setAdIndex(int adIndex) {
        this.adIndex = adIndex;
        return this;
    }

    public int getRequestIndex() {
        return requestIndex;
    }

    public boolean isClickable() {
        return clickable;
    }

    public BaseAd setExposeUrls(List<String> exposeUrls) {
        this.exposeUrls = exposeUrls;
        return this;
    }

    public String getCodeId() {
        // Null becomes an empty string; the report methods that read the codeId field directly do
        // not get this.
        return codeId == null ? "" : codeId;
    }

    public boolean isOpaque() {
        return opaque;
    }

    public BaseAd setAdTitle(String adTitle) {
        this.adTitle = adTitle;
        return this;
    }

    public ReadTimeCfgManager getCfgManager() {
        return cfgManager;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * When a cfgManager with a slot config is present, the stored bidType is recomputed from the
     * slot's price ranges and minPrice and overwritten on every call. A value from setBidType survives
     * only while there is no manager or slot config.
     */
    public int getBidType() {
        ReadTimeCfgManager manager = getCfgManager();
        if (manager != null) {
            SlotCfg slotCfg = manager.getPosCfg();
            if (slotCfg != null) {
                // isBidding and needsPriority read through here, so merely checking them also
                // rewrites the stored bidType.
                bidType = AdUtil.findPriceRegionShowTime(slotCfg.slotItems, minPrice, true);
            }
        }
        return bidType;
    }

    public String getPlacementId() {
        return placementId;
    }

    public boolean isPlaying() {
        return playing;
    }

    public BaseAd setFullReport(boolean fullReport) {
        this.fullReport = fullReport;
        return this;
    }

    public String getAdStyle() {
        return adStyle;
    }

    public boolean isRequesting() {
        return requesting;
    }

    /** The ad's title, under the name the app and the pools read it by. */
    public String getAdPlacement() {
        return getAdTitle();
    }

    public boolean isAdClosed() {
        return adClosed;
    }

    public BaseAd setRequestIndex(int requestIndex) {
        this.requestIndex = requestIndex;
        return this;
    }

    public String getPackageId() {
        return packageId;
    }

    public double getMinPrice() {
        return minPrice;
    }

    public BaseAd setPlacementId(String placementId) {
        this.placementId = placementId;
        return this;
    }

    /**
     * From here on the base supplies defaults of null, false, zero or empty for data and hooks a
     * source may not have; a subclass overrides the ones its SDK supports.
     */
    public View getOverlayView() {
        return null;
    }

    public boolean isNativeAd() {
        return false;
    }

    public boolean isAdDisplayed() {
        return false;
    }

    public void restoreState(Bundle bundle) {
    }

    public void saveState(Bundle bundle) {
    }

    /**
     * Fixed default button label used when a source gives no text of its own.
     */
    public String getButtonText() {
        return "查看详情";
    }

    public String getSubTitle() {
        return null;
    }

    public void onVisibilityChanged(int visibility, boolean visible) {
    }

    public void onAdResume() {
    }

    public void onAdPause() {
    }

    /**
     * The returned value is written into every creative report item: the source the ad came from.
     */
    public String getSdkType() {
        return getAdFrom();
    }

    public abstract void bindContainer(Activity activity, @NonNull SelfRenderContainer container, @NonNull List<View> clickViewList, @Nullable List<View> creativeViewList, AdInteractionListener listener);

    public int getViewCount(int position) {
        return 0;
    }

    public void bindContainerWithMap(Activity act, @NonNull SelfRenderContainer container, @NonNull HashMap<Integer, List<View>> clickViewListHashMap, @Nullable HashMap<Integer, List<View>> creativeViewListHashMap, AdInteractionListener style) {
    }

    public String getTitleAt(int index) {
        return "";
    }

    public ArrayList<String> getCachedUrls() {
        return null;
    }

    public String getImageUrlAt(int index) {
        return null;
    }

    public void onDestroy() {
    }

    public String getVideoUrl() {
        return null;
    }

    public <T> T getExtraValue() {
        // The type parameter lets callers assign the result without a cast. The cast is unchecked,
        // so a wrong target type fails only where the value is used. The base returns null.
        return null;
    }

    public void onAdAttached(BaseAd adapter) {
    }

    public String getDescAt(int index) {
        return null;
    }

    /**
     * The returned value is written into every creative report item; empty unless a source gives
     * one.
     */
    public String getCreativeId() {
        return "";
    }

    /**
     * Whether clicking the ad downloads an app.
     */
    public boolean isDownloadApp() {
        return false;
    }

    /**
     * Whether the ad has a click action (an SDK interaction type above 0).
     */
    public boolean isInteractive() {
        return false;
    }

    /**
     * Orientation code of the material: "2" landscape, "1" portrait, "" when unknown.
     */
    public String getLayoutType() {
        // Reads the layoutType field that setLayoutType writes; null is returned as an empty
        // string.
        return layoutType == null ? "" : layoutType;
    }

    /**
     * The inverse code of getLayoutType: "1" for landscape material, "2" for portrait.
     */
    public String getImageType() {
        return "";
    }

    public String getImageWidth() {
        return "";
    }

    public String getImageHeight() {
        return "";
    }

    public String getAppPackage() {
        return "";
    }

    public boolean isNativeVideo() {
        return false;
    }

    public boolean isAutoPlay() {
        return false;
    }

    public boolean isVideoPlayable() {
        return false;
    }

    public boolean isFlowAd() {
        return false;
    }

    public boolean isExposureTrackable() {
        return false;
    }

    public boolean supportsClickAction() {
        return false;
    }

    public void prepare() {
    }

    public void resume() {
    }

    /**
     * Bidding outcome for sources that take it: won with the second price, or lost to topAd.
     */
    public void sendWinNotification(double secondPrice) {
    }

    public void sendLossNotification(BaseAd topAd) {
    }

    /**
     * A bidding ad is one whose slot's price ranges give it a bid type above 0 (-1: no range matched).
     */
    public boolean isBidding() {
        // Calls getBidType, so when a slot config is present the result comes from a fresh
        // price-range lookup, and the stored bidType is updated as a side effect.
        return getBidType() > 0;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    /**
     * Sent as the extra params of the creative report.
     */
    public void setExtraParams(String extraParams) {
        this.extraParams = extraParams;
    }

    /**
     * A status event for this ad, e.g. 374 when an SSP request succeeded.
     */
    public void reportStatus(int code, String msg) {
        // Sent as a report_status event, with the code and message joined as in the other reports.
        EventReporter.reportEvent(getAdFrom(), "", codeId, "report_status",
                placementId, adType, "code: " + code + ", msg: " + msg, materialId, "", "", "");
    }

    public void setVideoStarted(boolean videoStarted) {
        this.videoStarted = videoStarted;
    }

    /**
     * The view a source plays its video in, and whether it plays muted.
     */
    public void setMediaView(boolean muted, View mediaView) {
        this.muted = muted;
        this.mediaView = mediaView;
    }

    public void onPriceUpdated(double price) {
    }

    public String getIconUrlAt(int index) {
        return null;
    }

    public ArrayList<String> getImageList() {
        return null;
    }

    public AdRenderInfo getRenderInfo(int position) {
        return null;
    }

    public ArrayList<String> getTitleList() {
        return null;
    }

    public String getIconUrl() {
        return null;
    }

    public String getMaterialType() {
        return "";
    }

    public String getAppNameAt(int index) {
        return null;
    }

    /**
     * Each subclass builds its own root view. The base does not store the result here; setAdView
     * is what stores a view.
     */
    public abstract View createAdView(Activity activity);

    public String getAdPrefix() {
        return "";
    }

    public View createStyledAdView(Activity activity, int style) {
        // Returns null in the base, so callers must handle sources that have no styled view.
        return null;
    }

    public String getButtonTextAt(int index) {
        return null;
    }

    public String getAdHint() {
        return "0";
    }

    public String getAppName() {
        return null;
    }

    public String getVideoUrlAt(int index) {
        return null;
    }

    public void onAdDisplayed(int type, Context context) {
    }

    public String getDeveloper() {
        return null;
    }

    public void onAdFetched(Context context) {
    }

    public String getTagAt(int index) {
        return null;
    }

    public void onAdRefresh(int type, Context context) {
    }

    public void resetState() {
    }

    public SelfRenderDownloadInfo getDownloadInfo(int type) {
        return null;
    }

    public void onAdClosed(Context context) {
    }

    public String getCreativeDesc() {
        return "";
    }

    public boolean isAdReady() {
        // isAdReady and isAdAvailable default to true, so a source that does not override them is
        // always treated as ready.
        return true;
    }

    public boolean isAdAvailable() {
        return true;
    }

    public String getAdCountText() {
        return "0";
    }

    public void setAdHint(String adHint) {
    }

    public String getAdHintText() {
        return "";
    }

    /**
     * uploadCreativeImage calls this twice, once to check and once to copy, and hasValidImage
     * calls it once more. A list that changed between those calls would make the checks disagree.
     */
    public abstract List<String> getImageUrls();

    public boolean isVideoAd() {
        return false;
    }

    /**
     * Compared against the AD_MODE codes in hasValidImage.
     */
    public abstract int getImageMode();

    public boolean isNewCreative() {
        return false;
    }

    public int getAdCount() {
        return 0;
    }

    /**
     * Fallback URL that uploadCreativeImage and hasValidImage use when getImageUrls gives nothing.
     */
    public abstract String getImageUrl();

    public String getAdFrom() {
        // Empty in the base. Every report carries this value as the source, and getSdkType,
        // getAdId and isSspAd are built on it, so a subclass that does not override it reports an
        // empty source and is never treated as ssp.
        return "";
    }

    public String getAdLogoText() {
        return "";
    }

    public String getAdExtraParams() {
        // Null becomes an empty string; the creative report sends this value as its extra params.
        return extraParams == null ? "" : extraParams;
    }

    public boolean isLive() {
        return false;
    }

    public Bitmap getAdBitmap() {
        return null;
    }

    public LiveAdData getLiveAdData() {
        return null;
    }

    public boolean isDownloaded() {
        return false;
    }

    @DrawableRes
    public abstract int getAdIconRes();

    public String getAdIconName() {
        return "";
    }

    public boolean isAdIconReady() {
        return false;
    }

    public String getAppVersion() {
        return null;
    }

    public ArrayList<String> getAdSceneList() {
        return null;
    }

    public String getPrivacyUrl() {
        return null;
    }

    public int getBlockFlags() {
        return -65599;
    }

    public String getPermissionUrl() {
        return null;
    }

    public boolean isExpired() {
        return false;
    }

    public int getAdStyleType() {
        return -1;
    }

    public void setMuted(boolean muted) {
    }

    public String getAuthorName() {
        return null;
    }

    public boolean isAdSlotReady() {
        return false;
    }

    /**
     * Plain data holder for live-stream ads; its toString leaves out productName.
     */
    public static class LiveAdData {

        public String title;
        public String productName;
        public String avatarUrl;
        public String authorNickname;
        public int watchCount;

        @Override
        public String toString() {
            return "LiveAdData{" +
                    "title='" + title + '\'' +
                    ", avatar_url='" + avatarUrl + '\'' +
                    ", author_nickname='" + authorNickname + '\'' +
                    ", watch_count=" + watchCount +
                    '}';
        }
    }

    /**
     * Video-playback callbacks, each given the ad it concerns.
     */
    public interface AdLoadListener {
        void onVideoLoaded(BaseAd ad);
        void onVideoStart(BaseAd ad);
        void onVideoCompleted(BaseAd ad);
    }

    /**
     * bindClicksAndExpose calls onAdClicked on each tap and onAdShow on each bind; bindView stores
     * the instance in ViewValueCache as the container's style.
     */
    public interface AdInteractionListener {
        void onADError(int code, String msg);
        void onAdClicked(View view, BaseAd ad);
        void onAdClosed();
        void onAdCreativeClick(View clickView, BaseAd ad);
        void onAdReady();
        void onAdShow(BaseAd ad);
        void onExtraEvent(int type, Object... args);
    }

    /**
     * A bidding price as the SDK reports it (apart from the ecpm, which the fetch task sets from the request).
     */
    public double bidPrice;

    public void setPrice(double price) {
        // Overloads the int setPrice but writes a different field. setPrice(5) matches the int
        // version and sets price, while setPrice(5.0), or any double argument, lands here and sets
        // bidPrice.
        this.bidPrice = price;
    }

    public void setBiddingPrice(double price) {
        // Writes the same bidPrice field as setPrice(double); the last call wins.
        this.bidPrice = price;
    }

    /**
     * Marks an ad object that carries a list of ads (one BaseAd for several items).
     */
    public boolean batchAd;

    public void setBatchAd(boolean batchAd) {
        this.batchAd = batchAd;
    }

    /**
     * Marks an ad object whose items are rendered by the app itself from their data.
     */
    public boolean autoRender;

    public void setAutoRender(boolean autoRender) {
        this.autoRender = autoRender;
    }

    // Pool and bid bookkeeping, under the names the cache pools and bid handlers call.
    public String poolPosition;
    /**
     * selected starts false, so isPending is true for every new ad until markSelected(true) is
     * called.
     */
    public boolean selected;
    public double topPrice;
    public BaseAd topAd;
    public boolean compared;
    public long impressionCount;
    public int bidCount;
    public boolean priceHidden;
    public String strategyId;
    public String groupId;
    public boolean fromCache;
    public String sdkKey;
    public boolean finished;
    public int scheduleIdNumber;

    /** The code slot id: pools group and count ads by it. */
    public String getAdPrice() {
        // Returns the code id, not a price, with null turned into an empty string.
        return getCodeId();
    }

    public double getMinPriceValue() {
        return getMinPrice();
    }

    public String adPlacement() {
        // Alias chain: this calls getAdPlacement, which returns the ad title.
        return getAdPlacement();
    }

    public String getAdSdkType() {
        // Returns the ad description, not a source type.
        return getAdDescription();
    }

    public String getPosition() {
        return getAdPosition();
    }

    public BaseAd setAdStrategy(ReadTimeCfgManager cfgManager) {
        return setCfgManager(cfgManager);
    }

    /** The minutes a pooled ad keeps (its expiry), which the pools read back through getAdIndex. */
    public void setRank(int rank) {
        // Writes adIndex, the same field as setAdIndex and setSourcePriority; whichever of these
        // runs last decides what getAdIndex and hasExpiry see.
        setAdIndex(rank);
    }

    public boolean isValid() {
        // isValid and isBottomPrice are both the negation of isExpired. That is false in the base,
        // so both return true unless a subclass overrides isExpired.
        return !isExpired();
    }

    public boolean isBottomPrice() {
        return !isExpired();
    }

    public String getTitle() {
        return getAdTitle();
    }

    /** The ad index holds the minutes an ad may stay cached; 0 keeps it without expiry. */
    public boolean hasExpiry() {
        // An index of 30 gives true; 0 or any negative value gives false.
        return getAdIndex() > 0;
    }

    public boolean isSspAd() {
        // The match ignores case, so "SSP" also matches; the base getAdFrom returns an empty
        // string, which gives false.
        return "ssp".equalsIgnoreCase(getAdFrom());
    }

    /** Bidding ads compete by price; the others are ranked by their source's priority. */
    public boolean needsPriority() {
        return !isBidding();
    }

    /** The pools' names for the cache minutes and the time an ad entered, read back through getAdIndex and getLoadTime. */
    public void setSourcePriority(int sourcePriority) {
        // Writes the same field as setRank and setAdIndex.
        setAdIndex(sourcePriority);
    }

    public void setEnterPoolTime(long enterPoolTime) {
        // Stored in loadTime, so after this call getLoadTime returns the time the ad entered the
        // pool.
        setLoadTime(enterPoolTime);
    }

    public void setPoolPosition(String poolPosition) {
        this.poolPosition = poolPosition;
    }

    /** An ad waits for its bid result until the pool marks it selected. */
    public boolean isPending() {
        // Starts true for every ad, because selected defaults to false.
        return !selected;
    }

    public void markSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTopPrice(double topPrice) {
        this.topPrice = topPrice;
    }

    public void setTopAd(BaseAd topAd) {
        this.topAd = topAd;
    }

    public void setCompared(boolean compared) {
        this.compared = compared;
    }

    public void setImpressionCount(long impressionCount) {
        this.impressionCount = impressionCount;
    }

    public int getBidCount() {
        return bidCount;
    }

    public void setBidCount(int bidCount) {
        this.bidCount = bidCount;
    }

    public boolean isPriceHidden() {
        return priceHidden;
    }

    public String getStrategyId() {
        return strategyId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public void setSdkKey(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setScheduleIdNumber(int scheduleIdNumber) {
        this.scheduleIdNumber = scheduleIdNumber;
    }

    /** The price the SDK bid for this ad. */
    public double getBidPrice() {
        return bidPrice;
    }

    public String getAdId() {
        return getAdFrom();
    }

    public String getSdkId() {
        return getCodeId();
    }

    public String getAdSource() {
        // Returns placementId, which both setSourceId and setPlacementId write.
        return getPlacementId();
    }

    public BaseAd setRequestStartTime(long requestStartTime) {
        return setRequestTime(requestStartTime);
    }

    public String getHeight() {
        // Returns the subclass's image height text, which is empty in the base; getWidth does the
        // same for the width.
        return getImageHeight();
    }

    public String getWidth() {
        return getImageWidth();
    }

    // Request data the fetcher task copies onto each fetched ad.
    public String adTag;
    public List<String> trackUrls;
    public String requestToken;
    public String scheduleId;
    public String realSourceId;
    public String adUnitId;
    public String reportUrl;
    public String bidRank;
    public String priceRule;
    public String cardId;
    public String materialUrl;
    public int adHeight;
    public int adWidth;
    public boolean biddingEnabled;
    public String showType;
    public Bundle extraData;
    public String adChannel;
    public String layoutType;

    public BaseAd setTag(String adTag) {
        this.adTag = adTag;
        return this;
    }

    public BaseAd setTrackUrls(List<String> trackUrls) {
        this.trackUrls = trackUrls;
        return this;
    }

    public BaseAd setRequestToken(String requestToken) {
        this.requestToken = requestToken;
        return this;
    }

    /** The code slot id (the source's code id), which the reports send as code_id. */
    public BaseAd setSourceId(String sourceId) {
        // Writes placementId rather than a field of its own, so it replaces any value from
        // setPlacementId and is what getPlacementId and getAdSource return.
        this.placementId = sourceId;
        return this;
    }

    public BaseAd setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
        return this;
    }

    public BaseAd setRealSourceId(String realSourceId) {
        this.realSourceId = realSourceId;
        return this;
    }

    public BaseAd setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    public BaseAd setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
        return this;
    }

    public BaseAd setBidRank(String bidRank) {
        this.bidRank = bidRank;
        return this;
    }

    public BaseAd setPriceRule(String priceRule) {
        this.priceRule = priceRule;
        return this;
    }

    public BaseAd setCardId(String cardId) {
        this.cardId = cardId;
        return this;
    }

    public BaseAd setMaterialUrl(String materialUrl) {
        this.materialUrl = materialUrl;
        return this;
    }

    public BaseAd setAdHeight(int adHeight) {
        this.adHeight = adHeight;
        return this;
    }

    public BaseAd setAdWidth(int adWidth) {
        this.adWidth = adWidth;
        return this;
    }

    public BaseAd setBiddingEnabled(boolean biddingEnabled) {
        this.biddingEnabled = biddingEnabled;
        return this;
    }

    public BaseAd setShowType(String showType) {
        this.showType = showType;
        return this;
    }

    public BaseAd setExtraData(Bundle extraData) {
        this.extraData = extraData;
        return this;
    }

    public BaseAd setAdChannel(String adChannel) {
        this.adChannel = adChannel;
        return this;
    }

    public BaseAd setLayoutType(String layoutType) {
        this.layoutType = layoutType;
        return this;
    }

    public BaseAd setStrategy(ReadTimeCfgManager cfgManager) {
        // A third route to cfgManager, after setCfgManager and setAdStrategy; once it is set,
        // getBidType recomputes from the slot config.
        return setCfgManager(cfgManager);
    }

    public String bidId;

    public void setBidId(String bidId) {
        this.bidId = bidId;
    }

    /**
     * Binds an ad that the app draws itself: a tap on any click or creative view reports the click and tells the
     * listener, and binding counts as the exposure.
     */
    protected void bindClicksAndExpose(List<View> clickViewList, List<View> creativeViewList,
                                       final AdInteractionListener listener) {
        // One listener instance serves every view, and setOnClickListener replaces any listener a
        // view already had.
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reportClick sends only once per ad, but the listener below is told about every
                // tap.
                reportClick();
                if (listener != null) {
                    listener.onAdClicked(v, BaseAd.this);
                }
            }
        };
        // clickViewList must be non-null, and iterating over null would throw here; only the
        // creative list may be null.
        for (View view : clickViewList) {
            view.setOnClickListener(onClick);
        }
        if (creativeViewList != null) {
            for (View view : creativeViewList) {
                view.setOnClickListener(onClick);
            }
        }
        // Binding counts as the exposure. reportExpose sends only once per ad, while onAdShow
        // fires on every bind.
        reportExpose();
        if (listener != null) {
            listener.onAdShow(this);
        }
    }
}
