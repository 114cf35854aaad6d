package com.torbedor.tv.toufang.guiyin

import com.torbedor.app.PrivacyConfirm
import com.torbedor.app.device.api.device
import com.torbedor.app.track.ITracker
import com.torbedor.utils.APPUtil
import com.torbedor.utils.LOG
import org.json.JSONObject
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Attribution (guiyin) reports of a delivery build (APPUtil.IS_TOUFANG): app launches and the
 * numbered steps (1 visitor registered, 2 login, 4 IMEI known, 5 main page shown). A report needs
 * the device id; until it is known, reports wait, and tfReportLoop sends them once it is.
 */
object TFReporter {

    private const val TAG = "TFReporter"
    private const val LOOP_SECONDS = 5L

    private val pending = ArrayList<JSONObject>()
    private val executor = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, TAG).apply { isDaemon = true } }
    private var loop: ScheduledFuture<*>? = null

    @JvmStatic
    fun launchAppEvent(type: String) {
        add(JSONObject().put("event", "launch_app").put("launch_type", type))
    }

    @JvmStatic
    fun report(type: Int) {
        add(JSONObject().put("event", "tf_report").put("type", type))
    }

    /** Starts sending the waiting reports, every few seconds until the device id is known. */
    @JvmStatic
    @Synchronized
    fun tfReportLoop() {
        if (loop != null) return
        loop = executor.scheduleWithFixedDelay({ sendPending() }, 0, LOOP_SECONDS, TimeUnit.SECONDS)
    }

    private fun add(report: JSONObject) {
        if (!APPUtil.IS_TOUFANG) {
            LOG.D(TAG, "not a delivery build, $report not reported")
            return
        }
        report.put("time", System.currentTimeMillis())
        synchronized(pending) { pending.add(report) }
        executor.execute { sendPending() }
    }

    private fun sendPending() {
        val deviceId = device().getDeviceId(PrivacyConfirm.isAgreePrivacyDialog)
        if (deviceId.isEmpty()) return
        val reports = synchronized(pending) { ArrayList(pending).also { pending.clear() } }
        reports.forEach { ITracker.track(it.getString("event"), it.put("device_id", deviceId)) }
        synchronized(this) {
            loop?.cancel(false)
        }
    }
}
