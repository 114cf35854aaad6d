/*
 * Plays rewarded video ads for a named position. It walks that position's list of placement
 * configs in turn and hands each one either to a cached ad source or to a provider from
 * SdkDelegate, moving to the next config when a load fails. The list cursor is stored in
 * SPHelperTemp under "Reward#innerIndex_" plus the position, and -1 means no attempt is running.
 * createSplashLoader resets the cursor, nextStrategy advances it, and hasNextStrategy, onAdFinish
 * and onReset set it back to -1. The singleton is also the AdEventListener of each provider it
 * starts, so it reports every event and forwards it to the caller's outerListener and the internal
 * sdkListener. Bid results collect in bidMap and are sent as one JSON array when event code "6" or
 * "10" is reported.
 */
package ad.media;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torbedor.utils.LOG;
import com.torbedor.utils.db.SPHelperTemp;

import ad.AdProvider;
import ad.AdReporter;
import ad.AdSource;
import ad.BaseRewardVideoAd;
import ad.Disposable;
import ad.pool.RewardAdController;
import ad.report.ReportGroup;
import ad.report.ReportItem;
import ad.cache.AdConfigManager;
import ad.core2.SspAdManager;
import event.AdEventListener;
import ad.config2.AdCfgBundle;
import ad.config2.AdConfig;
import ad.config2.PlacementCfg;
import ad.net.HttpClient;
import sdk.report.EventReporter;
import ad.store.AdRuntime;
import app.runtime.SdkDelegate;
import ad.util.AdLog;
import ad.util.AdUrls;
import ad.util.AdUtil;
import ad.util.AppEnv;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements both AdProvider and AdEventListener, so it can pass itself as the listener to the
 * provider or ad source that it starts and receive every load, show and close event back.
 */
public class RewardVideoManager implements AdProvider, AdEventListener {
    public static final String requestKey = "request";
    public static final String responseKey = "response";
    public static final String videoPriceKey = "video_price";
    public static final String videoShowKey = "video_show";
    public static final String videoClickKey = "video_click";
    public static final String videoEndKey = "video_end";
    public static final String videoCloseKey = "video_close";
    public static final String videoRewardOkKey = "video_reward_ok";
    public static final String videoRewardErrKey = "video_reward_err";
    public static final String sidKey = "sid";
    public static final String fidKey = "fid";
    public static final String fposKey = "fpos";
    /**
     * Created lazily by getInstance; it is volatile so that the double-checked locking there never
     * hands out a partly built instance.
     */
    public static volatile RewardVideoManager instance;

    public static final String exposeKey = "expose";
    public static final String reportCode1 = "1";
    public static final String reportCode2 = "2";
    public static final String clickKey = "click";
    public static final String reportCode3 = "3";
    public static final String reportCode4 = "4";
    public static final String reportCode5 = "5";
    public static final String reportCode6 = "6";
    public static final String reportCode7 = "7";
    public static final String reportCode8 = "8";
    public static final String reportCode9 = "9";
    public static final String reportCode10 = "10";
    public static final String videoTxtShowKey = "video_txt_show";//文本广告展示
    public static final String videoTxtClickKey = "video_txt_click";//文本广告点击
    /**
     * Keyed by the maxFloor of the current strategy. It is a plain HashMap filled by recordBid and
     * emptied by reportEvent (codes "6" and "10") and by createSplashLoader.
     */
    public final Map<Integer, ReportGroup> bidMap = new HashMap<>();
    public PlacementCfg curStrategy;//当前使用的策略
    public WeakReference<Activity> activityRef;
    public int currentFid;//当前播放的第三方视频广告id
    /**
     * Holds an elapsedRealtime value taken when a request starts; 0 means no request is waiting to
     * be timed. reportDuration reads it and then clears it.
     */
    public long lastRequestTime;
    public AdEventListener outerListener;//ssp外部的广告监听器
    public volatile BaseAd sdkListener;//sdk内部的广告监听器
    public Bundle extraBundle;
    /**
     * One pool per cfgC value, created on demand by getOrCreateCache, so strategies that share a
     * cfgC also share a pool.
     */
    public ConcurrentHashMap<Integer, RewardVideoCachePool> bidCache = new ConcurrentHashMap<>();
    /**
     * Copied from priceFactor of the strategy that doShowAd picks. It is sent with every report
     * and passed on in onAdReward.
     */
    public double price;
    /**
     * Generated on the first reportEvent and then reused for every later report; this class never
     * resets it.
     */
    public String requestId;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each building one.
     */
    public static RewardVideoManager getInstance() {
        if (instance == null) {
            synchronized (RewardVideoManager.class) {
                if (instance == null) {
                    instance = new RewardVideoManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true only for "1", "2", "expose", "click", "7" and "8"; every other code, including
     * "3" to "6", "9" and "10", gives false.
     */
    private boolean isReportable(String code) {
        if (reportCode1.equals(code)
                || reportCode2.equals(code)
                || exposeKey.equals(code)
                || clickKey.equals(code)
                || reportCode7.equals(code)
                || reportCode8.equals(code)
        ) {
            return true;
        }
        return false;
    }

    /**
     * Advances the cursor and tries only the cache path, always with isReady true, so the ad it
     * loads goes into the pool. If the chosen strategy has cfgC <= 0, showRewardCache returns null
     * and this method does nothing more. Its Disposable is dropped.
     */
    private void showRewardAd(Activity activity, String position, boolean isReady) {
        String adSource = "";
        String codeId = "";
        PlacementCfg strategy = nextStrategy(isReady, position);           //获取一个策略
        if (strategy != null) {
            adSource = strategy.adSource;
            codeId = strategy.pkgId;
        } else if (SspAdManager.getAdConfig().isSupportCSJ()) {
            adSource = "csj";
        }

        showRewardCache(activity, position, true, false, strategy, adSource);
    }

    /**
     * When the pool is enabled, the cursor goes back to -1 so that nextStrategy picks index 0
     * again, and a new cache-mode load starts from the first strategy.
     */
    private void tryNextOnFail(RewardVideoCachePool cachePool, Activity activity, String position) {
        if (cachePool != null && cachePool.isEnabled()) {
            setInnerIndex(position, -1);
            showRewardAd(activity, position, false);
        }
    }

    /**
     * Reads the stored index, adds one, stores the result and returns the element at that value
     * modulo the list size. Example: size 3 and stored index 4 give next 5, which stores 5 and
     * returns element 2. The stored value can grow past the size because the modulo keeps the
     * lookup in range. An empty position or an empty list returns null and leaves the index
     * unchanged.
     */
    private synchronized PlacementCfg nextStrategy(boolean isReady, String position) {
        List<PlacementCfg> strategies = AdConfigManager.getInstance().getAdSourceList(position);
        if (TextUtils.isEmpty(position) || strategies == null || strategies.size() == 0) {
            return null;
        }
        int currentIndex = getInnerIndex(position);
        int next = currentIndex + 1;
        int length = strategies.size();
        if (AppEnv.isDebuggable()) {
            LOG.E("ssp_reward_video_report", " getAdSource(boolean,String)  index " + next + " adSource " + strategies.get(next % length).adSource + " codeId " + strategies.get(next % length).pkgId);
        }
        setInnerIndex(position, next);
        return strategies.get(next % length);
    }

    /**
     * Gives the url of the first AdConfig for the position. reportEvent drops the event when this
     * is null or empty.
     */
    private String getPosId(String position) {
        List<AdConfig> strategies = AdConfigManager.getInstance().getStrategyList(position);
        if (strategies != null && !strategies.isEmpty()) {
            return strategies.get(0).url;
        }
        return null;
    }

    /**
     * The listener is set in a Runnable posted to HttpClient.MainThread2, so sdkListener stays
     * null until that Runnable runs. This is why every use of sdkListener checks it for null
     * first.
     */
    public RewardVideoManager() {
        HttpClient.MainThread2.post(new Runnable() {
            @Override
            public void run() {
                setSdkListener(RewardVideoManager.this, new BaseAd(new RewardCallback()));
            }
        });
    }

    /**
     * Gives -1 when no value has been stored for this position yet, which is the same as "no
     * attempt running".
     */
    private int getInnerIndex(String position) {
        return SPHelperTemp.getInstance().getInt("Reward#innerIndex_" + position, -1);
    }

    private void setInnerIndex(String position, int index) {
        SPHelperTemp.getInstance().setInt("Reward#innerIndex_" + position, index);
    }

    /**
     * When no provider matches adSource and CSJ is supported, falls back to the csj provider. It
     * can still return null, and doShowAd then treats that as error 10004.
     */
    private AdProvider getManager(String adSource, String position) {
        if (AppEnv.isDebuggable()) {
            LOG.E("ssp_reward_video_report", " getManager  from " + adSource + " position: " + position);
        }
        AdProvider adProvider = getSdkManager(adSource);
        if (adProvider == null && SspAdManager.getAdConfig().isSupportCSJ()) {
            adProvider = SdkDelegate.getInstance().getCsjProvider();
        }
        return adProvider;
    }

    /**
     * Gives the tags of the first AdConfig for the position, or null when there are none.
     */
    private List<String> getFirstStrategyUrls(String position) {
        List<AdConfig> strategies = AdConfigManager.getInstance().getStrategyList(position);
        if (strategies != null && !strategies.isEmpty()) {
            return strategies.get(0).tags;
        }
        return null;
    }

    /**
     * Gives the packageList of the strategy the cursor points at. Returns null before any attempt
     * (index -1) or when the list is empty.
     */
    private synchronized List<String> getCurrentUrls(String position) {
        List<PlacementCfg> strategies = AdConfigManager.getInstance().getAdSourceList(position);
        int innerIndex = getInnerIndex(position);
        if (strategies == null || strategies.size() == 0 || innerIndex == -1) {
            return null;
        }
        return strategies.get(innerIndex % strategies.size()).packageList;
    }

    /**
     * Parses posId of the current strategy. It returns -1 when there is no strategy or posId is
     * not a number, and buildEventJson then leaves out all video fields.
     */
    private int getCurrentSid() {
        PlacementCfg curStrategy = this.curStrategy;
        if (curStrategy != null) {
            try {
                return Integer.parseInt(curStrategy.posId);
            } catch (NumberFormatException ignored) {
            }
        }
        return -1;
    }

    /**
     * True only while the cursor is inside the list and not on its last element. Example with size
     * 3: index 0 or 1 gives true; index 2, or an index that has grown past the size such as 5,
     * gives false and also resets the cursor to -1. That reset ends the fallback chain, so the
     * next nextStrategy call starts again at index 0.
     */
    private synchronized boolean hasNextStrategy(String position) {
        List<PlacementCfg> list = AdConfigManager.getInstance().getAdSourceList(position);
        int innerIndex = getInnerIndex(position);
        if (AppEnv.isDebuggable()) {
            LOG.E("ssp_reward_video_report", " hasNext\n" +
                    " position: " + position + " \n" +
                    " index: " + innerIndex + " \n <" +
                    "  \n" +
                    " list.size - 1: " + ((list != null) ? (list.size() - 1) : -9999));
        }
        if (list == null || list.size() == 0 || innerIndex == -1) return false;

        if (innerIndex < list.size() - 1) return true;
        else {
            setInnerIndex(position, -1);
            return false;
        }
    }

    /**
     * Turns an event code into a JSON object with a single flag. Codes "1" and "2" are text-ad
     * events and need no sid. The video codes "5", "4", "3", "9", "7" and "8" are filled only when
     * getCurrentSid is not -1; otherwise, and for any other code such as "6", the object is empty.
     * fid is added only for show and click, and only when currentFid is positive.
     */
    private JSONObject buildEventJson(String eventCode) {
        int sid = getCurrentSid();
        JSONObject jsonObj = new JSONObject();
        switch (eventCode) {
            case reportCode1:
                jsonObj.put(videoTxtShowKey, 1);
                break;
            case reportCode2:
                jsonObj.put(videoTxtClickKey, 1);
                break;
            case reportCode5:
                if (sid != -1) {
                    jsonObj.put(videoShowKey, 1);
                    jsonObj.put(sidKey, sid);
                    if (currentFid > 0) jsonObj.put(fidKey, currentFid);
                }
                break;
            case reportCode4:
                if (sid != -1) {
                    jsonObj.put(videoClickKey, 1);
                    jsonObj.put(sidKey, sid);
                    if (currentFid > 0) jsonObj.put(fidKey, currentFid);
                }
                break;
            case reportCode3:
                if (sid != -1) {
                    jsonObj.put(videoEndKey, 1);
                    jsonObj.put(sidKey, sid);
                }
                break;
            case reportCode9:
                if (sid != -1) {
                    jsonObj.put(videoCloseKey, 1);
                    jsonObj.put(sidKey, sid);
                }
                break;
            case reportCode7:
                if (sid != -1) {
                    jsonObj.put(videoRewardOkKey, 1);
                    jsonObj.put(sidKey, sid);
                }
                break;
            case reportCode8:
                if (sid != -1) {
                    jsonObj.put(videoRewardErrKey, 1);
                    jsonObj.put(sidKey, sid);
                }
                break;
            default:
                break;
        }
        if (AppEnv.isDebuggable()) {
            AdLog.logError("ssp_sdk_report report video json: " + jsonObj.toString());
        }
        return jsonObj;
    }

    /**
     * With no strategies it falls back to the default csj code id. Before any attempt (index -1)
     * it returns an empty string. Otherwise it returns the pkgId at index modulo size.
     */
    public synchronized String getCodeId(String position) {
        List<PlacementCfg> strategies = AdConfigManager.getInstance().getAdSourceList(position);
        int index = getInnerIndex(position);
        if (strategies == null || strategies.size() == 0) {
            return getDefaultCodeId("csj", position);
        }
        if (index == -1) {
            return "";
        }
        return strategies.get(index % strategies.size()).pkgId;
    }

    /**
     * Works like getCodeId: "csj" when the position has no strategies, an empty string before any
     * attempt, and otherwise the adSource at the current index.
     */
    public synchronized String getAdSourceName(String position) {
        List<PlacementCfg> strategies = AdConfigManager.getInstance().getAdSourceList(position);
        int index = getInnerIndex(position);
        if (strategies == null || strategies.size() == 0) {
            return "csj";
        }
        if (index == -1) {
            return "";
        }
        return strategies.get(index % strategies.size()).adSource;
    }

    public void clearCache() {
        ConcurrentHashMap<Integer, RewardVideoCachePool> bidCache = this.bidCache;
        if (bidCache != null) {
            bidCache.clear();
        }
    }

    /**
     * Records a bid with type "2" and status "1" as a non-cache item, then reports code "6", which
     * sends bidMap including this item.
     */
    @Override
    public void onLoadSuccess(String adSource, String position) {
        reportLoadSuccess(adSource, position, reportCode2, "1", "0", false);
    }

    /**
     * Records a bid with type "1" and status "2". The outer listener gets onLoadFail because
     * isReady is false.
     */
    @Override
    public void onLoadFail(String adSource, String position, int errorCode, String errorMsg) {
        reportLoadFail(adSource, position, errorCode, errorMsg, "1", "2", false);
    }

    /**
     * Resetting to -1 makes the next nextStrategy call return the first strategy again.
     */
    @Override
    public void onReset(String adSource, String position) {
        setInnerIndex(position, -1);
    }

    //错误收集
    public void recordBidSimple(String tag, String status) {
        recordBid(tag, status, "0", false);
    }

    public void recordBidWithFlag(String tag, String status, boolean isCache) {
        recordBid(tag, status, "0", isCache);
    }

    /**
     * Adds one item to the group for curStrategy.maxFloor, creating the group on first use. type
     * and status are parsed from tag and status, and price is priceFactor cut to an int. When
     * isCache is true the item is flagged 1, and value is parsed as a fid that is kept only if
     * positive. Example: ("2","1","0",false) with maxFloor 300, priceFactor 12.7 and posId "45"
     * adds an item with type 2, status 1, price 12 and scheduleId 45 to group 300. A
     * NumberFormatException removes the whole group for that floor, including earlier items.
     * Nothing is recorded while curStrategy is null.
     */
    public void recordBid(String tag, String status, String value, boolean isCache) {
        PlacementCfg curStrategy = this.curStrategy;
        if (curStrategy != null) {
            int floor = curStrategy.maxFloor;
            ReportGroup group = bidMap.get(floor);
            if (group == null) {
                group = new ReportGroup();
                group.groupId = floor;
                bidMap.put(floor, group);
            }
            ReportItem item = new ReportItem();
            try {
                item.setType(Integer.parseInt(tag));
                item.setStatus(Integer.parseInt(status));
                item.setPrice((int) curStrategy.priceFactor);
                if (isCache) {
                    item.setFlag(1);
                    int fid = Integer.parseInt(value);
                    if (fid > 0) {
                        item.extraValue = fid;
                    }
                }
                item.setScheduleId(Integer.parseInt(curStrategy.posId));
                group.add(item);

            } catch (NumberFormatException e) {
                item.setType(-1);
                item.setStatus(-1);
                bidMap.remove(floor);
                LOG.E("ssp_sdk_report set bid monitor", "throw numberFormatException");
            }
        }

    }

    /**
     * Always returns curStrategy; all other work here is debug logging of the current and indexed
     * strategy.
     */
    @Override
    public PlacementCfg getCurAdPosRuleData(String position) {
        if (AppEnv.isDebuggable()) {
            if (curStrategy != null) {
                LOG.E("ssp_api_reward_video",
                        "\n getCurAdPosRuleData 1. \n" +
                                " position: " + position + " \n" +
                                " adSource: " + curStrategy.adSource + "\n" +
                                " pidSign: " + curStrategy.sceneTag);
            }
            List<PlacementCfg> strategies = AdConfigManager.getInstance().getAdSourceList(position);
            if (!TextUtils.isEmpty(position) && strategies != null && strategies.size() != 0) {
                int currentIndex = getInnerIndex(position);
                int length = strategies.size();
                if (AppEnv.isDebuggable() && currentIndex >= 0) {
                    int next = currentIndex % length;
                    LOG.E("ssp_api_reward_video", "\n getCurAdPosRuleData 2. \n" +
                            " position: " + position + " \n" +
                            " adSource: " + strategies.get(next).adSource + "\n" +
                            " pidSign: " + strategies.get(next).sceneTag);
                }
            } else if (AppEnv.isDebuggable()) {
                LOG.E("ssp_api_reward_video", "\n getCurAdPosRuleData 2. null ");
            }
        }
        return curStrategy;
    }

    /**
     * Reports click code "4" first, then notifies sdkListener, then the outer listener.
     */
    @Override
    public void onAdClick(String adSource, String position) {
        reportEvent(reportCode4, position, adSource, extraBundle);
        if (sdkListener != null) {
            sdkListener.onClick();
        }
        AdEventListener outerListener = this.outerListener;
        if (outerListener != null) {
            outerListener.onAdClick(adSource, position);
        }
    }

    /**
     * Clears the playing flag that doShowAd or showRewardCache set on the first request, then
     * reports show code "5".
     */
    @Override
    public void onAdShow(String adSource, String position) {
        EventReporter.setPlaying(false, position);
        reportEvent(reportCode5, position, adSource, extraBundle);
        if (sdkListener != null) {
            sdkListener.onShow();
        }
        AdEventListener outerListener = this.outerListener;
        if (outerListener != null) {
            outerListener.onAdShow(adSource, position);
        }
    }

    /**
     * Reports completion as code "3"; sdkListener is not notified of this event.
     */
    @Override
    public void onAdComplete(String adSource, String position) {
        reportEvent(reportCode3, position, adSource, extraBundle);
        AdEventListener outerListener = this.outerListener;
        if (outerListener != null) {
            outerListener.onAdComplete(adSource, position);
        }
    }

    @Override
    public void onPriceUpdate(String adSource, String position, double price) {
        AdEventListener outerListener = this.outerListener;
        if (outerListener != null) {
            outerListener.onPriceUpdate(adSource, position, price);
        }
    }

    /**
     * Reports a click like onAdClick but does not notify sdkListener.
     */
    @Override
    public void onClickWithFlag(String adSource, String position, boolean flag) {
        reportEvent(reportCode4, position, adSource, extraBundle);
        AdEventListener outerListener = this.outerListener;
        if (outerListener != null) {
            outerListener.onClickWithFlag(adSource, position, flag);
        }
    }

    @Override
    public void onAdReady(String adSource, String position) {
        AdEventListener outerListener = this.outerListener;
        if (outerListener != null) {
            outerListener.onAdReady(adSource, position);
        }
    }

    @Override
    public void onAdPlay(String adSource, String position) {
        AdEventListener outerListener = this.outerListener;
        if (outerListener != null) {
            outerListener.onAdPlay(adSource, position);
        }
    }

    /**
     * Reports close code "9" and resets the cursor so the next show starts from the first
     * strategy. The outer listener then gets onExpose and onAdFinish, with sdkListener.onClose
     * called between the two. sdkListener is told only when an outer listener exists.
     */
    @Override
    public void onAdFinish(String adSource, String position, boolean isPlayed) {
        reportEvent(reportCode9, position, adSource, extraBundle);
        setInnerIndex(position, -1);
        AdEventListener outerListener = this.outerListener;
        if (outerListener != null) {
            outerListener.onExpose(adSource, position);
            if (sdkListener != null) {
                sdkListener.onClose();
            }
            this.outerListener.onAdFinish(adSource, position, isPlayed);
        }
    }

    /**
     * Forwards the reward, then sends the outer listener a price update carrying the reward report
     * url and the price of the strategy that doShowAd picked.
     */
    @Override
    public void onAdReward(String adSource, String position) {
        AdEventListener outerListener = this.outerListener;
        if (outerListener != null) {
            outerListener.onAdReward(adSource, position);
            this.outerListener.onPriceUpdate(position, AdUrls.getRewardedVideoReportUrl(), price);
        }
    }

    /**
     * Every error is first recorded as a load failure. With isReady true nothing more happens.
     * Otherwise, if the source is named, the activity is still alive and hasNextStrategy allows
     * it, the next strategy is tried without firing onAdReady again. In any other case the outer
     * listener gets onExpose and onAdError, and code "10" is reported, which sends the collected
     * bids. doShowAd passes an empty adSource when it finds no provider, so that case always ends
     * the chain here.
     */
    @Override
    public void onAdError(boolean isReady, String adSource, String position, int errorCode, String errorMsg) {
        //低价 或者失败，都会走到这里
        onLoadFail(adSource, position, errorCode, errorMsg);
        if (!isReady) {
            if (!TextUtils.isEmpty(adSource) && activityRef != null && activityRef.get() != null && hasNextStrategy(position)) {
                doShowAd(activityRef.get(), false, position, false);
            } else {
                AdEventListener outerListener = this.outerListener;
                if (outerListener != null) {
                    outerListener.onExpose(adSource, position);
                    this.outerListener.onAdError(false, adSource, position, errorCode, errorMsg);
                    reportEvent(reportCode10, position, adSource, extraBundle);
                }
            }
        }

    }

    @Override
    public void preload(Activity activity, String position) {

    }

    /**
     * Always asks for a real-time load (isReady false).
     */
    @Override
    public Disposable createLoader(Activity activity, String position, String tagId, AdEventListener listener) {
        return createSplashLoader(activity, false, position, tagId, listener);
    }

    /**
     * When the reward delegate is enabled, the whole request is handed to RewardAdController and
     * none of this class's state changes. Otherwise the cursor and bidMap are reset first. With
     * isReady true the method returns null right after that reset and starts nothing.
     */
    @Override
    public synchronized Disposable createSplashLoader(Activity activity, boolean isReady, String position, String tagId,
                                                      AdEventListener listener) {
        if (SdkDelegate.getInstance().isRewardDelegateEnabled()) {
            return RewardAdController.getInstance().showReward(activity, position, listener);
        }
        setInnerIndex(position, -1);
        bidMap.clear();
        if (isReady) {
            return null;
        }
        // The activity is held weakly so a finished Activity can be collected; onAdError checks
        // get() before it retries.
        activityRef = new WeakReference<>(activity);
        outerListener = listener;
        if (AppEnv.isDebuggable()) {
            StringBuilder builder = new StringBuilder();
            List<PlacementCfg> strategies = AdConfigManager.getInstance().getAdSourceList(position);
            if (strategies != null && !strategies.isEmpty()) {
                for (PlacementCfg strategy : strategies) {
                    builder.append("\n strategies id: ");
                    builder.append(strategy.posId);
                    builder.append("\n");
                    builder.append("source: ");
                    builder.append(strategy.adSource);
                    builder.append("\n");
                }
                LOG.E("ssp_reward_video_report",
                        "\n position: " + position + " \n TotalValidStrategies: " + builder.toString());
            }
        }
        // reportStart true makes only this first attempt mark the position as playing and send
        // onAdReady; retries from onAdError pass false.
        return doShowAd(activity, false, position, true);
    }

    /**
     * popNext true means the ad being played came from the pool and not from the load that just
     * finished, and its type is then kept as currentFid for the show and click reports. After load
     * it records a success with type "0", status "1" and the ad type as the value, then may start
     * a pool refill through tryNextOnFail.
     */
    private void showAdSource(String adSource, String position, BaseRewardVideoAd ad, Activity activity,
                              boolean popNext, RewardVideoCachePool pool) {
        if (ad == null) {
            return;
        }
        if (popNext) {
            currentFid = ad.getType();
        }
        ad.load(activity, position, this);
        reportLoadSuccess(adSource, position, "0", "1", String.valueOf(ad.getType()), popNext);
        tryNextOnFail(pool, activity, position);
    }

    /**
     * Picks the next strategy and makes it current, also taking its price. The cache path is tried
     * first; only when it returns null (cfgC <= 0 or no ad source created) is a direct provider
     * used. lastRequestTime is set for reportDuration. With isReady true the provider loads with a
     * null listener, so this class gets no callbacks for that load.
     */
    @Nullable
    private Disposable doShowAd(Activity activity, boolean isReady, String position,
                                boolean reportStart) {
        AdProvider adProvider;
        String pkgId = "";
        String adSource = "";
        PlacementCfg strategy = nextStrategy(isReady, position);
        curStrategy = strategy;
        if (strategy != null) {
            adSource = strategy.adSource;
            pkgId = strategy.pkgId;
            price = strategy.priceFactor;
        } else if (SspAdManager.getAdConfig().isSupportCSJ()) {
            adSource = "csj";
        }
        Disposable disposable = showRewardCache(activity, position, false, reportStart, strategy, adSource);
        if (null != disposable) {
            return disposable;
        }
        adProvider = getManager(adSource, position);
        if (AppEnv.isDebuggable()) {
            LOG.E("ssp_reward_video_report", " doShowAd strategies id "
                    + ((strategy != null) ? strategy.posId : "NULL")
                    + " position " + position
                    + " codeId " + pkgId + " adSource " + adSource);
        }
        if (adProvider != null) {
            lastRequestTime = SystemClock.elapsedRealtime();
            if (isReady) {
                return adProvider.createSplashLoader(activity, true, position, pkgId, null);
            } else {
                if (reportStart) {
                    // Set only on the first attempt; onAdShow clears it again.
                    EventReporter.setPlaying(true, position);
                    onAdReady(adSource, position);
                }
                return adProvider.createSplashLoader(activity, false, position, pkgId, this);
            }
        } else {
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_reward_video_report", " 没有符合的有效的策略!!! ");
            }
            // An empty adSource here makes onAdError skip the retry branch and send the final
            // error to the caller.
            onAdError(isReady, "", position, 10004, "没有符合的有效的策略!!!");
        }
        return null;
    }

    /**
     * Does nothing when the position is empty or has no pos id. Otherwise the bundle is kept as
     * extraBundle, which later event callbacks pass back in. "expose" and "click" are mapped to
     * "1" and "2" before the code is used.
     */
    public void reportEvent(String reportCode, String position, String adSource, Bundle bundle) {
        if (TextUtils.isEmpty(position)) {
            return;
        }

        String pId = getPosId(position);
        if (TextUtils.isEmpty(pId)) {
            return;
        }
        this.extraBundle = bundle;

        switch (reportCode) {
            case exposeKey:
                reportCode = reportCode1;
                break;
            case clickKey:
                reportCode = reportCode2;
                break;
            default:
                break;
        }

        if (AppEnv.isDebuggable()) {
            AdLog.logError("ssp_sdk_report report pos: " + position);
        }
        JSONArray array = null;
        JSONObject jsonObject = null;
        // Codes "6" and "10" send every bid group collected so far and empty bidMap; when bidMap
        // is empty they send a null array. All other codes send the single-event object from
        // buildEventJson.
        if (reportCode6.equals(reportCode) || reportCode10.equals(reportCode)) {
            if (bidMap != null && !bidMap.isEmpty()) {
                array = new JSONArray();
                for (Integer i : bidMap.keySet()) {
                    array.add(bidMap.get(i));
                }
                bidMap.clear();
                if (AppEnv.isDebuggable()) {
                    AdLog.logError("ssp_sdk_report report bids json: " + array.toString());
                }
            }
        } else {
            jsonObject = buildEventJson(reportCode);
        }
        if (TextUtils.isEmpty(requestId)) {
            requestId = AdUtil.generateUuid();
        }
        sdk.report.AdReporter.reportGUrlsWithVideo(position, pId, array, jsonObject, requestId, reportCode, price, bundle);
    }

    /**
     * Uses the source name of the strategy the cursor points at, which is "csj" when the position
     * has no strategies and empty before any attempt.
     */
    public void reportWithBundle(String reportCode, String position, Bundle bundle) {
        reportEvent(reportCode, position, getAdSourceName(position), bundle);
    }

    /**
     * Handles only strategies with cfgC > 0. It builds an AdSource from sizeKey and adVariant and
     * returns null when none is created, so doShowAd falls back to a direct provider. isReady true
     * means the loaded ad only fills the pool; false means it should also be played. A non-null
     * return stops doShowAd from loading a second time.
     */
    private Disposable showRewardCache(Activity activity, String position, boolean isReady, boolean firstReq,
                                       PlacementCfg strategy, String adSource) {
        if (null != strategy && strategy.cfgC > 0) {
            String codeId = strategy.sizeKey;
            int type = strategy.adVariant;

            AdSource funcId = createRewardCache(adSource, codeId, type);

            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_reward_video_report",
                        "激励视频缓存 " + (isReady ? "缓存" : "实时") +
                                " ,广告位 " + position +
                                " ,id " + (strategy == null ? "" : strategy.posId) +
                                " ,price " + (strategy != null ? (Object) strategy.priceFactor : "") +
                                " ,adSource " + adSource);
            }

            if (funcId != null) {
                lastRequestTime = SystemClock.elapsedRealtime();
                RewardVideoCachePool cachePool = getOrCreateCache(strategy.cfgC, position);
                if (firstReq) {
                    EventReporter.setPlaying(true, position);
                    onAdReady(adSource, position);
                }
                funcId.setPosId2(position);
                funcId.setSlot(strategy);
                // These callbacks capture cachePool, strategy, isReady and activity from this
                // call, so a late callback still works on the strategy it was created for, even
                // after curStrategy has moved on.
                funcId.setReporter(new AdReporter() {
                    @Override
                    public void reportError(String adSource, String position) {
                        onReset(adSource, position);
                    }

                    @Override
                    public void reportPlayback(String adSource, String position, BaseRewardVideoAd ad) {
                        if (ad == null) return;
                        reportLoadSuccessStatic(RewardVideoManager.this, adSource, position, "2", "0", "0", false);
                        long timeStamp = SystemClock.elapsedRealtime();
                        if (cachePool != null) {
                            try {
                                ad.setAdType(Integer.parseInt(strategy.posId));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            ad.setPrice2(strategy.priceFactor);
                            ad.setCacheMin(strategy.isYes() ? cachePool.getPosWeight(position, adSource) : 0);
                            ad.setEnterPoolTimeStamp(timeStamp);
                            cachePool.put(ad, isReady);
                        }
                        // When isAvailable() is true, playback stops here, though the ad stays in
                        // the pool.
                        if (funcId.isAvailable()) {
                            LOG.E("ssp_reward_video_report", "上层切断了事件流，不再播放");
                            return;
                        }
                        if (!isReady) {
                            // 缓存池里有广告时优先播放池中的广告
                            BaseRewardVideoAd ad1;
                            if (cachePool == null || (ad1 = cachePool.poll()) == null) {
                                ad1 = ad;
                            }
                            showAdSourceStatic(RewardVideoManager.this, adSource, position, ad1, activity, ad1 != null && ad1.getEnterPoolTimeStamp() != timeStamp, cachePool);
                        }

                    }

                    @Override
                    public void reportEvent(String adSource, String position, int errorCode, String errorMsg) {
                        reportLoadFailStatic(RewardVideoManager.this, adSource, position, errorCode, errorMsg, "1", "2", isReady);
                    }

                    @Override
                    public void reportAd(String adSource, String position, int errorCode, String errorMsg) {
                        if (!hasNextStatic(RewardVideoManager.this, position) && !isReady && cachePool != null && !funcId.isAvailable()) {
                            BaseRewardVideoAd baseRewardVideoAd = cachePool.poll();
                            if (baseRewardVideoAd != null) {
                                reportEvent(adSource, position, errorCode, errorMsg);
                                showAdSourceStatic(RewardVideoManager.this, adSource, position, baseRewardVideoAd, activity, true, cachePool);
                                return;
                            }
                        }
                        if (hasNextStatic(RewardVideoManager.this, position) && isReady) {
                            showRewardAdStatic(RewardVideoManager.this, activity, position, false);
                        }
                        onAdError(isReady, adSource, position, errorCode, errorMsg);
                    }
                });
                funcId.init(activity);
                return funcId;
            }
        }
        return null;
    }


    /**
     * The static helpers below just call the private instance methods; the anonymous AdReporter in
     * showRewardCache calls them with RewardVideoManager.this.
     */
    public static BaseAd setSdkListener(RewardVideoManager instance, BaseAd listener) {
        instance.sdkListener = listener;
        return listener;
    }

    public static void reportLoadSuccessStatic(RewardVideoManager instance, String adSource, String position, String adSourceCode, String codeId, String poolHitCount, boolean popNext) {
        instance.reportLoadSuccess(adSource, position, adSourceCode, codeId, poolHitCount, popNext);
    }

    public static void showAdSourceStatic(RewardVideoManager instance, String adSource, String position, BaseRewardVideoAd ad, Activity activity, boolean popNext, RewardVideoCachePool cachePool) {
        instance.showAdSource(adSource, position, ad, activity, popNext, cachePool);
    }

    public static boolean hasNextStatic(RewardVideoManager instance, String position) {
        return instance.hasNextStrategy(position);
    }

    public static void showRewardAdStatic(RewardVideoManager instance, Activity activity, String position, boolean isReady) {
        instance.showRewardAd(activity, position, isReady);
    }

    public static void reportLoadFailStatic(RewardVideoManager instance, String adSource, String position, int errorCode, String errorMsg, String adSourceCode, String codeId, boolean isReady) {
        instance.reportLoadFail(adSource, position, errorCode, errorMsg, adSourceCode, codeId, isReady);
    }


    /**
     * The order matters: reportDuration uses the pending start time, recordBid adds the item, and
     * only then does code "6" send bidMap, so the new item goes out in this same report.
     */
    private void reportLoadSuccess(String adSource, String position, String adSourceCode, String codeId, String poolHitCount, boolean popNext) {
        reportDuration(true, null, position);
        recordBid(adSourceCode, codeId, poolHitCount, popNext);
        reportEvent("6", position, adSource, extraBundle);
        AdEventListener outerListener = this.outerListener;
        if (outerListener != null) {
            outerListener.onExpose(adSource, position);
            this.outerListener.onLoadSuccess(adSource, position);
        }
    }

    /**
     * Records the failed bid but sends no report, so the item waits in bidMap until the next "6"
     * or "10". The outer listener is told only for real-time loads.
     */
    private void reportLoadFail(String adSource, String position, int errorCode, String errorMsg, String adSourceCode, String codeId, boolean isReady) {
        reportDuration(false, errorMsg, position);
        recordBidWithFlag(adSourceCode, codeId, isReady);
        AdEventListener outerListener = this.outerListener;
        if (outerListener != null && !isReady) {
            outerListener.onLoadFail(adSource, position, errorCode, errorMsg);
        }
    }

    /**
     * Returns null for cfgC <= 0. Otherwise it returns the pool shared by that cfgC, creating one
     * on first use, and on each call it sets the pool's capacity again from the config for pos.
     */
    public RewardVideoCachePool getOrCreateCache(int cfgC, String pos) {
        if (cfgC <= 0) {
            return null;
        }
        RewardVideoCachePool cachePool = bidCache.get(cfgC);
        if (cachePool == null) {
            cachePool = new RewardVideoCachePool();
            cachePool.setPoolType(cfgC);
            bidCache.put(cfgC, cachePool);
        }
        cachePool.setCapacityFromConfig(pos);
        return cachePool;
    }

    /**
     * For "ssp", returns null when the host config supports CyApi reward video, which makes
     * getManager fall back to the csj provider when CSJ is supported.
     */
    public AdProvider getSdkManager(String adSource) {
        if ("ssp".equals(adSource)) {
            if (AdRuntime.getHost().getAdConfig() != null && AdRuntime.getHost().getAdConfig().isSupportCyApiRewardVideo()) {
                return null;
            }
        }
        return SdkDelegate.getInstance().getAdProvider(adSource);
    }

    public String getDefaultCodeId(String adSource, String position) {
        return SspAdManager.getRewardConfig().getRewardDefaultCodeId(adSource, position);
    }

    public AdSource createRewardCache(String adSource, String codeId, int type) {
        return SdkDelegate.getInstance().createAdSource(adSource, codeId, type);
    }

    public AdCfgBundle.Algo getAlgo() {
        return AdConfigManager.getInstance().getStrategyC();
    }

    public AdCfgBundle.StrategyItem getPolicyConfig() {
        return AdConfigManager.getInstance().getStrategyH();
    }

    /**
     * Runs only when the host config enables analytics and the analytics side is ready. It sends
     * the time since lastRequestTime as dev_Advert_Request_Duration. Example: a start at 10000 ms
     * and an outcome at 12500 ms send duration "2500". Clearing lastRequestTime afterwards means
     * only the first outcome of each request is timed. Exceptions are logged and never reach the
     * caller.
     */
    public void reportDuration(boolean isSuccess, String errorMsg, String position) {
        try {
            if (AdRuntime.getHost() == null || AdRuntime.getHost().getAdConfig() == null || !AdRuntime.getHost().getAdConfig().isSupportZyAnalytics() || !SdkDelegate.getInstance().isAnalyticsReady()) {
                return;
            }
            if (lastRequestTime <= 0L) {
                return;
            }
            long duration = SystemClock.elapsedRealtime() - lastRequestTime;
            if (duration <= 0L) {
                return;
            }
            org.json.JSONObject params = new org.json.JSONObject();
            params.put("is_success", isSuccess ? "1" : "2");
            if (!isSuccess && !TextUtils.isEmpty(errorMsg)) {
                params.put("fail_reason", errorMsg);
            }
            String adSource = "";
            String adPosId = "";
            String scheduleId = "";
            // When curStrategy is null, nextStrategy is used instead, and that also moves the
            // stored cursor forward one step.
            PlacementCfg adPos = curStrategy != null ? curStrategy : nextStrategy(false, position);
            if (adPos != null) {
                adSource = adPos.adSource;
                adPosId = adPos.pkgId;
                scheduleId = adPos.posId;
            } else if (SspAdManager.getAdConfig().isSupportCSJ()) {
                adSource = "csj";
            }
            if (!TextUtils.isEmpty(adSource)) {
                params.put("ad_source", adSource);
            }
            params.put("ad_type", "sdk_video");
            if (!TextUtils.isEmpty(adPosId)) {
                params.put("ad_pos_id", adPosId);
            }
            if (!TextUtils.isEmpty(scheduleId)) {
                params.put("ad_schedule_id", scheduleId);
            }
            params.put("ad_pos", position);
            params.put("duration", String.valueOf(duration));
            EventReporter.reportEvent("dev_Advert_Request_Duration", params);
            lastRequestTime = 0L;
        } catch (Exception e) {
            LOG.e(e);
        }
    }

}
