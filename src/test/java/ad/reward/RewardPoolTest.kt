package ad.reward

import ad.AdTestSupport
import ad.AdTestSupport.waitFor
import ad.pool.RewardAdController
import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The reward pool as a host calls it (RewardAdController.showReward) with every SDK source on and
 * the ad server stand-in's schedule: REWARD_VIDEO's first level holds the house SSP (no fill) and
 * the SDK placements, priced 90 (csj) down to 35; the schedule's VIDEO_CACHE sizes the pool.
 */
@RunWith(RobolectricTestRunner::class)
class RewardPoolTest {
    private val pos = "REWARD_VIDEO"

    @Test
    fun theLevelsHighestPriceShowsFirstAndTheNextShowsTakeTheCachedRunnersUp() = AdTestSupport.withAdServer { server ->
        AdTestSupport.startAdLayer()
        val act = Robolectric.buildActivity(Activity::class.java).setup().get()
        val shown = mutableListOf<String>()
        repeat(9) {
            val rec = RewardEvents()
            RewardAdController.getInstance().showReward(act, pos, rec)
            assertTrue(rec.events.toString(), waitFor { rec.source("close") != null })
            val src = rec.source("show")!!
            assertEquals(listOf("show:$src", "reward:$src", "close:$src"),
                rec.events.filter { it.startsWith("show") || it.startsWith("reward") || it.startsWith("close") })
            shown += src
        }
        // The first load's bid (the house SSP and the reward-to-insert placements aside: no fill,
        // and not kept), then the pool by price.
        assertEquals(listOf("csj", "gdt", "baidu", "kuaishou", "aiqiyi", "qutoutiao", "yky", "fenglanSDK", "kuaishou"), shown)
        // Each show is reported with its schedule id; those from the pool carry fpos.
        val videos = server.reports().filter { " video=" in it }.map { it.substringAfter(" video=") }
        for ((sid, price) in listOf(9101 to 90, 9102 to 85, 9108 to 55, 9111 to 35)) {
            val mine = videos.filter { "\"sid\":$sid" in it }
            assertTrue(mine.toString(), mine.any { "\"video_show\":1" in it && "\"video_price\":$price" in it })
            assertTrue(mine.toString(), mine.any { "\"video_reward_ok\":1" in it })
            assertTrue(mine.toString(), mine.any { "\"video_close\":1" in it })
            assertEquals(sid != 9101, mine.all { "\"fpos\":\"$pos\"" in it })
        }
    }
}
