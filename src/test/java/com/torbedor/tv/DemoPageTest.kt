/*
 * Launches MainActivity with EXTRA_DEMO against the local app server and checks that DemoFragment
 * fills the content. It then presses four of the page's buttons in order: the picture loads into
 * some ImageView, the network test toasts the server's reply, the reading-page button toasts a
 * text containing 12866933, and the main-page button swaps the content to MainFragment.
 */
package com.torbedor.tv

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import ad.AdTestSupport.idle
import ad.AdTestSupport.waitFor
import com.torbedor.tv.fragment.DemoFragment
import com.torbedor.tv.fragment.MainFragment
import com.torbedor.utils.db.SPHelperTemp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import server.EvaServer

@RunWith(RobolectricTestRunner::class)
class DemoPageTest {
    /**
     * single() makes the press fail when no view, or more than one view, carries this text.
     */
    private fun press(activity: MainActivity, text: String) {
        val found = ArrayList<View>()
        activity.window.decorView.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        found.single().performClick()
    }

    /**
     * Every ImageView in the tree, depth first; views that are neither ImageView nor ViewGroup add
     * nothing.
     */
    private fun images(view: View): List<ImageView> = when (view) {
        is ImageView -> listOf(view)
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { images(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun theDemoLaunchOpensThePageWhoseButtonsLoadThePictureFetchTheHostOpenABookAndEnterMain() {
        val server = EvaServer.start()
        try {
            SPHelperTemp.getInstance().setBoolean("net_warn_key", true)
            val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
                .putExtra(MainActivity.EXTRA_DEMO, true)
            val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
            idle(100)
            assertTrue(activity.supportFragmentManager.findFragmentById(android.R.id.content) is DemoFragment)

            press(activity, "点击加载网络图片")
            assertTrue(waitFor { images(activity.window.decorView).any { it.drawable is BitmapDrawable } })

            press(activity, "点击测试网络请求")
            // Waits for this exact text; while the latest toast shows any other text, the wait
            // goes on until it gives up.
            assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "Success(eva server)" })

            press(activity, "点击进入阅读页")
            // Checked at once, without waiting, so the toast must already be there when the click
            // returns.
            assertTrue(ShadowToast.getTextOfLatestToast().contains("12866933"))

            press(activity, "点击进入主页")
            idle(100)
            assertTrue(activity.supportFragmentManager.findFragmentById(android.R.id.content) is MainFragment)
        } finally {
            server.stop()
        }
    }
}
