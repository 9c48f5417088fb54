/*
 * Shows a right-aligned card with a horizontal strip of thumbnails for the comment images held in
 * the global cache list GlobalCacheManager.postDetailPreviewItems, and renders nothing while that
 * list is null or empty. The list is read once per composition and shared three ways.
 * CreationTaskChecker gets it together with a callback that writes replacement elements back into
 * it by index. Each thumbnail opens an image preview dialog over all cached items. Each
 * thumbnail's close icon removes that item from the cached list.
 */
package com.synelor.ducduc.ui.screens.post.input.preview

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.synelor.ducduc.R
import com.synelor.ducduc.SceneToShowImagePreview
import com.synelor.ducduc.cache.GlobalCacheManager
import com.synelor.ducduc.feature.task.CreationTaskChecker
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.common.PostElementImage
import com.synelor.ducduc.ui.components.common.SizeType
import com.synelor.ducduc.ui.dialog.DialogHelper
import com.synelor.ducduc.ui.screens.post.detail.PostDetailViewModel

@Composable
fun CommentImagePreviewer(
    sharedViewModel: SharedViewModel,
    viewModel: PostDetailViewModel,
    post: PostModel,
    modifier: Modifier
) {
    // The cached list is nullable and mutable, since it is written by index and shrunk with
    // removeAt below, and it is owned by the cache rather than by this composable.
    val postDetailPreviewItems = GlobalCacheManager.postDetailPreviewItems

    // Returning early skips both the CreationTaskChecker call and all layout, so an empty
    // selection adds no height to the screen.
    if (postDetailPreviewItems.isNullOrEmpty()) return

    val list = postDetailPreviewItems
    // The callback is keyed on the list instance. It is rebuilt only when the cache hands out a
    // different list, and it writes into whatever list was current when it was created.
    val onUpdateImageItemCallback = remember(list) {
        { index: Int, newElement: PostElement -> list[index] = newElement }
    }
    // The checker receives the same list that the thumbnails render, so any element it replaces
    // through the callback is the element later drawn at that index.
    CreationTaskChecker(
        name = "评论预览",
        elements = list,
        onElementUpdate = onUpdateImageItemCallback
    )

    // Alignment.End pushes the card to the right edge of the full-width column, and the horizontal
    // padding keeps it 10dp from that edge.
    Column(
        modifier = modifier
            .padding(horizontal = 10.dp)
            .wrapContentHeight()
            .fillMaxWidth(),
        horizontalAlignment = Alignment.End
    ) {
        if (!postDetailPreviewItems.isNullOrEmpty()) {
            // The card is clipped before its white background and border are drawn, so all three
            // follow the same 16dp corner shape.
            Column(
                modifier = Modifier
                    .wrapContentWidth(Alignment.End)
                    .wrapContentHeight()
                    .clip(shape = RoundedCornerShape(16.dp))
                    .background(color = Color.White, shape = RoundedCornerShape(16.dp))
                    .border(
                        width = 1.dp,
                        color = Color(0x1A101010),
                        shape = RoundedCornerShape(16.dp)
                    ),
                horizontalAlignment = Alignment.Start,
            ) {
                Box(modifier = Modifier.wrapContentWidth()) {
                    // The row content is remembered per list instance and view model. It captures
                    // postDetailPreviewItems, which was already checked to be non-null when this
                    // composition read it.
                    val itemContentCallback: LazyListScope.() -> Unit = remember(postDetailPreviewItems, viewModel) {
                        {
                            val items = postDetailPreviewItems!!
                            // Tapping an item's close icon removes its position from the list the
                            // cache holds at click time. For example, with three items, tapping
                            // index 1 leaves two, and the former index 2 moves to index 1.
                            itemsIndexed(items) { index, item ->
                                // Box 大小为 70dp，比图片大 6dp，预留出对称的空间给删除按钮
                                Box(
                                    modifier = Modifier.size(70.dp),
                                    contentAlignment = Alignment.Center
                                ) {
                                    // 1. 图片容器 (64dp)，居中放置
                                    Box(
                                        modifier = Modifier
                                            .size(64.dp)
                                            .clip(RoundedCornerShape(12.dp))
                                            .border(
                                                width = 2.dp,
                                                color = Color(0x1A101010),
                                                shape = RoundedCornerShape(12.dp)
                                            )
                                            .padding(2.dp)
                                    ) {
                                        // The wrapper post carries every cached item with a blank
                                        // uid and title, so the preview dialog can page through
                                        // all selected images rather than just the tapped one.
                                        val previewPost = PostModel(uid = "", title = "", elements = postDetailPreviewItems)
                                        // The click opens the preview dialog at this item's index,
                                        // in the PostDetail scene, with the detail view model. The
                                        // thumbnail is drawn at 64dp with Xsmall sizing and a 10dp
                                        // corner clip.
                                        PostElementImage(
                                            post = previewPost,
                                            postElement = item,
                                            width = 64.dp,
                                            height = 64.dp,
                                            sizeType = SizeType.Xsmall,
                                            onClick = remember(index, viewModel, previewPost) {
                                                { _: PostElement ->
                                                    DialogHelper.showImagePreviewDialog(
                                                        selectIndex = index,
                                                        basePostViewModel = viewModel,
                                                        post = previewPost,
                                                        scene = SceneToShowImagePreview.PostDetail
                                                    )
                                                }
                                            },
                                            modifier = Modifier.clip(RoundedCornerShape(10.dp)),
                                            cornerRadius = 10.dp
                                        )
                                    }

                                    // 2. 删除按钮
                                    Image(
                                        painter = painterResource(R.drawable.ic_ai_materialtree_close),
                                        contentDescription = "Icon",
                                        modifier = Modifier
                                            .size(16.dp)
                                            .align(Alignment.TopEnd)
                                            .offset(y = (-5).dp)
                                            .clickable(onClick = remember<() -> Unit>(index) {
                                                { GlobalCacheManager.postDetailPreviewItems?.removeAt(index) }
                                            })
                                    )
                                }
                            }
                        }
                    }
                    // Items sit 10dp apart inside 15dp side and 10dp vertical padding, so a single
                    // 70dp item makes the card 100dp wide before the border.
                    LazyRow(
                        modifier = Modifier
                            .wrapContentWidth()
                            .padding(
                                horizontal = 15.dp,
                                vertical = 10.dp
                            ),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        content = itemContentCallback
                    )
                }
            }
            // The 5dp spacer separates the card from whatever follows it in the caller's layout.
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(5.dp)
            )
        }
    }
}
