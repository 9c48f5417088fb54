/*
 * Declares the Retrofit endpoints for posts, feeds, drafts, collections, circles, topics, tags and
 * engagement reports. Retrofit generates the implementation, so each method is one HTTP call whose
 * verb, path and parameters come entirely from its annotations. Every method is a suspend function
 * whose body is decoded into CommonResponse carrying the type that call expects, so callers run it
 * from a coroutine and unwrap that envelope themselves. Most POST methods send one request object
 * as the JSON body, while GET and DELETE methods mostly pass identifiers as query parameters. The
 * interface holds no state of its own.
 */
package com.synelor.ducduc.network

import com.synelor.ducduc.domain.CommonResponse
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.request.AcknowledgeActivityNotificationRequest
import com.synelor.ducduc.network.request.ActivityInvitationPlaygroundRequest
import com.synelor.ducduc.network.request.ActivityInvitationStageRequest
import com.synelor.ducduc.network.request.CircleElementPostRequest
import com.synelor.ducduc.network.request.ClickPostRequest
import com.synelor.ducduc.network.request.DeletePostRequest
import com.synelor.ducduc.network.request.DraftListRequest
import com.synelor.ducduc.network.request.ExposureRequest
import com.synelor.ducduc.network.request.ImageElementRequest
import com.synelor.ducduc.network.request.MyPostListRequest
import com.synelor.ducduc.network.request.OtherUserCommentListRequest
import com.synelor.ducduc.network.request.OtherUserPostListRequest
import com.synelor.ducduc.network.request.PostCircleOperationRequest
import com.synelor.ducduc.network.request.PostsCollectListRequest
import com.synelor.ducduc.network.request.PostsCollectRequest
import com.synelor.ducduc.network.request.PostsCreateDraftRequest
import com.synelor.ducduc.network.request.PostsCreateGenerateRequest
import com.synelor.ducduc.network.request.PostsCreateImageTextRequest
import com.synelor.ducduc.network.request.PostsCreatePaintRequest
import com.synelor.ducduc.network.request.PostsLikeRequest
import com.synelor.ducduc.network.request.PostsListRequest
import com.synelor.ducduc.network.request.PostsRecommendRequest
import com.synelor.ducduc.network.request.PostsRecommendRequestV2
import com.synelor.ducduc.network.request.PostsReportStrokeRequest
import com.synelor.ducduc.network.request.PostsTipOffRequest
import com.synelor.ducduc.network.request.PushPostOrCommentRequest
import com.synelor.ducduc.network.request.QueryFamilyPostsRequest
import com.synelor.ducduc.network.request.QueryPostsBatchRequest
import com.synelor.ducduc.network.request.ReportEventRequest
import com.synelor.ducduc.network.request.SavePostRequest
import com.synelor.ducduc.network.request.SharePostRequest
import com.synelor.ducduc.network.request.TemplateElementAndPostRequest
import com.synelor.ducduc.network.request.TopicCollectRequest
import com.synelor.ducduc.network.request.TopicCreateMemeRequest
import com.synelor.ducduc.network.request.TopicElementPostRequest
import com.synelor.ducduc.network.request.TopicUpgradeRequest
import com.synelor.ducduc.network.response.ActivityInvitationPlaygroundsResponse
import com.synelor.ducduc.network.response.ActivityNotificationResponse
import com.synelor.ducduc.network.response.BannersContent
import com.synelor.ducduc.network.response.MyPostsListResponse
import com.synelor.ducduc.network.response.PlayActivityInvitationStagesResponse
import com.synelor.ducduc.network.response.PostsCollectListResponse
import com.synelor.ducduc.network.response.PostsListResponse
import com.synelor.ducduc.network.response.PostsRecommendResponse
import com.synelor.ducduc.network.response.QueryFamilyPostsResponse
import com.synelor.ducduc.network.response.StructTag
import com.synelor.ducduc.network.response.TemplateElementAndPostResponse
import com.synelor.ducduc.network.response.TopicCollectResponse
import com.synelor.ducduc.network.response.TopicInfo
import com.synelor.ducduc.network.response.TopicModel
import com.synelor.ducduc.network.response.TopicPostElementResponse
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Because each method suspends and returns the body type directly, Retrofit throws an
 * HttpException for a non-2xx reply instead of returning a CommonResponse. Callers therefore have
 * to handle that exception as well as any status the envelope carries.
 */
interface PostsApi {
    /**
     * A path with no leading slash is resolved relative to the base URL and keeps any path prefix
     * the base URL has. Most endpoints in this interface use that form.
     */
    @POST("ducduc/api/v1/update/page")
    @Headers("Content-Type: application/json")
    suspend fun getPostList(
        @Body request: PostsListRequest
    ): CommonResponse<PostsListResponse>

    /**
     * This method and getRecommendPostsV2 decode into the same PostsRecommendResponse but take
     * different request types. A caller that switches between them has to build the matching
     * request object.
     */
    @POST("ducduc/api/v1/recommend")
    @Headers("Content-Type: application/json")
    suspend fun getRecommendPosts(
        @Body request: PostsRecommendRequest
    ): CommonResponse<PostsRecommendResponse>

    @POST("ducduc/api/v1/recommend/v2")
    @Headers("Content-Type: application/json")
    suspend fun getRecommendPostsV2(
        @Body request: PostsRecommendRequestV2
    ): CommonResponse<PostsRecommendResponse>

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path
     * segment in the base URL; the follow and newest feeds below are written the same way. All
     * three take PostsRecommendRequestV2 and return PostsRecommendResponse, so one request object
     * can be sent to whichever feed the caller picks.
     */
    @POST("/ducduc/api/v1/rabbit/post/recommend")
    @Headers("Content-Type: application/json")
    suspend fun getRecommendPostsV3(
        @Body request: PostsRecommendRequestV2
    ): CommonResponse<PostsRecommendResponse>

    @POST("/ducduc/api/v1/rabbit/post/follow")
    @Headers("Content-Type: application/json")
    suspend fun getFollowPosts(
        @Body request: PostsRecommendRequestV2
    ): CommonResponse<PostsRecommendResponse>

    @POST("/ducduc/api/v1/rabbit/post/newest")
    @Headers("Content-Type: application/json")
    suspend fun getNewestPosts(
        @Body request: PostsRecommendRequestV2
    ): CommonResponse<PostsRecommendResponse>

    /**
     * This circle feed and getTopicPosts both decode into TopicPostElementResponse, though each
     * takes its own request type.
     */
    @POST("ducduc/api/v1/rabbit/post/circle")
    @Headers("Content-Type: application/json")
    suspend fun getCirclePosts(
        @Body request: CircleElementPostRequest
    ): CommonResponse<TopicPostElementResponse>

    @POST("ducduc/api/v1/rabbit/post/elements-in-template")
    @Headers("Content-Type: application/json")
    suspend fun getTemplateElementAndPosts(
        @Body request: TemplateElementAndPostRequest
    ): CommonResponse<TemplateElementAndPostResponse>

    @POST("ducduc/api/v1/rabbit/post/topic")
    @Headers("Content-Type: application/json")
    suspend fun getTopicPosts(
        @Body request: TopicElementPostRequest
    ): CommonResponse<TopicPostElementResponse>

    /**
     * Only a Boolean comes back, with no post data. A caller that shows the saved change must
     * update its own copy.
     */
    @POST("ducduc/api/v1/update/save")
    @Headers("Content-Type: application/json")
    suspend fun savePost(
        @Body request: SavePostRequest
    ): CommonResponse<Boolean>

    /**
     * collectPost and collectTopic use separate paths under rabbit/post and rabbit/topic. Each has
     * its own request type and returns only a Boolean.
     */
    @POST("ducduc/api/v1/rabbit/post/collect")
    @Headers("Content-Type: application/json")
    suspend fun collectPost(
        @Body request: PostsCollectRequest
    ): CommonResponse<Boolean>

    @POST("ducduc/api/v1/rabbit/topic/collect")
    @Headers("Content-Type: application/json")
    suspend fun collectTopic(
        @Body request: TopicCollectRequest
    ): CommonResponse<Boolean>

    /**
     * getCollectedPostList and getNewCollectedPostList read collections from two different paths
     * with unrelated request and response types. The newer one shares MyPostListRequest and
     * MyPostsListResponse with getMyPost and getMyComments.
     */
    @POST("ducduc/api/v1/update/collect/page")
    @Headers("Content-Type: application/json")
    suspend fun getCollectedPostList(
        @Body request: PostsCollectListRequest
    ): CommonResponse<PostsCollectListResponse>

    @POST("ducduc/api/v1/rabbit/post/collection")
    @Headers("Content-Type: application/json")
    suspend fun getNewCollectedPostList(
        @Body request: MyPostListRequest
    ): CommonResponse<MyPostsListResponse>

    /**
     * Takes no parameters, and the status arrives as a bare Int inside the envelope. The
     * Content-Type header is still sent even though this GET has no body.
     */
    @GET("ducduc/api/v1/update/generating")
    @Headers("Content-Type: application/json")
    suspend fun getGeneratingStatus(): CommonResponse<Int>

    @POST("ducduc/api/v1/update/playgrounds")
    @Headers("Content-Type: application/json")
    suspend fun getActivityInvitationPlaygrounds(
        @Body request: ActivityInvitationPlaygroundRequest
    ): CommonResponse<ActivityInvitationPlaygroundsResponse>

    @POST("ducduc/api/v1/update/stages")
    @Headers("Content-Type: application/json")
    suspend fun getActivityInvitationStages(
        @Body request: ActivityInvitationStageRequest
    ): CommonResponse<PlayActivityInvitationStagesResponse>

    /**
     * The playground is identified only by the id query parameter; for example, id "p1" produces
     * ducduc/api/v1/update/playground?id=p1.
     */
    @DELETE("ducduc/api/v1/update/playground")
    @Headers("Content-Type: application/json")
    suspend fun deletePlayground(
        @Query("id") id: String
    ): CommonResponse<Boolean>

    @GET("ducduc/api/v1/update/notification")
    @Headers("Content-Type: application/json")
    suspend fun getActivityNotification(): CommonResponse<ActivityNotificationResponse>

    @POST("ducduc/api/v1/update/acknowledge")
    @Headers("Content-Type: application/json")
    suspend fun acknowledgeActivityNotification(
        @Body request: AcknowledgeActivityNotificationRequest
    ): CommonResponse<Boolean>

    @GET("ducduc/api/v1/update/recent_updates")
    @Headers("Content-Type: application/json")
    suspend fun getRecentPosts(): CommonResponse<List<PostModel>>

    /**
     * Unlike getRecentPosts, which takes no input, this sends a request body and decodes a flat
     * List of PostModel.
     */
    @POST("ducduc/api/v1/update/batch")
    @Headers("Content-Type: application/json")
    suspend fun queryPostsBatch(
        @Body request: QueryPostsBatchRequest
    ): CommonResponse<List<PostModel>>

    /**
     * Both this and getPostDetail take the post's uid as a query parameter and return one
     * PostModel. This one reads from update rather than rabbit/post and declares no Content-Type
     * header.
     */
    @GET("ducduc/api/v1/update")
    suspend fun getUpdate(
        @Query("uid") uid: String
    ): CommonResponse<PostModel>

    @GET("ducduc/api/v1/rabbit/post")
    @Headers("Content-Type: application/json")
    suspend fun getPostDetail(
        @Query("uid") uid: String
    ): CommonResponse<PostModel>

    @Headers("Content-Type: application/json")
    @POST("ducduc/api/v1/tip_off")
    suspend fun tipOffPost(
        @Body request: PostsTipOffRequest
    ): CommonResponse<Boolean>

    @Headers("Content-Type: application/json")
    @POST("ducduc/api/v1/rabbit/resource/collect")
    suspend fun resourceCollect(
        @Body request: ImageElementRequest
    ): CommonResponse<Boolean>

    /**
     * The paint, generate and image_text creation calls, together with creatDraft, each take their
     * own request type and return a String payload rather than a PostModel.
     */
    @Headers("Content-Type: application/json")
    @POST("ducduc/api/v1/update/paint")
    suspend fun createPaintPost(
        @Body request: PostsCreatePaintRequest
    ): CommonResponse<String>

    @Headers("Content-Type: application/json")
    @POST("ducduc/api/v1/update/generate")
    suspend fun createGeneratePost(
        @Body request: PostsCreateGenerateRequest
    ): CommonResponse<String>

    @Headers("Content-Type: application/json")
    @POST("ducduc/api/v1/update/image_text")
    suspend fun createImageTextPost(
        @Body request: PostsCreateImageTextRequest
    ): CommonResponse<String>

    @Headers("Content-Type: application/json")
    @POST("ducduc/api/v1/update/draft")
    suspend fun creatDraft(
        @Body request: PostsCreateDraftRequest
    ): CommonResponse<String>

    /**
     * Stroke reports also come back as a String payload, not as a Boolean like the other reporting
     * calls.
     */
    @Headers("Content-Type: application/json")
    @POST("ducduc/api/v1/update/stroke")
    suspend fun reportPostStroke(
        @Body request: PostsReportStrokeRequest
    ): CommonResponse<String>

    /**
     * Drafts reuse PostsListResponse from getPostList, so the same parsing and paging code can
     * handle both lists.
     */
    @POST("ducduc/api/v1/update/draft_page")
    @Headers("Content-Type: application/json")
    suspend fun getDraftList(
        @Body request: DraftListRequest
    ): CommonResponse<PostsListResponse>

    /**
     * getMyPost, getMyComments, getNewCollectedPostList and getTopicCollects all send
     * MyPostListRequest. Changing that type affects all four calls.
     */
    @Headers("Content-Type: application/json")
    @POST("ducduc/api/v1/rabbit/post/my-posts")
    suspend fun getMyPost(
        @Body request: MyPostListRequest
    ): CommonResponse<MyPostsListResponse>

    /**
     * The other-user post and comment lists each take their own request type but decode into the
     * same MyPostsListResponse as the user's own lists.
     */
    @Headers("Content-Type: application/json")
    @POST("ducduc/api/v1/rabbit/post/posts-of-someone")
    suspend fun getOtherUserPost(
        @Body request: OtherUserPostListRequest
    ): CommonResponse<MyPostsListResponse>

    @Headers("Content-Type: application/json")
    @POST("ducduc/api/v1/rabbit/post/my-comments")
    suspend fun getMyComments(
        @Body request: MyPostListRequest
    ): CommonResponse<MyPostsListResponse>

    @Headers("Content-Type: application/json")
    @POST("ducduc/api/v1/rabbit/post/comments-of-someone")
    suspend fun getOtherUserComments(
        @Body request: OtherUserCommentListRequest
    ): CommonResponse<MyPostsListResponse>

    /**
     * Posts and comments are both submitted through this one endpoint, and the reply is a full
     * PostModel rather than a flag.
     */
    @Headers("Content-Type: application/json")
    @POST("ducduc/api/v1/rabbit/post/submit")
    suspend fun pushPostOrComment(
        @Body request: PushPostOrCommentRequest
    ): CommonResponse<PostModel>

    /**
     * The meme-creation and upgrade calls both return a String payload.
     */
    @Headers("Content-Type: application/json")
    @POST("ducduc/api/v1/rabbit/topic/create-meme")
    suspend fun topicCreateMeme(
        @Body request: TopicCreateMemeRequest
    ): CommonResponse<String>

    @Headers("Content-Type: application/json")
    @POST("ducduc/api/v1/rabbit/topic/upgrade")
    suspend fun topicUpgrade(
        @Body request: TopicUpgradeRequest
    ): CommonResponse<String>

    /**
     * This call sends the same MyPostListRequest as the post lists but decodes into
     * TopicCollectResponse.
     */
    @Headers("Content-Type: application/json")
    @POST("ducduc/api/v1/rabbit/topic/collection")
    suspend fun getTopicCollects(
        @Body request: MyPostListRequest
    ): CommonResponse<TopicCollectResponse>

    /**
     * The four circle operations below share PostCircleOperationRequest and differ only in path.
     * Each returns a PostModel rather than a Boolean.
     */
    @Headers("Content-Type: application/json")
    @POST("ducduc/api/v1/rabbit/post/circle/post_circle_unrelated")
    suspend fun postCircleUnrelated(
        @Body request: PostCircleOperationRequest
    ): CommonResponse<PostModel>

    @Headers("Content-Type: application/json")
    @POST("ducduc/api/v1/rabbit/post/circle/remove")
    suspend fun postCircleRemove(
        @Body request: PostCircleOperationRequest
    ): CommonResponse<PostModel>

    @Headers("Content-Type: application/json")
    @POST("ducduc/api/v1/rabbit/post/circle/feature")
    suspend fun postCircleFeature(
        @Body request: PostCircleOperationRequest
    ): CommonResponse<PostModel>

    @Headers("Content-Type: application/json")
    @POST("ducduc/api/v1/rabbit/post/circle/unfeature")
    suspend fun postCircleUnFeature(
        @Body request: PostCircleOperationRequest
    ): CommonResponse<PostModel>

    @GET("ducduc/api/v1/rabbit/operation/banners")
    @Headers("Content-Type: application/json")
    suspend fun getBanners(): CommonResponse<BannersContent>

    @Headers("Content-Type: application/json")
    @POST("ducduc/api/v1/update/share")
    suspend fun sharePost(
        @Body request: SharePostRequest
    ): CommonResponse<Boolean>

    /**
     * The result is a map from String keys to Long values rather than the Boolean most actions
     * return.
     */
    @Headers("Content-Type: application/json")
    @POST("ducduc/api/v1/rabbit/post/like")
    suspend fun likePost(
        @Body request: PostsLikeRequest
    ): CommonResponse<Map<String, Long>>

    @Headers("Content-Type: application/json")
    @POST("ducduc/api/v1/update/click")
    suspend fun clickPost(
        @Body request: ClickPostRequest
    ): CommonResponse<Boolean>

    @Headers("Content-Type: application/json")
    @POST("ducduc/api/v1/recommend/family")
    suspend fun queryFamilyPosts(
        @Body request: QueryFamilyPostsRequest,
    ): CommonResponse<QueryFamilyPostsResponse>

    /**
     * ExposureRequest is also used by the topic and circle exposure calls in SearchApi, so
     * changing its fields affects all three endpoints.
     */
    @Headers("Content-Type: application/json")
    @POST("ducduc/api/v1/rabbit/post/exposure")
    suspend fun exposurePost(
        @Body request: ExposureRequest
    ): CommonResponse<Boolean>

    /**
     * Reports go to a common endpoint outside the post paths and return only a Boolean.
     */
    @Headers("Content-Type: application/json")
    @POST("ducduc/api/v1/rabbit/common/function/report")
    suspend fun reportEvent(
        @Body request: ReportEventRequest
    ): CommonResponse<Boolean>

    /**
     * Takes no parameters and returns only a Boolean.
     */
    @GET("ducduc/api/v1/callback/report/active")
    @Headers("Content-Type: application/json")
    suspend fun activeApp(): CommonResponse<Boolean>

    /**
     * getSingleTopic sends the query name uid and returns TopicModel. getTopic below sends
     * topic_id and returns TopicInfo, so the two are not interchangeable.
     */
    @GET("ducduc/api/v1/rabbit/topic")
    @Headers("Content-Type: application/json")
    suspend fun getSingleTopic(
        @Query("uid") uid: String
    ): CommonResponse<TopicModel>

    @GET("ducduc/api/v1/update/topic")
    @Headers("Content-Type: application/json")
    suspend fun getTopic(
        @Query("topic_id") id: String
    ): CommonResponse<TopicInfo>

    // DELETE with a JSON body, which @DELETE does not allow
    @HTTP(method = "DELETE", path = "ducduc/api/v1/rabbit/post", hasBody = true)
    @Headers("Content-Type: application/json")
    suspend fun deletePostNew(
        @Body request: DeletePostRequest
    ): CommonResponse<Boolean>

    /**
     * This uses the same path as getUpdate, and only the DELETE verb tells the server to delete
     * rather than read. Changing the annotation to GET would turn this into a read.
     */
    @DELETE("ducduc/api/v1/update")
    @Headers("Content-Type: application/json")
    suspend fun deleteDraft(
        @Query("uid") uid: String
    ): CommonResponse<Boolean>

    /**
     * getTagList and getStructTagList send the same tag query parameter. getTagList decodes plain
     * strings, while getStructTagList decodes StructTag objects.
     */
    @GET("ducduc/api/v1/tag/list")
    @Headers("Content-Type: application/json")
    suspend fun getTagList(
        @Query("tag")tag: String
    ): CommonResponse<List<String>>

    @GET("ducduc/api/v1/tag/struct_list")
    @Headers("Content-Type: application/json")
    suspend fun getStructTagList(
        @Query("tag")tag: String
    ): CommonResponse<List<StructTag>>
}
