package com.torbedor.tv.provider

import android.content.SharedPreferences

/**
 * The account as the server gives it and as it is stored (status 1 visitor, 2 logged in,
 * 3 logged out; loginBy 1 phone, 2 WeChat, 3 QQ, 4 Douyin).
 */
data class AccountData(
    var status: Int? = null,
    var loginBy: Int? = null,
    var user_id: String? = null,
    var name: String? = null,
    var zysid: String? = null,
    var zyeid: String? = null,
    var age: Int? = null,
    var sex: Int? = null
)

/** The stored account, or null when none was ever stored. */
fun readLocalAccountData(sp: SharedPreferences): AccountData? {
    if (!sp.contains("status")) return null
    return AccountData(
        status = sp.getInt("status", 0),
        loginBy = sp.getInt("loginby", 0),
        user_id = sp.getString("user_id", null),
        name = sp.getString("name", null),
        zysid = sp.getString("zysid", null),
        zyeid = sp.getString("zyeid", null),
        age = sp.getInt("age", 0),
        sex = sp.getInt("sex", 0)
    )
}
