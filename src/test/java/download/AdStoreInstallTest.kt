package download

import ad.AdTestSupport
import ad.AdTestSupport.idle
import ad.AdTestSupport.startAdLayer
import ad.AdTestSupport.withAdServer
import ad.config2.SlotCfg
import ad.core.AdJumpUtils
import ad.model.AdData
import ads.selfrender.DownloadProgressListener
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.os.Looper
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.galdarix.AdInstallManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.AdServer
import java.time.Duration

/** App-store ads: the vivo store (CPD) and the OPPO market or its oaps download, clicked as their views do. */
@RunWith(RobolectricTestRunner::class)
class AdStoreInstallTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    /** A host that lets ads download through oaps (key and secret set). */
    class OapsConfig : AdTestSupport.AllSourcesConfig() {
        override fun getOapsKey() = "key"
        override fun getOapsSecret() = "secret"
        override fun isSupportOapsSelfDownload() = true
    }

    private fun storeAd(server: AdServer, from: String, pkg: String) = AdData().apply {
        targetType = "3"
        this.from = from
        packageName = pkg
        displayUrls = arrayListOf(server.url() + "/click")
        dUrls = arrayListOf()
    }

    /** The ad's button as its self-render view binds it: shows the download state. */
    private fun button(ad: AdData) = TextView(activity).also {
        ad.downloadListener = DownloadProgressListener(activity, it, null).apply { setInfo(ad) }
    }

    private fun installedBroadcasts() = mutableListOf<Intent>().also { seen ->
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                seen.add(intent)
            }
        }, IntentFilter("oaps_installed"))
    }

    @Test
    fun aVivoStoreAdOpensTheStoreAndItsInstallOrTimeoutReachesTheButtonAndTheBroadcast() = withAdServer { server ->
        startAdLayer()
        val installed = installedBroadcasts()
        val manager = AdInstallManager.getInstance()
        manager.putConfig("PAGES", SlotCfg().apply { amountCfg = SlotCfg.AmountCfg().apply { unit = "VIVOCPD"; value = 1 } })
        val ad = storeAd(server, "VIVOCPD", "com.example.adapp").apply {
            vivoAppId = 77
            vivoEncryptParam = "{\"k\":1}"
            vivoThirdStParam = "{\"a\":\"b\"}"
            sourceName = "PAGES"
            retryCount = 2
        }
        val button = button(ad)
        manager.addListener(ad.packageName, ad.downloadListener)

        // What VivoCpdAdList's click does once the ad is opened: the install is awaited.
        AdJumpUtils.openAd(activity, ad, null)
        manager.onInstallStart(ad, "PAGES")
        val store = shadowOf(activity).nextStartedActivity
        assertEquals("com.bbk.appstore", store.`package`)
        assertEquals("market://details?id=com.example.adapp", store.dataString)
        @Suppress("UNCHECKED_CAST")
        val param = store.getSerializableExtra("param") as Map<String, String>
        assertEquals("77", param["id"])
        assertEquals("com.torbedor.tv", param["th_name"])
        assertEquals("{\"encrypt_param\":{\"k\":1}}", param["third_param"])
        assertEquals("{\"a\":\"b\",\"th_name\":\"vivo.ireader.bookbrowser.pages\",\"showpos\":2}", param["third_st_param"])
        assertEquals("安装中", button.text)

        packageAdded("com.example.other")
        packageAdded("com.example.adapp")
        assertEquals("打开", button.text)
        assertEquals("com.example.adapp", installed.single().getStringExtra("packageName"))
        assertTrue(installed.single().getBooleanExtra("show_incentive_dialog", false))

        // An install that never comes fails after ten minutes.
        val other = storeAd(server, "VIVOCPD", "com.example.never").apply { sourceName = "READ_END" }
        val otherButton = button(other)
        manager.addListener(other.packageName, other.downloadListener)
        manager.onInstallStart(other, "READ_END")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9))
        assertEquals("安装中", otherButton.text)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        assertEquals("安装", otherButton.text)
        packageAdded("com.example.never")
        assertEquals("安装", otherButton.text)
        assertEquals(1, installed.size)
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
        val button = button(ad)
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
