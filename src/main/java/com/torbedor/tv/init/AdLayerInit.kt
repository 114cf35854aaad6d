package com.torbedor.tv.init

import ad.channel.AdConfigHolder
import ad.channel.ChannelAdPlatform
import ad.config.RewardVideoConfig
import ad.config2.AdCfgBundle
import ad.config2.MiniProgram
import ad.config2.PlacementCfg
import ad.core2.SspAdManager
import android.app.Application
import app.runtime.SdkDelegate
import com.torbedor.app.account.api.account

/*
 * AppInitializer's ad-layer part, moved out of AppInitializer.kt: it needs the ad layer (SspAdManager, SdkDelegate,
 * ChannelAdPlatform, AdConfigHolder), which doesn't compile yet, so this file stays on pom.xml's exclusion list until
 * the ad layer comes in. Then AppInitializer's first-page hook calls initOnPage() again, and the cold launch calls
 * initSDK_CYAD.
 */
internal fun initOnPage() {
    SspAdManager.reset(true)
}

internal fun initSDK_CYAD(app: Application) {
    // The delegate is set before SspAdManager.init so the ad manager starts with the channel
    // platform in place.
    SdkDelegate.getInstance().setDelegate(ChannelAdPlatform())
    SspAdManager.init(
        app,
        AdConfigHolder.AdConfigBuilder().withAllNoRewardPos(null)
            .withGiftVideoConfig(RewardVideoConfigImpl)
            .withAdConfig(ZYAdConfigImpl).build()
    )
}

/**
 * Only the ZY ad platform is enabled; the other platforms report unsupported and have empty
 * app ids.
 */
object ZYAdConfigImpl : AdConfigHolder() {
    override fun isAgreePrivacy(): Boolean {
        return true
    }

    override fun getUsr(): String {
        return account().name
    }

    override fun isSupportCSJ(): Boolean {
        return false
    }

    override fun isSupportGDT(): Boolean {
        return false
    }

    override fun isSupportBaiduAd(): Boolean {
        return false
    }

    override fun isSupportSLAd(): Boolean {
        return false
    }

    override fun isSupportFlAd(): Boolean {
        return false
    }

    override fun isSupportAPPICAd(): Boolean {
        return false
    }

    override fun isSupportKuaiShouAd(): Boolean {
        return false
    }

    override fun isSupportZyAd(): Boolean {
        return true
    }

    override fun isSupportHwAd(): Boolean {
        return false
    }

    /**
     * Every source is treated as initialised.
     */
    override fun isSdkInitSuccess(source: String?): Boolean {
        return true
    }

    override fun getDefaultZYAppId(): String {
        return "YOUR_ZY_AD_APP_ID"
    }

    override fun getDefaultCSJAppId(): String {
        return ""
    }

    override fun getDefaultGDTAppId(): String {
        return ""
    }

    override fun getDefaultBaiduAppId(): String {
        return ""
    }

    override fun getDefaultAPPICAppId(): String {
        return ""
    }

    override fun getDefaultFlAppId(): String {
        return ""
    }

    override fun getOaid(): String {
        return "0000"
    }

    override fun getUserTag(): String {
        return ""
    }

    override fun getHostVersion(): String {
        return "1"
    }

    override fun isSupportShake(): Boolean {
        return true
    }

    override fun isSupportPreCacheVideo(): Boolean {
        return false
    }

    override fun getCurrentMode(): Int {
        return 5
    }

    override fun getDgValue(): Int {
        return 4
    }

    override fun onScheduleLoadFail(code: Int, msg: String?) {
        LOG.E("ssp_cfg", "传阅SDK排期获取失败，code:" + code + " 原因:" + msg)
    }

    override fun onScheduleLoaded() {
        LOG.E("ssp_cfg", "传阅SDK排期获取成功")
    }

    /**
     * Every placement config is accepted.
     */
    override fun isValid(cfg: PlacementCfg?, source: String?): Boolean {
        return true
    }

    /**
     * Returns no SharedPreferences to the ad SDK.
     */
    override fun getSharedPreferences(path: String, opMode: Int): SharedPreferences? {
        return null
    }

    override fun isSupportAppInfoListReport(): Boolean {
        return false
    }

    override fun getWxAppId(): String {
        return ""
    }

    override fun launchMiniProgram(context: Context?, cfg: MiniProgram?): Boolean {
        return false
    }

    override fun trackSensorEvent(eventName: String?, properties: JSONObject?) {

    }

    override fun openUrlByOutWeb(clickLinks: ArrayList<String>?) {

    }
}

/**
 * No position is a reward-video position, nothing is preloaded and default code ids are empty.
 */
object RewardVideoConfigImpl : RewardVideoConfig {
    override fun isRewardVideoPos(positionName: String): Boolean {
        return false
    }

    override fun isSupportPreload(platform: String, pid: String): Boolean {
        return false
    }

    override fun getRewardDefaultCodeId(platform: String, pid: String): String {
        return ""
    }

    override fun rewardVideoGiftCfg(cfglist: Map<String, AdCfgBundle.Slot>) {

    }
}
