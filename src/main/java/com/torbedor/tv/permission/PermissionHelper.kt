/*
 * Decides whether to ask for the phone-state permission and, if so, shows a centered dialog that
 * cannot be cancelled by back press or outside touch. Confirming the dialog shows a tip header and
 * starts the permission request, and both the denied and granted callbacks remove that header.
 * tryToRequestPhone is the entry point. It stores a flag before showing the dialog, so through
 * that path the prompt appears at most once while the flag persists, and only below API 29.
 */
package com.torbedor.tv.permission

import android.Manifest
import android.app.Activity
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import com.torbedor.app.PrivacyConfirm
import com.torbedor.app.device.api.device
import com.torbedor.base.permission.PermissionHead
import com.torbedor.tv.R
import com.torbedor.ui.dialog.ZYDialog
import com.torbedor.utils.db.SPHelperTemp
import j3.d
import j3.v_2

class PermissionHelper {
    @JvmField
    var mActivity: Activity
    @JvmField
    val READ_PONE_STATE: String = Manifest.permission.READ_PHONE_STATE
    @JvmField
    val HAS_REQUEST_PHONE_STATE = "has_request_phone_state"
    /**
     * True only when the stored flag is absent or false and the API level is below 29. For
     * example, a fresh install on API 28 returns true, and any device on API 29 returns false.
     */
    fun needRequestPhonePermission(): Boolean {
        return !SPHelperTemp.getInstance().getBoolean(HAS_REQUEST_PHONE_STATE, false) && Build.VERSION.SDK_INT < 29
    }

    constructor(_activity: Activity) {
        mActivity = _activity
    }

    private fun hasPhonePermission(): Boolean {
        return v_2.j(mActivity, READ_PONE_STATE)
    }

    fun requestPhoneState() {
        var dialogView: View =  LayoutInflater.from(mActivity).inflate(R.layout.dialog_phone_status_permission, null, false)
        // The dialog width is 75% of the display width: a display 1920 px wide gives 1440.
        var dialog = ZYDialog.newDialog(mActivity)
            .setGravity(Gravity.CENTER)
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .setWindowWidth((device().displayWidth * 0.75f).toInt())
            .setRootView(dialogView)
            .create()
        // Confirm dismisses the dialog before requesting. Cancel only dismisses, and because the
        // stored flag is already set, tryToRequestPhone will not ask again.
        dialogView.findViewById<View>(R.id.tv_sure).setOnClickListener {
            dialog?.dismiss()
            requestPermission()
        }
        dialogView.findViewById<View>(R.id.tv_cancel).setOnClickListener {
            dialog?.dismiss()
        }
        dialog!!.show()
    }

    fun requestPermission() {
        // The tip is shown before the request starts, and both callbacks below remove it whatever
        // the outcome.
        showReadPhoneStateTip()
        v_2.a0(mActivity).q(READ_PONE_STATE).s(object : d {
            override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
                PermissionHead.removeView()
            }
            override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                PermissionHead.removeView()
            }
        })
    }

    private fun showReadPhoneStateTip() {
        var tip = mActivity.getString(R.string.permission_tip_phone)
        PermissionHead.showReadPhoneStateTip(mActivity, tip)
    }


    fun tryToRequestPhone() {
        // The flag is written only when the dialog is about to be shown, so a call skipped because
        // the privacy confirmation is showing can succeed on a later call.
        if (needRequestPhonePermission() && !hasPhonePermission() && !PrivacyConfirm.isShowing) {
            SPHelperTemp.getInstance().setBoolean(HAS_REQUEST_PHONE_STATE, true)
            requestPhoneState()
        }
    }
}
