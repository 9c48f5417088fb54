package com.synelor.ducduc.repository

import com.synelor.ducduc.network.CommentsApi
import com.synelor.ducduc.network.Navigator
import com.synelor.ducduc.network.PostsApi
import com.synelor.ducduc.network.request.CommentListRequest
import com.synelor.ducduc.network.request.MyPostListRequest
import com.synelor.ducduc.network.request.PostsCollectRequest
import com.synelor.ducduc.network.request.PostsLikeRequest
import com.synelor.ducduc.network.request.PostsListRequest
import com.synelor.ducduc.network.request.PostsRecommendRequest
import com.synelor.ducduc.network.request.TemplateElementAndPostRequest
import com.synelor.ducduc.network.response.CommentListResponse
import com.synelor.ducduc.network.response.MyPostsListResponse
import com.synelor.ducduc.network.response.PostsListResponse
import com.synelor.ducduc.network.response.PostsRecommendResponse
import com.synelor.ducduc.network.response.TemplateElementAndPostResponse
import javax.inject.Inject
import timber.log.Timber

// Suspending calls that fetch posts, likes, collections and comments from the
// network, logging failures and handling the login redirect on unauthorised responses.
class PostsRepository @Inject constructor(
    private val postsApi: PostsApi,
    private val commentsApi: CommentsApi,
    private val navigator: Navigator
) {
    suspend fun getMyPostsList(request: MyPostListRequest): MyPostsListResponse? {
        return try {
            val resp = postsApi.getMyPost(request)
            // The returned data may itself be null even on code 200.
            if (resp.code == 200) return resp.data
            if (resp.code == 401) {
                // A 401 sends the user to phone login, and the call still returns null so the
                // caller stops.
                navigator.navigate("PHONE_LOGIN")
            }
            null
        } catch (e: Exception) {
            Timber.w(e)
            null
        }
    }

    suspend fun getPostsList(request: PostsListRequest): PostsListResponse? {
        return try {
            val resp = postsApi.getPostList(request)
            if (resp.code == 200) return resp.data
            if (resp.code == 401) {
                navigator.navigate("PHONE_LOGIN")
            }
            null
        } catch (e: Exception) {
            Timber.w(e)
            null
        }
    }

    suspend fun getTemplateElementAndPosts(request: TemplateElementAndPostRequest): TemplateElementAndPostResponse? {
        return try {
            val resp = postsApi.getTemplateElementAndPosts(request)
            if (resp.code == 200) return resp.data
            if (resp.code == 401) {
                navigator.navigate("PHONE_LOGIN")
            }
            null
        } catch (e: Exception) {
            Timber.w(e)
            null
        }
    }

    suspend fun getRecommendPostsList(request: PostsRecommendRequest): PostsRecommendResponse? {
        return try {
            val resp = postsApi.getRecommendPosts(request)
            // Unlike the other calls, a 401 here does not redirect to phone login. Every non-200
            // code simply gives null.
            if (resp.code == 200) return resp.data
            null
        } catch (e: Exception) {
            Timber.w(e)
            null
        }
    }

    suspend fun likePost(request: PostsLikeRequest): Map<String, Long?>? {
        return try {
            val resp = postsApi.likePost(request)
            if (resp.code == 200) return resp.data
            if (resp.code == 401) {
                navigator.navigate("PHONE_LOGIN")
            }
            null
        } catch (e: Exception) {
            Timber.w(e)
            null
        }
    }

    suspend fun likePostV2(request: PostsLikeRequest): Boolean? {
        return try {
            val resp = postsApi.likePost(request)
            // This calls the same endpoint as likePost but returns the response's success flag
            // instead of its data, so code 200 can still yield false or null.
            if (resp.code == 200) return resp.success
            if (resp.code == 401) {
                navigator.navigate("PHONE_LOGIN")
            }
            null
        } catch (e: Exception) {
            Timber.w(e)
            null
        }
    }

    suspend fun collectPost(request: PostsCollectRequest): Boolean? {
        return try {
            val resp = postsApi.collectPost(request)
            // Any code-200 reply gives true and the body is ignored. Every other outcome gives
            // null, never false.
            if (resp.code == 200) return true
            if (resp.code == 401) {
                navigator.navigate("PHONE_LOGIN")
            }
            null
        } catch (e: Exception) {
            Timber.w(e)
            null
        }
    }

    suspend fun getComments(request: CommentListRequest): CommentListResponse? {
        return try {
            val result = commentsApi.getComments(request)
            if (result.code == 200) return result.data
            if (result.code == 401) {
                navigator.navigate("PHONE_LOGIN")
            }
            null
        } catch (e: Exception) {
            Timber.w(e)
            null
        }
    }

}
