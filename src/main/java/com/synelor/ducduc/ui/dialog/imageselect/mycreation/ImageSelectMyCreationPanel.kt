/*
 * Shows the user's own creations by handing the image-select view model, the shared model and that
 * view model's more-posts flags to the common media panel.
 */
package com.synelor.ducduc.ui.dialog.imageselect.mycreation

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.dialog.imageselect.ImageSelectViewModel
import com.synelor.ducduc.ui.dialog.imageselect.base.ImageSelectMediaPanel

@Composable
fun ImageSelectMyCreationPanel(
    viewModel: ImageSelectViewModel,
    model: SharedViewModel = hiltViewModel(),
    modifier: Modifier
) {
    // The caller's modifier is not forwarded. The panel always fills the full width and height it
    // is given.
    ImageSelectMediaPanel(
        viewModel,
        model,
        viewModel.hasMorePosts,
        viewModel.isLoadingMorePosts,
        1,
        Modifier.fillMaxWidth().fillMaxHeight()
    )
}
