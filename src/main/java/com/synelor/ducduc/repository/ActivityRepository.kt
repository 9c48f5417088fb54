/*
 * Wraps ActivityApi calls so that each method turns the server envelope into a plain result: the
 * data on a 200, and otherwise null, false or zero. The methods keep no state, and each exception
 * is logged and swallowed, except in getUnreadNum.
 */
package com.synelor.ducduc.repository

import com.synelor.ducduc.R
import com.synelor.ducduc.network.ActivityApi
import com.synelor.ducduc.network.Navigator
import com.synelor.ducduc.domain.CommonResponse
import com.synelor.ducduc.network.request.GenerateTaskRequest
import com.synelor.ducduc.network.request.GenerateTaskResponse
import com.synelor.ducduc.network.request.GroupPhotoRequest
import com.synelor.ducduc.network.request.SendPlayActivityInvitationRequest
import com.synelor.ducduc.network.response.InviteCodeResultResponse
import com.synelor.ducduc.network.response.PlayActivityInvitation
import com.synelor.ducduc.ui.Toaster

import javax.inject.Inject

import timber.log.Timber

/**
 * Play-activity calls: invitations, invite codes, group photos and stage notifications. A 401
 * opens phone login and a 451 on an uploaded image shows the sensitive-content toast; the caller
 * gets null or false either way.
 */
class ActivityRepository @Inject constructor(
    private val activityApi: ActivityApi,
    private val toaster: Toaster,
    private val navigator: Navigator
) {

    /**
     * The data is returned as is on a 200. Any code other than 200, 401 or 451 falls through
     * silently to null.
     */
    suspend fun sendPlayActivityInvitation(request: SendPlayActivityInvitationRequest): PlayActivityInvitation? {
        try {
            val response = activityApi.sendPlayActivityInvitation(request)
            if (response.code == 200) {
                return response.data
            }
            if (response.code == 401) {
                navigator.navigate("PHONE_LOGIN")
            }
            if (response.code == 451) {
                toaster.toast(R.string.upload_content_may_involve_privacy_or_sensitive_info)
            }
        } catch (e: Exception) {
            // Any exception thrown by the call, whether a network or a parse error, is logged as a
            // warning and becomes null.
            Timber.w(e)
        }
        return null
    }

    /**
     * Uses the same envelope handling as sendPlayActivityInvitation without the 451 toast: a 200
     * gives the data, a 401 opens login, and any other code or an exception gives null.
     */
    suspend fun getPlayActivityInvitation(code: String): PlayActivityInvitation? {
        try {
            val response = activityApi.getPlayActivityInvitation(code)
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
     * Follows getPlayActivityInvitation's rules exactly, with a different endpoint and result
     * type.
     */
    suspend fun getInviteCodeResult(code: String): InviteCodeResultResponse? {
        try {
            val response = activityApi.getInviteCodeResult(code)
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
     * Null means the call threw or returned a code other than 200, so it stays distinct from a
     * false carried in the data.
     */
    suspend fun groupPhoto(request: GroupPhotoRequest): Boolean? {
        try {
            val response = activityApi.groupPhoto(request)
            if (response.code == 200) {
                return response.data
            }
            if (response.code == 401) {
                navigator.navigate("PHONE_LOGIN")
            }
            if (response.code == 451) {
                toaster.toast(R.string.upload_content_may_involve_privacy_or_sensitive_info)
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    /**
     * 活动免费生成任务。返回整个响应，由调用方按 code 处理（401 去登录、其他给出错误文案）；
     * 网络异常时为 null。
     */
    suspend fun createFreeTask(request: GenerateTaskRequest): CommonResponse<GenerateTaskResponse>? {
        // No code is inspected here, so a 401 or 451 reaches the caller inside the returned
        // response, with no navigation or toast.
        return try {
            activityApi.createFreeTask(request)
        } catch (e: Exception) {
            Timber.w(e)
            null
        }
    }

    /**
     * Returns true for any 200 whatever the data holds. Other codes and exceptions give false,
     * with no login redirect.
     */
    suspend fun readPlayStageNotification(stageId: String): Boolean {
        return try {
            activityApi.readPlayStageNotification(stageId).code == 200
        } catch (e: Exception) {
            Timber.w(e)
            false
        }
    }

    /**
     * Polled in the background, so no login redirect here: any non-200 code (logged out
     * included) counts as nothing unread. Network errors are thrown on to the poller, which keeps
     * its last count.
     */
    suspend fun getUnreadNum(): Long {
        val response = activityApi.getUnreadNum()
        // For example, a 200 with data 3 returns 3L, a 200 with no data returns 0L, and a 401
        // returns 0L.
        return if (response.code == 200) (response.data ?: 0).toLong() else 0L
    }
}
