/*
 * Retrofit suspend calls to page, post, like and delete comments, each taking a JSON request body
 * and replying in CommonResponse.
 */
package com.synelor.ducduc.network

import com.synelor.ducduc.domain.CommonResponse
import com.synelor.ducduc.network.model.CommentModel
import com.synelor.ducduc.network.request.CommentListRequest
import com.synelor.ducduc.network.request.DeleteCommentRequest
import com.synelor.ducduc.network.request.LikeCommentRequest
import com.synelor.ducduc.network.request.PushPostOrCommentRequest
import com.synelor.ducduc.network.response.CommentListResponse
import retrofit2.http.Body
import retrofit2.http.POST

interface CommentsApi {
    /**
     * The page to fetch is described inside CommentListRequest, not by query parameters.
     */
    @POST("ducduc/api/v1/comment/page")
    suspend fun getComments(@Body request: CommentListRequest): CommonResponse<CommentListResponse>

    /**
     * 451 means the content was refused as sensitive.
     */
    @POST("ducduc/api/v1/comment")
    suspend fun commitComment(@Body request: PushPostOrCommentRequest): CommonResponse<CommentModel>

    /**
     * Replies with a full CommentModel, whereas delete gives only a Boolean.
     */
    @POST("ducduc/api/v1/comment/like")
    suspend fun likeComment(@Body request: LikeCommentRequest): CommonResponse<CommentModel>

    @POST("ducduc/api/v1/comment/delete")
    suspend fun deleteComment(@Body request: DeleteCommentRequest): CommonResponse<Boolean>
}
