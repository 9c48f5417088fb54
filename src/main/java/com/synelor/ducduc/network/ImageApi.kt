/*
 * Two Retrofit suspend POSTs: generate takes a GenerateImageRequestModel and refine takes a
 * RefineImageRequest. Each is answered in the same call with its own response model in
 * CommonResponse, unlike the template endpoints that return a task uid.
 */
package com.synelor.ducduc.network

import com.synelor.ducduc.domain.CommonResponse
import com.synelor.ducduc.network.model.GenerateImageRequestModel
import com.synelor.ducduc.network.model.GenerateImageResponseModel
import com.synelor.ducduc.network.model.RefineImageRequest
import com.synelor.ducduc.network.model.RefineImageResponse
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 画板生成与美化，同步返回结果图。
 */
interface ImageApi {
    @POST("ducduc/api/v1/image/generate")
    suspend fun generateImage(@Body request: GenerateImageRequestModel): CommonResponse<GenerateImageResponseModel>

    @POST("ducduc/api/v1/image/refine")
    suspend fun refineImage(@Body request: RefineImageRequest): CommonResponse<RefineImageResponse>
}
