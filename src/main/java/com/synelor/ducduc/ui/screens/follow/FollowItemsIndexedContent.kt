/*
 * Builds one lazy-list row from the `FollowModel` at `index` and wraps it in a `MemoryFollowItem`
 * with remembered mutual and following states. A tap stores that wrapper in `selectModel`, where
 * the sheet content picks it up.
 */
package com.synelor.ducduc.ui.screens.follow

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.navigation.NavController

import com.synelor.ducduc.domain.FollowModel

internal class FollowItemsIndexedContent(
    private val items: List<FollowModel>,
    private val type: String,
    private val itemsState: SnapshotStateList<FollowModel>,
    private val navController: NavController?,
    private val selectModel: MutableState<MemoryFollowItem?>,
) {

    @Composable
    fun LazyItemScope.Content(index: Int) {
        val item = items[index]
        val user = item.user
        // Without a key, the remembered state keeps its first value for this slot even if
        // `item.mutual` changes later.
        val state = remember { mutableStateOf(item.mutual) }
        val timestamp = item.timestamp
        // The following indicator is hidden only for the "fans" list.
        val showFollowing = type != "fans"
        val followingState = remember { mutableStateOf(item.following) }
        val model = MemoryFollowItem(user, state, timestamp, showFollowing, followingState, item)

        FollowItem(
            model,
            type,
            remember(model) { { selectModel.value = model } },
            (itemsState.size - 1 == index),
            navController,
        )
    }
}
