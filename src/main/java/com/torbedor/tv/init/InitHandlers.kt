package com.torbedor.tv.init

import com.torbedor.app.account.api.account
import com.torbedor.app.identity.oaid.OAIDHelper
import com.torbedor.app.net.OkHttpConfig
import com.torbedor.app.net.api.http
import com.torbedor.app.track.ITracker
import com.torbedor.utils.AppLifecycleManager
import com.torbedor.utils.LOG
import com.torbedor.utils.config.CommonConfig

/** Where tracked events are sent: the sensor path on the app's server. */
val SENSOR_SERVER_URL: String
    get() = http().getHostPath() + "/sensor/sa"

/** Gives every OkHttp request the common url params. */
object AppendParamsHandler : OkHttpConfig.AppendParams {
    override fun append(params: MutableMap<String, String>) {
        http().appendUrlParams(params = params)
    }
}

/** Writes the OkHttp log to the app's log. */
object LogHandler : OkHttpConfig.Logger {
    override fun log(tag: String, msg: String) {
        LOG.D(tag, msg)
    }
}

/** Tracks the app coming to the foreground and going to the background. */
class AppLifecycleListener : AppLifecycleManager.LifecycleListener {
    override fun onForeground() {
        ITracker.track("\$AppStart")
    }

    override fun onBackground() {
        ITracker.track("\$AppEnd")
    }
}

/** Keeps the OAID for the next launch and puts it into the url params. */
class OaidCallback : OAIDHelper.Callback {
    override fun onSuccess(oaid: String) {
        CommonConfig.setString("sp_key_miithelper_oaid", oaid)
        http().updateUrlParams()
    }

    override fun onFail(msg: String) {
        LOG.D("oaid", "no oaid: $msg")
    }
}

/** Registers a visitor account when none is stored. */
suspend fun registerUserTask() {
    account().register()
}
