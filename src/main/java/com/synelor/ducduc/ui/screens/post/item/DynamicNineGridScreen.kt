/*
 * Lays out a post's media elements as a grid of image cells sized to the available width, and
 * opens an image preview with click reporting when a cell is tapped. A lone element keeps a rough
 * landscape, portrait or square shape; otherwise every cell is an equal square. The row and column
 * counts drive nested Column/Row loops, and each cell's flat index is used both to pick its
 * element and as the preview's starting position.
 */
package com.synelor.ducduc.ui.screens.post.item

import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.synelor.ducduc.SceneToShowImagePreview
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.network.response.TopicModel
import com.synelor.ducduc.track.ReportManager
import com.synelor.ducduc.track.reportClickPost
import com.synelor.ducduc.ui.BasePostViewModel
import com.synelor.ducduc.ui.components.common.PostElementImage
import com.synelor.ducduc.ui.components.common.SizeType
import com.synelor.ducduc.ui.dialog.DialogHelper
import com.synelor.ducduc.ui.screens.post.IPostModel

@Composable
fun DynamicNineGridScreen(
    navController: NavController,
    viewModel: BasePostViewModel,
    post: IPostModel? = null,
    topic: TopicModel? = null,
    gridElements: List<PostElement>?,
    entryPointPost: PostModel? = null,
    modifier: Modifier,
    isOpenSound: Boolean = false,
    isAutoPlayVideo: Boolean = false,
    isTypeComment: Boolean = false,
    isLocalComment: Boolean = false,
    isForceSmallSquareCell: Boolean = false,
    postItemType: PostItemType = PostItemType.Post,
    showType: PostShowType = PostShowType.RECOMMEND,
    maxColumns: Int = 3,
    ) {
    // BoxWithConstraints supplies maxWidth, from which every cell size below is derived.
    BoxWithConstraints(
        modifier = modifier
            .fillMaxWidth()
    ) {

        // A null list is treated as empty, and an empty list then yields zero rows, so nothing is
        // drawn.
        val elements = gridElements ?: emptyList()

        val spacing = 5.dp

        // 判断是否只有一个 element 元素 isSingle
        val isSingle = elements.size == 1
        val columns: Int =
            if (isSingle) {
                1
            } else {
                maxColumns
            }


        // Ceiling division: 5 elements with 3 columns gives (5 + 2) / 3 = 2 rows.
        val rows = if (isSingle) {
            1
        } else {
            (elements.size + columns - 1) / columns
        }

        val sizeType = SizeType.Small

        val singlePostItemWidth: Dp
        val singlePostItemHeight: Dp
        // Shape-aware sizing applies only to a lone element outside forced-small and comment
        // modes. A lone element in those modes falls to the else branch and gets a one-third-width
        // square.
        if (isSingle && !isForceSmallSquareCell && !isTypeComment) {
            val mediaItem = elements[0] // 这个需要获取当前图片的宽和高
            val width = mediaItem.imageShape.width
            val height = mediaItem.imageShape.height
            // Width over height, so a 1200 by 800 image gives 1.5 and counts as landscape.
            val aspectRatio = width.toFloat() / height.toFloat()
            //  0.9 - 1.11   视为 正方形
            val isSquare = aspectRatio in 0.9f..1.11f
            // 宽比高 超过 1.2 归类 为 长图
            val isLongImage = aspectRatio > 1.2f // 其他的 就视同为 高图 ，

            // The base side is 45% of the available width, so 360dp gives 162dp.
            val smallImageSide = Dp((maxWidth.value * 0.45).toFloat()) // 单图的 边长
            // With a 162dp side, a square is 162x162 and a landscape image is 216x162. Every other
            // ratio, including those below 0.9 and those between 1.11 and 1.2, gets the portrait
            // size of 162x216.
            if (isSquare) {
                // 正方形
                singlePostItemWidth = smallImageSide
                singlePostItemHeight = smallImageSide
            } else if (isLongImage) {
                // 超长的
                singlePostItemWidth = smallImageSide * 4 / 3
                singlePostItemHeight = smallImageSide
            } else {
                // 超高的
                singlePostItemWidth = smallImageSide
                singlePostItemHeight = smallImageSide * 4 / 3
            }
        } else {
            // 整体 根据 可用宽度 进行计算，强制小图或评论时固定按 3 列
            val columnsTrue =
                if (isForceSmallSquareCell || isTypeComment) {
                    3
                } else {
                    columns
                }
            // The gaps are removed before dividing, so with 360dp, 3 columns and 5dp spacing each
            // cell is (360 - 10) / 3 ≈ 116.7dp. In forced-small and comment modes the size always
            // assumes 3 columns, even though the rows are still laid out with columns.
            val cellSize = (maxWidth - (spacing * (columnsTrue - 1))) / columnsTrue
            singlePostItemWidth = cellSize
            singlePostItemHeight = cellSize
        }



        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(spacing)
        ) {
            // Rows and columns share the same spacing value that the cell-size formula subtracts.
            repeat(rows) { rowIdx ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(spacing)
                ) {
                    repeat(columns) { colIdx ->
                        val index = rowIdx * columns + colIdx
                        // The last row may be partial, and slots past the end emit nothing.
                        if (index < elements.size) {
                            val element = elements[index]
                            // The click handler opens the preview at this cell's index over the
                            // full element list. It picks the MyComment scene only when the grid
                            // is a comment and also local, and it forces the operation bar for
                            // topic items.
                            PostElementImage(
                                post = entryPointPost,
                                iPostModel = post,
                                topic = topic,
                                postElement = element,
                                width = singlePostItemWidth,
                                height = singlePostItemHeight,
                                sizeType = sizeType,
                                onClick = {

                                    Log.e("PostElementImage", "onClick  index：$index   elements: $elements")

                                    val isMyComment = isTypeComment && isLocalComment
                                    DialogHelper.showImagePreviewDialog(
                                        selectIndex = index,
                                        basePostViewModel = viewModel,
                                        post = post,
                                        isLocalComment = isMyComment,
                                        elements = elements,
                                        scene = if (isMyComment) SceneToShowImagePreview.MyComment else SceneToShowImagePreview.Others,
                                        isForceShowOperationBar = postItemType == PostItemType.Topic
                                    )

                                    // 上报 点击事件
                                    post?.let {
                                        // This runs whenever a post is present, and it always
                                        // sends the USER show-type value whatever showType is.
                                        reportClickPost(PostShowType.USER.value , post.uid)
                                    }

                                    if (postItemType == PostItemType.Topic && topic != null) {
                                        // The topic report takes precedence. The post report below
                                        // needs the post to be a PostModel and the item type to be
                                        // Post, so other cases send only the report above.
                                        ReportManager.feedReporter.reportFeedTopicClick(topic, "pic")
                                    } else if (post != null && post is PostModel && postItemType == PostItemType.Post) {
                                        ReportManager.feedReporter.reportFeedPostClick(post, "pic")
                                    }
                                },
                                autoPlay = isAutoPlayVideo,
                                showVideoPlayer = isOpenSound,
                                postItemType = postItemType,
                                showType = showType
                            )

                        }
                    }
                }
            }
        }
    }
}
