/*
 * Opens a web page in an activity started through launch, which packs the url, title and title-bar
 * flag into intent extras. onCreate builds a vertical layout: an optional 48dp white bar holding a
 * back arrow, which finishes the activity, and the title. A WebView fills the rest of the screen
 * and loads the url.
 */
package com.torbedor.tv.web.impl.business

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView
import com.torbedor.app.net.api.http
import com.torbedor.base.ActivityBase

/**
 * Shows an H5 page (a path is taken on the app's server), under a title bar with a back button
 * when showTitle.
 */
class H5Activity : ActivityBase() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing url becomes empty, and an empty url then loads just the host path.
        val url = intent.getStringExtra(EXTRA_URL) ?: ""
        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        // The flag defaults to true, so an intent without the extra still shows the bar.
        if (intent.getBooleanExtra(EXTRA_SHOW_TITLE, true)) {
            val height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, resources.displayMetrics).toInt()
            val bar = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setBackgroundColor(Color.WHITE)
            }
            bar.addView(TextView(this).apply {
                text = "<"
                gravity = Gravity.CENTER
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
                setOnClickListener { finish() }
            }, LinearLayout.LayoutParams(height, height))
            bar.addView(TextView(this).apply {
                text = intent.getStringExtra(EXTRA_TITLE) ?: ""
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
                setTextColor(Color.BLACK)
            })
            root.addView(bar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height))
        }
        val webView = WebView(this).apply { webViewClient = WebViewClient() }
        // Height 0 with weight 1 lets the WebView take all the space under the bar, or the whole
        // screen when there is no bar.
        root.addView(webView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(root)
        webView.loadUrl(if (url.startsWith("http://") || url.startsWith("https://")) url else http().getHostPath() + url)
    }

    companion object {
        private const val EXTRA_URL = "url"
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_SHOW_TITLE = "show_title"

        @JvmStatic
        fun launch(activity: Activity, url: String, title: String, showTitle: Boolean) {
            activity.startActivity(Intent(activity, H5Activity::class.java)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_SHOW_TITLE, showTitle))
        }
    }
}
