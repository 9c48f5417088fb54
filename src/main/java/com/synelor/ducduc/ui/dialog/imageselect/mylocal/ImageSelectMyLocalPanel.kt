/*
 * Shows either an album list or a media panel, each filling the full width and height, depending
 * on the view model's isShowAlbums flag. The same ImageSelectViewModel and SharedViewModel go to
 * whichever panel is shown.
 */
package com.synelor.ducduc.ui.dialog.imageselect.mylocal

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.dialog.imageselect.ImageSelectViewModel
import com.synelor.ducduc.ui.dialog.imageselect.base.ImageSelectMediaPanel
import com.synelor.ducduc.ui.dialog.imageselect.mylocal.ablum.ImageSelectAlbumPanel

@Composable
fun ImageSelectMyLocalPanel(
    viewModel: ImageSelectViewModel,
    model: SharedViewModel = hiltViewModel(),
    modifier: Modifier
) {
    // Only one of the two panels is composed at a time, and the branch is chosen again on every
    // recomposition of this function.
    if (viewModel.isShowAlbums) {
        ImageSelectAlbumPanel(
            viewModel,
            model,
            0,
            Modifier
                .fillMaxWidth()
                .fillMaxHeight()
        )
    } else {
        // The media panel also receives the view model's paging flags, hasMoreImages and
        // isLoadingMoreImages, as read at composition time.
        ImageSelectMediaPanel(
            viewModel,
            model,
            viewModel.hasMoreImages,
            viewModel.isLoadingMoreImages,
            0,
            Modifier
                .fillMaxWidth()
                .fillMaxHeight()
        )
    }
}
