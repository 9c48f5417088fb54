/*
 * Holds the Compose-observable state for a template screen with two tabs, Hotest and Latest, each
 * with its own list, paging flags and loading flags. switchTab, refresh and loadMore send work to
 * a private loader chosen by currentTab. Each loader returns early when its guard flags are set,
 * replaces its list on refresh and appends on load-more. Latest pages with a min-id cursor from
 * the server, while Hotest sends the element uids it already holds as a filter-out list. likePost
 * patches like counts in the current tab's list, and shareToPlatform builds its content from
 * templateInfo, which only getTemplateInfo sets.
 */
package com.synelor.ducduc.ui.screens.template

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope
import com.synelor.ducduc.network.model.ElementAndPost
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.model.ShareContent
import com.synelor.ducduc.network.model.ShareUtils
import com.synelor.ducduc.network.request.PostsLikeRequest
import com.synelor.ducduc.network.request.PostsListRequest
import com.synelor.ducduc.network.request.TemplateElementAndPostRequest
import com.synelor.ducduc.network.response.TemplateInfo
import com.synelor.ducduc.repository.PostsRepository
import com.synelor.ducduc.repository.UsersRepository
import com.synelor.ducduc.ui.BasePostViewModel
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.Toaster
import com.synelor.ducduc.ui.utils.update.PostLikeUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The methods below use postsRepository and shareUtils, so those names resolve to members
 * inherited from BasePostViewModel, because these constructor parameters are not declared as
 * properties.
 */
@HiltViewModel
class TemplateViewModel @Inject constructor(
    postsRepository: PostsRepository,
    usersRepository: UsersRepository,
    toaster: Toaster,
    shareUtils: ShareUtils
) : BasePostViewModel(postsRepository, usersRepository, shareUtils, toaster) {

    var showMediaPicker by mutableStateOf(false)

    // 模板信息状态
    var templateInfo by mutableStateOf<TemplateInfo?>(null)

    // Latest artworks state management
    var latestArtworks by mutableStateOf<List<PostModel>>(emptyList())
    /**
     * Cursor for Latest paging: null asks for the first page, a refresh clears it before its
     * request, and each successful response stores the new minId here.
     */
    var latestLastMinId by mutableStateOf<Long?>(null)
    /**
     * Starts true so the first load-more is not blocked, and only load-more reads it; a refresh
     * ignores it and recomputes it from the response.
     */
    var hasMoreLatest by mutableStateOf(true)
    /**
     * Kept apart from isFetchingLatest: load-more is refused while either flag is set, but a
     * refresh checks only isFetchingLatest, so a refresh can start while a load-more is still
     * running.
     */
    var isLoadingMoreLatest by mutableStateOf(false)

    // Hotest artworks state management
    var hotestArtworks by mutableStateOf<List<ElementAndPost>>(emptyList())
    /**
     * Same rule as hasMoreLatest: true at start, read only by load-more, and recomputed after each
     * Hotest response.
     */
    var hasMoreHotest by mutableStateOf(true)
    var isLoadingMoreHotest by mutableStateOf(false)

    // Loading states
    var isFetchingHotest by mutableStateOf(false)
    var isFetchingLatest by mutableStateOf(false)
    /**
     * Derived on each read, not stored; because it reads currentTab and the two flags, which are
     * all Compose state, a composable reading it updates when any of them changes.
     */
    val isFetching: Boolean
        get() = when (currentTab) {
            TemplateTabItem.Hotest -> isFetchingHotest
            TemplateTabItem.Latest -> isFetchingLatest
        }

    // Current tab state
    var currentTab by mutableStateOf<TemplateTabItem>(TemplateTabItem.Hotest)

    /**
     * Switches the tab at once, then loads a first page only if that tab's list is empty and not
     * being fetched. A tab whose load failed or came back empty is loaded again on the next
     * switch.
     */
    fun switchTab(topicId: String, tab: TemplateTabItem) {
        currentTab = tab
        viewModelScope.launch {
            when (tab) {
                TemplateTabItem.Latest -> {
                    if (latestArtworks.isEmpty() && !isFetchingLatest) {
                        loadLatestItems(topicId, true)
                    }
                }
                TemplateTabItem.Hotest -> {
                    if (hotestArtworks.isEmpty() && !isFetchingHotest) {
                        loadHotestItems(topicId, true)
                    }
                }
            }
        }
    }

    /**
     * Runs the loader on Dispatchers.IO, so the state fields are written from that dispatcher.
     */
    suspend fun refresh(topicId: String) {
        withContext(Dispatchers.IO) {
            when (currentTab) {
                TemplateTabItem.Latest -> loadLatestItems(topicId, true)
                TemplateTabItem.Hotest -> loadHotestItems(topicId, true)
            }
        }
    }

    /**
     * 获取模板信息
     */
    suspend fun getTemplateInfo(tid: String) {
        withContext(Dispatchers.IO) {
            val result = postsRepository.getTemplateInfo(tid)
            // A null result keeps whatever templateInfo already held, so a failed reload leaves
            // the previous header data in place.
            if (result != null) {
                templateInfo = result
            }
        }
    }

    // 点赞功能
    suspend fun likePost(postId: String, page: Int?, type: String? = "Like", mutationViewModel: MutationViewModel) {
        withContext(Dispatchers.IO) {
            // A null type is sent as "Like", and recordPostLikeUpdate gets the same default, but
            // getLikeNumByType receives the raw, possibly null, type.
            val response = postsRepository.likePost(PostsLikeRequest(postUid = postId, type = type ?: "Like"))
            if (response != null) {
                val newLikeNum = PostLikeUtils.getLikeNumByType(response, type)

                // 根据当前标签页更新对应的UI状态
                when (currentTab) {
                    // Only the current tab's list is patched, so the same post in the other tab
                    // keeps its old count until that list is reloaded or patched.
                    TemplateTabItem.Latest -> {
                        latestArtworks = PostLikeUtils.updatePostsList(
                            posts = latestArtworks,
                            postId = postId,
                            likeNum = newLikeNum,
                            type = type
                        )
                    }
                    TemplateTabItem.Hotest -> {
                        hotestArtworks = PostLikeUtils.updateElementAndPostList(
                            elementAndPosts = hotestArtworks,
                            postId = postId,
                            likeNum = newLikeNum,
                            type = type
                        )
                    }
                }

                // 记录到MutationViewModel
                mutationViewModel.recordPostLikeUpdate(postId, type ?: "Like", true, newLikeNum)
            }
        }
    }

    /**
     * Calls from scroll triggers can repeat freely: while a request is in flight, or once hasMore
     * is false, the loader returns without a request.
     */
    suspend fun loadMore(topicId: String) {
        withContext(Dispatchers.IO) {
            when (currentTab) {
                TemplateTabItem.Latest -> loadLatestItems(topicId, false)
                TemplateTabItem.Hotest -> loadHotestItems(topicId, false)
            }
        }
    }

    /**
     * Loads latest artworks and updates the state; a refresh resets the min-id cursor.
     * @param isRefreshing True if the operation is a refresh, false if it's loading more.
     */
    private suspend fun loadLatestItems(
        topicUid: String,
        isRefreshing: Boolean = false
    ) {
        // A call of either kind made while a refresh is in flight returns here; that blocks both a
        // second refresh and any load-more.
        if (isFetchingLatest) return
        if (isRefreshing) {
            isFetchingLatest = true
            latestLastMinId = null
        } else {
            if (isLoadingMoreLatest || !hasMoreLatest) return
            isLoadingMoreLatest = true
        }

        try {
            // Asks for time-sorted posts of this template, sending the stored cursor only on
            // load-more.
            val response = postsRepository.getPostsList(
                request = PostsListRequest(
                    false,
                    null,
                    templateId = topicUid,
                    pageNumber = 20,
                    sort = "time",
                    lastMinId = if (isRefreshing) null else latestLastMinId,
                    apiVersion = 2,
                )
            )
            if (response != null) {
                if (isRefreshing) {
                    latestArtworks = response.list
                } else {
                    latestArtworks = latestArtworks + response.list
                }
                // For example, total 45 with pageSize 20 gives true, while total 20 with pageSize
                // 20 gives false, which stops further load-more calls.
                hasMoreLatest = response.total > response.pageSize
                // Stored for the next load-more request. A null response changes neither the list
                // nor this cursor.
                latestLastMinId = response.minId
            }
        } catch (e: Exception) {
            // Log the exception
            Log.e("topic screen", "Load latest artworks failed", e)
        } finally {
            // Clears only the flag this call set, in finally, so an exception does not leave the
            // tab stuck with loading blocked.
            if (isRefreshing) {
                isFetchingLatest = false
            } else {
                isLoadingMoreLatest = false
            }
        }
    }

    /**
     * Loads hotest artworks and updates the state.
     * @param isRefreshing True if the operation is a refresh, false if it's loading more.
     */
    private suspend fun loadHotestItems(
        topicUid: String,
        isRefreshing: Boolean = false
    ) {
        // Unlike Latest, the Hotest list has no cursor to reset; paging instead depends on the
        // uids sent in filterOut.
        if (isFetchingHotest) return
        if (isRefreshing) {
            isFetchingHotest = true
        } else {
            if (isLoadingMoreHotest || !hasMoreHotest) return
            isLoadingMoreHotest = true
        }

        // Exclude elements that are already loaded when loading more
        val lastPost = if (isRefreshing) emptyList() else hotestArtworks.map { it.element?.uid }.filterNotNull()

        try {
            // Example: after two pages holding 40 elements, load-more sends those 40 uids. Entries
            // whose element is null add no uid, and a refresh sends an empty list.
            val response = postsRepository.getTemplateElementAndPosts(
                request = TemplateElementAndPostRequest(
                    limit = 20,
                    tid = topicUid,
                    filterOut = lastPost
                )
            )
            if (response != null) {
                if (isRefreshing) {
                    hotestArtworks = response.list
                } else {
                    hotestArtworks = hotestArtworks + response.list
                }
                // Same rule as hasMoreLatest, computed from this response's total and pageSize.
                hasMoreHotest = response.total > response.pageSize
            }
        } catch (e: Exception) {
            // Log the exception
            Log.e("topic screen", "Load hotest artworks failed", e)
        } finally {
            // Mirrors the Latest loader: whichever flag this call raised is lowered whether the
            // request succeeded, returned null or threw.
            if (isRefreshing) {
                isFetchingHotest = false
            } else {
                isLoadingMoreHotest = false
            }
        }
    }

    /**
     * Replaces the post in every entry whose post uid matches, leaving entries with a null post
     * alone. Assigning a new list lets Compose see the change.
     */
    fun updateHotestArtworkPost(postUid: String, newPost: PostModel) {
        hotestArtworks = hotestArtworks.map { elementAndPost ->
            if (elementAndPost.post?.uid == postUid) {
                elementAndPost.copy(post = newPost)
            } else {
                elementAndPost
            }
        }
    }

    /**
     * When templateInfo is null, nothing is shared. Otherwise the share runs in a coroutine
     * launched on the given scope, which defaults to viewModelScope.
     */
    fun shareToPlatform(platformId: String, scope: CoroutineScope = viewModelScope, context: Context, activity: Activity) {
        // Build the share content from the template and share it to the chosen platform
        templateInfo?.let { template ->
            val content = ShareContent(
                title = template.name,
                description = template.placeholder ?: "",
                imageUrl = template.thumbnail.image,
                url = "https://share.example/template2d?uid=${template.uid}",
                platformId = template.uid
            )
            // 在协程中处理具体的分享逻辑
            scope.launch {
                // Each known platform id runs one ShareUtils call on Dispatchers.IO; any other id
                // makes no call.
                val result = when (platformId) {
                    "wechat" -> withContext(Dispatchers.IO) { shareUtils.shareToWechatSession(content) }
                    "moments" -> withContext(Dispatchers.IO) { shareUtils.shareToWechatTimeline(content) }
                    "qq" -> withContext(Dispatchers.IO) { shareUtils.shareToQQ(content, context, activity) }
                    "qzone" -> withContext(Dispatchers.IO) { shareUtils.shareToQQZone(content, context, activity) }
                    "redbook" -> withContext(Dispatchers.IO) { shareUtils.shareToRedbook(content) }
                    else -> null
                }
            }
        }
        // Runs at once, without waiting for the launched share and even when templateInfo is null,
        // so the sheet always closes.
        hideShareSheet()
    }
    // Global running state for currently displayed post
    private val postLatestState = mutableMapOf<String, MutableState<PostModel>>()

    /**
     * getOrPut seeds the state only on the first request for a uid. Later calls return that same
     * state and ignore the post passed in, so newer data must arrive through updatePostGlobal. No
     * method here removes entries from the map.
     */
    fun getLatestPostState(originalPost: PostModel): MutableState<PostModel> {
        val postId = originalPost.uid
        return postLatestState.getOrPut(postId) {
            mutableStateOf(originalPost)
        }
    }

    /**
     * Updates only a uid that getLatestPostState has already registered; an unknown uid adds no
     * entry and changes nothing.
     */
    fun updatePostGlobal(post: PostModel) {
        postLatestState[post.uid]?.value = post
    }

    fun applyCollectUpdatesFromShared(mutationViewModel: MutationViewModel) {

    }

    fun applyLikeUpdatesFromShared(mutationViewModel: MutationViewModel) {

    }

    fun applyContentUpdatesFromShared(mutationViewModel: MutationViewModel) {

    }

    fun applyFollowUpdatesFromShared(mutationViewModel: MutationViewModel) {

    }
}
