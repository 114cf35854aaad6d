/*
 * Sets up the app's SDKs and global state once per process, starting from init, which takes the
 * Application. init first fills shared utilities (context, logging, lifecycle hooks, paths, build
 * constants, key-value storage). It then runs the privacy-gated setup of the PP SDK, device
 * identity and event tracking, and hands the remaining start-up work to ColdLaunchMgr. The APM,
 * HTTP, Umeng, ad platform and user registration initializers are not called from init, so their
 * order is left to their callers. A lazily created session id and a synchronized counter feed the
 * tracker's dynamic properties, and two nested objects give the ad manager its fixed platform and
 * reward-video settings.
 */
package com.torbedor.tv.init

import ad.channel.AdConfigHolder
import ad.channel.ChannelAdPlatform
import ad.config.RewardVideoConfig
import ad.config2.AdCfgBundle
import ad.config2.MiniProgram
import ad.config2.PlacementCfg
import ad.core2.SspAdManager
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import app.runtime.SdkDelegate
import com.apm.insight.log.VLog
import com.zalnera.sdk.pplibrary.common.PpSdkConfig
import com.umeng.commonsdk.UMConfigure
import com.torbedor.app.PrivacyConfirm
import com.torbedor.app.account.api.IAccount
import com.torbedor.app.account.api.account
import com.torbedor.app.analytics.SensorEventConfig
import com.torbedor.app.analytics.SensorEventTracker
import com.torbedor.app.cold.launch.ColdLaunchMgr
import com.torbedor.app.device.api.device
import com.torbedor.app.host.api.host
import com.torbedor.app.identity.IdentityInitHelper
import com.torbedor.app.identity.imei.IMEIHelper
import com.torbedor.app.identity.oaid.OAIDHelper
import com.torbedor.app.net.OkHttpConfig
import com.torbedor.app.net.convertMapToParams
import com.torbedor.app.net.api.IHttp
import com.torbedor.app.net.api.http
import com.torbedor.app.track.ITracker
import com.torbedor.mmkvstore.KVStorage
import com.torbedor.readBasics.net.network.NetworkClient
import com.torbedor.tv.SensorTrack
import com.torbedor.tv.main.api.IMainProvider
import com.torbedor.tv.provider.MainProviderObj
import com.torbedor.tv.toufang.guiyin.TFReporter
import com.torbedor.utils.APPUtil
import com.torbedor.utils.AppLifecycleManager
import com.torbedor.utils.ContextUtils
import com.torbedor.utils.LOG
import com.torbedor.utils.PATH
import com.torbedor.utils.SHA256
import com.torbedor.utils.config.CommonConfig
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.bouncycastle.asn1.cmc.CMCStatus
import org.json.JSONObject
import apm.ApmConfig
import apm.ApmSdk

/**
 * 总体的SDK 初始化控制
 */
object AppInitializer {

    const val TASK_APM_INIT = "apm_sdk_init"
    const val TASK_UM_INIT = "um_sdk_init"
    const val TASK_LOAD_IDENTITY_SO = "load_identity_library"
    const val TASK_IDENTITY_INIT = "identity_init"
    const val TASK_HTTP_INIT = "network_init"
    const val TASK_ACCOUNT_REGISTER = "account_register"

    /**
     * Set on the first init call so that later calls return at once; volatile so a value written
     * on one thread is seen by another calling init.
     */
    @Volatile
    private var initialized = false
    /**
     * Volatile so that an id written inside the lock is seen by threads that read it without
     * taking the lock.
     */
    @Volatile
    var sessionId: String? = null
        get() {
            // Created on first read: the getter checks for null or empty, locks
            // sessionIdBlockObject, and checks again so that two racing threads create only one
            // id, then returns whatever createSessionId stored.
            if (TextUtils.isEmpty(field)) {
                synchronized(
                    sessionIdBlockObject
                ) {
                    if (TextUtils.isEmpty(field)) {
                        createSessionId()
                    }
                }
            }
            return field
        }
        private set

    private val sessionIdBlockObject = Any()
    /**
     * Counter behind increment_id in the tracking properties; it is only read and advanced inside
     * the synchronized getIncrementIdAndIncrement.
     */
    private var incrementId = 0
    val appKey: String = "YOUR_PP_APP_KEY"
    val appSecret: String = "YOUR_PP_APP_SECRET"

    /**
     * Locks on the AppInitializer object and returns the value before advancing it, so the first
     * call gives "0", the next "1", and so on.
     */
    @Synchronized
    fun getIncrementIdAndIncrement(): String {
        return (incrementId++).toString()
    }

    /**
     * Hashes a random UUID joined with the current time in milliseconds; if hashing throws, the
     * unhashed joined string is used instead, so the id is not left empty. It writes through the
     * private setter.
     */
    private fun createSessionId() {
        sessionId = try {
            SHA256.getSHA256(
                UUID.randomUUID().toString() + System.currentTimeMillis()
            )
        } catch (e: Exception) {
            UUID.randomUUID().toString() + System.currentTimeMillis()
        }
    }

    /**
     * 程序入口
     */
    fun init(app: Application) {
        if (initialized) {
            return
        }
        initialized = true
        // Goes first because later code, such as pageInit unregistering itself, reads the context
        // back from ContextUtils.
        ContextUtils.init(app)
        initLog()
        initAppLifecycle(app)
        initPath()
        // Build constants must be in place before initDevice, which reads APPUtil.IS_DEBUG.
        initBuildConfig()
        KVStorage.init(app)
        // Until the user accepts the privacy dialog, the PP SDK, device identity and tracking stay
        // off, while the account is initialised either way.
        if(PrivacyConfirm.isAgreePrivacyDialog) {
            initPP(app, true)
        }
        if(PrivacyConfirm.isAgreePrivacyDialog) {
            initDevice(app)
        }
        // 账户初始化
        account().init()
        if(PrivacyConfirm.isAgreePrivacyDialog) {
            initTrack(app)
        }

        // 初始化启动任务
        ColdLaunchMgr.start(
            ColdLaunchInitTask(app)
        )
    }



    private fun initPath() {
        PATH.FOLDER_NAME = "iReader"
    }

    private fun initLog() {
        LOG.init(false)
        // Each LOG message is also sent to VLog at the matching level; a level not matched below
        // falls through to VLog.w.
        LOG.setLogMonitor { tag, msg, level ->
            if (level == LOG.LEVEL.DEBUG) {
                VLog.d(tag, msg)
            } else if (level == LOG.LEVEL.ERROR) {
                VLog.e(tag, msg)
            } else if (level == LOG.LEVEL.VERBOSE) {
                VLog.v(tag, msg)
            } else if (level == LOG.LEVEL.INFO) {
                VLog.i(tag, msg)
            } else {
                VLog.w(tag, msg)
            }
        }
    }

    /**
     * Hard-wires the identity and version values read from APPUtil; the same application id,
     * version code and inner version are repeated as literals in initTrack, so a change here must
     * be made there too.
     */
    private fun initBuildConfig() {
        APPUtil.APPLICATION_ID = "com.app.fengyiFree"
        APPUtil.PLGUIN_API_VERSION = 7720200
        APPUtil.VERSION_CODE = 10010
        APPUtil.VERSION_NAME = "1.0.0.1"
        APPUtil.INNER_VERSION_CODE = "101000011"
        APPUtil.IS_DEBUG = false
        APPUtil.IS_TOUFANG = false
        APPUtil.VERSION_MINE = 105.0
        APPUtil.VERSION_BOOKSTORE = 107.0
        APPUtil.VERSION_BOOKSHELF = 107.0
        APPUtil.VERSION_READER = 110.0
        APPUtil.VERSION_BOOKDETAILS = 104.0
        APPUtil.VERSION_SEARCH = 104.0
        APPUtil.VERSION_FIND = 101.0
        APPUtil.IS_DG_CONFIG = false
        APPUtil.CUSTOMER_ID = "118982"
        PATH.FOLDER_NAME = "iReader"
    }

    /**
     * The lifecycle manager is initialised with the app before a listener is registered on it,
     * while pageInit is registered directly on the Application.
     */
    private fun initAppLifecycle(app: Application) {
        AppLifecycleManager.getInstance().init(app)
        app.registerActivityLifecycleCallbacks(pageInit)
        AppLifecycleManager.getInstance().register(AppLifecycleListener())
    }

    /**
     * One-shot callback: on the first created activity it resets the ad manager, unregisters
     * itself and drops its reference, so later activities trigger nothing. It is nullable only so
     * it can be cleared, and it is non-null when initAppLifecycle registers it.
     */
    private var pageInit: Application.ActivityLifecycleCallbacks? = object: Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            initOnPage()
            ContextUtils.getContext().unregisterActivityLifecycleCallbacks(this)
            pageInit = null
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }

    }

    /**
     * Runs once per process, from pageInit, when the first activity is created.
     */
    private fun initOnPage() {
        SspAdManager.reset(true)
    }

    /**
     * 初始化APM
     */
    internal fun initApm(app: Application) {
        // Set first so that the values are in place when ApmSdk.init runs.
        ApmConfig.versionCode = 10010L
        ApmConfig.versionName = "1.0.0.1"
        ApmConfig.appId = "YOUR_APM_APP_ID"
        ApmConfig.appKey = "YOUR_APM_APP_KEY"
        ApmSdk.init(app)
    }


    fun registerUser() {
        // Runs registerUserTask on the IO dispatcher in GlobalScope, so the call returns at once
        // and the work is not tied to any screen's lifetime.
        GlobalScope.launch(Dispatchers.IO) {
            registerUserTask()
        }
    }

    /**
     * Hands the identity helper the IMEIs and OAID stored by earlier runs (empty strings when
     * nothing is stored), plus callbacks for network, signing and privacy. It then refreshes the
     * stored IMEIs, starts the OAID lookup and starts the TFReporter loop.
     */
    fun initDevice(app: Application) {
        IdentityInitHelper.init(app, APPUtil.IS_DEBUG, true, CommonConfig.getString(
            "key_cartoon_imei_1", ""
        ), CommonConfig.getString(
            "key_cartoon_imei_2", ""
        ), CommonConfig.getString(
            "sp_key_miithelper_oaid", ""
        ), object: IdentityInitHelper.IdentityCallback {
            override fun isAllowNetConnect(): Boolean {
                return true
            }
            override fun isNetValid(): Boolean {
                return true
            }
            override fun tfReporter(operationType: Int) {}
            // Ignores the incoming map and returns a fresh one filled with the app's common URL
            // parameters.
            override fun addParam(param: Map<String, String>?): Map<String, String> {
                val params = linkedMapOf<String, String>()
                http().appendUrlParams(params = params)
                return params
            }
            override fun addSignHeaderParam(
                path: String,
                postData: Map<String, String>?,
                queryParams: Map<String, String>?
            ): Map<String, String>? {
                // Returns null when no main provider is registered; otherwise the signature covers
                // the path, the query parameters and the converted post data.
                return IMainProvider.insOrNull()?.getSignHeaders(path, queryParams, postData.convertMapToParams(false, true))
            }
            override fun getBaseUrl(): String {
                return http().getHostPath()
            }
            override fun isAgreePrivacy(): Boolean {
                return PrivacyConfirm.isAgreePrivacyDialog
            }
            // Exceptions and messages reported by the helper are dropped.
            override fun captureException(throwable: Throwable) {
            }
            override fun captureMessage(message: String) {
            }
        })
        // Only non-empty IMEIs overwrite the stored values, so an empty read keeps the previous
        // one, and a report is sent when at least one IMEI is present. Any exception here is
        // swallowed, so the OAID setup and the report loop below still run.
        try {
            IMEIHelper.initIMEI()
            if (!TextUtils.isEmpty(IMEIHelper.getIMEI())) {
                CommonConfig.setString(
                    "key_cartoon_imei_1",
                    IMEIHelper.getIMEI()
                )
            }
            if (!TextUtils.isEmpty(IMEIHelper.getIMEI_2())) {
                CommonConfig.setString(
                    "key_cartoon_imei_2",
                    IMEIHelper.getIMEI_2()
                )
            }
            if (!TextUtils.isEmpty(IMEIHelper.getIMEI()) || !TextUtils.isEmpty(
                    IMEIHelper.getIMEI_2()
                )
            ) {
                TFReporter.report(4)
            }
        } catch (e: Exception) {

        }
        OAIDHelper.initOAID(OaidCallback())
        TFReporter.tfReportLoop()
    }


    /**
     * 初始化网络框架
     */
    internal fun initSDK_Http(app: Application) {
        // The client's base URL is the same host path that the identity helper gets from http().
        NetworkClient.init(app, host().isDebug())
        NetworkClient.getInstance().setBaseUrl(http().getHostPath())

        val cf = OkHttpConfig().apply {
            enableLog = false
            logTag = "net_tag"
            onAppendP(AppendParamsHandler)
            onSignHeaders { url, params, header ->
                val uri = Uri.parse(url)
                header.appendHeaders(
                    MainProviderObj.getSignHeaders(
                        uri.path ?: "",
                        uri.queryParameterNames?.associateWith { uri.getQueryParameter(it) } ?: linkedMapOf(),
                        params.convertMapToParams(),
                        url.startsWith(http().getHostPath(IHttp.Host.EVA))
                    )
                )
            }
            onLog(LogHandler)
        }
        OkHttpConfig.init(cf)
    }


    /**
     * The completion callback only logs the message; the success flag is not read, and the privacy
     * flag is passed straight through.
     */
    fun initPP(app: Application, isAgreePrivace: Boolean){
        PpSdkConfig.init(app, appKey, appSecret, "0.0", "0.0", "0.0", { succ, msg ->
            LOG.i("Tag+ " + CMCStatus.success + "  nitComplete: " + msg)
        }, "", isAgreePrivace)
    }

    /**
     * 初始化xEvent上报
     */
    fun initTrack(app: Application) {
        // Event collection and the device-id cache follow the privacy answer, the two listed
        // events are disabled, and flushInterval is 6000.
        SensorEventTracker.init(app, SensorEventConfig(
            SENSOR_SERVER_URL,
            enableLog = false,
            disableActivities = listOf(
                "dev_Get_Up_Lt",
                "\$SignUp"
            ),
            flushInterval = 6000,
            isFirstTimeRun = PrivacyConfirm.isAgreePrivacyDialog,
            enableDeviceIdCache = PrivacyConfirm.isAgreePrivacyDialog
        ))
        // Fixed properties, attached once at registration.
        SensorEventTracker.registerSuperProperties(JSONObject().apply {
            put("\$project", "fengyimovie_app")
            put("version_code", "10010")
        })
        // The device service is fetched once and captured by the lambda below.
        val device = device()
        SensorEventTracker.registerDynamicSuperProperties {
            // Built anew each time the tracker calls the lambda, so the login state and session id
            // are current and increment_id advances on every call. org.json drops a key on put
            // when its value is null, and removeNullValue then drops empty strings, so neither
            // kind of value reaches the event.
            JSONObject().apply {
                put("\$os", "Android")
                put("channel_id", host().getChannelId())
                put("is_login", account().status == IAccount.AccountStatus.LOGIN)
                put("device_id", device.getDeviceId(true))
                put("app_platform", "501611")
                put("inner_version", "101000011")
                put("oaid", device.getOaId(true))
                put("android_id", device.getAndroidId(true))
                put("\$app_id", "com.app.fengyiFree")
                put("app_id", "com.app.fengyiFree")
                put("brand", Build.BRAND)
                put("session_id", sessionId)
                put("increment_id", getIncrementIdAndIncrement())
                put("imei", IMEIHelper.getIMEI())
                put("imei_v2", IMEIHelper.getIMEI_2())
                removeNullValue(this) //去空字段
            }
        }
        //注册初始化的登录, 埋点逻辑
        ITracker.registerTracker(SensorTrack)
    }

    fun initUmeng(app: Application){
        // Does nothing until privacy is accepted; preInit runs before init, and both get the same
        // key and channel text.
        if (!PrivacyConfirm.isAgreePrivacyDialog) {
            return
        }
        UMConfigure.preInit(app, "YOUR_UMENG_APP_KEY", "渠道信息")
        UMConfigure.init(app, "YOUR_UMENG_APP_KEY", "渠道信息", UMConfigure.DEVICE_TYPE_PHONE, "")
    }

    internal fun initSDK_CYAD(app: Application) {
        // Sets the channel platform as SdkDelegate's delegate, then starts the ad manager with no
        // no-reward positions, RewardVideoConfigImpl for gift videos and ZYAdConfigImpl for
        // platform settings.
        SdkDelegate.getInstance().setDelegate(ChannelAdPlatform())
        SspAdManager.init(
            app,
            AdConfigHolder.AdConfigBuilder().withAllNoRewardPos(null)
                .withGiftVideoConfig(RewardVideoConfigImpl)
                .withAdConfig(ZYAdConfigImpl).build()
        )
    }

    /**
     * Only the ZY ad platform is enabled, with its reward video; the other platforms report
     * unsupported and have empty app ids.
     */
    object ZYAdConfigImpl : AdConfigHolder() {
        init {
            // What this holder does not override comes from the library's defaults (the splash's
            // wrong-touch switch, ...), as for a holder the builder makes.
            setAdConfig(sDefaultConfig)
        }

        override fun isAgreePrivacy(): Boolean {
            return PrivacyConfirm.isAgreePrivacyDialog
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

        // The ZY platform's own (API) reward video.
        override fun isSupportCyApiRewardVideo(): Boolean {
            return true
        }

        override fun isSupportHwAd(): Boolean {
            return false
        }

        override fun isSupportQuTouTiaoAd(): Boolean {
            return false
        }

        /**
         * Reports every source as initialised.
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

        /**
         * A constant, not the OAID gathered by initDevice.
         */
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
         * Accepts every placement, whatever the source.
         */
        override fun isValid(cfg: PlacementCfg?, source: String?): Boolean {
            return true
        }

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

        /**
         * Ad events the library asks to track are dropped, as are the link lists passed to
         * openUrlByOutWeb below.
         */
        override fun trackSensorEvent(eventName: String?, properties: JSONObject?) {

        }

        override fun openUrlByOutWeb(clickLinks: ArrayList<String>?) {

        }
    }

    /**
     * No position counts as a reward position, nothing is preloaded, default code ids are empty,
     * and the gift config passed in is ignored.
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

    /**
     * Deletes keys whose value is an empty string, going through the iterator so the object is not
     * changed behind it. Numbers and booleans stay, so {"imei":"", "is_login":false} becomes
     * {"is_login":false}. A key that throws on read is logged and kept.
     */
    internal fun removeNullValue(properties: JSONObject) {
        val i = properties.keys()
        while (i.hasNext()) {
            val k = i.next()
            try {
                val obj = properties[k]
                if (obj is String && TextUtils.isEmpty(obj)) {
                    i.remove()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
