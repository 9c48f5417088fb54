/*
 * Keeps the currency history list and its paging state as Compose state, so composables reading
 * them recompose on change. getHistory suspends and runs the repository call on the IO dispatcher.
 * Each answer either replaces the list on refresh or appends a page, then stores hasMore and the
 * next cursor for the following load-more call.
 */
package com.synelor.ducduc.ui.screens.currency

import androidx.compose.runtime.getValue
import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel

import com.synelor.ducduc.network.response.CurrencyHistoryItem
import com.synelor.ducduc.network.response.CurrencyHistoryResponse
import com.synelor.ducduc.repository.UsersRepository

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@HiltViewModel
class CurrencyViewModel @Inject constructor(
    private val usersRepository: UsersRepository,
) : ViewModel() {
    /* ---- ui-state ---- */
    var isFetching by mutableStateOf(false)
    var isLoadingMore by mutableStateOf(false)
    var history by mutableStateOf<List<CurrencyHistoryItem>>(emptyList())
    var hasMore   by mutableStateOf(false)
    /**
     * A refresh resets this to 0 before the request, so it stays 0 if no answer arrives.
     */
    private var lastIndex   by mutableIntStateOf(0)
    /**
     * Null until the first answer, so a load-more before any answer sends a null cursor, like a
     * refresh.
     */
    private var lastCursor  by mutableStateOf<Int?>(null)

    suspend fun getHistory(isRefresh: Boolean): Unit = withContext(Dispatchers.IO) {
        if (isRefresh) {
            lastIndex = 0
        }
        // A refresh fetches the first page. The list shown and its cursor stay until an answer
        // replaces them, so a failed request keeps them.
        when (val res = usersRepository.getCurrencyHistory(cursor = if (isRefresh) null else lastCursor)) {
            is CurrencyHistoryResponse -> {
                history = if (isRefresh) res.items else history + res.items
                hasMore = res.hasMore
                lastCursor = res.nextCursor
                // Holds the 1-based position of the first item of the newest page. With 20 items
                // shown and 10 appended, the size is 30, so 30 - 10 + 1 = 21; a refresh returning
                // 10 gives 1.
                lastIndex = history.size - res.items.size + 1
                // Both loading flags are cleared only when a CurrencyHistoryResponse comes back.
                isFetching = false
                isLoadingMore = false
            }
            else -> {}
        }
    }
}
