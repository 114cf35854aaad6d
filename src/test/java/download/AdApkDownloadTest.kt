/*
 * Exercises the ad download path against AdServer. AdJumpUtils.openAd starts ApkDownloadService,
 * whose downloaders fetch the APK and show start and finish toasts. While the app lacks install
 * permission, the service sends the user to grant it; a later click passes the file to the
 * installer through a FileProvider URI. packageAdded then makes the service report the install to
 * the ad's tracker and stop itself. Other tests cover a failed download's notification retry,
 * OVApkDownloadMonitorManager's install listener and the reward video status receiver.
 */
package download

import ad.AdTestSupport.idle
import ad.AdTestSupport.startAdLayer
import ad.AdTestSupport.waitFor
import ad.AdTestSupport.withAdServer
import ad.core.AdJumpUtils
import ad.model.AdData
import ad.render.BaseAd
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import callback.ResultCallback
import com.torbedor.ireader.zyadsdk.comm.ApkDownloadService
import com.torbedor.ireader.zyadsdk.comm.managers.OVApkDownloadMonitorManager
import com.torbedor.ireader.zyadsdk.comm.managers.RewardVideoStatusReceiver
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.AdServer
import java.net.ServerSocket
import java.nio.file.Files
import java.nio.file.Paths

/** An ad app's APK downloaded by ApkDownloadService from an ad click, installed, and the install followed. */
@RunWith(RobolectricTestRunner::class)
class AdApkDownloadTest {
    /**
     * This is a getter, so each use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The activity is lazy, so it is built once per test instance, on first use inside the test.
     */
    private val activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }
    /**
     * These are the expected bytes, compared against the file the service writes.
     */
    private val served by lazy { Files.readAllBytes(Paths.get("target", "ad-app.apk")) }

    /** An SSP download ad whose click URL is url, its action trackers on the ad server. */
    private fun downloadAd(server: AdServer, url: String = server.url() + "/apk/ad-app.apk") = AdData().apply {
        targetType = "1"
        from = "ssp"
        packageName = "com.example.adapp"
        displayUrls = arrayListOf(url)
        dUrls = arrayListOf()
        deepLinkActionUrls = arrayListOf(server.url() + "/e/report?action=__ACTION__")
    }

    /** Clicks the ad as its view does; the download service runs what the click started. */
    private fun click(ad: AdData, service: ApkDownloadService? = null): ApkDownloadService {
        AdJumpUtils.openAd(activity, ad, null)
        val started = shadowOf(app).nextStartedService
        assertEquals(ApkDownloadService::class.java.name, started.component!!.className)
        if (service == null) {
            return Robolectric.buildService(ApkDownloadService::class.java, started).create().startCommand(0, 1).get()
        }
        service.onStartCommand(started, 0, 2)
        return service
    }

    /**
     * Keeps only tracker hits, in arrival order, so comparing with a list checks both which
     * actions arrived and in what order.
     */
    private fun actions(server: AdServer) = server.reports().filter { it.startsWith("/e/report?action=") }

    @Test
    fun anAdClickDownloadsTheApkWithProgressHandsItToTheInstallerAndTheInstallEndsTheService() = withAdServer { server ->
        startAdLayer()
        val ad = downloadAd(server)
        val service = click(ad)
        // Without the permission to install apps, the user is sent to grant it.
        assertTrue(waitFor { shadowOf(app).peekNextStartedActivity() != null })
        val grant = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, grant.action)
        assertEquals("package:com.torbedor.tv", grant.dataString)
        // Exactly one downloader exists for the ad, at progress 100, and its file matches the
        // served bytes. By then the server has received exactly action 8.
        val downloader = service.downloaders.values.single()
        assertEquals(100, downloader.progress)
        assertArrayEquals(served, Files.readAllBytes(Paths.get(downloader.apkPath)))
        assertTrue(ShadowToast.showedToast("开始下载"))
        assertTrue(ShadowToast.showedToast("下载完成"))
        assertTrue(waitFor { actions(server) == listOf("/e/report?action=8") })

        // Granted, the next click hands the downloaded APK to the installer without downloading it again.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // The toast count is saved so the test can show the second click adds no toast and so
        // repeats no download.
        val toasts = ShadowToast.shownToastCount()
        click(ad, service)
        idle(100)
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The install URI goes through the fileprovider's external_files root under zyAdApk, and
        // the intent grants read permission to the installer.
        assertEquals("content://com.torbedor.tv.fileprovider/external_files/zyAdApk/" + Paths.get(downloader.apkPath).fileName,
            install.dataString)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertEquals(toasts, ShadowToast.shownToastCount())

        packageAdded("com.example.adapp")
        // Action 6 follows 8 after the install; the service then drops the downloader and stops
        // itself.
        assertTrue(waitFor { actions(server) == listOf("/e/report?action=8", "/e/report?action=6") })
        assertTrue(service.downloaders.isEmpty())
        assertEquals(ApkDownloadService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun aFailedDownloadTellsTheUserAndItsNotificationRetriesIt() = withAdServer { server ->
        startAdLayer()
        // Binding a free port and closing it at once gives a local URL whose connections are
        // refused.
        val refused = ServerSocket(0).use { "http://127.0.0.1:${it.localPort}/ad.apk" }
        click(downloadAd(server, refused))
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The failure posts a notification titled "下载失败" and shows a network-error toast, and it
        // starts no permission or install screen.
        assertTrue(waitFor { shadowOf(nm).allNotifications.any { it.extras.getString("android.title") == "下载失败" } })
        assertTrue(ShadowToast.showedToast("网络异常，请稍后重试"))
        assertNull(shadowOf(app).peekNextStartedActivity())

        val toasts = ShadowToast.shownToastCount()
        // Sending the notification's content intent starts the download again. Two more toasts are
        // expected, from downloading again and failing again.
        shadowOf(nm).allNotifications.single().contentIntent.send()
        assertTrue("downloads again and fails again", waitFor { ShadowToast.shownToastCount() == toasts + 2 })
    }

    @Test
    fun theInstallOfAMonitoredAdAppReachesItsListenerAndTheServerOnce() = withAdServer { server ->
        startAdLayer()
        val events = mutableListOf<Int>()
        val listener = object : BaseAd.AdInteractionListener {
            override fun onADError(code: Int, msg: String?) {}
            override fun onAdClicked(view: View?, ad: BaseAd?) {}
            override fun onAdClosed() {}
            override fun onAdCreativeClick(clickView: View?, ad: BaseAd?) {}
            override fun onAdReady() {}
            override fun onAdShow(ad: BaseAd?) {}
            override fun onExtraEvent(type: Int, vararg args: Any?) {
                events.add(type)
            }
        }
        // Only the monitored package counts: the unrelated package is ignored and the second add
        // of the ad app reports nothing more. So action 4 reaches the server once and the listener
        // receives extra event 9 once.
        OVApkDownloadMonitorManager.getInstance().startDownload(activity, downloadAd(server), listener)
        packageAdded("com.example.other")
        packageAdded("com.example.adapp")
        packageAdded("com.example.adapp")
        assertTrue(waitFor { actions(server) == listOf("/e/report?action=4") })
        assertEquals(listOf(9), events)
    }

    @Test
    fun aRewardVideosStatusReachesTheCallbackUntilItsScreenIsDestroyed() {
        startAdLayer()
        val events = mutableListOf<Int>()
        RewardVideoStatusReceiver.setCallback(ResultCallback { events.add(it.code) })
        // The three status types are sent in order; types 6 and 15 reach the callback, and type 7
        // does not.
        for (type in listOf(6, 15, 7)) {
            LocalBroadcastManager.getInstance(app).sendBroadcast(
                Intent("reward_video_status_broadcast_action").putExtra("reward_video_event_type", type)
            )
        }
        idle()
        assertEquals(listOf(6, 15), events)
    }
}
