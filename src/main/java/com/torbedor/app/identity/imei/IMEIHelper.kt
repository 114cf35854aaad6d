package com.torbedor.app.identity.imei

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager
import com.torbedor.app.identity.IdentityInitHelper

/**
 * The phone's IMEIs (slot 1 and 2). initIMEI reads them when the user agreed, the phone-state
 * permission is granted and the system still gives them (before Android 10); else the cached ones
 * stay. "" when unknown.
 */
object IMEIHelper {

    @Volatile
    private var imei1 = ""

    @Volatile
    private var imei2 = ""

    internal fun setCached(first: String?, second: String?) {
        imei1 = first ?: ""
        imei2 = second ?: ""
    }

    @JvmStatic
    @SuppressLint("MissingPermission", "HardwareIds")
    fun initIMEI() {
        val app = IdentityInitHelper.application ?: return
        if (!IdentityInitHelper.readImei || !IdentityInitHelper.isAgreed() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return
        if (app.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) return
        try {
            val tm = app.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager ?: return
            tm.getImei(0)?.takeIf { it.isNotEmpty() }?.let { imei1 = it }
            tm.getImei(1)?.takeIf { it.isNotEmpty() }?.let { imei2 = it }
        } catch (e: Exception) {
            IdentityInitHelper.capture(e)
        }
    }

    @JvmStatic
    fun getIMEI(): String = imei1

    @JvmStatic
    fun getIMEI_2(): String = imei2
}
