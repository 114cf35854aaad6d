package com.torbedor.app.account.api

import org.json.JSONObject

/**
 * The user's account: its state, profile and the ids that requests carry.
 */
interface IAccount {

    enum class AccountStatus { NONE, VISIT, LOGIN, LOGOUT }

    enum class AccountLoginBy { NONE, PHONE, WX, QQ, DY }

    val status: AccountStatus
    val name: String
    val nick: String
    val avatar: String
    val loginBy: AccountLoginBy
    val bindPhone: String
    val bindWX: String
    val bindQQ: String
    val bindDY: String
    val token: String

    fun <T> getExtra(key: String): T

    fun <T> setExtra(key: String, value: T)

    /** Loads the stored account; gives the account name. */
    fun init(): String

    fun onLogin(json: JSONObject)

    fun onLogout(destroy: Boolean)

    /** Registers a visitor account when none is stored. */
    suspend fun register()

    /** Adds the account's ids to the common url params. */
    fun updateUrlParams(params: MutableMap<String, String>)
}
