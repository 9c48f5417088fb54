/*
 * Wraps calls on PostsApi, CommentsApi, TemplateApi and BusinessApi in suspend functions that turn
 * each reply envelope into a nullable payload or a Boolean. Every method reads the envelope's
 * code: 200 yields the data or true, while other codes yield null or false. Many methods also
 * navigate to the "PHONE_LOGIN" route on 401, and several show a sensitive-content toast on 451.
 * Exceptions from the API call are caught, logged with Timber.w and turned into the same fallback
 * value. Callers therefore get no failure detail and must treat null or false as one outcome. The
 * only state written outside a reply is the sessionId that addDraft stores into the
 * GenerationState it is given.
 */
package com.synelor.ducduc.repository

import android.util.Log
import com.synelor.ducduc.R
import com.synelor.ducduc.database.AppDatabase
import com.synelor.ducduc.network.BusinessApi
import com.synelor.ducduc.network.CommentsApi
import com.synelor.ducduc.network.Navigator
import com.synelor.ducduc.network.PostsApi
import com.synelor.ducduc.network.TemplateApi
import com.synelor.ducduc.network.model.CommentModel
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.request.AcknowledgeActivityNotificationRequest
import com.synelor.ducduc.network.request.ActivityInvitationPlaygroundRequest
import com.synelor.ducduc.network.request.ActivityInvitationStageRequest
import com.synelor.ducduc.network.request.CircleElementPostRequest
import com.synelor.ducduc.network.request.ClickPostRequest
import com.synelor.ducduc.network.request.CommentListRequest
import com.synelor.ducduc.network.request.DeleteCommentRequest
import com.synelor.ducduc.network.request.DeletePostRequest
import com.synelor.ducduc.network.request.DraftListRequest
import com.synelor.ducduc.network.request.ExposureRequest
import com.synelor.ducduc.network.request.FusionGenerateRequest
import com.synelor.ducduc.network.request.FusionGenerateWithFormRequest
import com.synelor.ducduc.network.request.GenerateTaskResponse
import com.synelor.ducduc.network.request.ImageElementRequest
import com.synelor.ducduc.network.request.LikeCommentRequest
import com.synelor.ducduc.network.request.MyPostListRequest
import com.synelor.ducduc.network.request.OnlineMagicGenerateTaskRequest
import com.synelor.ducduc.network.request.OtherUserCommentListRequest
import com.synelor.ducduc.network.request.OtherUserPostListRequest
import com.synelor.ducduc.network.request.PostCircleOperationRequest
import com.synelor.ducduc.network.request.PostsCollectListRequest
import com.synelor.ducduc.network.request.PostsCollectRequest
import com.synelor.ducduc.network.request.PostsCreateDraftRequest
import com.synelor.ducduc.ui.screens.draw.GenerationState
import com.synelor.ducduc.network.request.PostsCreateGenerateRequest
import com.synelor.ducduc.network.request.PostsCreateImageTextRequest
import com.synelor.ducduc.network.request.PostsCreatePaintRequest
import com.synelor.ducduc.network.request.PostsLikeRequest
import com.synelor.ducduc.network.request.PostsListRequest
import com.synelor.ducduc.network.request.PostsRecommendRequest
import com.synelor.ducduc.network.request.PostsRecommendRequestV2
import com.synelor.ducduc.network.request.PostsReportStrokeRequest
import com.synelor.ducduc.network.request.PostsTipOffRequest
import com.synelor.ducduc.network.request.PostsWithTemplateRequest
import com.synelor.ducduc.network.request.PushPostOrCommentRequest
import com.synelor.ducduc.network.request.QueryFamilyPostsRequest
import com.synelor.ducduc.network.request.QueryPostsBatchRequest
import com.synelor.ducduc.network.request.RemixNoTemplateAiMagicRequest
import com.synelor.ducduc.network.request.RemixWithTemplateAiMagicRequest
import com.synelor.ducduc.network.request.ReportEventRequest
import com.synelor.ducduc.network.request.SavePostRequest
import com.synelor.ducduc.network.request.SetTemplateTaskCheckedRequest
import com.synelor.ducduc.network.request.SharePostRequest
import com.synelor.ducduc.network.request.TemplateElementAndPostRequest
import com.synelor.ducduc.network.request.TemplateTabsRequest
import com.synelor.ducduc.network.request.TemplatesFavoriteListRequest
import com.synelor.ducduc.network.request.TemplatesRecommendRequest
import com.synelor.ducduc.network.request.TopicCollectRequest
import com.synelor.ducduc.network.request.TopicCreateMemeRequest
import com.synelor.ducduc.network.request.TopicElementPostRequest
import com.synelor.ducduc.network.request.TopicUpgradeRequest
import com.synelor.ducduc.network.response.ActivityInvitationPlaygroundsResponse
import com.synelor.ducduc.network.response.ActivityNotificationResponse
import com.synelor.ducduc.network.response.BannerModel
import com.synelor.ducduc.network.response.CommentListResponse
import com.synelor.ducduc.network.response.GenerateTaskStatus
import com.synelor.ducduc.network.response.MyPostsListResponse
import com.synelor.ducduc.network.response.NoTemplatesResponse
import com.synelor.ducduc.network.response.PlayActivityInvitationStagesResponse
import com.synelor.ducduc.network.response.PostsCollectListResponse
import com.synelor.ducduc.network.response.PostsListResponse
import com.synelor.ducduc.network.response.PostsRecommendResponse
import com.synelor.ducduc.network.response.QueryFamilyPostsResponse
import com.synelor.ducduc.network.response.RecentResourcesResponse
import com.synelor.ducduc.network.response.StructTag
import com.synelor.ducduc.network.response.TaggedTemplateInfo
import com.synelor.ducduc.network.response.TemplateElementAndPostResponse
import com.synelor.ducduc.network.response.TemplateInfo
import com.synelor.ducduc.network.response.TemplateRecommendResponse
import com.synelor.ducduc.network.response.TemplateTab
import com.synelor.ducduc.network.response.TemplateTypeData
import com.synelor.ducduc.network.response.TopicCollectResponse
import com.synelor.ducduc.network.response.TopicInfo
import com.synelor.ducduc.network.response.TopicModel
import com.synelor.ducduc.network.response.TopicPostElementResponse
import com.synelor.ducduc.ui.Toaster
import com.synelor.ducduc.utils.GlobalHolder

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
     * Calls the unfeature endpoint and returns the PostModel from the envelope only when the code
     * is 200. Code 401 first navigates to the "PHONE_LOGIN" route and then returns null. Any other
     * code returns null without telling the user. A 200 reply whose data is null also gives null,
     * so a null result does not prove the request failed.
     */
    suspend fun postCircleUnFeature(request: PostCircleOperationRequest): PostModel? {
        try {
            // This call may throw. The catch below only logs the exception, so control then drops
            // to the trailing return null.
            val result = postsApi.postCircleUnFeature(request)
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
        // Reached only after an exception, because both branches of the if-expression above
        // return. A caller cannot tell a thrown network error from a non-200 code.
        return null
    }
    /**
     * Same code handling as postCircleUnFeature, against the feature endpoint and with the same
     * PostCircleOperationRequest type. For example, code 401 navigates to login and returns null,
     * and code 500 returns null with no toast.
     */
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
    /**
     * Mirrors the other circle operations: PostModel on 200, a login redirect plus null on 401,
     * and null on any other code or on an exception.
     */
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
    /**
     * Last of the four circle operations that share PostCircleOperationRequest. The result is the
     * server's PostModel on 200, and null otherwise.
     */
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
     * Takes the same MyPostListRequest type that getMyPostsList, the first getCollectList overload
     * and getTopicCollects also take. Returns the MyPostsListResponse data on 200, and redirects
     * to login on 401.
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

    /**
     * Fetches another user's comments into the same MyPostsListResponse shape as getMyComments.
     * The 401 redirect and null fallback are the same.
     */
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

    /**
     * Loads another user's posts. Code handling matches getOtherUserComments, and only the request
     * type and the API method differ.
     */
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
     * Only two outcomes: data on 200, null otherwise. There is no 401 branch, so an unauthorised
     * reply returns null without sending the user to login.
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

    // Suspending calls that fetch posts, likes, collections and comments from the
    // network, logging failures and handling the login redirect on unauthorised responses.
    suspend fun getMyPostsList(request: MyPostListRequest): MyPostsListResponse? {
        // Uses try as an expression. On 200 the early return leaves the function from inside the
        // try, so the null below is the try's value only for non-200 codes.
        return try {
            val resp = postsApi.getMyPost(request)
            if (resp.code == 200) return resp.data
            if (resp.code == 401) {
                // Navigation happens as a side effect, and the function still returns null to the
                // caller.
                navigator.navigate("PHONE_LOGIN")
            }
            null
        } catch (e: Exception) {
            Timber.w(e)
            null
        }
    }

    /**
     * Same shape as getMyPostsList but returns a PostsListResponse from getPostList. For example,
     * code 401 navigates and returns null, code 404 returns null silently, and an exception is
     * logged and returns null.
     */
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

    /**
     * Loads a template's element together with its posts. Data comes back on 200, login navigation
     * happens on 401, and null comes back otherwise.
     */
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

    /**
     * Unlike its neighbours, this method has no 401 branch. Every non-200 code, including 401,
     * just returns null with no navigation.
     */
    suspend fun getRecommendPostsList(request: PostsRecommendRequest): PostsRecommendResponse? {
        return try {
            val resp = postsApi.getRecommendPosts(request)
            if (resp.code == 200) return resp.data
            null
        } catch (e: Exception) {
            Timber.w(e)
            null
        }
    }

    /**
     * Returns the envelope's data map of String to Long as-is on 200. On 401 it navigates to login
     * and returns null.
     */
    suspend fun likePost(request: PostsLikeRequest): Map<String, Long>? {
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

    /**
     * Calls the same postsApi.likePost as likePost but returns the envelope's success flag instead
     * of its data. On 200 the result can therefore be true or false as the server reports. Null
     * means a non-200 code or an exception.
     */
    suspend fun likePostV2(request: PostsLikeRequest): Boolean? {
        return try {
            val resp = postsApi.likePost(request)
            // A 200 reply with success false yields false, which callers can tell apart from the
            // null of a failed request.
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

    /**
     * Returns true on 200 without reading the data, and null on any other outcome. It never
     * returns false, so callers should compare the result with true rather than test for false.
     */
    suspend fun collectPost(request: PostsCollectRequest): Boolean? {
        return try {
            val resp = postsApi.collectPost(request)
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

    /**
     * Goes through commentsApi rather than postsApi. Otherwise the handling matches the post list
     * calls: data on 200, login on 401, null otherwise.
     */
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

    /**
     * Branches on the code with when. 200 returns the created CommentModel, 451 shows the
     * privacy-or-sensitive-content toast, 401 navigates to login, and any other code returns null
     * silently. For example, a 451 reply shows the toast and returns null without navigation.
     */
    suspend fun commitComment(request: PushPostOrCommentRequest): CommentModel? {
        return try {
            val response = commentsApi.commitComment(request)
            when (response.code) {
                200 -> response.data
                451 -> {
                    toaster.toast(R.string.upload_content_may_involve_privacy_or_sensitive_info)
                    null
                }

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

    /**
     * The else block navigates only when the code is 401. Every other non-200 code returns null
     * with no message.
     */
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
     * Wraps the id in DeleteCommentRequest and reports success as a plain Boolean. True means code
     * 200, and false covers other codes and exceptions. There is no login redirect here.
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

    /**
     * Returns the tag strings on 200 and null otherwise, with no 401 handling.
     */
    suspend fun getTagList(tag: String): List<String>? {
        return try {
            val response = postsApi.getTagList(tag)
            if (response.code == 200) response.data else null
        } catch (e: Exception) {
            Timber.w(e)
            null
        }
    }

    /**
     * Passes the uid straight to the API rather than in a request object. The result is true only
     * when the reply code is 200.
     */
    suspend fun deleteDraft(uid: String): Boolean {
        return try {
            postsApi.deleteDraft(uid).code == 200
        } catch (e: Exception) {
            Timber.w(e)
            false
        }
    }

    /**
     * Wraps the uid in DeletePostRequest. True means code 200, and any other code or an exception
     * gives false.
     */
    suspend fun deletePostNew(uid: String): Boolean {
        return try {
            postsApi.deletePostNew(DeletePostRequest(uid)).code == 200
        } catch (e: Exception) {
            Timber.w(e)
            false
        }
    }

    /**
     * True only when the reply code is 200. An exception is logged and gives false.
     */
    suspend fun deletePost(uid: String): Boolean {
        return try {
            postsApi.deleteDraft(uid).code == 200
        } catch (e: Exception) {
            Timber.w(e)
            false
        }
    }

    /**
     * Builds a PostsCollectRequest from the uid, GlobalHolder.interfaceVersion and true, then
     * sends it through the same collectPost endpoint that collectPost uses. Success is judged only
     * by code 200.
     */
    suspend fun deleteCollect(uid: String): Boolean {
        return try {
            postsApi.collectPost(PostsCollectRequest(uid, GlobalHolder.interfaceVersion, true)).code == 200
        } catch (e: Exception) {
            Timber.w(e)
            false
        }
    }

    /**
     * The 401 check runs before the 200 check. The two codes exclude each other, so the order does
     * not change the result: 401 navigates and yields null, and 200 yields the data.
     */
    suspend fun getDraftsList(request: DraftListRequest): PostsListResponse? {
        return try {
            val response = postsApi.getDraftList(request)
            if (response.code == 401) navigator.navigate("PHONE_LOGIN")
            if (response.code == 200) response.data else null
        } catch (e: Exception) {
            Timber.w(e)
            null
        }
    }

    // Suspend calls that load collected posts, report strokes, create drafts and posts,
    // and push posts or comments to the server.
    suspend fun getCollectList(request: MyPostListRequest): MyPostsListResponse? {
        // One of two getCollectList overloads, chosen by the request type. This one takes
        // MyPostListRequest, calls getNewCollectedPostList and returns MyPostsListResponse.
        try {
            val response = postsApi.getNewCollectedPostList(request)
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
     * The other overload. A PostsCollectListRequest selects getCollectedPostList and a
     * PostsCollectListResponse result, with the same 200, 401 and fallback handling.
     */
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

    /**
     * Returns the String data from the stroke report on 200, redirects to login on 401, and
     * returns null otherwise.
     */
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

    /**
     * 进入画板时创建草稿；成功后草稿 uid 即本次作画的 sessionId。
     */
    suspend fun addDraft(kind: String, generationState: GenerationState): String? {
        // The Elvis operator returns null before generationState is touched. A failed createDraft
        // therefore leaves the state's previous sessionId in place, and only a successful uid
        // overwrites it.
        val uid = createDraft(PostsCreateDraftRequest(kind)) ?: return null
        generationState.sessionId = uid
        return uid
    }

    /**
     * Returns the new draft's uid string from the envelope on 200. addDraft depends on this
     * null-or-uid contract to decide whether to set the session id.
     */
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
     * Unlike the create methods below, every non-200 reply here shows exactly one toast. 451 shows
     * the sensitive-content message and returns. Any other code shows publish_failure, including
     * 401, which navigates first and then still reaches that toast. For example, code 500 gives
     * publish_failure and null.
     */
    suspend fun pushPostOrComment(request: PushPostOrCommentRequest): PostModel? {
        try {
            val response = postsApi.pushPostOrComment(request)
            if (response.code == 200) {
                return response.data
            }
            if (response.code == 401) {
                navigator.navigate("PHONE_LOGIN")
            }
            if (response.code == 451) {
                toaster.toast(R.string.upload_content_may_involve_privacy_or_sensitive_info)
                return null
            }
            // Reached for every code except 200 and 451.
            toaster.toast(R.string.publish_failure)
            return null
        } catch (e: Exception) {
            Timber.w(e)
            return null
        }
    }

    /**
     * Returns the created post's id string on 200. The 401 and 451 checks are separate ifs without
     * early returns, but the codes exclude each other, so at most one of them acts. Other codes
     * return null with no toast.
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
            if (response.code == 451) {
                toaster.toast(R.string.upload_content_may_involve_privacy_or_sensitive_info)
            }
            return null
        } catch (e: Exception) {
            Timber.w(e)
            return null
        }
    }

    /**
     * Same handling as createGeneratePost for image-and-text posts: id on 200, login on 401,
     * sensitive-content toast on 451, and a silent null otherwise.
     */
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

    /**
     * Third create method with identical code handling. Only the request type and endpoint differ.
     */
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

    // Suspending calls that send post and topic requests to the API and unwrap their responses,
    // returning null on a non-200 code and logging any failure.
    suspend fun tipOffPost(request: PostsTipOffRequest): Boolean? {
        // Reports a post. On 200 the result is true without reading the data. 401 navigates, 451
        // toasts, and everything else, including exceptions, gives null, never false.
        return try {
            val response = postsApi.tipOffPost(request)
            if (response.code == 200) {
                true
            } else if (response.code == 401) {
                navigator.navigate("PHONE_LOGIN")
                null
            } else if (response.code == 451) {
                toaster.toast(R.string.upload_content_may_involve_privacy_or_sensitive_info)
                null
            } else {
                null
            }
        } catch (e: Exception) {
            Timber.w(e)
            null
        }
    }

    /**
     * Fetches a post by id with only the 200 check and no login redirect. Any other code or an
     * exception yields null.
     */
    suspend fun getUpdate(id: String): PostModel? {
        try {
            val response = postsApi.getUpdate(id)
            return if (response.code == 200) {
                response.data
            } else {
                null
            }
        } catch (e: Exception) {
            Timber.w(e)
            return null
        }
    }

    /**
     * Loads a single TopicModel by id. Non-200 codes and exceptions both give null.
     */
    suspend fun getSingleTopic(id: String): TopicModel? {
        try {
            val response = postsApi.getSingleTopic(id)
            return if (response.code == 200) {
                response.data
            } else {
                null
            }
        } catch (e: Exception) {
            Timber.w(e)
            return null
        }
    }

    /**
     * Returns the Boolean carried in the envelope's data on 200, so the server can answer false
     * here. Null means a non-200 code or an exception.
     */
    suspend fun collectTopic(request: TopicCollectRequest): Boolean? {
        try {
            val response = postsApi.collectTopic(request)
            return if (response.code == 200) {
                response.data
            } else {
                null
            }
        } catch (e: Exception) {
            Timber.w(e)
            return null
        }
    }

    /**
     * Loads topic posts with the same TopicPostElementResponse shape that getCirclePosts returns.
     * The code handling is the 200-or-null kind, with no redirect.
     */
    suspend fun getTopicPosts(request: TopicElementPostRequest): TopicPostElementResponse? {
        try {
            val response = postsApi.getTopicPosts(request)
            return if (response.code == 200) {
                response.data
            } else {
                null
            }
        } catch (e: Exception) {
            Timber.w(e)
            return null
        }
    }

    /**
     * Returns the String data of the upgrade reply on 200, and null otherwise.
     */
    suspend fun topicUpgrade(request: TopicUpgradeRequest): String? {
        try {
            val response = postsApi.topicUpgrade(request)
            return if (response.code == 200) {
                response.data
            } else {
                null
            }
        } catch (e: Exception) {
            Timber.w(e)
            return null
        }
    }

    /**
     * Same handling as topicUpgrade. The String data is returned as-is on 200.
     */
    suspend fun topicCreateMeme(request: TopicCreateMemeRequest): String? {
        try {
            val response = postsApi.topicCreateMeme(request)
            return if (response.code == 200) {
                response.data
            } else {
                null
            }
        } catch (e: Exception) {
            Timber.w(e)
            return null
        }
    }

    /**
     * Reuses MyPostListRequest for the user's collected topics and returns TopicCollectResponse on
     * 200.
     */
    suspend fun getTopicCollects(request: MyPostListRequest): TopicCollectResponse? {
        try {
            val response = postsApi.getTopicCollects(request)
            return if (response.code == 200) {
                response.data
            } else {
                null
            }
        } catch (e: Exception) {
            Timber.w(e)
            return null
        }
    }

    /**
     * Calls postsApi.getTopic, not getSingleTopic, and returns a TopicInfo instead of a
     * TopicModel.
     */
    suspend fun getTopicInfo(id: String): TopicInfo? {
        try {
            val response = postsApi.getTopic(id)
            return if (response.code == 200) {
                response.data
            } else {
                null
            }
        } catch (e: Exception) {
            Timber.w(e)
            return null
        }
    }

    // Suspending calls that fetch circle posts, struct tags, templates and
    // magic-generation status, and that publish a template-based post. Each call
    // logs failures and returns null when the request fails.
    suspend fun getCirclePosts(request: CircleElementPostRequest): TopicPostElementResponse? {
        // The inner return inside the if-expression exits the function directly on 200, so the
        // outer return only ever carries the else branch's null. The result is the same as
        // returning result.data once.
        try {
            val result = postsApi.getCirclePosts(request)
            return if (result.code == 200) {
                return result.data
            } else {
                null
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    /**
     * Same nested-return shape as getCirclePosts. The StructTag list comes back on 200, and null
     * comes back otherwise.
     */
    suspend fun getStructTagList(tag: String): List<StructTag>? {
        try {
            val result = postsApi.getStructTagList(tag)
            return if (result.code == 200) {
                return result.data
            } else {
                null
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    /**
     * First of the template reads. It goes through templateApi, returns the list on 200 and
     * returns null otherwise, without login handling.
     */
    suspend fun getTemplates(stage: String): List<TemplateInfo>? {
        try {
            val result = templateApi.getTemplates(stage)
            return if (result.code == 200) result.data else null
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    /**
     * Loads one TemplateInfo by id. An exception falls out of the try to the trailing null.
     */
    suspend fun getTemplateInfo(id: String): TemplateInfo? {
        try {
            val result = templateApi.getTemplateInfo(id)
            return if (result.code == 200) result.data else null
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    /**
     * Unwraps the items list from the envelope's data. A 200 reply with null data also gives null
     * through the safe call.
     */
    suspend fun getTaggedTemplates(stage: String, version: Int): List<TaggedTemplateInfo>? {
        try {
            val result = templateApi.getTaggedTemplates(stage, version)
            return if (result.code == 200) result.data?.items else null
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    /**
     * Wraps the type string in TemplateTabsRequest before calling the API.
     */
    suspend fun getTemplateTabs(type: String): List<TemplateTab>? {
        try {
            val result = templateApi.getTemplateTabs(TemplateTabsRequest(type))
            return if (result.code == 200) result.data else null
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    /**
     * Returns the favourite templates in the same TemplateRecommendResponse shape that
     * getTemplatesRecommends returns.
     */
    suspend fun getTemplatesFavoriteList(request: TemplatesFavoriteListRequest): TemplateRecommendResponse? {
        try {
            val result = templateApi.getTemplatesFavoriteList(request)
            return if (result.code == 200) result.data else null
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    /**
     * Recommended templates, with the same 200-or-null handling as getTemplatesFavoriteList.
     */
    suspend fun getTemplatesRecommends(request: TemplatesRecommendRequest): TemplateRecommendResponse? {
        try {
            val result = templateApi.getTemplatesRecommends(request)
            return if (result.code == 200) result.data else null
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    /**
     * Takes no arguments and returns the NoTemplatesResponse data on 200.
     */
    suspend fun getAllNoTemplates(): NoTemplatesResponse? {
        try {
            val result = templateApi.getAllNoTemplates()
            return if (result.code == 200) result.data else null
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    /**
     * Turns the image, gif and video fields of the reply into a map keyed "image", "gif" and
     * "video", adding only the fields that are non-null. For example, image and video present with
     * gif null gives a map of two entries. All three null gives null, and so does a 200 reply with
     * null data.
     */
    suspend fun getAllTemplates(): Map<String, TemplateTypeData>? {
        try {
            val result = templateApi.getTemplatesAll(GlobalHolder.interfaceVersion)
            return if (result.code == 200) result.data?.let {
                val map = mutableMapOf<String, TemplateTypeData>()
                it.image?.let { image ->
                    map["image"] = image
                }
                it.gif?.let { gif ->
                    map["gif"] = gif
                }
                it.video?.let { video ->
                    map["video"] = video
                }
                // takeIf turns an empty map into null, so callers receive either a non-empty map
                // or null.
                map.takeIf { map.isNotEmpty() }
            } else null
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    /**
     * Every failure path shows exactly one toast. 451 shows the sensitive-content message, another
     * code shows something_went_wrong, and an exception is logged and then reaches the toast at
     * the end. Only code 200 returns true, and all other results are null.
     */
    suspend fun publishMagicWithTemplate(request: PostsWithTemplateRequest): Boolean? {
        try {
            val result = templateApi.publishTemplateArtwork(request)
            return if (result.code == 200) {
                true
            } else if (result.code == 451) {
                toaster.toast(R.string.upload_content_may_involve_privacy_or_sensitive_info)
                return null
            } else {
                toaster.toast(R.string.something_went_wrong)
                null
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        // Reached only from the catch, because each branch above returns.
        toaster.toast(R.string.something_went_wrong)
        return null
    }

    /**
     * Returns the current GenerateTaskStatus on 200, and null on other codes or exceptions,
     * without any toast.
     */
    suspend fun checkMagicGenerateTaskStatus(): GenerateTaskStatus? {
        try {
            val result = templateApi.checkGenerateTaskStatus()
            return if (result.code == 200) {
                return result.data
            } else {
                null
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    // Suspend calls to the posts, template and business APIs. Each call logs
    // failures through Timber and returns a fallback value.
    suspend fun setGenerateTaskStatusChecked(
        uid: String
    ): Boolean {
        // Wraps the uid in SetTemplateTaskCheckedRequest. True means the server answered 200, and
        // false covers other codes and exceptions.
        try {
            val request = SetTemplateTaskCheckedRequest(uid)
            val response = templateApi.setGenerateTaskStatusChecked(request)
            return response.code == 200
        } catch (e: Exception) {
            Timber.w(e)
            return false
        }
    }

    /**
     * True only on 200. A 451 reply also shows the sensitive-content toast before returning false.
     * Other codes and exceptions return false silently.
     */
    suspend fun onlineGenerateTask(
        request: OnlineMagicGenerateTaskRequest
    ): Boolean {
        try {
            val response = templateApi.onlineMagicGenerateTask(request)
            if (response.code == 200) {
                return true
            } else if (response.code == 451) {
                toaster.toast(R.string.upload_content_may_involve_privacy_or_sensitive_info)
                return false
            } else {
                return false
            }
        } catch (e: Exception) {
            Timber.w(e)
            return false
        }
    }

    /**
     * Returns the stages data on 200, and null otherwise, with no redirect or toast.
     */
    suspend fun getActivityInvitationStages(
        request: ActivityInvitationStageRequest
    ): PlayActivityInvitationStagesResponse? {
        try {
            val response = postsApi.getActivityInvitationStages(request)
            if (response.code == 200) {
                return response.data
            } else {
                return null
            }
        } catch (e: Exception) {
            Timber.w(e)
            return null
        }
    }

    /**
     * Same handling as getActivityInvitationStages for the playgrounds request.
     */
    suspend fun getActivityInvitationPlaygrounds(
        request: ActivityInvitationPlaygroundRequest
    ): ActivityInvitationPlaygroundsResponse? {
        try {
            val response = postsApi.getActivityInvitationPlaygrounds(request)
            if (response.code == 200) {
                return response.data
            } else {
                return null
            }
        } catch (e: Exception) {
            Timber.w(e)
            return null
        }
    }

    /**
     * Passes the id straight to the API. The result is true only on code 200.
     */
    suspend fun deletePlayground(
        id: String
    ): Boolean {
        try {
            val response = postsApi.deletePlayground(id)
            return response.code == 200
        } catch (e: Exception) {
            Timber.w(e)
            return false
        }
    }

    /**
     * Reports true when the acknowledgement request returns 200, and false for any other code or
     * an exception.
     */
    suspend fun acknowledgeActivityNotification(
        request: AcknowledgeActivityNotificationRequest
    ): Boolean {
        try {
            val response = postsApi.acknowledgeActivityNotification(request)
            return response.code == 200
        } catch (e: Exception) {
            Timber.w(e)
            return false
        }
    }

    /**
     * Returns the recent PostModel list on 200, and null otherwise.
     */
    suspend fun getRecentPosts(): List<PostModel>? {
        try {
            val response = postsApi.getRecentPosts()
            if (response.code == 200) {
                return response.data
            } else {
                return null
            }
        } catch (e: Exception) {
            Timber.w(e)
            return null
        }
    }

    /**
     * Always sends the fixed argument "reference" to businessApi.getRecentResources. Callers
     * cannot choose another value through this method.
     */
    suspend fun getRecentResources(
    ): List<RecentResourcesResponse>? {
        try {
            val response = businessApi.getRecentResources("reference")
            if (response.code == 200) {
                return response.data
            } else {
                return null
            }
        } catch (e: Exception) {
            Timber.w(e)
            return null
        }
    }

    /**
     * Wraps the uid in ClickPostRequest. The result is true for code 200, and false for other
     * codes or exceptions.
     */
    suspend fun clickPost(
        uid: String
    ): Boolean {
        try {
            val request = ClickPostRequest(uid)
            val response = postsApi.clickPost(request)
            if (response.code == 200) {
                return true
            } else {
                return false
            }
        } catch (e: Exception) {
            Timber.w(e)
            return false
        }
    }

    /**
     * 保存帖子
     * @param uid 帖子id
     */
    suspend fun savePost(uid: String): Boolean {
        // Success means only that the envelope code is 200. An exception is logged and reported as
        // false.
        return try {
            val response = postsApi.savePost(SavePostRequest(uid))
            response.code == 200
        } catch (e: Exception) {
            Timber.w(e)
            false
        }
    }

    /**
     * 分享帖子
     * @param uid 帖子id
     */
    suspend fun sharePost(uid: String): Boolean {
        // Same Boolean contract as savePost, with the uid wrapped in SharePostRequest.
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
        // Sends no request body. The result is true only when the reply code is 200.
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
        // Returns the data on 200, and null otherwise, without navigation or toast.
        return try {
            val response = postsApi.getRecommendPostsV2(request)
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
            // These Log.d lines write through android.util.Log directly, in addition to Timber.
            // The one below prints the whole response object through its toString on every call.
            Log.d("RecommendViewModel", "getRecommendPostsListV3")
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
        // Same request type and result shape as the recommend calls, against the newest-posts
        // endpoint. Non-200 codes and exceptions give null.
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
            // This exception log uses the tag "RecommendViewModel11", not the "RecommendViewModel"
            // tag used on the lines above.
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
        // Loads the followed-posts feed with the same PostsRecommendRequestV2 and
        // PostsRecommendResponse types, logging through the same Log.d tags as getNewestPostsList.
        return try {
            Log.d("RecommendViewModel", "getFolowPostsList")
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
        // Returns the batch of PostModel data on 200, and null otherwise.
        return try {
            val response = postsApi.queryPostsBatch(request)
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
     * 查询家族帖子
     * @param request 请求获取参数 QueryFamilyPostsRequest
     */
    suspend fun queryFamilyPosts(request: QueryFamilyPostsRequest): QueryFamilyPostsResponse? {
        // Same 200-or-null handling as queryPostsBatch, returning QueryFamilyPostsResponse.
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

    // Holds the remote calls for generating content, recording exposure and events,
    // collecting resources and loading banners.
    suspend fun createWithNotTemplate(request: FusionGenerateRequest): GenerateTaskResponse? {
        // takeIf keeps the response only when its code is 200, and ?.data then unwraps it. A
        // non-200 code shows one toast chosen in priority order: the server's message if
        // non-empty, then the 451 string, then something_went_wrong. For example, code 451 with
        // message "x" shows "x", and code 500 with an empty message shows the generic text.
        return try {
            templateApi.createWithNotTemplate(request).takeIf { response ->
                if (response.code != 200) {
                    if (!response.message.isNullOrEmpty()) {
                        toaster.toast(response.message)
                    } else if (response.code == 451) {
                        toaster.toast(R.string.upload_content_may_involve_privacy_or_sensitive_info)
                    } else {
                        toaster.toast(R.string.something_went_wrong)
                    }
                }
                // The toast is a side effect of the predicate. The Boolean here decides whether
                // takeIf returns the response or null.
                response.code == 200
            }?.data
        } catch (e: Exception) {
            Timber.w(e)
            // An exception also gets the generic toast, so every failure path shows one toast. A
            // 200 reply with null data returns null without any toast.
            toaster.toast(R.string.something_went_wrong)
            null
        }
    }

    /**
     * Same toast priority and takeIf flow as createWithNotTemplate, for
     * FusionGenerateWithFormRequest.
     */
    suspend fun createWithTemplate(request: FusionGenerateWithFormRequest): GenerateTaskResponse? {
        return try {
            templateApi.createWithTemplate(request).takeIf { response ->
                if (response.code != 200) {
                    if (!response.message.isNullOrEmpty()) {
                        toaster.toast(response.message)
                    } else if (response.code == 451) {
                        toaster.toast(R.string.upload_content_may_involve_privacy_or_sensitive_info)
                    } else {
                        toaster.toast(R.string.something_went_wrong)
                    }
                }
                response.code == 200
            }?.data
        } catch (e: Exception) {
            Timber.w(e)
            toaster.toast(R.string.something_went_wrong)
            null
        }
    }

    /**
     * Same pattern again for RemixNoTemplateAiMagicRequest: the server message first, then the 451
     * string, then the generic toast, and the data on 200.
     */
    suspend fun createSecondCreationWithNoTemplate(request: RemixNoTemplateAiMagicRequest): GenerateTaskResponse? {
        return try {
            templateApi.createSecondCreationWithNoTemplate(request).takeIf { response ->
                if (response.code != 200) {
                    if (!response.message.isNullOrEmpty()) {
                        toaster.toast(response.message)
                    } else if (response.code == 451) {
                        toaster.toast(R.string.upload_content_may_involve_privacy_or_sensitive_info)
                    } else {
                        toaster.toast(R.string.something_went_wrong)
                    }
                }
                response.code == 200
            }?.data
        } catch (e: Exception) {
            Timber.w(e)
            toaster.toast(R.string.something_went_wrong)
            null
        }
    }

    /**
     * Fourth copy of the generation flow, for RemixWithTemplateAiMagicRequest. The toast rules and
     * results match createWithNotTemplate.
     */
    suspend fun createSecondCreationWithTemplate(request: RemixWithTemplateAiMagicRequest): GenerateTaskResponse? {
        return try {
            templateApi.createSecondCreationWithTemplate(request).takeIf { response ->
                if (response.code != 200) {
                    if (!response.message.isNullOrEmpty()) {
                        toaster.toast(response.message)
                    } else if (response.code == 451) {
                        toaster.toast(R.string.upload_content_may_involve_privacy_or_sensitive_info)
                    } else {
                        toaster.toast(R.string.something_went_wrong)
                    }
                }
                response.code == 200
            }?.data
        } catch (e: Exception) {
            Timber.w(e)
            toaster.toast(R.string.something_went_wrong)
            null
        }
    }

    /**
     * Wraps the uid in ExposureRequest. True only for code 200. An exception is logged and falls
     * through to the final false.
     */
    suspend fun exposurePost(uid: String): Boolean {
        try {
            val response = postsApi.exposurePost(ExposureRequest(uid))
            if (response.code == 200) {
                return true
            }
            return false
        } catch (e: Exception) {
            Timber.w(e)
        }
        return false
    }

    /**
     * Same Boolean contract as exposurePost for a ReportEventRequest, with no toast or redirect.
     */
    suspend fun reportEvent(request: ReportEventRequest): Boolean {
        try {
            val response = postsApi.reportEvent(request)
            if (response.code == 200) {
                return true
            }
            return false
        } catch (e: Exception) {
            Timber.w(e)
        }
        return false
    }

    /**
     * Unwraps the banners list from the data on 200. A null data field also yields null.
     */
    suspend fun getBanners(): List<BannerModel>? {
        try {
            val response = postsApi.getBanners()
            return if (response.code == 200) response.data?.banners else null
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    /**
     * Sends the ImageElementRequest as the body. True only when the reply code is 200.
     */
    suspend fun resourceCollect(imageElement: ImageElementRequest): Boolean {
        try {
            val response = postsApi.resourceCollect(imageElement)
            if (response.code == 200) {
                return true
            }
            return false
        } catch (e: Exception) {
            Timber.w(e)
        }
        return false
    }

    /**
     * A non-200 code leaves the if without returning, so control reaches the trailing null just as
     * an exception does.
     */
    suspend fun getActivityNotification(): ActivityNotificationResponse? {
        try {
            // Polled by GenerateTaskViewModel; no toast or login redirect, a failure just waits
            // for the next poll.
            val response = postsApi.getActivityNotification()
            if (response.code == 200) {
                return response.data
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    /**
     * Returns the Int data on 200. Any other code or an exception gives null, which callers cannot
     * tell apart from a 200 reply carrying null data.
     */
    suspend fun getGeneratingStatus(): Int? {
        try {
            // Number of the user's tasks still generating; polled like the notification above.
            val response = postsApi.getGeneratingStatus()
            if (response.code == 200) {
                return response.data
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

}
