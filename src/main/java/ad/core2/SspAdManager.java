/*
 * Static entry point that the host app uses to initialise an ad SDK and then request native,
 * banner, card, splash and dialog ads by position key. init stores the AdConfig in the volatile
 * adConfig field while holding lock. Most load methods check isInited() first and report code 213
 * to the listener when it fails. Each load asks AdRequestFactory for a fetcher agent built from
 * that position's strategy. A null agent means no strategy fits and is reported as code 211, both
 * to the listener and as a get_strategy_fail event. Setters, reporters and config queries mostly
 * forward to the SdkDelegate, EventReporter and AdConfigManager singletons, many of them under the
 * class monitor.
 */
package ad.core2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import ad.agent.ConcurrentFetcherAgent;
import ad.agent.SplashFetcherAgent;
import ad.agent.TemplateSerialFetcherAgent;
import ad.cache.AdCacheManager;
import ad.cache.AdConfigManager;
import ad.cache.AdRequestFactory;
import ad.cache.AdResumeTracker;
import ad.channel.AdConfigHolder;
import ad.config.AdConfig;
import ad.config.RewardVideoConfig;
import ad.config2.AdCfgBundle;
import ad.config2.AdRange;
import ad.config2.EyeOpenParams;
import ad.config2.PlacementCfg;
import ad.config2.ReadTimeCfgManager;
import ad.config2.StrategyInfo;
import ad.device.IdProvider;
import ad.listener.BannerAdListener;
import ad.listener.CardAdListener;
import ad.listener.DialogAdListener;
import ad.listener.NativeAdListener;
import ad.listener.SplashAdListener;
import ad.media.RewardVideoManager;
import ad.pool.RewardDataSource;
import ad.store.AdRuntime;
import ad.util.AppEnv;
import app.runtime.ArpuTracker;
import app.runtime.SdkDelegate;
import app.splash2.SplashBidController;
import sdk.report.EventReporter;
import stats.report.ReportCodeMapper;

import com.torbedor.app.PluginRely;
import com.torbedor.utils.LOG;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeSet;

/**
 * Declared abstract and holds only static members, so callers use it through its static methods
 * and never create an instance.
 */
public abstract class SspAdManager {

    /**
     * Tag for debug logs; the splash path logs under "ssp_splash_bid" instead.
     */
    public static final String logTag = "ssp_ZYSDKHolder";

    /**
     * Set by init, which falls back to PluginRely's app context when it receives a null
     * Application; getAppContext has its own fallback while this is still null.
     */
    public static Context appContext;

    /**
     * A non-null value marks the SDK as initialised. init writes it while holding lock, not the
     * class monitor that isInited synchronizes on, so volatile is what makes the write visible to
     * readers such as getAdConfig.
     */
    public static volatile AdConfig adConfig;
    //初始化及重置时使用的锁对象
    public static final Object lock = new Object();

    /**
     * Like the other synchronized forwarders, this serialises on the class monitor, so it does not
     * wait for init or reset, which hold lock instead.
     */
    public static synchronized void setSessionKey(String sessionKey){
        SdkDelegate.getInstance().setSessionKey(sessionKey);
    }

    /**
     * Not synchronized, unlike the setters around it; the view, position and action go straight to
     * SdkDelegate.
     */
    public static strictfp void bindViewAction(View view, String pos, Runnable runnable){
        SdkDelegate.getInstance().bindViewAction(view,pos,runnable);
    }

    public static synchronized void setAdSwitch(String pos, boolean isOpen){
        SdkDelegate.getInstance().setAdSwitch(pos,isOpen);
    }

    /**
     * Returns whatever map AdConfigManager holds for pos; iteration follows the LinkedHashMap's
     * insertion order.
     */
    public static synchronized LinkedHashMap<Integer, AdRange> getStrategyMap(String pos){
        return AdConfigManager.getInstance().getStrategyMap(pos);
    }

    public static synchronized void setSdkOption(int sdkOption){
        SdkDelegate.getInstance().setSdkOption(sdkOption);
    }

    public static synchronized void setStatus(int eyeLevel, String readDegree){
        SdkDelegate.getInstance().setStatus(eyeLevel,readDegree);
    }

    public static synchronized void setUserKey(String key){
        SdkDelegate.getInstance().setUserKey(key);
    }

    public static synchronized void setDeviceKey(String key){
        SdkDelegate.getInstance().setDeviceKey(key);
    }

    public static synchronized void setChannelKey(String key){
        SdkDelegate.getInstance().setChannelKey(key);
    }

    public static synchronized void reportEvent(String pos, String event, String param1, String param2){
        EventReporter.reportEvent(pos, event, param1, param2);
    }

    public static synchronized void reportEventDetail(String pos, String event, String param1, String param2,
            String param3, String param4, String param5){
        EventReporter.reportEventDetail(pos, event, param1, param2, param3, param4, param5);
    }

    public static void reportAction(String pos, String event, String param1, String param2){
        EventReporter.reportAction(pos, event, param1, param2);
    }

    /**
     * Passes an empty string as the eleventh argument, the slot that reportBookEventWithId fills
     * with a book ID.
     */
    public static synchronized void reportAdEvent(String adSource, String adType, String pos, String event,
            String codeId, String value, String extra, String ext1, String ext2, String ext3){
        EventReporter.reportAdEvent(adSource, adType, pos, event, codeId, value, extra, ext1, ext2, ext3, "");
    }


    /**
     * The value comes from ArpuTracker.getArpu, whatever the method name suggests.
     */
    public static double getEcpm() {
        return ArpuTracker.getInstance().getArpu();
    }


    /**
     * The map is stored through AdConfigManager.changeBusinessParam, keyed by position and page
     * number.
     */
    public static synchronized void putStrategies(String pos, int pageNum, LinkedHashMap<Integer,AdRange> map){
        AdConfigManager.getInstance().changeBusinessParam(pos,pageNum,map);
    }

    /**
     * Makes the same null-argument clearCache call that loadSplashAd makes before each splash
     * request.
     */
    public static synchronized void clearSdkCache(){
        SdkDelegate.getInstance().clearCache(null);
    }

    /**
     * 上报带书籍ID的事件
     */
    public static synchronized void reportBookEventWithId(String pos, String event, String readTime, String codeId,String bookId) {
        // Reports twice. First through EventReporter, using the ad source name and code ID that
        // RewardVideoManager looks up for pos, readTime as the value, the codeId argument in the
        // ext3 slot and bookId last. Then through sendBookEvent, with a Bundle holding book_id.
        EventReporter.reportAdEvent(RewardVideoManager.getInstance().getAdSourceName(pos), "", pos, event,
                RewardVideoManager.getInstance().getCodeId(pos), readTime, "", null, null, codeId,bookId);
        Bundle extras = new Bundle();
        extras.putString("book_id",bookId);
        sendBookEvent(event, pos, extras);
    }

    /**
     * Not synchronized; the bundle goes unchanged to RewardVideoManager.reportWithBundle.
     */
    public static void sendBookEvent(String event, String pos, Bundle extras){
        RewardVideoManager.getInstance().reportWithBundle(event, pos, extras);
    }

    //设置debug模式
    public static synchronized void setDebugEnabled(boolean isDebug){
        SdkDelegate.getInstance().setDebugEnabled(isDebug);
    }

    /**
     * 根据广告位置ID获取策略信息
     * @param pos 广告位置
     * @return 策略对象
     */
    public static synchronized ReadTimeCfgManager getStrategy(String pos){
        // A null or empty pos returns null without consulting AdConfigManager, so callers must
        // handle a null result.
        if (TextUtils.isEmpty(pos)){
            return null;
        }else {
           return AdConfigManager.getInstance().getPositionConfig(pos);
        }
    }

    public static synchronized Context getAppContext(){
        // Before init, each call fetches PluginRely's application context again; the result is not
        // stored in appContext.
        if(appContext == null){
            return PluginRely.getAppContext().getApplicationContext();
        }
        return appContext;
    }

    public static synchronized void setAppKey(String key){
        SdkDelegate.getInstance().setAppKey(key);
    }


    public static synchronized View createView(Context context, Runnable listener){
       return SdkDelegate.getInstance().createView(context,listener);
    }


    /**
     * 读取广告位的策略列表
     * @param pos 广告位
     */
    public synchronized static void prefetchStrategies(String pos) {
        // An empty pos returns before AdConfigManager is consulted; the strategy list is read, but
        // nothing is returned or stored here.
        if (TextUtils.isEmpty(pos)) {
            return;
        }
        List<ad.config2.AdConfig> adConfigList = AdConfigManager.getInstance().getStrategyList(pos);
        int size = 0;
        if (adConfigList != null) {
            size = adConfigList.size();
        }
    }

    /**
     * 是否支持该广告渠道
     * @param key 广告渠道的key
     * @return boolean
     */
    public static boolean isChannelSupported(String key) {
        // key must not be null, because a switch on a null String throws NullPointerException.
        // Each listed key maps to one support flag of the current AdConfig, and any other key, for
        // example "other", falls through to true. Before init the flags come from
        // AdConfigHolder.sDefaultConfig.
        switch (key){
            case "ssp":return getAdConfig().isSupportZyAd();
            case "gdt":return getAdConfig().isSupportGDT();
            case "csj":return getAdConfig().isSupportCSJ();
            case "baidu":return getAdConfig().isSupportBaiduAd();
            case "pps":return getAdConfig().isSupportHwAd();
            case "kuaishou":return getAdConfig().isSupportKuaiShouAd();
            case "sljh":return getAdConfig().isSupportSLAd();
            case "yky":return getAdConfig().isSupportYKYAd();
            case "appicad":return getAdConfig().isSupportAPPICAd();
            case "qutoutiao":return getAdConfig().isSupportQuTouTiaoAd();
        }
        return true;
    }

    /**
     * 刷新配置信息
     */
    public static void refresh(){
        // Does nothing before init. init calls refresh after storing adConfig, so the first
        // refresh happens there.
        if(adConfig == null){
            return;
        }
        AppEnv.isDebuggable();
        SdkDelegate.getInstance().refresh();
    }

    @Deprecated
    public static Collection<String> getAllNoRewardPositions(){
        // Before init this returns a new empty TreeSet rather than null, so callers can iterate
        // without a check.
        if(isInited()){
            return adConfig.getAllNoRewardPos();
        }else{
            return new TreeSet<>();
        }
    }

    /**
     * 获取广告相关配置类
     * @return AdConfig
     */
    public static AdConfig getAdConfig(){
        // Before init this falls back to AdConfigHolder.sDefaultConfig, so it never depends on
        // adConfig being set.
        if(isInited()){
            return adConfig.getAdConfig();
        }else{
            return AdConfigHolder.sDefaultConfig;
        }
    }

    /**
     * 检查是否可以加载该广告
     */
    public static boolean canLoadAd(String pos, int newCount, int batchSize) {
        // Always false while SdkDelegate reports itself disabled; otherwise RewardDataSource
        // decides from pos, newCount and batchSize.
        if(SdkDelegate.getInstance().isEnabled()) {
            return RewardDataSource.getInstance().isCacheSatisfied(pos, newCount, batchSize);
        }
        return false;
    }

    public static synchronized AdCfgBundle.Strategy getStrategyConfig(){
        return AdConfigManager.getInstance().getStrategyD();

    }

    public static synchronized EyeOpenParams getNetConfig(){
        // The delegate's net config is cast to EyeOpenParams; any other runtime type would throw
        // ClassCastException here.
        return (EyeOpenParams) SdkDelegate.getInstance().getNetConfig();
    }

    public static RewardVideoConfig getRewardConfig(){
        // Before init this returns AdConfigHolder.sDefaultRewardConfig instead of reading
        // adConfig.
        if(isInited()){
            return adConfig.getGiftVideoConfig();
        }else{
            return AdConfigHolder.sDefaultRewardConfig;
        }
    }

    public static String getStrategyJson(String pos) {
        // Returns AdConfigManager's stored config string for pos; unlike getStrategy, pos is
        // passed on without an empty check.
        String value = AdConfigManager.getInstance().getConfigValue(pos);
        return value;
    }



    public static synchronized List<PlacementCfg> getAdSourcesForChannel(String pos, String chKey){
        // An empty pos gives null, while a pos with no strategies gives an empty list, so callers
        // must handle both cases.
        if (TextUtils.isEmpty(pos)){
            return null;
        }else{
            List<ad.config2.AdConfig> strategyList = AdConfigManager.getInstance().getStrategyList(pos);
            List<PlacementCfg> adList = new ArrayList<>();
            // chKey is mapped through ReportCodeMapper.mapCode first, and it is the mapped code,
            // not the raw key, that is compared with each strategy's remark.
            String strategy = ReportCodeMapper.mapCode(chKey);
            if (strategyList!=null && strategyList.size()>0){
                // The loop variable shadows the static adConfig field; inside this loop adConfig
                // is an ad.config2.AdConfig.
                for (ad.config2.AdConfig adConfig:strategyList){
                    if (adConfig!=null && adConfig.rewardList!=null && adConfig.rewardList.size()>0){
                        // A strategy with an empty remark, or any strategy when the mapped code is
                        // empty, matches every channel, so all of its placements are considered.
                        if (matchesChannel(adConfig.remark, strategy)){
                            for (PlacementCfg placementCfg : adConfig.rewardList){
                                // Only placements passing isValidAd are kept, in strategy-list
                                // order and then reward-list order.
                                if (placementCfg.isValidAd()){
                                    adList.add(placementCfg);
                                }
                            }
                        }
                    }
                }
            }
            return adList;
        }
    }

    //渠道为空或配置为空时视为匹配，否则在逗号分隔的配置中查找渠道
    public static boolean matchesChannel(String configList, String channelKey) {
        // Either side empty counts as a match. Otherwise matching is exact per comma-separated
        // item. For example, "gdt,csj" with channelKey "csj" splits into ["gdt","csj"] and matches
        // on the second item, but "gdt, csj" does not, because the item " csj" keeps its space.
        if (TextUtils.isEmpty(channelKey) || TextUtils.isEmpty(configList)){
            return true;
        }else {
            String[] contains = configList.split(",");
            if (contains!=null && contains.length>0){
                for (int i=0; i<contains.length; i++){
                     if (channelKey.equals(contains[i])){
                         return true;
                     }
                }
            }
            return false;
        }
    }

    /**
     * Same collection as getAdSourcesForChannel without the remark filter; the argument is used as
     * the position key for getStrategyList. An empty argument gives null, and no strategies give
     * an empty list.
     */
    public synchronized static List<PlacementCfg> getAvailableAdSources(String strategy){
        if (TextUtils.isEmpty(strategy)) {
            return null;
        } else {
            List<ad.config2.AdConfig> adConfigList = AdConfigManager.getInstance().getStrategyList(strategy);
            List<PlacementCfg> outList = new ArrayList<>();
            if (adConfigList != null && adConfigList.size() > 0) {
                for (ad.config2.AdConfig adCfg : adConfigList) {
                    if (adCfg != null && adCfg.rewardList != null && adCfg.rewardList.size() > 0) {
                        for (PlacementCfg pl : adCfg.rewardList) {
                            if (pl.isValidAd()) {
                                outList.add(pl);
                            }
                        }
                    }
                }
            }
            return outList;
        }
    }

    public static synchronized boolean hasAvailableAd(String pos) {
        if (TextUtils.isEmpty(pos)) {
            return false;
        } else {
            // Re-entering the synchronized getAvailableAdSources is fine because both methods use
            // the same class monitor. The result is true when at least one valid placement exists.
            List<PlacementCfg> adSourcesList = getAvailableAdSources(pos);
            if (adSourcesList != null && adSourcesList.size() > 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Builds the info only from the first AdConfig and its first placement, ignoring later
     * entries. It returns null when pos is empty, the list is empty, or the first AdConfig or its
     * first placement is null or missing.
     */
    public static synchronized StrategyInfo getStrategyInfo(String pos){
        if (TextUtils.isEmpty(pos)) {
            return null;
        } else {
            List<ad.config2.AdConfig> adConfigList = AdConfigManager.getInstance().getStrategyList(pos);
            if (adConfigList != null && adConfigList.size() > 0) {
                ad.config2.AdConfig adCfg = adConfigList.get(0);
                if (adCfg != null) {
                        List<PlacementCfg> rewardList = adCfg.rewardList;
                        if (rewardList!=null && rewardList.size()>0){
                            PlacementCfg pl = rewardList.get(0);
                            if (pl!=null) {
                                StrategyInfo firstAdInfo = new StrategyInfo();
                                // Values are copied under different names: castRate from timeout,
                                // castInterval from minFloor, startChapter from cover, showTime
                                // from slotKey, and bidType from the AdConfig's icon.
                                firstAdInfo.castRate = pl.timeout;
                                firstAdInfo.castInterval = pl.minFloor;
                                firstAdInfo.startChapter = pl.cover;
                                firstAdInfo.showTime = pl.slotKey;
                                firstAdInfo.minCount = pl.minCount;
                                firstAdInfo.maxCount = pl.maxCount;
                                firstAdInfo.bidType = adCfg.icon;
                                firstAdInfo.url = adCfg.url;
                                firstAdInfo.remark = adCfg.remark;
                                // Debug builds only. The log labels bidType 1 as parallel in-app
                                // bidding and 2 as serial waterfall.
                                if (AppEnv.isDebuggable()) {
                                    StringBuilder builder = new StringBuilder();
                                    builder.append("【策略信息】\n")
                                            .append("================= 策略信息 =================\n")
                                            .append("广告位 POS : ").append(pos).append("\n")
                                            .append("展示次数 castRate （次/天）: ").append(firstAdInfo.castRate).append("\n")
                                            .append("时间间隔 castInterval （分钟/次）:").append(firstAdInfo.castInterval).append("\n")
                                            .append("起始章节 startChapter （章）:").append(firstAdInfo.startChapter).append("\n")
                                            .append("时间间隔 showTime （秒）:").append(firstAdInfo.showTime).append("\n")
                                            .append("竞价方式 1=（并）应内竞价,2=（串）瀑布流:").append(firstAdInfo.bidType).append("\n")
                                            .append("===========================================");
                                    LOG.I(logTag, builder.toString());
                                }
                                return firstAdInfo;
                            }
                        }
                }
            }
            return null;
        }
    }

    public synchronized static boolean isInited(){
        // Reads the volatile field, so a value written inside init's lock is seen here even though
        // this method locks the class monitor.
        return adConfig != null;
    }

    /**
     * 设置广告配置，只有第一次调用时生效，每次调用都会刷新配置
     * @param context 全局Context对象
     * @param config 广告配置
     */
    public static void init(Application context, AdConfig config){
        // Holding lock makes the null check and the assignment atomic with respect to reset and to
        // other init calls. Only the first call's config and context are kept; later calls go
        // straight to refresh.
        synchronized (lock){
            if(adConfig == null){
                adConfig = config;
                appContext = context;
                // A null Application falls back to PluginRely's app context.
                if(context == null){
                    appContext = PluginRely.getAppContext();
                }
                // Resolved before AdRuntime and IdProvider are initialised, so the debug flag is
                // already set for everything that follows.
                AppEnv.resolveDebuggable(appContext);
                AdRuntime.init(getAppContext(),new AdSdkAdapter(adConfig));
                IdProvider.init();
                // When the fallback context is not an Application, no AdResumeTracker is
                // registered for activity lifecycle events.
                if (appContext instanceof Application) {
                    Application application = (Application) appContext;
                    application.registerActivityLifecycleCallbacks(new AdResumeTracker());
                }
            }
            // Runs on every init call, including repeated ones, always with the config stored by
            // the first call.
            refresh();
        }
    }

    /**
     * 清空缓存与策略
     */
    public static void reset(boolean force){
        // Does nothing before init. It clears the ad cache, the strategy data and SdkDelegate
        // state but leaves adConfig set, so isInited stays true and a later init will not replace
        // the config.
        synchronized (lock){
            if(!isInited()){
                return;
            }
            AdCacheManager.getInstance().clearAll();
            AdConfigManager.getInstance().clear();
            SdkDelegate.getInstance().reset(force);
        }
    }


    /**
     * 加载信息流广告
     * @param context Activity
     * @param listener 监听器
     * @param adSourceId 广告来源ID
     * @param pos 广告位唯一标识
     * @param newCount 所需广告数量
     * @param container 广告容器
     */
    public static void loadSelfRenderAd(Activity context,ViewGroup container,NativeAdListener listener,String pos, String adSourceId, int newCount, Bundle extras){
        if (AppEnv.isDebuggable()) {
            LOG.E(logTag, "loadADSelfRender:::: pos: " + pos + " isInit: " + isInited() + " adSourceId: " + adSourceId + " activity: " + context + " adListener: " + listener
                    + " requestCount: " + newCount + " bookId: " + (extras != null ? extras.getString("book_id") : " 空 ") + " bookName: " + (extras != null ? extras.getString("bookName") : " 空 "));
        }

        // Native ads use createNativeLoader. The get_strategy event is reported only after the
        // agent's load has been started.
        if(isInited()){
            ConcurrentFetcherAgent agent = AdRequestFactory.getInstance().createNativeLoader(pos);
            if(agent != null){
                agent.setExtras(extras);
                agent.load(context,listener,container,newCount);
                EventReporter.reportStrategy("", "", pos, "get_strategy",  "", "", "", "", "", "","");
            }else{
                // When no strategy fits, code 211 goes to the listener if there is one, and a
                // get_strategy_fail event carrying 211 is reported even without a listener.
                if (listener != null) {
                    listener.onFail(211, "无满足要求的策略");
                }
                EventReporter.reportStrategy("", "", pos, "get_strategy_fail", "", "", String.valueOf(211), "", "", "","");
            }
        }else{
            // Before init only the listener is told, with code 213; no event is reported.
            if (listener != null) {
                listener.onFail(213, "ZYSDK未初始化错误");
            }
        }
    }

    public static void loadSelfRenderAdSingle(Activity context, ViewGroup container, NativeAdListener listener, String pos, String adSourceId, Bundle extras) {
        // Same path as loadSelfRenderAd with the count fixed at 1.
        loadSelfRenderAd(context, container, listener, pos, adSourceId, 1, extras);
    }

    public static void loadSelfRenderAdBook(Activity activity, ViewGroup container, NativeAdListener listener, String pos, Bundle extras){
        if (AppEnv.isDebuggable()) {
            LOG.E(logTag, "loadADSelfRender:::: pos: " + pos + " isInit: " + isInited() + " activity: " + activity + " adListener: " + listener
                    + " bookId: " + (extras != null ? extras.getString("book_id") : " 空 ") + " bookName: " + (extras != null ? extras.getString("bookName") : " 空 "));
        }
        if(isInited()){
            // Uses createFeedLoader rather than createNativeLoader, and always requests one ad.
            ConcurrentFetcherAgent agent = AdRequestFactory.getInstance().createFeedLoader(pos);
            if(agent != null){
                agent.setExtras(extras);
                agent.load(activity,listener,container,1);
                EventReporter.reportStrategy("", "", pos, "get_strategy",  "", "", "", "", "", "","");
            }else{
                if (listener != null) {
                    listener.onFail(211, "无满足要求的策略");
                }
                EventReporter.reportStrategy("", "", pos, "get_strategy_fail", "", "", String.valueOf(211), "", "", "","");
            }
        }else{
            if (listener != null) {
                listener.onFail(213, "ZYSDK未初始化错误");
            }
        }
    }

    public static void loadBannerAd(String pos, Activity context, ViewGroup adContainer, BannerAdListener listener){
        // Forwards with null extras, so the agent gets no extra parameters.
        loadBannerAdWithExtras(pos, context, adContainer, listener, null);
    }

    public static void loadBannerAdWithExtras(String pos,Activity context,ViewGroup adContainer,BannerAdListener listener,Bundle extras){
        if (AppEnv.isDebuggable()) {
            LOG.E(logTag, "loadAdBanner:::: pos: " + pos + " isInit: " + isInited() + " activity: " + context + " container: " + adContainer + " adListener: " + listener);
        }
        if(isInited()){
            // Banner loads take their agent from createSplashLoader and always request one ad.
            ConcurrentFetcherAgent fetcherAgent = AdRequestFactory.getInstance().createSplashLoader(pos);
            if(fetcherAgent != null){
                fetcherAgent.setExtras(extras);
                fetcherAgent.load(context,listener,adContainer,1);
                EventReporter.reportStrategy("", "", pos, "get_strategy",  "", "", "", "", "", "","");
            }else{
                if (listener != null) {
                    listener.onFail(211, "无满足要求的策略");
                }
                EventReporter.reportStrategy("", "", pos, "get_strategy_fail", "", "", String.valueOf(211), "", "", "","");
            }
        }else{
            if (listener != null) {
                listener.onFail(213, "ZYSDK未初始化错误");
            }
        }
    }

    public static void loadBannerAdForChannel(String pos, String chKey, Activity context,ViewGroup adContainer,BannerAdListener listener){
            if (AppEnv.isDebuggable()) {
               LOG.E(logTag, "loadAdBannerForChannel:::: pos: " + pos + " ch_key: "+ chKey+ " isInit: " + isInited() + " activity: " + context + " container: " + adContainer + " adListener: " + listener);
            }
            if(isInited()){
                ConcurrentFetcherAgent fetcherAgent = AdRequestFactory.getInstance().createSplashLoader(pos);
                if(fetcherAgent != null){
                    // The channel key reaches the agent only as the ch_key extra; this method
                    // takes no other extras.
                    Bundle bundle = new Bundle();
                    bundle.putString("ch_key", chKey);
                    fetcherAgent.setExtras(bundle);
                    fetcherAgent.load(context,listener,adContainer,1);
                    EventReporter.reportStrategy("", "", pos, "get_strategy",  "", "", "", "", "", "","");
                }else{
                    if (listener != null) {
                        listener.onFail(211, "无满足要求的策略");
                    }
                    EventReporter.reportStrategy("", "", pos, "get_strategy_fail", "", "", String.valueOf(211), "", "", "","");
                }
            }else{
                if (listener != null) {
                    listener.onFail(213, "ZYSDK未初始化错误");
                }
            }
        }

    public static void loadCardAdForChannel(String pos, String pageKey, String pageName, int pageNumber, String book_id, Activity context, ViewGroup adContainer,CardAdListener listener){
        if (AppEnv.isDebuggable()) {
            LOG.E(logTag, "loadAdCardForChannel:::: pos: " + pos + " ch_key: "+ pageKey+ " isInit: " + isInited() + " activity: " + context  + " adListener: " + listener);
        }
        if(isInited()){
            // Card ads use createInterstitialLoader; the book ID travels as biz_code and the page
            // number as page_number, next to pageKey and pageName.
            ConcurrentFetcherAgent fetcherAgent = AdRequestFactory.getInstance().createInterstitialLoader(pos);
            if(fetcherAgent != null){
                Bundle bundle = new Bundle();
                bundle.putString("pageKey", pageKey);
                bundle.putString("pageName", pageName);
                bundle.putInt("page_number", pageNumber);
                bundle.putString("biz_code", book_id);
                fetcherAgent.setExtras(bundle);
                fetcherAgent.load(context,listener,adContainer,1);
                EventReporter.reportStrategy("", "", pos, "get_strategy",  "", "", "", "", "", "","");
            }else{
                if (listener != null) {
                    listener.onFail(211, "无满足要求的策略");
                }
                EventReporter.reportStrategy("", "", pos, "get_strategy_fail", "", "", String.valueOf(211), "", "", "","");
            }
        }else{
            if (listener != null) {
                listener.onFail(213, "ZYSDK未初始化错误");
            }
        }
    }

    /**
     * 加载开屏广告(Splash)
     */
    public static SplashFetcherAgent loadSplashAd(String pos, String adSourceId, Activity activity, ViewGroup container, View view, long timeout, int sloganHeight, SplashAdListener listener){
        if (AppEnv.isDebuggable()) {
            LOG.E("ssp_splash_bid", "loadADSplash:::: pos: " + pos + " isInit: " + isInited() + " adSourceId: " + adSourceId + " activity: " + activity + " container: " + container + " fetchTimeOut: " + timeout + " adListener: " + listener);
        }
        SplashFetcherAgent agent = null;
        // Devices below Lollipop fail with code 220 before init or strategy are checked, and the
        // method returns null.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){ //API19以下不支持开屏
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_splash_bid", "loadADSplash:::: pos: " + pos + ", API19以下不支持开屏!!!!!!");
            }
            if (listener != null) {
                listener.onLoadFail("ssp", 220, "不支持请求", adSourceId);
            }
            return null;
        }
        // Runs before every supported splash request, even when the SDK is not initialised.
        SdkDelegate.getInstance().clearCache(null);

        if(isInited()) {
            // Splash agents come from createDrawLoader.
            agent = AdRequestFactory.getInstance().createDrawLoader(pos);
            if (agent != null) {
                Bundle extras = new Bundle();
                // The timeout is stored as the skip time, and the caller's view is registered
                // under custom_view_skip for the agent to use.
                extras.putLong("PARAM_SKIP_TIME", timeout);
                extras.putInt("PARAM_SLOGEN_HEIGHT", sloganHeight);
                agent.setExtras(extras);
                agent.putView("custom_view_skip", view);
                if (AppEnv.isDebuggable()) {
                    LOG.E("ssp_splash_bid", " 当前开屏运行逻辑为： " + (agent.isSerial() ? "串" : "并"));
                }
                // Unlike the other loads, the agent is not loaded directly: SplashBidController
                // drives it, starting with requestNextLevel, and isSerial decides serial or
                // parallel bidding, as the debug log shows.
                SplashBidController splashBidController = new SplashBidController(activity, container, listener, agent);
                splashBidController.requestNextLevel();
                EventReporter.reportStrategy("", "", pos, "get_strategy", "", "", "", "", "", "", "");
            } else {
                if (listener != null) {
                    listener.onLoadFail("ssp", 211, "无满足要求的策略", adSourceId);
                }
                EventReporter.reportStrategy("", "", pos, "get_strategy_fail", "", "", String.valueOf(211), "", "", "", "");
            }
        }else{
            if (listener != null) {
                listener.onLoadFail("ssp", 213, "ZYSDK未初始化错误", adSourceId);
            }
        }
        // Callers get the agent back; it is null when init or a strategy is missing.
        return agent;
    }

    /**
     * 加载弹框广告
     * @param context Activity
     * @param listener 监听器
     */
    public static void loadDialogAd(String pos, Activity context, DialogAdListener listener){
        if (AppEnv.isDebuggable()) {
            LOG.E(logTag, "loadAdDialog:::: pos: " + pos + " isInit: " + isInited() + " activity: " + context + " adListener: " + listener);
        }
        if(isInited()){
            // Dialog ads use a TemplateSerialFetcherAgent from createRewardLoader, and failures
            // arrive through onLoadFail instead of onFail.
            TemplateSerialFetcherAgent agent = AdRequestFactory.getInstance().createRewardLoader(pos);
            if(agent != null) {
                agent.load(context,listener,true);
                EventReporter.reportStrategy("", "", pos, "get_strategy",  "", "", "", "", "", "","");
            }else{
                if (listener != null) {
                    listener.onLoadFail(211, "无满足要求的策略");
                }
                EventReporter.reportStrategy("", "", pos, "get_strategy_fail", "", "", String.valueOf(211), "", "", "","");
            }
        }else{
            if (listener != null) {
                listener.onLoadFail(213, "ZYSDK未初始化错误");
            }
        }
    }
}
