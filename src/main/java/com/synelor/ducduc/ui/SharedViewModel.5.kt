package com.synelor.ducduc.ui

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import com.synelor.ducduc.cache.GlobalCacheManager
import com.synelor.ducduc.network.request.PushPostOrCommentRequest
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.network.response.TopicModel
import com.synelor.ducduc.ui.screens.publish.PublishPostManager
import com.synelor.ducduc.utils.CosImageUploader
import com.synelor.ducduc.utils.XMaxLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class SharedViewModel : ViewModel() {

    /**
     * Returns 0 when the stream cannot be opened or reading fails. available() reports the
     * stream's own estimate of its size.
     */
    private fun getImageSize(context: Context, uri: Uri): Long {
        return try {
            context.contentResolver.openInputStream(uri)?.use { inputStream ->
                inputStream.available().toLong()
            } ?: 0
        } catch (e: Exception) {
            XMaxLog.e(TAG, "getImageSize=error:${e.message}")
            0
        }
    }

    suspend fun uploadImageUri(uri: Uri, imageName: String): String {
        // Suspends until the uploader's callback fires. Success resumes with the access URL.
        // Failure is rethrown to the caller as a RuntimeException carrying the uploader's message.
        return suspendCancellableCoroutine { continuation ->
            val callback = object : CosImageUploader.UploadCallback {
                override fun onSuccess(accessUrl: String) {
                    continuation.resume(accessUrl)
                }

                override fun onFailure(errorMessage: String) {
                    continuation.resumeWithException(RuntimeException(errorMessage))
                }
            }
            getImageUploader()?.uploadImageUri(uri, callback, imageName)
        }
    }

    /**
     * Null URIs are dropped before the total is set, so the total counts only uploads that are
     * actually attempted.
     */
    suspend fun uploadUris(imagesToUpload: Map<String, Uri?>, context: Context): Map<String, String> {
        val validImages = mutableMapOf<String, Uri>()
        imagesToUpload.forEach { (imageName, uri) ->
            if (uri != null) validImages[imageName] = uri
        }
        setTotalUploads(validImages.size)
        setUploadProgress(0)

        val results = mutableMapOf<String, String>()
        try {
            // coroutineScope waits for every upload. If one throws, the remaining uploads are
            // cancelled and the exception propagates, and the catch below rethrows it.
            return coroutineScope {
                validImages.map { (imageName, uri) ->
                    async {
                        try {
                            val fileExtension = getFileExtensionFromUri(uri, context)
                            results[imageName] = uploadImageUri(uri, "$imageName.$fileExtension")
                        } finally {
                            // Runs in finally, so failed and cancelled uploads also advance the
                            // progress count.
                            setUploadProgress(getUploadProgress() + 1)
                        }
                    }
                }.awaitAll()
                results
            }
        } catch (e: Exception) {
            println("上传图片失败: ${e.message}")
            throw e
        }
    }

    fun getFileExtensionFromUri(uri: Uri, context: Context): String? {
        val contentResolver = context.contentResolver
        val mimeType = contentResolver.getType(uri)
        // The MIME type takes precedence. Unlisted types fall back to the path's last suffix, e.g.
        // "/x/photo.heic" gives "heic". With no MIME match and no dot in the path, the result is
        // null.
        when (mimeType) {
            "image/jpeg" -> return "jpg"
            "image/png" -> return "png"
                    "image/webp" -> return "webp"
            "image/gif" -> return "gif"
            "video/avi" -> return "avi"
            "video/mkv" -> return "mkv"
            "video/mp4" -> return "mp4"
            "video/webm" -> return "webm"
            "video/mov" -> return "mov"
        }
        val name = uri.path
        return if (name != null && name.contains(".")) {
            name.substring(name.lastIndexOf(".") + 1)
        } else {
            null
        }
    }

    /**
     * A null or unrecognised extension is treated as "image".
     */
    fun getFileType(extension: String?): String {
        return when (extension) {
            "gif" -> "gif"
            "mkv", "avi", "mp4", "webm", "mov" -> "video"
            else -> "image"
        }
    }

    suspend fun uploadImages(imagesToUpload: Map<String, Any?>, context: Context): Map<String, String> {
        // Null values are dropped before counting. Non-Uri values are still counted, but they
        // return without uploading, still advance progress and get no entry in the result.
        val validImages = imagesToUpload.filterValues { it != null }
        setTotalUploads(validImages.size)
        setUploadProgress(0)

        val uploadResults = mutableMapOf<String, String>()
        try {
            return coroutineScope {
                validImages.map { (imageName, image) ->
                    async {
                        try {
                            val uri = image as? Uri ?: return@async
                            val fileExtension = getFileExtensionFromUri(uri, context)
                            uploadResults[imageName] = uploadImageUri(uri, "$imageName.$fileExtension")
                        } finally {
                            setUploadProgress(getUploadProgress() + 1)
                        }
                    }
                }.awaitAll()
                uploadResults
            }
        } catch (e: Exception) {
            println("上传图片失败: ${e.message}")
            throw e
        }
    }

    suspend fun checkPushImage(context: Context) {
        // Runs on the IO dispatcher. Failures are logged and swallowed here rather than passed to
        // the caller.
        withContext(Dispatchers.IO) {
            try {
                XMaxLog.e(TAG, "checkPushImage=")
                val publishCache = getPublishCache()
                val currentPublishImageList = publishCache.currentPublishImageList
                if (currentPublishImageList.isNotEmpty()) {
                    val uploads = mutableMapOf<String, Uri>()
                    currentPublishImageList.forEach {
                        // Only entries that have a local URI and are not yet marked uploaded are
                        // sent. Entries without a uid all use the empty key, so a later one
                        // replaces an earlier one.
                        if (it.localUri != null && it.isPushSuccess == false) {
                            it.localUri?.let { localUri ->
                                uploads[it.uid ?: ""] = localUri
                            }
                        }
                    }
                    if (uploads.isNotEmpty()) {
                        val result = uploadUris(uploads, context)
                        currentPublishImageList.forEach {
                            // Entries that have no URL in the result keep their current state, so
                            // a later check can retry them.
                            if (result[it.uid ?: ""] != null) {
                                it.contentUrl = result[it.uid ?: ""] ?: ""
                                it.isPushSuccess = true
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                setCheckPushImageState(false)
                println("上传图片失败: ${e.message}")
                e.printStackTrace()
            } finally {
                // The check state is cleared whether the uploads succeed or fail.
                setCheckPushImageState(false)
            }
        }
    }

    fun checkPostDraft(context: Context, userId: String): Boolean {
        try {
            // Clears the current publish state first, so parts missing from the draft do not carry
            // over from an earlier post.
            PublishPostManager.resetCurrentPublishImageList()
            PublishPostManager.resetCurrentPublishPostInfo()
            val postDraft = GlobalCacheManager.getPublishPostDraft(context, userId)
            val topicList = postDraft?.postTopicList
            val postInfo = postDraft?.request
            val currentPublishImageList = postDraft?.postImageList
            val postCircle = postDraft?.postCircle
            // 恢复草稿稿中保存的数据
            PublishPostManager.updateCurrentPublishImageList(
                currentPublishImageList?.toList() ?: emptyList()
            )
            if (postInfo != null) {
                PublishPostManager.updateCurrentPublishPostInfo(postInfo)
            }
            if (postCircle != null) {
                PublishPostManager.updateCurrentPublishCircle(postCircle)
            }
            if (!topicList.isNullOrEmpty()) {
                PublishPostManager.updateCurrentPublishTopicList(topicList)
            }
            setCheckPushImageState(true)
            // Reports a draft only when it has a request with text or elements, or when it has
            // saved images.
            return postInfo != null && (postInfo.text?.isNotEmpty() == true ||
                    postInfo.elements?.isNotEmpty() == true ||
                    !currentPublishImageList.isNullOrEmpty())
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * 当前视频任务是否已经在发帖草稿中
     */
    fun isInPostDraft(context: Context, userId: String, taskId: String): Boolean {
        Log.d("PUSH_LOG", "isInPostDraft -> ")
        // checkPostDraft also reloads the draft into PublishPostManager before the lookup. An
        // entry matches when either its uid or its taskId equals the task id.
        return if (checkPostDraft(context, userId)) {
            val postDraftList = getPublishCache().currentPublishImageList
            if (postDraftList.isNullOrEmpty()) return false
            val existingPost =
                postDraftList.find { it.uid == taskId || it.taskId == taskId }
            Log.d("PUSH_LOG", "isInPostDraft ${existingPost != null} ")
            existingPost != null
        } else {
            false
        }
    }

    /**
     * 发布玩家帖子
     */
    suspend fun publishNewPlayerPostToTopic(
        context: Context,
        text: String,
        localUri: Uri?,
        topicModel: TopicModel?
    ) {
        val request = PushPostOrCommentRequest(
            text = text,
            isNaive = true
        )

        // The element is marked not uploaded with a local URI, which is the state checkPushImage
        // selects for upload.
        val imageList = localUri?.let {
            listOf(
                PostElement(
                    type = "image",
                    uid = System.nanoTime().toString(),
                    localUri = it,
                    isPushSuccess = false
                )
            )
        } ?: emptyList()

        val topicList = topicModel?.let { listOf(it) } ?: emptyList()

        publishPost(
            context = context,
            request = request,
            postImageList = imageList,
            postTopicList = topicList
        )
    }

    companion object {
        private const val TAG = "SharedViewModel"
    }
}
