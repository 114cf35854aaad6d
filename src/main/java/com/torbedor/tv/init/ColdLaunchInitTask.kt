package com.torbedor.tv.init

import android.app.Application
import com.torbedor.app.PrivacyConfirm
import com.torbedor.app.cold.launch.RunnableColdLaunchTask

/**
 * The SDK work of a cold launch, in the background: APM, the network clients, the ad layer and
 * Umeng (both after consent), then the visitor account (after consent). The identity library and identity init
 * (TASK_LOAD_IDENTITY_SO, TASK_IDENTITY_INIT) already ran in EvaApplication.onCreate and
 * AppInitializer.init.
 */
class ColdLaunchInitTask(private val app: Application) : RunnableColdLaunchTask() {
    override suspend fun run() {
        step(AppInitializer.TASK_APM_INIT) { AppInitializer.initApm(app) }
        step(AppInitializer.TASK_HTTP_INIT) { AppInitializer.initSDK_Http(app) }
        if (PrivacyConfirm.isAgreePrivacyDialog) {
            AppInitializer.initSDK_CYAD(app)
        }
        step(AppInitializer.TASK_UM_INIT) { AppInitializer.initUmeng(app) }
        step(AppInitializer.TASK_ACCOUNT_REGISTER) { registerAccountOnLaunch() }
    }
}
