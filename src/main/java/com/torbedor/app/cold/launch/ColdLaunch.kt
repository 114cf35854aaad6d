package com.torbedor.app.cold.launch

import com.torbedor.utils.LOG
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.coroutines.cancellation.CancellationException

/**
 * A cold-launch task: named steps run in order off the main thread. A failing step is logged and
 * the next one still runs; a cancelled launch stops.
 */
abstract class RunnableColdLaunchTask {

    /** Runs the task's steps, each through [step]. */
    abstract suspend fun run()

    protected suspend fun step(name: String, block: suspend () -> Unit) {
        val start = System.currentTimeMillis()
        try {
            block()
            LOG.D(ColdLaunchMgr.TAG, "$name done in ${System.currentTimeMillis() - start}ms")
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            LOG.E(ColdLaunchMgr.TAG, "$name failed: $t")
        }
    }
}

/** Starts the cold-launch tasks in the background. */
object ColdLaunchMgr {

    internal const val TAG = "cold_launch"

    fun start(task: RunnableColdLaunchTask) {
        @Suppress("OPT_IN_USAGE")
        GlobalScope.launch(Dispatchers.IO) {
            task.run()
        }
    }
}
