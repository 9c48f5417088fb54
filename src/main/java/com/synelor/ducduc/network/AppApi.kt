/*
 * Retrofit suspend calls for app-wide data: config, circle bubble, version info for one device,
 * and the dialog-control list with its display report, all wrapped in CommonResponse.
 */
package com.synelor.ducduc.network

import com.synelor.ducduc.domain.CommonResponse
import com.synelor.ducduc.network.model.BaseDialogControlData
import com.synelor.ducduc.network.model.DialogDisplayRequest
import com.synelor.ducduc.network.response.AppCircleBubbleResponse
import com.synelor.ducduc.network.response.AppConfigResponse
import com.synelor.ducduc.network.response.AppVersionResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface AppApi {
    @GET("ducduc/api/v1/app/config")
    suspend fun getAppConfig(): CommonResponse<AppConfigResponse>

    @GET("ducduc/api/v1/app/circle-bubble")
    suspend fun getAppCircleBubble(): CommonResponse<AppCircleBubbleResponse>

    /**
     * deviceId travels as a query parameter.
     */
    @GET("ducduc/api/v1/app/version")
    suspend fun getVersion(@Query("device_id") deviceId: String): CommonResponse<AppVersionResponse>

    /**
     * Items are decoded by the dialog-control factory, keyed on each item's "code".
     */
    @GET("ducduc/api/v1/app/dialog-control")
    suspend fun getDialogControlInfo(@Query("version") version: Int): CommonResponse<List<BaseDialogControlData>>

    /**
     * Sends the code of a dialog that was shown, the same code label the factory used to pick that
     * item's subclass when decoding.
     */
    @POST("ducduc/api/v1/app/dialog-control/display")
    suspend fun reportDialogDisplay(@Body request: DialogDisplayRequest): CommonResponse<Boolean>
}
