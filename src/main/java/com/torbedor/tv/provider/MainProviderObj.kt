package com.torbedor.tv.provider

import com.torbedor.app.net.convertMapToParams
import com.torbedor.router.annotation.Route
import com.torbedor.tv.main.api.IMainProvider
import com.torbedor.utils.MD5

/**
 * Signs requests to the app's server: "timestamp" (seconds) and "sign", the MD5 of the path, the
 * sorted query, the body params, the timestamp and the app's sign key. Requests to other hosts
 * get no sign headers.
 */
@Route(path = IMainProvider.PATH)
object MainProviderObj : IMainProvider {

    private const val SIGN_KEY = "YOUR_SIGN_KEY"

    override fun getSignHeaders(path: String, queryParams: Map<String, String?>?, params: String): Map<String, String> =
        getSignHeaders(path, queryParams, params, true)

    fun getSignHeaders(path: String, queryMap: Map<String, String?>?, params: String, isEva: Boolean): Map<String, String> {
        if (!isEva) return emptyMap()
        val timestamp = (System.currentTimeMillis() / 1000).toString()
        val text = listOf(path, queryMap.convertMapToParams(false, true), params, timestamp, SIGN_KEY).joinToString("\n")
        return linkedMapOf("timestamp" to timestamp, "sign" to MD5.getString(text.toByteArray()))
    }
}
