package com.torbedor.app.track

import org.json.JSONObject

/** A page that reports itself to tracking under a name and a type. */
interface ITrackPage {
    val pageName: String?
    val pageType: String?
}

/** Sends tracked events somewhere; every registered tracker gets each event. */
interface ITracker {

    fun track(event: String, properties: JSONObject?)

    companion object {
        private val trackers = java.util.concurrent.CopyOnWriteArrayList<ITracker>()

        fun registerTracker(tracker: ITracker) {
            trackers.addIfAbsent(tracker)
        }

        fun track(event: String, properties: JSONObject? = null) {
            trackers.forEach { it.track(event, properties) }
        }
    }
}
