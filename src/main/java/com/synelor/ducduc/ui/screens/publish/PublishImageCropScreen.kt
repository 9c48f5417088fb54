/*
 * Lets the user frame an image from a URI under a fixed 1:1 or 3:4 crop box, then crops it, saves
 * it and hands it to a publish screen. The URI is decoded off the main thread into sourceBitmap,
 * and layout places cropBoxRect centred in the screen. Those two values feed fitResult, the drawn
 * size of the bitmap before any gesture. Pinch, pan and rotate gestures change scale, offset and
 * rotation, which the canvas applies around the crop box centre. On confirm, a snapshot of these
 * values goes to confirmCrop, which crops, writes a temp file, stores it on SharedViewModel and
 * navigates by the post's kind.
 */
package com.synelor.ducduc.ui.screens.publish

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.RectF
import android.net.Uri
import android.util.Log
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTransformGestures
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
import androidx.compose.runtime.MutableState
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
import androidx.compose.ui.zIndex
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.AspectRatioToggle
import com.synelor.ducduc.ui.components.atoms.CommonLayout
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.draw.PublishKind
import com.synelor.ducduc.ui.screens.profile.edit.AspectRatio
import com.synelor.ducduc.utils.AspectRatioFitResult
import com.synelor.ducduc.utils.ImageUtils
import com.synelor.ducduc.utils.captureCroppedImage
import com.synelor.ducduc.utils.getBitmapFromUri
import com.synelor.ducduc.utils.navigateSafely
import com.synelor.ducduc.utils.saveBitmapToTempFile
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds every crop parameter as remembered Compose state. Gesture handlers, effects and layout
 * callbacks write this state, and the two canvases and the confirm action read it.
 */
@Composable
fun PublishImageCropScreen(
    navController: NavController,
    //传入图片URI
    imageUri: Uri?,
    width: Dp = 0.dp,
    viewModel: SharedViewModel = hiltViewModel(),
) {

    val context = LocalContext.current
    // This scope is tied to the composition, so a crop still running is cancelled if the screen
    // leaves composition.
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current

    // 裁剪参数
    // 缩放比例
    var scale by remember { mutableStateOf(1f) }
    // 偏移量，用于图片的移动
    var offsetX by remember { mutableStateOf(0f) }
    // Offsets are in canvas pixels and accumulate raw pan deltas from the gesture detector.
    var offsetY by remember { mutableStateOf(0f) }
    // 旋转角度
    var rotation by remember { mutableStateOf(0f) }

    // 比例 1:1 or 3:4
    var aspectRatio by remember { mutableStateOf(AspectRatio.SQUARE) }

    // 缓存的原始图片对象
    var sourceBitmap by remember { mutableStateOf<Bitmap?>(null) }
    var croppedBitmap by remember { mutableStateOf<Bitmap?>(null) }

    // 缓存图片尺寸
    var imageWidth by remember { mutableStateOf(0) }
    var imageHeight by remember { mutableStateOf(0) }

    // 裁剪框基础宽度
    val screenWidthDp = with(density) { context.resources.displayMetrics.widthPixels.toDp() }
    // For example, a 400dp-wide display gives a base width of 368dp, which stays the same for both
    // ratios.
    val cropBoxBaseWidth: Dp = screenWidthDp - 32.dp // 留出16dp边距
    // These Dp values only size the box; its on-screen position comes from cropBoxRect, computed
    // during layout.
    var cropBoxWidth by remember { mutableStateOf(cropBoxBaseWidth) }  // 裁剪框宽度
    var cropBoxHeight by remember { mutableStateOf(cropBoxBaseWidth) } // 裁剪框高度

    //  裁剪区域位置和尺寸
    var cropBoxRect by remember { mutableStateOf(Rect.Zero) }
    // 容器和图片尺寸
    var imageSize by remember { mutableStateOf(IntSize.Zero) }
    var containerSize by remember { mutableStateOf(IntSize.Zero) }

    // 图片适应裁剪框的计算结果
    var fitResult by remember { mutableStateOf<AspectRatioFitResult?>(null) }

    // 异步加载原始图片
    LaunchedEffect(imageUri) {
        // With a null URI nothing is loaded, and the screen pops itself further down.
        imageUri ?: return@LaunchedEffect
        // Decoding runs on the IO dispatcher so large images do not block the UI thread, and the
        // state writes after it happen back on the effect's dispatcher.
        val bitmap = withContext(Dispatchers.IO) {
            loadCropBitmap(context, imageUri)
        }
        sourceBitmap = bitmap
        bitmap?.let {
            imageWidth = it.width
            imageHeight = it.height
            Log.d("ImageCropScreen", "原始图像加载完成: ${it.width}x${it.height}")

        }
    }

    // 当位图或裁剪框更改时更新fitResult
    LaunchedEffect(sourceBitmap, cropBoxRect) {
        // Until the bitmap exists there is nothing to fit. The effect reruns whenever the crop box
        // is re-measured, so the fit tracks ratio changes.
        val bitmap = sourceBitmap ?: return@LaunchedEffect
        // fitResult's drawWidth and drawHeight are the size at which the untransformed bitmap is
        // drawn, centred on the canvas.
        fitResult = ImageUtils.calculateAspectRatioCover(
            originalWidth = bitmap.width.toFloat(),
            originalHeight = bitmap.height.toFloat(),
            containerWidth = cropBoxRect.width,
            containerHeight = cropBoxRect.height
        )
    }

    // 根据选择的比例调整裁剪框尺寸
    LaunchedEffect(aspectRatio) {
        // This also runs on first composition with SQUARE, which sets the initial box size.
        cropBoxWidth = cropBoxBaseWidth
        cropBoxHeight = when (aspectRatio) {
            // 根据选择调整高度
            AspectRatio.SQUARE -> cropBoxWidth
            // With the 368dp example, portrait gives 368 × 4 / 3 ≈ 490.7dp of height.
            AspectRatio.PORTRAIT -> cropBoxWidth * 4f / 3f
            else -> cropBoxWidth
        }
        // Any ratio change resets the gesture transform, so a pan or zoom made for one frame does
        // not carry over to the other.
        scale = 1f
        offsetX = 0f
        offsetY = 0f
        rotation = 0f
    }

    // 没有传入图片时返回上一页
    if (imageUri == null) {
        // Popping inside an effect keeps navigation out of the composition pass itself.
        LaunchedEffect(Unit) {
            navController.popBackStack()
        }
        // Returning here means no layout or canvas is built for a missing image.
        return
    }
    // 页面布局
    CommonLayout(
        modifier = Modifier
            .background(Color.Black)
            .onGloballyPositioned { coordinates -> containerSize = coordinates.size }
    ) {
        // 将裁剪框尺寸转换为像素
        val boxWidthPx = with(density) { cropBoxWidth.toPx() }
        // These pixel sizes are read by the onGloballyPositioned callback below to place the crop
        // box.
        val boxHeightPx = with(density) { cropBoxHeight.toPx() }

        // 裁剪区域和操作区域
        Box(
            modifier = Modifier
                .fillMaxSize()
                .onGloballyPositioned { coordinates ->
                    imageSize = coordinates.size

                    // 设置裁剪框位置
                    val containerWidth = coordinates.size.width.toFloat()
                    val containerHeight = coordinates.size.height.toFloat()

                    // Centres the box in the measured area, e.g. a 1080×2000px area with a
                    // 1000×1000px box gives left 40 and top 500.
                    val left = (containerWidth - boxWidthPx) / 2f
                    val top = (containerHeight - boxHeightPx) / 2f

                    // Setting this state retriggers the fitResult effect and is read by both
                    // canvases and by confirm.
                    cropBoxRect = Rect(left, top, left + boxWidthPx, top + boxHeightPx)
                }
        ) {
            // 图片
            Canvas(
                modifier = Modifier
                    .fillMaxSize()
                    .pointerInput(Unit) {
                        // 触摸手势
                        detectTransformGestures { _, pan, zoom, rotationChange ->
                            scale *= zoom
                            // Zoom compounds by multiplication, so two 1.5× pinches give a scale
                            // of 2.25, while pan deltas simply add.
                            offsetX += pan.x
                            offsetY += pan.y
                            rotation += rotationChange
                        }
                    }
            ) {
                // 获取图像和适应结果
                val bitmap = sourceBitmap ?: return@Canvas
                // Nothing is drawn until both the bitmap and its fit are ready, which leaves a
                // black area while loading.
                val fit = fitResult ?: return@Canvas

                // 获取画布尺寸
                val containerWidth = size.width
                val containerHeight = size.height
                // 计算裁剪框中心
                val centerX = cropBoxRect.left + cropBoxRect.width / 2f
                // The image canvas fills the same Box whose size positioned cropBoxRect, so this
                // centre is also the canvas centre that destRect is centred on.
                val centerY = cropBoxRect.top + cropBoxRect.height / 2f

                // 使用Android原生Canvas进行变换
                drawContext.canvas.nativeCanvas.apply {
                    // The steps translate to the centre plus the offset, rotate, scale, then
                    // translate back by the centre. Together they rotate and scale the image about
                    // the crop box centre and then shift it by the pan offset. restoreToCount
                    // undoes all of them so the overlay is unaffected. Reordering these calls
                    // would move the pivot away from the box centre.
                    val checkPoint = this.save()

                    // 移动到裁剪中心
                    this.translate(centerX + offsetX, centerY + offsetY)

                    // 旋转
                    this.rotate(rotation)

                    // 缩放
                    this.scale(scale, scale)

                    // 移回
                    this.translate(-centerX, -centerY)

                    // 使用预计算的fit数据确定绘制区域
                    val destRect = RectF(
                        (containerWidth - fit.drawWidth) / 2f,
                        (containerHeight - fit.drawHeight) / 2f,
                        (containerWidth + fit.drawWidth) / 2f,
                        (containerHeight + fit.drawHeight) / 2f
                    )

                    // 绘制位图
                    this.drawBitmap(bitmap, null, destRect, Paint())

                    // 恢复
                    this.restoreToCount(checkPoint)
                }
            }
            // 遮罩图层
            Canvas(
                modifier = Modifier
                    .fillMaxSize()
                    .zIndex(5f)
            ) {
                // 在裁剪框以外绘制半透明黑色
                val overlayPath = Path().apply {
                    // The path holds only the crop rectangle; it is used as the region to exclude.
                    addRect(cropBoxRect)
                }

                // ClipOp.Difference limits the 50% black fill to everything outside the crop box,
                // leaving the box itself undimmed.
                clipPath(overlayPath, ClipOp.Difference) {
                    drawRect(color = Color.Black.copy(alpha = 0.5f))
                }

                // 绘制边框
                drawRect(
                    color = Color.White,
                    topLeft = Offset(cropBoxRect.left, cropBoxRect.top),
                    size = Size(cropBoxRect.width, cropBoxRect.height),
                    style = Stroke(width = 2f)
                )
            }
        }

        // 底部操作
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
                .zIndex(10f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 画面比例控制 + 取消/确认
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 16.dp)
                    .padding(bottom = 24.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // 取消按钮
                Icon(
                    painter = painterResource(R.drawable.close_svg),
                    contentDescription = stringResource(R.string.cancel),
                    modifier = Modifier
                        .size(28.dp)
                        .noEffectClickable { navController.popBackStack() },
                    tint = Color.White
                )

                // 画面比例按钮组
                AspectRatioToggle(
                    selectedRatio = if (aspectRatio == AspectRatio.SQUARE) "1:1" else "3:4",
                    onRatioChange = {
                        aspectRatio = if (it == "1:1") {
                            // Any value other than "1:1" from the toggle selects portrait.
                            AspectRatio.SQUARE
                        } else {
                            AspectRatio.PORTRAIT
                        }
                    }
                )

                // 确认按钮
                Icon(
                    painter = painterResource(R.drawable.correct_svg),
                    contentDescription = stringResource(R.string.confirm),
                    modifier = Modifier
                        .size(28.dp)
                        .noEffectClickable {
                            // 异步处理裁剪结果
                            scope.launch {
                                // Each value is wrapped in a new MutableState holding its current
                                // value, so confirmCrop works on the transform as it was at the
                                // tap, even if gestures continue.
                                confirmCrop(
                                    sourceBitmap = mutableStateOf(sourceBitmap),
                                    context = context,
                                    viewModel = viewModel,
                                    navController = navController,
                                    tag = "ImageCropScreen",
                                    scale = mutableStateOf(scale),
                                    offsetX = mutableStateOf(offsetX),
                                    offsetY = mutableStateOf(offsetY),
                                    rotation = mutableStateOf(rotation),
                                    cropBoxRect = mutableStateOf(cropBoxRect)
                                )
                            }
                        },
                    tint = Color.White
                )
            }

        }

    }
}

/**
 * Draws one selectable pill label, filled with a purple shade when selected and dark gray
 * otherwise.
 */
@Composable
private fun AspectRatioOption(
    text: String,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .noEffectClickable { onClick() }
            .background(if (isSelected) Color(0xFF6B5482) else Color.DarkGray)
            .padding(horizontal = 24.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = Color.White,
            fontFamily = sourceHanMedium
        )
    }
}

/**
 * Delegates to getBitmapFromUri; the caller runs it on Dispatchers.IO.
 */
suspend fun loadCropBitmap(
    context: Context,
    imageUri: Uri
): Bitmap {
    return getBitmapFromUri(context, imageUri)
}

/**
 * Reads each parameter's value once, at the start of the crop. It returns with no navigation if
 * there is no bitmap, if saving the temp file yields null, or if the post kind matches neither
 * publish route.
 */
suspend fun confirmCrop(
    sourceBitmap: MutableState<Bitmap?>,
    context: Context,
    viewModel: SharedViewModel,
    navController: NavController,
    tag: String,
    scale: MutableState<Float>,
    offsetX: MutableState<Float>,
    offsetY: MutableState<Float>,
    rotation: MutableState<Float>,
    cropBoxRect: MutableState<Rect>,
    ) {
    // A bitmap that is still loading makes confirm do nothing.
    val sourceBitmap = sourceBitmap.value ?: return

    try {
        // 截取裁剪后的图片
        val croppedBitmap = captureCroppedImage(
            sourceBitmap = sourceBitmap,
            scale = scale.value,
            offsetX = offsetX.value,
            offsetY = offsetY.value,
            rotation = rotation.value,
            boxRect = cropBoxRect.value
        )
        // The view model only receives the result if the temp file was written; otherwise
        // localImage keeps its earlier value.
        val croppedImage = saveBitmapToTempFile(context = context, croppedBitmap)
        if (croppedImage != null) {
            viewModel.localImage = croppedImage
        } else {
            return
        }
        // 根据发布类型返回到相应的发布页面
        when (viewModel.currentPublishingPost?.kind) {
            // ImageText posts go to "publish" and Post posts go to "POST_PUBLISH". A null
            // currentPublishingPost or any other kind leaves the user on this screen.
            PublishKind.ImageText.value -> {
                navigateSafely(navController, "publish", navController.currentBackStackEntry?.destination?.route, viewModel = viewModel)
            }
            PublishKind.Post.value -> {
                navigateSafely(navController, "POST_PUBLISH", navController.currentBackStackEntry?.destination?.route, viewModel = viewModel)
            }
        }
        return
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine ends as cancelled instead of being logged as a
        // crop failure by the generic handler below.
        throw e
    } catch (e: Exception) {
        // Other failures are only logged under the caller's tag; the user stays on the crop screen
        // and can try again.
        Log.e(tag, "确认裁剪失败: ${e.message}")
        e.printStackTrace()
    }
}
