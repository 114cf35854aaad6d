package ad

import ad.cache.AdConfigManager
import ad.channel.AdConfigHolder
import ad.channel.ChannelAdPlatform
import ad.config.AdConfig
import ad.config2.PlacementCfg
import ad.core2.SspAdManager
import android.os.Looper
import app.runtime.SdkDelegate
import com.torbedor.tv.init.AppInitializer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.AdServer
import java.time.Duration

/**
 * Shared by the ad-layer tests: the host config that switches every SDK source on (the app's own,
 * AppInitializer.ZYAdConfigImpl, enables the house SSP alone), and the ad layer started as
 * AppInitializer.initSDK_CYAD starts it (with the app's reward config), against the ad server
 * stand-in, with the schedule loaded.
 */
object AdTestSupport {

    open class AllSourcesConfig : AdConfigHolder() {
        init {
            setAdConfig(sDefaultConfig)
        }

        override fun isValid(pm: PlacementCfg?, currentPkgName: String?) = true
        override fun isSdkInitSuccess(accountCom: String?) = true
        override fun isSupportCSJ() = true
        override fun isSupportGDT() = true
        override fun isSupportBaiduAd() = true
        override fun isSupportHwAd() = true
        override fun isSupportKuaiShouAd() = true
        override fun isSupportAQYAd() = true
        override fun isSupportQuTouTiaoAd() = true
        override fun isSupportYKYAd() = true
        override fun isSupportFlAd() = true
        override fun isSupportZyAd() = true
        override fun isSupportCyApiRewardVideo() = true
    }

    /** Runs the main looper for millis, letting background work go on. */
    fun idle(millis: Long = 50) {
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        } while (System.currentTimeMillis() < end)
    }

    fun waitFor(timeoutMillis: Long = 10000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition() && System.currentTimeMillis() < end) {
            idle(20)
        }
        return condition()
    }

    /** As waitFor, with the main looper's clock moving on (delayed posts and countdowns run). */
    fun waitWithClock(timeoutMillis: Long = 10000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
        return condition()
    }

    /**
     * Starts the ad layer with config through the channel platform, as the app does, and waits for
     * the schedule of the ad server (already started by the caller) to arrive.
     */
    fun startAdLayer(config: AdConfig = AllSourcesConfig()) {
        SdkDelegate.getInstance().setDelegate(ChannelAdPlatform())
        SspAdManager.init(
            RuntimeEnvironment.getApplication(),
            AdConfigHolder.AdConfigBuilder().withGiftVideoConfig(AppInitializer.RewardVideoConfigImpl).withAdConfig(config).build()
        )
        check(waitFor { AdConfigManager.getInstance().getAdSourceList("SCREEN")?.isNotEmpty() == true }) {
            "no schedule from the ad server"
        }
    }

    /** Runs block with the ad server stand-in up. */
    fun <T> withAdServer(block: (AdServer) -> T): T {
        val server = AdServer.start()
        try {
            return block(server)
        } finally {
            server.stop()
        }
    }
}
