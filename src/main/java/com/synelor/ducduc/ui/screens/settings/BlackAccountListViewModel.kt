/*
 * Keeps the list of blocked accounts as observable Compose state, loading it in pages of
 * PAGE_SIZE. refresh replaces the list with page 0, loadMore appends the next page, and
 * deleteDislikedUser unblocks an account and removes it locally. Both loaders run the repository
 * call on the IO dispatcher, and their flags keep each loader from starting twice at once.
 * loadMore also refuses to run while a refresh is in progress or when no more pages are expected.
 */
package com.synelor.ducduc.ui.screens.settings

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import com.synelor.ducduc.network.model.UserModel
import com.synelor.ducduc.repository.UsersRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A page shorter than this marks the end of the list.
 */
private const val PAGE_SIZE = 20

/**
 * 黑名单（已拉黑的账号），分页加载，可解除拉黑。
 */
@HiltViewModel
class BlackAccountListViewModel @Inject constructor(
    private val usersRepository: UsersRepository
) : ViewModel() {

    val dislikeUsers: SnapshotStateList<UserModel> = mutableStateListOf()

    /** 等待确认解除拉黑的账号 */
    var deleteTarget by mutableStateOf<UserModel?>(null)

    var isFetching by mutableStateOf(false)
        private set

    var isLoadingMore by mutableStateOf(false)
        private set

    var hasMoreUsers by mutableStateOf(true)
        private set

    /** 首次加载完成前为 true */
    var isInitialLoading by mutableStateOf(true)

    /** 最近一次加载失败 */
    var loadError by mutableStateOf(false)
        private set

    /** 已加载的最后一页（页码从 0 开始） */
    private var pageNumber = 0

    fun refresh(scope: CoroutineScope) {
        // A second call is ignored while a refresh is running.
        if (isFetching) return
        isFetching = true
        scope.launch {
            try {
                // Page 0 is always requested. A null result counts as a failure, leaves the
                // current list in place and sets loadError.
                val users = withContext(Dispatchers.IO) { usersRepository.getDislikedUsers(0, PAGE_SIZE) }
                loadError = users == null
                if (users != null) {
                    dislikeUsers.clear()
                    dislikeUsers.addAll(users)
                    pageNumber = 0
                    // For example, 20 results keep hasMoreUsers true, while 13 set it to false so
                    // loadMore stops requesting.
                    hasMoreUsers = users.size >= PAGE_SIZE
                }
            } finally {
                // The finally block clears the flags even if the call throws. isInitialLoading is
                // cleared after the first attempt whether it succeeded or failed.
                isFetching = false
                isInitialLoading = false
            }
        }
    }

    fun loadMore(scope: CoroutineScope) {
        // loadMore will not overlap a refresh, another loadMore, or a list already known to be
        // complete.
        if (isFetching || isLoadingMore || !hasMoreUsers) return
        isLoadingMore = true
        scope.launch {
            try {
                val page = pageNumber + 1
                val users = withContext(Dispatchers.IO) { usersRepository.getDislikedUsers(page, PAGE_SIZE) }
                loadError = users == null
                // The result is applied only if pageNumber has not moved since the request was
                // made. This check keeps a stale page from being added after the list has been
                // reset.
                if (users != null && page == pageNumber + 1) {
                    val known = dislikeUsers.map { it.userId }.toSet()
                    // Accounts already in the list are skipped by userId, so overlapping pages do
                    // not create duplicate rows.
                    dislikeUsers.addAll(users.filter { it.userId !in known })
                    pageNumber += 1
                    hasMoreUsers = users.size >= PAGE_SIZE
                }
            } finally {
                isLoadingMore = false
            }
        }
    }

    /** 解除拉黑，成功后从列表移除 */
    suspend fun deleteDislikedUser(userId: String): Boolean {
        // The local row is removed only when the repository reports success. On failure the list
        // is left unchanged.
        val success = withContext(Dispatchers.IO) { usersRepository.deleteDislikedUser(userId) }
        if (success) {
            dislikeUsers.removeAll { it.userId == userId }
        }
        return success
    }
}
