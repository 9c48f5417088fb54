package com.synelor.ducduc.repository

import com.synelor.ducduc.R
import com.synelor.ducduc.network.CommentsApi
import com.synelor.ducduc.network.Navigator
import com.synelor.ducduc.network.PostsApi
import com.synelor.ducduc.network.model.CommentModel
import com.synelor.ducduc.network.request.DeleteCommentRequest
import com.synelor.ducduc.network.request.DeletePostRequest
import com.synelor.ducduc.network.request.DraftListRequest
import com.synelor.ducduc.network.request.LikeCommentRequest
import com.synelor.ducduc.network.request.PostsCollectRequest
import com.synelor.ducduc.network.request.PushPostOrCommentRequest
import com.synelor.ducduc.network.response.PostsListResponse
import com.synelor.ducduc.ui.Toaster
import com.synelor.ducduc.utils.GlobalHolder
import timber.log.Timber

/**
 * Each call reports failure only as null or false: non-200 codes and thrown exceptions look the
 * same to callers. Exceptions are logged as warnings, not rethrown.
 */
class PostsRepository(
    private val postsApi: PostsApi,
    private val commentsApi: CommentsApi,
    private val navigator: Navigator,
    private val toaster: Toaster
) {
    suspend fun commitComment(request: PushPostOrCommentRequest): CommentModel? {
        return try {
            val response = commentsApi.commitComment(request)
            when (response.code) {
                200 -> response.data
                // A 451 shows the sensitive-content toast. Only this method does this; likeComment
                // returns null for 451 with no message.
                451 -> {
                    toaster.toast(R.string.upload_content_may_involve_privacy_or_sensitive_info)
                    null
                }

                // A 401 opens the phone login screen and still returns null, so the caller must
                // retry after login.
                401 -> {
                    navigator.navigate("PHONE_LOGIN")
                    null
                }

                else -> null
            }
        } catch (e: Exception) {
            Timber.w(e)
            null
        }
    }

    suspend fun likeComment(request: LikeCommentRequest): CommentModel? {
        return try {
            val response = commentsApi.likeComment(request)
            if (response.code == 200) response.data else {
                if (response.code == 401) navigator.navigate("PHONE_LOGIN")
                null
            }
        } catch (e: Exception) {
            Timber.w(e)
            null
        }
    }

    /**
     * Any failure, a 401 included, gives false here with no login redirect.
     */
    suspend fun deleteComment(commentId: String): Boolean {
        return try {
            val request = DeleteCommentRequest(commentId)
            commentsApi.deleteComment(request).code == 200
        } catch (e: Exception) {
            Timber.w(e)
            false
        }
    }

    suspend fun getTagList(tag: String): List<String>? {
        return try {
            val response = postsApi.getTagList(tag)
            if (response.code == 200) response.data else null
        } catch (e: Exception) {
            Timber.w(e)
            null
        }
    }

    suspend fun deleteDraft(uid: String): Boolean {
        return try {
            postsApi.deleteDraft(uid).code == 200
        } catch (e: Exception) {
            Timber.w(e)
            false
        }
    }

    suspend fun deletePostNew(uid: String): Boolean {
        return try {
            postsApi.deletePostNew(DeletePostRequest(uid)).code == 200
        } catch (e: Exception) {
            Timber.w(e)
            false
        }
    }

    suspend fun deletePost(uid: String): Boolean {
        return try {
            postsApi.deleteDraft(uid).code == 200
        } catch (e: Exception) {
            Timber.w(e)
            false
        }
    }

    suspend fun deleteCollect(uid: String): Boolean {
        return try {
            // The version is read from GlobalHolder at call time, not stored in the repository.
            val interfaceVersion = GlobalHolder.interfaceVersion
            postsApi.collectPost(PostsCollectRequest(uid, interfaceVersion, true)).code == 200
        } catch (e: Exception) {
            Timber.w(e)
            false
        }
    }

    suspend fun getDraftsList(request: DraftListRequest): PostsListResponse? {
        return try {
            val response = postsApi.getDraftList(request)
            // The redirect runs before the result is picked, so a 401 both navigates and returns
            // null.
            if (response.code == 401) navigator.navigate("PHONE_LOGIN")
            if (response.code == 200) response.data else null
        } catch (e: Exception) {
            Timber.w(e)
            null
        }
    }
}
