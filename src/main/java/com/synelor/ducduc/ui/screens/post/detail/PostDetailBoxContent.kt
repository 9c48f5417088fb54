/*
 * Lays out the post detail screen: a top bar with back, collect and share controls sits above a
 * scrolling list holding the post, an optional banner, a comments header and one row per root
 * comment. PostDetailViewModel holds the loaded post and the reply targets, and a tap anywhere on
 * the box can clear those targets. Collecting runs toggleCollect in a coroutine, sharing gives a
 * converted copy of the post to the view model's share panel, and going back is handled by
 * doBackEvent. The scene is registered with GlobalNavigator on every composition, before the check
 * for a loaded post.
 */
package com.synelor.ducduc.ui.screens.post.detail

import android.content.Context
import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.SceneToShowPostElement
import com.synelor.ducduc.network.model.CommentModel
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator
import com.synelor.ducduc.ui.utils.update.PostContentUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Draws nothing but still updates the navigator scene when viewModel.currentPost is null. Two
 * scopes are taken: scope goes to PostDetailPostItem, and coroutineScope runs the collect toggle.
 */
@Composable
internal fun BoxScope.PostDetailBoxContent(
    viewModel: PostDetailViewModel,
    scope: CoroutineScope,
    sharedViewModel: SharedViewModel,
    navController: NavController,
    rootComments: List<CommentModel>,
    post: PostModel,
    context: Context,
    coroutineScope: CoroutineScope,
    mutationViewModel: MutationViewModel,
    handleClickFollowUser: (IPostModel) -> Unit,
    listState: LazyListState,
) {
    // This sits above the null check, so the scene is set on each recomposition even while no post
    // is loaded.
    GlobalNavigator.updateSceneToShowPostElement(SceneToShowPostElement.PostDetail)

    // Later lines depend on this guard having passed, including the non-null assertion in the
    // share click.
    if (viewModel.currentPost == null) return

    // True when either a comment or the post is being replied to. It is used only as the first
    // argument to noEffectClickable, together with the handler that clears both targets.
    val hideBottomBar = (viewModel.replyToCommentObj != null || viewModel.replyToPostObj != null)
    Box(
        modifier = Modifier
            .fillMaxSize()
            // Tapping anywhere clears the current reply target
            .noEffectClickable(hideBottomBar) {
                // Both targets are reset so that neither a comment reply nor a post reply stays
                // selected after the tap.
                viewModel.setReplyToComment(null)
                viewModel.setReplyToPost(null)
            },
        contentAlignment = Alignment.TopStart,
    ) {
        // The 60dp bottom padding keeps the column out of the lowest strip of the box, and the
        // list below adds 10dp more.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(bottom = 60.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp)
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) lets the back button's row take the spare width, which pushes the
                // collect and share icons to the right edge.
                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_top_back),
                        contentDescription = stringResource(R.string.go_back),
                        modifier = Modifier
                            .size(34.dp)
                            .clip(CircleShape)
                            .clickable { doBackEvent(context, viewModel, navController, sharedViewModel) }
                    )
                }
                val isMyOwn = sharedViewModel.me != null && sharedViewModel.me?.userId == viewModel.currentPost?.userInfo?.userId
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Read at composition time and captured by the click lambda. If the post shows
                    // as collected, the icon is ic_top_collected and a tap passes true to
                    // toggleCollect.
                    val isCollected = viewModel.currentPost?.state?.collected == true
                    Icon(
                        modifier = Modifier
                            .size(34.dp)
                            .noEffectClickable {
                                // The toggle runs in coroutineScope, not in the scope handed to
                                // the post item.
                                coroutineScope.launch {
                                    toggleCollect(sharedViewModel, viewModel, isCollected, mutationViewModel)
                                }
                            },
                        painter = painterResource(if (isCollected) R.drawable.ic_top_collected else R.drawable.ic_top_collect),
                        contentDescription = stringResource(R.string.collect),
                        tint = Color.Unspecified
                    )
                    Icon(
                        modifier = Modifier
                            .size(34.dp)
                            .clip(CircleShape)
                            .clickable {
                                // This changes the caller's post in place, setting entryPostId to
                                // the loaded post's uid before the post is converted for the share
                                // panel.
                                post.entryPostId = viewModel.currentPost!!.uid
                                viewModel.showSharePostPanel(PostContentUtils.convertPostModel(post))
                            },
                        painter = painterResource(R.drawable.ic_top_share),
                        contentDescription = stringResource(R.string.share),
                        tint = Color.Unspecified
                    )
                }
            }

            // weight(1f) makes the list fill whatever height the column has left below the 50dp
            // top bar.
            LazyColumn(
                state = listState,
                modifier = Modifier
                    .fillMaxSize()
                    .padding(bottom = 10.dp)
                    .weight(1f),
            ) {
                // Items are ordered post, banner, header, comments. With a banner, the header is
                // at index 2 and the first comment at 3; without one, they are at 1 and 2, which
                // matters for any scroll through listState.
                item {
                    PostDetailPostItem(viewModel, scope, sharedViewModel, navController, handleClickFollowUser = handleClickFollowUser)
                }

                // The banner comes from sharedViewModel, not from the post, and when it is null no
                // item is added for it.
                sharedViewModel.postDetailBanner?.let { banner ->
                    item {
                        PostDetailBannerItem(banner = banner)
                    }
                }

                item {
                    PostDetailCommentsHeader()
                }

                // With no root comments the list ends after the header. Only an error is logged and
                // no placeholder row is added.
                if (rootComments.isNotEmpty()) {
                    // Rows are addressed by index into rootComments, and every row receives the
                    // same post and view models.
                    items(rootComments.size) { index ->
                        PostDetailCommentItem(rootComments[index], post, navController, viewModel, sharedViewModel)
                    }
                } else {
                    Log.e("PostDetailScreenV2", "rootComments is Empty")
                }
            }
        }
    }
}
