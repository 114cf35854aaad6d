/*
 * Presses the demo page's show-ad button against the local app and ad servers and follows the
 * house ad from start to end. First the cold-launch init runs until PAGES has ad sources. Then the
 * test waits for the self-rendered container with a decoded picture, the onAdShow log, the expose
 * reports and the ad's monitor tracker. After a click it waits for the click log, the click report
 * and the click tracker. The log monitor keeps only ssp_ad messages, and it is cleared in finally,
 * where both servers are stopped.
 */
package com.torbedor.tv

import ad.cache.AdConfigManager
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.torbedor.tv.init.ColdLaunchInitTask
import com.torbedor.utils.LOG
import com.torbedor.utils.db.SPHelperTemp
import com.zy.base_module.render.SelfRenderContainer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import ad.AdTestSupport.waitWithClock as waitFor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.AdServer
import server.EvaServer

@RunWith(RobolectricTestRunner::class)
class DemoAdTest {
    /**
     * Collects, depth first, the view and each descendant that is an instance of type, the view
     * itself first; a view that is not a ViewGroup gives only itself or nothing.
     */
    private fun <T : View> find(view: View, type: Class<T>): List<T> =
        (if (type.isInstance(view)) listOf(type.cast(view)) else emptyList()) +
            ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { find(g.getChildAt(it), type) } } ?: emptyList())

    @Test
    fun showAdLoadsTheHouseAdFromTheAdServerShowsItsPictureAndReportsItsExposeAndClick() {
        val eva = EvaServer.start()
        val ads = AdServer.start()
        val log = ArrayList<String>()
        // Records only messages tagged ssp_ad, so later waits can look for listener calls such as
        // onAdShow and onAdClicked; the third argument is ignored.
        LOG.setLogMonitor { tag, msg, _ -> if (tag == "ssp_ad") log += msg }
        try {
            val app = RuntimeEnvironment.getApplication()
            SPHelperTemp.getInstance().setBoolean("net_warn_key", true)
            // The cold-launch task runs to its end on this thread, then the wait polls until PAGES
            // has a non-empty source list, and only after that is the demo page built.
            runBlocking { ColdLaunchInitTask(app).run() }
            assertTrue(waitFor { AdConfigManager.getInstance().getAdSourceList("PAGES")?.isNotEmpty() == true })
            val intent = Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_DEMO, true)
            val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

            val found = ArrayList<View>()
            activity.window.decorView.findViewsWithText(found, "点击显示广告", View.FIND_VIEWS_WITH_TEXT)
            found.single().performClick()
            // single() on the container and then on its ImageView fails the test if the ad renders
            // more than one of either, so exactly one of each is expected.
            assertTrue(waitFor { find(activity.window.decorView, SelfRenderContainer::class.java).isNotEmpty() })
            val ad = find(activity.window.decorView, SelfRenderContainer::class.java).single()
            assertTrue(waitFor { find(ad, ImageView::class.java).single().drawable is BitmapDrawable })
            assertTrue(waitFor { "onAdShow" in log })
            assertTrue(waitFor { ads.reports().any { "event=expose&" in it } })
            assertTrue(waitFor { ads.reports().contains("/e/report?ev=zy_monitor") })

            ad.performClick()
            assertTrue(log.toString(), waitFor { "onAdClicked Torbedor house ad" in log })
            assertTrue(ads.reports().toString(), waitFor { ads.reports().any { "event=click&" in it } })
            assertTrue(waitFor { ads.reports().contains("/e/report?ev=zy_click") })
            // A condition that is never true makes this wait simply spend 500 ms, so any late
            // duplicate reports arrive before the counts below are taken.
            waitFor(500) { false }
            // The ad's own trackers once each; every expose and click report names the house SSP and the position.
            assertEquals(1, ads.reports().count { it == "/e/report?ev=zy_monitor" })
            assertEquals(1, ads.reports().count { it == "/e/report?ev=zy_click" })
            val events = ads.reports().filter { "event=expose&" in it || "event=click&" in it }
            assertTrue(events.toString(), events.all { "ad_source=ssp&pos=PAGES&" in it })
        } finally {
            LOG.setLogMonitor(null)
            ads.stop()
            eva.stop()
        }
    }
}
