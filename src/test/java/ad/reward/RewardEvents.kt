package ad.reward

import event.AdEventListener
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A host's reward listener: records each event as "kind:source" under the leaf names the
 * reward-video events end at (see event.AdEventListener).
 */
class RewardEvents : AdEventListener {
    val events = CopyOnWriteArrayList<String>()

    /** The kinds of the events, in order. */
    fun kinds() = events.map { it.substringBefore(':') }

    /** The source of the first event of kind. */
    fun source(kind: String) = events.firstOrNull { it.startsWith("$kind:") }?.substringAfter(':')

    override fun onReady(src: String?, pos: String?) { events += "ready:$src" }
    override fun onDone(src: String?, pos: String?) { events += "loaded:$src" }
    override fun onError(src: String?, pos: String?, code: Int, msg: String?) { events += "error:$src" }
    override fun onFailure(preload: Boolean, src: String?, pos: String?, code: Int, msg: String?) { events += "failure:$src" }
    override fun onVideoShow(src: String?, pos: String?) { events += "show:$src" }
    override fun onVideoClick(src: String?, pos: String?) { events += "click:$src" }
    override fun onClickWithFlag(src: String?, pos: String?, flag: Boolean) { events += "click:$src" }
    override fun onVideoEnd(src: String?, pos: String?) { events += "end:$src" }
    override fun onRewardOk(src: String?, pos: String?) { events += "reward:$src" }
    override fun onClose(src: String?, pos: String?, flag: Boolean) { events += "close:$src" }
}
