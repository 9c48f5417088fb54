/*
 * Holds the recommendation feed's state for a set of tabs fetched at start-up and runs the
 * play-activity invitation, sharing and group-photo calls. Per-tab lists, paging flags, cursors
 * and page indexes sit in parallel snapshot maps keyed by each tab's value, all seeded together in
 * init before the tabs are published to recommendTabs. switchTab, loadPosts and loadMorePosts all
 * end in loadRecommendTabItems, which refuses to start while that tab is fetching or while
 * initialized is not 2. Like, follow, collect, comment and content changes are written into every
 * tab's list, not only the visible one, so switching tabs shows consistent posts.
 */
package com.synelor.ducduc.ui.screens.recommend

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope

import com.synelor.ducduc.database.AppDatabase
import com.synelor.ducduc.database.entity.CommunityPagination
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.model.ShareContent
import com.synelor.ducduc.network.model.ShareUtils
import com.synelor.ducduc.network.request.GroupPhotoRequest
import com.synelor.ducduc.network.request.SendPlayActivityInvitationRequest
import com.synelor.ducduc.network.request.UserInput
import com.synelor.ducduc.network.response.InviteCodeResultResponse
import com.synelor.ducduc.network.response.PlayActivityInvitation
import com.synelor.ducduc.network.response.PlayContent
import com.synelor.ducduc.network.response.PostsRecommendItem
import com.synelor.ducduc.repository.ActivityRepository
import com.synelor.ducduc.repository.PostsRepository
import com.synelor.ducduc.repository.SearchRepository
import com.synelor.ducduc.repository.UsersRepository
import com.synelor.ducduc.track.ReportSwitchTab
import com.synelor.ducduc.track.reportClickRecommendTab
import com.synelor.ducduc.ui.BasePostViewModel
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.Toaster
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import com.synelor.ducduc.ui.utils.update.PostCollectUtils
import com.synelor.ducduc.ui.utils.update.PostCommentUtils
import com.synelor.ducduc.ui.utils.update.PostContentUtils
import com.synelor.ducduc.ui.utils.update.PostLikeUtils
import com.synelor.ducduc.utils.UserFollowUtils

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class RecommendViewModel @Inject constructor(
    postsRepository: PostsRepository,
    private val userRepository: UsersRepository,
    val searchRepository: SearchRepository,
    private val database: AppDatabase,
    toaster: Toaster,
    shareUtils: ShareUtils,
    private val activityRepository: ActivityRepository,
) : BasePostViewModel(postsRepository, userRepository, shareUtils, toaster) {
    
    /**
     * Start of the stay on the current tab; switchTab reports the time since this value when the
     * tab changes and then resets it.
     */
    var lastStayInTimeStamp by mutableStateOf(System.currentTimeMillis())

    /**
     * Each tab's posts, replaced as a whole list on every change so snapshot readers see a new
     * value rather than an in-place edit.
     */
    val dynamicTabsData = mutableStateMapOf<String, List<PostsRecommendItem>>()
    /**
     * Treated as true when a tab has no entry, so an unknown tab is never reported as exhausted.
     */
    val dynamicTabsHasMore = mutableStateMapOf<String, Boolean>()
    val dynamicTabsIsLoading = mutableStateMapOf<String, Boolean>()
    val dynamicTabsIsFetching = mutableStateMapOf<String, Boolean>()
    val dynamicTabsCursor = mutableStateMapOf<String, Long>()
    val dynamicTabsPageIndex = mutableStateMapOf<String, Int>()
    /**
     * Restored from the stored pagination record by loadPaginationState and nulled by
     * clearPaginationState.
     */
    var deviceId by mutableStateOf<String?>(null)
    val recommendTabs = mutableStateListOf<RecommendTabItem>()

    val tabScrollStatesMap = mutableStateMapOf<String, LazyStaggeredGridState>()
    
    var selectedTabIndex by mutableIntStateOf(0)
    
    var currentTab by mutableStateOf<RecommendTabItem?>(null)

    /**
     * Keyed by section fakeId alone, not by tab, so two tabs sharing a fakeId share one selected
     * index.
     */
    val recommendSectionSelectedItemIndexMap = mutableStateMapOf<String, Int>()
    /**
     * Per tab, the fakeIds whose selected index was changed through updateSelectedItemIndex;
     * emptied for all tabs by clearPaginationState.
     */
    val updatedSectionsByTab = mutableStateMapOf<String, MutableSet<String>>()

    /**
     * Like the selected-index map, keyed only by fakeId, with 0 returned for unseen ids.
     */
    val recommendSectionLoadedExtraIdIndexMap = mutableStateMapOf<String, Int>()
    val updatedLoadedSectionsByTab = mutableStateMapOf<String, MutableSet<String>>()

    var uploadedImagePath by mutableStateOf<String?>(null)
    var activityBgBitmap: Bitmap? by mutableStateOf(null)
    /**
     * Both share methods set this to false when they finish, whether or not sharing was started.
     */
    var showActivityTaskSheet by mutableStateOf(false)
    var userImage by mutableStateOf<String?>(null)
    var inviterLocalUri by mutableStateOf<Uri?>(null)


    var curImageSource by mutableStateOf<String?>(null)
    var curPlayActivityContent by mutableStateOf<PlayContent?>(null)
    var curPlayingActivityInvitation by mutableStateOf<PlayActivityInvitation?>(null)
    /**
     * Read by shareActivityToPlatform, which needs it together with curPlayActivityContent to
     * build a share.
     */
    var latestInvitation by mutableStateOf<PlayActivityInvitation?>(null)

    /** 当前玩法活动的 id：正在参与的邀请的剧本优先，否则取选中的活动内容 */
    val activityId: String?
        get() = curPlayingActivityInvitation?.script?.uid ?: curPlayActivityContent?.uid

    var isShowNoFollowWhenDataEmpty by mutableStateOf(false)

    /**
     * Starts at 0; loadPaginationState sets it to 1, and loadRecommendTabItems only proceeds when
     * it equals 2.
     */
    var initialized by mutableIntStateOf(0)
    var isPublishing by mutableStateOf(false)
    var isProcessing by mutableStateOf(false)

    /**
     * A null tab response leaves recommendTabs empty, so switchTab and the current-tab getters
     * then do nothing or return their defaults.
     */
    init {
        viewModelScope.launch {
            val tabs = searchRepository.getRecommendTabs()
            val labels  = if (tabs != null) {
              tabs.map {
                  RecommendTabItem(
                      it.label,
                      it.code,
                      it.code,
                      it.pullType,
                      it.defaultTab
                  )
              }
            } else {
                listOf()
            }
            // Every per-tab map gets its entry before the tab is added to recommendTabs, so a tab
            // visible to the UI always has a list, a hasMore of true and a fetching flag of false.
            labels.forEach {
                dynamicTabsData[it.value] = emptyList()
                dynamicTabsHasMore[it.value] = true
                dynamicTabsIsLoading[it.value] = false
                dynamicTabsIsFetching[it.value] = false
                dynamicTabsPageIndex[it.value] = 0
                updatedSectionsByTab[it.value] = mutableSetOf()
                updatedLoadedSectionsByTab[it.value] = mutableSetOf()
            }
            recommendTabs.addAll(labels)

            // Runs after the tabs are published; the pagination load is launched separately and
            // does not hold up the tab list.
            loadPaginationState()
        }
    }
    
    override fun onCleared() {
        super.onCleared()
    }
    
    fun isFetching(): Boolean {
        // False when no tab is selected or the tab has no entry.
        return currentTab?.let { dynamicTabsIsFetching[it.value] } ?: false
    }

    /**
     * Each tab's list is passed through the shared content updates and written back, so tabs not
     * on screen pick up edits too.
     */
    fun applyContentUpdatesFromShared(mutationViewModel: MutationViewModel) {
        dynamicTabsData.keys.forEach { tabValue ->
            val currentPosts = dynamicTabsData[tabValue] ?: emptyList()
            dynamicTabsData[tabValue] = PostContentUtils.applyContentUpdatesToRecommendItem(
                currentPosts,
                mutationViewModel.contentUpdatedPosts
            )
        }
    }

    fun applyLikeUpdatesFromShared(mutationViewModel: MutationViewModel) {
        dynamicTabsData.keys.forEach { tabValue ->
            val currentPosts = dynamicTabsData[tabValue] ?: emptyList()
            dynamicTabsData[tabValue] = PostLikeUtils.applyLikeUpdatesToRecommendItem(
                currentPosts,
                mutationViewModel.likeUpdatedPosts
            )
        }
    }

    fun applyFollowUpdatesFromShared(mutationViewModel: MutationViewModel) {
        dynamicTabsData.keys.forEach { tabValue ->
            val currentPosts = dynamicTabsData[tabValue] ?: emptyList()
            dynamicTabsData[tabValue] = UserFollowUtils.applyFollowUpdatesToRecommendItems(
                currentPosts,
                mutationViewModel.followUpdatedUsers
            )
        }
    }

    fun applyCollectUpdatesFromShared(mutationViewModel: MutationViewModel) {
        dynamicTabsData.keys.forEach { tabValue ->
            val currentPosts = dynamicTabsData[tabValue] ?: emptyList()
            dynamicTabsData[tabValue] = PostCollectUtils.applyCollectUpdatesToRecommendItems(
                currentPosts,
                mutationViewModel.collectUpdatedPosts
            )
        }
    }

    fun applyCommentUpdatesFromShared(mutationViewModel: MutationViewModel) {
        // Indexed by postId for lookup; if two updates share a postId, the later one in the list
        // wins.
        val updatedMap = mutationViewModel.commentUpdatedPosts.associateBy { it.postId }
        dynamicTabsData.keys.forEach { tabValue ->
            val currentPosts = dynamicTabsData[tabValue] ?: emptyList()
            dynamicTabsData[tabValue] = PostCommentUtils.applyCommentUpdatesToRecommendItem(
                currentPosts,
                updatedMap
            )
        }
    }

    fun getLoadedExtraIdIndex(fakeId: String): Int {
        return recommendSectionLoadedExtraIdIndexMap[fakeId] ?: 0
    }

    /**
     * A null tab drops the call entirely: neither the index nor the tab's record is written.
     */
    fun updateLoadedExtraIdIndex(tab: String?, fakeId: String, newIndex: Int) {
        if (tab == null) {
            return
        }
        recommendSectionLoadedExtraIdIndexMap[fakeId] = newIndex
        updatedLoadedSectionsByTab.getOrPut(tab) { mutableSetOf() }.add(fakeId)
    }

    fun getSelectedItemIndex(fakeId: String): Int {
        return recommendSectionSelectedItemIndexMap[fakeId] ?: 0
    }

    /**
     * The index is always stored, but it is only recorded under a tab when currentTab is set.
     */
    fun updateSelectedItemIndex(fakeId: String, newIndex: Int) {
        recommendSectionSelectedItemIndexMap[fakeId] = newIndex
        currentTab?.value?.let { tab ->
            updatedSectionsByTab.getOrPut(tab) { mutableSetOf() }.add(fakeId)
        }
    }

    /**
     * Appends newPosts to the members of the one catalogue whose fakeId matches; for example
     * members [a, b] plus [c] become [a, b, c], with no de-duplication. Other posts pass through
     * unchanged, and an unknown tab is written back as an empty list.
     */
    fun updateSectionMembers(tab: String, fakeId: String, newPosts: List<PostModel>) {
        val currentPosts = dynamicTabsData[tab] ?: emptyList()
        val updatedPosts = currentPosts.map { post ->
            val catalogue = post.updateCatalogueContent
            if (catalogue != null && catalogue.fakeId == fakeId) {
                val mergedMembers = catalogue.members + newPosts
                post.copy(
                    content = catalogue.copy(members = mergedMembers)
                )
            } else {
                post
            }
        }
        dynamicTabsData[tab] = updatedPosts
    }

    override suspend fun likePostOrComment(
        uid: String?,
        entryPostId: String?,
        currLikeNum: Int,
        isLike: Boolean,
        onLikeResult: ((isLike: Boolean, likeNum: Long) -> Unit)?,
        mutationViewModel: MutationViewModel?,
        isTypeComment: Boolean,
        parentPostId: String?
    ) {
        // The caller's callback is wrapped so that, whenever the base class reports a result,
        // every tab's list is patched with the new like count before the caller is told.
        super.likePostOrComment(
            uid,
            entryPostId,
            currLikeNum,
            isLike,
            { isLike, likeNum ->
                dynamicTabsData.keys.forEach { tabValue ->
                    val currentPosts = dynamicTabsData[tabValue] ?: emptyList()
                    dynamicTabsData[tabValue] = PostLikeUtils.updatePostsRecommendList(
                        currentPosts,
                        uid ?: "",
                        likeNum,
                        "Like",
                        isLike
                    )
                }
                onLikeResult?.invoke(isLike, likeNum)
            },
            mutationViewModel,
            isTypeComment,
            parentPostId
        )
    }

    override suspend fun followUser(
        userId: String?,
        follow: Boolean,
        uid: String?,
        mutationViewModel: MutationViewModel?
    ): Int {
        val result = super.followUser(userId, follow, uid, mutationViewModel)
        // Lists are only patched when the base call returns 1; any other result is passed back
        // untouched.
        if (result == 1) {
            dynamicTabsData.keys.forEach { tabValue ->
                val currentPosts = dynamicTabsData[tabValue] ?: emptyList()
                dynamicTabsData[tabValue] = UserFollowUtils.updatePostsRecommendList(
                    currentPosts,
                    userId ?: "",
                    follow
                )
            }
        }
        return result
    }

    fun getCurrentTabPosts(): List<PostsRecommendItem> {
        return currentTab?.let { dynamicTabsData[it.value] } ?: emptyList()
    }

    fun getCurrentTabLoadingMore(): Boolean {
        return currentTab?.let { dynamicTabsIsLoading[it.value] } ?: false
    }


    fun getCurrentTabHasMore(): Boolean {
        // Defaults to true so a missing tab or entry does not block the UI from asking for more;
        // the load guard decides whether anything is fetched.
        return currentTab?.let { dynamicTabsHasMore[it.value] } ?: true
    }
    
    fun getDynamicTabPosts(tabValue: String): List<PostsRecommendItem> {
        return dynamicTabsData[tabValue] ?: emptyList()
    }
    
    fun getDynamicTabLoadingMore(tabValue: String): Boolean {
        return dynamicTabsIsLoading[tabValue] ?: false
    }
    
    fun getDynamicTabHasMore(tabValue: String): Boolean {
        return dynamicTabsHasMore[tabValue] ?: true
    }
    
    /**
     * Does nothing when no tab is selected; refresh defaults to true, unlike loadMorePosts.
     */
    fun loadPosts(refresh: Boolean = true, scope: CoroutineScope = viewModelScope, refreshState: UltraSwipeRefreshState? = null) {
        currentTab?.let { tab ->
            loadRecommendTabItems(tab, refresh, scope, refreshState)
        }
    }
    
    fun loadMorePosts(scope: CoroutineScope = viewModelScope) {
        currentTab?.let { tab ->
            loadRecommendTabItems(tab, false, scope, null)
        }
    }
    
    // 加载保存的分页状态（支持协程上下文）
    private fun loadPaginationState(scope: CoroutineScope = viewModelScope) {
        // The finally block moves initialized to 1 whether the record was found, missing or failed
        // to load.
        scope.launch {
            try {
                val pagination = database.communityPaginationDao().getPagination()
                if (pagination != null) {
                    deviceId = pagination.deviceId
                }
            } catch (e: Exception) {
                Log.e("recommend", "加载分页状态失败", e)
            } finally {
                initialized = 1
            }
        }
    }
    
    // 保存分页状态（支持协程上下文）
    internal fun savePaginationState(scope: CoroutineScope = viewModelScope) {
        scope.launch {
            try {
                // Always built with 1 as its first argument and the current deviceId; failures are
                // logged and not passed on.
                val pagination = CommunityPagination(1, deviceId)
                database.communityPaginationDao().savePagination(pagination)
            } catch (e: Exception) {
                Log.e("recommend", "保存分页状态失败", e)
            }
        }
    }
    
    // 清除分页状态（支持协程上下文）
    fun clearPaginationState(scope: CoroutineScope = viewModelScope) {
        // Clears the stored record, deviceId and both section-tracking maps, but leaves the tab
        // lists and the index maps as they are.
        scope.launch {
            try {
                database.communityPaginationDao().clearAll()
                deviceId = null
                updatedSectionsByTab.clear()
                updatedLoadedSectionsByTab.clear()
            } catch (e: Exception) {
                Log.e("recommend", "清除分页状态失败", e)
            }
        }
    }
    
    // 重置并重新刷新
    fun resetAndRefresh() {
        // The clear is launched, not awaited, so loadPosts starts without waiting for it to
        // finish.
        clearPaginationState()
        loadPosts(true)
    }
    
    private fun loadRecommendTabItems(
        tab: RecommendTabItem,
        refresh: Boolean = true,
        scope: CoroutineScope = viewModelScope,
        refreshState: UltraSwipeRefreshState? = null
    ) {
        val tabValue = tab.value
        Log.e("switchTab", "loadRecommendTabItems    tabCode: $tabValue")
        val pullType = tab.pullType
        
        val isFetching = dynamicTabsIsFetching[tabValue] ?: false
        // The page index is read now and passed by value, so the coroutine works with the index as
        // it stood at this call.
        val pageIndex = dynamicTabsPageIndex[tabValue] ?: 0
        
        // One load per tab at a time, and none until initialized reaches 2; a skipped call is
        // dropped, not queued.
        if (isFetching || initialized != 2) {
            return
        }

        scope.launch { loadRecommendTabItemsCoroutine(refresh, refreshState, this@RecommendViewModel, tabValue, pullType, pageIndex) }
    }
    
    /**
     * Indexes at or beyond the tab count are ignored.
     */
    fun switchTab(index: Int, scope: CoroutineScope = viewModelScope, refreshState: UltraSwipeRefreshState? = null) {
        if (index < recommendTabs.size) {
            val now = System.currentTimeMillis()
            if (index != selectedTabIndex) {
                // Sends the previous and new tab ids with the stay time in seconds; a stay that
                // began 12,500 ms ago is reported as 12.5.
                ReportSwitchTab(recommendTabs[selectedTabIndex].id, recommendTabs[index].id, "home", (now - lastStayInTimeStamp) / 1000f)
            }
            // Reset even when the same tab is selected again, so re-selecting restarts the timer
            // without a report.
            lastStayInTimeStamp = now
            
            currentTab = recommendTabs[index]
            selectedTabIndex = index
            val tab = recommendTabs[index]
            Log.e("switchTab", "tab: $tab")
            val currentPosts = dynamicTabsData[tab.value] ?: emptyList()
            Log.e("switchTab", "currentPosts: $currentPosts")
            val isFetching = dynamicTabsIsFetching[tab.value] ?: false
            // Only an empty, idle tab triggers a click report and a refresh; returning to a loaded
            // tab keeps its existing list.
            if (currentPosts.isEmpty() && !isFetching) {
                reportClickRecommendTab(tab.title)
                loadRecommendTabItems(tab, true, scope, refreshState)
            }
        }
    }

    fun shareActivityToPlatformV2(
        userName: String,
        playName: String,
        code: String,
        platformId: String,
        thumbnail: String,
        stageId: String,
        scope: CoroutineScope = viewModelScope,
        context: Context,
        activity: Activity
    ) {
        // All share fields come from the arguments; the invite code is used both in the
        // description and in the link.
        val shareContent = ShareContent(
            title = "@${userName} 正在邀请你一起玩【${playName}】",
            description = "邀请码：${code}",
            imagePath = thumbnail,
            jumpUrl = "https://invite.example/activity2d?uid=${code}&stageId=${stageId}"
        )
        scope.launch { shareActivityToPlatformV2Coroutine(platformId, context, this@RecommendViewModel, shareContent, activity) }
        // The sheet is closed right after the launch, without waiting for the share to finish.
        showActivityTaskSheet = false
    }

    fun shareActivityToPlatform(
      userName: String,
      platformId: String,
      scope: CoroutineScope = viewModelScope,
      context: Context,
      activity: Activity
    ) {
        // Both fields are copied to locals so the null checks hold for the rest of the branch.
        val playActivityContent = curPlayActivityContent
        val invitation = latestInvitation
        
        if (playActivityContent != null && invitation != null) {
            val shareTitle = "@${userName} 正在邀请你一起玩【${playActivityContent.name}】"
            val shareContent = "邀请码：${invitation.inviteCode}"
            // Image falls back from the v2 thumbnail to the v2 dialog cover and then to the plain
            // cover.
            val shareImage = playActivityContent.style?.v2?.thumbnail ?: playActivityContent.style?.v2?.dialogCover ?: playActivityContent.cover
            val shareUrl = "https://invite.example/activity2d?uid=${invitation.inviteCode}&stageId=${invitation.stageId}"
            
            val share = ShareContent(
                title = shareTitle,
                description = shareContent,
                imagePath = shareImage,
                jumpUrl = shareUrl
            )
            scope.launch { shareActivityToPlatformCoroutine(platformId, this@RecommendViewModel, share, context, activity) }
        } else {
            // The missing activity content is reported first, before a missing invitation.
            if (curPlayActivityContent == null) {
                toaster.toast("无效的活动")
            } else if (latestInvitation == null) {
                toaster.toast("无法获取分享码")
            } else {
                toaster.toast("无分享内容")
            }
        }
        showActivityTaskSheet = false
    }
    
/**
 * Runs the request on the IO dispatcher, wrapping img in UserInput and passing half through
 * unchanged, null included.
 */
suspend fun sendPlayActivityInvitation(
        uid: String,
        img: String,
        half: Boolean? = null
    ): PlayActivityInvitation? {
        return withContext(Dispatchers.IO) {
            activityRepository.sendPlayActivityInvitation(
                SendPlayActivityInvitationRequest(
                    uid,
                    UserInput(img),
                    half
                )
            )
        }
    }


    /**
     * A non-null response clears the selected activity content and stores the invitation, so
     * activityId then comes from that invitation's script; a null response changes nothing.
     */
    suspend fun getPlayingActivityInvitation(code: String): PlayActivityInvitation? {
        return withContext(Dispatchers.IO) {
            val response = activityRepository.getPlayActivityInvitation(code)
            if (response != null) {
                curPlayActivityContent = null
                curPlayingActivityInvitation = response
            }
            response
        }
    }

    /**
     * Returns the repository result as is, fetched on the IO dispatcher.
     */
    suspend fun getInviteCodeResult(code: String): InviteCodeResultResponse? {
        return withContext(Dispatchers.IO) {
            activityRepository.getInviteCodeResult(code)
        }
    }

    suspend fun groupPhoto(stageId: String, path: String, manual: Boolean? = null): Boolean {
        // Checked and set on the calling thread before switching to IO, so the flag guards calls
        // made one after another. False is returned while busy, on an exception, or when the
        // response is anything but exactly true (null included).
        if (isPublishing) return false
        isPublishing = true
        return try {
            withContext(Dispatchers.IO) {
                try {
                    val res = activityRepository.groupPhoto(GroupPhotoRequest(stageId, UserInput(path), manual))
                    res == true
                } catch (e: Exception) {
                    false
                }
            }
        } finally {
            isPublishing = false
        }
    }
    
    
}
