package com.torbedor.tv.newusertask.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.torbedor.app.net.api.httpGeneric
import com.torbedor.tv.init.URL
import com.torbedor.tv.newusertask.NewUserTaskManager
import com.torbedor.utils.LOG
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/** The server's new-user task: whether to show it and the money it pays in total. */
class NewUserTaskInfo {
    var show: Boolean = false
    var totalMoney: String? = null
}

/**
 * The new-user task of the main page: getRequestData says when to ask for its details, getData
 * asks the server, and getTaskShow says when the popup is to be shown.
 */
class NewUserTaskVm : ViewModel() {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val taskShow = MutableLiveData<Boolean>()
    private var info: NewUserTaskInfo? = null

    fun getTaskShow(): LiveData<Boolean> = taskShow

    fun getRequestData(): LiveData<Boolean> = NewUserTaskManager.requests()

    /** The task's total money, once getData has it. */
    fun getNewUserTaskInfo(): String? = info?.totalMoney

    fun getData() {
        scope.launch {
            httpGeneric<NewUserTaskInfo>(URL.URL_NEW_USER_TASK) {}
                .onSuccess {
                    info = it
                    if (it.show) taskShow.value = true
                }
                .onFailure { LOG.E("new_user_task", "task request failed: $it") }
        }
    }

    override fun onCleared() {
        scope.cancel()
    }
}
