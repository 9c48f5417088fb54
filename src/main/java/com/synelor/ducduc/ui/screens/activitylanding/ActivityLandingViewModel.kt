/*
 * Loads the latest playground entries for one activity stage, one page at a time. init resets all
 * state and loads page 1. loadMoreLatest appends the next page, guarded by a loading flag, a
 * has-more flag and the current stage id. A generation counter makes a response that arrives after
 * a newer init get dropped, and keeps its finally block from touching the newer load's loading
 * flag. deletePlayground removes an entry from the list once the server reports success.
 */
package com.synelor.ducduc.ui.screens.activitylanding

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import com.synelor.ducduc.R
import com.synelor.ducduc.network.request.ActivityInvitationPlaygroundRequest
import com.synelor.ducduc.network.response.ActivityInvitationPlayground
import com.synelor.ducduc.repository.PostsRepository
import com.synelor.ducduc.ui.Toaster
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Used both as the request size and as the full-page threshold in the has-more check.
 */
private const val PAGE_SIZE = 20

/**
 * 活动落地页：某个活动关卡下最新参与的作品，按页加载。
 */
@HiltViewModel
class ActivityLandingViewModel @Inject constructor(
    private val postsRepository: PostsRepository,
    private val toaster: Toaster,
) : ViewModel() {

    val latestPlaygrounds: SnapshotStateList<ActivityInvitationPlayground> = mutableStateListOf()

    var isLoadingMoreLatest by mutableStateOf(false)
        private set

    var hasMoreLatest by mutableStateOf(true)
        private set

    private var stageId: String? = null

    /**
     * Incremented by each init. A load compares its captured value with this one before writing
     * any results.
     */
    private var loadGeneration = 0

    /**
     * Pages are 1-based. This only advances after a current, non-null response.
     */
    private var nextLatestPage = 1

    /** 进入（或切换到）某个关卡时从第一页重新加载 */
    suspend fun init(stageId: String) {
        this.stageId = stageId
        // The generation is bumped before the list is cleared. A load still in flight from the
        // previous init then sees the mismatch, drops its result and leaves the loading flag
        // alone.
        loadGeneration++
        isLoadingMoreLatest = false
        nextLatestPage = 1
        latestPlaygrounds.clear()
        hasMoreLatest = true
        loadMoreLatest(stageId)
    }

    suspend fun loadMoreLatest(stageId: String) {
        // A call for any stage other than the one init last set does nothing.
        if (isLoadingMoreLatest || !hasMoreLatest || stageId != this.stageId) return
        val generation = loadGeneration
        isLoadingMoreLatest = true
        try {
            val page = nextLatestPage
            // A null response returns through the finally block: the flag is cleared, while page
            // and hasMore are unchanged. The next trigger therefore asks for the same page again.
            val response = withContext(Dispatchers.IO) {
                postsRepository.getActivityInvitationPlaygrounds(
                    ActivityInvitationPlaygroundRequest(stageId, page, PAGE_SIZE)
                )
            } ?: return
            if (generation != loadGeneration) return
            nextLatestPage = page + 1
            // Entries whose uid is already listed are skipped, so overlapping pages do not
            // duplicate rows.
            val loadedIds = latestPlaygrounds.map { it.uid }.toSet()
            latestPlaygrounds.addAll(response.list.filter { it.uid !in loadedIds })
            // Example with total 45: pages of 20 bring the list to 20 and then 40, and hasMore
            // stays true. Page 3 returns 5 entries, which is under 20, so hasMore becomes false. A
            // full page that brings the list up to total also ends paging.
            hasMoreLatest = response.list.size >= PAGE_SIZE && latestPlaygrounds.size < response.total
        } finally {
            if (generation == loadGeneration) isLoadingMoreLatest = false
        }
    }

    /** 删除自己的一条参与记录，成功后从列表移除 */
    suspend fun deletePlayground(item: ActivityInvitationPlayground): Boolean {
        // The request runs on IO. remove(item) drops the first element equal to item.
        val success = withContext(Dispatchers.IO) { postsRepository.deletePlayground(item.uid) }
        if (success) {
            latestPlaygrounds.remove(item)
            toaster.toast(R.string.delete_success)
        } else {
            toaster.toast(R.string.delete_failure)
        }
        return success
    }
}
