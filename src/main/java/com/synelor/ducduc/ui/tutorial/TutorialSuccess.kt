/*
 * Shows the tutorial completion screen: a centered column with the newly published post card, a
 * looping completion animation, a success image and a gradient button. The post card grows out of
 * the rectangle in TutorialViewModel.createdPostPos into a box sized from the screen height, and
 * fades in over 800 ms. One progress value drives the card's scale, alpha and translation. The box
 * reports its root position, which feeds the translation, and the button writes its bounds,
 * shifted by the offset parameter, into the view model's completedBtnPos.
 */
package com.synelor.ducduc.ui.tutorial

import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.GifRepeat
import com.synelor.ducduc.ui.fonts.yuanMo
import com.synelor.ducduc.ui.screens.album.PostCard
import com.synelor.ducduc.ui.theme.radiusAllShape
import kotlin.math.min

@Composable
fun TutorialSuccessContent(
    navController: NavController,
    offset: Dp,
    model: SharedViewModel = hiltViewModel(),
    tutorialViewModel: TutorialViewModel = hiltViewModel()
) {
    val density = LocalDensity.current
    // Converted to pixels once, here, because it is only added to the button's pixel bounds
    // further down.
    val pxOffset = with(density) { offset.toPx() }
    val screenWidth = LocalConfiguration.current.screenWidthDp
    val screenHeight = LocalConfiguration.current.screenHeightDp

    Column(
        modifier = Modifier
            .fillMaxSize()
            .zIndex(20f),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,

        ) {

        var animatedScale by remember { mutableFloatStateOf(0f) }
        var scaleX by remember { mutableFloatStateOf(0f) }
        var scaleY by remember { mutableFloatStateOf(0f) }
        var prevX by remember { mutableFloatStateOf(0f) }
        var prevY by remember { mutableFloatStateOf(0f) }
        // With no recorded rect, Rect.Zero gives 0/0 = NaN for the aspect ratio, so the comparison
        // is false and the start scale comes out 0; the card then starts from nothing at the root
        // origin.
        val oldRect = tutorialViewModel.createdPostPos ?: Rect.Zero
        // 高度取屏幕高度的一半，最大 384dp
        val containerHeight = min(screenHeight / 2, 384)
        // 宽度使用 320/384 的比例
        val containerWidth = containerHeight * 320 / 384f

        // prevX and prevY hold this box's top-left in root pixels and stay 0 until the first
        // layout pass reports them.
        Box(
            modifier = Modifier
                .size(containerWidth.dp, containerHeight.dp)
                .onGloballyPositioned { coordinates ->
                    prevX = coordinates.positionInRoot().x
                    prevY = coordinates.positionInRoot().y
                },
            contentAlignment = Alignment.Center
        ) {
            // The card and its animation exist only while tutorialPublishedArtwork is non-null.
            tutorialViewModel.tutorialPublishedArtwork?.let { postModel ->
                LaunchedEffect(Unit) {
                    // Keyed on Unit, so the start scale is computed and the animation plays once
                    // per entry into composition. Both scale axes share one factor taken from the
                    // rect's tighter-fitting side. Example at density 1: container 320x384 (ratio
                    // 0.833) and rect 160x240 (ratio 0.667) take the else branch, giving 240/384 =
                    // 0.625.
                    val containerPx =
                        with(density) { Size(containerWidth.dp.toPx(), containerHeight.dp.toPx()) }
                    val rectWidth = oldRect.right - oldRect.left
                    val rectHeight = oldRect.bottom - oldRect.top
                    val rectAspectRatio = rectWidth / rectHeight
                    val containerAspectRatio = containerPx.width / containerPx.height

                    if (rectAspectRatio > containerAspectRatio) {
                        scaleX = rectWidth / containerPx.width
                        scaleY = scaleX
                    } else {
                        scaleX = rectHeight / containerPx.height
                        scaleY = scaleX
                    }
                    // 放大动画
                    val animationSpec = tween<Float>(
                        durationMillis = 800,
                        easing = androidx.compose.animation.core.FastOutSlowInEasing
                    )
                    // Drives animatedScale from 0 to 1, and the card's alpha with it.
                    animate(0f, 1f, animationSpec = animationSpec) { value, _ ->
                        animatedScale = value
                    }
                }

                // If a user is logged in, the card shows that user's info in place of the
                // artwork's own userInfo.
                val updatedPost = model.me?.let { loginUser ->
                    postModel.copy(userInfo = loginUser)
                } ?: postModel

                // This is a linear blend from the start scale to 1. Example: a start scale of
                // 0.625 at progress 0.5 gives 0.625 + 0.5 * 0.375 = 0.8125.
                val currentScaleX = scaleX + animatedScale * (1f - scaleX)
                val currentScaleY = scaleY + animatedScale * (1f - scaleY)

                val transformOrigin = TransformOrigin(0f, 0f)
                // Because the transform origin is the top-left, progress 0 moves the card's corner
                // by oldRect.left - prevX, onto the stored rect's corner. The shift shrinks to 0
                // as progress reaches 1.
                val translationX = -(prevX - oldRect.left) * (1f - animatedScale)
                val translationY = -(prevY - oldRect.top) * (1f - animatedScale)
                PostCard(
                    "",
                    0,
                    Modifier.graphicsLayer(
                        scaleX = currentScaleX,
                        scaleY = currentScaleY,
                        alpha = animatedScale,
                        translationX = translationX,
                        translationY = translationY,
                        transformOrigin = transformOrigin
                    ),
                    updatedPost,
                    navController
                )
            }
        }

        Spacer(modifier = Modifier.height(12.dp))

        // Drawn above its siblings with zIndex 11, inside a column that itself sits at zIndex 20.
        GifRepeat(
            modifier = Modifier
                .zIndex(11f)
                .size(96.dp, 95.dp),
            resId = R.drawable.tutorial_completed,
        )

        Image(
            painter = painterResource(id = R.drawable.tutorial_success),
            contentDescription = null,
            modifier = Modifier.width(258.dp),
            contentScale = ContentScale.Fit
        )

        Spacer(Modifier.height(24.dp))

        // 底部按钮
        Box(
            modifier = Modifier
                .width(157.dp)
                .height(44.dp)
                .clip(radiusAllShape)
                .background(
                    Brush.horizontalGradient(
                        listOf(Color(0xFFEFFF7E), Color(0xFFC4FF6C))
                    )
                )
                .onGloballyPositioned { coordinated ->
                    val tmp = coordinated.rect
                    // The stored rect is shifted down by the offset in pixels. Example: offset
                    // 24dp at density 2 adds 48 px to both top and bottom. The width and
                    // horizontal position stay as reported.
                    tutorialViewModel.completedBtnPos = tmp.copy(
                        top = tmp.top + pxOffset,
                        bottom = tmp.bottom + pxOffset
                    )
                },
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = stringResource(id = R.string.enter_rabbit_duck),
                color = Color.Black,
                fontSize = 18.sp,
                fontFamily = yuanMo,
                lineHeight = 20.sp
            )
        }
    }
}
