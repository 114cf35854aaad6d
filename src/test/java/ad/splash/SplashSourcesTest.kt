/*
 * Shows the SCREEN splash from each source through SplashHost and checks what the host's listener
 * records and what the ad server receives as reports. The cases are plain SDK splashes, native ads
 * drawn as a render splash, the group view a round's render winners share, and the house splash
 * with its image, countdown, click and skip. The shake button and the two-level splash's player
 * are exercised on their views alone, with no ad server.
 */
package ad.splash

import ad.AdTestSupport
import ad.AdTestSupport.waitFor
import ad.config2.SlotCfg
import ad.fetch.AbsSplashAd
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.View
import android.widget.TextView
import com.torbedor.ireader.zyadsdk.ads.view.gif.GifImageView
import com.torbedor.we.valueadded.ssp.core.splash.GroupRenderSplashView
import com.torbedor.we.valueadded.ssp.core.splash.GroupSplashItemView
import com.torbedor.we.valueadded.ssp.core.splash.SelfRenderSplashView
import com.torbedor.we.valueadded.ssp.core.splash.SplashBottomButtonView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import server.AdServer

/** The SCREEN splash from each source, drawn into the host's container, as the host's listener and the ad server see it. */
@RunWith(RobolectricTestRunner::class)
class SplashSourcesTest {

    /**
     * Polls until some /e/report request carries src as ad_source and event as event; the trailing
     * & stops a value from matching a longer one that begins with it.
     */
    private fun reported(server: AdServer, src: String, event: String) =
        waitFor { server.reports().any { it.startsWith("/e/report") && it.contains("ad_source=$src&") && it.contains("event=$event&") } }

    @Test
    fun eachSdksSplashIsShownInItsContainerReportedClickedAndEndsWithTheCountdown() = AdTestSupport.withAdServer { server ->
        for (src in listOf("csj", "gdt", "baidu", "pps", "kuaishou", "aiqiyi", "qutoutiao", "fenglanSDK")) {
            // Placements for which isType11 is true are left to the render test, so one plain
            // placement of the source remains.
            val host = SplashHost({ it.adSource == src && !it.isType11() })
            host.waitShown()
            val task = host.tasks.single()
            val box = host.containerOf(task)
            // The source's splash is drawn as the single child of its own container, and that
            // container is the winner.
            assertTrue(src, box.isWinner && box.childCount == 1)
            assertTrue(src, box.getChildAt(0).performClick())
            // Six seconds is longer than the countdown, so the splash ends by itself and the
            // listener hears a dismiss after the click.
            host.advance(6000)
            assertEquals(src, listOf("show $src", "click", "dismiss"), host.events)
            assertTrue(src, host.ticks.isNotEmpty())
            assertTrue(src, reported(server, src, "expose") && reported(server, src, "click"))
        }
        // A splash that ran its time was shown: no source reports it as a failed request.
        assertTrue(!waitFor(1000) { server.reports().any { it.startsWith("/e/report") && it.contains("event=request_fail&") } })
    }

    @Test
    fun aRenderSplashIsDrawnFromEachSdksNativeAd() = AdTestSupport.withAdServer { server ->
        for (src in listOf("csj", "baidu", "pps", "kuaishou", "qutoutiao", "fenglanSDK")) {
            val host = SplashHost({ it.adSource == src && it.isType11() })
            host.waitShown()
            val task = host.tasks.single()
            // The native ad is drawn into a single SelfRenderSplashView, and its title carries the
            // task's sourceIdValue.
            val view = SplashHost.find<SelfRenderSplashView>(host.containerOf(task)).single()
            assertTrue(src, view.titleView.text.contains(task.sourceIdValue))
            assertTrue(src, view.rootLayout.performClick())
            // No time is advanced after the click here, so no dismiss is expected.
            assertEquals(src, listOf("show $src", "click"), host.events)
            assertTrue(src, reported(server, src, "expose") && reported(server, src, "click"))
        }
    }

    @Test
    fun theRoundsRenderWinnersShareOneGroupView() = AdTestSupport.withAdServer {
        val host = SplashHost({ it.isType11() })
        host.waitShown()
        // At most two ads of one style: the two best-paid (all the stand-ins' images are landscape).
        val top = host.tasks.sortedByDescending(AbsSplashAd::getResponsePrice).take(2)
        // The group view sits in the top-priced ad's container and holds the other winner's cell
        // too.
        val group = SplashHost.find<GroupRenderSplashView>(host.containerOf(top[0])).single()
        val items = SplashHost.find<GroupSplashItemView>(group).map { item -> SplashHost.find<TextView>(item).joinToString { it.text } }
        assertEquals(2, items.size)
        // The cells follow descending price, and each one's joined texts contain its ad's
        // sourceIdValue.
        top.forEachIndexed { i, ad -> assertTrue(items[i], items[i].contains(ad.sourceIdValue)) }
        // Landscape ads are laid out as the horizontal (plain) cells, as the bid counted them.
        assertTrue(group.adSlots.none { it.isHighlighted })
        // Exactly one container, the one holding the group, is visible.
        assertEquals(listOf(View.VISIBLE), host.containers.map { it.visibility }.filter { it == View.VISIBLE })
    }

    @Test
    fun theHouseSplashShowsItsImageCountsDownReportsItsExposeAndClickAndSkips() = AdTestSupport.withAdServer { server ->
        val host = SplashHost({ it.adSource == "ssp" })
        host.waitShown()
        val box = host.containerOf(host.tasks.first())
        // The class is matched exactly, so any subclass of GifImageView inside the box is not
        // taken for the ad image.
        val image = SplashHost.find<GifImageView>(box).single { it.javaClass == GifImageView::class.java }
        assertTrue(waitFor { image.drawable != null })
        // After one more second of countdown, a visible text starting with the skip label must
        // exist, and the listener must have heard at least two ticks.
        host.advance(1000)
        assertTrue(SplashHost.find<TextView>(box).any { it.text.startsWith("跳过") && it.visibility == View.VISIBLE })
        assertTrue(host.ticks.size >= 2)
        // The house splash also reports to /sdk/crepo, in addition to the /e/report events the SDK
        // sources send.
        assertTrue(waitFor { server.reports().any { it.startsWith("/sdk/crepo?type=crimp") } })
        assertTrue(waitFor { server.reports().any { it.startsWith("/sdk/crepo?type=splash_expose") } })
        assertTrue(reported(server, "ssp", "expose"))

        // A tap on the ad opens it and ends the splash; the host is given the ad's click trackers.
        assertTrue(image.performClick())
        // The click ends the splash first, which the listener hears as a skip, and the click is
        // recorded after it.
        assertEquals(listOf("show ssp", "skip", "click"), host.events)
        // Exactly one of the click trackers handed to the host is a splash_click URL.
        assertEquals(1, host.clickUrls!!.count { it.contains("type=splash_click") })
        assertTrue(reported(server, "ssp", "click"))

        val again = SplashHost({ it.adSource == "ssp" })
        again.waitShown()
        // A fresh host is needed because the first splash has ended; this time the container's own
        // skip text ends it, not the host's skip view.
        val skip2 = SplashHost.find<TextView>(again.containerOf(again.tasks.first())).single { it.text.startsWith("跳过") }
        assertTrue(skip2.performClick())
        again.advance(6000)
        // No dismiss follows the skip, even after the countdown would have run out.
        assertEquals(listOf("show ssp", "skip"), again.events)
    }

    @Test
    fun theRenderSplashsShakeButtonClicksOnAStrongShakeOnlyAndOnce() {
        val sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java)
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        // The accelerometer is added to the shadow SensorManager before the button is made and
        // bound.
        shadowOf(sensors).addSensor(accelerometer)
        val button = SplashBottomButtonView(Robolectric.buildActivity(android.app.Activity::class.java).setup().get())
        // The schedule's SCREEN config asks for the shake button, at the LIGHT sensitivity.
        button.bind(SlotCfg().apply { appId = "SHAKE"; vendor = "LIGHT"; labelText = "去看看" })
        var clicks = 0
        // The shake has to trigger clicks on the button's text view, so those are counted.
        button.textView.setOnClickListener { clicks++ }
        // Samples at least the LIGHT interval (35 ms) apart; the speed is the change over the time between them.
        fun sample(x: Float, wait: Long = 80) {
            Thread.sleep(wait)
            shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(floatArrayOf(x, 0f, 9.8f)).build())
        }
        // These small x changes at the normal spacing stay below the shake threshold and must not
        // click.
        sample(0f)
        sample(1f)
        sample(0.5f)
        sample(60f, wait = 0)
        assertEquals("a weak shake, and a strong one sooner than the interval, is no shake", 0, clicks)
        // The same strong change, now sent at the normal spacing, counts as a shake and clicks
        // once.
        sample(60f)
        assertEquals(1, clicks)
        sample(0f)
        // A second strong shake adds no click, so the button clicks once at most.
        sample(60f)
        assertEquals(1, clicks)
    }

    @Test
    fun theTwoLevelSplashReleasesItsPlayer() {
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val paste = com.torbedor.ireader.zyadsdk.ads.splash.TwoLevelPasteRl(activity, 33, 21, 37)
        // The test checks only that start gives the video player a MediaPlayer and that release
        // clears it.
        paste.videoPlayer.setVideoSource("http://127.0.0.1/splash.mp4", true, false, null)
        paste.videoPlayer.start()
        assertTrue(paste.videoPlayer.mediaPlayer != null)
        // As SplashAd2.destroy releases it once the splash is gone.
        paste.release()
        assertEquals(null, paste.videoPlayer.mediaPlayer)
    }
}
