/*
 * Retrofit suspend declarations for the play-activity endpoints, each reply wrapped in
 * CommonResponse and called from a coroutine.
 */
package com.synelor.ducduc.network

import com.synelor.ducduc.domain.CommonResponse
import com.synelor.ducduc.network.request.GenerateTaskRequest
import com.synelor.ducduc.network.request.GenerateTaskResponse
import com.synelor.ducduc.network.request.GroupPhotoRequest
import com.synelor.ducduc.network.request.SendPlayActivityInvitationRequest
import com.synelor.ducduc.network.response.InviteCodeResultResponse
import com.synelor.ducduc.network.response.PlayActivityInvitation
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 玩法活动：邀请、邀请码、合照与阶段通知。
 */
interface ActivityApi {
    @POST("ducduc/api/v1/activity/play/invitation")
    suspend fun sendPlayActivityInvitation(@Body request: SendPlayActivityInvitationRequest): CommonResponse<PlayActivityInvitation>

    /**
     * Uses the same path as the POST above: the POST creates an invitation from a body, and this
     * GET looks one up by its code query.
     */
    @GET("ducduc/api/v1/activity/play/invitation")
    suspend fun getPlayActivityInvitation(@Query("code") code: String): CommonResponse<PlayActivityInvitation>

    @GET("ducduc/api/v1/activity/invite-code/result")
    suspend fun getInviteCodeResult(@Query("code") code: String): CommonResponse<InviteCodeResultResponse>

    /**
     * Returns a GenerateTaskResponse, the type TaskApi.findTask also returns, so the new task's
     * uid can be looked up there.
     */
    @POST("ducduc/api/v1/activity/play/free-task")
    suspend fun createFreeTask(@Body request: GenerateTaskRequest): CommonResponse<GenerateTaskResponse>

    @POST("ducduc/api/v1/activity/play/group-photo")
    suspend fun groupPhoto(@Body request: GroupPhotoRequest): CommonResponse<Boolean>

    /**
     * A POST whose only argument, stage_id, goes in the query string, with no body.
     */
    @POST("ducduc/api/v1/activity/play/stage/read")
    suspend fun readPlayStageNotification(@Query("stage_id") stageId: String): CommonResponse<Boolean>

    @GET("ducduc/api/v1/activity/notification/unread")
    suspend fun getUnreadNum(): CommonResponse<Int>
}
