package com.torbedor.drama.mine.api

import com.torbedor.router.api.IProvider
import com.torbedor.router.api.Router
import org.json.JSONObject

/** The "mine" tab's module (a plugin): told when its tab is clicked, with the page's track data. */
interface IMineProvider : IProvider {
    fun clickMineTab(viewTrack: JSONObject?)
}

const val MINE_PATH = "/plugin/pluginwebdiff_tv_mine/mine/provider"

/** The mine module; throws when its plugin is not loaded. */
fun mine(): IMineProvider = Router.getInstance().getProvider(MINE_PATH) as IMineProvider
