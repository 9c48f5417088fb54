/*
 * Lays out one tab's posts as a three-column lazy grid, drawing each post with
 * ImageSelectHotMaterialItem, followed by a full-width loading footer and a bottom spacer. The
 * grid state is looked up from the view model by the tab's value. User scrolling is switched off
 * while the view model's isFetching returns true.
 */
package com.synelor.ducduc.ui.dialog.imageselect.hotmaterial

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.synelor.ducduc.network.response.MaterialLibItem
import com.synelor.ducduc.ui.screens.community.square.CommunityTabItem

@Composable
internal fun HotMaterialTabContent(
    currentTab: CommunityTabItem?,
    viewModel: HotMaterialViewModel,
    modifier: Modifier,
    currentPosts: List<MaterialLibItem>,
    context: Context,
    isLoading: Boolean,
    hasMore: Boolean
) {
    // A null tab renders nothing at all.
    if (currentTab != null) {
        val state = getScrollStateForTab(viewModel, currentTab.value)
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = modifier,
            state = state,
            contentPadding = PaddingValues(horizontal = 16.dp),
            reverseLayout = false,
            verticalArrangement = Arrangement.spacedBy(5.dp),
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            userScrollEnabled = !viewModel.isFetching(),
            content = remember<LazyGridScope.() -> Unit>(currentPosts, currentTab, context, isLoading, hasMore) {
                {
                    // The content lambda is remembered against the posts, tab, context, isLoading
                    // and hasMore, so the item set is rebuilt only when one of those changes.
                    // Compose requires item keys to be unique within the grid. A post without an
                    // md5 at index 4 gets the tab's value followed by "_4".
                    itemsIndexed(
                        items = currentPosts,
                        // Items without an md5 fall back to a tab-and-position key
                        key = { index, item ->
                            item.md5 ?: "${currentTab?.value}_$index"
                        }
                    ) { index, item ->
                        ImageSelectHotMaterialItem(
                            items = currentPosts,
                            context = context,
                            it = index
                        )
                    }
                    // maxLineSpan makes the footer cover all three columns instead of one cell.
                    item(span = { GridItemSpan(maxLineSpan) }
                    ) { ImageSelectHotMaterialLoadingFooter(isLoading, hasMore, currentPosts) }
                    item { Spacer(Modifier.height(15.dp)) }
                }
            }
        )
    }
}
