/*
 * Lays out the activity's artworks as a two-column staggered grid that scrolls with the first of
 * the supplied scroll states. Each artwork becomes one cell drawn by PlaygroundItemContent. A
 * full-width footer from LoadingOrEndFooter follows the last cell to show loading progress or the
 * end of the list. The object only holds its inputs and is composed by calling it like a function.
 */
package com.synelor.ducduc.ui.screens.activitylanding

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.unit.dp

class ArtworkGridContent(
    private val scrollStates: List<androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState>,
    private val currentArtworks: List<com.synelor.ducduc.network.response.ActivityInvitationPlayground>,
    private val invitation: com.synelor.ducduc.network.response.PlayActivityInvitation,
    private val navController: androidx.navigation.NavController,
    private val isLoading: Boolean,
    private val profileViewModel: com.synelor.ducduc.ui.screens.profile.ProfileViewModel,
    private val hasMore: Boolean,
    private val deletePlayground: (com.synelor.ducduc.network.response.ActivityInvitationPlayground) -> kotlinx.coroutines.Job
) {

    @androidx.compose.runtime.Composable
    operator fun invoke() {
        // Indexing scrollStates[0] needs a non-empty list; an empty one throws when the grid is
        // composed.
        androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid(
            columns = androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells.Fixed(2),
            modifier = androidx.compose.ui.Modifier.fillMaxSize(),
            state = scrollStates[0],
            contentPadding = androidx.compose.foundation.layout.PaddingValues(horizontal = 12.dp),
            verticalItemSpacing = 8.dp,
            horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp),
            content = androidx.compose.runtime.remember<androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridScope.() -> Unit>(
                currentArtworks, invitation, navController, isLoading, profileViewModel, hasMore
            ) {
                {
                    items(
                        count = currentArtworks.size,
                        itemContent = { index ->
                            PlaygroundItemContent(currentArtworks, invitation, navController, deletePlayground)(this, index)
                        }
                    )
                    // Declared after the artwork cells and spanning both columns, so the footer
                    // sits alone under the whole grid.
                    item(span = androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan.FullLine) {
                        LoadingOrEndFooter(isLoading, profileViewModel, hasMore, currentArtworks)(this)
                    }
                }
            }
        )
    }
}
