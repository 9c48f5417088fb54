package com.synelor.ducduc.repository

import com.synelor.ducduc.R
import com.synelor.ducduc.network.BusinessApi
import com.synelor.ducduc.network.PostsApi
import com.synelor.ducduc.network.TemplateApi
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.request.AcknowledgeActivityNotificationRequest
import com.synelor.ducduc.network.request.ActivityInvitationPlaygroundRequest
import com.synelor.ducduc.network.request.ActivityInvitationStageRequest
import com.synelor.ducduc.network.request.ClickPostRequest
import com.synelor.ducduc.network.request.OnlineMagicGenerateTaskRequest
import com.synelor.ducduc.network.request.SetTemplateTaskCheckedRequest
import com.synelor.ducduc.network.response.ActivityInvitationPlaygroundsResponse
import com.synelor.ducduc.network.response.PlayActivityInvitationStagesResponse
import com.synelor.ducduc.network.response.RecentResourcesResponse
import com.synelor.ducduc.ui.Toaster
import javax.inject.Inject
import timber.log.Timber

// Suspend calls to the posts, template and business APIs. Each call logs
// failures through Timber and returns a fallback value.
class PostsRepository @Inject constructor(
    private val postsApi: PostsApi,
    private val toaster: Toaster,
    private val templateApi: TemplateApi,
    private val businessApi: BusinessApi
) {

    suspend fun setGenerateTaskStatusChecked(
        uid: String
    ): Boolean {
        // Any exception from building or sending the request is logged at warn level and becomes
        // false. Callers only ever see a Boolean and never an exception.
        try {
            val request = SetTemplateTaskCheckedRequest(uid)
            val response = templateApi.setGenerateTaskStatusChecked(request)
            return response.code == 200
        } catch (e: Exception) {
            Timber.w(e)
            return false
        }
    }

    suspend fun onlineGenerateTask(
        request: OnlineMagicGenerateTaskRequest
    ): Boolean {
        try {
            val response = templateApi.onlineMagicGenerateTask(request)
            if (response.code == 200) {
                return true
            } else if (response.code == 451) {
                toaster.toast(R.string.upload_content_may_involve_privacy_or_sensitive_info)
                return false
            } else {
                return false
            }
        } catch (e: Exception) {
            Timber.w(e)
            return false
        }
    }

    suspend fun getActivityInvitationStages(
        request: ActivityInvitationStageRequest
    ): PlayActivityInvitationStagesResponse? {
        // Null covers both a thrown exception and a non-200 code, so callers cannot tell a network
        // failure from a rejected request.
        try {
            val response = postsApi.getActivityInvitationStages(request)
            if (response.code == 200) {
                return response.data
            } else {
                return null
            }
        } catch (e: Exception) {
            Timber.w(e)
            return null
        }
    }

    suspend fun getActivityInvitationPlaygrounds(
        request: ActivityInvitationPlaygroundRequest
    ): ActivityInvitationPlaygroundsResponse? {
        try {
            val response = postsApi.getActivityInvitationPlaygrounds(request)
            if (response.code == 200) {
                return response.data
            } else {
                return null
            }
        } catch (e: Exception) {
            Timber.w(e)
            return null
        }
    }

    suspend fun deletePlayground(
        id: String
    ): Boolean {
        try {
            // True only when the response code is exactly 200. Any other success-like code counts
            // as a failure.
            val response = postsApi.deletePlayground(id)
            return response.code == 200
        } catch (e: Exception) {
            Timber.w(e)
            return false
        }
    }

    suspend fun acknowledgeActivityNotification(
        request: AcknowledgeActivityNotificationRequest
    ): Boolean {
        try {
            val response = postsApi.acknowledgeActivityNotification(request)
            return response.code == 200
        } catch (e: Exception) {
            Timber.w(e)
            return false
        }
    }

    /**
     * On a 200 the data is passed through unchanged. Any exception or other code gives null rather
     * than an empty list.
     */
    suspend fun getRecentPosts(): List<PostModel>? {
        try {
            val response = postsApi.getRecentPosts()
            if (response.code == 200) {
                return response.data
            } else {
                return null
            }
        } catch (e: Exception) {
            Timber.w(e)
            return null
        }
    }

    suspend fun getRecentResources(
    ): List<RecentResourcesResponse>? {
        try {
            // The resource type is fixed to "reference", so callers cannot request any other kind
            // through this method.
            val response = businessApi.getRecentResources("reference")
            if (response.code == 200) {
                return response.data
            } else {
                return null
            }
        } catch (e: Exception) {
            Timber.w(e)
            return null
        }
    }

    suspend fun clickPost(
        uid: String
    ): Boolean {
        try {
            val request = ClickPostRequest(uid)
            val response = postsApi.clickPost(request)
            if (response.code == 200) {
                return true
            } else {
                return false
            }
        } catch (e: Exception) {
            Timber.w(e)
            return false
        }
    }
}
