package com.torbedor.app.host.api

import com.torbedor.utils.APPUtil

/** The host app's build: its channel and whether it is a debug build. */
interface IHost {
    fun getChannelId(): String

    fun isDebug(): Boolean
}

fun host(): IHost = HostImpl

private object HostImpl : IHost {
    override fun getChannelId(): String = APPUtil.CUSTOMER_ID ?: ""

    override fun isDebug(): Boolean = APPUtil.IS_DEBUG
}
