/*
 * Checks MainActivity's back handling with three presses: the first shows the exit toast, a second
 * press after a 1.7 s sleep shows it again and leaves the activity running, and a third press
 * right after that finishes the activity without another toast.
 */
package com.torbedor.tv

import ad.AdTestSupport.idle
import com.torbedor.utils.db.SPHelperTemp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BackToExitTest {
    @Test
    fun backTwiceWithin1600MsExitsAndASlowerSecondPressOnlyWarns() {
        SPHelperTemp.getInstance().setBoolean("net_warn_key", true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(50)
        activity.onBackPressed()
        idle(50)
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast())
        assertEquals(1, ShadowToast.shownToastCount())
        // 1700 ms is past the 1600 ms in the test's name, so the next press counts as a first
        // press again: a second toast and no finish.
        Thread.sleep(1700)
        activity.onBackPressed()
        idle(50)
        assertEquals(2, ShadowToast.shownToastCount())
        assertFalse(activity.isFinishing)

        // This press comes at once, inside the window, so it finishes the activity and the toast
        // count stays at 2.
        activity.onBackPressed()
        idle(300)
        assertEquals(2, ShadowToast.shownToastCount())
        assertTrue(activity.isFinishing)
    }
}
