/*
 * One Retrofit suspend GET that returns recent resources of the given type as a list wrapped in
 * CommonResponse.
 */
package com.synelor.ducduc.network

import com.synelor.ducduc.domain.CommonResponse
import com.synelor.ducduc.network.response.RecentResourcesResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface BusinessApi {
    /**
     * type names the kind of resource, e.g. "reference".
     */
    @GET("ducduc/api/v1/business/recent-resources")
    suspend fun getRecentResources(@Query("type") type: String): CommonResponse<List<RecentResourcesResponse>>
}
