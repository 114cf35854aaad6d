package com.torbedor.app.identity.oaid

import com.torbedor.app.identity.IdentityInitHelper

/**
 * The device's OAID (advertising id), as cached from an earlier run. The MSA library that reads it
 * from the system is not part of this build, so no new one is found. "" when unknown.
 */
object OAIDHelper {

    /** Told the OAID once it is known, or why there is none. */
    interface Callback {
        fun onSuccess(oaid: String)
        fun onFail(msg: String)
    }

    @Volatile
    private var oaid = ""

    internal fun setCached(value: String?) {
        oaid = value ?: ""
    }

    @JvmStatic
    fun getOAID(): String = oaid

    @JvmStatic
    fun initOAID(callback: Callback?) {
        when {
            !IdentityInitHelper.isAgreed() -> callback?.onFail("privacy not agreed")
            oaid.isNotEmpty() -> callback?.onSuccess(oaid)
            else -> callback?.onFail("no OAID service on this device")
        }
    }
}
