/*
 * Registers an account on EvaServer, then launches MainActivity with the network warning already
 * accepted. It checks that a popup appears whose first content text contains "0.30", and that
 * pausing and resuming the activity afterwards shows no new popup. The server is stopped in
 * finally, so a failing assertion does not leave it running.
 */
package com.torbedor.tv

import android.widget.TextView
import com.torbedor.app.account.api.account
import ad.AdTestSupport.idle
import ad.AdTestSupport.waitFor
import com.torbedor.utils.db.SPHelperTemp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import server.EvaServer

@RunWith(RobolectricTestRunner::class)
class NewUserTaskTest {
    @Test
    fun aNewVisitorSeesTheTaskPopupOnceOnTheFirstTab() {
        SPHelperTemp.getInstance().setBoolean("net_warn_key", true)
        val server = EvaServer.start()
        try {
            runBlocking { account().register() }
            val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            // The test polls with waitFor rather than using a fixed idle, so the popup may appear
            // after background work finishes.
            assertTrue(waitFor { ShadowDialog.getLatestDialog()?.isShowing == true })
            val popup = ShadowDialog.getLatestDialog()
            assertTrue((popup.window!!.decorView.findViewById<android.view.View>(android.R.id.content) as android.view.ViewGroup)
                .getChildAt(0).let { it as TextView }.text.contains("0.30"))
            popup.dismiss()

            controller.pause().resume()
            idle(500)
            // The latest dialog is still the one that was dismissed, which means no second popup
            // was created on resume.
            assertEquals(popup, ShadowDialog.getLatestDialog())
        } finally {
            server.stop()
        }
    }
}
