/*
 * Bottom-sheet dialog that hosts a CoinTaskWebView child fragment, laid out according to the top
 * activity's orientation. onCreateView reads that orientation, inflates the layout, swaps the
 * background in landscape and calls initView. initView adds the web fragment and routes both its
 * dismiss listener and the back button to dismiss(). onStart sizes the sheet (382 dp tall in
 * portrait; full height, 360 dp wide and on the right otherwise), expands it, and in portrait
 * dismisses it when it is dragged fully down. In landscape, onViewCreated and onStop put the
 * dialog window and the top activity's window into full-screen modes.
 */
package com.torbedor.tv.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.torbedor.router.annotation.Route
import com.torbedor.tv.R
import com.torbedor.tv.web.impl.business.CoinTaskWebView
import com.torbedor.ui.smartrefresh.util.SmartUtil
import com.torbedor.utils.ActivityStack
import com.torbedor.utils.HandlerUtil
import com.torbedor.utils.LOG

@Route(path = "/main/web/coinTask/")
class CoinTaskBottomSheetDialog : BottomSheetDialogFragment() {

    private var mRootView: ViewGroup? = null
    private var h5Back: ImageView? = null

    /**
     * Portrait by default; set from the top activity in onCreateView and again in initView, and
     * read by every layout and window decision below.
     */
    private var orientation: Int = Configuration.ORIENTATION_PORTRAIT
    private var webViewFragment: CoinTaskWebView? = null

    /**
     * 全屏沉浸
     */
    private fun fullScreenImmersive(window: Window?) {
        // Used on the top activity's window after the dialog stops in landscape; it hides both the
        // status and navigation bars, and IMMERSIVE_STICKY makes swiped-in bars hide again on
        // their own.
        window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window?.decorView?.setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
    }

    /**
     * 隐藏status_bar
     */
    private fun hideStatusBar(window: Window?) {
        window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // Used on the dialog's own window; it hides only the status bar, with non-sticky immersive
        // mode.
        window?.decorView?.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }

    private fun initView() {
        // Reset first, so a missing or finishing top activity gives the portrait layout.
        orientation = Configuration.ORIENTATION_PORTRAIT
        val activity = ActivityStack.getInstance().topActivity
        LOG.D("CoinTaskBottomSheetDialog", "activity : $activity")
        if (activity != null && !activity.isFinishing) {
            orientation = activity.resources.configuration.orientation
            LOG.D("CoinTaskBottomSheetDialog", "orientation : $orientation")
        }
        webViewFragment = CoinTaskWebView(orientation)
        if(webViewFragment != null) {
            // Lets the web content close this sheet through the same dismiss() that the back
            // button uses.
            webViewFragment?.setOnDialogDismissListener(object: CoinTaskWebView.onDialogDismissListener {
                override fun onDialogDismiss() {
                    dismiss()
                }
            })
        }
        // The layout must contain R.id.webview; because the fragment is a child, it follows this
        // dialog's lifecycle.
        childFragmentManager.beginTransaction().add(R.id.webview, (webViewFragment)!!).commit()
        h5Back = mRootView?.findViewById(R.id.coin_h5_back)
        h5Back?.setOnClickListener{
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called in onCreate because the style has to be set before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogBg)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val activity = ActivityStack.getInstance().topActivity
        LOG.D("CoinTaskBottomSheetDialog", "activity : $activity")
        if (activity != null && !activity.isFinishing) {
            orientation = activity.resources.configuration.orientation
            LOG.D("CoinTaskBottomSheetDialog", "orientation : $orientation")
        }
        mRootView = inflater.inflate(R.layout.coin_task_dialog_webview, container, false) as ViewGroup
        // Landscape replaces the layout's background with shape_sheet_dialog_h_bg.
        if(orientation != Configuration.ORIENTATION_PORTRAIT) {
            var dialogLayout : RelativeLayout ?= mRootView?.findViewById(R.id.dialogLayout)
            if (dialogLayout != null) {
                dialogLayout.background = resources.getDrawable(R.drawable.shape_sheet_dialog_h_bg)
            }
        }
        // Runs after mRootView is assigned, because initView looks up coin_h5_back in it.
        initView()
        return mRootView
    }

    override fun onStart() {
        super.onStart()
        // design_bottom_sheet is the Material container that holds the content; it exists only
        // once the dialog is built, which is why sizing happens here rather than in onCreateView.
        var bottomSheetView = dialog?.findViewById<View>(R.id.design_bottom_sheet)
        var behavior: BottomSheetBehavior<View?>
        if (bottomSheetView != null) {
            behavior = BottomSheetBehavior.from(bottomSheetView)
            setupFullHeight(bottomSheetView)
            // Expanded at once, so the sheet opens at the height set by setupFullHeight.
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        }
        dialog?.findViewById<FrameLayout?>(R.id.design_bottom_sheet)!!.let { sheet ->
            val behavior = BottomSheetBehavior.from(sheet)
            // With a peek height of 0, the collapsed position is the fully lowered sheet, and
            // there slideOffset reaches 0.
            behavior.peekHeight = 0
            behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    // Only portrait closes on this offset; in landscape the sheet stays open when
                    // dragged down.
                    if(slideOffset == 0.0f && orientation == Configuration.ORIENTATION_PORTRAIT) {
                        dismiss()
                    }
                }
            })
        }
    }

    override fun onStop() {
        super.onStop()
        //横屏环境下
        if(orientation != Configuration.ORIENTATION_PORTRAIT) {
            // Posted to the UI thread against whichever activity is on top when the sheet stops.
            HandlerUtil.runOnUiThread {
                val activity = ActivityStack.getInstance().topActivity
                fullScreenImmersive(activity?.window)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //设置 Dialog 显示时隐藏状态栏
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            // Landscape only: the window starts non-focusable, and the show listener clears the
            // flag and then hides the status bar on the dialog window.
            dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            dialog?.setOnShowListener {
                //Dialog show后再清除
                dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                hideStatusBar(dialog?.window)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupFullHeight(bottomSheet: View) {
        val layoutParams = bottomSheet.layoutParams
        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait: a fixed 382 dp height, with the width left as the layout sets it.
            layoutParams.height = SmartUtil.dp2px(382f)
        } else {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            // Landscape: full height and 360 dp wide, pinned to the right edge through the
            // CoordinatorLayout gravity below.
            layoutParams.width = SmartUtil.dp2px(360f)
            if (layoutParams ==  null) {
                throw NullPointerException("null cannot be cast to non-null type androidx.coordinatorlayout.widget.CoordinatorLayout.LayoutParams")
            } else {
                (layoutParams as CoordinatorLayout.LayoutParams).gravity = Gravity.RIGHT
            }
        }
        // Assigned back so the view picks up the changed params.
        bottomSheet.layoutParams = layoutParams
    }

}
