/*
 * Runs each SDK's reward video against the ad server the way the reward pool and the rotation
 * drive it, and checks that each path ends in a show, a reward and a close from the expected
 * source. One path builds a loader per SDK placement and plays the ad the reporter hands back.
 * Another goes through the delegate's providers, and another asks for a Kuaishou reward before its
 * load has ended. The listener check calls the Kuaishou and iQiyi interaction listeners directly
 * and checks how they turn SDK callbacks into host events.
 */
package ad.reward

import ad.AdReporter
import ad.AdTestSupport
import ad.AdTestSupport.waitFor
import ad.BaseRewardVideoAd
import ad.cache.AdConfigManager
import ad.rewardvideo.IqiyiRewardAd
import ad.rewardvideo.KuaishouRewardVideo
import android.app.Activity
import com.mcto.sspsdk.IQyRewardVideoAd
import app.runtime.SdkDelegate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Each SDK's reward video, through the parts the reward pool and the rotation drive: the loader
 * (AdSource) of every SDK placement of the schedule's REWARD_VIDEO, and the providers the delegate
 * names for a source.
 */
@RunWith(RobolectricTestRunner::class)
class RewardSdkTest {
    private val pos = "REWARD_VIDEO"

    /**
     * True only when the show, reward and close events, with every other kind filtered out, are
     * exactly one each, in that order, and all from src; a duplicate or an event from another
     * source fails it.
     */
    private fun watched(rec: RewardEvents, src: String) =
        rec.events.filter { it.startsWith("show:") || it.startsWith("reward:") || it.startsWith("close:") } ==
            listOf("show:$src", "reward:$src", "close:$src")

    @Test
    fun eachSdkPlacementLoadsAndItsAdShowsRewardsAndCloses() = AdTestSupport.withAdServer {
        AdTestSupport.startAdLayer()
        val act = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The house SSP placements are dropped, so only SDK placements are loaded here.
        val placements = AdConfigManager.getInstance().getStrategyList(pos).flatMap { it.rewardList }.filter { it.adSource != "ssp" }
        assertEquals(11, placements.size)
        val failed = mutableListOf<String>()
        for (p in placements) {
            // As the pool's FetchTask drives a loader.
            val source = SdkDelegate.getInstance().createAdSource(p.adSource, p.sizeKey, p.adVariant)
            assertNotNull(p.pkgId, source)
            // The reporter's reportPlayback sets this, and it is how the source hands over its
            // loaded ad in this test.
            var loaded: BaseRewardVideoAd? = null
            source.setSlot(p)
            source.setPosId2(pos)
            source.setReporter(object : AdReporter {
                override fun reportError(adStage: String?, errorReason: String?) {}
                override fun reportEvent(itemId: String?, eventType: String?, retryCount: Int, reason: String?) {}
                // Each reportAd call is kept as a line with its retry count and message, so a load
                // that never produces an ad shows why in the assertion message.
                override fun reportAd(event: String?, errorCode: String?, retryCount: Int, errorMsg: String?) {
                    failed += "${p.pkgId}: $retryCount $errorMsg"
                }
                override fun reportPlayback(itemId: String?, data: String?, ad: BaseRewardVideoAd?) {
                    loaded = ad
                }
            })
            // init is called only after the slot, position and reporter are set; the loaded ad
            // then arrives through reportPlayback.
            source.init(act)
            assertTrue(p.pkgId + " " + failed, waitFor(3000) { loaded != null })
            val rec = RewardEvents()
            // The handed-over ad is loaded with a fresh recorder, and watched then waits for its
            // show, reward and close under the placement's own source name.
            loaded!!.load(act, pos, rec)
            assertTrue(p.pkgId + " " + rec.events, waitFor(3000) { watched(rec, p.adSource) })
        }
    }

    @Test
    fun eachProviderLoadsShowsRewardsAndCloses() = AdTestSupport.withAdServer {
        AdTestSupport.startAdLayer()
        val act = Robolectric.buildActivity(Activity::class.java).setup().get()
        val delegate = SdkDelegate.getInstance()
        // The providers of the delegate's lookups; the second group plays only when asked to
        // (preload, the host's "the splash has closed").
        val playing = listOf(
            "kuaishou" to delegate.getAdProvider("kuaishou"), "gdt" to delegate.getConfig("gdt"),
            "kuaishou" to delegate.getConfig("kuaishou"), "yky" to delegate.getConfig("yky"),
            "qutoutiao" to delegate.getConfig("qutoutiao"), "aiqiyi" to delegate.getConfig("aiqiyi"))
        val asked = listOf("gdt" to delegate.getAdProvider("gdt"), "yky" to delegate.getAdProvider("yky"))
        for ((src, provider) in playing + asked) {
            val rec = RewardEvents()
            provider.createLoader(act, pos, "9300", rec)
            // The identity check picks out the asked group. It is preloaded only after its loaded
            // event has arrived, so its play follows the preload rather than createLoader.
            if (asked.any { it.second === provider }) {
                assertTrue(waitFor(3000) { "loaded:$src" in rec.events })
                provider.preload(act, "9300")
            }
            assertTrue(provider.javaClass.name + " " + rec.events, waitFor(3000) { watched(rec, src) })
        }
    }

    @Test
    fun theKuaishouRewardAskedForBeforeItsLoadEndsPlaysOnceLoaded() = AdTestSupport.withAdServer {
        AdTestSupport.startAdLayer()
        val act = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Fully qualified because this is the reward package's manager, not the
        // ad.media.RewardVideoManager used elsewhere.
        val manager = reward.RewardVideoManager.getInstance()
        val rec = RewardEvents()
        manager.createLoader(act, pos, "9301", rec)
        // preload comes right after createLoader, while the Kuaishou load may still be running;
        // the test passes only if the ad still plays once it is loaded.
        manager.preload(act, "9301")
        assertTrue(rec.events.toString(), waitFor(3000) { watched(rec, "kuaishou") })
    }

    @Test
    fun theIqiyiAndKuaishouRewardsReportAClickAsAClickAndTheVideosEndAsTheEnd() {
        val rec = RewardEvents()
        // Built with a null ad, so only its listener's mapping of callbacks to host events is
        // exercised.
        val ks = KuaishouRewardVideo(null, "ks")
        ks.callback = rec
        ks.KuaishouInteractionListener(pos).apply {
            onVideoPlayEnd()
            onAdClicked()
        }
        val qy = IqiyiRewardAd(object : IQyRewardVideoAd {
            override fun showRewardVideoAd(activity: Activity?) {}
            override fun setRewardVideoAdInteractionListener(listener: IQyRewardVideoAd.IAdInteractionListener?) {}
        }, "qy")
        qy.callback = rec
        qy.IqiyiInteractionListener(pos).apply {
            onVideoComplete()
            onAdClick()
        }
        // The iQiyi completion yields a reward and then an end, while the Kuaishou play end yields
        // only an end; each click becomes one click event.
        assertEquals(listOf("end:kuaishou", "click:kuaishou", "reward:aiqiyi", "end:aiqiyi", "click:aiqiyi"), rec.events)
    }
}
