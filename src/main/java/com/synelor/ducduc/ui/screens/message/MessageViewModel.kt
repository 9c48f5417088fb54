package com.synelor.ducduc.ui.screens.message

import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.synelor.ducduc.network.MessageApi
import com.synelor.ducduc.network.model.BasicMessageModel
import com.synelor.ducduc.network.model.ShareUtils
import com.synelor.ducduc.network.model.SystemMessage
import com.synelor.ducduc.network.request.InteractMessageListRequest
import com.synelor.ducduc.network.request.MessagesRequest
import com.synelor.ducduc.network.request.ReadSystemMessageRequest
import com.synelor.ducduc.network.request.SystemMessageListRequest
import com.synelor.ducduc.network.response.InteractMessageListResponse
import com.synelor.ducduc.network.response.PushMessageResponse
import com.synelor.ducduc.repository.PostsRepository
import com.synelor.ducduc.repository.UsersRepository
import com.synelor.ducduc.ui.BasePostViewModel
import com.synelor.ducduc.ui.Toaster
import com.synelor.ducduc.ui.utils.update.PostLikeUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val TAG = "MessageViewModel"

/** 消息首页的普通消息分类 */
const val NORMAL_MESSAGE_CATALOGUE = "rabbit_normal"

private const val PAGE_SIZE = 20

@HiltViewModel
class MessageViewModel @Inject constructor(
    private val messageApi: MessageApi,
    postsRepository: PostsRepository,
    usersRepository: UsersRepository,
    toaster: Toaster,
    shareUtils: ShareUtils
) : BasePostViewModel(postsRepository, usersRepository, shareUtils, toaster) {

    /** 所有分类的未读总数，用于桌面角标 */
    var unreadCount by mutableIntStateOf(0)
        private set

    /** 各分类的未读数（rabbit_like、rabbit_comment、rabbit_follow、system） */
    var unreadCounts by mutableStateOf<Map<String, Int>>(emptyMap())
        private set

    /** 消息页当前标签页 */
    var currentPage by mutableIntStateOf(0)
        private set

    /** false 时消息页处于新手引导阶段 */
    var isNormalStage by mutableStateOf(true)
        private set

    /** 消息首页列表 */
    val messageList: MessagePageList = MessagePageList(NORMAL_MESSAGE_CATALOGUE)

    // ---- 互动消息（评论、点赞收藏、新增关注） ----
    val interactMessageList = mutableStateListOf<BasicMessageModel>()
    var interactMessageCursor: Long? = null
    var interactMessageHasMore by mutableStateOf(true)
    var interactMessageFetching by mutableStateOf(false)
    var interactMessagesVisibleItems: Set<String> = emptySet()
    /** 分类 -> 已加载的消息，重新进入同一分类时直接展示 */
    val interactMessageMemoryCache = mutableMapOf<String, List<BasicMessageModel>>()
    var refreshInteractMessage by mutableStateOf(true)
    private var interactMessageType: String? = null

    // ---- 系统消息 ----
    val systemMessageList = mutableStateListOf<SystemMessage>()
    var systemMessageFetching by mutableStateOf(false)
        private set
    var systemMessageFetchEnd by mutableStateOf(false)
        private set
    var refreshSystemMessage by mutableStateOf(true)

    fun switchToNormalStage() {
        isNormalStage = true
    }

    fun navigateToFirstPage() {
        currentPage = 0
    }

    /** 切换账号后清空上个账号的全部消息，各页面再次进入时重新加载 */
    fun clearAllHistoryMessage() {
        messageList.items.clear()
        interactMessageList.clear()
        interactMessageMemoryCache.clear()
        interactMessageCursor = null
        interactMessageHasMore = true
        interactMessagesVisibleItems = emptySet()
        systemMessageList.clear()
        systemMessageFetchEnd = false
        refreshInteractMessage = true
        refreshSystemMessage = true
        unreadCount = 0
        unreadCounts = emptyMap()
    }

    suspend fun loadUnreadCount() {
        withContext(Dispatchers.IO) {
            try {
                val response = messageApi.unreadCounts(MessagesRequest())
                val counts = response.data
                if (response.code == 200 && counts != null) {
                    unreadCounts = counts
                    unreadCount = counts["total"] ?: counts.values.sum()
                }
            } catch (e: Exception) {
                Log.e(TAG, "获取未读数失败: ${e.message}")
            }
        }
    }

    suspend fun getPushMessage(contextId: String): PushMessageResponse? {
        return withContext(Dispatchers.IO) {
            try {
                val response = messageApi.getPushMessage(contextId)
                if (response.code == 200) response.data else null
            } catch (e: Exception) {
                Log.e(TAG, "获取推送消息失败: ${e.message}")
                null
            }
        }
    }

    suspend fun readNormalMessageWithId(catalogue: String, id: String) {
        withContext(Dispatchers.IO) {
            try {
                messageApi.readNormalMessageWithId(catalogue, id)
            } catch (e: Exception) {
                Log.e(TAG, "标记消息已读失败: ${e.message}")
            }
        }
        loadUnreadCount()
    }

    suspend fun readSystemMessageWithId(id: String) {
        withContext(Dispatchers.IO) {
            try {
                messageApi.readSystemMessageWithId(ReadSystemMessageRequest(id))
            } catch (e: Exception) {
                Log.e(TAG, "标记系统消息已读失败: ${e.message}")
            }
        }
        loadUnreadCount()
    }

    private suspend fun fetchInteractMessages(catalogue: String, cursor: Long?): InteractMessageListResponse? {
        return withContext(Dispatchers.IO) {
            try {
                val response = messageApi.interactMessages(
                    InteractMessageListRequest(pageNumber = PAGE_SIZE, lastMinId = cursor, catalogue = catalogue)
                )
                if (response.code == 200) response.data else null
            } catch (e: Exception) {
                Log.e(TAG, "获取消息失败: ${e.message}")
                null
            }
        }
    }

    /**
     * Loads the next page of one interact catalogue. With refresh the list starts over from the
     * first page; without it a type seen before is first restored from the memory cache.
     */
    suspend fun loadInteractMessage(type: String, refresh: Boolean = false) {
        if (interactMessageFetching) return
        if (refresh || interactMessageType != type) {
            interactMessageType = type
            interactMessageCursor = null
            interactMessageHasMore = true
            interactMessageList.clear()
            val cached = interactMessageMemoryCache[type]
            if (!refresh && cached != null) {
                interactMessageList.addAll(cached)
                interactMessageCursor = cached.lastOrNull()?.cursor
                return
            }
        }
        if (!interactMessageHasMore) return
        interactMessageFetching = true
        try {
            val data = fetchInteractMessages(type, interactMessageCursor) ?: return
            interactMessageList.addAll(data.list)
            interactMessageCursor = data.minId
            interactMessageHasMore = data.list.size >= PAGE_SIZE
            interactMessageMemoryCache[type] = interactMessageList.toList()
            // 打开分类即视为已读
            if (interactMessageCursor != null || data.list.isNotEmpty()) {
                withContext(Dispatchers.IO) {
                    try {
                        messageApi.readInteractMessages(type)
                    } catch (e: Exception) {
                        Log.e(TAG, "标记已读失败: ${e.message}")
                    }
                }
                loadUnreadCount()
            }
        } finally {
            interactMessageFetching = false
        }
    }

    /** 可见项到达列表末尾附近时加载下一页 */
    suspend fun snapshotInteractMessagesVisibleItems() {
        val type = interactMessageType ?: return
        val lastVisible = interactMessagesVisibleItems
            .mapNotNull { it.removePrefix("item_").toIntOrNull() }
            .maxOrNull() ?: return
        if (lastVisible >= interactMessageList.size - 3 && interactMessageHasMore && !interactMessageFetching) {
            loadInteractMessage(type)
        }
    }

    fun updateLikeState(postId: String, likeCount: Long, isLiked: Boolean) {
        val updated = PostLikeUtils.updateMessageCommentsList(interactMessageList.toList(), postId, likeCount, isLiked)
        replaceInteractMessages(updated)
    }

    fun updateCommentState(postId: String, commentCount: Long) {
        val updated = PostLikeUtils.updateMessageCommentsData(interactMessageList.toList(), postId, commentCount)
        replaceInteractMessages(updated)
    }

    private fun replaceInteractMessages(updated: List<BasicMessageModel>) {
        if (updated == interactMessageList.toList()) return
        interactMessageList.clear()
        interactMessageList.addAll(updated)
        interactMessageType?.let { interactMessageMemoryCache[it] = updated }
    }

    /**
     * Without loadMore the list is fetched again from the start. With it the ids already shown
     * go to the server as history, and an empty page marks the end.
     */
    suspend fun loadSystemMessage(type: String, loadMore: Boolean = false) {
        if (systemMessageFetching) return
        if (loadMore && systemMessageFetchEnd) return
        systemMessageFetching = true
        try {
            val history = if (loadMore) systemMessageList.map { it.id } else null
            val data = withContext(Dispatchers.IO) {
                try {
                    val response = messageApi.systemMessages(SystemMessageListRequest(type = type, history = history))
                    if (response.code == 200) response.data else null
                } catch (e: Exception) {
                    Log.e(TAG, "获取系统消息失败: ${e.message}")
                    null
                }
            } ?: return
            if (!loadMore) {
                systemMessageList.clear()
            }
            systemMessageList.addAll(data.list)
            systemMessageFetchEnd = data.list.isEmpty() || systemMessageList.size >= data.total
        } finally {
            systemMessageFetching = false
        }
    }

    /** 列表滚到倒数第 3 项时加载下一页 */
    fun onLoadSystemMessageIndex(type: String, index: Int, scope: CoroutineScope) {
        if (index >= systemMessageList.size - 3 && !systemMessageFetchEnd && !systemMessageFetching) {
            scope.launch { loadSystemMessage(type, true) }
        }
    }

    /** 按分类分页的消息列表 */
    inner class MessagePageList(private val catalogue: String) {
        val items = mutableStateListOf<BasicMessageModel>()
        var hasMore by mutableStateOf(true)
            private set
        private var cursor: Long? = null

        fun isEmpty(): Boolean = items.isEmpty()

        // The first page is fetched without clearing anything first: a failed refresh keeps the
        // items shown and their cursor, so a later loadMore goes on after them.
        suspend fun refresh() {
            val data = fetchInteractMessages(catalogue, null) ?: return
            items.clear()
            items.addAll(data.list)
            cursor = data.minId
            hasMore = data.list.size >= PAGE_SIZE
        }

        suspend fun loadMore() {
            if (!hasMore) return
            val data = fetchInteractMessages(catalogue, cursor) ?: return
            items.addAll(data.list)
            cursor = data.minId
            hasMore = data.list.size >= PAGE_SIZE
        }
    }
}
