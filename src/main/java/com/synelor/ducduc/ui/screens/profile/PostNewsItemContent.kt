/*
 * Renders one cell of the user's post grid. It casts the element to PostModel, reports it as shown
 * on the profile page, and passes it to PostItemCell with remembered news callbacks.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.track.reportShowPost
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.post.item.PostItemCell
import com.synelor.ducduc.ui.screens.post.item.PostShowType
import kotlinx.coroutines.CoroutineScope

class PostNewsItemContent(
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
        // A null or non-PostModel element at this index makes the cast throw.
        @Suppress("UNCHECKED_CAST")
        val item = items[index] as PostModel
        // Called on every composition of the cell, not once per item.
        reportShowPost("profile_page", item.uid)
        // isLast uses the size of viewModel.postNews, so items and postNews must match in length:
        // with 5 posts, index 0 is first and index 4 is last. Unlike the collects cell, showDelete
        // is left at its default.
        PostItemCell(
            item,
            index = index,
            isLast = index == viewModel.postNews.size - 1,
            isFirst = index == 0,
            onCardClick = remember(
                sharedViewModel,
                navController,
                item,
                scope
            ) { OpenNewsAction(sharedViewModel, navController, item, scope) },
            onLikeClick = remember(viewModel) { NewsToggleAction(viewModel) },
            onMenuClick = remember(viewModel, item) {
                NewsMenuAction(
                    viewModel,
                    item
                )
            },
            onSharedAction = remember(
                sharedViewModel,
                navController,
                scope
            ) { NewsShareAction(sharedViewModel, navController, scope) },
            navController = navController,
            viewModel = viewModel,
            showType = PostShowType.USER,
        )
    }
}
