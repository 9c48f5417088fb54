/*
 * Rebuilds the topic image state from the cached selection in two passes. The first pass
 * batch-uploads local images whose ids are not yet in the state. The second pass walks the cache
 * in order, reusing, uploading or keeping remote entries.
 */
package com.synelor.ducduc.ui.screens.topics

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.synelor.ducduc.network.request.TopicImageElement
import com.synelor.ducduc.ui.SharedViewModel

import java.util.ArrayList
import java.util.LinkedHashMap

internal class TopicImagesSelectWork(
    private val sharedViewModel: SharedViewModel,
    private val context: Context,
    private val topicImagesSelected: MutableState<List<TopicImageElement>>
) {
    /**
     * 根据 globalCache 中的 topicSelectedImages，把它转换成 List<TopicImageElement>
     * 优先复用已有的 topicImagesSelected 中对应 id 的元素；
     * 对于新增且需要上传的本地图片进行批量上传（uploadUris）；
     * 已存在的服务器图片尽量保留现有上传结果（不重复上传）。
     */
    internal suspend fun execute() {
        val cachedImages = sharedViewModel.globalCache.topicSelectedImages
        // A null or empty cache clears the state and skips any upload.
        if (cachedImages.isNullOrEmpty()) {
            topicImagesSelected.value = emptyList()
            return
        }

        // Keyed by id; if two current elements share an id, the later one is kept.
        val currentSelected =
            topicImagesSelected.value
                .orEmpty()
                .associateBy { it.id }
        // Insertion order follows the cache order, so the batch is sent in cache order.
        val toUpload = LinkedHashMap<String, Uri>()

        for (image in cachedImages) {
            if (currentSelected.containsKey(image.id)) continue
            if (image.isLocalImage) {
                val uri = image.localUri
                if (uri != null) {
                    toUpload[image.id] = uri
                }
            }
        }

        // Upload results are looked up below by the same image ids used as keys here.
        val uploadedResults =
            if (toUpload.isEmpty()) {
                emptyMap()
            } else {
                sharedViewModel.uploadUris(toUpload, context)
            }

        val newList = ArrayList<TopicImageElement>(cachedImages.size)
        for (image in cachedImages) {
            // Example: cache [A, B, C] with A already in state, B local and C remote gives A
            // reused as is, B with its uploaded URL, and C built from its path.
            val existing = currentSelected[image.id]
            if (existing != null) {
                newList.add(existing)
                continue
            }

            val uploadedUrl = uploadedResults[image.id]
            if (!uploadedUrl.isNullOrEmpty()) {
                // If localUri is null or the lookup gives null, the type defaults to image.
                val fileType =
                    image.localUri?.let {
                        sharedViewModel.getFileType(sharedViewModel.getFileExtensionFromUri(it, context))
                    } ?: "image"
                newList.add(
                    TopicImageElement(
                        image.id,
                        fileType,
                        uploadedUrl
                    )
                )
                continue
            }

            // A local image with no upload result reaches this point and is left out of the list.
            if (!image.isLocalImage) {
                val inferredType =
                    image.type
                        ?: sharedViewModel.getFileType(
                            image.path?.substringAfterLast('.', "")?.lowercase()
                        )
                // A non-empty path wins over postElement.imageUrl. Entries with neither are dropped.
                val url = image.path?.takeIf { it.isNotEmpty() } ?: image.postElement?.imageUrl
                if (!url.isNullOrEmpty()) {
                    newList.add(TopicImageElement(image.id, inferredType, url))
                }
            }
        }

        // A single assignment, so observers never see a half-built list.
        topicImagesSelected.value = newList
    }
}
