package ad.reward

import ad.AdTestSupport
import ad.AdTestSupport.waitFor
import ad.BaseRewardVideoAd
import ad.media.RewardVideoCachePool
import ad.media.RewardVideoManager
import ad.pool.AdPool
import android.app.Activity
import android.os.SystemClock
import event.AdEventListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

/** The reward caches' and the rotation's rules and error paths. */
@RunWith(RobolectricTestRunner::class)
class RewardRulesTest {

    /** A loaded reward ad: its price, minutes to keep and minutes already in a pool. */
    class Ad(price: Double, cacheMin: Int, minutesIn: Long = 0, bidding: Boolean = false, extra: String? = null) : BaseRewardVideoAd() {
        val notices = mutableListOf<String>()

        init {
            this.price = price
            this.cacheMin = cacheMin
            this.fullScreen = bidding
            this.extra = extra
            enterPoolTimeStamp = SystemClock.elapsedRealtime() - TimeUnit.MINUTES.toMillis(minutesIn)
        }

        override fun load(context: Activity?, codeId: String?, listener: AdEventListener?) {}
        override fun getSourceName() = "csj"
        override fun onPriceChanged(price: Double) { notices += "win:$price" }
        override fun onCompare(comparableAd: BaseRewardVideoAd?) { notices += "loss:${comparableAd?.price}" }
    }

    @Test
    fun theRotationsCacheHandsOutTheBestAdStillValidAndKeepsItsSize() {
        val pool = RewardVideoCachePool()
        pool.maxSize = 2
        val expired = Ad(99.0, 30, minutesIn = 31)
        val cheap = Ad(50.0, 30)
        val sooner = Ad(80.0, 30)
        val later = Ad(80.0, 60)
        for (ad in listOf(expired, cheap, sooner, later)) pool.put(ad, false)
        // The expired ad is dropped, not handed out; on equal price the later expiry goes first.
        assertSame(later, pool.poll())
        assertSame(sooner, pool.poll())
        pool.put(Ad(60.0, 30), true)
        pool.put(Ad(70.0, 30), true)
        // Past the size, the cheapest goes.
        assertEquals(listOf(70.0, 60.0), listOf(pool.poll()!!.price, pool.poll()!!.price))
    }

    @Test
    fun thePoolsWinnerHearsTheRunnerUpsPriceAndTheLosersTheWinner() {
        val pool = AdPool()
        pool.maxSize = 2
        val win = Ad(30.0, 30, bidding = true)
        val second = Ad(20.0, 30, bidding = true)
        val third = Ad(10.0, 30, bidding = true)
        val insert = Ad(40.0, 30, extra = "rewardToInsert")
        pool.addAds(listOf(third, win, second))
        val bundle = pool.takeWinners()
        assertSame(win, bundle.winners[0])
        assertEquals(listOf("win:20.0"), win.notices)
        assertEquals(listOf("loss:30.0"), second.notices)
        assertEquals(listOf(second, third), bundle.remaining)
        // A reward-to-insert ad may win a bid but is not kept for a later one; past the size, the
        // cheapest goes.
        pool.addAds(listOf(insert, Ad(15.0, 30, extra = "rewardToInsert"), Ad(5.0, 30)))
        val next = pool.takeWinners()
        assertSame(insert, next.winners[0])
        assertEquals(listOf(20.0, 10.0), next.remaining.map { it.price })
    }

    @Test
    fun aPositionWithoutStrategiesFallsBackToCsjAndTellsTheHostItFailed() = AdTestSupport.withAdServer {
        AdTestSupport.startAdLayer()
        val act = Robolectric.buildActivity(Activity::class.java).setup().get()
        val rec = RewardEvents()
        RewardVideoManager.getInstance().createLoader(act, "NO_SUCH_POSITION", "", rec)
        // The CSJ provider makes no loader under the app's reward config (no CSJ preload).
        assertTrue(rec.events.toString(), waitFor { "failure:csj" in rec.events })
        assertEquals(listOf("ready:csj", "error:csj", "failure:csj"), rec.events.distinct())
        assertFalse("show:csj" in rec.events)
    }
}
