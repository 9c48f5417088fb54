/*
 * Builds the publish-post screen as a scrollable three-column staggered grid. The grid holds a
 * full-width editor header, a full-width topic bar, one tile per image in the shared publish
 * cache, and an add-image tile while PublishPostManager lists fewer than nine images. invoke
 * remembers a content lambda that calls the private grid-items extension, which sizes every tile
 * from the available width of the enclosing BoxWithConstraints. Image taps open a preview and
 * delete taps call PublishPostManager on the main dispatcher. Both taps do nothing while
 * isPublishing is true.
 */
package com.synelor.ducduc.ui.screens.publish

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridScope
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.common.PostElementImage
import com.synelor.ducduc.ui.components.common.SizeType
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import com.synelor.ducduc.ui.screens.publish.community.PublishPostTopicBar
import com.synelor.ducduc.ui.dialog.DialogHelper
import com.synelor.ducduc.SceneToShowImagePreview

/**
 * 发布页网格内容：使用 `LazyVerticalStaggeredGrid` 展示表头、工具栏、已选图片与添加图片入口。
 */
class PublishPostScreenGridContent constructor(
    private val context: Context,
    private val sharedViewModel: SharedViewModel,
    private val navController: NavController,
    private val postViewModel: PublishPostViewModel,
    private val coroutineScope: CoroutineScope,
    private val content: MutableState<String>,
    private val isPublishing: MutableState<Boolean>,
    private val toastMessage: MutableState<String>
) {

    /**
     * Operator invoke lets a caller use an instance like a composable, passing the
     * BoxWithConstraints scope whose maxWidth sets the tile size.
     */
    @Composable
    operator fun invoke(boxScope: BoxWithConstraintsScope) {
        // Three equal columns; the tile width below also divides by three, so both must change
        // together.
        val gridCells = StaggeredGridCells.Fixed(3)
        val gridModifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
        // Start and end padding add up to the 32dp subtracted in the tile width. No bottom padding
        // is set.
        val gridPadding = PaddingValues(start = 16.dp, top = 10.dp, end = 16.dp)

        // 仅在依赖变化时重建网格内容
        val gridContent = remember(
            context,
            sharedViewModel,
            navController,
            boxScope,
            postViewModel,
            coroutineScope,
        ) {
            { scope: LazyStaggeredGridScope ->
                scope.publishPostScreenGridItems(
                    boxScope,
                    sharedViewModel,
                    context,
                    content,
                    isPublishing,
                    toastMessage,
                    navController,
                    coroutineScope,
                    postViewModel,
                )
            }
        }

        // Content padding is applied inside the scrollable area, so the header and tiles scroll
        // with it.
        LazyVerticalStaggeredGrid(
            columns = gridCells,
            modifier = gridModifier,
            contentPadding = gridPadding,
            content = gridContent,
        )
    }

    /**
     * 依次添加表头、工具栏、已选图片；图片少于 9 张时追加添加图片入口。
     */
    private fun LazyStaggeredGridScope.publishPostScreenGridItems(
        boxWithConstraintsScope: BoxWithConstraintsScope,
        sharedViewModel: SharedViewModel,
        context: Context,
        content: MutableState<String>,
        isPublishing: MutableState<Boolean>,
        toastMessage: MutableState<String>,
        navController: NavController,
        coroutineScope: CoroutineScope,
        postViewModel: PublishPostViewModel,
    ) {
        // The header spans all three columns and receives the shared text, publishing and toast
        // states, which it can write directly.
        item(span = StaggeredGridItemSpan.FullLine) {
            PublishPostItemContent(
                context = context,
                sharedViewModel = sharedViewModel,
                content = content,
                isPublishing = isPublishing,
                toastMessage = toastMessage
            )
        }

        // The topic bar also spans the full line and gets only the navigation controller.
        item(span = StaggeredGridItemSpan.FullLine) {
            PublishPostTopicBar(controller = navController)
        }

        // For a 360dp maxWidth, the tile width below is (360 - 32 - 30) / 3 ≈ 99.3dp. Width and
        // height are both set to this value, so tiles are square.
        val publishImageSize = SizeType.Small
        // 三列：减去左右内边距 32dp 与列间距后平分
        val elementSize = ((boxWithConstraintsScope.maxWidth.value -32.dp.value - 10 * 3) / 3).dp

        // Image tiles read the shared publish cache, while the nine-image limit further down reads
        // PublishPostManager's list.
        val imageDataList = sharedViewModel.publishCache.currentPublishImageList

        // Keys must be unique across the grid. An element with a uid is keyed by it, and one
        // without gets an index-based key such as "postElement_2" for the third image.
        fun publishImageKey(index: Int, imageItem: PostElement): Any {
            return imageItem.uid ?: "postElement_$index"
        }

        items(
            count = imageDataList.size,
            key = { index ->
                val imageItem = imageDataList[index]
                publishImageKey(index, imageItem)
            }
        ) { index ->
            val imageItem = imageDataList[index]
            // The Box stacks the delete icon over the image column, and its fixed width keeps
            // every tile at the computed size.
            Box(
                modifier = Modifier
                    .width(elementSize)
                    .wrapContentHeight(),
                contentAlignment = Alignment.TopStart
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The click handler is remembered per tile index and list, so the same lambda
                    // is reused while those keys are unchanged.
                    val onImageClick = remember(
                        index,
                        postViewModel,
                        imageDataList,
                    ) {
                        publishImageClick(
                            postIndex = index,
                            postViewModel = postViewModel,
                            imageDataList = imageDataList,
                            isPublishing = isPublishing,
                        )
                    }
                    // The post wraps a copied snapshot of the whole image list with an empty uid,
                    // together with the tapped element.
                    val imageData = PostModel(uid = "", elements = imageDataList.toList())
                    PostElementImage(
                        post = imageData,
                        postElement = imageItem,
                        width = elementSize,
                        height = elementSize,
                        sizeType = publishImageSize,
                        onClick = onImageClick,
                        modifier = Modifier,
                    )
                    // The 15dp gap makes each tile 15dp taller than the image, leaving space below
                    // it in the staggered layout.
                    Spacer(modifier = Modifier.height(15.dp))
                }

                // 删除按钮：位于右上角并上移 5dp
                val onDeleteIconClick = remember(coroutineScope, imageItem) {
                    // Remembered per scope and image. The publishing flag is read only when the
                    // icon is tapped, not when the lambda is built.
                    deleteImageClick(coroutineScope, isPublishing, imageItem)
                }
                // A 20dp icon pinned to the tile's top-right corner and shifted 5dp upward, so it
                // sits partly above the image edge.
                Image(
                    painter = painterResource(id = R.drawable.icon_select_image_delete),
                    contentDescription = stringResource(id = R.string.close),
                    modifier = Modifier
                        .size(20.dp)
                        .align(Alignment.TopEnd)
                        .offset(y = -5.dp)
                        .noEffectClickable(onClick = onDeleteIconClick))
            }
        }

        // At nine or more images the add tile is left out; at eight it still appears.
        if (PublishPostManager.currentPublishImageList.size < 9) {
            item {
                // The add tile is a normal one-column item, sized like the image tiles.
                addImageItem(imageWith = elementSize, imageHeight = elementSize, isPublishing = isPublishing)
            }
        }
    }

    /**
     * 点击已选图片：打开预览（发布场景），从该图开始浏览全部已选图片；发布中不响应。
     */
    private fun publishImageClick(
        postIndex: Int,
        postViewModel: PublishPostViewModel,
        imageDataList: List<PostElement>,
        isPublishing: MutableState<Boolean>,
    ): (PostElement) -> Unit = {
        if (!isPublishing.value) {
            // Preview starts at the tapped tile's index, so the third tile opens at index 2. The
            // element passed to the lambda is ignored, and a copy of the list is handed over.
            DialogHelper.showImagePreviewDialog(
                selectIndex = postIndex,
                basePostViewModel = postViewModel,
                elements = imageDataList.toList(),
                scene = SceneToShowImagePreview.PublishPost,
            )
        }
    }

    /**
     * 删除已选图片（右上角按钮）；发布中不响应。
     */
    private fun deleteImageClick(
        coroutineScope: CoroutineScope,
        isPublishing: MutableState<Boolean>,
        imageItem: PostElement,
    ): () -> Unit = {
        if (!isPublishing.value) {
            // The launch on the main dispatcher runs only if publishing had not started when the
            // icon was tapped.
            coroutineScope.launch(Dispatchers.Main) {
                PublishPostManager.removeFromCurrentPublishImageList(imageItem)
            }
        }
    }
}
