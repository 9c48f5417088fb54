/*
 * Declares Retrofit suspend calls for message lists, read marks, unread counts and device
 * bindings, each returning a CommonResponse. In Retrofit, a path that starts with a slash resolves
 * from the server root and ignores any path in the base URL. A path without a leading slash is
 * appended to the base URL. If the base URL has a path, the two styles used here can therefore
 * reach different locations.
 */
package com.synelor.ducduc.network

import com.synelor.ducduc.domain.CommonResponse
import com.synelor.ducduc.network.request.DeviceRequest
import com.synelor.ducduc.network.request.InteractMessageListRequest
import com.synelor.ducduc.network.request.MessagesRequest
import com.synelor.ducduc.network.request.ReadSystemMessageRequest
import com.synelor.ducduc.network.request.SystemMessageListRequest
import com.synelor.ducduc.network.response.InteractMessageListResponse
import com.synelor.ducduc.network.response.PushMessageResponse
import com.synelor.ducduc.network.response.SystemMessageListResponse
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface MessageApi {
    @POST("/ducduc/api/v1/rabbit/system_info/page")
    suspend fun systemMessages(@Body request: SystemMessageListRequest): CommonResponse<SystemMessageListResponse>

    @POST("/ducduc/api/v1/user/messages")
    suspend fun interactMessages(@Body request: InteractMessageListRequest): CommonResponse<InteractMessageListResponse>

    @GET("/ducduc/api/v1/rabbit/message/push_context")
    suspend fun getPushMessage(@Query("id") contextId: String): CommonResponse<PushMessageResponse>

    /**
     * This uses the same PUT endpoint as readInteractMessages, but it also sends message_id as a
     * query parameter alongside catalogue.
     */
    @PUT("/message/api/v1/user-end/read-message/ducduc")
    suspend fun readNormalMessageWithId(@Query("catalogue") catalogue: String, @Query("message_id") messageId: String): CommonResponse<Boolean>

    @PUT("/message/api/v1/user-end/read-message/ducduc")
    suspend fun readInteractMessages(@Query("catalogue") catalogue: String): CommonResponse<Boolean>

    @POST("ducduc/api/v1/rabbit/system_info/read")
    suspend fun readSystemMessageWithId(@Body request: ReadSystemMessageRequest): CommonResponse<Boolean>

    /**
     * The result maps a string key to an unread count.
     */
    @POST("/message/api/v1/user-end/unread_counts/ducduc")
    suspend fun unreadCounts(@Body request: MessagesRequest): CommonResponse<Map<String, Int>>

    /**
     * deviceId fills the {deviceId} path segment. bindDevice also sends a DeviceRequest body,
     * while deleteDevice sends no body.
     */
    @PUT("message/api/v1/user-end/device-binding/{deviceId}/ducduc")
    suspend fun bindDevice(@Path("deviceId") deviceId: String, @Body request: DeviceRequest): CommonResponse<String>

    @DELETE("message/api/v1/user-end/device-binding/{deviceId}/ducduc")
    suspend fun deleteDevice(@Path("deviceId") deviceId: String): CommonResponse<Boolean>
}
