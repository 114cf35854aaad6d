package com.torbedor.app.net

import com.torbedor.app.net.api.HttpResponse
import com.torbedor.app.net.api.IFetchRequest
import com.torbedor.app.net.api.IHttpFetcher
import com.torbedor.router.annotation.Route
import okhttp3.Request

/** GETs the request's url with the app's client and hands the response to the request's handler. */
@Route(path = "/main/net/fetcher")
class HttpFetcher : IHttpFetcher {
    override fun fetch(request: IFetchRequest): Any? {
        val call = OkHttpConfig.client().newCall(Request.Builder().url(request.url).get().build())
        return call.execute().use { response ->
            val body = response.body
            request.handler.handle(HttpResponse(response.code, body?.bytes(), body?.contentType()?.charset()))
        }
    }
}
