package com.torbedor.tv.newusertask

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.torbedor.utils.db.SPHelperTemp

/**
 * The new-user task: offered until its popup has been shown once. Each resume of the main page
 * asks for the task's details while it is still to be offered.
 */
object NewUserTaskManager {

    internal const val KEY_SHOWN = "new_user_task_shown"

    private val requestData = MutableLiveData<Boolean>()

    internal fun requests(): LiveData<Boolean> = requestData

    fun onResume() {
        if (!SPHelperTemp.getInstance().getBoolean(KEY_SHOWN, false)) {
            requestData.value = true
        }
    }

    internal fun markShown() {
        SPHelperTemp.getInstance().setBoolean(KEY_SHOWN, true)
    }
}
