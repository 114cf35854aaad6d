/*
 * Runs the native express ad under Robolectric against the local ad server of AdTestSupport, after
 * starting the ad layer. host makes a resumed Activity with a FrameLayout as its content. Events
 * keeps loaded ads in one list and every other callback as a string in another. texts gathers the
 * text of every TextView under a view. The first test loads through NativeExpressAd, binds the ad
 * into a SelfRenderContainer, then checks the exposure report, the activity a click starts and the
 * click report. The other two make a styled ad through MaterialPreloader and fetch it, once
 * attached to the screen and once not.
 */
package app.nativead

import ad.AdTestSupport
import ad.AdTestSupport.waitFor
import ad.card.MaterialPreloader
import ad.config2.KeyValue
import ad.model.NativeAdData2
import ads.selfrender.SelfRenderVideoAd
import com.zy.base_module.render.SelfRenderContainer
import android.app.Activity
import android.content.ComponentName
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.torbedor.ireader.zyadsdk.ads.ADActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The house native express ad (NativeExpressAdM over ads/zy): loaded and bound through the binder the host
 * gives, clicked, exposed; rendered into its own view when made with a size and a style.
 */
@RunWith(RobolectricTestRunner::class)
class NativeExpressAdTest {

    /**
     * Loaded ads are kept apart from the other callbacks so a test can count exactly how many
     * lists onAdsLoaded handed on.
     */
    private class Events : NativeExpressListener {
        val loaded = mutableListOf<NativeAdData2>()
        val other = mutableListOf<String>()
        override fun onError(keyValue: KeyValue?) {
            // keyValue may be null, and the entry then reads "error null".
            other += "error ${keyValue?.key}"
        }

        override fun onTags(tags: MutableList<String>?) {
            other += "tags"
        }

        override fun onAdsLoaded(datas: MutableList<NativeAdData2>) {
            loaded += datas
        }

        override fun onStatus(status: Int) {
            other += "status $status"
        }

        override fun onLabels(labels: MutableList<String>?) {
            other += "labels"
        }

        override fun onAdClosed() {
            other += "closed"
        }
    }

    private fun host(): Pair<Activity, FrameLayout> {
        // setup takes the Activity through create, start and resume, so views added to container
        // later sit in a resumed window.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = FrameLayout(activity)
        activity.setContentView(container)
        return activity to container
    }

    /**
     * Walks depth-first with children in index order; a Button is a TextView, so button labels are
     * gathered too.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun loadedThenBoundAsTheAppBindsItClickedAndExposed() = AdTestSupport.withAdServer { server ->
        AdTestSupport.startAdLayer()
        val (activity, container) = host()
        // The binder does nothing, so whatever is loaded and reported below comes from
        // NativeExpressAd itself.
        val binder = object : AdBinder {
            override fun bindAd(adData: NativeAdData2) {}
            override fun bindAdToView(adView: View?, adData: NativeAdData2?) {}
        }
        val events = Events()
        // The listener hears of the load later, so the test waits on events instead of asserting
        // right after loadAd.
        NativeExpressAd(activity, container, SizeSpec(640, 100), binder, "YOUR_ZY_AD_APP_ID", "FEED_CARD", events).loadAd()
        assertTrue(waitFor { events.loaded.isNotEmpty() })
        // single fails unless exactly one ad arrived.
        val ad = events.loaded.single()
        assertEquals("Torbedor house ad", ad.title)

        // Bound as the app's fetchers hand it on (a SelfRenderVideoAd): the exposure sends its impression trackers.
        val button = Button(activity)
        // Putting the slot under container attaches it to the resumed activity's window, so it can
        // be on screen for the exposure.
        val slot = SelfRenderContainer(activity)
        slot.addView(button)
        container.addView(slot)
        // The button is the only view passed as clickable; the two nulls leave the other arguments
        // unset.
        SelfRenderVideoAd(ad).bindContainer(activity, slot, listOf<View>(button), null, null)
        // Moves the main looper's clock on by 100 ms, so main-thread tasks due within that time,
        // delayed ones included, run now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue(waitFor { server.reports().contains("/e/report?ev=zy_monitor") })
        // The exposure must not call onAdsLoaded again, so the list still holds the one ad.
        assertEquals("the exposure hands on no second list", 1, events.loaded.size)

        // A click opens ADActivity from this activity; nextStartedActivity takes that recorded
        // start off the shadow.
        button.performClick()
        assertEquals(ComponentName(activity, ADActivity::class.java), shadowOf(activity).nextStartedActivity.component)
        assertTrue(waitFor { server.reports().any { it.contains("event=deeplink&code_id=zy-req-1") } })
    }

    @Test
    fun madeWithASizeAndAStyleItRendersIntoItsOwnViewAndIsShown() = AdTestSupport.withAdServer { server ->
        AdTestSupport.startAdLayer()
        val (activity, container) = host()
        // Made with a 640 by 300 size and STYLE_TWZ, the ad builds its own view instead of relying
        // on a host binder.
        val feed = MaterialPreloader.getInstance().listener.createNativeExpressWithData(
            activity, SizeSpec(640, 300), NativeExpressAd.Style.STYLE_TWZ, "YOUR_ZY_AD_APP_ID", "FEED_CARD")
        val results = mutableListOf<Int>()
        // Only each result's code is recorded, so the list shows how many results came and which
        // codes they carried.
        feed.setDownloadListener { results += it.code }
        // The view is added to container before fetchAd, so it is attached when the ad is filled
        // in; the last test leaves it detached.
        val view = feed.view
        container.addView(view)
        feed.fetchAd()
        assertTrue(waitFor { results.isNotEmpty() })
        // Exactly one result came back, with code 6.
        assertEquals(listOf(6), results)
        // containsAll ignores order and any other texts, so extra labels in the layout don't break
        // the check.
        assertTrue(texts(view).containsAll(listOf("Torbedor house ad", "Read on with the house ad")))
        assertTrue(waitFor { server.reports().contains("/e/report?ev=zy_monitor") })
        // Goes level by level from the root: each step lists all children of the previous level,
        // and ifEmpty ends the sequence at the first level without children. first then takes the
        // first ImageView with a drawable and throws if there is none.
        val image = (view as ViewGroup).let { root ->
            generateSequence(listOf<View>(root)) { level -> level.flatMap { v -> if (v is ViewGroup) (0 until v.childCount).map { v.getChildAt(it) } else emptyList() }.ifEmpty { null } }
                .flatten().filterIsInstance<ImageView>().first { it.drawable != null }
        }
        assertNotNull(image.drawable)
    }

    @Test
    fun aViewSlotThatIsNotOnScreenFailsWith208() = AdTestSupport.withAdServer {
        AdTestSupport.startAdLayer()
        val (activity, _) = host()
        val feed = MaterialPreloader.getInstance().listener.createNativeExpressWithData(
            activity, SizeSpec(640, 300), NativeExpressAd.Style.STYLE_TWZ, "YOUR_ZY_AD_APP_ID", "FEED_CARD")
        val results = mutableListOf<String>()
        feed.setDownloadListener { results += "${it.code} ${it.data?.toList()}" }
        // The view is created but never added to container, so it is not attached to the
        // activity's window when the fetch runs.
        feed.view
        feed.fetchAd()
        assertTrue(waitFor { results.isNotEmpty() })
        // toList makes the result's data print as its elements, so a single result reads "2
        // [208]".
        assertEquals(listOf("2 [208]"), results)
    }
}
