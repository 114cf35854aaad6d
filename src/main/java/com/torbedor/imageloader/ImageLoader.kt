package com.torbedor.imageloader

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.util.LruCache
import android.widget.ImageView
import com.torbedor.app.net.OkHttpConfig
import com.torbedor.utils.LOG
import okhttp3.Request
import java.util.concurrent.Executors

private val cache = LruCache<String, Bitmap>(32)
private val executor = Executors.newFixedThreadPool(2)
private val mainHandler = Handler(Looper.getMainLooper())

/**
 * Shows the picture at url in view: from memory when loaded before, else downloaded in the
 * background. A view asked for another url in the meantime keeps that one.
 */
fun loadImage(view: ImageView, url: String?) {
    view.tag = url
    if (url.isNullOrEmpty()) {
        view.setImageDrawable(null)
        return
    }
    cache.get(url)?.let {
        view.setImageBitmap(it)
        return
    }
    executor.execute {
        val bitmap = try {
            OkHttpConfig.client().newCall(Request.Builder().url(url).build()).execute().use { response ->
                response.body?.bytes()?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
            }
        } catch (e: Exception) {
            LOG.E("imageloader", "$url: $e")
            null
        } ?: return@execute
        cache.put(url, bitmap)
        mainHandler.post {
            if (view.tag == url) view.setImageBitmap(bitmap)
        }
    }
}
