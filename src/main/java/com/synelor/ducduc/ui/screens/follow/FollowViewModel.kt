/*
 * Holds the paged fans and follows lists of one user, together with the follow and unfollow call.
 * initData is the only loader. For each list it blocks overlapping requests and requests past the
 * end, works out the page from the current list size, drops rows whose userId is already present,
 * and records the total and the end flag. The fetching and end flags have private setters, so only
 * this class changes them, while the totals are public so the follow actions can adjust them.
 * Every field is Compose snapshot state, so screens recompose when any of them changes.
 */
package com.synelor.ducduc.ui.screens.follow

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import com.synelor.ducduc.domain.FollowModel
import com.synelor.ducduc.network.model.UserModel
import com.synelor.ducduc.network.request.FollowUserRequest
import com.synelor.ducduc.repository.UsersRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Used both as the request size and to derive the next page index from the list length.
 */
private const val PAGE_SIZE = 20

/** 列表中一行的可变显示状态：是否互关、是否关注，以及对应的原始数据 */
class MemoryFollowItem(
    val user: UserModel,
    val mutual: MutableState<Boolean>,
    val timestamp: Long,
    val showFollowing: Boolean,
    val following: MutableState<Boolean>,
    val model: FollowModel,
)

/**
 * 我的粉丝 / 我的关注列表，按页加载。
 */
@HiltViewModel
class FollowViewModel @Inject constructor(
    private val usersRepository: UsersRepository
) : ViewModel() {

    val fans: SnapshotStateList<FollowModel> = mutableStateListOf()
    val follows: SnapshotStateList<FollowModel> = mutableStateListOf()

    /**
     * Stays null until the first successful response. Callers adjust it only while it is non-null.
     */
    var fansTotal by mutableStateOf<Int?>(null)
    var followsTotal by mutableStateOf<Int?>(null)

    var fansFetching by mutableStateOf(false)
        private set
    var followFetching by mutableStateOf(false)
        private set

    var fansFetchedEnd by mutableStateOf(false)
        private set
    var followsFetchedEnd by mutableStateOf(false)
        private set

    /**
     * type is "fans" or "follows". With loadMore the next page is appended; without it the list
     * is reloaded from the first page.
     */
    suspend fun initData(userId: String?, type: String, loadMore: Boolean = false) {
        val isFans = type == "fans"
        val list = if (isFans) fans else follows
        // A request already running for the same list turns this call into a no-op. The two lists
        // have separate flags, so fans and follows can load at the same time.
        if (if (isFans) fansFetching else followFetching) return
        if (loadMore && (if (isFans) fansFetchedEnd else followsFetchedEnd)) return
        setFetching(isFans, true)
        try {
            // 页码从 0 开始
            val page = if (loadMore) list.size / PAGE_SIZE else 0
            val response = withContext(Dispatchers.IO) {
                usersRepository.getFollowedUsers(userId, if (isFans) "fans" else "follows", page, PAGE_SIZE)
            } ?: return
            if (!loadMore) {
                // The list is cleared only after a response arrives, so a failed refresh keeps the
                // old rows.
                list.clear()
            }
            val knownIds = list.map { it.user.userId }.toSet()
            // Rows whose userId is already in the list are skipped, so a page that overlaps loaded
            // data adds no duplicates.
            list.addAll(response.list.filter { it.user.userId !in knownIds })
            // The end is reached on a short page or when the list holds at least total rows. For
            // example, a full page of 20 with a total of 20 also ends paging.
            val end = response.list.size < PAGE_SIZE || list.size >= response.total
            if (isFans) {
                fansTotal = response.total
                fansFetchedEnd = end
            } else {
                followsTotal = response.total
                followsFetchedEnd = end
            }
        } finally {
            setFetching(isFans, false)
        }
    }

    /** 关注 / 取消关注用户，成功返回 true */
    suspend fun followUser(userId: String, follow: Boolean): Boolean {
        val result = withContext(Dispatchers.IO) {
            usersRepository.followUser(FollowUserRequest(userId = userId, unfollow = !follow))
        }
        // Only a result of 1 counts as success, and any other value returns false.
        return result == 1
    }

    private fun setFetching(isFans: Boolean, fetching: Boolean) {
        if (isFans) fansFetching = fetching else followFetching = fetching
    }
}
