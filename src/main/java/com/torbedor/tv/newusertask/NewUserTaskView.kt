/*
 * Shows the new-user task popup as a centred red text with the task's total money, closed by a
 * tap. Callers chain setTotalMoney before show; show opens the dialog, records the popup as shown
 * through NewUserTaskManager, and tracks the showing with the page data given to the constructor.
 */
package com.torbedor.tv.newusertask

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import com.torbedor.app.track.ITracker
import org.json.JSONObject

/** The new-user task popup: the money the task pays; a tap closes it. Shown once per install. */
class NewUserTaskView(private val context: Context, private val viewTrack: JSONObject?) {

    private var totalMoney: String? = null

    fun setTotalMoney(money: String?): NewUserTaskView {
        totalMoney = money
        return this
    }

    fun show() {
        val dialog = Dialog(context)
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, context.resources.displayMetrics).toInt()
        dialog.setContentView(TextView(context).apply {
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
            setBackgroundColor(Color.WHITE)
            setTextColor(Color.parseColor("#FFE53935"))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            // A null amount leaves a blank before the currency word.
            text = "新人专属任务\n最高可得 ${totalMoney ?: ""} 元"
            setOnClickListener { dialog.dismiss() }
        })
        dialog.show()
        // The popup is marked shown as soon as the dialog opens, not when it closes, so later
        // NewUserTaskManager.onResume calls stop asking for the task.
        NewUserTaskManager.markShown()
        ITracker.track("new_user_task_show", JSONObject().put("page", viewTrack))
    }
}
