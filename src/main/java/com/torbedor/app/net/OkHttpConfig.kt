/*
 * Holds the per-request hooks of the app's single OkHttp client. Callers build an OkHttpConfig,
 * register handlers with onAppendP, onSignHeaders and onLog, and pass it to init. The client's one
 * interceptor reads the current config on every request, so init takes effect whether it is called
 * before or after the client is first used. For each request the interceptor first adds the common
 * query params, then asks the sign handler for headers over the resulting url and form fields, and
 * then logs the call.
 */
package com.torbedor.app.net

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import java.util.concurrent.TimeUnit

/**
 * How the app's OkHttp client treats every request: common params appended to the url, sign
 * headers added, and the traffic logged. init replaces the client's settings.
 */
class OkHttpConfig {

    /** Adds the common params (already url-encoded) for a request. */
    fun interface AppendParams {
        fun append(params: MutableMap<String, String>)
    }

    /** Takes the log lines of the client. */
    fun interface Logger {
        fun log(tag: String, msg: String)
    }

    /** The headers a sign handler adds to the request. */
    class SignHeaders internal constructor() {
        /**
         * Filled by the sign handler; a repeated key replaces the earlier value, and insertion
         * order is the order the headers are applied in.
         */
        internal val headers = linkedMapOf<String, String>()

        fun appendHeaders(map: Map<String, String>?) {
            map?.let { headers.putAll(it) }
        }
    }

    var enableLog = false
    var logTag = "OkHttp"
    private var appendParams: AppendParams? = null
    private var signHeaders: ((url: String, params: Map<String, String>?, header: SignHeaders) -> Unit)? = null
    private var logger: Logger? = null

    fun onAppendP(handler: AppendParams) {
        appendParams = handler
    }

    fun onSignHeaders(handler: (url: String, params: Map<String, String>?, header: SignHeaders) -> Unit) {
        signHeaders = handler
    }

    fun onLog(handler: Logger) {
        logger = handler
    }

    private class ConfigInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            // Read once per request, so a concurrent init cannot mix two configs within one
            // request.
            val cf = config
            var request = chain.request()
            cf.appendParams?.let { handler ->
                val extra = linkedMapOf<String, String>()
                handler.append(extra)
                val url = request.url.newBuilder()
                // A param already on the url is not overridden: for a url with ?p1=x and a common
                // p1, x stays.
                extra.forEach { (k, v) ->
                    if (request.url.queryParameter(k) == null) url.addEncodedQueryParameter(k, v)
                }
                request = request.newBuilder().url(url.build()).build()
            }
            cf.signHeaders?.let { handler ->
                val form = request.body as? okhttp3.FormBody
                // Only form bodies give params to the signer; GET requests and other body types
                // pass null.
                val params = form?.let { body -> (0 until body.size).associate { body.name(it) to body.value(it) } }
                val headers = SignHeaders()
                // The handler sees the url with the common params already added.
                handler(request.url.toString(), params, headers)
                val builder = request.newBuilder()
                // header() replaces any same-named header the request already had.
                headers.headers.forEach { (k, v) -> builder.header(k, v) }
                request = builder.build()
            }
            // Logging needs both enableLog and a logger; if either is missing, nothing is logged.
            val log = cf.logger.takeIf { cf.enableLog }
            log?.log(cf.logTag, "--> ${request.method} ${request.url}")
            val start = System.nanoTime()
            // If the network call throws, the exception propagates and the response line is not
            // logged.
            val response = chain.proceed(request)
            log?.log(cf.logTag, "<-- ${response.code} ${request.url} (${TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start)}ms)")
            return response
        }
    }

    companion object {
        @Volatile
        private var config = OkHttpConfig()

        /**
         * Built on first use and never rebuilt; init only swaps the config that the interceptor
         * reads.
         */
        private val okHttpClient: OkHttpClient by lazy {
            // The 15 s connect and read timeouts apply to every request made through client().
            OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(ConfigInterceptor())
                .build()
        }

        @JvmStatic
        fun init(cf: OkHttpConfig) {
            config = cf
        }

        /** The app's client; it reads the settings of the latest init on every request. */
        @JvmStatic
        fun client(): OkHttpClient = okHttpClient
    }
}
