/*
 * One Retrofit suspend GET that returns the tutorial materials wrapped in CommonResponse.
 */
package com.synelor.ducduc.network

import com.synelor.ducduc.domain.CommonResponse
import com.synelor.ducduc.network.response.TutorialResponse
import retrofit2.http.GET

interface TutorialApi {
    @GET("ducduc/api/v1/tutorial/materials")
    suspend fun getTutorialMaterials(): CommonResponse<TutorialResponse>
}
