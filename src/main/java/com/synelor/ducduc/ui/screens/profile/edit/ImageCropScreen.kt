/*
 * Shows a picked image under a circular crop mask and hands the user's adjustment to an upload
 * routine when they confirm. The bitmap is decoded off the main thread. Layout fixes a square crop
 * rect centred in the container. Once both the bitmap and that rect are known, updateFitResult
 * fills scaleInfo, and the image canvas draws nothing until then. The scale, offset and rotation
 * states are shared by reference between the pointer handler, the draw lambda and cropAndUpload,
 * so each reads the latest values. Every exit pops the back stack and first sets the community
 * guide step to 2 when guideStep is 2.
 */
package com.synelor.ducduc.ui.screens.profile.edit

import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTapGestures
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
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.screens.community.square.CommunityViewModel
import com.synelor.ducduc.utils.AspectRatioFitResult
import com.synelor.ducduc.utils.ImageUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 图像裁切页面
 * 提供图像缩放、裁切等功能，用于用户头像的个性化编辑
 *
 * @param navController 导航控制器，用于页面间跳转
 * @param imageUri 要编辑的图像URI，为null时直接返回上一页
 * @param topPadding 顶部填充值，用于适配不同设备的顶部空间
 * @param guideStep 新手引导步骤
 */
@Composable
fun ImageCropScreen(
    navController: NavController,
    imageUri: Uri?,
    topPadding: Dp = 0.dp,
    guideStep: Int = 1,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    communityViewModel: CommunityViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    // Launches cropAndUpload from the confirm click, and is also passed into it.
    val coroutineScope = rememberCoroutineScope()
    val density = LocalDensity.current

    // 图像变换状态
    val scale = remember { mutableFloatStateOf(1f) }
    val offsetX = remember { mutableFloatStateOf(0f) }
    val offsetY = remember { mutableFloatStateOf(0f) }
    val rotationAngle = remember { mutableFloatStateOf(0f) }

    // 裁切框尺寸计算
    val screenWidth = with(density) {
        // Converts the display's full pixel width to dp, which sizes the crop box.
        context.resources.displayMetrics.widthPixels.toDp()
    }
    // The crop box is square: screen width minus 32dp on each axis, e.g. 1080px at density 3 gives
    // 360dp, so 328dp. remember keeps the first value, so a later change in screen width does not
    // resize it.
    val cropWidth = remember { mutableStateOf(screenWidth - 32.dp) }
    val cropHeight = remember { mutableStateOf(screenWidth - 32.dp) }

    // 图像和布局状态
    val originalBitmap = remember { mutableStateOf<Bitmap?>(null) }
    // Stays Rect.Zero until the first onGloballyPositioned callback, so the first frame has no
    // real crop rect.
    val cropRectPx = remember { mutableStateOf(Rect.Zero) }
    val containerSize = remember { mutableStateOf(IntSize.Zero) }
    val originalImageWidth = remember { mutableIntStateOf(0) }
    val originalImageHeight = remember { mutableIntStateOf(0) }
    val fullScreenSize = remember { mutableStateOf(IntSize.Zero) }
    // Shows the blocking overlay below; in this file it is only written by the code it is passed
    // to.
    val isUploading = remember { mutableStateOf(false) }
    // Stays null until updateFitResult has both a bitmap and a crop rect; the image draw step is
    // skipped while it is null.
    val scaleInfo = remember { mutableStateOf<AspectRatioFitResult?>(null) }

    // 加载原始图像
    LaunchedEffect(imageUri) {
        // A null Uri is handled by the navigation branch below, so loading simply stops here.
        imageUri ?: return@LaunchedEffect
        // runCatching turns any decode exception into null. originalBitmap then stays null,
        // nothing is drawn and the stored dimensions stay 0.
        val bitmap = withContext(Dispatchers.IO) { runCatching { loadBitmapFromUri(context, imageUri) }.getOrNull() }
        originalBitmap.value = bitmap
        bitmap?.let {
            originalImageWidth.intValue = it.width
            originalImageHeight.intValue = it.height
            Log.d(tag, "原始图像加载完成: ${it.width}x${it.height}")
        }
    }

    // With no image the screen never lays out. The Unit-keyed effect runs once to restore the
    // guide step and leave, and return ends this composition.
    if (imageUri == null) {
        LaunchedEffect(Unit) {
            if (guideStep == 2) {
                communityViewModel.userGuideStep = 2
            }
            navController.popBackStack()
        }
        return
    }

    // 页面销毁时处理
    DisposableEffect(Unit) {
        // Keyed on Unit, so it is set up once. Whatever UserGuideStepDisposer returns serves as
        // the dispose handler when the screen leaves composition.
        UserGuideStepDisposer(guideStep, communityViewModel)
    }

    // 计算缩放信息
    LaunchedEffect(cropRectPx.value, originalBitmap.value) {
        // Reruns whenever the crop rect or the bitmap changes, so a relayout or late decode
        // refreshes the fit.
        updateFitResult(originalBitmap.value, cropRectPx.value, scaleInfo)
    }

    // 裁切框尺寸转换
    val cropWidthPx = with(density) { cropWidth.value.toPx() }
    val cropHeightPx = with(density) { cropHeight.value.toPx() }

    // 主界面布局
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .onGloballyPositioned { coordinates ->
                fullScreenSize.value = coordinates.size
            }
    ) {
        // 图像编辑区域
        Box(
            contentAlignment = Alignment.TopStart,
            modifier = Modifier
                .fillMaxSize()
                .onGloballyPositioned { coordinates ->
                    containerSize.value = coordinates.size
                    // Centres the crop box in the container, e.g. a 1080x2340 container with a
                    // 984px box gives left 48 and top 678.
                    val cropLeft = (coordinates.size.width - cropWidthPx) / 2
                    val cropTop = (coordinates.size.height - cropHeightPx) / 2
                    cropRectPx.value = Rect(
                        cropLeft,
                        cropTop,
                        cropLeft + cropWidthPx,
                        cropTop + cropHeightPx
                    )
                }
        ) {
            // pointerInput is keyed on Unit, so the handler is not restarted on recomposition. It
            // still sees current values because it holds the MutableState objects, not snapshots.
            Canvas(
                modifier = Modifier.fillMaxSize().pointerInput(
                    key1 = Unit,
                    block = ImageCropGestureHandler(
                        scale,
                        scaleInfo,
                        cropRectPx,
                        offsetX,
                        offsetY
                    )
                ),
                onDraw = {
                    originalBitmap.value?.let { bitmap ->
                        val canvasWidth = size.width
                        val canvasHeight = size.height
                        val canvas = drawContext.canvas.nativeCanvas
                        // Saves the native canvas so the transforms below do not leak into later
                        // drawing; restoreToCount undoes them.
                        val saveCount = canvas.save()

                        scaleInfo.value?.let { info ->
                            val cropRect = cropRectPx.value
                            val pivotX =
                                cropRect.left + (cropRect.right - cropRect.left) / 2f
                            val pivotY =
                                cropRect.top + (cropRect.bottom - cropRect.top) / 2f
                            // Order matters: move to the crop centre plus the pan offset, rotate,
                            // scale, then move back. Rotation and zoom therefore pivot on the crop
                            // centre, and the pan is applied in screen space. For example, the
                            // point at the pivot ends up at pivot plus (offsetX, offsetY) for any
                            // scale.
                            canvas.translate(offsetX.floatValue + pivotX, offsetY.floatValue + pivotY)
                            canvas.rotate(rotationAngle.floatValue)
                            canvas.scale(scale.floatValue, scale.floatValue)
                            canvas.translate(-pivotX, -pivotY)

                            // Centres the fitted image in the canvas, not in the crop rect. Both
                            // canvases fill the same container, so the two centres coincide. For
                            // example, a 984x1312 draw size in 1080x2340 gives (48, 514, 1032,
                            // 1826).
                            val dstRect = android.graphics.RectF(
                                (canvasWidth - info.drawWidth) / 2,
                                (canvasHeight - info.drawHeight) / 2,
                                (canvasWidth + info.drawWidth) / 2,
                                (canvasHeight + info.drawHeight) / 2
                            )
                            // A null source rect draws the whole bitmap, stretched into dstRect.
                            canvas.drawBitmap(bitmap, null, dstRect, android.graphics.Paint())
                        }
                        canvas.restoreToCount(saveCount)
                    }
                }
            )

            // 裁切框绘制
            Canvas(
                modifier = Modifier.fillMaxSize().zIndex(5f),
                onDraw = {
                    val cropRectSize = cropRectPx.value
                    val cropCenterX =
                        cropRectSize.left + (cropRectSize.right - cropRectSize.left) / 2f
                    val cropCenterY =
                        cropRectSize.top + (cropRectSize.bottom - cropRectSize.top) / 2f
                    val cropRadius =
                        minOf(
                            cropRectSize.right - cropRectSize.left,
                            cropRectSize.bottom - cropRectSize.top
                        ) / 2f
                    val clipPath = Path().apply {
                        // The circle is inscribed in the crop rect using its shorter side, e.g.
                        // radius 492 for a 984px square.
                        addOval(
                            Rect(
                                cropCenterX - cropRadius,
                                cropCenterY - cropRadius,
                                cropCenterX + cropRadius,
                                cropCenterY + cropRadius
                            )
                        )
                    }
                    clipPath(clipPath, clipOp = ClipOp.Difference) {
                        // ClipOp.Difference limits the fill to outside the oval, so only the area
                        // around the circle is dimmed to 50% black.
                        drawRect(color = Color.Black.copy(alpha = 0.5f))
                    }
                    drawCircle(
                        color = Color.White,
                        radius = cropRadius,
                        center = Offset(cropCenterX, cropCenterY),
                        style = Stroke(width = 2f)
                    )
                }
            )
        }

        // 顶部导航栏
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
            // Exits the same way as the close icon at the bottom, including the guide-step reset.
            Image(
                painter = painterResource(R.drawable.back_icon_light),
                contentDescription = stringResource(R.string.go_back),
                modifier = Modifier.size(24.dp).clickable {
                    if (guideStep == 2) {
                        communityViewModel.userGuideStep = 2
                    }
                    navController.popBackStack()
                }
            )

            Text(
                stringResource(R.string.modified_avatar),
                color = Color.White,
                fontSize = 16.sp,
                fontFamily = sourceHanMedium
            )
            // An empty box the same size as the back icon, so SpaceBetween leaves the title
            // centred.
            Box(modifier = Modifier.size(24.dp))
        }

        // 全屏加载遮罩
        if (isUploading.value) {
            // zIndex 100 puts this above both bars. The empty clickable and tap detector consume
            // presses, so the controls underneath cannot be used while it shows.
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
                    CircularProgressIndicator(
                        color = Color.White
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    Text(
                        stringResource(R.string.uploading),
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
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 16.dp)
                    .padding(bottom = 24.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // Cancels without uploading, restoring the guide step first when guideStep is 2.
                Icon(
                    painter = painterResource(R.drawable.close_svg),
                    contentDescription = stringResource(R.string.cancel),
                    modifier = Modifier
                        .size(28.dp)
                        .clickable {
                            if (guideStep == 2) {
                                communityViewModel.userGuideStep = 2
                            }
                            navController.popBackStack()
                        },
                    tint = Color.White
                )

                Icon(
                    painter = painterResource(R.drawable.correct_svg),
                    contentDescription = stringResource(R.string.confirm),
                    modifier = Modifier
                        .size(28.dp)
                        .clickable {
                            // The states are passed as MutableState objects, so cropAndUpload
                            // reads the transform as it stands at the moment of the tap.
                            coroutineScope.launch {
                                cropAndUpload(
                                    scale,
                                    context,
                                    sharedViewModel,
                                    offsetX,
                                    offsetY,
                                    rotationAngle,
                                    originalBitmap,
                                    cropRectPx,
                                    isUploading,
                                    coroutineScope,
                                    guideStep,
                                    communityViewModel,
                                    navController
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
 * 更新缩放信息的工具函数
 */
private fun updateFitResult(
    originalBitmap: Bitmap?,
    cropRect: Rect,
    scaleInfo: MutableState<AspectRatioFitResult?>
) {
    // Without a bitmap nothing is computed and scaleInfo keeps its previous value.
    originalBitmap?.let {
        // Fits the bitmap's pixel size to the crop box's pixel size. The resulting drawWidth and
        // drawHeight size the destination rect in the image canvas.
        val newFit = ImageUtils.calculateAspectRatioCover(
            it.width.toFloat(),
            it.height.toFloat(),
            (cropRect.right - cropRect.left),
            (cropRect.bottom - cropRect.top)
        )
        scaleInfo.value = newFit
    }
}

// 常量定义
val handleHeight = 10f
val handleWidth = 40f
/**
 * Log tag for this screen's debug output.
 */
private const val tag = "ImageCropScreen"

/**
 * Float扩展函数，直接将Float当作Px转为Dp
 */
fun Float.toDp(density: Density): Float {
    // Treats the receiver as pixels, divides it by the density and returns the bare dp number,
    // e.g. 300f at density 3 gives 100f.
    return density.run { this@toDp.toDp() }.value
}
