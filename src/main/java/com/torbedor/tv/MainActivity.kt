/*
 * Launcher activity that holds back entry to the app until the privacy agreement is answered. If
 * it was agreed earlier, onCreate shows the demo or main fragment straight away. Otherwise it
 * shows the privacy dialog and, based on the callback's code, runs the full or the reduced
 * AppInitializer sequence before entering main. mMainFragment is set only by enterMain and is
 * later used by onNewIntent to switch tabs. Exiting takes a second back press within 1600 ms,
 * which reports an exit event and closes all activities after a short delay.
 */
package com.torbedor.tv

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import com.gyf.immersionbar.ImmersionBar
import com.torbedor.app.PrivacyConfirm
import com.torbedor.base.ActivityBase
import com.torbedor.base.api.HoistConstant
import com.torbedor.tv.fragment.DemoFragment
import com.torbedor.tv.fragment.MainFragment
import com.torbedor.tv.init.AppInitializer
import com.torbedor.tv.permission.PermissionHelper
import com.torbedor.tv.toufang.HoistManager
import com.torbedor.tv.toufang.guiyin.TFReporter
import com.torbedor.utils.ActivityStack
import com.torbedor.utils.HandlerUtil
import com.torbedor.utils.ToastUtil
import com.torbedor.utils.db.SPHelperTemp

class MainActivity : ActivityBase() {

    /**
     * Time of the last back press that showed the toast; starting at 0 means the first press only
     * warns.
     */
    private var firstTime: Long = 0
    lateinit var mPermissionHelp: PermissionHelper
    private var mMainFragment: MainFragment? = null

    fun enterMain() {
        // Reported as a cold launch on every call, including the calls from both privacy callback
        // branches.
        TFReporter.launchAppEvent("cold")
        val transaction = supportFragmentManager.beginTransaction()
        mMainFragment = MainFragment()
        if (mMainFragment != null) {
            // Replaces whatever is in the content root.
            transaction.replace(android.R.id.content, mMainFragment!!)
            transaction.commit()
        }
    }

    /** The demo page, for a launch with EXTRA_DEMO once privacy was agreed; its first button enters main. */
    private fun enterDemo() {
        supportFragmentManager.beginTransaction().replace(android.R.id.content, DemoFragment()).commit()
    }

    override fun onBackPressed() {
        val secondTime = System.currentTimeMillis()
        // Example: presses at 10,000 and 11,200 ms differ by 1,200, so the second press exits;
        // presses at 10,000 and 12,000 ms differ by 2,000, so the toast shows again and firstTime
        // moves to 12,000.
        if ((secondTime - firstTime) > 1600) {
            ToastUtil.centerShow("再按一次退出应用")
            firstTime = secondTime
        } else {
            super.onBackPressed()
            HoistManager.eventReport(HoistConstant.TASK_TOUFANG_EXIT, "", "", "", "", "", "")
            // exitApp runs 200 ms later on the current handler, after the exit report and the
            // default back handling.
            HandlerUtil.getCurrHandler().postDelayed({
                ActivityStack.getInstance().exitApp()
            }, 200)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPermissionHelp = PermissionHelper(this)
        ImmersionBar.with(this)
                .statusBarColorInt(Color.TRANSPARENT)
                .statusBarDarkFont(true)
                .navigationBarColorInt(Color.WHITE)
                .navigationBarDarkIcon(true)
                .init()
        var confirm: PrivacyConfirm = PrivacyConfirm()
        PrivacyConfirm.mActivity = this

        if (PrivacyConfirm.isAgreePrivacyDialog) {
            if (intent.getBooleanExtra(EXTRA_DEMO, false)) enterDemo() else enterMain()
        } else {
            confirm.showPrivacyDialog(this) { code, data ->
                if (code == 11) {
                    SPHelperTemp.getInstance().setBoolean("net_warn_key", true)
                    AppInitializer.initTrack(application)
                    AppInitializer.initDevice(application)
                    AppInitializer.registerUser()
                    AppInitializer.initUmeng(application)
                    AppInitializer.initPP(application, true)
                    AppInitializer.initSDK_CYAD(application)
                    enterMain()
                } else {
                    AppInitializer.registerUser()
                    AppInitializer.initPP(application, false)
                    enterMain()
                }
                // Cleared after either branch, once enterMain has run.
                PrivacyConfirm.isShowing = false
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The default of -1 means there is no navPosition extra; only non-negative positions are
        // applied, and only after enterMain has created the fragment.
        val position = intent.getIntExtra("navPosition", -1)
        if (position >= 0 && mMainFragment != null) {
            mMainFragment!!.setPosition(position)
        }
    }

    fun tryToRequestPhone() {
        // Needs onCreate to have run first, because mPermissionHelp is lateinit.
        mPermissionHelp.tryToRequestPhone()
    }

    companion object {
        /** Boolean extra: open the demo page instead of the main page. */
        const val EXTRA_DEMO = "demo"
    }
}
