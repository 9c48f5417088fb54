/*
 * Shows the selected community tab's posts in a one-column lazy staggered grid that uses the tab's
 * scroll state. addPosts fills the grid scope in order: one cell per post, then a full-line footer
 * for loading or end-of-data, then a navigation-bar spacer.
 */
package com.synelor.ducduc.ui.screens.community.square

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridScope
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.foundation.lazy.staggeredgrid.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.synelor.ducduc.network.response.CircleListItem
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.LoadingIndicator
import com.synelor.ducduc.ui.components.atoms.NoMoreDataIndicator

@Composable
fun CommunityPostsGridContent(
    currentTab: CommunityTabItem?,
    viewModel: CommunityViewModel,
    currentPosts: List<CircleListItem>,
    isSelectMode: Boolean,
    navController: NavController,
    sharedViewModel: SharedViewModel,
    isLoading: Boolean,
    hasMore: Boolean
) {
    // A null tab renders nothing at all.
    currentTab?.let { tab ->
        val gridState = getScrollStateForTab(viewModel, tab.value)
        LazyVerticalStaggeredGrid(
            columns = StaggeredGridCells.Fixed(1),
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 0.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            state = gridState,
            userScrollEnabled = !viewModel.isFetching(),
            content = {
                addPosts(currentPosts, tab, isSelectMode, navController, sharedViewModel, viewModel, isLoading, hasMore)
            }
        )
    }
}


fun LazyStaggeredGridScope.addPosts(
    currentPosts: List<CircleListItem>,
    tab: CommunityTabItem?,
    isSelectMode: Boolean,
    navController: NavController,
    sharedViewModel: SharedViewModel,
    viewModel: CommunityViewModel,
    isLoading: Boolean,
    hasMore: Boolean
) {
    itemsIndexed(
        items = currentPosts,
        key = { index, post ->
            post.circle?.uid ?: "${tab?.value}_$index"
        }
    ) { index, post ->
        CircleItemCell(
            navController = navController,
            circleItem = currentPosts[index],
            type = if (isSelectMode) CircleItemType.CircleSelect else CircleItemType.Default,
            sharedViewModel = sharedViewModel,
            viewModel = viewModel,
            modifier = Modifier.fillMaxWidth()
        )
    }

    // The footer slot always exists and spans the full line, even when it shows nothing.
    item(span = StaggeredGridItemSpan.FullLine) {
        if (isLoading) {
            LoadingIndicator() // 加载指示器
        } else if (!hasMore && currentPosts.isNotEmpty()) {
            NoMoreDataIndicator() // 没有更多数据指示器
        }
    }

    // The trailing spacer keeps the last row clear of the navigation bar.
    item {
        Spacer(modifier = Modifier.navigationBarsPadding())
    }
}
