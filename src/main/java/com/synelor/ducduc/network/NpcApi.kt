/*
 * Retrofit suspend calls that list all NPCs or fetch one by its name query parameter.
 */
package com.synelor.ducduc.network

import com.synelor.ducduc.domain.CommonResponse
import com.synelor.ducduc.network.response.NpcResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface NpcApi {
    @GET("ducduc/api/v1/npc/list")
    suspend fun getNpcList(): CommonResponse<List<NpcResponse>>

    @GET("ducduc/api/v1/npc")
    suspend fun queryNpc(@Query("name") name: String): CommonResponse<NpcResponse>
}
