package ad.reward

import ad.AdTestSupport
import ad.AdTestSupport.waitFor
import ad.model.AdData
import ad.pool.RewardAdController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The reward pool with the app's own config (a class of its own: the ad layer keeps the first
 * test's application as its context).
 */
@RunWith(RobolectricTestRunner::class)
class HouseRewardPoolTest {

    @Test
    fun thePoolFallsToTheNextLevelWhenTheFirstHasNoAd() = AdTestSupport.withAdServer { server ->
        val host = HouseReward.start(server)
        val rec = RewardEvents()
        RewardAdController.getInstance().showReward(host, "REWARD_VIDEO", rec)
        val screen = HouseReward.opened(host)
        assertEquals("ssp_REWARD_VIDEO_2", (screen.intent.getSerializableExtra("adinfo") as AdData).pid)
        assertTrue(rec.events.toString(), waitFor { "show:ssp" in rec.events })
        screen.pause().stop().destroy()
        Unit
    }
}
