/*
 * Drives a vivo store ad through AdJumpUtils.openAd and AdInstallManager, and checks what reaches
 * the ad's button and the local "oaps_installed" broadcast. The button's listener is registered
 * with the manager under the ad's package, so onInstallStart and later package-added broadcasts
 * change the button text, and a matching install sends one broadcast. A second ad whose install
 * never comes checks the ten-minute timeout on the main looper's clock, and that an install
 * arriving after the timeout changes nothing.
 */
package download

import ad.AdTestSupport.startAdLayer
import ad.AdTestSupport.withAdServer
import ad.core.AdJumpUtils
import android.app.Activity
import android.os.Looper
import app.galdarix.AdInstallManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A vivo store (CPD) ad clicked as VivoCpdAdList does: the store opens and the install is awaited. */
@RunWith(RobolectricTestRunner::class)
class VivoStoreInstallTest {
    private val activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    @Test
    fun aVivoStoreAdOpensTheStoreAndItsInstallOrTimeoutReachesTheButtonAndTheBroadcast() = withAdServer { server ->
        startAdLayer()
        // Registered before any click so the one install broadcast in this test is caught; the
        // final size check counts on this list.
        val installed = installedBroadcasts()
        val manager = AdInstallManager.getInstance()
        // These vivo fields come back in the store intent's "param" map: the app id as the string
        // "77", the encrypt JSON wrapped under "encrypt_param".
        val ad = storeAd(server, "VIVOCPD", "com.example.adapp").apply {
            vivoAppId = 77
            vivoEncryptParam = "{\"k\":1}"
            vivoThirdStParam = "{\"a\":\"b\"}"
            sourceName = "FIRSTSCREEN_PAGES"
            retryCount = 2
        }
        val button = button(activity, ad)
        // Links the button's listener to the ad's package in the manager, which is how install
        // start and completion change the button text here.
        manager.addListener(ad.packageName, ad.downloadListener)

        // What VivoCpdAdList's click does once the ad is opened: the install is awaited.
        AdJumpUtils.openAd(activity, ad, null)
        manager.onInstallStart(ad, "FIRSTSCREEN_PAGES")
        val store = shadowOf(activity).nextStartedActivity
        assertEquals("com.bbk.appstore", store.`package`)
        assertEquals("market://details?id=com.example.adapp", store.dataString)
        @Suppress("UNCHECKED_CAST")
        val param = store.getSerializableExtra("param") as Map<String, String>
        assertEquals("77", param["id"])
        assertEquals("com.torbedor.tv", param["th_name"])
        assertEquals("{\"encrypt_param\":{\"k\":1}}", param["third_param"])
        // The ad's own third-st JSON comes back with th_name and showpos fields added after its
        // keys.
        assertEquals("{\"a\":\"b\",\"th_name\":\"vivo.ireader.bookbrowser.firstpage\",\"showpos\":2}", param["third_st_param"])
        assertEquals("安装中", button.text)

        // An install of some other package must leave the awaited install pending; only the next
        // broadcast, for the ad's package, completes it.
        packageAdded("com.example.other")
        packageAdded("com.example.adapp")
        assertEquals("打开", button.text)
        assertEquals("com.example.adapp", installed.single().getStringExtra("packageName"))
        // The schedule gives this page an install incentive.
        assertTrue(installed.single().getBooleanExtra("show_incentive_dialog", false))

        // An install that never comes fails after ten minutes.
        val other = storeAd(server, "VIVOCPD", "com.example.never").apply { sourceName = "READ_END" }
        val otherButton = button(activity, other)
        manager.addListener(other.packageName, other.downloadListener)
        manager.onInstallStart(other, "READ_END")
        // The looper's clock moves without real waiting: after nine minutes the install is still
        // awaited, and one more minute, ten in all, turns the button back to 安装.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9))
        assertEquals("安装中", otherButton.text)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        assertEquals("安装", otherButton.text)
        // A package-added broadcast after the timeout no longer counts: the button stays at 安装 and
        // no broadcast is sent, so the list still holds only the first ad's one.
        packageAdded("com.example.never")
        assertEquals("安装", otherButton.text)
        assertEquals(1, installed.size)
    }
}
