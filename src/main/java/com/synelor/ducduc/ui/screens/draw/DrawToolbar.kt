/*
 * Builds a bottom drawing toolbar with pen, marker and eraser buttons, a colour wheel button and a
 * colour picker sheet, and slides it out and fades it when the background image editor is showing
 * an image. Each tool keeps its own remembered width, and the pen and marker keep their own
 * colour; these are copied into drawVM.brushState whenever a tool is chosen or its popup changes a
 * setting. Tapping the tool that is already active toggles a popup of preset widths and an opacity
 * slider. Button centres measured with onGloballyPositioned become the popup's horizontal offset,
 * which BrushSettingsTooltip clamps to the container width.
 */
package com.synelor.ducduc.ui.screens.draw

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.ColorPickerSheet
import com.synelor.ducduc.ui.components.atoms.ColorWheel
import com.synelor.ducduc.ui.components.atoms.CustomIconButton
import com.synelor.ducduc.ui.components.atoms.OpacitySlider
import com.synelor.ducduc.ui.components.board.BgImageEditorViewModel
import com.synelor.ducduc.ui.components.board.BrushType
import kotlin.Pair

/**
 * Inner padding used by the size row and the opacity slider inside ToolTip.
 */
val padding = 8.dp
/**
 * Shared by ToolTip for its width and by BrushSettingsTooltip for its clamping maths, so both stay
 * consistent only while they read this one value.
 */
val tooltipWidth = 240.dp

/**
 * Moves the selected tool to its resting place and pushes every other tool 8.dp lower, animating
 * the move over 300 ms whenever the selection changes.
 */
@Composable
fun Modifier.toolAnimation(selected: Boolean): Modifier {
    // Offset in dp units; 0 keeps the selected tool raised above the others.
    val target = if (selected) 0f else 8f
    val animatedOffset by animateFloatAsState(
        targetValue = target,
        animationSpec = tween(durationMillis = 300)
    )
    // Works on the animated value, so a tool that becomes selected slides from 8.dp up to 0
    // instead of jumping.
    return this.offset(y = animatedOffset.dp)
}

// --- BASE TOOLBAR STYLE ---
val BaseToolBarModifier = Modifier
    .background(Color.White)
    .fillMaxWidth()
    .composed { this }
    .height(brushToolsHeight)

// --- COLOR MATRIX ---
val invertColors = ColorMatrix(
    floatArrayOf(
        -1f, 0f, 0f, 0f, 255f,
        0f, -1f, 0f, 0f, 255f,
        0f, 0f, -1f, 0f, 255f,
        0f, 0f, 0f, 1f, 0f
    )
)

/**
 * The three colour rows read only the alpha column and the constant column, so the output colour
 * depends on the source alpha and not on its RGB values.
 */
val alphaToBlackWhiteMatrix = ColorMatrix(
    floatArrayOf(
        0f, 0f, 0f, -255f, 255f,   // Red
        0f, 0f, 0f, -255f, 255f,   // Green
        0f, 0f, 0f, -255f, 255f,   // Blue
        0f, 0f, 0f, 0f, 1f         // Alpha
    )
)

// --- BRUSH CONFIG (stroke width to icon) ---
val PenBrushConfig = arrayOf(
    2 to R.drawable.pen1_svg,
    4 to R.drawable.pen2_svg,
    8 to R.drawable.pen3_svg,
    12 to R.drawable.pen4_svg,
    20 to R.drawable.pen5_svg
)

/**
 * Pairs of stroke width and icon resource. DrawToolbar picks index 2 as the default, which gives a
 * marker width of 24.
 */
val MarkerBrushConfig = arrayOf(
    8 to R.drawable.marker1_svg,
    16 to R.drawable.marker2_svg,
    24 to R.drawable.marker3_svg,
    32 to R.drawable.marker4_svg,
    48 to R.drawable.marker5_svg
)

/**
 * Same layout as the pen and marker tables; the default at index 2 is an eraser width of 32.
 */
val EraserBrushConfig = arrayOf(
    8 to R.drawable.eraser1,
    16 to R.drawable.eraser2,
    32 to R.drawable.eraser3,
    48 to R.drawable.eraser4,
    64 to R.drawable.eraser5
)

// ==============================================================================
// DRAW TOOLBAR
// ==============================================================================
@Composable
fun DrawToolbar(
    model: SharedViewModel = hiltViewModel(),
    bgImageEditorViewModel: BgImageEditorViewModel = hiltViewModel(),
    drawVM: DrawViewModel = model.savedDrawViewModel ?: hiltViewModel(),
) {

    // Drawing tools are shown unless the background image editor is active with an image
    val enableDrawing = !(bgImageEditorViewModel.backgroundImageToolbarVisibleState && bgImageEditorViewModel.selectedImageUri != null)
    // --- Main State ---
    val targetOffset = if (enableDrawing) 0f else 200f
    // Drives both the hide animation and the alpha below. When drawing is disabled the whole
    // toolbar slides 200.dp down and becomes fully transparent.
    val animatedOffset by animateFloatAsState(
        targetValue = targetOffset,
        animationSpec = tween(durationMillis = 300)
    )
    // Toggled by the colour wheel button and cleared by the sheet's dismiss callback.
    var showColorPicker by remember { mutableStateOf(false) }
    // This local value starts as Normal; the effect below pushes its type, width and colour into
    // the view model.
    var activeTool by remember { mutableStateOf(BrushType.Normal) }
    // A single flag shared by all three tools. Each popup also checks activeTool, so only the
    // active tool's popup can appear, and every tool switch clears the flag.
    var isToolPopupVisible by remember { mutableStateOf(false) }

    // --- Brush State ---
    var penSize by remember { mutableIntStateOf(PenBrushConfig[2].first) }
    // Starts from whatever colour the view model already holds, so the pen and marker begin with
    // the same colour.
    var penColor by remember { mutableStateOf(drawVM.brushState.color) }
    // Per-tool widths are kept apart so that switching tools restores each tool's last chosen
    // width.
    var markerSize by remember { mutableIntStateOf(MarkerBrushConfig[2].first) }
    var markerColor by remember { mutableStateOf(drawVM.brushState.color) }
    // The eraser has no colour state; only its width is remembered.
    var eraseSize by remember { mutableIntStateOf(EraserBrushConfig[2].first) }

    // --- Slider and Tooltip Position State ---
    var normalToolXCenterInRoot by remember { mutableFloatStateOf(0f) }
    // Centres in root coordinates, updated on every layout pass; they feed the popup offsets
    // below.
    var markerToolXCenterInRoot by remember { mutableFloatStateOf(0f) }
    var eraseToolXCenterInRoot by remember { mutableFloatStateOf(0f) }
    // Full width of the root Box in pixels, used both to centre the popup offsets and to bound the
    // popup.
    var parentContainerWidthPx by remember { mutableFloatStateOf(0f) }

    // Copies external colour changes, such as those from the colour sheet or the opacity slider,
    // into the active tool's own colour. Switching back to that tool later then restores the
    // colour. While the eraser is active the change goes to neither pen nor marker.
    LaunchedEffect(drawVM.brushState.color) {
        val currentExternalColor = drawVM.brushState.color
        when (activeTool) {
            BrushType.Normal -> penColor = currentExternalColor
            BrushType.Marker -> markerColor = currentExternalColor
            else -> {}
        }
    }

    // Runs once on first composition and pushes the active tool's type, remembered width and colour
    // into the view model. With the initial Normal tool, the pen width becomes 8 and the colour is
    // written back unchanged.
    LaunchedEffect(Unit) {
        drawVM.brushState.brushType = activeTool
        when (activeTool) {
            BrushType.Normal -> {
                drawVM.brushState.color = penColor
                drawVM.brushState.strokeWidth = penSize
            }

            BrushType.Marker -> {
                drawVM.brushState.color = markerColor
                drawVM.brushState.strokeWidth = markerSize
            }

            // The eraser branch leaves the view model colour as it is.
            BrushType.Erase -> { drawVM.brushState.strokeWidth = eraseSize }
            else -> {}
        }
    }

    var bottomToolBarWidthPx by remember { mutableStateOf(0f) }

    // --- UI ROOT ---
    Box(
        modifier = Modifier
            .fillMaxSize()
            .onGloballyPositioned { parentContainerWidthPx = it.size.width.toFloat() }
            .offset(y = animatedOffset.dp)
            .alpha(if (enableDrawing) 1f else 0f)
    ) {
        // --- Bottom centered drawing buttons inside the toolbar ---
        Box(
            modifier = Modifier
                .align(Alignment.Center)
        ) {
            val density = LocalDensity.current
            // 8.dp margin, subtracted on both sides of the container to get the width the popup
            // must stay within.
            val edgePaddingPx = with(density) { 8.dp.toPx() }
            Row(
                verticalAlignment = Alignment.Bottom,
                modifier = Modifier.align(Alignment.Center),
                horizontalArrangement = Arrangement.spacedBy(24.dp)
            ) {
                // --- PEN ---
                CustomIconButton(
                    onClick = {
                        if (activeTool == BrushType.Normal) {
                            // A second tap on the already active pen only opens or closes its
                            // popup and writes nothing to the view model.
                            isToolPopupVisible = !isToolPopupVisible
                        } else {
                            // Switching to the pen writes its type, remembered width and colour to
                            // the view model together, so the canvas never mixes pen type with
                            // marker settings. The popup is closed so that it does not carry over.
                            activeTool = BrushType.Normal
                            drawVM.brushState.brushType = BrushType.Normal
                            drawVM.brushState.strokeWidth = penSize
                            drawVM.brushState.color = penColor
                            isToolPopupVisible = false
                        }
                    },
                    isPressed = false,
                    modifier = Modifier
                        .toolAnimation(activeTool == BrushType.Normal)
                        .onGloballyPositioned { coordinates ->
                            normalToolXCenterInRoot =
                                (coordinates.positionInRoot().x + coordinates.size.width / 2f)
                        }) {
                    // The preview is drawn from the local pen colour and width, not from the view
                    // model.
                    PenBrush(penColor, penSize)
                    if (isToolPopupVisible && activeTool == BrushType.Normal) {
                        // The Popup is aligned BottomCenter, so positionX is the button centre
                        // measured from the container centre. For example, a 1080 px container
                        // with the pen centred at 700 px gives 700 - 540 = 160 px.
                        BrushSettingsTooltip(
                            selected = penSize,
                            config = PenBrushConfig,
                            sliderColor = drawVM.brushState.color,
                            onSelect = {
                                penSize = it
                                drawVM.brushState.strokeWidth = it
                            },
                            onOpacityChange = {
                                drawVM.brushState.color = drawVM.brushState.color.copy(alpha = it)
                            },
                            onDismiss = { isToolPopupVisible = false },
                            positionX = normalToolXCenterInRoot - parentContainerWidthPx / 2,
                            anchorWidth = parentContainerWidthPx - edgePaddingPx * 2,
                            color = penColor
                        )
                    }
                }
                // --- MARKER ---
                CustomIconButton(
                    onClick = {
                        if (activeTool == BrushType.Marker) {
                            // Same toggle rule as the pen: a repeat tap only flips the popup.
                            isToolPopupVisible = !isToolPopupVisible
                        } else {
                            // Restores the marker's own colour and width to the view model in the
                            // same step as the type change.
                            activeTool = BrushType.Marker
                            drawVM.brushState.brushType = BrushType.Marker
                            drawVM.brushState.color = markerColor
                            drawVM.brushState.strokeWidth = markerSize
                            isToolPopupVisible = false
                        }
                    },
                    isPressed = false,
                    modifier = Modifier
                        .toolAnimation(activeTool == BrushType.Marker)
                        .onGloballyPositioned { coordinates ->
                            markerToolXCenterInRoot =
                                (coordinates.positionInRoot().x + coordinates.size.width / 2f)
                        }) {
                    // Preview drawn from the marker's local colour and width.
                    MarkerBrush(markerColor, markerSize)
                    if (isToolPopupVisible && activeTool == BrushType.Marker) {
                        // Opacity changes go to the view model colour only; the effect keyed on
                        // that colour then copies the new alpha into markerColor.
                        BrushSettingsTooltip(
                            selected = markerSize,
                            config = MarkerBrushConfig,
                            sliderColor = drawVM.brushState.color,
                            onSelect = {
                                markerSize = it
                                drawVM.brushState.strokeWidth = it
                            },
                            onOpacityChange = {
                                drawVM.brushState.color = drawVM.brushState.color.copy(alpha = it)
                            },
                            onDismiss = { isToolPopupVisible = false },
                            positionX = markerToolXCenterInRoot - parentContainerWidthPx / 2,
                            anchorWidth = parentContainerWidthPx - edgePaddingPx * 2,
                            color = markerColor
                        )
                    }
                }
                // --- ERASER ---
                CustomIconButton(
                    onClick = {
                        if (activeTool == BrushType.Erase) {
                            // A repeat tap on the eraser only toggles its popup.
                            isToolPopupVisible = !isToolPopupVisible
                        } else {
                            // No colour is written here, so the view model keeps the last pen or
                            // marker colour while erasing.
                            activeTool = BrushType.Erase
                            drawVM.brushState.brushType = BrushType.Erase
                            drawVM.brushState.strokeWidth = eraseSize
                            isToolPopupVisible = false
                        }
                    },
                    isPressed = false,
                    modifier = Modifier
                        .toolAnimation(activeTool == BrushType.Erase)
                        .onGloballyPositioned { coordinates ->
                            eraseToolXCenterInRoot =
                                (coordinates.positionInRoot().x + coordinates.size.width / 2f)
                        }) {
                    // The eraser preview depends on width alone.
                    EraseBrush(eraseSize)
                    if (isToolPopupVisible && activeTool == BrushType.Erase) {
                        // The opacity section is turned off, so the default no-op opacity callback
                        // stays in place and the tooltip keeps its default white background.
                        BrushSettingsTooltip(
                            selected = eraseSize,
                            config = EraserBrushConfig,
                            sliderColor = drawVM.brushState.color,
                            showOpacity = false,
                            onSelect = {
                                eraseSize = it
                                drawVM.brushState.strokeWidth = it
                            },
                            onDismiss = { isToolPopupVisible = false },
                            positionX = eraseToolXCenterInRoot - parentContainerWidthPx / 2,
                            anchorWidth = parentContainerWidthPx - edgePaddingPx * 2
                        )
                    }
                }
            }

            // --- Color Picker Button (Right side) ---
            IconButton(
                onClick = {
                    showColorPicker = !showColorPicker
                    isToolPopupVisible = false
                },
                enabled = activeTool != BrushType.Erase,
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .offset(x = 30.dp + 36.dp, y = 0.dp),
            ) {
                // Shows the view model colour, so it always reflects the active pen or marker
                // colour, including any alpha from the slider.
                ColorWheel(
                    selectedColor = drawVM.brushState.color,
                    modifier = Modifier.size(36.dp)
                )
            }
        }

        // --- Half of the container width ---
        Box(
            modifier = Modifier
                .fillMaxSize()
                .onGloballyPositioned { bottomToolBarWidthPx = it.size.width / 2f }
        )
    }

    // Hidden while drawing is disabled, but showColorPicker keeps its value, so the sheet
    // reappears if drawing is enabled again before it was dismissed.
    if (enableDrawing && showColorPicker) {
        ColorPickerSheet(
            initialColor = drawVM.brushState.color,
            onDismiss = { showColorPicker = false },
            onColorSelected = { drawVM.brushState.color = it },
        )
    }

}

// ==============================================================================
// HELPERS
// ==============================================================================
@Composable
fun BrushSettingsTooltip(
    selected: Int,
    config: Array<Pair<Int, Int>>,
    sliderColor: Color,
    showOpacity: Boolean = true,
    onSelect: ((Int) -> Unit)? = null,
    onOpacityChange: ((Float) -> Unit) = {},
    onDismiss: (() -> Unit)? = null,
    positionX: Float = 0f,
    anchorWidth: Float = 0f,
    color: Color? = Color.White,
    modifier: Modifier = Modifier,
) {
    // Starts false and flips to true after the first composition, so AnimatedVisibility has a
    // hidden-to-visible change to animate when the popup opens.
    var isVisible by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { isVisible = true }

    val density = LocalDensity.current
    // Pixel width of the tooltip; it must use the same density as anchorWidth and positionX.
    val tooltipWidthPx = with(density) { tooltipWidth.toPx() }

    // Keep the tooltip inside the anchor width
    val safeOffsetX = if (anchorWidth > 0f) {
        // Bounds for the tooltip centre, so that both of its edges stay inside anchorWidth. With
        // anchorWidth 1064 and tooltipWidthPx 630: minX = -532 + 315 = -217 and maxX = 217, so
        // positionX 300 is clamped to 217.
        val minX = -(anchorWidth / 2) + tooltipWidthPx / 2
        val maxX = (anchorWidth / 2) - tooltipWidthPx / 2
        when {
            positionX < minX -> minX.toFloat()
            positionX > maxX -> maxX.toFloat()
            else -> positionX
        }
    } else {
        // Without a measured anchor width, when it is zero or less, the offset is used unclamped.
        positionX
    }

    // IntOffset is in pixels, so the fixed y of -260 lifts the popup by the same pixel distance
    // above the bottom edge on every screen density. The x value is truncated toward zero by
    // toInt.
    Popup(
        alignment = Alignment.BottomCenter,
        offset = IntOffset(x = safeOffsetX.toInt(), y = -260),
        onDismissRequest = onDismiss
    ) {
        // Keeps the popup's content hidden on its first frame and animates it in once isVisible
        // turns true.
        AnimatedVisibility(visible = isVisible) {
            ToolTip(
                selected = selected,
                config = config,
                opacity = sliderColor,
                showOpacity = showOpacity,
                onSelect = onSelect,
                onOpacityChange = onOpacityChange,
                color = color,
                modifier = modifier
            )
        }
    }
}

/**
 * Draws the tooltip body: a row of preset sizes with an optional opacity slider below it. The
 * opacity parameter is a colour whose alpha becomes the slider position.
 */
@Composable
fun ToolTip(
    selected: Int,
    config: Array<Pair<Int, Int>>,
    opacity: Color,
    showOpacity: Boolean = true,
    onSelect: ((Int) -> Unit)? = null,
    onOpacityChange: ((Float) -> Unit) = {},
    onDismiss: (() -> Unit)? = null,
    color: Color? = Color.White,
    modifier: Modifier = Modifier
) {
    // Fixed at tooltipWidth to match the clamping in BrushSettingsTooltip. A null color falls back
    // to white, and the caller's modifier is applied after the clip and background.
    Box(
        modifier = Modifier
            .width(tooltipWidth)
            .clip(RoundedCornerShape(8.dp))
            .background(color ?: Color.White)
            .then(modifier)
    ) {
        Column(
            modifier = Modifier
                .clip(RoundedCornerShape(8.dp))
        ) {
            Row(
                modifier = Modifier
                    .wrapContentSize()
                    .fillMaxWidth()
                    .padding(padding),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A size is highlighted by matching its width value against selected. If selected
                // is not one of the widths in config, no cell is highlighted.
                config.forEach { (size, iconRes) ->
                    Box(
                        modifier = Modifier
                            .size(32.dp)
                            .background(
                                if (selected == size) Color.Black else Color.White,
                                RoundedCornerShape(4.dp)
                            )
                            .padding(4.dp)
                            .clickable { onSelect?.invoke(size) },
                        contentAlignment = Alignment.Center
                    ) {
                        // The tint is the reverse of the cell background, giving a white icon on
                        // black when selected and a black icon on white otherwise.
                        Icon(
                            painter = painterResource(id = iconRes),
                            contentDescription = null,
                            modifier = Modifier.size(24.dp),
                            tint = if (selected == size) Color.White else Color.Black
                        )
                    }
                }
            }
            // Skipped for the eraser, which passes showOpacity = false.
            if (showOpacity) {
                // Thin grey rule separating the size row from the slider.
                Box(Modifier
                    .fillMaxWidth()
                    .height(0.5.dp)
                    .background(Color.Gray))
                // The slider reflects the alpha of the given colour, and each change goes straight
                // to onOpacityChange; in DrawToolbar that copies the view model colour with the
                // new alpha.
                OpacitySlider(
                    modifier = Modifier.padding(padding),
                    value = opacity.alpha,
                    brushSize = 30.dp,
                    onValueChange = onOpacityChange
                )
            }
        }
    }
}

/**
 * Horizontal offset for a tooltip centered on [positionX], shifted so it stays within [screenWidth].
 */
fun getSafeTriangleOffsetX(
    positionX: Float,
    screenWidth: Float,
    tooltipWidthPx: Float,
    centerOffsetX: Float
): Float {
    // Left edge relative to positionX when the tooltip is centred and then shifted by
    // centerOffsetX.
    val rawOffset = -tooltipWidthPx / 2 + centerOffsetX

    // A screen width of zero or less means there is nothing to clamp against, so the unclamped
    // offset is returned.
    if (screenWidth <= 0f) return rawOffset

    // Absolute screen edges of the unclamped tooltip.
    val absoluteRawLeft = positionX + rawOffset
    val absoluteRawRight = absoluteRawLeft + tooltipWidthPx

    // The left edge is checked first, so a tooltip wider than the screen is pinned to the left.
    // For positionX 50 and width 200 the raw left edge is -50, and the result -50 puts the edge at
    // 0.
    if (absoluteRawLeft < 0f) {
        return -positionX
    }

    if (absoluteRawRight > screenWidth) {
        // Moves the tooltip so that its right edge meets screenWidth. For positionX 350, width 200
        // and screenWidth 400 this returns -150, which puts the left edge at 200 and the right
        // edge at 400.
        return -(positionX + tooltipWidthPx - screenWidth)
    }

    return rawOffset
}
