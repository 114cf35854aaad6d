package com.torbedor.app.analytics

/**
 * Settings of the event tracker: where events go, which event names are never sent, how often the
 * queue is sent (ms), whether this is the first run and whether the device id may be kept.
 */
class SensorEventConfig(
    val url: String,
    val enableLog: Boolean = false,
    val disableActivities: List<String> = emptyList(),
    val flushInterval: Long = 15000,
    val isFirstTimeRun: Boolean = false,
    val enableDeviceIdCache: Boolean = false
)
