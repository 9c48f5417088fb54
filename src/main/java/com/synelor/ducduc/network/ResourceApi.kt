package com.synelor.ducduc.network

import com.synelor.ducduc.domain.CommonResponse
import com.synelor.ducduc.network.model.Sts
import retrofit2.http.GET

interface ResourceApi {
    /**
     * Temporary upload credentials; uploads go to endpoint (or bucket/region) under prefix.
     */
    @GET("ducduc/api/v1/resource/sts")
    suspend fun getSts(): CommonResponse<Sts>
}
