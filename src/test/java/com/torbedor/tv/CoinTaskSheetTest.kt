/*
 * Opens the coin-task sheet through its router path over a launched MainActivity. It checks that
 * the dialog shows with a CoinTaskWebView in R.id.webview, then clicks the back image and checks
 * that the sheet is no longer added.
 */
package com.torbedor.tv

import android.webkit.WebView
import android.widget.ImageView
import com.torbedor.router.api.Router
import ad.AdTestSupport.idle
import com.torbedor.tv.fragment.CoinTaskBottomSheetDialog
import com.torbedor.tv.web.impl.business.CoinTaskWebView
import com.torbedor.utils.db.SPHelperTemp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CoinTaskSheetTest {
    @Test
    fun theRouteOpensTheSheetWithItsWebPageAndBackCloses() {
        SPHelperTemp.getInstance().setBoolean("net_warn_key", true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(50)
        // The route returns a fragment, which the test casts and shows on the activity's fragment
        // manager like any dialog fragment.
        val sheet = Router.getInstance().getFragment("/main/web/coinTask/") as CoinTaskBottomSheetDialog
        sheet.show(activity.supportFragmentManager, "coin_task")
        idle(100)
        assertTrue(sheet.dialog!!.isShowing)
        // The web page sits in the sheet's child fragment manager, not the activity's, so it is
        // looked up there.
        val page = sheet.childFragmentManager.findFragmentById(R.id.webview)
        assertTrue(page is CoinTaskWebView)
        // The page is told the screen's orientation: portrait here.
        assertEquals("orientation=1", shadowOf(page!!.view as WebView).lastLoadedUrl.substringAfter('?'))

        sheet.dialog!!.findViewById<ImageView>(R.id.coin_h5_back).performClick()
        idle(100)
        // isAdded being false means the back image removed the whole sheet, not just its page.
        assertFalse(sheet.isAdded)
    }
}
