/*
 * Shows the album list of an image picker as a single-column lazy grid whose entries open an
 * album's media when tapped. The album data comes from the ImageSelectViewModel, while each row
 * and the media-type filter come from the SharedViewModel. The caller's index chooses which of two
 * remembered scroll states drives the grid.
 */
package com.synelor.ducduc.ui.dialog.imageselect.mylocal.ablum

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.dialog.imageselect.ImageSelectViewModel

@Composable
fun ImageSelectAlbumPanel(
    viewModel: ImageSelectViewModel,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    index: Int,
    modifier: Modifier
) {
    val context = LocalContext.current
    // Each state keeps its own scroll position, so switching index restores where that grid was
    // left.
    val gridState1 = rememberLazyGridState()
    val gridState2 = rememberLazyGridState()
    // Only index 0 or 1 is valid; any other value throws when indexing this list.
    val gridStates = remember {
        listOf(gridState1, gridState2)
    }
    LazyVerticalGrid(
        columns = GridCells.Fixed(1),
        modifier = modifier,
        state = gridStates[index],
        verticalArrangement = Arrangement.spacedBy(15.dp)
    ) {
        // Keys follow position, not the album: the third entry is always "album_2".
        itemsIndexed(
            items = viewModel.albums,
            key = { index, bean ->
                "album_" + index
            }
        ) { index, bean ->
            bean?.let {
                // Null entries draw nothing but still use up an index and key.
                ImageSelectAlbumItem(
                    model = sharedViewModel,
                    album = it,
                    modifier = Modifier.clickable {
                        // The filter is read when the row is tapped, not when it is composed.
                        viewModel.enterAlbumMediaList(
                            context,
                            it,
                            sharedViewModel.fliterMediaType
                        )
                    },
                )
            }
        }
    }
}
