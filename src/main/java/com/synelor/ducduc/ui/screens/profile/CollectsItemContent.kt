/*
 * Renders one cell of the collected-posts grid. It casts the list element to PostModel, logs it as
 * JSON, reports it as shown on the profile page, and hands it to PostItemCell with remembered
 * click, like, menu and share callbacks.
 */
package com.synelor.ducduc.ui.screens.profile

import android.util.Log
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import com.google.gson.Gson
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.track.reportShowPost
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.post.item.PostItemCell
import com.synelor.ducduc.ui.screens.post.item.PostShowType
import kotlinx.coroutines.CoroutineScope

class CollectsItemContent(
    private val items: List<Any?>,
    private val viewModel: ProfileViewModel,
    private val sharedViewModel: SharedViewModel,
    private val navController: NavController,
    private val scope: CoroutineScope
) {
    @Composable
    operator fun invoke(
        itemScope: LazyStaggeredGridItemScope,
        index: Int,
    ) {
        // A null or non-PostModel element at this index makes the cast throw, so the list must
        // hold only posts here.
        @Suppress("UNCHECKED_CAST")
        val item = items[index] as PostModel
        Log.d("ProfileScreen", "collects=${Gson().toJson(item)}")
        // Runs each time this cell composes, so a recomposed item reports again.
        reportShowPost("profile_page", item.uid)
        // isLast is measured against viewModel.collects, not items: with 10 collects, only index 9
        // is flagged. Each callback is rebuilt only when its remember keys change, and the like
        // and share callbacks are not keyed on the item.
        PostItemCell(
            item,
            index = index,
            isLast = index == viewModel.collects.size - 1,
            onCardClick = remember(
                sharedViewModel,
                navController,
                item,
                scope
            ) { OpenCollectAction(sharedViewModel, navController, item, scope) },
            onLikeClick = remember(viewModel) { CollectToggleAction(viewModel) },
            onMenuClick = remember(viewModel, item) {
                CollectMenuAction(
                    viewModel,
                    item
                )
            },
            onSharedAction = remember(
                sharedViewModel,
                navController,
                scope
            ) { CollectShareAction(sharedViewModel, navController, scope) },
            navController = navController,
            viewModel = viewModel,
            showDelete = false,
            showType = PostShowType.USER,
        )
    }
}
