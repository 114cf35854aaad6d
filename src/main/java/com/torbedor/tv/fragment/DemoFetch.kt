package com.torbedor.tv.fragment

import com.torbedor.app.net.api.HttpResponse
import com.torbedor.app.net.api.IFetchHandler
import com.torbedor.app.net.api.IFetchRequest

/** The demo page's fetch: a plain GET of url. */
data class DemoFetchRequest(override val url: String, override val handler: IFetchHandler) : IFetchRequest

/** Hands the demo page the response as it came. */
object DemoFetchHandler : IFetchHandler {
    override fun handle(response: HttpResponse): Any = response
}
