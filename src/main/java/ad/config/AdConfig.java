/*
 * Declares the contract the ad layer uses to ask its host for settings, identifiers and per-source
 * on/off switches, and to send errors, messages and events back to the host. Because it extends
 * ConfigHub, every implementation must also supply the reward-video config, the set of positions
 * without rewards, and getAdConfig, which an implementation may satisfy by returning itself. Most
 * methods are yes-or-no capability checks or app-id getters. The interface itself fixes no order
 * of calls.
 */
package ad.config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import ad.listener.AdClickListener;

import java.util.ArrayList;
import java.util.Map;

import ad.config2.AdCfgBundle;
import ad.config2.MiniProgram;
import ad.config2.PlacementCfg;

import org.json.JSONObject;

/**
 * AD相关配置接口定义
 * */
 
public interface AdConfig extends ConfigHub {

    String getProjectVersion();

    /**
     * 宿主的版本
     */
    String getHostVersion();

    /**
     * 今日阅读时间
     */
    int getTodayReadTime();

    int getDgValue();

    boolean isChannelForceStandard();

    /**
     * 设置激励视频的配置信息
     */
    void saveVideoAdConfigToSp(Map<String, AdCfgBundle.Slot> cfgMap);

    void finishRewardVideConfig();

    String getDefaultCSJAppId();

    String getDefaultBaiduAppId();

    String getDefaultGDTAppId();

    String getDefaultZYAppId();

    void captureException(Throwable e);

    void captureMessage(String msg);

    /**
     * 是否同意隐私协议
     */
    boolean isAgreePrivacy();

    String getUsr();

    /**
     * Reports a failed schedule load with an int stage and a message; the range of stage is not
     * constrained here, and onScheduleLoaded below takes no arguments for the success case.
     */
    void onScheduleLoadFail(int stage, String msg);

    void onScheduleLoaded();

    boolean isSupportCyApiRewardVideo();

    /**
     * 是否支持摇一摇广告
     */
    boolean isSupportShake();

    String getOaid();

    String getVaid();

    String getUserTag();

    /**
     * Has the same shape as Context.getSharedPreferences, so the host decides which preference
     * store backs each name.
     */
    SharedPreferences getSharedPreferences(String name, int mode);

    //OPPO相关配置API
    boolean isSupportOPPOUnionAd();

    boolean isSupportOPPOBrandAd();

    boolean isSupportOPPOAdvanceAd();

    View getOPPOSplashView(Activity context);

    //VIVO相关配置API
    boolean isSupportVIVOUnionAd();

    boolean isSupportVIVOUnionBannerAd();//是否支持VIVO联盟Banner

    boolean isSupportVIVOBrandAd();

    boolean isSupportVIVOFeedAd();//是否支持VIVO信息流

    View getVIVOUnionBottomView(Activity context);

    void setVIVOBrandFullSplashView(ViewGroup viewGroup);//VIVO品牌开屏

    boolean isSupportBaiduAd();

    boolean isSupportAPPICAd();

    boolean isSupportKuaiShouAd();

    boolean isSupportCSJ();

    boolean isSupportPreCacheVideo();

    boolean isSupportQuTouTiaoAd();

    String getFlAppId();

    String getDefaultFlAppId();

    boolean isSupportFlAd();

    boolean isSupportGDT();

    boolean isSupportZyAd();

    boolean isSupportZyAnalytics();

    boolean isSupportHwAd();

    boolean canInitHwAdInZy();

    boolean isSupportOapsSelfDownload();

    String getOapsOuid();

    String getOapsDuid();

    String getOapsSecret();

    String getOapsKey();

    String getOapsDownloadDir();

    boolean isSupportYKYAd();

    boolean isSupportAQYAd();

    boolean isSupportSLAd();

    int getBrandLogo();

    int getCurrentMode();

    AdClickListener getDownloadEventListener();

    void trackSensorEvent(String event, JSONObject jsonObject);

    String getDefaultAPPICAppId();

    String getWxAppId();

    /**
     * Keyed by an sdk type string rather than split into one method per source like the isSupport
     * flags, so one call covers any source.
     */
    boolean isSdkInitSuccess(String sdk_type);

    /**
     * Takes the ad source as a string, so the answer can differ per source.
     */
    boolean isSupportSplashWrongTouch(String adSource);

    boolean launchMiniProgram(Context context, MiniProgram miniProgram);

    boolean isSupportAppInfoListReport();

    boolean isSupportEyeOpen();

    /**
     * Takes both the placement config and the position id, so a check can depend on either one.
     */
    boolean isValid(PlacementCfg placementCfg, String posId);

    /**
     * The parameter is the concrete ArrayList type, not List, so callers must pass an ArrayList.
     */
    void openUrlByOutWeb(ArrayList<String> urls);

    /**
     * Like captureMessage, but carries a tag, an event name and string key-value extras.
     */
    void captureSpecialEvent(String tag, String event, Map<String,String> extra);
}
