package ad.reward

import ad.AdTestSupport.waitFor
import ad.core2.SspAdManager
import ad.media.RewardVideoManager
import com.torbedor.tv.init.AppInitializer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.AdServer

/**
 * The house SSP's reward video with the app's own ad config (the house SSP alone) and reward
 * config: REWARD_VIDEO's first level has no house ad for its slot, the second one has a 15 s video
 * (skippable after 5 s) in the ad server stand-in's ads/zy.
 */
@RunWith(RobolectricTestRunner::class)
class HouseRewardVideoTest {
    private val pos = "REWARD_VIDEO"

    companion object {
        /** One ad server for the class: the layer, started once per process, keeps its address. */
        val server: AdServer by lazy { AdServer.start() }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }

    @Test
    fun theHouseRewardVideoPlaysCountsDownRewardsOnItsEndAndCloses() {
        val host = HouseReward.start(server)
        val rec = RewardEvents()
        RewardVideoManager.getInstance().createLoader(host, pos, "", rec)
        val screen = HouseReward.opened(host).get()
        val countDown = screen.playController.countDownView
        // The video starts muted: the volume button turns the sound on, then off again.
        screen.adInfo.videoUnmuteUrls = arrayListOf(server.url() + "/e/report?ev=rv_unmute")
        screen.adInfo.videoMuteUrls = arrayListOf(server.url() + "/e/report?ev=rv_mute")
        screen.playController.toggleVolume()
        assertTrue(waitFor { server.reports().any { it.startsWith("/e/report?ev=rv_unmute") } })
        screen.playController.toggleVolume()
        assertTrue(waitFor { server.reports().any { it.startsWith("/e/report?ev=rv_mute") } })
        assertEquals(1, server.reports().count { it.startsWith("/e/report?ev=rv_unmute") })
        HouseReward.play(3)
        assertTrue(countDown.text.toString(), countDown.text.matches(Regex("1[0-3]s")))
        HouseReward.play(4)
        assertTrue(countDown.text.toString(), countDown.text.endsWith("s｜跳过"))
        screen.downloadButton.performClick()
        assertTrue(rec.events.toString(), waitFor { "click:ssp" in rec.events })
        HouseReward.play(10)
        // The end page: the reward, then the dialog's close.
        assertTrue(rec.events.toString(), waitFor { "reward:ssp" in rec.events })
        screen.playController.dialogView.negativeButton.performClick()
        assertTrue(screen.isFinishing)
        assertTrue(rec.events.toString(), waitFor { "close:ssp" in rec.events })
        assertEquals(listOf("ready", "error", "loaded", "show", "click", "end", "reward", "close"), rec.kinds().distinct())
        val reports = server.reports()
        assertTrue(reports.toString(), waitFor { reports.any { it.startsWith("/e/report?ev=rv_close") } })
        for (ev in listOf("rv_monitor", "rv_dn_start", "rv_complete")) {
            assertTrue(ev + reports, reports.any { it.startsWith("/e/report?ev=$ev") })
        }
        for (ev in listOf("video_show", "video_click", "video_end", "video_close")) {
            assertTrue(ev + reports, waitFor { reports.any { "\"$ev\":1" in it && "\"sid\":9200" in it } })
        }
    }

    @Test
    fun theManagerReadsTheAppsRewardConfig() {
        HouseReward.start(server)
        assertSame(AppInitializer.RewardVideoConfigImpl, SspAdManager.getRewardConfig())
        // A position without strategies: the config's default code id.
        assertEquals("", RewardVideoManager.getInstance().getCodeId("NO_SUCH_POSITION"))
    }
}
