/*
 * Builds a white vertical menu in code, where each tappable row tries one app facility: entering
 * the main screen, loading an image, an HTTP fetch through a fetcher supplied by the router, a
 * self-rendered SSP ad, opening a book in the reader, or launching a RePlugin plugin activity. The
 * image and ad rows lay a translucent full-screen overlay over the activity content, and tapping
 * the overlay removes it. onResume depends on onCreateView having given the title view its id,
 * because it passes that view to ImmersionBar as the title bar.
 */
package com.torbedor.tv.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import com.gyf.immersionbar.ImmersionBar
import com.qihoo360.replugin.RePlugin
import com.torbedor.app.net.api.HttpResponse
import com.torbedor.app.net.api.IHttpFetcher
import com.torbedor.app.net.api.http
import com.torbedor.app.reader.bridge.api.readComponentBridge
import com.torbedor.app.track.ITrackPage
import com.torbedor.base.FragmentBase
import com.torbedor.router.api.Router
import com.torbedor.tv.BuildConfig
import com.torbedor.tv.MainActivity
import com.torbedor.tv.R
import com.torbedor.utils.ContextUtils
import com.torbedor.utils.extension.dp
import com.torbedor.imageloader.loadImage
import com.torbedor.utils.LOG
import com.zy.base_module.render.SelfRenderContainer

import ad.core2.SspAdManager
import ad.render.BaseAd
import ad.listener.NativeAdListener

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DemoFragment : FragmentBase(), ITrackPage {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = requireContext()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            addView(
                TextView(context).apply {
                    // This id lets onResume find the title again through findViewById, so it must
                    // stay in step with the lookup there.
                    id = R.id.id_title
                    text = "Eva APP"
                    gravity = Gravity.CENTER
                    setBackgroundColor(Color.LTGRAY)
                }, LinearLayout.LayoutParams(MATCH_PARENT, 50.dp.toInt())
            )
            // The safe cast makes the tap do nothing when the fragment is hosted by any activity
            // other than MainActivity.
            addItem(this, "点击进入主页") {
                (requireActivity() as? MainActivity)?.enterMain()
            }
            addItem(this, "点击加载网络图片") {
                // The ImageView is created fresh on each tap, so every tap stacks one more overlay
                // with its own image.
                testImageLoader(ImageView(context)) { loadImage(it as ImageView, BuildConfig.URL_IMG) }
            }

            addItem(this, "点击测试网络请求") {
                // The coroutine does its work on the IO dispatcher, and the toast is shown only
                // after switching back to Main.
                GlobalScope.launch(Dispatchers.IO) {
                    // Each step runs inside runCatching or mapCatching, so a failed router lookup,
                    // a failed fetch or a failed cast ends the chain as a Failure instead of
                    // throwing; result.toString() then shows either Success(body) or
                    // Failure(exception).
                    val result = runCatching {
                        // 不需要关注任何业务方的实现，通过路由获取到该接口的实例
                        (Router.getInstance().getProvider("/main/net/fetcher") as? IHttpFetcher)
                            ?: throw NullPointerException("通过路由【/main/net/fetcher】获取IHttpFetcher失败")
                    }.mapCatching {
                        // 构造请求，具体参数可根据实际情况进行调整
                        it.fetch(DemoFetchRequest(
                            url = http().getHostPath() + "/",
                            handler = DemoFetchHandler)
                        )
                    }.mapCatching {
                        // 获取响应body，具体使用方式可根据实际情况进行调整
                        (it as HttpResponse).body.string
                    }
                    withContext(Dispatchers.Main) {
                        Toast.makeText(context, result.toString(), Toast.LENGTH_SHORT).show()
                    }
                }
            }

            addItem(this, "点击显示广告") {
                testZYAD()
            }

            addItem(this, "点击进入阅读页") {
                // The book id is a fixed literal, so this row always opens the same book.
                readComponentBridge().openBook(12866933)
            }

            addItem(this, "点击进入插件页面"){
                val mPluginName = "pluginwebdiff_template_plugin"
                val mClassName = "com.torbedor.app.plugin.MainActivity"
                RePlugin.startActivity(
                    ContextUtils.getContext(), RePlugin.createIntent(
                        mPluginName,
                        mClassName
                    ).let {
                        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is
                        // not an activity.
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        // With CLEAR_TOP, an instance already in the task is brought forward and
                        // anything above it is closed; SINGLE_TOP then reuses that instance
                        // instead of making a new one.
                        it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        it
                    }
                )
            }
        }
    }

    /**
     * Adds the overlay on top of the activity content and centres the given view in a 300dp
     * square. The background is set before block runs, so block can replace it, for example with a
     * loaded image.
     */
    private fun testImageLoader(it: View, block: (view: View) -> Unit) {
        val activity: FragmentActivity = requireActivity()
        Toast.makeText(activity, "点击图片可移除弹窗", Toast.LENGTH_SHORT).show()
        activity.addContentView(
            FrameLayout(activity).apply {
                setBackgroundColor(Color.parseColor("#66000000"))
                addView(
                    it.apply { setBackgroundColor(Color.LTGRAY); block(this) },
                    FrameLayout.LayoutParams(300f.dp.toInt(), 300f.dp.toInt()).apply { gravity = Gravity.CENTER }
                )
                // 点击弹窗任意位置将其移除
                setOnClickListener { (parent as? ViewGroup)?.removeView(this) }
            }, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        )
    }

    /**
     * Builds the same kind of overlay, but its centre is a 300dp vertical container that the ad
     * callbacks fill. The container is added to the overlay after the load request is made;
     * because the callbacks write into that same object, their views appear however early or late
     * the callbacks run.
     */
    private fun testZYAD() {
        val activity: FragmentActivity = requireActivity()
        Toast.makeText(context, "点击空白区域可移除广告", Toast.LENGTH_SHORT).show()
        activity.addContentView(
            FrameLayout(activity).apply {
                setBackgroundColor(Color.parseColor("#66000000"))
                val container = LinearLayout(activity).apply {
                    orientation = LinearLayout.VERTICAL
                    setBackgroundColor(Color.LTGRAY)
                }
                SspAdManager.loadSelfRenderAdSingle(requireActivity(),
                    container, object : NativeAdListener {
                    // A null list is reported as a count of 0 and adds an empty row.
                    override fun onAdFetched(ads: List<BaseAd>?) {
                        container.addView(
                            TextView(activity).apply { text = "广告请求成功，个数为：" + (ads?.size ?: 0) },
                            LinearLayout.LayoutParams(
                                MATCH_PARENT, WRAP_CONTENT
                            ).apply { gravity = Gravity.CENTER })
                        container.addView(LinearLayout(activity).apply {
                            orientation = LinearLayout.HORIZONTAL
                            // 将广告渲染到界面上的代码
                            ads?.forEach {
                                // Each ad gets zero width and weight 1, so the ads share the row
                                // equally; for example, two ads in 300dp get 150dp each.
                                addView(createAdView(activity, it),
                                    LinearLayout.LayoutParams(0, MATCH_PARENT, 1F))
                            }
                        }, LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
                    }

                    // On failure only a text line is added, and the overlay stays until it is
                    // tapped.
                    override fun onFail(errorCode: Int, errMsg: String?) {
                        container.addView(
                            TextView(activity).apply {
                                text = "广告请求失败，错误码：${errorCode}，原因：${errMsg}" +
                                        " demo中请求广告失败，请注掉HttpProvider#updateUrlParams方法中的的测试代码"
                            },
                            LinearLayout.LayoutParams(
                                MATCH_PARENT, WRAP_CONTENT
                            ).apply { gravity = Gravity.CENTER })
                    }

                }, "PAGES", "", null)
                addView(
                    container,
                    FrameLayout.LayoutParams(300f.dp.toInt(), 300f.dp.toInt()).apply { gravity = Gravity.CENTER }
                )
                setOnClickListener { (parent as? ViewGroup)?.removeView(this) }
            }, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        )
    }

    /**
     * Wraps one ad in a SelfRenderContainer that holds a 200dp image with the placement text at
     * the bottom. The container is then bound as the ad's view, with the same one-element list
     * passed for both view-list parameters. The listener only writes each ad event to the log.
     */
    private fun createAdView(activity: FragmentActivity, ad: BaseAd): View {
        // 获取广告View
        val view = SelfRenderContainer(activity)
        val imageView = ImageView(activity).apply {
            scaleType = ImageView.ScaleType.FIT_XY
            setBackgroundColor(Color.DKGRAY)
        }
        // The dark grey background stays visible until the image loads, and also if loading fails.
        loadImage(imageView, ad.imageUrl)
        view.addView(
            imageView,
            FrameLayout.LayoutParams(
                MATCH_PARENT,
                200.dp.toInt()
            )
        )
        view.addView(
            TextView(activity).apply {
                text = ad.adPlacement
            },
            FrameLayout.LayoutParams(
                MATCH_PARENT,
                WRAP_CONTENT
            ).apply { gravity = Gravity.BOTTOM }
        )
        val views = listOf<View>(view)
        val listener = object : BaseAd.AdInteractionListener {
            override fun onAdReady() {
                LOG.I("ssp_ad", "onAdReady")
            }
            override fun onAdShow(ad: BaseAd) {
                LOG.I("ssp_ad", "onAdShow")
            }
            override fun onADError(code: Int, msg: String?) {
                LOG.I("ssp_ad", "onADError code:$code msg:$msg")
            }
            override fun onAdClosed() {
                LOG.I("ssp_ad", "onAdClosed")
            }
            override fun onAdClicked(clickView: View, ad: BaseAd) {
                LOG.I("ssp_ad", "onAdClicked " + ad.adPlacement)
            }
            override fun onAdCreativeClick(clickView: View, ad: BaseAd) {
                LOG.I("ssp_ad", "onAdCreativeClick")
            }
            override fun onExtraEvent(event: Int, vararg args: Any) {
                LOG.I("ssp_ad", "onExtraEvent event:$event $args")
            }
        }
        // bindView and bindContainer are both called with the same container, view lists and
        // listener.
        ad.bindView(activity, view, views, views, listener, null)
        ad.bindContainer(activity, view, views, views, listener)
        return view
    }

    /**
     * Each row is a 1dp grey divider followed by a 50dp centred label, so rows appear in the order
     * they are added.
     */
    private fun addItem(root: LinearLayout, str: String, click: (View) -> Unit) {
        val context = root.context
        root.addView(View(context).apply { setBackgroundColor(Color.LTGRAY) }, LinearLayout.LayoutParams(MATCH_PARENT, 1.dp.toInt()))
        root.addView(
            TextView(root.context).apply {
                text = str
                gravity = Gravity.CENTER
                setOnClickListener(click)
            }, LinearLayout.LayoutParams(MATCH_PARENT, 50.dp.toInt())
        )
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume. If the view is already gone, findViewById is never reached and
        // titleBar receives null.
        ImmersionBar.with(requireActivity()).apply {
            titleBar(view?.findViewById<View>(R.id.id_title)).init()
        }
    }

    /**
     * pageName and pageType are the fixed values this page reports through ITrackPage.
     */
    override val pageName: String?
        get() = "示例页面"

    override val pageType: String?
        get() = "demo"
}
