/*
 * Retrofit suspend declarations for account and social features, each reply wrapped in
 * CommonResponse. Login and code sending share LoginRequest. Profile reads split into the current
 * user's profile, another user's profile by user_id query, and the profile counts. Check-in and
 * its reminder each use GET to read and POST to change on one path. Follow lists and the
 * disliked-user list are paged with page_number and page_size. The teen-mode calls toggle the
 * mode, set a password and ask whether one exists.
 */
package com.synelor.ducduc.network

import com.synelor.ducduc.domain.CommonResponse
import com.synelor.ducduc.network.model.UserModel
import com.synelor.ducduc.network.request.EvaluateTopicRequest
import com.synelor.ducduc.network.request.FollowUserRequest
import com.synelor.ducduc.network.request.LoginRequest
import com.synelor.ducduc.network.request.ShareSuccessRequest
import com.synelor.ducduc.network.request.TeenModeSetPasswordRequest
import com.synelor.ducduc.network.request.ToggleTeenModeRequest
import com.synelor.ducduc.network.request.UpdateUserProfileRequest
import com.synelor.ducduc.network.request.UsersDislikeRequest
import com.synelor.ducduc.network.request.UsersTipOffRequest
import com.synelor.ducduc.network.response.CurrencyHistoryResponse
import com.synelor.ducduc.network.response.CurrencyResponse
import com.synelor.ducduc.network.response.GetCheckInV2Response
import com.synelor.ducduc.network.response.GetFollowedUserResponse
import com.synelor.ducduc.network.response.GetInviteInfoResponse
import com.synelor.ducduc.network.response.LoginResponse
import com.synelor.ducduc.network.response.TopicModel
import com.synelor.ducduc.network.response.UserProfileNumberResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 用户相关接口：登录、资料、关注、货币、签到、青少年模式。
 */
interface UsersApi {
    /**
     * Login and sendValidCode share LoginRequest, so one request type serves both steps.
     */
    @POST("ducduc/api/v1/user/login")
    suspend fun ducducLogin(@Body request: LoginRequest): CommonResponse<LoginResponse>

    /**
     * 发送短信验证码：手机号与验证码票据随 LoginRequest 发送，valid_code 留空。
     */
    @POST("ducduc/api/v1/user/valid-code")
    suspend fun sendValidCode(@Body request: LoginRequest): CommonResponse<Boolean>

    @GET("ducduc/api/v1/user/profile")
    suspend fun getCurrentProfile(): CommonResponse<UserModel>

    /**
     * Other users are looked up by the user_id query, while getCurrentProfile needs no argument.
     */
    @GET("ducduc/api/v1/user/profile/other")
    suspend fun getUserProfile(@Query("user_id") userId: String): CommonResponse<UserModel>

    /**
     * Replies with a UserModel rather than a flag, so the caller gets a profile back from the
     * update.
     */
    @POST("ducduc/api/v1/user/profile/update")
    suspend fun updateUserProfile(@Body request: UpdateUserProfileRequest): CommonResponse<UserModel>

    /**
     * user_id is non-null here, unlike getFollowedUsers, where null means the current user.
     */
    @GET("ducduc/api/v1/user/profile/number")
    suspend fun getUserProfileNumber(@Query("user_id") userId: String): CommonResponse<UserProfileNumberResponse>

    @GET("ducduc/api/v1/user/invite")
    suspend fun getInviteInfo(): CommonResponse<GetInviteInfoResponse>

    @GET("ducduc/api/v1/user/currency")
    suspend fun getCurrency(): CommonResponse<CurrencyResponse>

    /**
     * A null cursor is left out of the query and asks for the first page.
     */
    @GET("ducduc/api/v1/user/currency/history")
    suspend fun getCurrencyHistory(@Query("cursor") cursor: Int?): CommonResponse<CurrencyHistoryResponse>

    @GET("ducduc/api/v1/user/checkin/v2")
    suspend fun getCheckinV2(): CommonResponse<GetCheckInV2Response>

    /**
     * Same path as getCheckinV2 but POST, returning the same GetCheckInV2Response shape.
     */
    @POST("ducduc/api/v1/user/checkin/v2")
    suspend fun checkinV2(): CommonResponse<GetCheckInV2Response>

    /**
     * 签到提醒开关（任务中心）：data 为当前是否开启。
     */
    @GET("ducduc/api/v1/user/checkin/notify")
    suspend fun getCheckinNotify(): CommonResponse<Boolean>

    /**
     * enable rides in the query string of this POST, with no body.
     */
    @POST("ducduc/api/v1/user/checkin/notify")
    suspend fun setCheckinNotify(@Query("enable") enable: Boolean): CommonResponse<Boolean>

    /**
     * type fills the {type} path segment, and the ShareSuccessRequest is the JSON body. Retrofit
     * leaves a null postId out of the query.
     */
    @POST("ducduc/api/v1/user/share/{type}")
    suspend fun shareFinish(
        @Path("type") type: String,
        @Query("post_id") postId: String?,
        @Body request: ShareSuccessRequest
    ): CommonResponse<Boolean>

    /**
     * data is 1 when the follow (or unfollow) took effect.
     */
    @POST("ducduc/api/v1/user/follow")
    suspend fun followUser(@Body request: FollowUserRequest): CommonResponse<Int>

    /**
     * type is "follows" or "fans"; a null userId means the current user.
     */
    @GET("ducduc/api/v1/user/follow/list")
    suspend fun getFollowedUsers(
        @Query("user_id") userId: String?,
        @Query("type") type: String,
        @Query("page_number") pageNumber: Int,
        @Query("page_size") pageSize: Int
    ): CommonResponse<GetFollowedUserResponse>

    @POST("ducduc/api/v1/user/tip-off")
    suspend fun tipOffUser(@Body request: UsersTipOffRequest): CommonResponse<Boolean>

    /**
     * Dislike and its removal take the same UsersDislikeRequest and differ only in path.
     */
    @POST("ducduc/api/v1/user/dislike")
    suspend fun dislikeUser(@Body request: UsersDislikeRequest): CommonResponse<Boolean>

    @POST("ducduc/api/v1/user/dislike/delete")
    suspend fun deleteDislikedUser(@Body request: UsersDislikeRequest): CommonResponse<Boolean>

    /**
     * A page shorter than pageSize is the last one.
     */
    @GET("ducduc/api/v1/user/dislike/list")
    suspend fun getDislikedUsers(
        @Query("page_number") pageNumber: Int,
        @Query("page_size") pageSize: Int
    ): CommonResponse<List<UserModel>>

    /**
     * Lives under the rabbit/topic path rather than user and replies with a TopicModel.
     */
    @POST("ducduc/api/v1/rabbit/topic/evaluate")
    suspend fun evaluateTopic(@Body request: EvaluateTopicRequest): CommonResponse<TopicModel>

    @POST("ducduc/api/v1/user/teen-mode")
    suspend fun toggleTeenMode(@Body request: ToggleTeenModeRequest): CommonResponse<Boolean>

    @POST("ducduc/api/v1/user/teen-mode/password")
    suspend fun setTeenModePassword(@Body request: TeenModeSetPasswordRequest): CommonResponse<Boolean>

    /**
     * GET on the same path as setTeenModePassword; its Boolean tells whether a password is already
     * set.
     */
    @GET("ducduc/api/v1/user/teen-mode/password")
    suspend fun hasTeenModePassword(): CommonResponse<Boolean>
}
