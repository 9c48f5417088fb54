package com.synelor.ducduc.repository

import com.synelor.ducduc.database.AppDatabase
import com.synelor.ducduc.network.BusinessApi
import com.synelor.ducduc.network.CommentsApi
import com.synelor.ducduc.network.Navigator
import com.synelor.ducduc.network.PostsApi
import com.synelor.ducduc.network.TemplateApi
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.request.MyPostListRequest
import com.synelor.ducduc.network.request.OtherUserCommentListRequest
import com.synelor.ducduc.network.request.OtherUserPostListRequest
import com.synelor.ducduc.network.request.PostCircleOperationRequest
import com.synelor.ducduc.network.response.MyPostsListResponse
import com.synelor.ducduc.ui.Toaster

import javax.inject.Inject

import timber.log.Timber

/**
 * Keeps the injected API, database, navigation and toast dependencies, and
 * contains the suspend calls that fetch and update posts and comments, logging
 * failures and sending the user to login when the server reports an
 * unauthorised response.
 */
class PostsRepository @Inject constructor(
    private val postsApi: PostsApi,
    private val commentsApi: CommentsApi,
    private val appDatabase: AppDatabase,
    private val navigator: Navigator,
    private val toaster: Toaster,
    private val templateApi: TemplateApi,
    private val businessApi: BusinessApi
) {
    /**
     * Each circle operation below returns the updated post only on code 200. The caller gets the
     * same null for a 401, any other code, or a thrown exception, so it cannot tell these cases
     * apart.
     */
    suspend fun postCircleUnFeature(request: PostCircleOperationRequest): PostModel? {
        try {
            val result = postsApi.postCircleUnFeature(request)
            // A 200 response can still yield null if its data field is empty.
            return if (result.code == 200) {
                result.data
            } else if (result.code == 401) {
                // A 401 leads to the login screen from here, so callers only see null and should
                // not navigate again.
                navigator.navigate("PHONE_LOGIN")
                null
            } else {
                null
            }
        } catch (e: Exception) {
            // Exceptions from the call or from response parsing are logged at warn level and fall
            // through to the final null.
            Timber.w(e)
        }
        return null
    }
    suspend fun postCircleFeature(request: PostCircleOperationRequest): PostModel? {
        try {
            val result = postsApi.postCircleFeature(request)
            return if (result.code == 200) {
                result.data
            } else if (result.code == 401) {
                navigator.navigate("PHONE_LOGIN")
                null
            } else {
                null
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }
    suspend fun postCircleRemove(request: PostCircleOperationRequest): PostModel? {
        try {
            val result = postsApi.postCircleRemove(request)
            return if (result.code == 200) {
                result.data
            } else if (result.code == 401) {
                navigator.navigate("PHONE_LOGIN")
                null
            } else {
                null
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }
    suspend fun postCircleUnrelated(request: PostCircleOperationRequest): PostModel? {
        try {
            val result = postsApi.postCircleUnrelated(request)
            return if (result.code == 200) {
                result.data
            } else if (result.code == 401) {
                navigator.navigate("PHONE_LOGIN")
                null
            } else {
                null
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    /**
     * The list fetches share the 401 handling of the circle operations, and all three return
     * MyPostsListResponse even for comments.
     */
    suspend fun getMyComments(request: MyPostListRequest): MyPostsListResponse? {
        try {
            val result = postsApi.getMyComments(request)
            return if (result.code == 200) {
                result.data
            } else if (result.code == 401) {
                navigator.navigate("PHONE_LOGIN")
                null
            } else {
                null
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    suspend fun getOtherUserComments(request: OtherUserCommentListRequest): MyPostsListResponse? {
        try {
            val result = postsApi.getOtherUserComments(request)
            return if (result.code == 200) {
                result.data
            } else if (result.code == 401) {
                navigator.navigate("PHONE_LOGIN")
                null
            } else {
                null
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    suspend fun getOtherUserPost(request: OtherUserPostListRequest): MyPostsListResponse? {
        try {
            val result = postsApi.getOtherUserPost(request)
            return if (result.code == 200) {
                result.data
            } else if (result.code == 401) {
                navigator.navigate("PHONE_LOGIN")
                null
            } else {
                null
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    /**
     * Unlike the methods above, every non-200 code here, 401 included, only returns null and does
     * not open the login screen.
     */
    suspend fun getPostDetail(postId: String): PostModel? {
        try {
            val result = postsApi.getPostDetail(postId)
            return if (result.code == 200) {
                result.data
            } else {
                null
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

}
