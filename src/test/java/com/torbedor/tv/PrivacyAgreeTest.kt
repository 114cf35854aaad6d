/*
 * Runs a first launch with no stored consent against EvaServer. MainActivity shows the privacy
 * dialog before any fragment exists, while the account is still NONE. Clicking agree closes the
 * dialog, stores net_warn_key, attaches MainFragment and registers a visitor on the server. Both
 * the Dialog and PrivacyConfirm.isShowing are checked, so the flag must follow the dialog's state.
 */
package com.torbedor.tv

import android.widget.ListView
import android.widget.TextView
import com.torbedor.app.PrivacyConfirm
import com.torbedor.app.account.api.IAccount
import com.torbedor.app.account.api.account
import ad.AdTestSupport.idle
import ad.AdTestSupport.waitFor
import com.torbedor.tv.fragment.MainFragment
import com.torbedor.utils.db.SPHelperTemp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import server.EvaServer

@RunWith(RobolectricTestRunner::class)
class PrivacyAgreeTest {
    @Test
    fun firstLaunchAsksAndAgreeingEntersMainAndRegistersAVisitor() {
        val server = EvaServer.start()
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            idle(100)
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing && PrivacyConfirm.isShowing)
            assertTrue(dialog.findViewById<TextView>(R.id.tv_privacy_on_tip).text.contains("《隐私政策》"))
            // The dialog's list has exactly one row for each entry of R.array.privacy_list.
            assertEquals(activity.resources.getStringArray(R.array.privacy_list).size,
                dialog.findViewById<ListView>(R.id.id_privacy_list).adapter.count)
            assertNull(activity.supportFragmentManager.findFragmentById(android.R.id.content))
            assertEquals(IAccount.AccountStatus.NONE, account().status)

            dialog.findViewById<TextView>(R.id.Id_privacy_agree).performClick()
            idle(100)
            assertFalse(dialog.isShowing || PrivacyConfirm.isShowing)
            assertTrue(SPHelperTemp.getInstance().getBoolean("net_warn_key", false))
            assertTrue(activity.supportFragmentManager.findFragmentById(android.R.id.content) is MainFragment)
            // Visitor registration happens asynchronously, hence waitFor. The server then counts
            // exactly one visitor, and the account's name is compared with a fixed expected value.
            assertTrue(waitFor { account().status == IAccount.AccountStatus.VISIT })
            assertEquals(1, server.visitorCount())
            assertEquals("100001", account().name)
        } finally {
            server.stop()
        }
    }
}
