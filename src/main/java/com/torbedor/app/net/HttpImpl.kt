package com.torbedor.app.net

import android.net.Uri
import android.os.Build
import com.torbedor.app.PrivacyConfirm
import com.torbedor.app.account.api.account
import com.torbedor.app.device.api.device
import com.torbedor.app.net.api.IHttp
import com.torbedor.utils.APPUtil
import com.torbedor.utils.LOG

/**
 * The common url params: p1 device id, p2 channel, p3 inner version, p4 platform, p16 model,
 * p25 version code, p29 application id, then the account's ids. The EVA host is the system
 * property "com.torbedor.eva.host" when set, else a placeholder that resolves nowhere.
 */
internal object HttpImpl : IHttp {

    private const val PLATFORM = "501611"
    private const val DEFAULT_EVA_HOST = "https://eva.invalid"

    @Volatile
    private var urlParams: Map<String, String> = emptyMap()

    override fun updateUrlParams() {
        val params = linkedMapOf<String, String>()
        params["p1"] = param(device().getDeviceId(PrivacyConfirm.isAgreePrivacyDialog))
        params["p2"] = param(APPUtil.CUSTOMER_ID ?: "")
        params["p3"] = param(APPUtil.INNER_VERSION_CODE ?: "")
        params["p4"] = PLATFORM
        params["p16"] = param(Build.MODEL ?: "")
        params["p25"] = APPUtil.VERSION_CODE.toString()
        params["p29"] = param(APPUtil.APPLICATION_ID ?: "")
        try {
            account().updateUrlParams(params)
        } catch (e: Exception) {
            LOG.E("http", e)
        }
        urlParams = params
    }

    override fun getUrlParam(key: String): String {
        if (urlParams.isEmpty()) updateUrlParams()
        return urlParams[key]?.let { Uri.decode(it) } ?: ""
    }

    override fun appendUrlParams(params: MutableMap<String, String>) {
        if (urlParams.isEmpty()) updateUrlParams()
        params.putAll(urlParams)
    }

    override fun getHostPath(host: IHttp.Host): String = when (host) {
        IHttp.Host.EVA -> (System.getProperty("com.torbedor.eva.host") ?: DEFAULT_EVA_HOST).trimEnd('/')
    }
}
