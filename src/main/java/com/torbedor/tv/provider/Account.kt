/*
 * Keeps the current account as an in-memory AccountData read from a named key-value store, and
 * exposes it through IAccount properties that map stored integer codes to enums. init loads the
 * stored account once. register creates a visitor account over HTTP when no account exists, and
 * onLogin and onLogout rewrite the stored fields. After replacing data, these paths call
 * http().updateUrlParams(), and updateUrlParams(params) supplies the account's non-empty ids as
 * request parameters.
 */
package com.torbedor.tv.provider

import android.content.SharedPreferences
import com.torbedor.app.PrivacyConfirm
import com.torbedor.app.account.api.ACCOUNT_PATH
import com.torbedor.app.account.api.IAccount
import com.torbedor.app.analytics.SensorEventTracker
import com.torbedor.app.net.api.Method
import com.torbedor.app.net.api.http
import com.torbedor.app.net.api.httpGeneric
import com.torbedor.app.net.param
import com.torbedor.mmkvstore.KVStorage
import com.torbedor.router.annotation.Route
import com.torbedor.tv.EvaApplication
import com.torbedor.tv.init.AppInitializer
import com.torbedor.tv.init.URL
import com.torbedor.tv.toufang.HoistManager
import com.torbedor.tv.toufang.guiyin.TFReporter
import com.torbedor.utils.LOG
import com.torbedor.utils.db.SPHelperTemp
import org.json.JSONException
import org.json.JSONObject
import kotlin.coroutines.cancellation.CancellationException

@Route(path = ACCOUNT_PATH)
object Account : KVStorage(), IAccount {
    /**
     * This is set before anything is loaded, so repeated init calls return early. The volatile
     * keeps the flag visible across threads.
     */
    @Volatile
    @JvmField
    var initialized = false
    /**
     * Null until a stored account is read or a visitor is registered. The name, nick and token
     * getters then fall back to an empty string, and the enum getters fall back to NONE.
     */
    @JvmField
    var data: AccountData? = null
    const val MMKV_CONFIG_NAME = "account_config"
    @JvmField
    val sp = obtainSP(MMKV_CONFIG_NAME)

    /**
     * Hands the block a fresh editor for the account store and commits all of its writes in one
     * doCommit call afterward.
     */
    private fun editor(block: (SharedPreferences.Editor) -> Unit) {
        val editor = obtainEditor(MMKV_CONFIG_NAME)
        block(editor)
        doCommit(editor, true)
    }

    // Only non-empty values are added to the url params
    private fun MutableMap<String, String>.putIfNotEmpty(target: String, content: String?) {
        // A null or empty value leaves the key out entirely. Any other value is passed through
        // param() before being put.
        content?.takeIf { it.isNotEmpty() }?.let {
            put(target, param(it))
        }
    }

    /**
     * register writes code 1, onLogin writes 2 and onLogout writes 3. Any other code, including
     * null data, maps to NONE.
     */
    override val status: IAccount.AccountStatus
        get() = when (data?.status) {
            1 -> IAccount.AccountStatus.VISIT
            2 -> IAccount.AccountStatus.LOGIN
            3 -> IAccount.AccountStatus.LOGOUT
            else -> IAccount.AccountStatus.NONE
        }

    override val name: String get() = data?.user_id ?: ""
    override val nick: String get() = data?.name ?: ""
    override val avatar: String get() = TODO("Not yet implemented")
    /**
     * onLogin stores loginby 1 only for phone logins, and onLogout stores 0. Codes outside 1 to 4
     * map to NONE.
     */
    override val loginBy: IAccount.AccountLoginBy
        get() = when (data?.loginBy) {
            1 -> IAccount.AccountLoginBy.PHONE
            2 -> IAccount.AccountLoginBy.WX
            3 -> IAccount.AccountLoginBy.QQ
            4 -> IAccount.AccountLoginBy.DY
            else -> IAccount.AccountLoginBy.NONE
        }
    override val bindPhone: String
        get() = TODO("Not yet implemented")
    override val bindWX: String
        get() = TODO("Not yet implemented")
    override val bindQQ: String
        get() = TODO("Not yet implemented")
    override val bindDY: String
        get() = TODO("Not yet implemented")
    override val token: String
        get() = data?.zysid ?: ""

    override fun <T> getExtra(key: String): T {
        TODO("Not yet implemented")
    }

    override fun <T> setExtra(key: String, value: T) {
        TODO("Not yet implemented")
    }

    override fun init(): String {
        // Second and later calls return the current name without rereading the store.
        if (initialized) return name
        initialized = true
        LOG.D("account_local", "初始化本地账号")
        val accountData = readLocalAccountData(sp)
        // When nothing is stored, data and the URL params stay unchanged.
        accountData?.let {
            data = it
            http().updateUrlParams()
        }
        return name
    }

    @Throws(JSONException::class)
    override fun onLogin(json: JSONObject) {
        // getString throws JSONException when the key is missing, so a response without user_id
        // aborts here before anything is tracked or stored.
        LOG.D("account_login", "保存登录账号信息 账号为：${json.getString("user_id")}")
        SensorEventTracker.login(json.getString("user_id") ?: "")
        // Before privacy consent, a login also sets the net warning flag and runs the three
        // deferred AppInitializer steps.
        if (!PrivacyConfirm.isAgreePrivacyDialog) {
            SPHelperTemp.getInstance().setBoolean("net_warn_key",true)
            AppInitializer.initTrack(EvaApplication.evaApplication)
            AppInitializer.initDevice(EvaApplication.evaApplication)
            AppInitializer.initUmeng(EvaApplication.evaApplication)
        }
        editor {
            it.putInt("status", 2)
            it.putString("zyeid", json.getString("zyeid"))
            it.putString("zysid", json.getString("zysid"))
            it.putString("user_id", json.getString("user_id"))
            it.putString("name", json.getString("name"))
            it.putInt("age", json.optInt("age", 0))
            it.putInt("sex", json.optInt("sex", 0))
            it.putInt("age", json.optInt("age", 0))
            // Only a phone login writes loginby. Other logins keep whatever value was stored
            // before.
            val loginBy = json.optBoolean("isPhoneLogin", false)
            when (loginBy) {
                false -> {}
                true -> it.putInt("loginby", 1)
            }
        }
        // Data is reloaded from the store so that it matches what was just committed.
        this.data = readLocalAccountData(sp)
        http().updateUrlParams()
        TFReporter.report(2)
    }

    override fun onLogout(destroy: Boolean) {
        LOG.D("account_login", "移除登录账号信息 账号为：${data?.user_id}")
        editor {
            it.putInt("status", 3)
            // 登录方式
            it.putInt("loginby", 0)
            // 昵称
            it.putString("name", null)
            // 头像
            it.putString("avatar", null)
            it.putString("zysid", null)
            // 登录用户
            it.putString("user_id", null)
            it.putString("zyeid", null)
        }
        // Data is reloaded from the store rather than cleared directly, so its value depends on
        // what the store still yields.
        data = readLocalAccountData(sp)
        http().updateUrlParams()
    }

    override suspend fun register() {
        if (!initialized) {
            init()
        }
        // Registration runs only when no account data exists after init.
        if (data != null) {
            return
        }
        try {
            LOG.D("account_visitor", "注册账号")
            // app_id and device_no are copied from the current URL params p29 and p1. A failure
            // raised by getOrThrow lands in the catch below and leaves data null.
            data = httpGeneric<AccountData>(URL.URL_PATH_GET_VISITOR) {
                setParams(
                    mutableMapOf(
                        "app_id" to http().getUrlParam("p29"),
                        "device_no" to http().getUrlParam("p1")
                    )
                )
                setMethod(Method.POST)
            }.getOrThrow()
            http().updateUrlParams()
            data?.let {
                SensorEventTracker.login(it.user_id)
                LOG.I("account_visitor", "${it}")
                // Stores status 1 with the response's zyeid and user_id, under a fixed visitor
                // name.
                editor {
                    it.putInt("status", 1)
                    it.putString("zyeid", data?.zyeid)
                    it.putString("user_id", data?.user_id)
                    it.putString("name", "游客")
                } //保存
                TFReporter.report(1)
                HoistManager.getVisitorId()
            }
            // The HTTP result is replaced by what was just stored.
            data = readLocalAccountData(sp)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            LOG.E("account_visitor", "账号注册失败", e)
        }
    }


    /**
     * Adds nothing when data is null.
     */
    override fun updateUrlParams(params: MutableMap<String, String>) {
        data?.run {
            params.putIfNotEmpty("zyeid", zyeid)
            params.putIfNotEmpty("zysid", zysid)
            params.putIfNotEmpty("usr", user_id)
        }
    }
}
