/*
 * Shows a picked image under a fixed, centred crop frame that can be square or 3:4, lets the user
 * pan, zoom and rotate the image behind it, and hands the result to a save routine on confirm. The
 * image loads off the main thread. A fit size is then derived from the bitmap and crop rectangle
 * sizes and drives where the image is drawn. The gesture handler, the draw pass and the save call
 * all share the same remembered MutableState holders for scale, offsets, rotation and crop
 * rectangle, so each sees the latest values. Changing the ratio resizes the frame and resets every
 * transform to identity.
 */
package com.synelor.ducduc.ui.screens.draw

import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.RectF
import android.net.Uri
import android.util.Log
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.LocalNavigationBarHeight
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.AspectRatioToggle
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.screens.profile.edit.AspectRatio
import com.synelor.ducduc.utils.AspectRatioFitResult
import com.synelor.ducduc.utils.ImageUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Log tag used for the image load message.
 */
private const val TAG = "ImageCropScreen"

/**
 * The screen holds all crop state locally and reports back only through
 * saveCroppedImageAndNavigate or by popping the back stack.
 */
@Composable
fun DrawImageCropScreen(
    navController: NavController,
    imageUri: Uri?,
    bottomPadding: Dp = 0.dp,
    model: SharedViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current

    // 缩放比例的状态值
    val scale = remember { mutableStateOf(1f) }
    // 水平（x 轴）方向的偏移量，用于控制图像在屏幕上的水平平移。
    val offsetX = remember { mutableStateOf(0f) }
    // 垂直（y 轴）方向的偏移量，控制垂直平移。
    val offsetY = remember { mutableStateOf(0f) }
    // 旋转角度（通常用于图像旋转等操作）。
    val rotation = remember { mutableStateOf(0f) }

    // 当前裁剪窗口宽高比
    val aspectRatio = remember { mutableStateOf(AspectRatio.SQUARE) }

    // 计算裁剪框的初始宽度 (dp)
    density.run {
        // Frame width is the screen width less 16dp on each side. For example, 1080px at density 3
        // gives 360dp - 32dp = 328dp.
        val cropBoxBaseWidth =
            context.resources.displayMetrics.widthPixels.toDp() - 32.dp
        // 裁剪框变量
        val cropBoxWidth = remember { mutableStateOf(cropBoxBaseWidth) }
        // Starts equal to the width, matching the default SQUARE ratio.
        val cropBoxHeight = remember { mutableStateOf(cropBoxBaseWidth) }

        // 原始图片
        val bitmap = remember { mutableStateOf<Bitmap?>(null) }
        val croppedBitmap = remember { mutableStateOf<Bitmap?>(null) }

        //裁剪框的坐标
        val cropBoxRect = remember { mutableStateOf(Rect.Zero) }

        // 裁剪编辑区域尺寸
        val cropSize = remember { mutableStateOf(IntSize.Zero) }
        // 原始图像的宽度（像素）
        val imageWidth = remember { mutableStateOf(0) }
        val imageHeight = remember { mutableStateOf(0) }
        // 外层容器的实际尺寸（像素）。
        val containerSize = remember { mutableStateOf(IntSize.Zero) }

        // 加载原始图片
        LaunchedEffect(imageUri) {
            // With no URI nothing is loaded, and the check further down leaves the screen.
            if (imageUri == null) return@LaunchedEffect

            // Decoding runs on the IO dispatcher; the state writes after it resume on the effect's
            // own context.
            val loadedBitmap = withContext(Dispatchers.IO) {
                loadDrawImageCropBitmap(context, imageUri)
            }

            // A failed load leaves this null, so no fit is computed and the canvas draws nothing.
            bitmap.value = loadedBitmap

            // Bitmap 加载成功后，获取宽高并保存
            loadedBitmap?.let {
                imageWidth.value = it.width
                imageHeight.value = it.height
                Log.d(TAG, "原始图像加载完成: ${imageWidth.value}x${imageHeight.value}")
            }
        }

        // 存储 calculateAspectRatioCover 计算出的填充/缩放信息。
        val fitResult = remember { mutableStateOf<AspectRatioFitResult?>(null) }

        // 当裁剪框或图片信息变化时，重新计算填充逻辑
        LaunchedEffect(cropBoxRect.value, bitmap.value) {
            // 图片加载完成后才计算
            bitmap.value?.let { img ->
                val cropRect = cropBoxRect.value

                // Before the first layout cropBoxRect is Rect.Zero, so this first runs with a 0x0
                // container. It runs again once the frame is positioned, because the rectangle is
                // a key.
                fitResult.value = ImageUtils.calculateAspectRatioCover(
                    originalWidth = img.width.toFloat(),
                    originalHeight = img.height.toFloat(),
                    containerWidth = cropRect.width,
                    containerHeight = cropRect.height
                )
            }
        }

        // 宽高比改变时同步裁剪框尺寸
        LaunchedEffect(aspectRatio.value) {
            // Re-applies the base width, then derives the height. PORTRAIT gives 328dp * 4 / 3 ≈
            // 437.3dp, and any other ratio falls back to square.
            cropBoxWidth.value = cropBoxBaseWidth
            cropBoxHeight.value = when (aspectRatio.value) {
                AspectRatio.SQUARE -> cropBoxWidth.value
                AspectRatio.PORTRAIT -> cropBoxWidth.value * 4f / 3f
                else -> { cropBoxWidth.value }
            }
            // 重置图像的变换状态 (Reset Transformation)
            scale.value = 1f
            // Offsets and rotation are cleared with scale so a new frame always starts from the
            // untransformed image.
            offsetX.value = 0f
            offsetY.value = 0f
            rotation.value = 0f
        }

        // The state above is remembered before this early return, so the call order stays the same
        // on every composition. The pop is wrapped in an effect so it runs once and not on each
        // recomposition.
        if (imageUri == null) {
            LaunchedEffect(Unit) {
                navController.popBackStack()
            }
            return
        }

        // Bottom padding keeps the editor and controls above the navigation bar.
        val navHeight = LocalNavigationBarHeight.current

        // Pixel sizes come from the density receiver of the enclosing run block and are recomputed
        // on each recomposition.
        val cropWidthPx = cropBoxWidth.value.toPx()
        val cropHeightPx = cropBoxHeight.value.toPx()
        // --- Main Rendering ---
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
                .padding(bottom = navHeight)
                .onGloballyPositioned { containerSize.value = it.size }
        ) {
            // 裁剪编辑区域本身的大小
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .onGloballyPositioned { cropBoxCoords ->
                        // 更新编辑区域尺寸，并让裁剪框居中
                        cropSize.value = cropBoxCoords.size
                        // Centres the frame in the editor box. For example, a 1080x2000px box with
                        // a 984px square frame gives left 48, top 508, right 1032 and bottom 1492.
                        val cropRect = Rect(
                            (cropBoxCoords.size.width - cropWidthPx) / 2,
                            (cropBoxCoords.size.height - cropHeightPx) / 2,
                            (cropBoxCoords.size.width + cropWidthPx) / 2,
                            (cropBoxCoords.size.height + cropHeightPx) / 2,
                        )
                        cropBoxRect.value = cropRect
                    }
            ) {
                // 图片显示
                Canvas(
                    modifier = Modifier
                        .fillMaxSize()
                        .pointerInput(Unit) {
                            // The handler gets the MutableState holders themselves, not their
                            // values. With the Unit key the gesture block is never restarted, but
                            // it can still read and write current state through them.
                            with(drawImageCropGestureHandler(
                                scale, rotation, offsetX, offsetY, fitResult, cropBoxRect
                            )) { invoke() }
                        }
                ) {
                    // Nothing is drawn until a bitmap exists.
                    bitmap.value?.let { img ->
                        // 图片以画布中心为基准绘制
                        val effectiveCanvasWidth = size.width
                        val effectiveCanvasHeight = size.height

                        val nativeCanvas = drawContext.canvas.nativeCanvas

                        // The save count is kept so the transforms below are undone even when
                        // fitResult is null and nothing is drawn.
                        val saveCount = nativeCanvas.save()


                        fitResult.value?.let { pos ->
                            val rect = cropBoxRect.value
                            // 计算裁剪框中心坐标
                            val centerX = rect.left + (rect.right - rect.left) / 2f
                            // The frame is centred in a box the same size as this canvas, so this
                            // pivot is also the canvas centre.
                            val centerY = rect.top + (rect.bottom - rect.top) / 2f


                            //顺序很重要，先移动、旋转、缩放
                            // 1. Move to Center + Offset (用户手势偏移)
                            nativeCanvas.translate(centerX + offsetX.value, centerY + offsetY.value)
                            // 2. Rotate (用户手势旋转)
                            nativeCanvas.rotate(rotation.value)
                            // 3. Scale (用户手势缩放)
                            nativeCanvas.scale(scale.value, scale.value)
                            // 4. Move back (将中心点移回坐标原点)
                            nativeCanvas.translate(-centerX, -centerY)


                            // The untransformed image is centred on the canvas at the fitted size.
                            // A 1200x900 fit on a 1080x2000 canvas gives a rect from (-60, 550) to
                            // (1140, 1450).
                            val imageRect = RectF(
                                (effectiveCanvasWidth - pos.drawWidth) / 2f,
                                (effectiveCanvasHeight - pos.drawHeight) / 2f,
                                (effectiveCanvasWidth + pos.drawWidth) / 2f,
                                (effectiveCanvasHeight + pos.drawHeight) / 2f
                            )

                            // A null source rectangle stretches the whole bitmap into imageRect.
                            nativeCanvas.drawBitmap(
                                img,
                                null,  // 使用 Bitmap 本身的宽度和高度
                                imageRect,
                                Paint()
                            )

                        }
                        // 恢复画布状态
                        nativeCanvas.restoreToCount(saveCount)
                    }
                }

                // 设置裁剪区域的层叠顺序
                Canvas(
                    modifier = Modifier
                        .fillMaxSize()
                        // 裁剪框还是高于图片内容
                        .zIndex(5f)
                ) {
                    // 裁剪框外部遮罩制作：制作裁剪框外部半透明黑色蒙层效果
                    val path = Path().apply {
                        // This path is the single rectangle excluded by the Difference clip below.
                        addRect(cropBoxRect.value)
                    }

                    drawContext.apply {
                        // 保存当前画布状态
                        val originalSize = size
                        // The finally block removes the clip even if drawing throws, so the border
                        // drawn afterwards is not clipped.
                        canvas.save()
                        try {
                            // 将裁剪框区域“剪掉”（Difference），从而保留裁剪框之外的区域。
                            transform.clipPath(path, ClipOp.Difference)
                            // 填充了一个 50% 透明的黑色矩形，由于裁剪路径的作用，该矩形只有在裁剪框外部才可见。
                            drawRect(Color.Black.copy(alpha = 0.5f))
                        } finally {
                            // Pops the save made before the try.
                            canvas.restore()           // 恢复画布状态
                            size = originalSize        // 恢复原始尺寸
                        }
                    }

                    // 绘制外边框白线
                    val cr = cropBoxRect.value
                    // Drawn after the clip is removed. The 2px stroke straddles the frame edge, so
                    // its inner half would otherwise be cut away.
                    drawRect(
                        Color.White,
                        topLeft = Offset(cr.left, cr.top),
                        size = Size(cr.width, cr.height),
                        style = Stroke(width = 2f)
                    )
                }

            }

            // --- UI Controls (底部) ---
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .zIndex(10f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // SpaceBetween puts cancel at the left, the ratio toggle in the middle and confirm
                // at the right.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 16.dp)
                        .padding(bottom = 16.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // 取消按钮
                    Icon(
                        painter = painterResource(R.drawable.close_svg),
                        contentDescription = stringResource(R.string.cancel),
                        modifier = Modifier
                            .size(28.dp)
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null
                            ) {
                                // Cancel leaves without saving anything.
                                navController.popBackStack()
                            },
                        tint = Color.White
                    )

                    // 宽高比选项 (底部中间)
                    val currentRatioText: String = if (aspectRatio.value == AspectRatio.SQUARE) "1:1" else "3:4"
                    // Any label other than "1:1" maps to PORTRAIT, and the aspect ratio effect
                    // then resizes the frame and resets transforms.
                    AspectRatioToggle(
                        selectedRatio = currentRatioText,
                        onRatioChange = { newRatio ->
                            aspectRatio.value = if (newRatio == "1:1")  AspectRatio.SQUARE else AspectRatio.PORTRAIT
                        }
                    )

                    // 确定按钮
                    Icon(
                        painter = painterResource(R.drawable.correct_svg),
                        contentDescription = stringResource(R.string.confirm),
                        modifier = Modifier
                            .size(28.dp)
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null
                            ) {
                                // The save runs in the composition's coroutine scope, so it is
                                // cancelled if the screen leaves composition first. It reads the
                                // same state holders the canvas draws from.
                                scope.launch {
                                    saveCroppedImageAndNavigate(
                                        context, model, navController, bitmap,
                                        scale, offsetX, offsetY, rotation, cropBoxRect, aspectRatio
                                    )
                                }
                            },
                        tint = Color.White
                    )
                }
            }
        }
    }
}

/**
 * 辅助 Composable: 比例选项
 */
@Composable
private fun AspectRatioOption(text: String, isSelected: Boolean, onClick: () -> Unit) {
    // The clip comes before clickable and background, so both the touch area and the fill follow
    // the rounded corners. A selected option gets the purple fill, and others get dark grey.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .background(if (isSelected) Color(0xFF6B5482) else Color.DarkGray) // Highlight background if selected
            .padding(horizontal = 24.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        // The label is always white in the medium font, whatever the selection.
        Text(
            text = text,
            color = Color.White,
            fontFamily = sourceHanMedium
        )
    }
}
