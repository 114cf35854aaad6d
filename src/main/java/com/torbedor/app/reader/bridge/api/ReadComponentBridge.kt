package com.torbedor.app.reader.bridge.api

import com.torbedor.app.reader.bridge.ReaderPluginStandIn
import com.torbedor.router.api.IProvider
import com.torbedor.router.api.Router

/** The reader component, as the app's other parts call it. */
interface IReadComponentBridge : IProvider {
    fun openBook(bookId: Int)
}

const val READ_COMPONENT_BRIDGE_PATH = "/reader/bridge"

/** The registered reader component, else the reader plugin's stand-in (the plugin can't be had here). */
fun readComponentBridge(): IReadComponentBridge =
    Router.getInstance().getProvider(READ_COMPONENT_BRIDGE_PATH) as? IReadComponentBridge ?: ReaderPluginStandIn.INSTANCE
