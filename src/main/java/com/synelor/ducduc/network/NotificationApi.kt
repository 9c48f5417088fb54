/*
 * GET and POST on one path read and write the switches as a plain String-to-Boolean map, so a new
 * switch key needs no new model class.
 */
package com.synelor.ducduc.network

import com.synelor.ducduc.domain.CommonResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * 通知设置：每个开关一个键（like、comment、collect、follow、following_update、remix），值为是否接收。
 */
interface NotificationApi {
    @GET("ducduc/api/v1/user/notification/settings")
    suspend fun getNotificationSettings(): CommonResponse<Map<String, Boolean>>

    /**
     * Only the keys sent are changed.
     */
    @POST("ducduc/api/v1/user/notification/settings")
    suspend fun updateNotificationSettings(@Body settings: Map<String, Boolean>): CommonResponse<Boolean>
}
