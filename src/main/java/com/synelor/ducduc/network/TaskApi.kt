/*
 * Retrofit suspend calls for the task center: progress by page, reporting finished task ids,
 * medals, and one generation task by uid.
 */
package com.synelor.ducduc.network

import com.synelor.ducduc.domain.CommonResponse
import com.synelor.ducduc.network.model.MedalModel
import com.synelor.ducduc.network.request.GenerateTaskResponse
import com.synelor.ducduc.network.response.TaskGroup
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 任务中心、勋章与生成任务查询。
 */
interface TaskApi {
    @GET("ducduc/api/v1/task/progress")
    suspend fun getTaskProgress(@Query("page") page: Int): CommonResponse<List<TaskGroup>>

    /**
     * The body is a bare JSON array of uid strings, for example TaskInfoManager.allFinishedTaskIds
     * turned into a list.
     */
    @POST("ducduc/api/v1/task/finished")
    suspend fun reportFinishedTaskIds(@Body taskIds: List<String>): CommonResponse<Boolean>

    @GET("ducduc/api/v1/task/medals")
    suspend fun getMyMedals(): CommonResponse<List<MedalModel>>

    /**
     * One generation task by uid; status is RUNNING, SUCCESS or FAILED.
     */
    @GET("ducduc/api/v1/task/generate")
    suspend fun findTask(@Query("uid") uid: String): CommonResponse<GenerateTaskResponse>
}
