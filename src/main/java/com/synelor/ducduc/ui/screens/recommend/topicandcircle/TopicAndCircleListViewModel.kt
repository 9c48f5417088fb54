/*
 * Holds the topic-and-circle strip on the recommend page and the posts under each entry.
 * updateTopicsAndCirclesContent numbers the pages, with the top topic at page 0 when present and
 * circles after it, and maps each page to a (type, id) pair. Title lookup, unread clearing and
 * post loading all resolve a page through that map. Posts, cursors and flags live in state maps
 * keyed by the id alone; loadPosts fills them and loadMorePosts appends to them.
 */
package com.synelor.ducduc.ui.screens.recommend.topicandcircle

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.synelor.ducduc.database.AppDatabase
import com.synelor.ducduc.network.model.ShareUtils
import com.synelor.ducduc.network.request.CircleElementPostRequest
import com.synelor.ducduc.network.request.TopicElementPostRequest
import com.synelor.ducduc.network.response.PostsRecommendItem
import com.synelor.ducduc.network.response.TopicPostElementResponse
import com.synelor.ducduc.network.response.TopicsAndCirclesContent
import com.synelor.ducduc.repository.ActivityRepository
import com.synelor.ducduc.repository.PostsRepository
import com.synelor.ducduc.repository.SearchRepository
import com.synelor.ducduc.repository.UsersRepository
import com.synelor.ducduc.ui.BasePostViewModel
import com.synelor.ducduc.ui.Toaster
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import com.synelor.ducduc.ui.screens.recommend.RecommendViewModel
import com.synelor.ducduc.ui.utils.update.PostLikeUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Number of posts requested per call for both topics and circles.
 */
private const val PAGE_SIZE = 20

/**
 * 推荐页“话题与圈子”横条及其动态列表：置顶话题在前（page 0），其后是各个圈子。
 * Each page is keyed by the (type, id) pair, with type "topic" or "circle".
 */
@HiltViewModel
class TopicAndCircleListViewModel @Inject constructor(
    postsRepository: PostsRepository,
    userRepository: UsersRepository,
    val searchRepository: SearchRepository,
    private val database: AppDatabase,
    toaster: Toaster,
    shareUtils: ShareUtils,
    private val activityRepository: ActivityRepository,
) : BasePostViewModel(postsRepository, userRepository, shareUtils, toaster) {

    var topicsAndCirclesContent by mutableStateOf<TopicsAndCirclesContent?>(null)
        private set

    /** 页序号 -> (类型, id) */
    var topicAndCirclesTypeAndIdsMap by mutableStateOf<Map<Int, Pair<String, String>>>(emptyMap())
        private set

    var topicCirclesListSelectIndex by mutableStateOf<Int?>(null)
        private set

    var topicsAndCirclesSelectTitle by mutableStateOf("")
        private set

    /** 同一 Activity 内各横条共用的滚动状态 */
    var sharedTopicCirclesListState: LazyListState? = null
        private set

    /** 列表页是否打开 */
    var topicAndCirclesListScreenVisible by mutableStateOf(false)
        private set

    /**
     * These maps are keyed by topic or circle id, not by page. A missing data entry means the tab
     * was never loaded, and loadPosts relies on that to skip repeat loads.
     */
    private val dynamicTabsData = mutableStateMapOf<String, List<PostsRecommendItem>>()
    private val dynamicTabsHasMore = mutableStateMapOf<String, Boolean>()
    private val dynamicTabsIsLoading = mutableStateMapOf<String, Boolean>()
    /**
     * Public so the UI can read whether a first load is running. It is separate from
     * dynamicTabsIsLoading, which covers paging.
     */
    val dynamicTabsIsFetching = mutableStateMapOf<String, Boolean>()
    private val dynamicTabsCursor = mutableStateMapOf<String, Long>()

    fun updateTopicsAndCirclesContent(content: TopicsAndCirclesContent) {
        // Equal content is ignored, so repeating the same data leaves the page map and selection
        // as they were.
        if (content == topicsAndCirclesContent) return
        topicsAndCirclesContent = content
        val pages = mutableMapOf<Int, Pair<String, String>>()
        var index = 0
        // A missing uid becomes an empty id. Example: a top topic plus two circles gives page 0
        // for the topic and pages 1 and 2 for the circles. Without a top topic, circles start at
        // page 0.
        content.topTopic?.let { pages[index++] = "topic" to (it.topic?.uid ?: "") }
        content.circles?.forEach { pages[index++] = "circle" to (it.circle?.uid ?: "") }
        topicAndCirclesTypeAndIdsMap = pages
    }

    fun getTopicAndCirclesTypeAndIdByPage(page: Int): Pair<String, String>? = topicAndCirclesTypeAndIdsMap[page]

    fun updateTopicCirclesListSelectIndex(index: Int) {
        topicCirclesListSelectIndex = index
    }

    fun findAndUpdateTopicsAndCirclesSelectTitle(page: Int) {
        val content = topicsAndCirclesContent ?: return
        val type = getTopicAndCirclesTypeAndIdByPage(page)?.first ?: return
        // For circles the page is shifted back by one when a top topic takes page 0, matching how
        // the map was built.
        topicsAndCirclesSelectTitle = if (type == "topic") {
            "梗话题"
        } else {
            val circleIndex = if (content.topTopic != null) page - 1 else page
            content.circles?.getOrNull(circleIndex)?.circle?.name ?: ""
        }
    }

    fun setSharedScrollState(state: LazyListState) {
        sharedTopicCirclesListState = state
    }

    fun showTopicAndCirclesListScreen(
        content: TopicsAndCirclesContent,
        index: Int,
        startPageTitle: String,
        recommendViewModel: RecommendViewModel?
    ) {
        // The content is applied first so the page map exists before clearUnreadCountForIndex
        // looks the index up.
        updateTopicsAndCirclesContent(content)
        topicCirclesListSelectIndex = index
        topicsAndCirclesSelectTitle = startPageTitle
        clearUnreadCountForIndex(index, recommendViewModel)
        topicAndCirclesListScreenVisible = true
    }

    /** 进入某个话题/圈子后清除它的未读数，推荐页里同一份内容一起更新 */
    fun clearUnreadCountForIndex(page: Int, recommendViewModel: RecommendViewModel?) {
        val content = topicsAndCirclesContent ?: return
        val type = getTopicAndCirclesTypeAndIdByPage(page)?.first ?: return
        val updated = if (type == "topic") {
            content.copy(topTopic = content.topTopic?.copy(unreadCount = 0, hasNewContent = false))
        } else {
            val circleIndex = if (content.topTopic != null) page - 1 else page
            content.copy(circles = content.circles?.mapIndexed { i, circle ->
                if (i == circleIndex) circle.copy(unreadCount = 0, hasNewContent = false) else circle
            })
        }
        // Stops when nothing changed, for example when the unread count was already 0 and
        // hasNewContent already false.
        if (updated == content) return
        topicsAndCirclesContent = updated
        // Items in RecommendViewModel's lists whose content equals the old value get the updated
        // copy, so both screens show the cleared count.
        recommendViewModel?.let { vm ->
            vm.dynamicTabsData.keys.toList().forEach { tab ->
                vm.dynamicTabsData[tab] = vm.dynamicTabsData[tab].orEmpty().map { item ->
                    if (item.content == content) item.copy(content = updated) else item
                }
            }
        }
    }

    fun getDynamicTabPosts(tabId: String): List<PostsRecommendItem> = dynamicTabsData[tabId].orEmpty()

    /** 点赞结果写回各个列表里的同一帖子 */
    fun applyLikeUpdate(postId: String, isLike: Boolean, likeNum: Long) {
        // The keys are copied first because each tab's list is replaced during the loop.
        dynamicTabsData.keys.toList().forEach { tab ->
            dynamicTabsData[tab] = PostLikeUtils.updatePostsRecommendList(
                dynamicTabsData[tab].orEmpty(), postId, likeNum, "Like", isLike
            )
        }
    }

    fun getDynamicTabLoadingMore(tabId: String): Boolean = dynamicTabsIsLoading[tabId] ?: false

    /**
     * An unloaded tab counts as having more, so the first loadMorePosts is allowed.
     */
    fun getDynamicTabHasMore(tabId: String): Boolean = dynamicTabsHasMore[tabId] ?: true

    private suspend fun fetchPosts(typeAndId: Pair<String, String>, cursor: Long?): TopicPostElementResponse? {
        val (type, id) = typeAndId
        return withContext(Dispatchers.IO) {
            if (type == "topic") {
                // Both requests ask for newest-first posts, PAGE_SIZE at a time, from the given
                // cursor.
                postsRepository.getTopicPosts(TopicElementPostRequest(PAGE_SIZE, id, false, "newest", cursor, null))
            } else {
                postsRepository.getCirclePosts(CircleElementPostRequest(PAGE_SIZE, id, false, "newest", cursor, null))
            }
        }
    }

    /** 按最新排序加载话题或圈子的动态；refresh 时从头加载 */
    suspend fun loadPosts(
        typeAndId: Pair<String, String>,
        refresh: Boolean,
        refreshState: UltraSwipeRefreshState? = null
    ) {
        val tabId = typeAndId.second
        // A running first load blocks another one. Without refresh, a tab that already has data is
        // not fetched again.
        if (dynamicTabsIsFetching[tabId] == true) return
        if (!refresh && dynamicTabsData[tabId] != null) return
        dynamicTabsIsFetching[tabId] = true
        refreshState?.isRefreshing = true
        try {
            // A null response returns after finally resets both flags, leaving any existing data
            // untouched.
            val response = fetchPosts(typeAndId, null) ?: return
            // The whole list is replaced, so a refresh drops pages loaded earlier.
            dynamicTabsData[tabId] = response.items.map { PostsRecommendItem("post", it.content) }
            dynamicTabsCursor[tabId] = response.cursor
            dynamicTabsHasMore[tabId] = response.more
        } finally {
            dynamicTabsIsFetching[tabId] = false
            refreshState?.isRefreshing = false
        }
    }

    suspend fun loadMorePosts(typeAndId: Pair<String, String>, refreshState: UltraSwipeRefreshState? = null) {
        val tabId = typeAndId.second
        // A skipped call still resets the indicator's isLoading, so a pull that sends no request
        // does not keep spinning.
        if (dynamicTabsIsLoading[tabId] == true || !getDynamicTabHasMore(tabId)) {
            refreshState?.isLoading = false
            return
        }
        dynamicTabsIsLoading[tabId] = true
        refreshState?.isLoading = true
        try {
            // Continues from the cursor stored by the previous load.
            val response = fetchPosts(typeAndId, dynamicTabsCursor[tabId]) ?: return
            // Posts already listed are dropped by uid, so overlapping pages add no duplicates.
            // Items without postContent do not count as loaded.
            val loadedIds = dynamicTabsData[tabId].orEmpty().mapNotNull { it.postContent?.uid }.toSet()
            dynamicTabsData[tabId] = dynamicTabsData[tabId].orEmpty() +
                response.items.filter { it.content.uid !in loadedIds }.map { PostsRecommendItem("post", it.content) }
            dynamicTabsCursor[tabId] = response.cursor
            dynamicTabsHasMore[tabId] = response.more
        } finally {
            dynamicTabsIsLoading[tabId] = false
            refreshState?.isLoading = false
        }
    }
}
