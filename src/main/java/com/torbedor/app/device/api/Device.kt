package com.torbedor.app.device.api

import android.annotation.SuppressLint
import android.provider.Settings
import com.torbedor.app.identity.oaid.OAIDHelper
import com.torbedor.utils.ContextUtils
import com.torbedor.utils.config.CommonConfig
import java.util.UUID

/**
 * The device's ids and screen. The ids are read only with the user's consent (agreed): without
 * it they are "" unless already known.
 */
interface IDevice {
    /** This install's id, created at the first call with consent and kept. */
    fun getDeviceId(agreed: Boolean): String

    fun getOaId(agreed: Boolean): String

    fun getAndroidId(agreed: Boolean): String

    val displayWidth: Int
}

fun device(): IDevice = DeviceImpl

private object DeviceImpl : IDevice {

    private const val KEY_DEVICE_ID = "key_device_id"

    @Synchronized
    override fun getDeviceId(agreed: Boolean): String {
        val stored = CommonConfig.getString(KEY_DEVICE_ID, "") ?: ""
        if (stored.isNotEmpty() || !agreed) return stored
        val id = UUID.randomUUID().toString().replace("-", "")
        CommonConfig.setString(KEY_DEVICE_ID, id)
        return id
    }

    override fun getOaId(agreed: Boolean): String = if (agreed) OAIDHelper.getOAID() else ""

    @SuppressLint("HardwareIds")
    override fun getAndroidId(agreed: Boolean): String {
        if (!agreed) return ""
        return Settings.Secure.getString(ContextUtils.getContext().contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }

    override val displayWidth: Int
        get() = ContextUtils.getContext().resources.displayMetrics.widthPixels
}
