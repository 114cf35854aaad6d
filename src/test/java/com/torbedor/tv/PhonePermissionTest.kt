/*
 * Checks MainActivity's phone-state permission flow. On the SDK used here, tryToRequestPhone does
 * nothing. Calling mPermissionHelp.requestPhoneState directly shows an explaining dialog, and
 * confirming it adds a tip view to the window and starts Android's permission request. The tip
 * stays until the permission result arrives. tipCount lets the test find the tip without knowing
 * where in the view tree it was added.
 */
package com.torbedor.tv

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ad.AdTestSupport.idle
import com.torbedor.utils.db.SPHelperTemp
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PhonePermissionTest {

    /**
     * Walks the view tree depth first and counts TextViews whose text equals tip. A ViewGroup adds
     * up its children's counts and any other view counts 0, so a tip added twice would give 2.
     */
    private fun tipCount(root: View, tip: String): Int = when {
        root is TextView && root.text == tip -> 1
        root is ViewGroup -> (0 until root.childCount).sumOf { tipCount(root.getChildAt(it), tip) }
        else -> 0
    }

    @Test
    fun thePromptExplainsThenAsksAndTheTipLastsUntilTheAnswer() {
        SPHelperTemp.getInstance().setBoolean("net_warn_key", true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(50)
        // Android 10 and later never ask for the phone state.
        activity.tryToRequestPhone()
        idle(50)
        assertNull(ShadowDialog.getLatestDialog())
        // The preference flag stays false, so the skipped request also recorded nothing.
        assertFalse(SPHelperTemp.getInstance().getBoolean("has_request_phone_state", false))

        activity.mPermissionHelp.requestPhoneState()
        idle(50)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // Confirming closes the dialog and, as the checks below show, both adds the tip and starts
        // the system request.
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        idle(50)
        assertFalse(dialog.isShowing)
        val tip = activity.getString(R.string.permission_tip_phone)
        val decor = activity.window.decorView
        // Exactly one tip is expected, so the confirm path adds it only once.
        assertEquals(1, tipCount(decor, tip))
        // The request goes to Android's permission screen.
        val asked = shadowOf(activity).nextStartedActivity
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.action)
        assertArrayEquals(arrayOf(Manifest.permission.READ_PHONE_STATE),
            asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))

        // Android answers the request: granted.
        val request = activity.fragmentManager.findFragmentByTag("j3.permission.request")
        request.onRequestPermissionsResult(0x3A, arrayOf(Manifest.permission.READ_PHONE_STATE),
            intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle(50)
        // After a granted result, the tip is removed from the decor view.
        assertEquals(0, tipCount(decor, tip))
    }
}
