package com.synelor.ducduc.repository

import com.synelor.ducduc.R
import com.synelor.ducduc.network.Navigator
import com.synelor.ducduc.network.PostsApi
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.request.MyPostListRequest
import com.synelor.ducduc.network.request.PostsCollectListRequest
import com.synelor.ducduc.network.request.PostsCreateDraftRequest
import com.synelor.ducduc.network.request.PostsCreateGenerateRequest
import com.synelor.ducduc.network.request.PostsCreateImageTextRequest
import com.synelor.ducduc.network.request.PostsCreatePaintRequest
import com.synelor.ducduc.network.request.PostsReportStrokeRequest
import com.synelor.ducduc.network.request.PushPostOrCommentRequest
import com.synelor.ducduc.network.response.MyPostsListResponse
import com.synelor.ducduc.network.response.PostsCollectListResponse
import com.synelor.ducduc.ui.Toaster
import timber.log.Timber

// Suspend calls that load collected posts, report strokes, create drafts and posts,
// and push posts or comments to the server.
class PostsRepository(
    private val postsApi: PostsApi,
    private val navigator: Navigator,
    private val toaster: Toaster,
) {

    /**
     * This overload is picked by request type and calls getNewCollectedPostList; the overload
     * below calls getCollectedPostList. Null means a non-200 code, a thrown exception, or a 200
     * whose data is null.
     */
    suspend fun getCollectList(request: MyPostListRequest): MyPostsListResponse? {
        try {
            val response = postsApi.getNewCollectedPostList(request)
            if (response.code == 200) {
                return response.data
            }
            // Only a 401 sends the user to login; any other non-200 code returns null without
            // telling the user.
            if (response.code == 401) {
                navigator.navigate("PHONE_LOGIN")
            }
            return null
        } catch (e: Exception) {
            Timber.w(e)
            return null
        }
    }

    suspend fun getCollectList(request: PostsCollectListRequest): PostsCollectListResponse? {
        try {
            val response = postsApi.getCollectedPostList(request)
            if (response.code == 200) {
                return response.data
            }
            if (response.code == 401) {
                navigator.navigate("PHONE_LOGIN")
            }
            return null
        } catch (e: Exception) {
            Timber.w(e)
            return null
        }
    }

    suspend fun reportStroke(request: PostsReportStrokeRequest): String? {
        try {
            val response = postsApi.reportPostStroke(request)
            if (response.code == 200) {
                return response.data
            }
            if (response.code == 401) {
                navigator.navigate("PHONE_LOGIN")
            }
            return null
        } catch (e: Exception) {
            Timber.w(e)
            return null
        }
    }

    suspend fun createDraft(request: PostsCreateDraftRequest): String? {
        try {
            val response = postsApi.creatDraft(request)
            if (response.code == 200) {
                return response.data
            }
            if (response.code == 401) {
                navigator.navigate("PHONE_LOGIN")
            }
            return null
        } catch (e: Exception) {
            Timber.w(e)
            return null
        }
    }

    /**
     * Unlike the create calls, every non-200 code here ends in a toast, but callers still get only
     * null for any failure, with no reason attached.
     */
    suspend fun pushPostOrComment(request: PushPostOrCommentRequest): PostModel? {
        try {
            val response = postsApi.pushPostOrComment(request)
            if (response.code == 200) {
                return response.data
            }
            // No return follows the navigation, so a 401 also falls through to the publish_failure
            // toast below.
            if (response.code == 401) {
                navigator.navigate("PHONE_LOGIN")
            }
            // This returns before the generic toast, so a 451 shows only the sensitive-content
            // message.
            if (response.code == 451) {
                toaster.toast(R.string.upload_content_may_involve_privacy_or_sensitive_info)
                return null
            }
            toaster.toast(R.string.publish_failure)
            return null
        } catch (e: Exception) {
            Timber.w(e)
            return null
        }
    }

    /**
     * Only a 451 shows a toast here; any other non-200 code except 401 fails silently.
     */
    suspend fun createGeneratePost(request: PostsCreateGenerateRequest): String? {
        try {
            val response = postsApi.createGeneratePost(request)
            if (response.code == 200) {
                return response.data
            }
            if (response.code == 401) {
                navigator.navigate("PHONE_LOGIN")
            }
            // No early return is needed, because the next line returns null for every non-200 code
            // anyway.
            if (response.code == 451) {
                toaster.toast(R.string.upload_content_may_involve_privacy_or_sensitive_info)
            }
            return null
        } catch (e: Exception) {
            Timber.w(e)
            return null
        }
    }

    suspend fun createImageTextPost(request: PostsCreateImageTextRequest): String? {
        try {
            val response = postsApi.createImageTextPost(request)
            if (response.code == 200) {
                return response.data
            }
            if (response.code == 401) {
                navigator.navigate("PHONE_LOGIN")
            }
            if (response.code == 451) {
                toaster.toast(R.string.upload_content_may_involve_privacy_or_sensitive_info)
            }
            return null
        } catch (e: Exception) {
            Timber.w(e)
            return null
        }
    }

    suspend fun createPaintPost(request: PostsCreatePaintRequest): String? {
        try {
            val response = postsApi.createPaintPost(request)
            if (response.code == 200) {
                return response.data
            }
            if (response.code == 401) {
                navigator.navigate("PHONE_LOGIN")
            }
            if (response.code == 451) {
                toaster.toast(R.string.upload_content_may_involve_privacy_or_sensitive_info)
            }
            return null
        } catch (e: Exception) {
            Timber.w(e)
            return null
        }
    }

}
