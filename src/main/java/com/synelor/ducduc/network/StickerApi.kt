/*
 * Retrofit suspend calls that load sticker categories and post one drawing record, whose fields
 * DrawerHistoryRequestBody defines. Both replies are wrapped in CommonResponse.
 */
package com.synelor.ducduc.network

import com.synelor.ducduc.domain.CommonResponse
import com.synelor.ducduc.network.model.DrawerHistoryRequestBody
import com.synelor.ducduc.network.response.StickerCategory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface StickerApi {
    @GET("ducduc/api/v1/sticker/list")
    suspend fun getStickers(): CommonResponse<List<StickerCategory>>

    /**
     * 上报一次作画记录。
     */
    @POST("ducduc/api/v1/draw/history")
    suspend fun saveDrawerHistory(@Body request: DrawerHistoryRequestBody): CommonResponse<Boolean>
}
