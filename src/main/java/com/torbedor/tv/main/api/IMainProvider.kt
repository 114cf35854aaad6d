package com.torbedor.tv.main.api

import com.torbedor.router.api.IProvider
import com.torbedor.router.api.Router

/** What the main module offers the others: the sign headers of requests to the app's server. */
interface IMainProvider : IProvider {

    fun getSignHeaders(path: String, queryParams: Map<String, String?>?, params: String): Map<String, String>

    companion object {
        const val PATH = "/main/provider"

        fun insOrNull(): IMainProvider? = Router.getInstance().getProvider(PATH) as? IMainProvider
    }
}
