/*
 * Draws the collapsible header of a circle detail screen as a composable function object, so
 * callers invoke it with the current progress and collapsed height instead of calling a named
 * function. Each call stacks three layers in one Box: a background image, a dark vertical
 * gradient, and the top bar. The circle, padding and view models are fixed at construction, while
 * progress and collapsedHeight change per call. Sharing goes back to CircleDetailViewModel through
 * the top bar's onShare callback.
 */
package com.synelor.ducduc.ui.screens.community.detail

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.synelor.ducduc.R
import com.synelor.ducduc.network.response.CircleModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.urlPrefix

/** 圈子头部背景内容 */
class CircleDetailHeaderContent(
    private val circle: CircleModel,
    private val topPadding: Dp,
    private val sharedViewModel: SharedViewModel,
    private val navController: NavController,
    private val viewModel: CircleDetailViewModel
) : @Composable (Float, Dp) -> Unit {
    /**
     * progress is passed unchanged to CircleDetailTopBar, and collapsedHeight only sizes the top
     * bar's bottom padding, so a 56.dp collapsed height leaves 66.dp of header below the top bar.
     */
    @Composable
    override fun invoke(progress: Float, collapsedHeight: Dp) {
        // The background and gradient use matchParentSize, which does not affect how the Box is
        // measured, so the header's height comes from the top bar block, with a floor of 100.dp.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 100.dp)
                .wrapContentHeight()
        ) {
            // 背景，优先使用圈子头像blur效果，没有则使用默认顶部背景
            if (!circle.avatar.isNullOrEmpty()) {
                // The stored avatar path is appended to urlPrefix, and the image is blurred by
                // 50.dp at 0.95 alpha so that the top bar stays readable over it.
                AsyncImage(
                    model = "$urlPrefix${circle.avatar}",
                    contentDescription = "background",
                    modifier = Modifier
                        .matchParentSize()
                        .blur(50.dp)
                        .alpha(0.95f),
                    contentScale = ContentScale.FillWidth
                )
            } else {
                // This fallback is used when avatar is null or empty, and FillBounds scales width
                // and height separately to cover the whole header.
                Image(
                    painter = painterResource(id = R.drawable.bg_mine_top),
                    contentDescription = "background",
                    modifier = Modifier.matchParentSize(),
                    contentScale = ContentScale.FillBounds // TODO: 研究一下背景图像的拉伸
                )
            }
            // 渐变层（轻渐变）
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(
                                Color.Black.copy(alpha = 0.2f),
                                Color.Black.copy(alpha = 0.4f)
                            )
                        )
                    )
            )
            // TopBar
            Box(
                modifier = Modifier
                    .padding(bottom = collapsedHeight + 10.dp)
                    .fillMaxWidth()
            ) {
                // Share requests open the share panel for this same circle through the view model.
                CircleDetailTopBar(
                    circle,
                    topPadding,
                    progress,
                    false,
                    sharedViewModel = sharedViewModel,
                    navController = navController,
                    onShare = { viewModel.showShareCirclePanel(circle) }
                )
            }
        }
    }
}
