package com.torbedor.tv_store_api

import androidx.fragment.app.Fragment
import com.torbedor.router.api.IProvider
import com.torbedor.router.api.Router

/** The store tab's module (a plugin): told when its tab is clicked. */
interface IStoreProvider : IProvider {

    fun clickHomeStore(fragment: Fragment?)

    companion object {
        const val PATH = "/plugin/pluginwebdiff_tv_store/store/provider"

        /** Null when the store plugin is not loaded. */
        fun insOrNull(): IStoreProvider? = Router.getInstance().getProvider(PATH) as? IStoreProvider
    }
}
