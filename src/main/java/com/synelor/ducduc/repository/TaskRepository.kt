package com.synelor.ducduc.repository

import com.synelor.ducduc.network.Navigator
import com.synelor.ducduc.network.TaskApi
import com.synelor.ducduc.network.UsersApi
import com.synelor.ducduc.network.model.MedalModel
import com.synelor.ducduc.network.request.GenerateTaskResponse
import com.synelor.ducduc.network.response.TaskGroup
import com.synelor.ducduc.ui.Toaster

import javax.inject.Inject

import timber.log.Timber

/**
 * Task center calls: task groups, finished-task reports, medals, the check-in reminder switch and
 * the generation-task lookup the creation checker polls. A 401 opens phone login except in the
 * polled lookup; failures come back as null or false.
 */
class TaskRepository @Inject constructor(
    private val taskApi: TaskApi,
    private val usersApi: UsersApi,
    private val navigator: Navigator,
    private val toaster: Toaster
) {

    // 任务分组（daily / new_player / branch），page 从 0 开始
    suspend fun getTaskProgress(page: Int): List<TaskGroup>? {
        try {
            val response = taskApi.getTaskProgress(page)
            if (response.code == 200) {
                return response.data
            }
            if (response.code == 401) {
                navigator.navigate("PHONE_LOGIN")
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    // 上报本地已完成的任务 id
    suspend fun reportFinishedTaskIds(taskIds: Collection<String>): Boolean {
        return try {
            taskApi.reportFinishedTaskIds(taskIds.toList()).code == 200
        } catch (e: Exception) {
            Timber.w(e)
            false
        }
    }

    suspend fun getMyMedals(): List<MedalModel>? {
        try {
            val response = taskApi.getMyMedals()
            if (response.code == 200) {
                return response.data
            }
            if (response.code == 401) {
                navigator.navigate("PHONE_LOGIN")
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    /**
     * One generation task by uid. Polled every second, so no login redirect: any failure is null
     * and the next poll tries again.
     */
    suspend fun findTask(uid: String): GenerateTaskResponse? {
        try {
            val response = taskApi.findTask(uid)
            if (response.code == 200) {
                return response.data
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    // 签到提醒是否开启，失败为 null
    suspend fun getCheckinNotify(): Boolean? {
        try {
            val response = usersApi.getCheckinNotify()
            if (response.code == 200) {
                return response.data
            }
            if (response.code == 401) {
                navigator.navigate("PHONE_LOGIN")
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    // 打开或关闭签到提醒，成功为 true
    suspend fun setCheckinNotify(enable: Boolean): Boolean {
        try {
            val response = usersApi.setCheckinNotify(enable)
            if (response.code == 200) {
                return response.data != false
            }
            if (response.code == 401) {
                navigator.navigate("PHONE_LOGIN")
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return false
    }
}
