/*
 * Provides Compose modifier effects: a rotating gradient border, three scale animations that
 * shrink content to 98%, and fade overlays at the right edge or bottom-right corner. The animated
 * modifiers use composed so their animation state is remembered per call site, and they read the
 * animated values inside graphicsLayer or draw lambdas, so each frame redraws without recomposing
 * the caller. The border effect draws a stroke into an offscreen layer and then masks a rotating
 * gradient onto it with SrcIn. Both fade effects force an offscreen compositing layer so their
 * drawing blends only with the component's own pixels.
 */
package com.synelor.ducduc.ui.modifiers

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.unit.Dp
import com.synelor.ducduc.ui.components.gradientColors

/**
 * Rotates the brush a full turn every durationMillis ms and shows it only through a stroke along
 * the shape's outline. The default brush is a sweep gradient over gradientColors, and the lambda
 * receives the drawn size so a caller can size its own gradient.
 */
fun Modifier.drawAnimatedBorder(
    strokeWidth: Dp,
    shape: Shape,
    brush: (Size) -> Brush = { Brush.sweepGradient(gradientColors) },
    durationMillis: Int,
    clip: Boolean = false
): Modifier = composed {
    val infiniteTransition = rememberInfiniteTransition(label = "rotation")
    // Linear easing with Restart gives a constant spin: the angle climbs from 0 to 360 and jumps
    // back to 0, which looks seamless because 0 and 360 degrees are the same rotation.
    val angle by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = durationMillis, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "rotation"
    )
    // When clip is true, both the content and the border are clipped to the shape, which also
    // trims the outer half of the stroke.
    val finalModifier = Modifier.then(
        if (clip) {
            Modifier.clip(shape)
        } else {
            Modifier
        }
    )
    finalModifier.drawWithCache {
        val borderWidthPx = strokeWidth.toPx()
        val outline = shape.createOutline(size, layoutDirection, this)
        val bounds = outline.bounds
        onDrawWithContent {
            // 先绘制内容
            drawContent()

            // 新建离屏图层，使渐变只通过 SrcIn 混合到描边上
            val foreGroundImage = drawContext.canvas.nativeCanvas.saveLayer(null, null)
            // A stroke is centred on the outline, so doubling the width leaves strokeWidth inside
            // the shape. The gray only marks pixels for SrcIn, and its colour never shows.
            drawOutline(
                outline = outline,
                color = Color.Gray,
                style =
                    Stroke(
                        width = borderWidthPx * 2,
                    )
            )
            // 绘制渐变
            val leftTop = center

            // 保存当前尺寸
            val capturedSize = drawContext.size
            // 保存当前矩阵
            drawContext.canvas.save()
            // The try/finally undoes the rotation even if brush throws, so later drawing in this
            // scope is not rotated.
            try {
                // 以中心点按当前角度旋转
                drawContext.transform.apply {
                    rotate(angle, pivot = leftTop)
                }

                // SrcIn keeps the gradient only where the layer already holds the stroke. The
                // circle is centred and its radius equals the width, so in a 100×100 box each
                // corner, about 70.7 px from the centre, stays covered at any angle.
                drawCircle(
                    brush = brush(size),
                    radius = size.width,
                    blendMode = BlendMode.SrcIn
                )
            } finally {
                // 恢复矩阵和尺寸
                drawContext.canvas.restore()
                drawContext.size = capturedSize
            }

            // Restoring the layer composites the masked stroke over the content that was already
            // drawn.
            drawContext.canvas.nativeCanvas.restoreToCount(foreGroundImage)
        }
    }
}

/**
 * 通用 Modifier 扩展函数，用于实现选中时的缩放动画效果。
 * 当 `isSelected` 为 true 时，组件会以轻微的缩小效果显示。
 *
 * @param isSelected 控制组件选中状态的布尔值。
 * @return 应用了动画效果的 Modifier。
 */
fun Modifier.animatedSelectionScale(isSelected: Boolean): Modifier = this.composed {
    // 使用 Animatable 来驱动缩放值从 1.0f 到 0.98f 的动画
    val scaleAnimation = remember { Animatable(1.0f) }
    // 当 isSelected 状态改变时，启动动画
    LaunchedEffect(isSelected) {
        // LaunchedEffect restarts on each isSelected change and cancels a running animation, so
        // the scale moves on from wherever it is. It also runs on first composition, so an item
        // first shown selected animates down to 0.98.
        scaleAnimation.animateTo(
            targetValue = if (isSelected) 0.98f else 1.0f,
            animationSpec = tween(durationMillis = 500, easing = FastOutSlowInEasing)
        )
    }
    // 在 graphicsLayer 中应用缩放动画，使效果更平滑且高效
    this.graphicsLayer {
        // Reading the value inside the graphicsLayer block updates only the layer on each frame,
        // not the composition.
        scaleX = scaleAnimation.value
        scaleY = scaleAnimation.value
    }
}

/**
 * 通用 Modifier 扩展函数，用于实现选中状态变化时的缩放动画效果。
 * 每次 `isSelected` 改变时，组件会先轻微缩小再恢复。
 *
 * @param isSelected 控制组件选中状态的布尔值。
 * @param duration 动画时长（毫秒）。
 * @return 应用了动画效果的 Modifier。
 */
fun Modifier.animatedSelectionPulse(isSelected: Boolean, duration: Int = 500): Modifier = this.composed {
    val animatable = remember { Animatable(1.0f) }
    // Shrinks to 0.98 and back, each step taking duration ms, so the default pulse lasts 1000 ms.
    // A change of isSelected mid-pulse restarts the pulse from the current scale.
    LaunchedEffect(isSelected) {
        // 确保每次选中/取消选中都能重新触发动画
        animatable.animateTo(0.98f, animationSpec = tween(duration, easing = FastOutSlowInEasing))
        animatable.animateTo(1f, animationSpec = tween(duration, 0, easing = FastOutSlowInEasing))
    }
    this.graphicsLayer {
        scaleX = animatable.value
        scaleY = animatable.value
    }
}

/**
 * onClick is only a key: the pulse runs whenever its value changes, so a caller can pass a counter
 * bumped on every click. It also runs once on first composition.
 */
fun Modifier.animatedClickScale(onClick: Int, duration: Int = 500): Modifier = this.composed {
    val animatable = remember { Animatable(1.0f) }
    LaunchedEffect(onClick) {
        // 确保每次 onClick 变化都能重新触发动画
        animatable.animateTo(0.98f, animationSpec = tween(duration, easing = FastOutSlowInEasing))
        animatable.animateTo(1f, animationSpec = tween(duration, 0, easing = FastOutSlowInEasing))
    }
    this.graphicsLayer {
        scaleX = animatable.value
        scaleY = animatable.value
    }
}

/**
 * 在组件右侧绘制从左到右的带有渐变效果的覆盖层。
 *
 * @param color 覆盖层的颜色，默认为白色。
 * @param ratio 渐变起点占组件宽度的比例，默认为 0.65 (65%)。
 * @param blendMode 覆盖层的混合模式，默认为 DstIn。
 * @param showFadeOut 是否绘制覆盖层。
 */
fun Modifier.applyFadeOutEffect(
    color: Color = Color.White,
    ratio: Float = 0.65f,
    blendMode: BlendMode = BlendMode.DstIn,
    showFadeOut: Boolean = true
): Modifier = this
    .graphicsLayer {
        // An offscreen layer makes the blend mode, such as DstIn, affect only this component's
        // pixels instead of what lies behind it.
        compositingStrategy = CompositingStrategy.Offscreen
    }
    .drawWithContent {
        drawContent() // 首先绘制组件本身

        if (showFadeOut) {
            // For a 200 px wide component and ratio 0.65, the fade starts at x=130 and spans the
            // last 70 px at full height. With DstIn the content keeps its alpha at 130 and is
            // fully transparent at 200, and everything left of 130 is untouched.
            val gradientStartY = size.width * ratio
            drawRect(
                brush = Brush.horizontalGradient(
                    colors = listOf(color, Color.Transparent),
                    startX = gradientStartY,
                    endX = this.size.width
                ),
                topLeft = Offset(x = gradientStartY, y = 0f),
                blendMode = blendMode
            )
        }
    }

fun Modifier.applyFadeOutEffect(
    color: Color = Color.White,
    width: Dp,
    height: Dp,
    showFadeOut: Boolean = true
): Modifier = this
    .graphicsLayer {
        compositingStrategy = CompositingStrategy.Offscreen
    }
    .drawWithContent {
        drawContent() // 首先绘制组件本身

        if (showFadeOut) {
            // The rect covers only the bottom-right width×height corner, because drawRect's
            // default size runs from topLeft to the far edges: for a 300×100 px component and a
            // 60×40 px corner it spans (240,60) to (300,100). With the default blend mode, color
            // is painted over the content and fades to transparent towards the right.
            val gradientStartX = size.width - width.toPx()
            val gradientStartY = size.height - height.toPx()
            drawRect(
                brush = Brush.horizontalGradient(
                    colors = listOf(color, Color.Transparent),
                    startX = gradientStartX,
                    endX = size.width // 渐变覆盖整个矩形
                ),
                topLeft = Offset(x = gradientStartX, y = gradientStartY),
            )
        }
    }
