/*
 * Renders the comment at the given index as one lazy-list row by passing it, with the post,
 * navigation and both view models, to PostDetailCommentItem; index must lie inside items.
 */
package com.synelor.ducduc.ui.screens.post.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.synelor.ducduc.network.model.CommentModel
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.ui.SharedViewModel

@Composable
fun LazyItemScope.PostDetailCommentItemContent(
    index: Int,
    items: List<CommentModel>,
    post: PostModel,
    navController: NavController,
    viewModel: PostDetailViewModel,
    sharedViewModel: SharedViewModel
) {
    PostDetailCommentItem(items[index], post, navController, viewModel, sharedViewModel)
}
