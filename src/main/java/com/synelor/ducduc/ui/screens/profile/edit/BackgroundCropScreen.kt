/*
 * Lets the user position a picked image behind a fixed crop frame, then crops it and uploads it as
 * a profile background. The image is decoded from the Uri on an IO thread. A layout callback
 * centres the crop frame in the image layer, and a fit result is derived from the frame and the
 * bitmap sizes. The canvas draws the bitmap only once both the bitmap and the fit result exist,
 * using the pan and zoom state. On confirm, the same transform state and frame go to
 * ImageUtils.cropBitmap, and the result is passed to model.uploadBackground before navigating
 * back.
 */
package com.synelor.ducduc.ui.screens.profile.edit

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.graphics.RectF
import android.net.Uri
import android.util.Log
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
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
import androidx.compose.ui.graphics.drawscope.clipPath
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
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.AspectRatioToggle
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.utils.AspectRatioFitResult
import com.synelor.ducduc.utils.ImageUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Full-screen crop editor. When imageUri is null it pops the back stack instead of drawing
 * anything.
 */
@Composable
fun BackgroundCropScreen(
    navController: NavController,
    imageUri: Uri?,
    topPadding: Dp = 0.dp,
    model: SharedViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current
    // Log tag for the decode message below.
    val tag = "ImageCropScreen"

    // 变换相关状态
    var scale by remember { mutableStateOf(1f) }
    // Pan offsets are in canvas pixels and are applied relative to the crop frame's centre.
    var offsetX by remember { mutableStateOf(0f) }
    var offsetY by remember { mutableStateOf(0f) }
    // Rotation is in degrees, as Canvas.rotate and cropBitmap receive it.
    var rotation by remember { mutableStateOf(0f) }
    // Starts as SQUARE, and the ratio effect below also runs on first composition.
    var ratio by remember { mutableStateOf(AspectRatio.SQUARE) }

    // Frame width is the screen width minus 32dp, for example 1080px at density 3 gives 360dp -
    // 32dp = 328dp.
    val pxWidth = context.resources.displayMetrics.widthPixels
    val boxSize = with(density) { (pxWidth.toDp() - 32.dp) }
    // remember keeps only the first boxSize, and later sizes come from the ratio effect.
    var cropBoxWidth by remember { mutableStateOf(boxSize) }  // 裁切框宽度
    var cropBoxHeight by remember { mutableStateOf(boxSize) } // 裁切框高度

    // 原始图片数据
    var originalBitmap by remember { mutableStateOf<Bitmap?>(null) }
    var originalImageData by remember { mutableStateOf<Bitmap?>(null) }

    // 布局数据
    var cropFrameRect by remember { mutableStateOf(Rect.Zero) }
    // Recorded from layout callbacks and from the decoded bitmap.
    var canvasSize by remember { mutableStateOf(IntSize(0, 0)) }
    var imageWidth by remember { mutableStateOf(0) }
    var imageHeight by remember { mutableStateOf(0) }
    var containerSize by remember { mutableStateOf(IntSize(0, 0)) }

    // 上传状态
    var isUploading by remember { mutableStateOf(false) }

    // 图片显示信息 - 使用贴满逻辑
    var imageDisplayInfo by remember { mutableStateOf<AspectRatioFitResult?>(null) }

    // 加载原始图片
    LaunchedEffect(imageUri) {
        // A null Uri loads nothing. A null stream or an undecodable image leaves originalBitmap
        // null, so nothing is drawn and confirm does nothing.
        imageUri?.let { uri ->
            val bitmap = withContext(Dispatchers.IO) {
                // use closes the stream even if decoding throws.
                context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
            }
            // Assigned after withContext returns, so the state is written back on the effect's own
            // context, not the IO thread.
            originalBitmap = bitmap
            bitmap?.let {
                imageWidth = it.width
                imageHeight = it.height
                Log.d(tag, "原始图像加载完成: ${it.width}x${it.height}")
            }
        }
    }

    // 根据比例更新裁切框并重置变换
    LaunchedEffect(ratio) {
        // Width always goes back to boxSize and only the height depends on the ratio. With 328dp,
        // LANDSCAPE gives 246dp and PORTRAIT about 437.3dp, while FREE keeps the previous height.
        cropBoxWidth = boxSize
        cropBoxHeight = when (ratio) {
            AspectRatio.FREE -> cropBoxHeight
            AspectRatio.SQUARE -> cropBoxWidth
            AspectRatio.LANDSCAPE -> cropBoxWidth * 3f/4f  // 4:3
            AspectRatio.PORTRAIT -> cropBoxWidth * 4f/3f   // 3:4
        }
        // Transform reset so a pan or zoom tuned for the old frame does not carry over to the new
        // one.
        scale = 1f
        offsetX = 0f
        offsetY = 0f
        rotation = 0f
    }

    // 计算图片显示信息 - 使用贴满逻辑（类似CSS的cover效果）
    LaunchedEffect(cropFrameRect, originalBitmap) {
        // Until layout runs, cropFrameRect is Rect.Zero, so a first result may use a 0x0 frame and
        // is recomputed once the frame is measured.
        originalBitmap?.let { bitmap ->
            imageDisplayInfo = ImageUtils.calculateAspectRatioCover(
                bitmap.width.toFloat(),
                bitmap.height.toFloat(),
                cropFrameRect.width,
                cropFrameRect.height
            )
        }
    }

    // uri 为空时返回上一页
    if (imageUri == null) {
        // Keyed on Unit, so the pop is requested once and not on every recomposition.
        LaunchedEffect(Unit) { navController.popBackStack() }
        return
    }

    Box(modifier = Modifier
        .fillMaxSize()
        .background(Color.Black)
        .onGloballyPositioned { layoutCoordinates ->
            containerSize = layoutCoordinates.size
        }) {

        // Frame size in pixels, read by the layout callback below to build cropFrameRect.
        val pxToCrop = density.run { cropBoxWidth.toPx() }

        // 裁切框高度（像素）
        val pxHeightToCrop = density.run { cropBoxHeight.toPx() }

        // 图片层
        Box(
            modifier = Modifier
                .fillMaxSize()
                .onGloballyPositioned { layoutCoordinates ->
                    canvasSize = layoutCoordinates.size

                    val canvasWidth = layoutCoordinates.size.width.toFloat()
                    val canvasHeight = layoutCoordinates.size.height.toFloat()

                    val cropFullW = pxToCrop
                    val cropFullH = pxHeightToCrop

                    // Centres the frame in the layer. For a 1080x2340 canvas and a 984x984 frame,
                    // the rect is left 48, top 678, right 1032, bottom 1662.
                    val cropLeft = (canvasWidth - cropFullW) / 2f
                    val cropTop = (canvasHeight - cropFullH) / 2f
                    val cropRight = cropLeft + cropFullW
                    val cropBottom = cropTop + cropFullH

                    cropFrameRect = Rect(cropLeft, cropTop, cropRight, cropBottom)
                }
        ) {
            // 使用Canvas直接绘制图片
            Canvas(
                modifier = Modifier
                    .fillMaxSize()
                    .pointerInput(Unit) {
                        // Only pan and zoom are used, and the centroid and rotation from the
                        // gesture are ignored. Zoom multiplies the scale, so two 1.5x pinches give
                        // 2.25.
                        detectTransformGestures { _, pan, zoom, _ ->
                            scale *= zoom
                            offsetX += pan.x
                            offsetY += pan.y
                        }
                    }
            ) {
                // Nothing is drawn until both the bitmap and imageDisplayInfo are available.
                originalBitmap?.let { bitmap ->
                    val canvasWidth = size.width
                    val canvasHeight = size.height

                    // The platform canvas is used so drawBitmap can take a RectF. Its save and
                    // restoreToCount pair keeps this transform from leaking into later drawing.
                    val nativeCanvas = drawContext.canvas.nativeCanvas

                    // 保存当前状态
                    val saveCount = nativeCanvas.save()

                    // 应用变换
                    imageDisplayInfo?.let { info ->
                        val centerX = cropFrameRect.left + (cropFrameRect.right - cropFrameRect.left) / 2
                        val centerY = cropFrameRect.top + (cropFrameRect.bottom - cropFrameRect.top) / 2

                        // 应用变换：先平移，再旋转，再缩放
                        nativeCanvas.translate(offsetX + centerX, offsetY + centerY)
                        nativeCanvas.rotate(rotation)
                        nativeCanvas.scale(scale, scale)
                        nativeCanvas.translate(-centerX, -centerY)

                        // 计算绘制位置（居中）
                        val drawWidth = info.drawWidth
                        val drawHeight = info.drawHeight
                        // The image is centred in the same canvas as the frame, so at zero offset
                        // their centres coincide. For a 1080px-wide canvas and a drawWidth of
                        // 1200, the left edge is -60 and the right edge 1140.
                        val drawLeft = (canvasWidth - drawWidth) / 2
                        val drawTop = (canvasHeight - drawHeight) / 2

                        // 绘制图片（使用贴满尺寸）
                        nativeCanvas.drawBitmap(
                            bitmap,
                            null,
                            RectF(
                                drawLeft,
                                drawTop,
                                (canvasWidth + drawWidth) / 2,
                                (canvasHeight + drawHeight) / 2
                            ),
                            Paint()
                        )
                    }
                    // 恢复状态
                    nativeCanvas.restoreToCount(saveCount)
                }
            }

            // 裁切框外的遮罩和裁切框边线
            Canvas(
                modifier = Modifier
                    .fillMaxSize()
                    .zIndex(5f)
            ) {
                // ClipOp.Difference limits the dimming to the area outside the frame, and zIndex 5
                // keeps it above the image canvas.
                val path = Path().apply { addRect(cropFrameRect) }
                clipPath(path, clipOp = ClipOp.Difference) {
                    drawRect(color = Color.Black.copy(alpha = 0.5f))
                }
                // Border stroke width is in pixels, not dp.
                drawRect(
                    color = Color.White,
                    topLeft = Offset(cropFrameRect.left, cropFrameRect.top),
                    size = Size(cropFrameRect.width, cropFrameRect.height),
                    style = Stroke(width = 2f)
                )
            }
        }

        // 顶部栏
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = topPadding)
                .height(56.dp)
                .padding(horizontal = 16.dp)
                .align(Alignment.TopCenter)
                .zIndex(10f),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(R.drawable.back_icon_light),
                contentDescription = stringResource(R.string.go_back),
                modifier = Modifier
                    .size(24.dp)
                    .clickable { navController.popBackStack() }
            )
            Text(
                text = stringResource(R.string.edit_cover),
                color = Color.White,
                fontSize = 16.sp,
                fontFamily = sourceHanMedium
            )
            // Empty box of the back icon's size, so SpaceBetween keeps the title centred.
            Box(modifier = Modifier.size(24.dp))
        }

        // 上传中遮罩，拦截所有触摸
        if (isUploading) {
            // zIndex 100 puts this overlay above both bars (zIndex 10). The empty click and tap
            // handlers consume touches so nothing underneath reacts during the upload.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.5f))
                    .zIndex(100f)
                    .clickable(enabled = true) {}
                    .pointerInput(Unit) {
                        detectTapGestures { }
                    },
                contentAlignment = Alignment.Center
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    CircularProgressIndicator(color = Color.White)
                    Spacer(modifier = Modifier.height(16.dp))
                    Text(
                        text = stringResource(R.string.uploading),
                        color = Color.White,
                        fontFamily = sourceHanMedium
                    )
                }
            }
        }

        // 底部操作栏
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
                .zIndex(10f)
        ) {
            // Holds cancel, the ratio toggle and confirm, spread apart by SpaceBetween.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 16.dp)
                    .padding(bottom = 24.dp),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // Leaves without cropping or uploading.
                Icon(
                    contentDescription = stringResource(R.string.cancel),
                    painter = painterResource(R.drawable.close_svg),
                    tint = Color.White,
                    modifier = Modifier
                        .size(28.dp)
                        .clickable { navController.popBackStack() }
                )

                // Only SQUARE and PORTRAIT are reachable here. Any ratio other than SQUARE
                // displays as "3:4", and any label other than "1:1" selects PORTRAIT.
                AspectRatioToggle(
                    if (ratio == AspectRatio.SQUARE) "1:1" else "3:4",
                    { selected ->
                        ratio = if (selected == "1:1") AspectRatio.SQUARE else AspectRatio.PORTRAIT
                    }
                )

                Icon(
                    contentDescription = stringResource(R.string.confirm),
                    tint = Color.White,
                    painter = painterResource(R.drawable.correct_svg),
                    modifier = Modifier
                        .size(28.dp)
                        .clickable {
                            // The scope comes from rememberCoroutineScope, so the work is
                            // cancelled if this screen leaves composition.
                            scope.launch {
                                // Returns before the overlay is shown, so a missing bitmap never
                                // leaves the screen stuck in the uploading state.
                                val bitmap = originalBitmap ?: return@launch
                                isUploading = true
                                // Cropping runs on the Default dispatcher so the pixel work stays
                                // off the main thread.
                                val cropped = withContext(Dispatchers.Default) {
                                    // Gets the same frame, scale, offsets and rotation the canvas
                                    // used, so the crop matches what the frame showed.
                                    ImageUtils.cropBitmap(bitmap, cropFrameRect, scale, offsetX, offsetY, rotation)
                                }
                                // The overlay stays up until this call returns, and only then does
                                // the screen navigate back.
                                model.uploadBackground(context, cropped)
                                isUploading = false
                                navController.popBackStack()
                            }
                        }
                )
            }
        }
    }
}

/**
 * Label chip whose background colour shows the selection. Clipping comes before clickable, so the
 * touch feedback follows the rounded corners.
 */
@Composable
private fun AspectRatioOption(label: String, isSelected: Boolean, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .background(if (isSelected) Color(0xFF6B5482) else Color.DarkGray)
            .padding(horizontal = 24.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = label,
            color = Color.White,
            fontFamily = sourceHanMedium
        )
    }
}
