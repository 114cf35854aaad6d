/*
 * Collects analytics events in memory and posts them in batches. track builds each event by
 * merging the registered super properties, the output of the dynamic block and the caller's own
 * properties, with later sources overwriting earlier keys, and appends it to a bounded queue. init
 * starts a daemon scheduled thread that calls flush at a fixed delay; flush takes the whole queue
 * and posts it. track and flush return early until init has set the config, so events made before
 * then are not kept. login sets the id that replaces the device id as distinct_id.
 */
package com.torbedor.app.analytics

import android.app.Application
import com.torbedor.app.device.api.device
import com.torbedor.app.net.OkHttpConfig
import com.torbedor.utils.LOG
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Event tracking: each event carries the super properties, the dynamic ones (read when the event
 * is made) and the user's id; events queue and are sent as one JSON array to the config's url
 * every flushInterval. Events named in disableActivities are dropped. Nothing is tracked before
 * init.
 */
object SensorEventTracker {

    private const val TAG = "SensorEventTracker"
    /**
     * Queue cap: when 500 events are waiting, track drops the oldest before adding a new one.
     */
    private const val MAX_QUEUE = 500

    @Volatile
    private var config: SensorEventConfig? = null
    /**
     * Read and written only inside synchronized(superProperties), in both registerSuperProperties
     * and track.
     */
    private val superProperties = JSONObject()
    @Volatile
    private var dynamicProperties: (() -> JSONObject)? = null
    @Volatile
    private var loginId: String? = null
    private val queue = ArrayList<JSONObject>()
    /**
     * A single thread means flushes never overlap, and as a daemon it does not keep the process
     * alive.
     */
    private val executor = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, TAG).apply { isDaemon = true } }

    @Synchronized
    fun init(app: Application, config: SensorEventConfig) {
        // Second and later calls are ignored; @Synchronized keeps two concurrent first calls from
        // both scheduling flushes.
        if (this.config != null) return
        this.config = config
        // The first flush comes one interval after init, e.g. 15000 ms with the default; the fixed
        // delay counts from the end of the previous flush, so a slow POST pushes the next one
        // back.
        executor.scheduleWithFixedDelay({ flush() }, config.flushInterval, config.flushInterval, TimeUnit.MILLISECONDS)
    }

    /** From now on events carry this user id; tracks "\$SignUp". */
    fun login(loginId: String?) {
        // A null or empty id keeps the current id and tracks nothing.
        if (loginId.isNullOrEmpty()) return
        this.loginId = loginId
        track("\$SignUp", null)
    }

    fun registerSuperProperties(properties: JSONObject) {
        synchronized(superProperties) {
            properties.keys().forEach { superProperties.put(it, properties.opt(it)) }
        }
    }

    fun registerDynamicSuperProperties(block: () -> JSONObject) {
        dynamicProperties = block
    }

    fun track(event: String, properties: JSONObject?) {
        val cf = config ?: return
        // Event names are matched exactly against the config's list.
        if (cf.disableActivities.contains(event)) return
        val props = JSONObject()
        synchronized(superProperties) {
            superProperties.keys().forEach { props.put(it, superProperties.opt(it)) }
        }
        try {
            // The dynamic block runs on the caller's thread for every event; if it throws, the
            // event is still tracked with only the super and caller properties.
            dynamicProperties?.invoke()?.let { dyn -> dyn.keys().forEach { props.put(it, dyn.opt(it)) } }
        } catch (e: Exception) {
            LOG.E(TAG, e)
        }
        // The caller's properties go last, so they win over same-named super or dynamic ones:
        // super {a:1} and caller {a:2} give a:2.
        properties?.keys()?.forEach { props.put(it, properties.opt(it)) }
        val item = JSONObject()
            .put("event", event)
            .put("time", System.currentTimeMillis())
            .put("distinct_id", loginId ?: device().getDeviceId(cf.enableDeviceIdCache))
            .put("properties", props)
        if (cf.enableLog) LOG.D(TAG, item)
        synchronized(queue) {
            if (queue.size >= MAX_QUEUE) queue.removeAt(0)
            queue.add(item)
        }
    }

    /** Sends the queued events; they stay queued when sending fails. */
    fun flush() {
        val cf = config ?: return
        // Copies and clears the queue in one locked step, so events tracked during the POST wait
        // in the emptied queue.
        val batch = synchronized(queue) { ArrayList(queue).also { queue.clear() } }
        if (batch.isEmpty()) return
        try {
            val body = JSONArray(batch).toString().toRequestBody("application/json".toMediaType())
            OkHttpConfig.client().newCall(Request.Builder().url(cf.url).post(body).build()).execute().use {
                if (!it.isSuccessful) throw java.io.IOException("http ${it.code}")
            }
        } catch (e: Exception) {
            LOG.E(TAG, "flush failed: $e")
            // A non-2xx status also lands here through the thrown IOException; the batch goes back
            // in front of events tracked meanwhile, which keeps time order.
            synchronized(queue) { queue.addAll(0, batch) }
        }
    }
}
