/*
 * Retrofit suspend declarations for templates, publishing and AI generation. Template reads are
 * GETs keyed by id, stage or version, or POSTs carrying a body for tabs, favorites and
 * recommendations. The fusion and remix calls each start a task and return a GenerateTaskResponse.
 * A finished task later comes back from checkGenerateTaskStatus, and setGenerateTaskStatusChecked
 * acknowledges it so the check stops returning it.
 */
package com.synelor.ducduc.network

import com.synelor.ducduc.domain.CommonResponse
import com.synelor.ducduc.network.request.FusionGenerateRequest
import com.synelor.ducduc.network.request.FusionGenerateWithFormRequest
import com.synelor.ducduc.network.request.GenerateTaskResponse
import com.synelor.ducduc.network.request.OnlineMagicGenerateTaskRequest
import com.synelor.ducduc.network.request.PostsWithTemplateRequest
import com.synelor.ducduc.network.request.RemixNoTemplateAiMagicRequest
import com.synelor.ducduc.network.request.RemixWithTemplateAiMagicRequest
import com.synelor.ducduc.network.request.SetTemplateTaskCheckedRequest
import com.synelor.ducduc.network.request.TemplateTabsRequest
import com.synelor.ducduc.network.request.TemplatesFavoriteListRequest
import com.synelor.ducduc.network.request.TemplatesRecommendRequest
import com.synelor.ducduc.network.response.GenerateTaskStatus
import com.synelor.ducduc.network.response.NoTemplatesResponse
import com.synelor.ducduc.network.response.TaggedTemplateResponse
import com.synelor.ducduc.network.response.TemplateInfo
import com.synelor.ducduc.network.response.TemplateRecommendResponse
import com.synelor.ducduc.network.response.TemplateTab
import com.synelor.ducduc.network.response.TemplatesAllResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 模板与 AI 生成任务。生成接口返回任务 uid，结果由 checkGenerateTaskStatus 轮询取得。
 */
interface TemplateApi {
    /**
     * stage is a query string; getTaggedTemplates takes the same stage plus a version.
     */
    @GET("ducduc/api/v1/template/list")
    suspend fun getTemplates(@Query("stage") stage: String): CommonResponse<List<TemplateInfo>>

    @GET("ducduc/api/v1/template")
    suspend fun getTemplateInfo(@Query("id") id: String): CommonResponse<TemplateInfo>

    @GET("ducduc/api/v1/template/tagged")
    suspend fun getTaggedTemplates(
        @Query("stage") stage: String,
        @Query("version") version: Int
    ): CommonResponse<TaggedTemplateResponse>

    @GET("ducduc/api/v1/template/all")
    suspend fun getTemplatesAll(@Query("version") version: Int): CommonResponse<TemplatesAllResponse>

    /**
     * Tabs, favorites and recommendations are POSTs whose filters travel in a request body rather
     * than the query.
     */
    @POST("ducduc/api/v1/template/tabs")
    suspend fun getTemplateTabs(@Body request: TemplateTabsRequest): CommonResponse<List<TemplateTab>>

    /**
     * Shares TemplateRecommendResponse with getTemplatesRecommends, so both lists arrive in one
     * shape.
     */
    @POST("ducduc/api/v1/template/favorite/list")
    suspend fun getTemplatesFavoriteList(@Body request: TemplatesFavoriteListRequest): CommonResponse<TemplateRecommendResponse>

    @POST("ducduc/api/v1/template/recommend")
    suspend fun getTemplatesRecommends(@Body request: TemplatesRecommendRequest): CommonResponse<TemplateRecommendResponse>

    @GET("ducduc/api/v1/template/no-template")
    suspend fun getAllNoTemplates(): CommonResponse<NoTemplatesResponse>

    /**
     * 451 means the content was refused as sensitive.
     */
    @POST("ducduc/api/v1/template/publish")
    suspend fun publishTemplateArtwork(@Body request: PostsWithTemplateRequest): CommonResponse<Boolean>

    /**
     * The latest finished, not yet acknowledged task; null data when there is none.
     */
    @GET("ducduc/api/v1/template/task/check")
    suspend fun checkGenerateTaskStatus(): CommonResponse<GenerateTaskStatus>

    /**
     * Acknowledges a task reported by checkGenerateTaskStatus; until then it stays unacknowledged
     * and can be returned again.
     */
    @POST("ducduc/api/v1/template/task/checked")
    suspend fun setGenerateTaskStatusChecked(@Body request: SetTemplateTaskCheckedRequest): CommonResponse<Boolean>

    /**
     * Replies with a Boolean rather than a GenerateTaskResponse, so this call gives no uid to look
     * up.
     */
    @POST("ducduc/api/v1/template/task/online")
    suspend fun onlineMagicGenerateTask(@Body request: OnlineMagicGenerateTaskRequest): CommonResponse<Boolean>

    /**
     * This pair takes a plain FusionGenerateRequest without a template and a form request with
     * one; both hand back a GenerateTaskResponse.
     */
    @POST("ducduc/api/v1/template/fusion")
    suspend fun createWithNotTemplate(@Body request: FusionGenerateRequest): CommonResponse<GenerateTaskResponse>

    @POST("ducduc/api/v1/template/fusion/form")
    suspend fun createWithTemplate(@Body request: FusionGenerateWithFormRequest): CommonResponse<GenerateTaskResponse>

    /**
     * The remix pair splits the same way, into a no-template request and a template form request.
     */
    @POST("ducduc/api/v1/template/remix")
    suspend fun createSecondCreationWithNoTemplate(@Body request: RemixNoTemplateAiMagicRequest): CommonResponse<GenerateTaskResponse>

    @POST("ducduc/api/v1/template/remix/form")
    suspend fun createSecondCreationWithTemplate(@Body request: RemixWithTemplateAiMagicRequest): CommonResponse<GenerateTaskResponse>
}
