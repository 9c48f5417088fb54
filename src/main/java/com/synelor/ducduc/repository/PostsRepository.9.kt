package com.synelor.ducduc.repository

import com.synelor.ducduc.R
import com.synelor.ducduc.network.PostsApi
import com.synelor.ducduc.network.TemplateApi
import com.synelor.ducduc.network.request.ExposureRequest
import com.synelor.ducduc.network.request.FusionGenerateRequest
import com.synelor.ducduc.network.request.FusionGenerateWithFormRequest
import com.synelor.ducduc.network.request.GenerateTaskResponse
import com.synelor.ducduc.network.request.ImageElementRequest
import com.synelor.ducduc.network.request.RemixNoTemplateAiMagicRequest
import com.synelor.ducduc.network.request.RemixWithTemplateAiMagicRequest
import com.synelor.ducduc.network.request.ReportEventRequest
import com.synelor.ducduc.network.response.ActivityNotificationResponse
import com.synelor.ducduc.network.response.BannerModel
import com.synelor.ducduc.ui.Toaster
import timber.log.Timber

// Holds the remote calls for generating content, recording exposure and events,
// collecting resources and loading banners.
class PostsRepository(
    private val postsApi: PostsApi,
    private val toaster: Toaster,
    private val templateApi: TemplateApi
) {

    suspend fun createWithNotTemplate(request: FusionGenerateRequest): GenerateTaskResponse? {
        return try {
            // Non-200 responses are toasted here and then turned into null by takeIf, so callers
            // get null and don't need to toast again. Only a 200 passes its data through, and that
            // data may itself be null.
            templateApi.createWithNotTemplate(request).takeIf { response ->
                if (response.code != 200) {
                    // A message from the server wins over the local text, even for 451. The
                    // sensitive-content text shows only when that message is null or empty.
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
            // Thrown failures, such as network or parse errors, are logged, toasted with the
            // generic text and also return null. Null alone doesn't tell a refused request from a
            // thrown one.
            Timber.w(e)
            toaster.toast(R.string.something_went_wrong)
            null
        }
    }

    suspend fun createWithTemplate(request: FusionGenerateWithFormRequest): GenerateTaskResponse? {
        return try {
            // Handles codes the same way as createWithNotTemplate: toast on any non-200, data only
            // on 200.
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

    suspend fun createSecondCreationWithNoTemplate(request: RemixNoTemplateAiMagicRequest): GenerateTaskResponse? {
        return try {
            // Same code handling as the other create calls.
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

    suspend fun createSecondCreationWithTemplate(request: RemixWithTemplateAiMagicRequest): GenerateTaskResponse? {
        return try {
            // Same code handling as the other create calls.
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

    suspend fun exposurePost(uid: String): Boolean {
        try {
            // Shows no toast on failure. False covers both a non-200 code and a thrown error.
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

    suspend fun getBanners(): List<BannerModel>? {
        try {
            val response = postsApi.getBanners()
            // Null covers a non-200 code, a thrown error, and a 200 with no data or no banners, so
            // callers can't tell these cases apart.
            return if (response.code == 200) response.data?.banners else null
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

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

    suspend fun getActivityNotification(): ActivityNotificationResponse? {
        return null
    }

    suspend fun getGeneratingStatus(): Int? {
        return null
    }
}
