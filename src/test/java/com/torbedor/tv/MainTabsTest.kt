/*
 * Drives MainActivity through Robolectric and checks that the ViewPager2 and BottomTabView inside
 * its MainFragment stay in step. A tab click, or a "navPosition" extra on a new intent, moves the
 * pager, and the selected page restyles both the fragment background and the tab bar. Setting
 * net_warn_key before launch means no dialog is showing, which the null check on the latest dialog
 * confirms.
 */
package com.torbedor.tv

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import androidx.viewpager2.widget.ViewPager2
import ad.AdTestSupport.idle
import com.torbedor.tv.adapter.MainPagerAdapter
import com.torbedor.tv.fragment.BlankFragment
import com.torbedor.tv.fragment.MainFragment
import com.torbedor.tv.view.BottomTabView
import com.torbedor.utils.db.SPHelperTemp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainTabsTest {
    @Test
    fun tabsAndTheNavPositionIntentSwitchPagesAndRestyleTheBars() {
        // The flag is set before setup so onCreate already reads it; PrivacyAgreeTest shows that
        // without it the privacy dialog appears first and no MainFragment is attached.
        SPHelperTemp.getInstance().setBoolean("net_warn_key", true)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        idle(100)
        assertNull(ShadowDialog.getLatestDialog())
        val main = activity.supportFragmentManager.findFragmentById(android.R.id.content) as MainFragment
        val pager = activity.findViewById<ViewPager2>(R.id.main_view_pager)
        val tabs = activity.findViewById<BottomTabView>(R.id.tab_bottom_container)
        // Four pages are expected; page 1 is checked as one example of a placeholder.
        assertEquals(4, pager.adapter!!.itemCount)
        // No plugin registers the tab routes, so each tab shows the placeholder page.
        assertTrue((pager.adapter as MainPagerAdapter).getFragment(1) is BlankFragment)

        tabs.getChildAt(1).performClick()
        idle(50)
        assertEquals(1, pager.currentItem)
        assertEquals(1, tabs.selectedIndex)
        // Page 1 gives a black fragment background and a #FF111111 tab bar, while page 2 below
        // turns both white, so the bar colour follows the selected page.
        assertEquals(Color.BLACK, (main.requireView().background as ColorDrawable).color)
        assertEquals(Color.parseColor("#FF111111"), (tabs.background as ColorDrawable).color)

        tabs.getChildAt(2).performClick()
        idle(50)
        assertEquals(2, pager.currentItem)
        assertEquals(Color.WHITE, (main.requireView().background as ColorDrawable).color)
        assertEquals(Color.WHITE, (tabs.background as ColorDrawable).color)

        // newIntent delivers the extra to the running activity; position 3 selects both the pager
        // page and the tab.
        controller.newIntent(Intent(activity, MainActivity::class.java).putExtra("navPosition", 3))
        idle(50)
        assertEquals(3, pager.currentItem)
        assertEquals(3, tabs.selectedIndex)
        // An intent without navPosition leaves the page at 3 rather than resetting it to 0.
        controller.newIntent(Intent(activity, MainActivity::class.java))
        idle(50)
        assertEquals(3, pager.currentItem)
    }
}
