package download

import ad.AdTestSupport.idle
import ad.model.AdData
import ads.selfrender.DownloadProgressListener
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import org.robolectric.RuntimeEnvironment
import server.AdServer

// What the download and store tests share: the system's install broadcast, a store ad, its button and the
// app's local install broadcast.

/** The system's word that pkg was installed. */
internal fun packageAdded(pkg: String) {
    RuntimeEnvironment.getApplication().sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:$pkg")))
    idle(100)
}

/** An app-store ad (target type 3) of the channel from, for the app pkg. */
internal fun storeAd(server: AdServer, from: String, pkg: String) = AdData().apply {
    targetType = "3"
    this.from = from
    packageName = pkg
    displayUrls = arrayListOf(server.url() + "/click")
    dUrls = arrayListOf()
}

/** The ad's button as its self-render view binds it: shows the download state. */
internal fun button(activity: Activity, ad: AdData) = TextView(activity).also {
    ad.downloadListener = DownloadProgressListener(activity, it, null).apply { setInfo(ad) }
}

/** The local "oaps_installed" broadcasts sent from now on. */
internal fun installedBroadcasts() = mutableListOf<Intent>().also { seen ->
    LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            seen.add(intent)
        }
    }, IntentFilter("oaps_installed"))
}
