/*
 * Sends one request to the app's server and turns its answer into a typed Result. The caller's
 * block configures an HttpRequestBuilder; httpGeneric resolves the url, then sends the params
 * through the shared client on the IO dispatcher, as a form for POST or as query params for GET.
 * It then unwraps the JSON envelope. A bad HTTP status, a non-zero code, unreadable JSON or a
 * parse error all end in Result.failure rather than being thrown to the caller.
 */
package com.torbedor.app.net.api

import com.alibaba.fastjson.JSON
import com.torbedor.app.net.OkHttpConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import org.json.JSONObject
import java.io.IOException

/** One request to the app's server: its params and method. */
class HttpRequestBuilder internal constructor(val url: String) {
    /**
     * Entries with null values are dropped when the request is built.
     */
    internal var params: Map<String, String?> = emptyMap()
    internal var method: Method = Method.GET

    fun setParams(params: Map<String, String?>) {
        this.params = params
    }

    fun setMethod(method: Method) {
        this.method = method
    }
}

/**
 * Requests url (a path is taken relative to the EVA host) from the app's server, whose answer is
 * {"code": 0, "msg": ..., "body": {...}}, and reads body as a T.
 */
suspend inline fun <reified T> httpGeneric(url: String, noinline block: HttpRequestBuilder.() -> Unit): Result<T> =
    httpGeneric(url, T::class.java, block)

suspend fun <T> httpGeneric(url: String, type: Class<T>, block: HttpRequestBuilder.() -> Unit): Result<T> =
    withContext(Dispatchers.IO) {
        runCatching {
            val builder = HttpRequestBuilder(url).apply(block)
            // Example: "user/info" and "/user/info" both become the EVA host + "/user/info"; full
            // http or https urls pass unchanged.
            val full = if (url.startsWith("http://") || url.startsWith("https://")) url
            else http().getHostPath() + (if (url.startsWith("/")) url else "/$url")
            val request = Request.Builder()
            if (builder.method == Method.POST) {
                val form = FormBody.Builder()
                builder.params.forEach { (k, v) -> if (v != null) form.add(k, v) }
                request.url(full).post(form.build())
            } else {
                val httpUrl = full.toHttpUrl().newBuilder()
                // addQueryParameter encodes the values; the interceptor then adds the common
                // params after them.
                builder.params.forEach { (k, v) -> if (v != null) httpUrl.addQueryParameter(k, v) }
                request.url(httpUrl.build()).get()
            }
            OkHttpConfig.client().newCall(request.build()).execute().use { response ->
                val text = response.body?.string() ?: ""
                if (!response.isSuccessful) {
                    throw IOException("http ${response.code}: $text")
                }
                val json = JSONObject(text)
                // A missing code reads as -1, so an answer without one counts as a failure.
                val code = json.optInt("code", -1)
                if (code != 0) {
                    throw IOException("code $code: ${json.optString("msg")}")
                }
                // A missing or non-object body is parsed as "{}".
                JSON.parseObject(json.optJSONObject("body")?.toString() ?: "{}", type)
            }
        }
    }
