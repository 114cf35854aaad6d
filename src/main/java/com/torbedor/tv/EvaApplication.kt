/*
 * Application subclass that records its attach time and a static instance in attachBaseContext,
 * hands the time to HoistManager, and sets up a PrefsManager and the router before onCreate runs.
 * onCreate then loads a native library, ignoring any failure, and runs the AppInitializer and
 * BrandTimeRange setup.
 */
package com.torbedor.tv

import android.app.Application
import android.content.Context
import com.qihoo360.replugin.RePlugin
import com.torbedor.router.annotation.Module
import com.torbedor.router.annotation.Modules
import com.torbedor.router.api.Router
import com.torbedor.tv.init.AppInitializer
import com.torbedor.tv.toufang.HoistManager
import core.PrefsManager
import brand.BrandTimeRange

@Module("eva")
@Modules(value = ["eva", "net", "image", "web"])
class EvaApplication : Application() {

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Stamped first so that HoistManager and getAttachTime see the same value; it stays 0
        // until attach runs.
        APPLICATION_ATTACH_TIME = System.currentTimeMillis()
        EVA_APPLICATION = this
        HoistManager.setApplicationTime(APPLICATION_ATTACH_TIME)

        val prefs = PrefsManager()
        prefs.setEnabled(true)
        RePlugin.a.c(this, prefs)

        Router.getInstance().init(this) { }
    }

    override fun onCreate() {
        super.onCreate()
        try {
            // Any Throwable, including UnsatisfiedLinkError, is swallowed so startup continues.
            System.loadLibrary("msaoaidsec")
        } catch (e: Throwable) {
            // Ignore all exception
        }
        AppInitializer.init(this)
        BrandTimeRange.init()
    }

    companion object {
        // 用来记录介入的时间
        var APPLICATION_ATTACH_TIME: Long = 0
        /**
         * lateinit: reading evaApplication before attachBaseContext throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var EVA_APPLICATION: EvaApplication

        fun getAttachTime(): Long {
            return APPLICATION_ATTACH_TIME
        }

        val evaApplication: EvaApplication get() {
            return EVA_APPLICATION
        }
    }
}
