package com.synelor.ducduc.repository

import com.synelor.ducduc.R
import com.synelor.ducduc.network.PostsApi
import com.synelor.ducduc.network.TemplateApi
import com.synelor.ducduc.network.request.CircleElementPostRequest
import com.synelor.ducduc.network.request.PostsWithTemplateRequest
import com.synelor.ducduc.network.response.GenerateTaskStatus
import com.synelor.ducduc.network.response.StructTag
import com.synelor.ducduc.network.response.TaggedTemplateInfo
import com.synelor.ducduc.network.response.TemplateInfo
import com.synelor.ducduc.network.response.TemplateTypeData
import com.synelor.ducduc.network.response.TopicPostElementResponse
import com.synelor.ducduc.ui.Toaster
import timber.log.Timber

// Suspending calls that fetch circle posts, struct tags, templates and
// magic-generation status, and that publish a template-based post. Each call
// logs failures and returns null when the request fails.
class PostsRepository(
    private val postsApi: PostsApi,
    private val toaster: Toaster,
    private val templateApi: TemplateApi
) {

    suspend fun getCirclePosts(request: CircleElementPostRequest): TopicPostElementResponse? {
        try {
            val result = postsApi.getCirclePosts(request)
            // A null result covers both failed requests and a 200 response with null data.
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

    suspend fun getTemplates(stage: String): List<TemplateInfo>? {
        try {
            val result = templateApi.getTemplates(stage)
            return if (result.code == 200) result.data else null
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    suspend fun getTemplateInfo(id: String): TemplateInfo? {
        try {
            val result = templateApi.getTemplateInfo(id)
            return if (result.code == 200) result.data else null
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    suspend fun getTaggedTemplates(stage: String, version: Int): List<TaggedTemplateInfo>? {
        try {
            val result = templateApi.getTaggedTemplates(stage, version)
            // A 200 response with no data also yields null.
            return if (result.code == 200) result.data?.items else null
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    suspend fun getAllTemplates(): Map<String, TemplateTypeData>? {
        try {
            val result = templateApi.getTemplatesAll(3)
            // Only the non-null image, gif and video groups are kept under those keys. For
            // example, if only gif and video are present, the map holds two entries.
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
                // If all three groups are absent, this returns null rather than an empty map.
                map.takeIf { map.isNotEmpty() }
            } else null
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    /**
     * Returns true only on code 200. Every failure returns null and shows a toast, so callers
     * never see false.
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
        // Reached only after an exception, because every branch of the try returns, so a thrown
        // request still shows the generic message.
        toaster.toast(R.string.something_went_wrong)
        return null
    }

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
}
