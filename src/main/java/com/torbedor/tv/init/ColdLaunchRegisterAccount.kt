/*
 * Registers the account during cold launch, but only once the privacy dialog is accepted.
 */
package com.torbedor.tv.init

import com.torbedor.app.PrivacyConfirm
import com.torbedor.app.account.api.account
import com.torbedor.app.cold.launch.RunnableColdLaunchTask

suspend fun RunnableColdLaunchTask.registerAccountOnLaunch() {
    if (PrivacyConfirm.isAgreePrivacyDialog) {
        account().register()
    }
}
