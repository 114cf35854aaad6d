package stats.report

import ad.AdTestSupport
import ad.AdTestSupport.waitFor
import ad.core2.SspAdManager
import ad.listener.NativeAdListener
import ad.render.BaseAd
import ad.splash.SplashConfig
import ad.splash.SplashHost
import android.app.Activity
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.zy.base_module.render.SelfRenderContainer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * ReportHelper's bid reports, posted to the report address the schedule gives each priority group: the splash round
 * at the app's start, and a self-render bidding round. One test: the layer keeps the schedule (and so the addresses)
 * of the first ad server its JVM started.
 */
@RunWith(RobolectricTestRunner::class)
class BidReportsTest {

    /** The items of the first group of the bids that server received at the address named ev, after " bids=". */
    private fun bids(server: server.AdServer, ev: String): List<JSONObject> {
        assertTrue(ev, waitFor { server.reports().any { it.startsWith("/e/report?ev=$ev&") } })
        val report = server.reports().single { it.startsWith("/e/report?ev=$ev&") }
        // The address's __REQID__ is the round's session.
        assertTrue(report, report.matches(Regex("/e/report\\?ev=$ev&req=[0-9a-f]{32} bids=.*")))
        return JSON.parseArray(report.substringAfter(" bids=")).getJSONObject(0).getJSONArray("items").map { it as JSONObject }
    }

    @Test
    fun theSplashRoundAndASelfRenderBiddingRoundReportTheirBids() = AdTestSupport.withAdServer { server ->
        SplashHost({ it.adSource == "ssp" }).waitShown()
        val splash = bids(server, "splash_bids").single()
        assertEquals("SCREEN", splash.getString("posId"))
        assertEquals(1, splash.getIntValue("bidState"))

        SplashConfig.pick = { it.adSource in listOf("csj", "gdt", "baidu") }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var winner: BaseAd? = null
        SspAdManager.loadSelfRenderAdSingle(activity, SelfRenderContainer(activity), object : NativeAdListener {
            override fun onAdFetched(list: List<BaseAd>?) { winner = list!!.single() }
            override fun onFail(code: Int, msg: String?) {}
        }, "PAGES", "", null)
        assertTrue(waitFor { winner != null })
        // A bid per source's position: the winner's won (1) at its price, the others lost (2).
        val items = bids(server, "bids")
        val won = mapOf("csj" to "8101", "gdt" to "8102", "baidu" to "8103")[winner!!.adFrom]
        assertEquals(listOf("8101", "8102", "8103"), items.map { it.getString("posId") })
        items.forEach { assertEquals(it.toString(), if (it.getString("posId") == won) 1 else 2, it.getIntValue("bidState")) }
        assertEquals(winner!!.minPrice.toInt(), items.single { it.getString("posId") == won }.getIntValue("price"))
    }
}
