/*
 * Drives SspAdManager's self-render loads against the ad server, with Config deciding which
 * sources are valid on the PAGES and FIRSTSCREEN_PAGES positions. load starts the ad layer once
 * per test instance, reinstalls any host platform, and waits until the listener reports ads or a
 * failure. showAndClick binds the ad into a container, waits for the show and taps the first
 * clickable view. The tests cover each source's show, click and reports, fallback between groups,
 * bidding, the two cache pools, the daily ARPU value and error-code bans. reset empties the
 * singleton memory cache and pool before each test.
 */
package ad.core2

import ad.AdTestSupport
import ad.config2.PlacementCfg
import ad.listener.NativeAdListener
import ad.render.BaseAd
import ad.util.AdConfigStore
import android.app.Activity
import android.view.View
import com.zy.base_module.render.SelfRenderContainer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import ad.AdTestSupport.waitWithClock as waitFor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.AdServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SelfRenderAdTest {
    /** The host's config: the SDK sources named in sources on, and the house SSP only where houseGroups lets it. */
    object Config : AdTestSupport.AllSourcesConfig() {
        /**
         * load replaces this on every call. A placement that is not from the house source stays
         * valid only if its adSource is in this set.
         */
        var sources = emptySet<String>()
        /**
         * reset empties this set, so house placements are off unless a test sets it.
         */
        var houseGroups = setOf(1, 2)
        /**
         * Sources listed here have their SDK init reported as failed. This includes "ssp", the
         * house source.
         */
        var failing = emptySet<String>()
        override fun isSdkInitSuccess(accountCom: String?) = accountCom !in failing
        override fun isValid(pm: PlacementCfg?, currentPkgName: String?) = when {
            // Positions other than the two under test keep every placement.
            currentPkgName != "PAGES" && currentPkgName != "FIRSTSCREEN_PAGES" -> true
            // House placements are filtered by weight. For example, houseGroups = {2} keeps only a
            // weight-2 house placement.
            pm?.adSource == "ssp" -> pm.weight in houseGroups
            else -> pm?.adSource in sources
        }
    }

    /**
     * Set by the cache-pool tests. load reinstalls it as the SDK delegate before every later load.
     */
    private var platform: ad.channel.ChannelAdPlatform? = null
    /**
     * The ad layer is started only on the first load of a test instance.
     */
    private var started = false

    @Before
    fun reset() {
        // The ban test also calls this in the middle of the test, to empty what its first load
        // cached.
        Config.houseGroups = emptySet()
        Config.failing = emptySet()
        ad.cache.AdMemoryCache.getInstance().clear()
        ad.cache.CachePool.getInstance().reset()
    }

    class Result : NativeAdListener {
        var ads: List<BaseAd>? = null
        var fail: Int? = null
        override fun onAdFetched(list: List<BaseAd>?) { ads = list }
        override fun onFail(code: Int, msg: String?) { fail = code }
    }

    /**
     * load does not assert. If it times out, both ads and fail come back null, and the caller's !!
     * or equality check fails. With book set, the load goes through loadSelfRenderAdBook instead
     * of loadSelfRenderAdSingle.
     */
    private fun load(server: AdServer, pos: String, vararg sources: String, extras: android.os.Bundle? = null, book: Boolean = false): Pair<Activity, Result> {
        Config.sources = sources.toSet()
        if (!started) {
            AdTestSupport.startAdLayer(Config)
            started = true
        }
        platform?.let { app.runtime.SdkDelegate.getInstance().setDelegate(it) }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val result = Result()
        if (book) {
            SspAdManager.loadSelfRenderAdBook(activity, SelfRenderContainer(activity), result, pos, extras)
        } else {
            SspAdManager.loadSelfRenderAdSingle(activity, SelfRenderContainer(activity), result, pos, "", extras)
        }
        // The result of waitFor is ignored on purpose; the callers check the outcome.
        waitFor { result.ads != null || result.fail != null }
        return activity to result
    }

    /**
     * Depth-first search for the first view with a click listener, checking each view before its
     * children. Returns null if there is none.
     */
    private fun clickable(v: View): View? = if (v.hasOnClickListeners()) v else
        (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { clickable(g.getChildAt(it)) } }

    /** Binds ad as the app does, waits for the show, taps it; returns the listener's calls. */
    private fun showAndClick(activity: Activity, ad: BaseAd): List<String> {
        val events = ArrayList<String>()
        val container = SelfRenderContainer(activity)
        if (ad.adFrom == "gdt") {
            // GDT binds into its own NativeAdContainer, the container's first child, around the ad's frame.
            container.addView(com.qq.e.ads.nativ.widget.NativeAdContainer(activity).apply { addView(android.widget.FrameLayout(activity)) })
        }
        if (ad.adFrom == "youmeng") {
            // So does Umeng, into its UMNativeLayout.
            container.addView(com.umeng.union.widget.UMNativeLayout(activity))
        }
        activity.setContentView(container)
        val listener = object : BaseAd.AdInteractionListener {
            override fun onAdReady() {}
            override fun onAdShow(a: BaseAd) { events += "show" }
            override fun onADError(code: Int, msg: String?) { events += "error $code" }
            override fun onAdClosed() {}
            override fun onAdClicked(v: View, a: BaseAd) { events += "click" }
            override fun onAdCreativeClick(v: View, a: BaseAd) { events += "click" }
            override fun onExtraEvent(event: Int, vararg args: Any) {}
        }
        // Both binding entry points are called, each with the container as the only clickable view
        // and the only creative view.
        ad.bindView(activity, container, listOf(container), listOf(container), listener, null)
        ad.bindContainer(activity, container, listOf(container), listOf(container), listener)
        if (ad is app.ad.splashad.SplashFeedAd) {
            // A splash handed out as a feed item shows itself in the view it makes.
            container.addView(ad.createAdView(activity))
        }
        // Waits up to 3000 ms for the show. The tap then goes to whichever view inside the
        // container holds a click listener.
        waitFor(3000) { "show" in events }
        clickable(container)!!.performClick()
        waitFor(3000) { "click" in events }
        // Both click callbacks add "click", so one tap can log it twice. sdk compares the distinct
        // list.
        return events
    }

    /** One ad from source at pos, through the self-render load (or the book's feed load), shown, clicked and reported. */
    private fun sdk(pos: String, source: String, book: Boolean = false) {
        AdTestSupport.withAdServer { server ->
            val (activity, result) = load(server, pos, source, book = book)
            // single() fails the test unless exactly one ad was delivered.
            val ad = result.ads!!.single()
            assertEquals(listOf("show", "click"), showAndClick(activity, ad).distinct())
            for (event in listOf("expose", "click")) {
                // A report matches on its ad_source and event parameters. The trailing & keeps,
                // for example, event=click from matching a longer event name.
                assertTrue(event, waitFor { server.reports().any { "ad_source=${ad.adFrom}&" in it && "&event=$event&" in it } })
            }
        }
    }

    @Test fun csj() = sdk("PAGES", "csj")
    @Test fun gdt() = sdk("PAGES", "gdt")
    @Test fun baidu() = sdk("PAGES", "baidu")
    @Test fun pps() = sdk("PAGES", "pps")
    @Test fun kuaishou() = sdk("PAGES", "kuaishou")
    @Test fun aiqiyi() = sdk("PAGES", "aiqiyi")
    @Test fun qutoutiao() = sdk("PAGES", "qutoutiao")
    @Test fun yky() = sdk("PAGES", "yky")
    @Test fun fenglan() = sdk("PAGES", "fenglanSDK")
    /**
     * This is the only source loaded from FIRSTSCREEN_PAGES; the others use PAGES.
     */
    @Test fun youmeng() = sdk("FIRSTSCREEN_PAGES", "youmeng")
    /**
     * These variants load through the book path and get a splash ad handed out as a feed item.
     */
    @Test fun gdtSplashAsFeed() = sdk("PAGES", "gdt", book = true)
    @Test fun csjSplashAsFeed() = sdk("PAGES", "csj", book = true)
    @Test fun baiduSplashAsFeed() = sdk("PAGES", "baidu", book = true)

    @Test
    fun aFailingGroupFallsThroughToTheNextAndAllFailingReachOnFailWith209() {
        AdTestSupport.withAdServer { server ->
            Config.houseGroups = setOf(2)
            Config.failing = setOf("csj")
            val house = load(server, "PAGES", "csj").second.ads!!.single()
            assertEquals("Torbedor house ad", house.adPlacement)
            assertTrue(server.reports().any { "ad_source=csj" in it && "event=request_fail" in it && "4000" in it })

            // Once the house source fails too, no group is left and onFail gets 209.
            Config.failing = setOf("csj", "ssp")
            assertEquals(209, load(server, "PAGES", "csj").second.fail)
        }
    }

    @Test
    fun biddingInOneGroupDeliversTheHighestPricedAd() {
        AdTestSupport.withAdServer { server ->
            val sources = listOf("csj", "gdt", "baidu", "kuaishou")
            // Each source is first loaded alone to learn its minPrice, and then all four bid in
            // one load. If the prices were 30, 50, 20 and 10, gdt would be the expected winner. On
            // a tie, maxByOrNull takes the first source in list order.
            val prices = sources.associateWith { load(server, "PAGES", it).second.ads!!.single().minPrice }
            val winner = load(server, "PAGES", *sources.toTypedArray()).second.ads!!.single()
            assertEquals(prices.maxByOrNull { it.value }!!.key, winner.adFrom)
        }
    }

    /** A host that turns the ad layer's per-position cache pools on (the app's own platform keeps them off). */
    open class CachingPlatform : ad.channel.ChannelAdPlatform() {
        override fun isCacheEnabled() = true
    }

    /** The same host with the merged pool (CachePool over BottomPriceCache), set up from the schedule. */
    class MergedCachePlatform : CachingPlatform() {
        override fun isCachePoolEnabled() = true
    }

    /** Three sources bid; the winner is delivered, the losers wait in the pool for the next loads until they expire. */
    private fun cachePool(host: ad.channel.ChannelAdPlatform) {
        AdTestSupport.withAdServer { server ->
            val book = android.os.Bundle().apply { putString("book_id", "12866933") }
            val sources = arrayOf("csj", "gdt", "baidu")
            // This first load uses the plain platform, before the caching host is installed.
            load(server, "PAGES", *sources, extras = book)
            platform = host
            // The host is also kept in platform, so every later load reinstalls it.
            app.runtime.SdkDelegate.getInstance().setDelegate(host)
            if (host is MergedCachePlatform) {
                // The merged pool takes its strategy from the schedule, so the test refreshes and
                // waits until CachePool has one.
                SspAdManager.refresh()
                assertTrue(waitFor { ad.cache.CachePool.getInstance().hasStrategy() })
            }
            // Counts the request reports so far. A load served from the pool adds none.
            val requests = { server.reports().count { "event=request&" in it } }
            val first = load(server, "PAGES", *sources, extras = book).second.ads!!.single()
            val sent = requests()
            val second = load(server, "PAGES", *sources, extras = book).second.ads!!.single()
            // The second load sends no new request and gets a cheaper ad, which is one of the
            // losers of the first bid.
            assertEquals(sent, requests())
            assertTrue(second.minPrice < first.minPrice)

            // Six minutes on the clock expires the pooled losers. The third load bids again, with
            // one request per source, and the same source wins as in the first load.
            org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMinutes(6))
            val third = load(server, "PAGES", *sources, extras = book).second.ads!!.single()
            // The request reports reach the server on their own threads.
            assertTrue(waitFor { requests() == sent + sources.size })
            assertEquals(first.adFrom, third.adFrom)
        }
    }

    @Test
    fun thePositionsCachePoolKeepsTheLosersOfABidUntilTheyExpire() = cachePool(CachingPlatform())

    @Test
    fun theMergedCachePoolKeepsTheLosersOfABidUntilTheyExpire() = cachePool(MergedCachePlatform())

    @Test
    fun eachShownAdAddsAThousandthOfItsPriceToTheDaysArpuAndANewDayStartsAtZero() {
        AdTestSupport.withAdServer { server ->
            val (activity, result) = load(server, "PAGES", "gdt")
            val ad = result.ads!!.single()
            val before = SspAdManager.getEcpm()
            showAndClick(activity, ad)
            // A shown ad adds minPrice / 1000 to getEcpm, so a minPrice of 50 raises it by 0.05.
            // The comparison allows a tolerance of 1e-3.
            assertTrue(waitFor { Math.abs(SspAdManager.getEcpm() - (before + ad.minPrice / 1000.0)) < 1e-3 })
            // The day of the last reset, as stored, is yesterday.
            AdConfigStore.getInstance().putLong("ad_arpu_reset_time", System.currentTimeMillis() - 86_400_000L)
            // With the stored reset time a full day back, getEcpm starts a new day and returns
            // exactly 0.
            assertEquals(0.0, SspAdManager.getEcpm(), 0.0)
        }
    }

    @Test
    fun aBanningErrorCodeKeepsTheSourceOutForTheWindowThenLetsItThrough() {
        AdTestSupport.withAdServer { server ->
            load(server, "PAGES", "csj")
            // CSJ's "too frequent" error, recorded as its fetcher records it, with the schedule's window (300 s) and hours.
            val csj = ad.cache.AdConfigManager.getInstance().getAdSourceList("PAGES").first { it.adSource == "csj" }
            // Empties what the first load cached, so the next load must go to csj and meet the
            // ban.
            reset()
            com.zy.base_module.fetcher.ErrorCodeBanManager.recordBanWithMessage("PAGES", "csj", 20001, "reason: 112  message: too many requests",
                csj.posId, csj.delayMillis, csj.timeRanges)
            // While csj is banned it is skipped, no group is left, and onFail gets 209. The skip
            // is reported as request_fail with 198.
            assertEquals(209, load(server, "PAGES", "csj").second.fail)
            assertTrue(waitFor { server.reports().any { "ad_source=csj" in it && "event=request_fail" in it && "198" in it } })
            // One second past the window, the ban no longer applies and csj delivers again.
            org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofSeconds(301))
            assertEquals("csj", load(server, "PAGES", "csj").second.ads!!.single().adFrom)
        }
    }
}
