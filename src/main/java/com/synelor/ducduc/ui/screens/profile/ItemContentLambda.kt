/*
 * Renders one cell of a two-column staggered grid. It reads the entry at an index as a post
 * element, works out a column width from the screen width and a box height from the element's
 * image shape, then passes these and a click handler to a shared image component.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.ui.components.common.PostElementImage
import com.synelor.ducduc.ui.components.common.SizeType
import com.synelor.ducduc.ui.screens.publish.PublishPostViewModel

/**
 * Holds the grid's backing list, the creations list that is wrapped for the click handler, and the
 * view model; invoke runs once for each composed index.
 */
class ItemContentLambda(
    private val items: List<Any?>,
    private val creations: List<Any?>,
    private val postViewModel: PublishPostViewModel
) {
    @Composable
    operator fun invoke(scope: LazyStaggeredGridItemScope, index: Int) {
        val item = items[index]
        // Every entry must be a PostElement; any other type, or null, makes this cast throw.
        val currentCreation = item as PostElement // Giả định item là PostElement

        val configuration = LocalConfiguration.current
        // Integer division on the dp width: a 390dp screen gives (390 - 30) / 2 = 180dp per
        // column.
        val screenWidth = configuration.screenWidthDp
        // Hai cột, trừ tổng khoảng đệm và khoảng cách 30dp
        val imageSize = ((screenWidth - 30) / 2).dp

        // The width-to-height ratio is floored at 0.75. A 600x1200 image gives 0.5, raised to
        // 0.75, so the height is 180 / 0.75 = 240dp; a 1000x500 image gives 2.0 and a height of
        // 90dp.
        val elementAspectRatio = (currentCreation.imageShape.width.toFloat() / currentCreation.imageShape.height.toFloat())
            .coerceAtLeast(0.75f)

        val heightDp = imageSize.value

        // Only these two states force a square box; any other state uses the aspect-ratio height.
        val finalHeight = if (currentCreation.generatedState == "RUNNING" || currentCreation.generatedState == "FAILED") {
            imageSize // Chiều cao hiển thị loading/lỗi là chiều rộng
        } else {
            (heightDp / elementAspectRatio).dp // Giữ tỉ lệ khung hình đầu ra nếu ảnh đã tạo
        }

        // Wraps the whole creations list, not just this item, so the click handler receives every
        // creation along with the tapped index.
        val postModelForDetail = PostModel(
            id = "",
            imageShape = creations
        )

        val cardSize = SizeType.Big

        // The handler is rebuilt only when the index, the view model or the detail model changes
        // between compositions.
        val onPostClick = remember(index, postViewModel, postModelForDetail) {
            PostClickLambda(index, postViewModel, postModelForDetail)
        }

        Box(modifier = Modifier) {
            PostElementImage(
                post = postModelForDetail,
                element = currentCreation,
                imageWidth = imageSize,
                elementBoxHeight = finalHeight,
                cardSize = cardSize,
                onClick  = onPostClick,

            )
        }
    }
}
