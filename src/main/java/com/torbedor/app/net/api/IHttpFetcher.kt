package com.torbedor.app.net.api

import com.torbedor.router.api.IProvider

/** What to fetch and how to turn the response into the result. */
interface IFetchRequest {
    val url: String
    val handler: IFetchHandler
}

/** Turns a finished response into the fetch result. */
interface IFetchHandler {
    fun handle(response: HttpResponse): Any?
}

/**
 * Fetches a URL with the app's HTTP client, on the calling thread; found through the router at
 * "/main/net/fetcher".
 */
interface IHttpFetcher : IProvider {
    fun fetch(request: IFetchRequest): Any?
}
