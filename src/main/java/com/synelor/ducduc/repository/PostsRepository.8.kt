package com.synelor.ducduc.repository

import android.util.Log
import com.synelor.ducduc.network.PostsApi
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.request.PostsRecommendRequestV2
import com.synelor.ducduc.network.request.QueryFamilyPostsRequest
import com.synelor.ducduc.network.request.QueryPostsBatchRequest
import com.synelor.ducduc.network.request.SavePostRequest
import com.synelor.ducduc.network.request.SharePostRequest
import com.synelor.ducduc.network.response.PostsRecommendResponse
import com.synelor.ducduc.network.response.QueryFamilyPostsResponse
import timber.log.Timber

/**
 * Every method here turns a thrown exception or a code other than 200 into false or null, so
 * callers cannot tell a network failure from a refused request.
 */
class PostsRepository(private val postsApi: PostsApi) {

    /**
     * 保存帖子
     * @param uid 帖子id
     */
    suspend fun savePost(uid: String): Boolean {
        return try {
            val response = postsApi.savePost(SavePostRequest(uid))
            // Only a code of exactly 200 counts as success. Any other value, even another 2xx,
            // returns false.
            response.code == 200
        } catch (e: Exception) {
            // This also catches CancellationException, so if the calling coroutine is cancelled it
            // gets false back and the cancellation is not rethrown.
            Timber.w(e)
            false
        }
    }

    /**
     * 分享帖子
     * @param uid 帖子id
     */
    suspend fun sharePost(uid: String): Boolean {
        return try {
            val response = postsApi.sharePost(SharePostRequest(uid))
            response.code == 200
        } catch (e: Exception) {
            Timber.w(e)
            false
        }
    }

    /**
     * 上报激活
     */
    suspend fun activeApp(): Boolean {
        return try {
            val response = postsApi.activeApp()
            response.code == 200
        } catch (e: Exception) {
            Timber.w(e)
            false
        }
    }

    /**
     * 获取推荐帖子列表v2
     * @param request 请求获取参数 PostsRecommendRequestV2
     * @return 推荐帖子列表
     */
    suspend fun getRecommendPostsListV2(request: PostsRecommendRequestV2): PostsRecommendResponse? {
        return try {
            val response = postsApi.getRecommendPostsV2(request)
            // Null comes back both on failure and when a 200 reply carries no data.
            if (response.code == 200) {
                response.data
            } else {
                null
            }
        } catch (e: Exception) {
            Timber.w(e)
            null
        }
    }

    /**
     * 获取推荐帖子列表v3
     * @param request 请求获取参数 PostsRecommendRequestV2
     * @return 推荐帖子列表
     */
    suspend fun getRecommendPostsListV3(request: PostsRecommendRequestV2): PostsRecommendResponse? {
        return try {
            Log.d("RecommendViewModel", "getRecommendPostsListV3")
            // This follows the same 200-or-null rule as V2 and takes the same request type. Only
            // the endpoint differs.
            val response = postsApi.getRecommendPostsV3(request)
            Log.d("RecommendViewModel", "response: $response")
            if (response.code == 200) {
                response.data
            } else {
                null
            }
        } catch (e: Exception) {
            Timber.w(e)
            Log.d("RecommendViewModel", "Exception: $e")
            null
        }

    }

    /**
     * 获取最新帖子列表
     * @param request 请求获取参数 PostsRecommendRequestV2
     * @return 帖子列表
     */
    suspend fun getNewestPostsList(request: PostsRecommendRequestV2): PostsRecommendResponse? {
        return try {
            Log.d("RecommendViewModel", "getNewestPostsList")
            val response = postsApi.getNewestPosts(request)
            Log.d("RecommendViewModel", "response: $response")
            if (response.code == 200) {
                response.data
            } else {
                null
            }
        } catch (e: Exception) {
            Timber.w(e)
            Log.d("RecommendViewModel11", "Exception: $e")
            null
        }
    }

    /**
     * 获取关注的帖子列表
     * @param request 请求获取参数 PostsRecommendRequestV2
     * @return 帖子列表
     */
    suspend fun getFolowPostsList(request: PostsRecommendRequestV2): PostsRecommendResponse? {
        return try {
            Log.d("RecommendViewModel", "getFolowPostsList")
            // The newest, followed and recommended lists all share one request and response type,
            // so one caller can switch between them.
            val response = postsApi.getFollowPosts(request)
            Log.d("RecommendViewModel", "response: $response")
            if (response.code == 200) {
                response.data
            } else {
                null
            }
        } catch (e: Exception) {
            Timber.w(e)
            Log.d("RecommendViewModel11", "Exception: $e")
            null
        }
    }

    /**
     * 批量查询帖子
     */
    suspend fun queryPostsBatch(request: QueryPostsBatchRequest): List<PostModel>? {
        return try {
            val response = postsApi.queryPostsBatch(request)
            if (response.code == 200) {
                // An empty list means the query succeeded with no matches, while null means it
                // failed or came back with no data.
                response.data
            } else {
                null
            }
        } catch (e: Exception) {
            Timber.w(e)
            null
        }
    }

    /**
     * 查询家族帖子
     * @param request 请求获取参数 QueryFamilyPostsRequest
     */
    suspend fun queryFamilyPosts(request: QueryFamilyPostsRequest): QueryFamilyPostsResponse? {
        return try {
            val response = postsApi.queryFamilyPosts(request)
            if (response.code == 200) {
                response.data
            } else {
                null
            }
        } catch (e: Exception) {
            Timber.w(e)
            null
        }
    }
}
