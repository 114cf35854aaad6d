/*
 * Checks the disagree path of the first-launch privacy dialog. The dialog closes, and net_warn_key
 * and PrivacyConfirm.isAgreePrivacyDialog both stay false. MainActivity still attaches
 * MainFragment with its bottom tab bar.
 */
package com.torbedor.tv

import android.widget.TextView
import com.torbedor.app.PrivacyConfirm
import ad.AdTestSupport.idle
import com.torbedor.tv.fragment.MainFragment
import com.torbedor.tv.view.BottomTabView
import com.torbedor.utils.db.SPHelperTemp
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PrivacyDisagreeTest {
    @Test
    fun disagreeingStillEntersMainWithoutConsent() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(100)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<TextView>(R.id.Id_privacy_disagree).performClick()
        idle(100)
        assertFalse(dialog.isShowing || PrivacyConfirm.isShowing)
        // Reading with a default of false means a key that was never written also counts as not
        // agreed.
        assertFalse(SPHelperTemp.getInstance().getBoolean("net_warn_key", false))
        assertFalse(PrivacyConfirm.isAgreePrivacyDialog)
        assertTrue(activity.supportFragmentManager.findFragmentById(android.R.id.content) is MainFragment)
        assertTrue(activity.findViewById<BottomTabView>(R.id.tab_bottom_container) is BottomTabView)
    }
}
