package download

import ad.AdTestSupport
import ad.AdTestSupport.idle
import ad.AdTestSupport.startAdLayer
import ad.AdTestSupport.withAdServer
import ad.core.AdJumpUtils
import android.app.Activity
import android.content.pm.PackageInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** OPPO app-store ads clicked as their views do: the market opens, or the app downloads through oaps. */
@RunWith(RobolectricTestRunner::class)
class OppoStoreInstallTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    /** A host that lets ads download through oaps (key and secret set). */
    class OapsConfig : AdTestSupport.AllSourcesConfig() {
        override fun getOapsKey() = "key"
        override fun getOapsSecret() = "secret"
        override fun isSupportOapsSelfDownload() = true
    }

    @Test
    fun anOppoAdOpensTheMarketOrDownloadsThroughOapsWhoseStatusReachesTheButtonAndTheBroadcast() = withAdServer { server ->
        startAdLayer(OapsConfig())
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.heytap.market" })
        val installed = installedBroadcasts()

        // An OPPO app-store ad opens the market that is there (not OPPO's own) for the app.
        val market = storeAd(server, "OPPOAPP", "com.example.market").apply { oppoDownloadToken = "tok" }
        AdJumpUtils.openAd(activity, market, null)
        val opened = shadowOf(activity).nextStartedActivityForResult
        assertEquals(1145, opened.requestCode)
        assertEquals("com.heytap.market", opened.intent.`package`)
        assertEquals("market://details?id=com.example.market&caller=com.torbedor.tv&token=tok&atd=true", opened.intent.dataString)
        assertEquals("5", market.pluginVersion)
        assertEquals(opened.intent, shadowOf(activity).nextStartedActivity)

        // A distributed (FENFA) ad downloads through oaps: a click starts it, the next pauses it, the next resumes it.
        val ad = storeAd(server, "FENFA", "com.example.adapp")
        val button = button(activity, ad)
        ad.bindDownloadListener()
        AdJumpUtils.openAd(activity, ad, null)
        idle(100)
        assertEquals("下载中", button.text)
        AdJumpUtils.openAd(activity, ad, null)
        idle(100)
        assertEquals("下载", button.text)
        AdJumpUtils.openAd(activity, ad, null)
        idle(100)
        assertEquals("下载中", button.text)
        assertNull("no market opened", shadowOf(activity).peekNextStartedActivity())

        packageAdded("com.example.adapp")
        assertEquals("打开", button.text)
        assertEquals("com.example.adapp", installed.single().getStringExtra("packageName"))
    }
}
