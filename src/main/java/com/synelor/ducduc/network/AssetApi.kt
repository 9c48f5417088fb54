/*
 * Declares Retrofit suspend calls for the asset and resource library endpoints, each wrapping its
 * payload in CommonResponse.
 */
package com.synelor.ducduc.network

import com.synelor.ducduc.domain.CommonResponse
import com.synelor.ducduc.network.request.AssetPageRequest
import com.synelor.ducduc.network.request.MaterialLibRequest
import com.synelor.ducduc.network.response.AssetListResponse
import com.synelor.ducduc.network.response.MaterialLibResponse
import com.synelor.ducduc.network.response.TabItem
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST

interface AssetApi {
    /**
     * Only this call sets the JSON content type through a header, and its body is serialized from
     * AssetPageRequest.
     */
    @Headers("Content-Type: application/json")
    @POST("ducduc/api/v1/rabbit/asset/page")
    suspend fun getAssetList(@Body request: AssetPageRequest): CommonResponse<AssetListResponse>

    /**
     * This is a plain GET with no parameters that returns a list of TabItem.
     */
    @GET("ducduc/api/v1/rabbit/resource/tabs")
    suspend fun getMaterialLibTabs(): CommonResponse<List<TabItem>>

    @POST("ducduc/api/v1/rabbit/resource/page")
    suspend fun getMaterialLibItems(@Body request: MaterialLibRequest): CommonResponse<MaterialLibResponse>
}
