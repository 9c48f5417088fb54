/*
 * Cells for the profile grids. PostNewsItem wraps a PostItemCell for one post, gives it
 * profile-specific comment, share and like handlers, and logs a show event. PostCreationItem sizes
 * and draws one generated element and opens the element preview when tapped. The handler objects
 * are remembered on their inputs, so recomposition reuses them until the item or view model
 * changes.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.synelor.ducduc.SceneToShowImagePreview
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.track.reportClickPost
import com.synelor.ducduc.track.reportShowPost
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.common.PostElementImage
import com.synelor.ducduc.ui.components.common.SizeType
import com.synelor.ducduc.ui.dialog.DialogHelper
import com.synelor.ducduc.ui.screens.post.item.PostItemCell
import com.synelor.ducduc.ui.screens.post.item.PostShowType
import com.synelor.ducduc.ui.screens.publish.PublishPostViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * 个人页里的一条帖子（新发帖、评论、收藏）：点评论进详情并滚到评论区，点赞回写列表，分享打开分享面板。
 * overrideKey 用作这一格的组合 key（本地与服务端列表合并时 uid 可能重复）。
 */
@Composable
fun PostNewsItem(
    items: List<PostModel>,
    viewModel: ProfileViewModel,
    sharedViewModel: SharedViewModel,
    navController: NavController,
    scope: CoroutineScope,
    index: Int,
    item: PostModel,
    overrideKey: String? = null,
) {
    // overrideKey is used before uid, so two rows with the same uid can still keep separate
    // composition state.
    key(overrideKey ?: item.uid) {
        // The effect is keyed on uid. The show event fires when the post enters composition, not
        // on every recomposition. It fires again if the cell leaves and comes back.
        LaunchedEffect(item.uid) {
            reportShowPost("profile_page", item.uid)
        }
        PostItemCell(
            post = item,
            index = index,
            onClickComment = remember(sharedViewModel, navController, item, scope) {
                // The handler is rebuilt only when one of its four remembered inputs changes.
                ProfileItemPostClickHandler(sharedViewModel, navController, item, scope)
            },
            onClickShare = remember(viewModel) { ProfileSharePostHandler(viewModel) },
            onClickLike = remember(viewModel, item) { ProfileLikeStateHandler(viewModel, item) },
            navController = navController,
            viewModel = viewModel,
            type = PostShowType.USER,
        )
    }
}

/**
 * 个人页"生成"里的一张作品：两列等宽，生成完成的按图片比例（最高为宽的 4/3），生成中或失败的为正方形；
 * 点击从这一张开始预览全部作品。
 */
@Composable
fun PostCreationItem(
    items: List<PostElement>,
    viewModel: PublishPostViewModel,
    index: Int,
    item: PostElement,
) {
    // 两列，减去列表两侧 8dp 与列间 8dp
    val width = ((LocalConfiguration.current.screenWidthDp - 24) / 2).dp
    // The ratio is width over height, raised to at least 0.75, so the height is at most 4/3 of the
    // width. For example, a 300x600 image gives 0.5, which is raised to 0.75, so a 160dp-wide cell
    // becomes about 213dp tall. A zero or negative dimension falls back to a square.
    val ratio = if (item.imageShape.width > 0 && item.imageShape.height > 0) {
        (item.imageShape.width.toFloat() / item.imageShape.height.toFloat()).coerceAtLeast(0.75f)
    } else {
        1f
    }
    // Running or failed generations always draw as a square, whatever the recorded image shape.
    val height = if (item.generatedState == "RUNNING" || item.generatedState == "FAILED") {
        width
    } else {
        width / ratio
    }
    // A tap passes the whole items list with this index to DialogHelper, so the preview starts at
    // this creation and can page through all of them.
    PostElementImage(
        postElement = item,
        width = width,
        height = height,
        sizeType = SizeType.Big,
        onClick = {
            DialogHelper.showImagePreviewDialog(
                index,
                viewModel,
                elements = items,
                scene = SceneToShowImagePreview.MyGenerated
            )
            reportClickPost(PostShowType.USER.value, item.uid ?: "")
        },
        showType = PostShowType.USER,
    )
}
