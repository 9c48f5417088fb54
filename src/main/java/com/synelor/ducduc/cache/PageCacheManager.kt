/*
 * Groups per-screen caches: PostDetail keeps preview items per post, local comments and input
 * drafts, and Message keeps read message ids. Preview items, local comments and read ids come from
 * CacheStorageUtil through the load functions and are written back after each change; drafts live
 * only in memory. The load functions replace what is in memory, and until they run the getters see
 * empty collections.
 */
package com.synelor.ducduc.cache

import android.content.Context
import android.util.Log
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.response.PostElement

/**
 * 按页面划分的缓存，内容通过 CacheStorageUtil 持久化，启动时由 GlobalCacheManager.loadCachesFromStorage 载入。
 */
object PageCacheManager {

    /**
     * 帖子详情页：离开页面时按帖子缓存输入区的预览项，以便回来时恢复、AI 任务完成后跳回；
     * 预览项里还有未完成的 AI 项时，把该帖记为一条本地评论，在“我的评论”中先展示，评论发出后移除。
     */
    object PostDetail {
        private const val TAG = "PageCacheManager"

        // 帖子 uid -> 离开时的预览项
        private var previewItemsMap: MutableMap<String, SnapshotStateList<PostElement>> = mutableMapOf()

        // 本地评论（可观察）
        private val localComments = mutableStateListOf<PostModel>()

        // 评论输入框的草稿：帖子或被回复评论的 uid -> 文本，只在一次详情页停留内有效
        private val inputTextMap = mutableMapOf<String, String>()

        fun loadLocalCommentsFromStorage() {
            // Clearing first makes a second load replace rather than duplicate the comments.
            localComments.clear()
            localComments.addAll(CacheStorageUtil.loadLocalCommentsFromStorage())
        }

        fun loadPreviewItemsMap() {
            // If the stored map can't be read, it starts empty, dropping all cached preview items.
            previewItemsMap = try {
                CacheStorageUtil.loadPreviewItemsMap()
            } catch (e: Exception) {
                // 存储内容无法解析时从空开始
                Log.e(TAG, "loadPreviewItemsMap failed: ${e.message}")
                mutableMapOf()
            }
        }

        /**
         * Returns the stored state list itself; edits through it change the cache but reach
         * storage only on the next cachePreviewItems.
         */
        fun getPreviewItems(postId: String): SnapshotStateList<PostElement>? = previewItemsMap[postId]

        // 存副本：调用方随后会清空传入的列表；空列表则移除该帖的缓存
        fun cachePreviewItems(postId: String, previewItems: List<PostElement>) {
            if (previewItems.isEmpty()) {
                previewItemsMap.remove(postId)
            } else {
                previewItemsMap[postId] = previewItems.toMutableStateList()
            }
            // The whole map is saved on every call, including a removal.
            CacheStorageUtil.savePreviewItemsMap(previewItemsMap)
        }

        // 该帖缓存的预览项中是否有这个 AI 任务
        fun isInPreviewItems(context: Context, postId: String, taskId: String): Boolean {
            // context is not read; a post with no cached items gives false.
            return previewItemsMap[postId]?.any { it.taskId == taskId } == true
        }

        /**
         * Returns the observable list itself, so Compose readers recompose when comments change.
         */
        fun getLocalComments(): List<PostModel> = localComments

        fun cacheCommentIfNeed(post: PostModel, previewItems: List<PostElement>) {
            // Any AI item whose state is anything but SUCCESS counts as running.
            val hasRunningTask = previewItems.any { it.isAI && it.generatedState != "SUCCESS" }
            // The post's old entry is removed in every case, so a post is listed at most once and
            // drops out once no running item is left.
            localComments.removeAll { it.uid == post.uid }
            if (hasRunningTask) {
                // The newest comment goes first, carrying a copy of the preview items as its
                // elements.
                localComments.add(0, post.copy(elements = previewItems.toList()))
            }
            CacheStorageUtil.saveLocalCommentsToStorage(localComments.toList())
        }

        fun removeCommentByUid(uid: String) {
            // Storage is written only when a comment was actually removed.
            if (localComments.removeAll { it.uid == uid }) {
                CacheStorageUtil.saveLocalCommentsToStorage(localComments.toList())
            }
        }

        fun cacheInputText(uid: String, text: String) {
            // Overwrites any earlier draft for the same uid.
            inputTextMap[uid] = text
        }

        fun getInputText(uid: String): String? = inputTextMap[uid]

        fun removeInputText(uid: String) {
            inputTextMap.remove(uid)
        }

        /**
         * Drops every draft, for posts and replied comments alike.
         */
        fun clearInputTextMap() {
            inputTextMap.clear()
        }
    }

    /**
     * 消息页：本地记住已读的消息 id
     */
    object Message {
        private val alreadyReadMessageIds = mutableSetOf<String>()

        fun loadAlreadyReadMessageIds() {
            alreadyReadMessageIds.clear()
            alreadyReadMessageIds.addAll(CacheStorageUtil.loadAlreadyReadMessageIds())
        }

        fun isMessageAlreadyRead(id: String): Boolean = alreadyReadMessageIds.contains(id)

        fun addAlreadyReadMessageId(id: String) {
            // add is false for a known id, so reading a message again doesn't rewrite storage.
            if (alreadyReadMessageIds.add(id)) {
                CacheStorageUtil.saveAlreadyReadMessageIds(alreadyReadMessageIds.toSet())
            }
        }
    }
}
