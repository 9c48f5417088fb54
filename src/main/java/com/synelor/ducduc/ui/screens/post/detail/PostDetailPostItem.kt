/*
 * Renders the view model's current post as a PostItemCell in post-detail mode and routes its share
 * action to the view model; currentPost must be non-null whenever this composes, or the !! throws.
 */
package com.synelor.ducduc.ui.screens.post.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.ui.screens.post.item.PostItemCell
import com.synelor.ducduc.ui.screens.post.item.PostShowType
import com.synelor.ducduc.ui.utils.update.PostContentUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun LazyItemScope.PostDetailPostItem(
    viewModel: PostDetailViewModel, scope: CoroutineScope,
    sharedViewModel: SharedViewModel,
    navController: NavController,
    handleClickFollowUser: (IPostModel) -> Unit
) {
    PostItemCell(
        post = viewModel.currentPost!!,
        type = PostShowType.POST_DETAIL,
        onClickShare = remember(viewModel) {
            {
                // The callback is remembered per view model and reads currentPost when clicked,
                // not at composition; that uid is stamped as entryPostId on the clicked item
                // before it is converted for the share panel.
                it.entryPostId = viewModel.currentPost!!.uid
                viewModel.showSharePostPanel(PostContentUtils.convertPostModel(it))
            }
        },
        navController = navController,
        viewModel = viewModel
    )
}
