/*
 * Each test builds its host activity with host(), starts the ad layer through AdTestSupport and
 * then polls with waitFor, which runs the main looper until a listener result or a server report
 * appears; time-driven paths move the looper clock with idleFor instead. Loaded and Dialog turn
 * callbacks into values and strings that the assertions compare, and loadCard and clickCard give
 * the card tests a loaded card and its click. The failure cases stop the server, drop the network
 * or clear SspAdManager.adConfig, and each then checks what reaches its listener.
 */
package ad.card

import ad.AdTestSupport
import ad.AdTestSupport.idle
import ad.AdTestSupport.waitFor
import ad.core2.SspAdManager
import ad.listener.BannerAdListener
import ad.listener.CardAdListener
import ad.listener.DialogAdListener
import ad.render.BaseAd
import ads.selfrender.SelfRenderVideoAd
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.webkit.WebView
import android.widget.FrameLayout
import app.ad.banner.BannerAd
import app.ad.banner.BannerListener
import com.torbedor.ireader.zyadsdk.ads.ADActivity
import com.torbedor.ireader.zyadsdk.comm.ApkDownloadService
import android.app.AlertDialog
import org.robolectric.shadows.ShadowAlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import server.AdServer
import java.time.Duration

/**
 * Banner, channel card and dialog ads as a host activity loads them through SspAdManager, with the ad server
 * stand-in answering: the house SSP's banner (ImageCardAd over ads/zy, refreshing itself) and card (CardAdLoader
 * over ad/cards), the card's click with and without the app of its deep link, and the dialog, which the schedule
 * fills with the CSJ interstitial.
 */
@RunWith(RobolectricTestRunner::class)
class BannerCardDialogTest {

    /**
     * setup() takes the activity through create, start and resume, and the FrameLayout becomes its
     * content and the container the loads draw into; the controller is returned for tests that
     * drive the lifecycle by hand.
     */
    private fun host(): Triple<Activity, FrameLayout, ActivityController<Activity>> {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val activity = controller.get()
        val container = FrameLayout(activity)
        activity.setContentView(container)
        return Triple(activity, container, controller)
    }

    /** Collects a banner or card load: the ads, or "fail CODE". */
    private class Loaded : BannerAdListener, CardAdListener {
        /**
         * Stays null until a callback arrives, which is what the tests poll for; a later callback
         * overwrites the earlier one.
         */
        var result: Any? = null
        override fun onAdFetched(ads: MutableList<BaseAd>?) {
            result = ads
        }

        override fun onFail(code: Int, msg: String?) {
            result = "fail $code"
        }

        /**
         * Throws if the load failed (result is then a String) or delivered anything other than
         * exactly one ad, so a wrong result fails the test at this call.
         */
        fun ad() = (result as List<*>).single() as SelfRenderVideoAd
    }

    private class Dialog : DialogAdListener {
        /**
         * Kept in arrival order, so the tests can assert the exact sequence, such as show then
         * dismiss.
         */
        val events = mutableListOf<String>()
        override fun onLoadFail(code: Int, msg: String?) {
            events += "fail $code"
        }

        override fun onAdShow() {
            events += "show"
        }

        override fun onAdClick() {
            events += "click"
        }

        override fun onTimeout() {
            events += "timeout"
        }

        /**
         * Answers that the ad is valid on every check.
         */
        override fun isAdValid() = true
        override fun onDismiss() {
            events += "dismiss"
        }
    }

    /**
     * Passes 3 as the page number, which a later test reads back from adData.count; waitFor's
     * default timeout bounds the wait, and card.ad() then requires exactly one SelfRenderVideoAd.
     */
    private fun loadCard(activity: Activity, container: FrameLayout): SelfRenderVideoAd {
        val card = Loaded()
        SspAdManager.loadCardAdForChannel("READ_END", "chapter", "章节末", 3, "1001", activity, container, card)
        assertTrue(waitFor { card.result != null })
        return card.ad()
    }

    /** The card's click as its native data hands it on: the position, page and card the host shows. */
    private fun clickCard(card: SelfRenderVideoAd) {
        // Handing this Bundle to saveState is the click itself: the tests that call this read the
        // started activity and the click reports it causes.
        val click = Bundle()
        click.putString("position", "READ_END")
        click.putString("pageKey", "chapter")
        click.putInt("page_number", 3)
        click.putString("mark", card.adData.mark)
        click.putInt("place", card.adData.place)
        card.adData.saveState(click)
    }

    @Test
    fun theBannerComesFromTheHouseSspWithTheSdkSourcesOnToo() = AdTestSupport.withAdServer { server ->
        AdTestSupport.startAdLayer()
        // The default config switches every SDK source on, so the house banner and its ssp report
        // are checked with the other sources enabled.
        val (activity, container) = host()
        val banner = Loaded()
        SspAdManager.loadBannerAd("INSERTCONTENT_BOTTOM", activity, container, banner)
        assertTrue(waitFor { banner.result != null })
        val ad = banner.ad()
        assertEquals("Torbedor house ad", ad.adData.title)
        // The material URL is built on this server's own URL, which ties the banner's image to
        // this server's reply.
        assertEquals(server.url() + "/material/banner.png", ad.adData.firstSrcUrl)
        assertTrue(waitFor { server.reports().any { it.contains("ad_source=ssp&pos=INSERTCONTENT_BOTTOM&event=request_suc") } })

        // Past the banner's refresh interval the app runs on and the banner stays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30500))
        // idle lets background work land after the 30.5 s clock jump; the listener's single ad
        // must still equal the first one.
        idle(500)
        assertEquals(ad, banner.ad())

        // Shown and clicked as a host that draws the banner tells its data: the ad's own trackers, once each.
        ad.adData.restoreState(null, "INSERTCONTENT_BOTTOM")
        ad.adData.saveState(null)
        assertTrue(waitFor { server.reports().contains("/e/report?ev=zy_click") })
        // A condition that is always false makes waitFor wait its full 500 ms, giving any
        // duplicate report time to arrive before the counts.
        waitFor(500) { false }
        assertEquals(1, server.reports().count { it == "/e/report?ev=zy_monitor" })
        assertEquals(1, server.reports().count { it == "/e/report?ev=zy_click" })
    }

    @Test
    fun theHouseBannerRefreshesItselfAndHandsOnEachNewAd() = AdTestSupport.withAdServer {
        AdTestSupport.startAdLayer()
        val (activity, container) = host()
        val loads = mutableListOf<String>()
        // BannerAd is driven directly here, not through SspAdManager; each onADLoaded adds the
        // single ad's title, so loads records each load in order, and a null or multi-ad list
        // fails in the callback.
        val banner = BannerAd(activity, "YOUR_ZY_AD_APP_ID", "INSERTCONTENT_BOTTOM", object : BannerListener {
            override fun onADLoaded(ads: MutableList<ad.model.NativeAdData2>?) {
                loads += ads!!.single().title
            }

            override fun onADError(error: ad.config2.KeyValue?) {
                loads += "error ${error?.key}"
            }

            override fun onADReceive() {}
            override fun onADClicked() {}
            override fun onADExposed() {}
            override fun onADClosed() {}
            override fun onADLeftApplication() {}
            override fun onADStateChanged(state: Int) {}
            override fun onADMonitorUrls(urls: MutableList<String>?) {}
            override fun onADExposureUrls(urls: MutableList<String>?) {}
        })
        // A 2000 ms period, so the single 2000 ms clock jump below is exactly one refresh.
        banner.setRefreshInterval(2000)
        // The host places the banner's view (the factory's simple card has no size spec).
        container.addView((banner.adDelegate as ad.controller.BannerController).view)
        banner.loadAd()
        // waitFor runs due work without moving the looper clock, so only the first load can arrive
        // here.
        assertTrue(waitFor { loads.size == 1 })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        assertTrue(waitFor { loads.size == 2 })
        assertEquals(listOf("Torbedor house ad", "Torbedor house ad"), loads)

        banner.setRefreshEnabled(false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000))
        // Refresh is off, so a 5000 ms jump, more than two periods, must add no load; idle(300)
        // gives any late load time to show.
        idle(300)
        assertEquals(2, loads.size)
    }

    @Test
    fun theCardsClickOpensItsDeepLinkWhenTheAppIsThereAndReportsClickDeepLinkAndTimeAway() = AdTestSupport.withAdServer { server ->
        AdTestSupport.startAdLayer()
        // An earlier test's Application started the layer in this JVM: this one gets the tracker SspAdManager.init gives it.
        val application = RuntimeEnvironment.getApplication()
        if (SspAdManager.getAppContext() !== application) application.registerActivityLifecycleCallbacks(ad.cache.AdResumeTracker())
        val (activity, container, controller) = host()
        val card = loadCard(activity, container)
        assertEquals("Torbedor channel card", card.adData.title)
        assertEquals("the page number reaches the card", 3, card.adData.count)

        val deepLink = Intent(Intent.ACTION_VIEW, Uri.parse("torbedorad://card?book=1001"))
        val app = ResolveInfo()
        app.activityInfo = ActivityInfo()
        app.activityInfo.packageName = "com.example.reader"
        app.activityInfo.name = "com.example.reader.Open"
        // The shadow PackageManager resolves this exact intent to an activity, so the deep link's
        // app counts as installed and the click can open it.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).addResolveInfoForIntent(deepLink, app)
        clickCard(card)

        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // The started intent carries the same URI the resolver was primed with.
        assertEquals("torbedorad://card?book=1001", opened.dataString)
        assertTrue(waitFor { server.reports().any { it == "/e/report?ev=card_click" } })
        assertTrue(waitFor { server.reports().any { it.contains("event=deeplink_suc&code_id=card-req-1") } })
        // The debug report's dpFailType is 100 here, where the app resolves; the next test,
        // without it, expects 4.
        assertTrue(waitFor { server.reports().any { it.startsWith("/sdk/debug/dp") && it.contains("\"dpFailType\":\"100\"") } })

        // The other app comes to the front and the host stops: the deep link's success trackers go out.
        controller.pause().stop()
        // Moves the looper clock 100 ms so work posted after the stop can run before the success
        // report is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue(waitFor { server.reports().any { it == "/e/report?ev=card_deeplink_suc" } })
        // Back in the host 4 s later: its time trackers carry the time away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000))
        controller.restart().resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(975))
        // dur=4100 is the looper time from the stop to the resume, 100 ms plus 4000 ms; the 975 ms
        // idled after the resume is not part of it.
        assertTrue(waitFor { server.reports().any { it == "/e/report?ev=card_deeplink_time&dur=4100" } })
    }

    @Test
    fun withoutTheAppTheCardsClickOpensTheLandingPageInADActivity() = AdTestSupport.withAdServer { server ->
        AdTestSupport.startAdLayer()
        val (activity, container) = host()
        clickCard(loadCard(activity, container))

        // With no resolve entry for the deep link, the click falls back to ADActivity, started
        // from the host activity.
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(ComponentName(activity, ADActivity::class.java), opened.component)
        assertTrue(waitFor { server.reports().any { it == "/e/report?ev=card_click" } })
        // This path reports event=deeplink rather than deeplink_suc.
        assertTrue(waitFor { server.reports().any { it.contains("event=deeplink&code_id=card-req-1") } })
        assertTrue(waitFor { server.reports().any { it.startsWith("/sdk/debug/dp") && it.contains("\"dpFailType\":\"4\"") } })

        // Built from the started intent, so ADActivity gets the extras the click put in; the
        // landing path ends in card-req-1, the code_id of the reports above.
        val landing = Robolectric.buildActivity(ADActivity::class.java, opened).setup().get()
        val page = landing.findViewById<WebView>(plugin.zhangyue.com.ad_core.R.id.wv_load_ad)
        assertEquals(server.url() + "/landing/card-req-1", shadowOf(page).lastLoadedUrl)

        // An app link on the landing page asks first, then hands the download on.
        val apk = server.url() + "/material/reader.apk"
        // A true return from shouldOverrideUrlLoading means the client handles the .apk link
        // itself instead of the WebView loading it.
        assertTrue(shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, apk))
        idle(100)
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("确认要进行下载吗?", shadowOf(ask).message)
        // Pressing the positive button is what starts ApkDownloadService below.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle(100)
        val download = shadowOf(landing).nextStartedService
        assertEquals(ApkDownloadService::class.java.name, download.component!!.className)
        // The service gets the AdData as a Serializable extra under adinfo, and its dUrls hold
        // just the .apk link.
        assertEquals(listOf(apk), (download.getSerializableExtra("adinfo") as ad.model.AdData).dUrls)

        // A store link on the page opens the store's details page in a task of its own.
        val market = "market://details?id=com.example.adapp"
        // The return value is not checked here, only the activity that gets started.
        shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, market)
        val store = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(market, store.dataString)
        // A bitmask test that is true when FLAG_ACTIVITY_NEW_TASK is among the intent's flags.
        assertTrue(store.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun aCardReplyWithoutAUsableCardFailsToTheCallback() {
        // Each outcome appends to results: loaded on success, failed through notifyCallback.
        val results = mutableListOf<String>()
        val callback = object : ad.listener.AdLifecycle {
            override fun onAdLoaded(ads: MutableList<ad.model.AdData>?) {
                results += "loaded"
            }

            override fun notifyCallback(args: Array<out Any>?) {
                results += "failed"
            }
        }
        // No body; a card that is no object; no cards at all, for a loader without a callback.
        ad.core.AdCardLoader("READ_END", "chapter", 3, callback).loadCards("{\"code\":0}", "", "", "", "", null)
        ad.core.AdCardLoader("READ_END", "chapter", 3, callback).loadCards("{\"code\":0,\"body\":{\"cards\":[\"card\"]}}", "", "", "", "", null)
        // With a null callback this third failure reaches no listener, so exactly two failed
        // entries are expected.
        ad.core.AdCardLoader("READ_END", "chapter", 3, null).loadCards("{\"code\":0,\"body\":{}}", "", "", "", "", null)
        // Lets any posted callback run before the list is checked.
        idle()
        assertEquals(listOf("failed", "failed"), results)
    }

    @Test
    fun theLandingVideosVolumeButtonReportsUnmuteThenMute() = AdTestSupport.withAdServer { server ->
        AdTestSupport.startAdLayer()
        // AdData built by hand and passed to ADActivity as the adinfo extra, so no load is
        // involved; the mute and unmute trackers point at this server.
        val ad = ad.model.AdData().apply {
            creativeType = "2"
            pageStyle = "2"
            srcUrls = arrayListOf(server.url() + "/material/video.mp4")
            dUrls = arrayListOf(server.url() + "/landing/video")
            videoUnmuteUrls = arrayListOf(server.url() + "/e/report?ev=video_unmute")
            videoMuteUrls = arrayListOf(server.url() + "/e/report?ev=video_mute")
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), ADActivity::class.java).putExtra("adinfo", ad)
        val landing = Robolectric.buildActivity(ADActivity::class.java, intent).setup().get()
        // The cast ties the test to this controller type; any other player controller fails here.
        val controls = landing.playerController as com.torbedor.ireader.zyadsdk.ads.video.player.ZyNewH5PlayController
        controls.toggleMute()
        assertTrue(waitFor { server.reports().any { it.startsWith("/e/report?ev=video_unmute") } })
        controls.toggleMute()
        assertTrue(waitFor { server.reports().any { it.startsWith("/e/report?ev=video_mute") } })
        // The first toggle sends unmute; a single unmute report shows that the second toggle sent
        // mute and not another unmute.
        assertEquals(1, server.reports().count { it.startsWith("/e/report?ev=video_unmute") })
    }

    @Test
    fun aVideoLandingPageWithoutItsVideoOpensAndPauses() = AdTestSupport.withAdServer { server ->
        AdTestSupport.startAdLayer()
        val ad = ad.model.AdData().apply {
            creativeType = "2"
            pageStyle = "2"
            // An empty srcUrls, so the page has no video to play.
            srcUrls = ArrayList()
            dUrls = arrayListOf(server.url() + "/landing/video")
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), ADActivity::class.java).putExtra("adinfo", ad)
        // Pausing right after setup, with no video, must not throw, and the WebView still loads
        // the landing URL.
        val landing = Robolectric.buildActivity(ADActivity::class.java, intent).setup().pause().get()
        val page = landing.findViewById<WebView>(plugin.zhangyue.com.ad_core.R.id.wv_load_ad)
        assertEquals(server.url() + "/landing/video", shadowOf(page).lastLoadedUrl)
    }

    @Test
    fun theDialogIsTheCsjInterstitialShownThenClosed() = AdTestSupport.withAdServer { server ->
        AdTestSupport.startAdLayer()
        val (activity, _) = host()
        val dialog = Dialog()
        SspAdManager.loadDialogAd("BOOKSHELF_POP", activity, dialog)
        // Waits until dismiss, so the whole show and close run falls within the default 10 s; the
        // list must then hold exactly those two events.
        assertTrue(waitFor { dialog.events.contains("dismiss") })
        assertEquals(listOf("show", "dismiss"), dialog.events)
        // The request_suc report names the SDK source, showing that an SDK and not the house SSP
        // served the dialog.
        assertTrue(waitFor { server.reports().any { it.contains("ad_source=csj&pos=BOOKSHELF_POP&event=request_suc") } })
    }

    @Test
    fun aDialogWhoseSdkFailsEndsTheWaterfallAtTheListener() = AdTestSupport.withAdServer {
        AdTestSupport.startAdLayer()
        val (activity, _) = host()
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // With no active network the SDK load fails, and the listener gets fail 200.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val dialog = Dialog()
        SspAdManager.loadDialogAd("BOOKSHELF_POP", activity, dialog)
        idle(300)
        assertEquals(listOf("fail 200"), dialog.events)

        val config = SspAdManager.adConfig
        SspAdManager.adConfig = null
        try {
            val early = Dialog()
            SspAdManager.loadDialogAd("BOOKSHELF_POP", activity, early)
            // With adConfig null the failure, code 213, arrives within the call, as it is asserted
            // without any idle.
            assertEquals(listOf("fail 213"), early.events)
        } finally {
            // Restored in finally, so later tests in the same JVM keep a config even when the
            // assertion fails.
            SspAdManager.adConfig = config
        }
    }

    @Test
    fun aBannerKeepingItsMaterialFailsWhileTheServerIsGoneAndLoadsOnceItIsBack() {
        val first = AdServer.start()
        val (activity, container) = try {
            AdTestSupport.startAdLayer()
            host()
        } finally {
            // The layer starts while this server is up and the server is stopped afterwards, so
            // the next load has a schedule but no server answering.
            first.stop()
        }
        val keep = Bundle()
        // The same extras go with both loads: the first fails, and the second, with a server up
        // again, loads the ad.
        keep.putBoolean("net_cache_key", true)
        System.setProperty(AdServer.HOST_PROPERTY, first.url())
        val failed = Loaded()
        SspAdManager.loadBannerAdWithExtras("INSERTCONTENT_BOTTOM", activity, container, failed, keep)
        assertTrue(waitFor { failed.result != null })
        assertTrue(failed.result.toString(), failed.result.toString().startsWith("fail"))

        // withAdServer starts a fresh server for the second load and stops it afterwards.
        AdTestSupport.withAdServer {
            val banner = Loaded()
            SspAdManager.loadBannerAdWithExtras("INSERTCONTENT_BOTTOM", activity, container, banner, keep)
            assertTrue(waitFor { banner.result != null })
            assertEquals("Torbedor house ad", banner.ad().adData.title)
        }
    }

    @Test
    fun aCardWithTheAdServerGoneFailsToTheListener() {
        val server = AdServer.start()
        val (activity, container) = try {
            AdTestSupport.startAdLayer()
            host()
        } finally {
            server.stop()
        }
        System.setProperty(AdServer.HOST_PROPERTY, server.url())
        try {
            val card = Loaded()
            SspAdManager.loadCardAdForChannel("READ_END", "chapter", "章节末", 3, "1001", activity, container, card)
            assertTrue(waitFor { card.result != null })
            assertTrue(card.result.toString(), card.result.toString().startsWith("fail"))
        } finally {
            // Cleared in finally, so the property does not outlive this test.
            System.clearProperty(AdServer.HOST_PROPERTY)
        }
    }
}
