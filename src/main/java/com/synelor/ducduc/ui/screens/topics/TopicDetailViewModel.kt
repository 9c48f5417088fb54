/*
 * Holds the state of a topic detail screen with two paged post lists, hottest and latest, kept as
 * Compose state. switchTab, refresh and loadMore pick a loader by currentTab, and each loader
 * calls postsRepository.getTopicPosts in "hot" or "newest" mode. Hottest paging sends the uids of
 * the posts already loaded as history, while latest paging sends the cursor returned by the
 * previous page. When the topic uid changes, initTopicModel and updateTopicModel reset both lists
 * through clearAllData, and applyLikeUpdatesFromShared merges like changes from a
 * MutationViewModel into both lists.
 */
package com.synelor.ducduc.ui.screens.topics

import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope
import com.synelor.ducduc.network.model.ShareUtils
import com.synelor.ducduc.network.request.TopicElementPostRequest
import com.synelor.ducduc.network.response.TopicModel
import com.synelor.ducduc.network.response.TopicPostElement
import com.synelor.ducduc.repository.PostsRepository
import com.synelor.ducduc.repository.SearchRepository
import com.synelor.ducduc.repository.UsersRepository
import com.synelor.ducduc.ui.BasePostViewModel
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.Toaster
import com.synelor.ducduc.ui.utils.update.PostLikeUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class TopicDetailViewModel @Inject constructor(
    postsRepository: PostsRepository,
    usersRepository: UsersRepository,
    val searchRepository: SearchRepository,
    toaster: Toaster,
    shareUtils: ShareUtils,
) : BasePostViewModel(postsRepository, usersRepository, shareUtils, toaster) {

    /**
     * Set together with currentTopicModel and cleared by clearTopicData; the loaders take the
     * topic id as an argument instead of reading this field.
     */
    private var currentTopicId: String? = null

    // 热门标签
    var hottestPosts by mutableStateOf<List<TopicPostElement>>(emptyList())
    var isLoadingMoreHottest by mutableStateOf(false)
    var hasMoreHottest by mutableStateOf(true)
    /**
     * Set by loadHottestItems while a load-more page is in flight; isFetchingHottest covers the
     * first page instead.
     */
    var isLoadingMoreHotest by mutableStateOf(false)
    var isFetchingHottest by mutableStateOf(false)

    var latestPosts by mutableStateOf<List<TopicPostElement>>(emptyList())
    var isLoadingMoreLatest by mutableStateOf(false)
    var hasMoreLatest by mutableStateOf(true)
    /**
     * Cursor returned by the last latest page and sent on the next load-more; it is reset to null
     * on a first load and in clearAllData.
     */
    var latestLastMinId: Long? by mutableStateOf(null)
    var isFetchingLatest by mutableStateOf(false)

    /**
     * Reads only the first-page flag of the tab now shown, so a load-more in progress does not
     * count as fetching.
     */
    val isFetching: Boolean
        get() = if (currentTab == TopicsIntroduceTabItem.Hottest) {
            isFetchingHottest
        } else {
            isFetchingLatest
        }

    /**
     * Sent as the page size, and also the threshold for hasMore: a page shorter than 20 items ends
     * paging for that tab.
     */
    val pageNumber: Int = 20

    /**
     * Mirrors hottestPosts in load order, and its uids become the history of the next hottest
     * request; it is replaced on a first load, appended on load-more and cleared by clearAllData.
     */
    var hostHistoryList = mutableListOf<TopicPostElement>()

    fun switchTab(topicId: String, tab: TopicsIntroduceTabItem) {
        // The tab is set before the coroutine starts, so isFetching and any later loadMore or
        // refresh follow the new tab at once.
        currentTab = tab

        // The first page of the chosen tab is loaded in the background. It only
        // loads when that tab's list is empty.
        viewModelScope.launch(Dispatchers.IO) {
            when (tab) {
                TopicsIntroduceTabItem.Latest -> {
                    if (latestPosts.isEmpty() && !isFetchingLatest) {
                        loadLatestItems(topicId, firstLoading = true)
                    }
                }

                TopicsIntroduceTabItem.Hottest -> {
                    if (hottestPosts.isEmpty() && !isFetchingHottest) {
                        loadHottestItems(topicId, firstLoading = true)
                    }
                }
            }
        }
    }

    /**
     * Defaults to Hottest; updateTopicModel reloads whichever tab was shown when the topic
     * changed.
     */
    var currentTab by mutableStateOf<TopicsIntroduceTabItem>(TopicsIntroduceTabItem.Hottest)

    var currentTopicModel by mutableStateOf<TopicModel?>(null)
        private set

    // 初始化对象
    fun initTopicModel(topicModel: TopicModel) {
        // The lists are cleared after the uid check, so calling this again with the same topic
        // keeps the lists and the model.
        if (currentTopicModel?.uid == topicModel.uid) {
            return
        }
        clearAllData()
        currentTopicModel = topicModel
        currentTopicId = topicModel.uid
    }

    fun updateTopicModel(topicModel: TopicModel) {
        // The lists are cleared and a reload starts only when the uid
        // changes.
        if (currentTopicModel?.uid != topicModel.uid) {
            clearAllData()
            currentTopicModel = topicModel
            currentTopicId = topicModel.uid
            // Unlike initTopicModel, this starts a load, and since clearAllData has just emptied
            // the lists, switchTab fetches the first page of the current tab.
            switchTab(topicModel.uid, currentTab)
        }
    }

    /**
     * Resets paging state for both tabs but keeps currentTopicModel and currentTab; the two
     * load-more flags are not reset here.
     */
    fun clearAllData() {
        hostHistoryList.clear()
        hottestPosts = emptyList()
        latestPosts = emptyList()

        hasMoreHottest = true
        hasMoreLatest = true
        latestLastMinId = null

        isFetchingLatest = false
        isFetchingHottest = false
    }

    /**
     * Only forgets the topic; the lists stay until clearAllData runs.
     */
    fun clearTopicData() {
        currentTopicId = null
        currentTopicModel = null
    }

    fun applyLikeUpdatesFromShared(mutationViewModel: MutationViewModel) {
        // Both the hottest and the latest lists are updated here.
        hottestPosts = PostLikeUtils.applyTopicLikeUpdatesToList(
            hottestPosts,
            mutationViewModel.likeUpdatedPosts
        )
        latestPosts = PostLikeUtils.applyTopicLikeUpdatesToList(
            latestPosts,
            mutationViewModel.likeUpdatedPosts
        )
    }

    /**
     * Load-more for the tab shown; the loader returns early if a fetch is running or the last page
     * was short.
     */
    suspend fun loadMore(topicId: String) {
        withContext(Dispatchers.IO) {
            when (currentTab) {
                TopicsIntroduceTabItem.Latest -> {
                    loadLatestItems(topicId, firstLoading = false)
                }

                TopicsIntroduceTabItem.Hottest -> {
                    loadHottestItems(topicId, firstLoading = false)
                }
            }
        }
    }

    /**
     * Replaces the current tab's list with a fresh first page; for hottest this also restarts the
     * history, for latest the cursor.
     */
    suspend fun refresh(topicId: String) {
        withContext(Dispatchers.IO) {
            when (currentTab) {
                TopicsIntroduceTabItem.Latest -> {
                    loadLatestItems(topicId, firstLoading = true)
                }

                TopicsIntroduceTabItem.Hottest -> {
                    loadHottestItems(topicId, firstLoading = true)
                }
            }
        }
    }

    /// region 数据获取
    suspend fun loadHottestItems(tid: String, firstLoading: Boolean = false) {
        // While a first page is loading, every further hottest call returns here, including
        // load-more calls.
        if (isFetchingHottest) return

        if (firstLoading) {
            isFetchingHottest = true
        } else {
            // Load-more is skipped when another load-more is running or the previous page had
            // fewer items than pageNumber.
            if (isLoadingMoreHotest || !hasMoreHottest) return
            isLoadingMoreHotest = true
        }

        // ids already shown, so the next page skips them
        val list = if (firstLoading) null else hostHistoryList.map { it.content.uid }
        try {
            val response = postsRepository.getTopicPosts(
                TopicElementPostRequest(
                    number = pageNumber,
                    topic = tid,
                    feature = false,
                    mode = "hot",
                    cursor = null,
                    history = list,
                )
            )
            // A null response leaves the list and hasMoreHottest unchanged, though the finally
            // block still clears the flag.
            response?.let {
                if (firstLoading) {
                    hottestPosts = it.items
                    hostHistoryList.clear()
                    hostHistoryList.addAll(it.items)
                } else {
                    hottestPosts = hottestPosts + it.items
                    hostHistoryList.addAll(it.items)
                }
                // With pageNumber 20, a page of 20 items keeps paging on, and a page of 7 stops
                // it.
                hasMoreHottest = (it.items.size >= pageNumber)
            }
        } catch (e: Exception) {
            // The exception is logged and swallowed, so the list keeps its previous content.
            Log.e("topic introduce screen", "Load hotest artworks failed", e)
        } finally {
            // Only the flag that this call set is cleared.
            if (firstLoading) {
                isFetchingHottest = false
            } else {
                isLoadingMoreHotest = false
            }
        }
    }

    suspend fun loadLatestItems(tid: String, firstLoading: Boolean = false) {
        // As with hottest, a running first-page load blocks both refresh and load-more for the
        // latest list.
        if (isFetchingLatest) return

        if (firstLoading) {
            isFetchingLatest = true
            // The cursor is cleared before the request, so a refresh starts again from the newest
            // posts.
            latestLastMinId = null
        } else {
            if (isLoadingMoreLatest || !hasMoreLatest) return
            isLoadingMoreLatest = true
        }

        try {
            val res = postsRepository.getTopicPosts(
                TopicElementPostRequest(
                    number = pageNumber,
                    topic = tid,
                    feature = false,
                    mode = "newest",
                    cursor = if (!firstLoading) {
                        latestLastMinId
                    } else {
                        null
                    },
                    history = null
                )
            )
            res?.let {
                if (firstLoading) {
                    latestPosts = it.items
                } else {
                    latestPosts = latestPosts + it.items
                }
                hasMoreLatest = (it.items.size >= pageNumber)
                // The cursor is stored as returned, even when null, and the next load-more sends
                // it unchanged.
                latestLastMinId = it.cursor
            }
        } catch (e: Exception) {
            Log.e("topic introduce screen", "Load latest Post failed", e)
        } finally {
            if (firstLoading) {
                isFetchingLatest = false
            } else {
                isLoadingMoreLatest = false
            }
        }
    }

    /// endregion

    /// region 增删改查
    suspend fun exposureTopic(uid: String?): Boolean {
        // A null uid returns false without calling the repository; otherwise the repository's
        // result is passed through.
        if (uid == null) return false
        return searchRepository.exposureTopic(uid)
    }
}
