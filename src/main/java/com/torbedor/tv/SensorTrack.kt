package com.torbedor.tv

import com.torbedor.app.analytics.SensorEventTracker
import com.torbedor.app.track.ITracker
import org.json.JSONObject

/** Sends the app's tracked events through the sensor event tracker. */
object SensorTrack : ITracker {
    override fun track(event: String, properties: JSONObject?) {
        SensorEventTracker.track(event, properties)
    }
}
