/*
 * Declares the Retrofit endpoints for unified search, circles, topics, tab lists, exposure reports
 * and the hajimi/universe calls. As in PostsApi, each suspend method is one HTTP call described
 * entirely by its annotations, and its body is decoded into CommonResponse of the expected type.
 * POST methods send one request object as JSON, while GET methods pass values such as uid or
 * version as query parameters. Some methods share both path and types with another method and
 * differ only in name.
 */
package com.synelor.ducduc.network

import com.synelor.ducduc.domain.CommonResponse
import com.synelor.ducduc.network.request.ExposureRequest
import com.synelor.ducduc.network.request.FollowCircleRequest
import com.synelor.ducduc.network.request.GetTabCircleRequest
import com.synelor.ducduc.network.request.ListByNameRequest
import com.synelor.ducduc.network.request.PushPostOrCommentRequest
import com.synelor.ducduc.network.request.SearchRequest
import com.synelor.ducduc.network.request.StarFollowRequest
import com.synelor.ducduc.network.request.StarUserInfoRequest
import com.synelor.ducduc.network.response.CircleModel
import com.synelor.ducduc.network.response.CircleResponse
import com.synelor.ducduc.network.response.HotTopicResponse
import com.synelor.ducduc.network.response.SearchResponse
import com.synelor.ducduc.network.response.StarGroupResponse
import com.synelor.ducduc.network.response.TabItem
import com.synelor.ducduc.network.response.TopicModel
import com.synelor.ducduc.network.response.UserStarInfoResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * A non-2xx reply is thrown as an HttpException, because each method returns the body type
 * directly.
 */
interface SearchApi {
    @Headers("Content-Type: application/json")
    @POST("ducduc/api/v1/search/unite_search")
    suspend fun search(@Body request: SearchRequest): CommonResponse<SearchResponse>
    /**
     * The circle is looked up by the uid query parameter and decoded as a single CircleModel.
     */
    @GET("ducduc/api/v1/rabbit/circle")
    @Headers("Content-Type: application/json")
    suspend fun getCircle(
        @Query("uid") uid: String
    ): CommonResponse<CircleModel>

    /**
     * The square tabs and the submit-time tabs come from different paths but decode into the same
     * List of TabItem.
     */
    @GET("ducduc/api/v1/rabbit/circle/tabs")
    @Headers("Content-Type: application/json")
    suspend fun getCircleSquareTabs(): CommonResponse<List<TabItem>>

    @GET("ducduc/api/v1/rabbit/circle/tabs-in-submit")
    @Headers("Content-Type: application/json")
    suspend fun getCircleSelectTabs(): CommonResponse<List<TabItem>>

    /**
     * The version number goes into the query string; for example, 2 produces
     * ducduc/api/v1/rabbit/post/tabs?version=2.
     */
    @GET("ducduc/api/v1/rabbit/post/tabs")
    @Headers("Content-Type: application/json")
    suspend fun getRecommendTabs(@Query("version")version: Int): CommonResponse<List<TabItem>>

    @POST("ducduc/api/v1/rabbit/circle/recommend")
    @Headers("Content-Type: application/json")
    suspend fun getTabCircles(
        @Body request: GetTabCircleRequest
    ): CommonResponse<CircleResponse>

    /**
     * getSelectableCircles sends the same ListByNameRequest to this same path and decodes the same
     * List of CircleModel.
     */
    @POST("ducduc/api/v1/rabbit/circle/list-by-name")
    @Headers("Content-Type: application/json")
    suspend fun searchCircles(
        @Body request: ListByNameRequest
    ): CommonResponse<List<CircleModel>>

    /**
     * Topic recommendations send PushPostOrCommentRequest, the same body type PostsApi uses to
     * submit posts.
     */
    @POST("ducduc/api/v1/rabbit/topic/recommend")
    @Headers("Content-Type: application/json")
    suspend fun getRecommendTopics(
        @Body request: PushPostOrCommentRequest
    ): CommonResponse<List<TopicModel>>

    /**
     * getSelectableTopics sends the same ListByNameRequest to this same path and decodes the same
     * List of TopicModel.
     */
    @POST("ducduc/api/v1/rabbit/topic/list-by-name")
    @Headers("Content-Type: application/json")
    suspend fun searchTopics(
        @Body request: ListByNameRequest
    ): CommonResponse<List<TopicModel>>

    @POST("ducduc/api/v1/rabbit/circle/follow")
    @Headers("Content-Type: application/json")
    suspend fun followCircle(
        @Body request: FollowCircleRequest
    ): CommonResponse<Boolean>

    @POST("ducduc/api/v1/rabbit/circle/list-by-name")
    @Headers("Content-Type: application/json")
    suspend fun getSelectableCircles(
        @Body request: ListByNameRequest
    ): CommonResponse<List<CircleModel>>

    @POST("ducduc/api/v1/rabbit/topic/list-by-name")
    @Headers("Content-Type: application/json")
    suspend fun getSelectableTopics(
        @Body request: ListByNameRequest
    ): CommonResponse<List<TopicModel>>

    /**
     * The topic and circle exposure calls send the same ExposureRequest as PostsApi.exposurePost
     * and differ only in path.
     */
    @Headers("Content-Type: application/json")
    @POST("ducduc/api/v1/rabbit/topic/exposure")
    suspend fun exposureTopic(
        @Body request: ExposureRequest
    ): CommonResponse<Boolean>

    @Headers("Content-Type: application/json")
    @POST("ducduc/api/v1/rabbit/circle/exposure")
    suspend fun exposureCircle(
        @Body request: ExposureRequest
    ): CommonResponse<Boolean>

    @GET("ducduc/api/v1/rabbit/topic/hot-memes")
    @Headers("Content-Type: application/json")
    suspend fun getHotTopics(
    ): CommonResponse<HotTopicResponse>

    @Headers("Content-Type: application/json")
    @GET("ducduc/api/v1/hajimi/universe")
    suspend fun getStarGroups(): CommonResponse<StarGroupResponse>

    @POST("ducduc/api/v1/hajimi/universe/launch")
    @Headers("Content-Type: application/json")
    suspend fun submitUserStarInfo(
        @Body request: StarUserInfoRequest
    ): CommonResponse<UserStarInfoResponse>

    @POST("ducduc/api/v1/hajimi/universe/follow-all")
    @Headers("Content-Type: application/json")
    suspend fun starBatchFollow(
        @Body request: StarFollowRequest
    ): CommonResponse<Boolean>
}
