package com.torbedor.app.net.api

import com.torbedor.app.net.HttpImpl

/**
 * The app's HTTP settings: the hosts its requests go to and the common url params every request
 * carries (device, channel, version and account ids), kept url-encoded.
 */
interface IHttp {

    enum class Host { EVA }

    /** Rebuilds the common params, e.g. after the account changed. */
    fun updateUrlParams()

    /** One common param, decoded; "" when absent. */
    fun getUrlParam(key: String): String

    /** Adds the common params (encoded) to params. */
    fun appendUrlParams(params: MutableMap<String, String>)

    /** Base URL of the host, without a trailing slash. */
    fun getHostPath(host: Host = Host.EVA): String
}

fun http(): IHttp = HttpImpl
