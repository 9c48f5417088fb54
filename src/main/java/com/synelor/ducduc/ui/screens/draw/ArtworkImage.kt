/*
 * Renders the drawing area's artwork layer. It picks a source string from the draw view model's
 * generation state and loads it into a bitmap, either from a remote URI or from base64. When no
 * bitmap is loaded and no composite bitmap exists, it shows a tip image chosen by image scale,
 * publish kind and region. A second effect picks that tip's index once, using the state
 * repository's first-login flag. Above the image it calls StickerAndTextArtwork, draws a breathing
 * overlay while generating or refining outside free mode, and shows a publish button once undo is
 * possible or a composite bitmap exists.
 */
package com.synelor.ducduc.ui.screens.draw

import android.net.Uri
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.EaseInOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.PaintingStyle
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.domain.GenerateStatus
import com.synelor.ducduc.repository.StateRepository
import com.synelor.ducduc.ui.LocalIsOversea
import com.synelor.ducduc.ui.components.board.PaintBoardViewModel
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.screens.canvasitems.CanvasItemViewModel
import com.synelor.ducduc.urlPrefix
import com.synelor.ducduc.utils.canvasBorderRadius
import com.synelor.ducduc.utils.getBitmapFromBase64
import com.synelor.ducduc.utils.getBitmapFromRemoteUri
import com.synelor.ducduc.utils.isBase64
import kotlinx.coroutines.launch

/**
 * canvasItemViewModel defaults to hiltViewModel(), which scopes it to the nearest
 * ViewModelStoreOwner unless the caller passes one.
 */
@Composable
fun ArtworkImage(
    drawViewModel: DrawViewModel,
    canvasViewModel: PaintBoardViewModel,
    modifier: Modifier,
    publishKind: PublishKind,
    navController: NavController,
    canvasItemViewModel: CanvasItemViewModel = hiltViewModel()
) {
    val isOversea = LocalIsOversea.current
    val pathOperationRecords = canvasViewModel.pathOperationRecords
    val bitmapState = remember { mutableStateOf<ImageBitmap?>(null) }
    val isFreeMode = drawViewModel.generationState.generateStatus == GenerateStatus.FREE
    // Graffiti is used only when the status is FREE and the canvas has at least one path record.
    // For example, FREE with no records still falls back to the artwork string.
    val artworkUrl = if (isFreeMode && pathOperationRecords.isNotEmpty()) {
        drawViewModel.generationState.graffiti
    } else {
        drawViewModel.generationState.artwork
    }
// 绘画区笔触画笔
    val paint = remember {
        androidx.compose.ui.graphics.Paint().apply {
            style = PaintingStyle.Stroke
            strokeWidth = 30f
        }
    }

    val frameworkPaint = remember { paint.asFrameworkPaint() }
    val context = LocalContext.current
    val shadowColor = Color.Red
    val infiniteTransition = rememberInfiniteTransition()
// 增强型光晕动画参数
    val alpha by infiniteTransition.animateFloat(
        initialValue = 0.9f,
        targetValue = 0.3f,
        animationSpec = infiniteRepeatable(
            animation = tween(1500, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        )
    )

    // 呼吸效果（透明度动画）
    val breathingAlpha by infiniteTransition.animateFloat(
        initialValue = 0.6f,
        targetValue = 1.0f,
        animationSpec = infiniteRepeatable(
            animation = tween(1000, easing = EaseInOut),
            repeatMode = RepeatMode.Reverse
        ),
        label = "breathingAlpha"
    )
    // 初始化随机索引 仅从采样图中随机选择
    val randomIndex = remember { mutableStateOf( 0 ) }

    // This re-runs whenever artworkUrl changes. The load runs in the effect's own scope, so a
    // change of key cancels a load already started.
    LaunchedEffect(artworkUrl) {

        // A null source clears the bitmap, which lets the tip image show again when no composite
        // bitmap exists either.
        if (artworkUrl != null){
            launch {
                // Any string that isBase64 rejects is treated as a path relative to urlPrefix.
                if (!artworkUrl.isBase64()){
                    val uri = Uri.parse(urlPrefix + artworkUrl)
                    // If the remote load yields null, bitmapState becomes null and the empty-state
                    // branch below takes over.
                    val bitmap = getBitmapFromRemoteUri(context, uri = uri)
                    bitmapState.value = bitmap?.asImageBitmap()
                }else{
                    val base64Str = artworkUrl
                    val imageBitmap = getBitmapFromBase64(base64Str)
                    bitmapState.value = imageBitmap
                }
                // Runs after either branch, so the view model holds whatever this composable
                // displays, including null after a failed load.
                drawViewModel.artworkBitmap = bitmapState.value
            }
        }else{
            bitmapState.value = null
        }
    }
    // Keyed on Unit, so it runs once per entry into composition. publishKind and isOversea are
    // read at that moment, and later changes do not pick a new index.
    LaunchedEffect(Unit) {
        val stateRepository = StateRepository
        // If there is no repository instance, the index stays 0.
        stateRepository.instance?.let {
            // When isFirstLogin() returns true, the flag is marked completed, so the next entry
            // takes the random branch. Index 0 is used for both regions.
            val firstLoginCompleted = it.isFirstLogin()
            randomIndex.value = if (firstLoginCompleted) {
                it.setFirstLoginCompleted()
                if (isOversea){
                    0 // EN
                }else{
                    0 // CN
                }
            }else{
                // The index is drawn from the indices of a 1:1 list but is also used to index the
                // matching 4:3 list below. Each 4:3 list therefore needs at least as many entries
                // as its 1:1 counterpart.
                if (publishKind != PublishKind.InPaint){
                    // FreeStyle 随机选择索引
                    if (isOversea){
                        freeStyleTipImage11_EN.indices.random() // EN
                    }else{
                        freeStyleTipImage11.indices.random() // CN
                    }
                }else{
                    // InPaint 随机选择索引
                    if (isOversea){
                        inpaintTipImage11_EN.indices.random() // EN
                    }else{
                        inpaintTipImage11.indices.random() // CN
                    }
                }
            }
        }
    }
    // Children are drawn in declaration order, so each later child paints over the earlier ones.
    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        val canvasSize = Size(
            constraints.maxWidth.toFloat(),
            constraints.maxHeight.toFloat()
        )
        // 无图片
        if (bitmapState.value == null && canvasItemViewModel.compositeBitmap == null) {
            // Only an imageScale of exactly 1f selects the 1:1 tips. Any other value, for example
            // 0.75f, selects the 4:3 lists.
            val emptyImage = when (drawViewModel.canvasConfig.imageScale) {
                1f -> if (publishKind != PublishKind.InPaint){
                    if (isOversea) {
                        freeStyleTipImage11_EN[randomIndex.value] // EN
                    } else {
                        freeStyleTipImage11[randomIndex.value] // CN
                    }
                }else{
                    if (isOversea) {
                        inpaintTipImage11_EN[randomIndex.value] // EN
                    } else {
                        inpaintTipImage11[randomIndex.value] // CN
                    }
                }
                else -> if (publishKind != PublishKind.InPaint){
                    if (isOversea) {
                        freeStyleTipImage43_EN[randomIndex.value] // EN
                    } else {
                        freeStyleTipImage43[randomIndex.value] // CN
                    }
                }else{
                    if (isOversea) {
                        inpaintTipImage43_EN[randomIndex.value] // EN
                    }else{
                        inpaintTipImage43[randomIndex.value] // CN
                    }
                }
            }
            Image(
                painter = painterResource(id = emptyImage),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .canvasBorderRadius()
            )
        }
        // 成图
        if (bitmapState.value != null) {
            // A composite bitmap without loaded artwork suppresses the tip image, yet draws
            // nothing here, so neither image appears in that case.
            Image(
                bitmap = bitmapState.value!!,
                contentDescription = "artwork",
                modifier = Modifier
                    .fillMaxSize()
                    .canvasBorderRadius()
            )
        }
        StickerAndTextArtwork()
        // The overlay appears only while generating or refining and only when the status is not
        // FREE.
        if (drawViewModel.uiState.isGenerating || drawViewModel.uiState.isRefining) {
            if (!isFreeMode) {
                Image(
                    painter = painterResource(
                        when (drawViewModel.canvasConfig.imageScale) {
                            1f -> R.drawable.neo_effect
                            else -> R.drawable.neo_effect43
                        }
                    ),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxSize()
                        .alpha(breathingAlpha),
                    contentScale = ContentScale.FillBounds
                )
            }
        }
        // The publish button appears once undo is possible or a composite bitmap exists. It is
        // anchored top-end with 16 dp padding.
        if (drawViewModel.uiState.isUndoable || canvasItemViewModel.compositeBitmap != null) {
            Box(
                modifier = Modifier
                    .padding(16.dp)
                    .align(Alignment.TopEnd)
            ) {
                PublishButton(
                    navController = navController,
                    drawViewModel = drawViewModel,
                    canvasViewModel = canvasViewModel,
                    iconSize = 28.dp,
                    fontSize = 12.sp,
                    fontFamily = sourceHanRegular,
                    borderGradientStartColor = Color(0xFFE4FFD8).copy(alpha = 0.6f),
                    borderGradientEndColor = Color(0xFFCDFFE0).copy(alpha = 0.6f),
                    bgGradientStartColor = Color(0xFF73DB3A),
                    bgGradientEndColor = Color(0xFF34D381),
                    strokeColor = Color.Transparent,
                    textShadowColor = Color.Transparent
                )
            }
        }
    }
}
