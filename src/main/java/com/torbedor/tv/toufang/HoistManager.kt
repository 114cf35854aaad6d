package com.torbedor.tv.toufang

import com.torbedor.app.account.api.account
import com.torbedor.app.host.api.host
import com.torbedor.app.track.ITracker
import com.torbedor.utils.APPUtil
import com.torbedor.utils.LOG
import org.json.JSONObject

/**
 * Delivery (toufang) reporting: events of a user who came from an ad campaign, with the
 * channel, the visitor id and the time since the application started. Reports are made only in a
 * delivery build (APPUtil.IS_TOUFANG) and go out through the registered trackers.
 */
class HoistManager {

    /** The delivery data of this install; reported as "toufang_delivery". */
    fun getDeliveryData(): JSONObject {
        val data = JSONObject()
            .put("channel_id", host().getChannelId())
            .put("visitor_id", visitorId)
            .put("launch_time", applicationTime)
        report("toufang_delivery", data)
        return data
    }

    companion object {
        private const val TAG = "HoistManager"

        @Volatile
        private var applicationTime = 0L

        @Volatile
        private var visitorId = ""

        @JvmStatic
        fun setApplicationTime(time: Long) {
            applicationTime = time
        }

        /** Reports the task with up to six params (p1..p6, empty ones left out). */
        @JvmStatic
        fun eventReport(task: String, p1: String, p2: String, p3: String, p4: String, p5: String, p6: String) {
            val data = JSONObject()
                .put("task", task)
                .put("visitor_id", visitorId)
                .put("since_launch", System.currentTimeMillis() - applicationTime)
            listOf(p1, p2, p3, p4, p5, p6).forEachIndexed { i, p -> if (p.isNotEmpty()) data.put("p${i + 1}", p) }
            report("toufang_event", data)
        }

        /** The visitor id (the account's name), kept for the later reports. */
        @JvmStatic
        fun getVisitorId(): String {
            visitorId = try {
                account().name
            } catch (e: Exception) {
                ""
            }
            return visitorId
        }

        private fun report(event: String, data: JSONObject) {
            if (!APPUtil.IS_TOUFANG) {
                LOG.D(TAG, "not a delivery build, $event not reported")
                return
            }
            ITracker.track(event, data)
        }
    }
}
