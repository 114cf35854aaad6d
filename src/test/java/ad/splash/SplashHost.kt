package ad.splash

import ad.AdTestSupport
import ad.agent.SplashFetcherAgent
import ad.config2.ConfigFlags
import ad.config2.PlacementCfg
import ad.core2.SspAdManager
import ad.fetch.AbsSplashAd
import ad.listener.SplashAdListener
import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.zy.base_module.view.SplashAdContainer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The ad layer's host config for the splash tests: the placements picked and the SDKs that fail to start. */
object SplashConfig : AdTestSupport.AllSourcesConfig() {
    var pick: (PlacementCfg) -> Boolean = { true }
    var failingSdks: Set<String> = emptySet()

    override fun isValid(pm: PlacementCfg?, currentPkgName: String?) = pm != null && pick(pm)
    override fun isSdkInitSuccess(accountCom: String?) = accountCom !in failingSdks
}

/**
 * A host activity that loads the SCREEN splash through SspAdManager.loadSplashAd into its container, with its own
 * skip view, as the app's splash screen does, and records what its listener hears.
 */
class SplashHost(pick: (PlacementCfg) -> Boolean, failingSdks: Set<String> = emptySet(), pos: String = "SCREEN") {
    val events = mutableListOf<String>()
    val ticks = mutableListOf<Long>()
    var shown: ConfigFlags? = null
    var clickUrls: List<String>? = null
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val container = FrameLayout(activity)
    val skip = TextView(activity)
    val agent: SplashFetcherAgent?

    private val listener = object : SplashAdListener {
        override fun onAdRequest(src: String?) {}
        override fun onAdShow(flags: ConfigFlags?) {
            shown = flags
            events += "show " + flags?.tagline?.removePrefix("SSP{##}")
        }
        override fun onAdError(src: String?, code: Int, msg: String?, codeId: String?) { events += "error $src $code" }
        override fun onLoadFail(code: Int, msg: String?, src: String?, sidValue: String?) { events += "error $src $code" }
        override fun onAdDismiss(src: String?, sid: String?, sidValue: String?) { events += "dismiss" }
        override fun onSkip(src: String?, sid: String?, sidValue: String?) { events += "skip" }
        override fun onTimeout(src: String?, sid: String?, sidValue: String?) { events += "timeout $src" }
        override fun onCountdown(src: String?, millisUntilFinished: Long) { ticks += millisUntilFinished }
        override fun onAdClick(src: String?, logoUrl: String?, appName: String?, clickUrls: MutableList<String>?, extras: Bundle?) {
            this@SplashHost.clickUrls = clickUrls
            events += "click"
        }
        override fun onTimeoutWithoutAd() { events += "timeout" }
    }

    init {
        SplashConfig.pick = pick
        SplashConfig.failingSdks = failingSdks
        AdTestSupport.startAdLayer(SplashConfig)
        activity.setContentView(FrameLayout(activity).apply {
            addView(container, 1080, 1920)
            addView(skip)
        })
        agent = SspAdManager.loadSplashAd(pos, "", activity, container, skip, 3000, 0, listener)
    }

    val tasks: List<AbsSplashAd> get() = agent!!.resultGroups.flatten()

    /** The splash container of each ad source, under the bid root. */
    val containers: List<SplashAdContainer>
        get() {
            val root = container.getChildAt(0) as ViewGroup
            return (0 until root.childCount).map { root.getChildAt(it) }.filterIsInstance<SplashAdContainer>()
        }

    fun containerOf(task: AbsSplashAd) = containers.single { it.tag == task.requestToken }

    /** Waits (the main looper's clock going on too) until the listener was told of a splash shown. */
    fun waitShown(): ConfigFlags {
        check(AdTestSupport.waitFor { advance(100); shown != null }) { "no splash shown: $events" }
        return shown!!
    }

    /** Moves the main looper's clock on by millis, running what falls due (countdowns, timeouts). */
    fun advance(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    companion object {
        /** The views of type T in view's tree, view included, in drawing order. */
        inline fun <reified T : View> find(view: View): List<T> = views(view).filterIsInstance<T>()

        fun views(view: View): List<View> =
            listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()
    }
}
