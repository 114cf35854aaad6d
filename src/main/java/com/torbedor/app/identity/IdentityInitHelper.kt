package com.torbedor.app.identity

import android.app.Application
import com.torbedor.app.identity.imei.IMEIHelper
import com.torbedor.app.identity.oaid.OAIDHelper

/**
 * The device identity: the IMEIs and OAID known from earlier runs, and the host's answers on
 * consent, network and reporting that IMEIHelper and OAIDHelper follow. Runs once; only after the
 * user agreed to the privacy policy.
 */
object IdentityInitHelper {

    /** What the identity module asks of the host app. */
    interface IdentityCallback {
        fun isAllowNetConnect(): Boolean
        fun isNetValid(): Boolean
        fun tfReporter(operationType: Int)
        fun addParam(param: Map<String, String>?): Map<String, String>
        fun addSignHeaderParam(path: String, postData: Map<String, String>?, queryParams: Map<String, String>?): Map<String, String>?
        fun getBaseUrl(): String
        fun isAgreePrivacy(): Boolean
        fun captureException(throwable: Throwable)
        fun captureMessage(message: String)
    }

    @Volatile
    var callback: IdentityCallback? = null
        private set

    @Volatile
    var application: Application? = null
        private set

    /** Whether the IMEIs may be read from the phone (else only the cached ones are known). */
    var readImei = false
        private set

    @Synchronized
    fun init(app: Application, debug: Boolean, readImei: Boolean, imei1: String?, imei2: String?, oaid: String?,
             callback: IdentityCallback) {
        if (this.application != null) return
        this.application = app
        this.readImei = readImei
        this.callback = callback
        IMEIHelper.setCached(imei1, imei2)
        OAIDHelper.setCached(oaid)
    }

    /** True once init ran and the host says the user agreed. */
    internal fun isAgreed(): Boolean = callback?.isAgreePrivacy() == true

    internal fun capture(t: Throwable) {
        callback?.captureException(t)
    }
}
