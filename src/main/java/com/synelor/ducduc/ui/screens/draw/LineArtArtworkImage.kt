/*
 * Draws the background layer of the line-art canvas and overlays the sticker and text artwork and
 * a publish button. Two string sources, a remix artwork and a graffiti image, are each decoded
 * into remembered bitmap state by their own LaunchedEffect, either from base64 or from a remote
 * URI built with urlPrefix. The number of recorded strokes then decides what shows: a tip image
 * when nothing is drawn or loaded, the remix artwork before the first stroke, or the graffiti
 * bitmap once strokes exist.
 */
package com.synelor.ducduc.ui.screens.draw

import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.ui.LocalIsOversea
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.board.PaintBoardViewModel
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.screens.canvasitems.CanvasItemViewModel
import com.synelor.ducduc.urlPrefix
import com.synelor.ducduc.utils.canvasBorderRadius
import com.synelor.ducduc.utils.getBitmapFromBase64
import com.synelor.ducduc.utils.getBitmapFromRemoteUri
import com.synelor.ducduc.utils.isBase64
import kotlinx.coroutines.launch

@Composable
fun LineArtArtworkImage(
    drawViewModel: DrawViewModel,
    canvasViewModel: PaintBoardViewModel,
    sharedViewModel: SharedViewModel,
    modifier: Modifier,
    navController: NavController,
    canvasItemViewModel: CanvasItemViewModel = hiltViewModel()
) {
    val pathOperationRecords = canvasViewModel.pathOperationRecords
    val currentRemixTargetInfo = sharedViewModel.currentRemixTargetInfo

    // This is non-null only while the remix target is a LineArt kind and no path records exist.
    // The first stroke turns it to null, which re-keys the effect below and clears initImgBitmap.
    val initArtwork =
        if (currentRemixTargetInfo?.kind == PublishKind.LineArt.value && pathOperationRecords.isEmpty()) drawViewModel.generationState.artwork else null
    val graffiti = drawViewModel.generationState.graffiti

    // Both bitmaps live in remembered state so they survive recomposition, and only the two
    // effects below write them.
    var initImgBitmap = remember { mutableStateOf<ImageBitmap?>(null) }
    var graffitiBitmap = remember { mutableStateOf<ImageBitmap?>(null) }

    // This is an exact float comparison, so only a scale of exactly 1.0 selects the square images
    // and every other value takes the 3:4 branch.
    var isOneByOne = drawViewModel.canvasConfig.imageScale == 1.0f

    val context = LocalContext.current
    val isOversea = LocalIsOversea.current

    // The effect is keyed on the graffiti string. A new value restarts it and cancels a load still
    // in progress, and null clears the bitmap.
    LaunchedEffect(graffiti) {
        if (graffiti != null) {
            launch {
                // A string that isBase64 rejects is treated as a path appended to urlPrefix and
                // fetched remotely. If the fetch returns null, the bitmap stays null and no stroke
                // image is drawn.
                if (!isBase64(graffiti)) {
                    val uri = Uri.parse(urlPrefix + graffiti)
                    graffitiBitmap.value = getBitmapFromRemoteUri(context, uri)?.asImageBitmap()
                } else {
                    graffitiBitmap.value = getBitmapFromBase64(graffiti)
                }
            }
        } else {
            graffitiBitmap.value = null
        }
    }
    // This follows the same steps as the graffiti effect for the remix artwork, so it reloads
    // whenever initArtwork changes and clears it on null.
    LaunchedEffect(initArtwork) {
        if (initArtwork != null) {
            launch {
                if (!isBase64(initArtwork)) {
                    val uri = Uri.parse(urlPrefix + initArtwork)
                    initImgBitmap.value = getBitmapFromRemoteUri(context, uri)?.asImageBitmap()
                } else {
                    initImgBitmap.value = getBitmapFromBase64(initArtwork)
                }
            }
        } else {
            initImgBitmap.value = null
        }
    }
    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        val cWidth = constraints.maxWidth.toFloat()
        val cHeight = constraints.maxHeight.toFloat()
        val layoutSize    = if(isOneByOne) Size(
            minOf(cWidth, cHeight),
            minOf(cWidth, cHeight)
        ) else if (cWidth / 3f * 4f <= cHeight) Size(cWidth, cWidth / 3f * 4f) else Size(
            3 * cHeight / 4f, cHeight
        )
        // Tip image while there is nothing drawn or loaded yet
        if (pathOperationRecords.isEmpty() && initImgBitmap.value == null && canvasItemViewModel.compositeBitmap == null) {
            // Only the first entry of each tip-image list is used, and isOversea selects the _EN
            // list.
            val imageRes = if(isOneByOne) {
                if( isOversea ) abstractLineArtTipImage11_EN[0]
                else abstractLineArtTipImage11[0]
            } else {
                if( isOversea ) abstractLineArtTipImage43_EN[0]
                else abstractLineArtTipImage43[0]
            }
            Image(
                painter = painterResource(id = imageRes),
                contentDescription = null,
                modifier = canvasBorderRadius(Modifier.fillMaxSize())
            )
        } else {
            // The remix image shows only before any stroke is recorded. Graffiti below shows only
            // after strokes exist, so the two are never drawn together.
            initImgBitmap.value?.let {
                if (pathOperationRecords.isEmpty()) {
                    Image(
                        bitmap = it,
                        contentDescription = "init image",
                        modifier = canvasBorderRadius(Modifier.fillMaxSize())
                    )
                }
            }
            // If strokes exist but the graffiti bitmap is still loading or failed to load, this
            // branch draws nothing.
            graffitiBitmap.value?.let {
                if (pathOperationRecords.isNotEmpty()) {
                    Image(
                        bitmap = it,
                        contentDescription = "stroke image",
                        modifier = canvasBorderRadius(Modifier.fillMaxSize())
                    )
                }
            }
        }
        // This comes after the images in the same box, so stickers and text layer above them in
        // every state.
        StickerAndTextArtwork()
        // The button appears once an undo is possible or a composite bitmap exists. It sits at the
        // top end with 16dp padding.
        if ((drawViewModel.uiState.isUndoable) || canvasItemViewModel.compositeBitmap != null) {
            Box(
                modifier = Modifier
                    .padding(16.dp)
                    .align(Alignment.TopEnd)
            ) {
                PublishButton(
                    navController,
                    drawViewModel, canvasViewModel,
                    iconSize = 28.dp,
                    fontSize = 12.sp,
                    fontFamily = sourceHanRegular,
                    borderGradientStartColor = Color(0xFFE4FFD8).copy(alpha = 0.6f),
                    borderGradientEndColor = Color(0xFFCDFFE0).copy(alpha = 0.6f),
                    bgGradientStartColor = Color(0xFF73DB3A),
                    bgGradientEndColor = Color(0xFF34D381),
                    strokeColor = Color.Transparent,
                    textShadowColor = Color.Transparent,
                )
            }
        }
    }
}
