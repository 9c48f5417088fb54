/*
 * Shows thumb-up Lottie animations that slide horizontally across a container, adding one each
 * time a trigger counter changes. LikeAnimationOverlay holds the list of active items, loads the
 * Lottie composition once and passes it down through LocalThumbUpComposition. Each
 * MovingThumbUpAnimation plays that composition while moving its x position from off the left edge
 * to past the right edge, then calls back so the overlay drops it from the list.
 */
package com.synelor.ducduc.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCancellationBehavior
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.screens.album.ThumbUpAnimationItem
import com.synelor.ducduc.utils.getUUID
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.random.Random

/**
 * Defaults to null, so an item rendered outside the overlay's provider, or before loading
 * finishes, draws no Lottie content.
 */
val LocalThumbUpComposition = staticCompositionLocalOf<LottieComposition?> { null }

/**
 * 点赞动画叠加层
 * 每次触发时添加一个点赞动画
 */
@Composable
fun LikeAnimationOverlay(
    containerWidth: Float,
    containerHeight: Float,
    triggerCount: Int,
    modifier: Modifier = Modifier
) {
    // The list is replaced rather than mutated on every change, so assigning a new list is what
    // triggers recomposition.
    val activeAnimations = remember { mutableStateOf<List<ThumbUpAnimationItem>>(emptyList()) }

    // 预加载点赞动画，避免重复加载
    val thumbUpComposition by rememberLottieComposition(
        LottieCompositionSpec.RawRes(R.raw.thumbup)
    )

    // 清理过期动画
    LaunchedEffect(activeAnimations.value.size) {
        // With 11 items, the list is cut to the newest 8 after one second. The effect is keyed on
        // size, so a size change during the delay cancels this run and starts a new one.
        if (activeAnimations.value.size > 10) { // 保留最近的8个动画
            delay(1000)
            activeAnimations.value = activeAnimations.value.takeLast(8)
        }
    }

    // Keyed on triggerCount, so each new count adds exactly one item, and the initial zero adds
    // none.
    LaunchedEffect(triggerCount) {
        // startY is a random fraction of the height, with the height floored at 100: a 50 px
        // container still gives values from 0 to 100.
        if (triggerCount > 0) {
            // 纵向起点基于容器高度随机
            val startY = containerHeight.coerceAtLeast(100f)
            // 添加新动画
            val newAnimation = ThumbUpAnimationItem(
                id = getUUID(),
                startY = (startY * Random.nextFloat())
            )
            activeAnimations.value = activeAnimations.value + newAnimation
        }
    }

    CompositionLocalProvider(LocalThumbUpComposition provides thumbUpComposition) {
        activeAnimations.value.forEach { animation ->
            key(animation.id) {
                // Wrapping each item in key(id) keeps its animation state tied to its id when
                // earlier items are removed from the list.
                MovingThumbUpAnimation(
                    item = animation,
                    containerWidth = containerWidth,
                    onAnimationComplete = { id ->
                        activeAnimations.value = activeAnimations.value.filter { it.id != id }
                    }
                )
            }
        }
    }
}

/**
 * 单个点赞动画 - 水平移动
 */
@Composable
fun MovingThumbUpAnimation(
    item: ThumbUpAnimationItem,
    size: Dp = 80.dp,
    containerWidth: Float,
    onAnimationComplete: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Get preloaded composition from composition local
    val composition = LocalThumbUpComposition.current

    val animationKey = remember(item.id) { item.id }

    // The Lottie progress runs at 1.5x for two loops, independent of the horizontal move, so it
    // can finish before or after the item leaves the screen.
    val lottieAnimatable = animateLottieCompositionAsState(
        composition = composition,
        isPlaying = true,
        restartOnPlay = false,
        speed = 1.5f,
        iterations = 2,
        cancellationBehavior = LottieCancellationBehavior.Immediately
    )

    // 添加移动动画
    val moveAnimatable = remember(animationKey) { Animatable(0f) }

    val density = LocalDensity.current
    // The item size in pixels, computed once, serves as both the extra travel distance and the
    // left offset.
    val wPx = remember { with(density) { size.toPx() } }
    // 启动移动动画
    LaunchedEffect(animationKey) {
        val animationJob = launch {
            // With width 1000 and wPx 200, the value goes from 0 to 1200, so offsetX goes from
            // -200 (just off the left) to 1000 (just off the right).
            moveAnimatable.animateTo(targetValue = containerWidth + wPx)
        }

        animationJob.join()
        // This is reached only after the move completes. If the item leaves composition first,
        // join throws on cancellation and the callback is skipped.
        onAnimationComplete(item.id)
    }
    // move effects
    val offsetX = moveAnimatable.value.toInt() - wPx.toInt()
    // Shifting up by the item's size makes startY its bottom edge, clamped at 0: startY 150 with
    // wPx 200 gives 0.
    val offsetY = remember(item.startY) { (item.startY.toInt() - wPx.toInt()).coerceAtLeast(0) }

    Box(
        modifier = modifier
            .offset { IntOffset(offsetX, offsetY) }
            .size(size),
        contentAlignment = Alignment.Center
    ) {
        // The box moves even before the composition loads, but it draws nothing until then.
        composition?.let {
            LottieAnimation(
                composition = it,
                progress = { lottieAnimatable.value },
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit
            )
        }
    }
}
