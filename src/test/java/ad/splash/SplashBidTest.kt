/*
 * Checks how the SCREEN splash's bid picks what to show. SplashHost narrows the placements and
 * marks some SDKs as failing to start. The tests then read the agent's result groups, the ad the
 * listener was shown and the containers' visibility. The cases covered are a level's top price
 * winning, a failing or timed-out level passing to the next, the host's timeout, a failing last
 * level, an unknown position and the skip view ending the splash.
 */
package ad.splash

import ad.AdTestSupport
import ad.fetch.AbsSplashAd
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The SCREEN splash's bidding: one priority level at a time, its best price shown, the next level on failure or timeout. */
@RunWith(RobolectricTestRunner::class)
class SplashBidTest {

    @Test
    fun theBestPriceOfTheLevelIsShownAndTheOtherSourcesAreHidden() = AdTestSupport.withAdServer {
        val host = SplashHost({ it.weight == 1 && !it.isType11() })
        val shown = host.waitShown()
        val best = host.tasks.maxByOrNull(AbsSplashAd::getResponsePrice)!!
        // The level must hold more than two tasks and a single top price, so the winner is not
        // decided by a tie.
        assertTrue(host.tasks.size > 2 && host.tasks.count { it.responsePrice == best.responsePrice } == 1)
        assertSame(best.adResponse, shown)
        // Only the winner's container stays visible; containers are tagged with their task's
        // request token.
        assertEquals(listOf(best.requestToken), host.containers.filter { it.visibility == View.VISIBLE }.map { it.tag })
    }

    @Test
    fun aLevelWhoseSourcesFailGivesWayToTheNext() = AdTestSupport.withAdServer {
        val host = SplashHost({ (it.adSource == "csj" && it.weight == 1) || (it.adSource == "ssp" && it.weight == 2) }, setOf("csj"))
        // With csj failing to start, the first group yields nothing and the second group's single
        // ssp ad is the one shown.
        assertSame(host.agent!!.resultGroups[1].single().adResponse, host.waitShown())
        assertEquals(listOf("show ssp"), host.events)
    }

    @Test
    fun aLevelThatTimesOutGivesWayToTheNext() = AdTestSupport.withAdServer {
        val host = SplashHost({ it.adSource == "ssp" })
        // The house ad comes over the network: five seconds pass before it can arrive.
        host.advance(5100)
        val (first, second) = host.agent!!.resultGroups.map { it.single() }
        // By then the first level's ad is marked timed out and the second level's ad has a request
        // token.
        assertTrue(first.timedOut && second.requestToken != null)
        assertSame(second.adResponse, host.waitShown())
    }

    @Test
    fun theHostsTimeoutBeforeAnyAdEndsTheSplashAndSoDoesALastLevelThatFails() = AdTestSupport.withAdServer {
        val late = SplashHost({ it.adSource == "csj" && !it.isType11() })
        // The agent is marked timed out before any ad arrives: the listener hears the timeout,
        // then the error, and no container is a winner.
        late.agent!!.setTimedOut(true)
        late.advance(6000)
        assertEquals(listOf("timeout", "error SSP 203"), late.events)
        assertTrue(late.containers.none { it.isWinner })

        val failing = SplashHost({ it.adSource == "csj" && !it.isType11() }, setOf("csj"))
        failing.advance(6000)
        assertEquals(listOf("error SSP 203"), failing.events)

        val unknown = SplashHost({ true }, pos = "NO_SUCH_POS")
        // No agent is made for an unknown position, and the error reaches the listener directly.
        assertNull(unknown.agent)
        assertEquals(listOf("error ssp 211"), unknown.events)
    }

    @Test
    fun theHostsSkipViewEndsTheSplashOnce() = AdTestSupport.withAdServer {
        val host = SplashHost({ it.adSource == "gdt" })
        host.waitShown()
        assertEquals(View.VISIBLE, host.skip.visibility)
        assertTrue(host.skip.performClick())
        // The second click and the later six seconds add nothing: the events hold a single skip
        // and no dismiss.
        host.skip.performClick()
        host.advance(6000)
        assertEquals(listOf("show gdt", "skip"), host.events)
    }
}
