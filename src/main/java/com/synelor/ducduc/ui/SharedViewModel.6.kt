package com.synelor.ducduc.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.synelor.ducduc.cache.GlobalCacheManager
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.request.PostElementInfo
import com.synelor.ducduc.network.request.PostsCreateImageTextRequest
import com.synelor.ducduc.network.request.PushPostOrCommentRequest
import com.synelor.ducduc.network.response.CircleModel
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.network.response.TopicModel
import com.synelor.ducduc.repository.PostsRepository
import com.synelor.ducduc.track.reportPublishButton
import com.synelor.ducduc.track.reportPublishPost
import com.synelor.ducduc.track.reportUploadFile
import com.synelor.ducduc.urlPrefix
import com.synelor.ducduc.utils.XMaxLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SharedViewModel : ViewModel() {
    lateinit var postsRepository: PostsRepository
        private set

    suspend fun publishPost(
        context: Context,
        isDraft: Boolean,
        request: PushPostOrCommentRequest,
        currentPublishImageList: MutableList<PostElement>,
        currentPublishCircle: CircleModel?,
        currentPublishTopicList: List<TopicModel>?
    ): PostModel? {
        var result: PostModel? = null
        // Runs on the IO dispatcher. The result is null for drafts, for failures and when the
        // repository returns null.
        return withContext(Dispatchers.IO) {
            var sAICount = 0
            var sNormalCount = 0
            isUploading = true
            XMaxLog.e("publishPost", "publishPost()")
            XMaxLog.e("publishPost", "isDraft: $isDraft")
            XMaxLog.e("publishPost", "request: $request")
            XMaxLog.e("publishPost", "currentPublishImageList: $currentPublishImageList")
            XMaxLog.e("publishPost", "currentPublishCircle: $currentPublishCircle")
            XMaxLog.e("publishPost", "currentPublishTopicList: $currentPublishTopicList")
            if (isDraft) {
                XMaxLog.e("SharedViewModel", "savePushPostDraft=${Gson().toJson(request)}")
                // Drafts go only to the local cache and are never sent. This needs a signed-in
                // user, because me!! throws if there is none.
                GlobalCacheManager.savePublishPostDraft(context, me!!.userId, request, currentPublishImageList, currentPublishCircle, currentPublishTopicList)
                return@withContext result
            }
            try {
                if (currentPublishImageList.isNotEmpty()) {
                    val toUpload = mutableMapOf<String, Uri>()
                    currentPublishImageList.forEach {
                        // Only elements with a local file that have not yet been uploaded are
                        // uploaded, so a retry with the same list skips files that already
                        // succeeded.
                        if (it.localUri != null && it.isPushSuccess == false) {
                            it.localUri?.let { uri ->
                                toUpload[it.uid ?: ""] = uri
                            }
                        }
                    }
                    if(toUpload.isNotEmpty()){
                        val urls = uploadUris(toUpload, context)
                        currentPublishImageList.forEach {
                            it.uid?.let { uid ->
                                urls[uid]?.let { url ->
                                    it.contentUrl = urls[uid] ?: "'"
                                    // Flags written back into the caller's list are what stop a
                                    // repeat publish from uploading the same file again.
                                    it.isPushSuccess = true
                                }
                            }
                        }
                    }

                    val postElementList = mutableListOf<PostElementInfo>()
                    for (i in currentPublishImageList.indices) {
                        val info = currentPublishImageList[i]
                        // AI elements with an asset id are sent by that id alone. All others are
                        // sent as type and content URL. The counts feed both tracking reports.
                        if (info.isAI == true && info.assetId?.isNotEmpty() == true) {
                            sAICount++
                            postElementList.add(PostElementInfo(info.assetId))
                        } else {
                            sNormalCount++
                            postElementList.add(PostElementInfo(type = info.type, content = info.contentUrl))
                        }
                    }
                    XMaxLog.e("SharedViewModel", "publishPost=${Gson().toJson(postElementList)}")
                    if (postElementList.isNotEmpty()) {
                        request.elements = postElementList
                    }
                }
                if (currentPublishTopicList?.isNotEmpty() == true) {
                    val topics = mutableListOf<String>()
                    // Topics with a null name are dropped. request.topics is left untouched when
                    // no topics are given.
                    currentPublishTopicList.forEach { t -> t.name?.let { topics.add(it) } }
                    request.topics = topics
                }
                currentPublishCircle?.let { c ->
                    request.circleId = c.uid
                }

                // The button report is sent before the network call, so it counts attempts,
                // including ones that later fail.
                reportPublishButton(normalCount = sNormalCount, aICount = sAICount)
                result = postsRepository.pushPostOrComment(request)
                if (result != null) {
                    reportPublishPost(normalCount = sNormalCount, aICount = sAICount, true)
                }
            } catch (e: Exception) {
                println("发布帖子失败: ${e.message}")
                reportPublishPost(normalCount = sNormalCount, aICount = sAICount, false)
                e.printStackTrace()
            } finally {
                // Cleared on both success and failure so the UI can leave its uploading state.
                isUploading = false
                XMaxLog.e("SharedViewModel", "publishPost=End")
            }
            result
        }
    }

    var localImage by mutableStateOf<Uri?>(null)
    /**
     * Compose state, so screens observing it recompose when a publish starts or ends.
     */
    var isUploading by mutableStateOf(false)
    suspend fun publishImageText(isDraft: Boolean, npcId: String? = null, payload: PublisingInfo, context: Context): String? {
        var result: String? = null
        withContext(Dispatchers.IO) {
            isUploading = true
            try {
                try {
                    // 如果localImage以urlPrefix开头，去掉该前缀作为图片地址，否则将图片上传获取到地址
                    val finalImageUrl = if (localImage == null) {
                        null
                    } else if (localImage.toString().startsWith(urlPrefix)) {
                        localImage.toString().replace(urlPrefix, "")
                    } else {
                        // Uploaded under the "image_text" key, and the URL is read back under the
                        // same key.
                        val urls = uploadImages(mapOf("image_text" to localImage), context)
                        reportUploadFile(assetType = "image")
                        urls["image_text"]
                    }
                    result = postsRepository.createImageTextPost(
                        PostsCreateImageTextRequest(
                            payload.uid,
                            payload.text,
                            finalImageUrl,
                            payload.title,
                            payload.tags,
                            payload.publicVisible ?: true,
                            true,
                            payload.remixable ?: true,
                            payload.parentId,
                            isDraft,
                            payload.topicId,
                            npcId
                        )
                    )
                } catch (e: Exception) {
                    println("发布图文失败: ${e.message}")
                }
            } finally {
                isUploading = false
            }
        }
        return result
    }
}
