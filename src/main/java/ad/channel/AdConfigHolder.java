/*
 * Wraps another AdConfig behind the same interface and adds two values it keeps itself: a set of
 * position strings and a RewardVideoConfig. AdConfigBuilder gathers the three parts, and build()
 * fills any missing one with an empty TreeSet or with the static sDefaultConfig and
 * sDefaultRewardConfig, so a freshly built holder has no null part. Almost every interface call is
 * then forwarded to mAdConfig. Some of these first test mAdConfig for null and return a fixed
 * fallback, while others call it directly and rely on the field having been set. getAllNoRewardPos
 * and getGiftVideoConfig instead answer from the holder's own fields.
 */
package ad.channel;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import ad.config.AdConfig;
import ad.config.RewardVideoConfig;

import ad.config2.AdCfgBundle;
import ad.config2.MiniProgram;
import ad.config2.PlacementCfg;

import ad.listener.AdClickListener;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONObject;

/**
 * Implements AdConfig itself, so a holder can be passed wherever an AdConfig is expected, while
 * its getAdConfig() exposes the wrapped instance.
 */
public class AdConfigHolder implements AdConfig {


    /**
     * Delegate for nearly every AdConfig call. build() sets it to sDefaultConfig when none is
     * supplied, but setAdConfig accepts null, and only the guarded methods below tolerate that.
     */
    public AdConfig mAdConfig;

    /**
     * Returned as-is by getAllNoRewardPos. It is the very set passed to the builder, so changes
     * made through either reference are seen by both.
     */
    public TreeSet<String> mAllNoRewardPos;

    /**
     * Returned by getGiftVideoConfig and not consulted by any other method here.
     */
    public RewardVideoConfig mGfitVideoCfg;

    /**
     * Fluent builder: each with... method stores its argument and returns this, so calls can be
     * chained in any order before build().
     */
    public static class AdConfigBuilder {
        /**
         * build() writes its defaults back into these public fields, so building twice from one
         * builder with no set supplied gives both holders the same empty TreeSet instance.
         */
        public TreeSet<String> allNoRewardPos;
        public AdConfig adConfig;
        public RewardVideoConfig giftVideoConfig;

        /**
         * null is accepted here and later replaced by a fresh empty TreeSet in build().
         */
        public AdConfigBuilder withAllNoRewardPos(TreeSet<String> allNoRewardPos) {
            this.allNoRewardPos = allNoRewardPos;
            return this;
        }

        /**
         * null here means build() will use the shared sDefaultConfig.
         */
        public AdConfigBuilder withAdConfig(AdConfig adConfig) {
            this.adConfig = adConfig;
            return this;
        }


        /**
         * null here means build() will use the shared sDefaultRewardConfig.
         */
        public AdConfigBuilder withGiftVideoConfig(RewardVideoConfig giftVideoConfig) {
            this.giftVideoConfig = giftVideoConfig;
            return this;
        }

        // Anything not supplied falls back to an empty set or the built-in defaults.
        public AdConfigHolder build() {
            // Fields are set through the setters rather than a constructor, so the holder is
            // complete only after all three setters below have run.
            AdConfigHolder holder = new AdConfigHolder();
            // Checked before the setter so that getAllNoRewardPos on a built holder never returns
            // null.
            if (allNoRewardPos == null) {
                allNoRewardPos = new TreeSet<>();
            }
            holder.setAllNoRewardPos(allNoRewardPos);
            // The static default is read at build time. Reassigning sDefaultConfig afterwards
            // affects only later builds, not holders already built.
            if (adConfig == null) {
                adConfig = sDefaultConfig;
            }
            holder.setAdConfig(adConfig);
            if (giftVideoConfig == null) {
                giftVideoConfig = sDefaultRewardConfig;
            }
            holder.setGiftVideoConfig(giftVideoConfig);
            return holder;
        }
    }


    /**
     * Replaces the delegate for every forwarded call. Callers that pass null must avoid the
     * methods below that forward without a null check, since those would throw
     * NullPointerException.
     */
    public void setAdConfig(AdConfig adConfig) {
        this.mAdConfig = adConfig;
    }

    /**
     * Fallback AdConfig used by build(). Its getters return null or empty strings, its void
     * callbacks do nothing, and its feature flags return fixed answers, some true and some false.
     * One instance is shared by every holder built without an AdConfig.
     */
    public static AdConfig sDefaultConfig = new AdConfig() {
        @Override
        public SharedPreferences getSharedPreferences(String name, int mode) {
            return null;
        }

        // Returns null rather than itself, so code holding this default cannot reach a nested
        // config through it.
        @Override
        public AdConfig getAdConfig() {
            return null;
        }

        // Returns null, unlike a built holder, which answers from its own non-null set.
        @Override
        public TreeSet<String> getAllNoRewardPos() {
            return null;
        }

        @Override
        public RewardVideoConfig getGiftVideoConfig() {
            return null;
        }

        // String getters here return either "" or null depending on the method. The holder's
        // guarded string fallbacks use the same value as the matching method here.
        @Override
        public String getWxAppId() {
            return "";
        }

        @Override
        public String getProjectVersion() {
            return "";
        }

        @Override
        public String getHostVersion() {
            return "";
        }

        // Every void callback in this default has an empty body, so URLs, events and captured
        // messages sent to a holder using it are dropped.
        @Override
        public void openUrlByOutWeb(ArrayList<String> urls) {

        }

        @Override
        public boolean launchMiniProgram(Context context, MiniProgram miniProgram) {
            return false;
        }

        @Override
        public void trackSensorEvent(String event, JSONObject properties) {

        }

        // Returns false for every placement and package name.
        @Override
        public boolean isValid(PlacementCfg pm, String currentPkgName) {
            return false;
        }

        @Override
        public boolean isChannelForceStandard() {
            return false;
        }

        @Override
        public void captureMessage(String message) {

        }

        @Override
        public void captureException(Throwable t) {

        }

        @Override
        public String getOapsKey() {
            return "";
        }

        @Override
        public String getOapsSecret() {
            return "";
        }

        @Override
        public String getOapsDuid() {
            return "";
        }

        @Override
        public String getOapsOuid() {
            return "";
        }

        @Override
        public String getOapsDownloadDir() {
            return null;
        }

        @Override
        public boolean isSupportOapsSelfDownload() {
            return false;
        }

        @Override
        public String getOaid() {
            return "";
        }

        @Override
        public String getVaid() {
            return "";
        }

        // Returns true, so a holder using this default reports privacy as agreed even though
        // several support flags around it are false.
        @Override
        public boolean isAgreePrivacy() {
            return true;
        }

        @Override
        public String getDefaultZYAppId() {
            return null;
        }

        @Override
        public boolean isSupportZyAd() {
            return true;
        }

        @Override
        public void setVIVOBrandFullSplashView(ViewGroup container) {

        }

        @Override
        public void onScheduleLoadFail(int errCode, String errMsg) {

        }

        @Override
        public void onScheduleLoaded() {

        }

        @Override
        public String getDefaultCSJAppId() {
            return null;
        }

        @Override
        public String getDefaultFlAppId() {
            return null;
        }

        @Override
        public String getDefaultGDTAppId() {
            return null;
        }

        @Override
        public String getDefaultBaiduAppId() {
            return null;
        }

        @Override
        public String getDefaultAPPICAppId() {
            return null;
        }

        @Override
        public boolean isSupportCSJ() {
            return true;
        }

        @Override
        public boolean isSupportFlAd() {
            return false;
        }

        @Override
        public boolean isSupportGDT() {
            return true;
        }

        @Override
        public boolean isSupportBaiduAd() {
            return true;
        }

        @Override
        public boolean isSupportEyeOpen() {
            return true;
        }

        @Override
        public boolean isSupportShake() {
            return false;
        }

        @Override
        public String getUserTag() {
            return "";
        }

        @Override
        public String getUsr() {
            return "";
        }

        @Override
        public int getBrandLogo() {
            return 0;
        }

        @Override
        public boolean isSupportAPPICAd() {
            return true;
        }

        @Override
        public View getVIVOUnionBottomView(Activity activity) {
            return null;
        }

        @Override
        public View getOPPOSplashView(Activity activity) {
            return null;
        }

        // Returns 3, the same value getDgValue in the holder gives when mAdConfig is null.
        @Override
        public int getDgValue() {
            return 3;
        }

        @Override
        public boolean isSupportCyApiRewardVideo() {
            return false;
        }

        @Override
        public String getFlAppId() {
            return "";
        }

        @Override
        public boolean isSupportVIVOUnionAd() {
            return false;
        }

        @Override
        public boolean isSupportOPPOUnionAd() {
            return false;
        }

        @Override
        public boolean isSupportVIVOUnionBannerAd() {
            return false;
        }

        @Override
        public boolean isSupportVIVOFeedAd() {
            return false;
        }

        @Override
        public boolean isSupportOPPOAdvanceAd() {
            return false;
        }

        @Override
        public boolean isSupportVIVOBrandAd() {
            return false;
        }

        @Override
        public boolean isSupportOPPOBrandAd() {
            return false;
        }

        // Returns -1, matching the holder's fallback in getTodayReadTime.
        @Override
        public int getTodayReadTime() {
            return -1;
        }

        @Override
        public boolean isSupportAQYAd() {
            return false;
        }

        @Override
        public boolean isSupportYKYAd() {
            return false;
        }

        @Override
        public AdClickListener getDownloadEventListener() {
            return null;
        }

        @Override
        public boolean isSupportZyAnalytics() {
            return false;
        }

        @Override
        public boolean isSdkInitSuccess(String accountCom) {
            return false;
        }

        @Override
        public boolean canInitHwAdInZy() {
            return false;
        }

        // Returns true. The holder's own null fallback for this flag is false, so the answer
        // depends on whether this default or no delegate at all is installed.
        @Override
        public boolean isSupportQuTouTiaoAd() {
            return true;
        }

        @Override
        public boolean isSupportAppInfoListReport() {
            return false;
        }

        @Override
        public void saveVideoAdConfigToSp(Map<String, AdCfgBundle.Slot> videoAdConfigs) {

        }

        @Override
        public boolean isSupportKuaiShouAd() {
            return false;
        }

        @Override
        public void captureSpecialEvent(String event, String tag, Map<String, String> properties) {

        }

        // Returns 5, matching the holder's fallback in getCurrentMode when no delegate is set.
        @Override
        public int getCurrentMode() {
            return 5;
        }

        @Override
        public boolean isSupportSplashWrongTouch(String splashPos) {
            return false;
        }

        @Override
        public boolean isSupportPreCacheVideo() {
            return true;
        }

        @Override
        public boolean isSupportSLAd() {
            return false;
        }

        @Override
        public boolean isSupportHwAd() {
            return false;
        }

        @Override
        public void finishRewardVideConfig() {

        }
    };


    /**
     * Fallback RewardVideoConfig used by build() when no gift config is given. It supplies no
     * default code id, allows no preloading, counts no position as a reward video position, and
     * ignores gift slot maps.
     */
    public static RewardVideoConfig sDefaultRewardConfig = new RewardVideoConfig() {

        // Returns null for any ad class and reward video type.
        @Override
        public String getRewardDefaultCodeId(String adClass, String rewardVideoType) {
            return null;
        }

        @Override
        public boolean isSupportPreload(String adClass, String rewardVideoType) {
            return false;
        }

        // Returns false for every position, including null.
        @Override
        public boolean isRewardVideoPos(String pos) {
            return false;
        }

        @Override
        public void rewardVideoGiftCfg(Map<String, AdCfgBundle.Slot> videoAdConfigs) {

        }
    };


    /**
     * With mAdConfig null this returns 5 without consulting any delegate. Otherwise it returns the
     * delegate's value, so a holder built without a config also gets 5, from sDefaultConfig.
     */
    @Override
    public int getCurrentMode() {
        return mAdConfig != null ? mAdConfig.getCurrentMode() : 5;
    }

    /**
     * Forwards with no null check. A holder from build() always has a delegate, so this only
     * matters after setAdConfig(null).
     */
    @Override
    public boolean isSupportSplashWrongTouch(String splashPos) {
        return mAdConfig.isSupportSplashWrongTouch(splashPos);
    }

    @Override
    public boolean isSupportPreCacheVideo() {
        return mAdConfig.isSupportPreCacheVideo();
    }

    @Override
    public boolean isSupportSLAd() {
        return mAdConfig.isSupportSLAd();
    }

    @Override
    public boolean isSupportHwAd() {
        return mAdConfig.isSupportHwAd();
    }

    /**
     * Guarded: with no delegate the call is skipped.
     */
    @Override
    public void finishRewardVideConfig() {
        if (mAdConfig != null) {
            mAdConfig.finishRewardVideConfig();
        }
    }

    /**
     * Returns null when no delegate is set, so callers must handle a missing SharedPreferences.
     */
    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        return mAdConfig != null ? mAdConfig.getSharedPreferences(name, mode) : null;
    }

    /**
     * Returns the wrapped delegate, not this holder. For a default-built holder that is
     * sDefaultConfig.
     */
    @Override
    public AdConfig getAdConfig() {
        return mAdConfig;
    }

    /**
     * Stores the reference without copying. build() always calls it with a non-null set.
     */
    public void setAllNoRewardPos(TreeSet<String> allNoRewardPos) {
        this.mAllNoRewardPos = allNoRewardPos;
    }

    /**
     * Answered from the holder's own field; the delegate's getAllNoRewardPos is never consulted.
     */
    @Override
    public TreeSet<String> getAllNoRewardPos() {
        return mAllNoRewardPos;
    }

    /**
     * Like most plain getters below, this forwards directly to the delegate.
     */
    @Override
    public String getWxAppId() {
        return mAdConfig.getWxAppId();
    }

    @Override
    public String getProjectVersion() {
        return mAdConfig.getProjectVersion();
    }

    @Override
    public String getHostVersion() {
        return mAdConfig.getHostVersion();
    }


    @Override
    public void openUrlByOutWeb(ArrayList<String> urls) {
        mAdConfig.openUrlByOutWeb(urls);
    }

    @Override
    public boolean launchMiniProgram(Context context, MiniProgram miniProgram) {
        return mAdConfig.launchMiniProgram(context, miniProgram);
    }

    /**
     * Tracking, message and exception-capture calls are all guarded, so they are dropped rather
     * than failing when mAdConfig is null.
     */
    @Override
    public void trackSensorEvent(String event, JSONObject properties) {
        if (mAdConfig != null) {
            mAdConfig.trackSensorEvent(event, properties);
        }
    }

    @Override
    public boolean isValid(PlacementCfg pm, String currentPkgName) {
        return mAdConfig.isValid(pm, currentPkgName);
    }

    /**
     * The short-circuit && returns false before any delegate call when there is no delegate.
     */
    @Override
    public boolean isChannelForceStandard() {
        return mAdConfig != null && mAdConfig.isChannelForceStandard();
    }

    @Override
    public void captureMessage(String message) {
        if (mAdConfig != null) {
            mAdConfig.captureMessage(message);
        }
    }

    @Override
    public void captureException(Throwable t) {
        if (mAdConfig != null) {
            mAdConfig.captureException(t);
        }
    }

    /**
     * The Oaps getters fall back to an empty string, except getOapsDownloadDir, which falls back
     * to null as sDefaultConfig does.
     */
    @Override
    public String getOapsKey() {
        return mAdConfig == null ? "" : mAdConfig.getOapsKey();
    }

    @Override
    public String getOapsSecret() {
        return mAdConfig == null ? "" : mAdConfig.getOapsSecret();
    }

    @Override
    public String getOapsDuid() {
        return mAdConfig == null ? "" : mAdConfig.getOapsDuid();
    }

    @Override
    public String getOapsOuid() {
        return mAdConfig == null ? "" : mAdConfig.getOapsOuid();
    }

    @Override
    public String getOapsDownloadDir() {
        return mAdConfig == null ? null : mAdConfig.getOapsDownloadDir();
    }

    @Override
    public boolean isSupportOapsSelfDownload() {
        return mAdConfig != null && mAdConfig.isSupportOapsSelfDownload();
    }

    /**
     * Unlike getVaid below, this forwards without a null check.
     */
    @Override
    public String getOaid() {
        return mAdConfig.getOaid();
    }

    @Override
    public String getVaid() {
        return mAdConfig != null ? mAdConfig.getVaid() : "";
    }

    @Override
    public boolean isAgreePrivacy() {
        return mAdConfig.isAgreePrivacy();
    }

    @Override
    public String getDefaultZYAppId() {
        return mAdConfig.getDefaultZYAppId();
    }

    @Override
    public boolean isSupportZyAd() {
        return mAdConfig.isSupportZyAd();
    }

    @Override
    public void setVIVOBrandFullSplashView(ViewGroup container) {
        mAdConfig.setVIVOBrandFullSplashView(container);
    }

    @Override
    public void onScheduleLoadFail(int errCode, String errMsg) {
        mAdConfig.onScheduleLoadFail(errCode, errMsg);
    }

    @Override
    public void onScheduleLoaded() {
        mAdConfig.onScheduleLoaded();
    }

    @Override
    public String getDefaultCSJAppId() {
        return mAdConfig.getDefaultCSJAppId();
    }

    @Override
    public String getDefaultFlAppId() {
        return mAdConfig.getDefaultFlAppId();
    }

    @Override
    public String getDefaultGDTAppId() {
        return mAdConfig.getDefaultGDTAppId();
    }

    @Override
    public String getDefaultBaiduAppId() {
        return mAdConfig.getDefaultBaiduAppId();
    }

    @Override
    public String getDefaultAPPICAppId() {
        return mAdConfig.getDefaultAPPICAppId();
    }

    @Override
    public boolean isSupportCSJ() {
        return mAdConfig.isSupportCSJ();
    }

    @Override
    public boolean isSupportFlAd() {
        return mAdConfig != null && mAdConfig.isSupportFlAd();
    }

    @Override
    public boolean isSupportGDT() {
        return mAdConfig.isSupportGDT();
    }

    @Override
    public boolean isSupportBaiduAd() {
        return mAdConfig.isSupportBaiduAd();
    }

    @Override
    public boolean isSupportEyeOpen() {
        return mAdConfig.isSupportEyeOpen();
    }

    @Override
    public boolean isSupportShake() {
        return mAdConfig.isSupportShake();
    }

    @Override
    public String getUserTag() {
        return mAdConfig.getUserTag();
    }

    @Override
    public String getUsr() {
        return mAdConfig.getUsr();
    }

    @Override
    public int getBrandLogo() {
        return mAdConfig.getBrandLogo();
    }

    @Override
    public boolean isSupportAPPICAd() {
        return mAdConfig.isSupportAPPICAd();
    }

    @Override
    public View getVIVOUnionBottomView(Activity activity) {
        return mAdConfig.getVIVOUnionBottomView(activity);
    }

    @Override
    public View getOPPOSplashView(Activity activity) {
        return mAdConfig.getOPPOSplashView(activity);
    }

    /**
     * Falls back to 3 when mAdConfig is null.
     */
    @Override
    public int getDgValue() {
        return mAdConfig != null ? mAdConfig.getDgValue() : 3;
    }

    @Override
    public boolean isSupportCyApiRewardVideo() {
        return mAdConfig != null && mAdConfig.isSupportCyApiRewardVideo();
    }

    @Override
    public String getFlAppId() {
        return mAdConfig.getFlAppId();
    }

    @Override
    public boolean isSupportVIVOUnionAd() {
        return mAdConfig.isSupportVIVOUnionAd();
    }

    @Override
    public boolean isSupportOPPOUnionAd() {
        return mAdConfig.isSupportOPPOUnionAd();
    }

    @Override
    public boolean isSupportVIVOUnionBannerAd() {
        return mAdConfig.isSupportVIVOUnionBannerAd();
    }

    @Override
    public boolean isSupportVIVOFeedAd() {
        return mAdConfig.isSupportVIVOFeedAd();
    }

    @Override
    public boolean isSupportOPPOAdvanceAd() {
        return mAdConfig.isSupportOPPOAdvanceAd();
    }

    @Override
    public boolean isSupportVIVOBrandAd() {
        return mAdConfig.isSupportVIVOBrandAd();
    }

    @Override
    public boolean isSupportOPPOBrandAd() {
        return mAdConfig.isSupportOPPOBrandAd();
    }

    @Override
    public int getTodayReadTime() {
        // Falls back to -1 with no delegate.
        return mAdConfig != null ? mAdConfig.getTodayReadTime() : -1;
    }

    @Override
    public boolean isSupportAQYAd() {
        return mAdConfig != null && mAdConfig.isSupportAQYAd();
    }

    @Override
    public boolean isSupportYKYAd() {
        return mAdConfig.isSupportYKYAd();
    }

    /**
     * Returns null when there is no delegate. Otherwise it returns whatever listener the delegate
     * supplies, which is null for sDefaultConfig.
     */
    @Override
    public AdClickListener getDownloadEventListener() {
        return mAdConfig == null ? null : mAdConfig.getDownloadEventListener();
    }

    @Override
    public boolean isSupportZyAnalytics() {
        return mAdConfig != null && mAdConfig.isSupportZyAnalytics();
    }

    /**
     * accountCom is passed through unchanged, and the result is false with no delegate.
     */
    @Override
    public boolean isSdkInitSuccess(String accountCom) {
        return mAdConfig != null && mAdConfig.isSdkInitSuccess(accountCom);
    }

    @Override
    public boolean canInitHwAdInZy() {
        return mAdConfig.canInitHwAdInZy();
    }

    /**
     * With no delegate this gives false, while sDefaultConfig would answer true.
     */
    @Override
    public boolean isSupportQuTouTiaoAd() {
        return mAdConfig != null && mAdConfig.isSupportQuTouTiaoAd();
    }

    @Override
    public boolean isSupportAppInfoListReport() {
        return mAdConfig != null && mAdConfig.isSupportAppInfoListReport();
    }

    /**
     * The slot map is forwarded only if a delegate exists; otherwise it is discarded.
     */
    @Override
    public void saveVideoAdConfigToSp(Map<String, AdCfgBundle.Slot> videoAdConfigs) {
        if (mAdConfig != null) {
            mAdConfig.saveVideoAdConfigToSp(videoAdConfigs);
        }
    }

    @Override
    public boolean isSupportKuaiShouAd() {
        return mAdConfig.isSupportKuaiShouAd();
    }

    @Override
    public void captureSpecialEvent(String event, String tag, Map<String, String> properties) {
        if (mAdConfig != null) {
            mAdConfig.captureSpecialEvent(event, tag, properties);
        }
    }

    /**
     * Sets the config returned by getGiftVideoConfig. build() never passes null, but this setter
     * accepts it.
     */
    public void setGiftVideoConfig(RewardVideoConfig giftVideoConfig) {
        this.mGfitVideoCfg = giftVideoConfig;
    }

    /**
     * Answered from the holder's own field; the delegate's getGiftVideoConfig is never consulted.
     */
    @Override
    public RewardVideoConfig getGiftVideoConfig() {
        return mGfitVideoCfg;
    }
}
