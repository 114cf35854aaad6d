package ad.reward

import ad.AdTestSupport
import ad.AdTestSupport.waitFor
import ad.core2.SspAdManager
import android.app.Activity
import android.graphics.SurfaceTexture
import android.os.Looper
import com.torbedor.ireader.zyadsdk.ads.RewardVideoAdActivity
import com.torbedor.tv.init.AppInitializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import server.AdServer
import java.time.Duration

/**
 * The house reward video tests' host: the app's own ad config (the house SSP alone) and reward
 * config against the ad server stand-in, whose REWARD_VIDEO has no house ad on its first level and
 * a 15 s video (skippable after 5 s) on its second.
 */
object HouseReward {

    /** Starts the layer and a host activity. */
    fun start(server: AdServer): Activity {
        // The video the ad names, as the platform's player would find it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "/media/reward_video.mp4"), ShadowMediaPlayer.MediaInfo(15000, 0))
        // A layer started by an earlier test keeps its schedule: drop it and wait for this one's.
        SspAdManager.reset(true)
        AdTestSupport.startAdLayer(AppInitializer.ZYAdConfigImpl)
        return Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /** The reward video screen the ad started, opened with its surface on screen. */
    fun opened(host: Activity): ActivityController<RewardVideoAdActivity> {
        // Started from the context the ad was loaded with (the application, on the pool path).
        val started = shadowOf(host.application)
        assertTrue(waitFor { started.peekNextStartedActivity() != null })
        val intent = started.nextStartedActivity
        assertEquals(RewardVideoAdActivity::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(RewardVideoAdActivity::class.java, intent).setup()
        screen.get().videoPlayer.onSurfaceTextureAvailable(SurfaceTexture(false), 720, 1280)
        return screen
    }

    /** Plays on for seconds of the clock; the controller's progress timer ticks each real second. */
    fun play(seconds: Int) = repeat(seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        AdTestSupport.idle(1000)
    }
}
