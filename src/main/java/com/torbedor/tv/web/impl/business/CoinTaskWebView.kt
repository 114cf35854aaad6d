/*
 * Hosts the coin-task H5 page in a WebView with JavaScript enabled and a bridge object named
 * coinTask. When the page calls closeDialog, the bridge posts to the main thread and tells the
 * listener set through setOnDialogDismissListener. The page URL carries the orientation given to
 * the constructor.
 */
package com.torbedor.tv.web.impl.business

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.torbedor.app.net.api.http
import com.torbedor.tv.init.URL

/**
 * The coin-task H5 page, told the orientation it is shown in. The page closes its dialog by
 * calling window.coinTask.closeDialog().
 */
class CoinTaskWebView(private val orientation: Int = Configuration.ORIENTATION_PORTRAIT) : Fragment() {

    interface onDialogDismissListener {
        fun onDialogDismiss()
    }

    private var dismissListener: onDialogDismissListener? = null

    fun setOnDialogDismissListener(listener: onDialogDismissListener) {
        dismissListener = listener
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        WebView(inflater.context).apply {
            settings.javaScriptEnabled = true
            webViewClient = WebViewClient()
            addJavascriptInterface(object {
                @JavascriptInterface
                fun closeDialog() {
                    // JavaScript interface methods run on a WebView background thread, so the
                    // listener is called from a main-looper post rather than directly.
                    Handler(Looper.getMainLooper()).post { dismissListener?.onDialogDismiss() }
                }
            }, "coinTask")
            // The orientation goes as the Configuration int, e.g. 1 for portrait, giving a URL
            // ending in ?orientation=1.
            loadUrl(http().getHostPath() + URL.URL_COIN_TASK + "?orientation=" + orientation)
        }
}
