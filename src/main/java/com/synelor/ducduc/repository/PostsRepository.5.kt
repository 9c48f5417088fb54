package com.synelor.ducduc.repository

import com.synelor.ducduc.R
import com.synelor.ducduc.network.Navigator
import com.synelor.ducduc.network.PostsApi
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.request.MyPostListRequest
import com.synelor.ducduc.network.request.PostsTipOffRequest
import com.synelor.ducduc.network.request.TopicCollectRequest
import com.synelor.ducduc.network.request.TopicCreateMemeRequest
import com.synelor.ducduc.network.request.TopicElementPostRequest
import com.synelor.ducduc.network.request.TopicUpgradeRequest
import com.synelor.ducduc.network.response.TopicCollectResponse
import com.synelor.ducduc.network.response.TopicInfo
import com.synelor.ducduc.network.response.TopicModel
import com.synelor.ducduc.network.response.TopicPostElementResponse
import com.synelor.ducduc.ui.Toaster
import javax.inject.Inject

import timber.log.Timber

// Suspending calls that send post and topic requests to the API and unwrap their responses,
// returning null on a non-200 code and logging any failure.
class PostsRepository @Inject constructor(private val postsApi: PostsApi, private val navigator: Navigator, private val toaster: Toaster) {

    suspend fun tipOffPost(request: PostsTipOffRequest): Boolean? {
        return try {
            val response = postsApi.tipOffPost(request)
            if (response.code == 200) {
                // Only a 200 yields true. This method never returns false, so a null result covers
                // every unsuccessful outcome.
                true
            } else if (response.code == 401) {
                // A 401 sends the user to phone login, but the caller still gets null, the same as
                // for any other failure.
                navigator.navigate("PHONE_LOGIN")
                null
            } else if (response.code == 451) {
                // A 451 reply is shown to the user as a privacy or sensitive-content warning
                // before null is returned.
                toaster.toast(R.string.upload_content_may_involve_privacy_or_sensitive_info)
                null
            } else {
                null
            }
        } catch (e: Exception) {
            // Any exception thrown by the call is logged and not rethrown, so a failed call looks
            // the same to the caller as a non-200 reply.
            Timber.w(e)
            null
        }
    }

    suspend fun getUpdate(id: String): PostModel? {
        try {
            val response = postsApi.getUpdate(id)
            // Unlike tipOffPost, the other calls take no action on 401 or 451. Every non-200 code
            // just gives null.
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

    suspend fun collectTopic(request: TopicCollectRequest): Boolean? {
        try {
            val response = postsApi.collectTopic(request)
            // The reply's own Boolean is passed through, so a 200 reply can still give false or
            // null.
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

    suspend fun getTopicInfo(id: String): TopicInfo? {
        try {
            // This uses the getTopic endpoint and returns TopicInfo, unlike getSingleTopic, which
            // returns a TopicModel.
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
}
