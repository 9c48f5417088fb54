/*
 * Builds the text-adding screen: a scaled preview of the current canvas with a bottom panel of
 * text-styling controls. TextEditorScreen sizes the canvas to the screen width using
 * SharedViewModel's canvas dimensions, loads the temporary artwork into a bitmap and stacks it
 * between BackBoard and CanvasView. Below it sit a header, a read-only text field that opens the
 * input overlay, a font row, and a tabbed fill/stroke/alignment row. Every control reads and
 * writes one shared CanvasItemViewModel, through selectedItem, selectedFontStyle,
 * selectedAlignment, styleType, showInputArea and showDropConfirmModel. The highlights come from
 * the selected text item when there is one, otherwise from the model's stored defaults.
 */
package com.synelor.ducduc.ui.screens.canvasitems

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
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
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.track.ReportAddText
import com.synelor.ducduc.ui.LocalNavigationBarHeight
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.board.BackBoard
import com.synelor.ducduc.ui.components.board.PaintBoardViewModel
import com.synelor.ducduc.ui.fonts.dZJianghuZhaoPaiHei
import com.synelor.ducduc.ui.fonts.duoGuan
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.fonts.yuanMo
import com.synelor.ducduc.ui.screens.draw.DrawViewModel
import com.synelor.ducduc.ui.screens.draw.getToolProps
import com.synelor.ducduc.ui.theme.tabIndicatorDefaultColor
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.ui.theme.textFieldDefaultContainerColor
import kotlinx.coroutines.launch

@Preview
@Composable
private fun PreviewFontStyleItem() {
    // Renders the chip with its defaults only: unselected, no click handler, the localized style
    // label and sourceHanMedium.
    FontStyleItem()
}

/**
 * Font chip whose label is drawn in the font it offers. Its border is always present and only
 * turns transparent when unselected, so selecting a chip never changes its size or shifts its
 * neighbours.
 */
@Composable
private fun FontStyleItem(
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    onClick: (() -> Unit)? = null,
    label: String = stringResource(R.string.style),
    fontFamily: FontFamily = com.synelor.ducduc.ui.fonts.sourceHanMedium
) {
    val borderWidth = 1.5.dp
    // Converted to pixels because Stroke takes its width in px, not dp; at density 3.0 this is 3
    // px.
    val strokeWidth = with(LocalDensity.current) { 1.dp.toPx() }
    // 描边颜色根据选中态变化
    val strokeColor =
        if (selected) textDefaultColor else Color.Transparent
    // The clickable has a null indication, so taps show no ripple, and a null onClick turns a tap
    // into a no-op.
    Box(
        modifier = modifier
            .border(borderWidth, strokeColor, RoundedCornerShape(8.dp))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = { onClick?.invoke() },
            )
            .padding(horizontal = 10.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        // The Stroke drawStyle makes the label render as a black 1 dp outline rather than filled
        // glyphs. The merge keeps any other ambient text style values the Stroke style does not
        // set.
        Text(
            text = label,
            fontFamily = fontFamily,
            lineHeight = 20.sp,
            style = LocalTextStyle.current.merge(TextStyle(
                    color = Color.Black,
                    fontSize = 14.sp,
                    drawStyle = Stroke(
                        width = strokeWidth,
                        join = StrokeJoin.Round
                    )
                ))
        )
    }
}

/**
 * Row of four font chips. Tapping one writes the font to the selected item through updateTextStyle
 * and also stores it as the model's default font.
 */
@Composable
private fun TextEditorFontStyleSetting(model: CanvasItemViewModel) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .height(50.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // Each pair holds a font and a vertical shift in pixels for its chip. Zero skips the
        // graphicsLayer entirely, so only two of the four chips get a layer.
        val data = listOf(
            Pair(sourceHanMedium, 0f),
            Pair(yuanMo, 4f),
            Pair(duoGuan, -3f),
            Pair(dZJianghuZhaoPaiHei, 0f),
        )
        data.forEach { item ->
            val fontFamily = item.first
            // Positive values move the chip down and negative values move it up, because
            // graphicsLayer translationY only shifts drawing and leaves layout untouched.
            val yOffset = item.second
            FontStyleItem(
                modifier = if (yOffset == 0f) Modifier else Modifier.graphicsLayer(
                    translationY = yOffset
                ),
                selected = (model.selectedItem as? CanvasItem.TextItem)?.fontFamily ?: model.selectedFontStyle == fontFamily,
                onClick = {
                    model.updateTextStyle(fontFamily = fontFamily)
                    model.selectedFontStyle = fontFamily
                },
                fontFamily = fontFamily
            )
        }
    }

}

/**
 * Square alignment button that is highlighted when align equals its own textAlign. A null align
 * therefore leaves all three buttons unhighlighted.
 */
@Composable
private fun AlignmentItem(
    align: TextAlign? = TextAlign.Center,
    @DrawableRes iconRes: Int,
    textAlign: TextAlign = TextAlign.Center,
    text: String = stringResource(R.string.align),
    onClick: () -> Unit
) {
    val isSelected = align != null && align == textAlign

    Box(
        modifier = Modifier
            .size(28.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(
                color = if (isSelected)
                    textDefaultColor
                else textDefaultColor.copy(alpha = 0.1f)
            )
            .clickable {
                // The click is passed on unconditionally, so tapping the already-selected
                // alignment still calls back.
                onClick()
            },
        contentAlignment = Alignment.Center
    ) {
        // Colours are inverted on selection (near-white icon on a solid textDefaultColor tile) so
        // the chosen option stands out against the 10% alpha tiles.
        Icon(
            modifier = Modifier.size(20.dp),
            painter = painterResource(iconRes),
            tint = if (isSelected) Color.White.copy(alpha = 0.9f) else textDefaultColor,
            contentDescription = text,
        )
    }
}

/**
 * Round colour swatch that calls back with its own colour when tapped.
 */
@Composable
private fun ColorItem(
    selectedColor: Color? = null,
    color: Color = Color.White,
    onClick: ((Color) -> Unit)? = null
) {
    // Clip and background come before the ring modifiers, so the rings are drawn over the filled
    // circle, not outside it.
    Box(
        modifier = Modifier
            .size(24.dp)
            .clip(CircleShape)
            .background(color)
            .then(
                // 选中色加双层圆环，白色加细边框
                if (selectedColor != null && selectedColor.toArgb() == color.toArgb()) {
                    // Each padding insets the next border, producing from the edge inward a 2 dp
                    // dark ring, a 2 dp white ring and a 0.5 dp hairline, all within the 24 dp
                    // circle.
                    Modifier
                        .border(2.dp, Color.Black.copy(alpha = 0.2f), CircleShape)
                        .padding(2.dp)
                        .border(2.dp, Color.White, CircleShape)
                        .padding(2.dp)
                        .border(0.5.dp, Color.Black.copy(alpha = 0.2f), CircleShape)
                } else if (color == Color.White) {
                    // White gets a faint outline even when unselected, because otherwise it would
                    // vanish against the white panel.
                    Modifier.border(0.5.dp, Color.Black.copy(alpha = 0.2f), CircleShape)
                } else Modifier
            )
            .clickable {
                // Applied after the ring modifiers, so on a selected swatch the tap target is the
                // area inside the 4 dp of padding.
                onClick?.invoke(color)
            }
    ) {
    }
}

// 填充色、描边、对齐 tab bar
@Composable
private fun StyleTypeButton(text: String, selected: Boolean, onClick: () -> Unit) {
    // A plain text tab whose selection shows only through full alpha and a bold font. There is no
    // ripple or underline.
    Text(
        text = text,
        modifier = Modifier.clickable(
            interactionSource = remember { MutableInteractionSource() },
            indication = null,
            onClick = { onClick() }
        ),
        color = textDefaultColor.copy(alpha = if (selected) 1f else 0.6f),
        fontSize = 12.sp,
        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
        fontFamily = if (selected) sourceHanBold else sourceHanRegular
    )
}

/**
 * Tab row plus the panel for the chosen tab, keyed by the string model.styleType. Only "color",
 * "stroke" and "align" show a panel, so any other value leaves every tab unselected and no panel
 * below.
 */
@Composable
private fun TextEditorOtherStyleSetting(model: CanvasItemViewModel) {
    // Read once so the tab highlights and the panel choice agree within a single composition.
    val styleType = model.styleType
    Row(
        modifier = Modifier
            .padding(24.dp)
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(24.dp)
    ) {
        // Each tab only changes model.styleType, and the recomposition that follows swaps the
        // panel beneath.
        StyleTypeButton(
            text = stringResource(R.string.fill_color),
            selected = styleType == "color"
        ) { model.styleType = "color" }
        StyleTypeButton(
            text = stringResource(R.string.stroke),
            selected = styleType == "stroke"
        ) { model.styleType = "stroke" }
        StyleTypeButton(
            text = stringResource(R.string.align),
            selected = styleType == "align"
        ) { model.styleType = "align" }
    }

    // Fill colour panel. Every palette entry becomes a swatch whose tap writes the colour to the
    // selected item.
    if (styleType == "color") {
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 24.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The highlight uses selectedItem's color without narrowing to TextItem, so it
            // reflects whatever item is selected. With nothing selected no swatch is ringed.
            items(colors.size) { index ->
                ColorItem(model.selectedItem?.color, colors[index]) {
                    model.updateTextStyle(color = colors[index])
                }
            }
        }
    }

    // Stroke panel: a "no stroke" button followed by the same palette, applied as the text's
    // outline colour.
    if (styleType == "stroke") {
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 24.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Placed as the first item, ahead of the colour swatches. It never shows a selection
            // ring, even when the stroke is already transparent.
            item {
                Box(
                    modifier = Modifier
                        .size(24.dp)
                        .clip(CircleShape)
                        .background(Color.Transparent)
                        .clickable {
                            // A transparent stroke draws nothing, so the text is left with no outline.
                            model.updateTextStyle(strokeColor = Color.Transparent)
                        },
                    contentAlignment = Alignment.Center
                ) {
                    // The red tint only decorates the slash icon. The colour actually applied on
                    // tap is always Color.Transparent.
                    Icon(
                        painter = painterResource(R.drawable.insert_stroke_slash_svg),
                        contentDescription = stringResource(R.string.no_stroke),
                        tint = Color.Red.copy(alpha = 0.6f),
                        modifier = Modifier.size(24.dp)
                    )
                }
            }
            // Only a TextItem carries strokeColor. For any other selection the highlight gets
            // null, and no swatch is ringed.
            items(colors.size) { index ->
                ColorItem((model.selectedItem as? CanvasItem.TextItem)?.strokeColor, colors[index]) {
                    model.updateTextStyle(strokeColor = colors[index])
                }
            }
        }

    }

    // Alignment panel, built with a plain Row because there are always exactly three options.
    if (styleType == "align") {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 24.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Each triple is an alignment, its icon and its accessibility label. The list order
            // decides the left-to-right button order.
            val data = listOf(
                Triple(TextAlign.Left, R.drawable.left_align_svg, stringResource(R.string.left_align)),
                Triple(TextAlign.Center, R.drawable.middle_align_svg, stringResource(R.string.center_align)),
                Triple(TextAlign.Right, R.drawable.right_align_svg, stringResource(R.string.right_align)),
            )
            data.forEach { item ->
                val textAlign = item.first
                val iconRes = item.second
                val text = item.third
                // Falls back to model.selectedAlignment when nothing or a non-text item is
                // selected, in the same way as the font highlight.
                AlignmentItem(
                    align = ((model.selectedItem) as? CanvasItem.TextItem)?.alignment ?: model.selectedAlignment,
                    iconRes = iconRes,
                    textAlign = textAlign,
                    text = text,
                ) {
                    // Written to the item and also to selectedAlignment, so the highlight stays on
                    // the last choice even when no text item is selected.
                    model.updateTextStyle(align = textAlign)
                    model.selectedAlignment = textAlign
                }
            }
        }
    }

}

/**
 * Entry composable for the screen. The draw and paint-board view models come from SharedViewModel
 * when it has saved ones, which lets this screen reuse an earlier screen's instances instead of
 * creating new ones.
 */
@Composable
fun TextEditorScreen(
    navController: NavController,
    inset: Dp,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    drawViewModel: DrawViewModel = sharedViewModel.savedDrawViewModel ?: hiltViewModel(),
    paintBoardViewModel: PaintBoardViewModel = sharedViewModel.savedPaintBoardViewModel ?: hiltViewModel(),
    canvasItemViewModel: CanvasItemViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Stays null until loading finishes, and the artwork Image is only composed once a bitmap is
    // present.
    val imageBitmap: MutableState<ImageBitmap?> = remember { mutableStateOf(null) }
    val tempArtwork = sharedViewModel.tempArtwork
    // Keyed on tempArtwork, so it runs again whenever the shared artwork changes.
    LaunchedEffect(tempArtwork) {
        // The load runs in the composition-wide scope, not the effect's own coroutine. Because
        // launch returns at once, recordState below runs before the bitmap has loaded.
        scope.launch {
            loadTempArtwork(tempArtwork, scope, context, imageBitmap)
        }

        canvasItemViewModel.recordState()
    }

    // The Unit key runs this once. releaseSharedState is called only when the screen leaves
    // composition.
    DisposableEffect(Unit) {
        onDispose { releaseSharedState(sharedViewModel) }
    }

    val screenWidth = LocalConfiguration.current.screenWidthDp.dp
    val density = LocalDensity.current

    // Screen pixels per canvas unit. For example, a 1080 px wide screen and a canvasWidth of 2160
    // give a scale of 0.5.
    val scale = with(density) { screenWidth.toPx() } / sharedViewModel.canvasWidth
    // Keeps the canvas aspect ratio: with a scale of 0.5 and a canvasHeight of 2880, the preview
    // is 1440 px tall, converted here to dp.
    val canvasHeight =
        with(density) { (sharedViewModel.canvasHeight * scale).toDp() } // 按画板的宽高比缩放

    // These integer pixel sizes are handed to confirmTextEdit and ExitDialog. toInt truncates, so
    // 1439.7 px becomes 1439.
    val canvasWidthPx = with(density) { screenWidth.toPx() }.toInt()
    val canvasHeightPx = (sharedViewModel.canvasHeight * scale).toInt()

    // Updated from onGloballyPositioned and Offset.Zero until the first layout. Converted to dp so
    // the text input overlay can be placed exactly over the preview.
    var canvasPositionSubtitle by remember { mutableStateOf(Offset.Zero) }
    val canvasPositionX = with(density) { canvasPositionSubtitle.x.toDp() }
    val canvasPositionY = with(density) { canvasPositionSubtitle.y.toDp() }

    // 导航栏底部高度
    val navigationBarHeight = LocalNavigationBarHeight.current

    // The outer Box draws later children on top, so TextInputArea and ExitDialog overlay the whole
    // column. The overlay's confirm and cancel callbacks both call updateTextContent and then hide
    // it through showInputArea.
    Box(contentAlignment = Alignment.TopStart) {
        // The preview box has weight 1f and takes whatever height the fixed-size editing panel
        // leaves.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 画板背景
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                contentAlignment = Alignment.Center
            ) {
                // Sized exactly to the scaled canvas. The BackBoard, the artwork image and
                // CanvasView stack in that order, with each later one drawn over the earlier ones.
                Box(modifier = Modifier
                    .size(screenWidth, canvasHeight)
                    .onGloballyPositioned { coordinates ->
                        canvasPositionSubtitle = coordinates.positionInRoot()
                    },
                    contentAlignment = Alignment.TopStart
                ) {
                    // Drawn first, so it sits beneath both the artwork and the canvas items.
                    BackBoard()

                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .wrapContentHeight(),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // FillWidth scales the bitmap to the preview width and keeps its aspect
                        // ratio.
                        imageBitmap.value?.let { bmp ->
                            Image(
                                bitmap = bmp,
                                contentDescription = "artwork",
                                modifier = Modifier.fillMaxWidth(),
                                contentScale = ContentScale.FillWidth,
                            )
                        }
                    }

                    // Composed last inside the preview, so it is drawn above the artwork.
                    CanvasView(
                    )
                }
            }

            // 编辑区域
            Column(
                modifier = Modifier
                    .background(
                        Color.White,
                        RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp)
                    )
                    .fillMaxWidth()
                    .padding(bottom = navigationBarHeight)
                    .height(285.dp),
            ) {
                // The background is applied before the paddings, so white fills the nav-bar inset
                // as well. The padding wraps the 285 dp height, so the panel's total height is 285
                // dp plus the navigation bar height.
                Spacer(modifier = Modifier.height(6.dp))

                // 编辑区域 header ----------------------------------
                TextEditorHeader(
                    onClose = {
                        canvasItemViewModel.showDropConfirmModel = true
                    },
                    onConfirm = {
                        scope.launch {
                            // Receives the integer canvas pixel sizes computed above along with
                            // the navigation and shared state. It runs in the screen's coroutine
                            // scope, so tapping confirm never blocks composition.
                            confirmTextEdit(
                                canvasItemViewModel,
                                context,
                                canvasWidthPx,
                                canvasHeightPx,
                                navController,
                                sharedViewModel
                            )
                        }
                    }
                )

                // 输入区域 ------------------------------
                val text = (canvasItemViewModel.selectedItem as? CanvasItem.TextItem)?.text ?: ""
                // The value only mirrors the selected TextItem's text, empty otherwise, and
                // onValueChange discards input. The field therefore serves as a focus trigger that
                // opens the overlay, not as an editor.
                OutlinedTextField(
                    value = text,
                    onValueChange = { newText ->
                        // 已使用底部输入框，不更新 selectedItem
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .padding(bottom = 16.dp)
                        .heightIn(min = 40.dp)
                        .wrapContentHeight()
                        .onFocusChanged { focusState ->
                            if (focusState.isFocused) {
                                // A new text item is added only when nothing is selected, so
                                // focusing the field with a non-text item selected adds nothing.
                                // Each addition is reported with the current tool properties.
                                if (canvasItemViewModel.selectedItem == null) {
                                    val title = context.getString(R.string.add_text_title)
                                    // Seeded with the localized add-text title string and laid out
                                    // against the screen width.
                                    canvasItemViewModel.addText(title, screenWidth)
                                    // 上报添加文本
                                    ReportAddText(
                                        getToolProps(
                                            drawViewModel,
                                            paintBoardViewModel,
                                            canvasItemViewModel,
                                            sharedViewModel
                                        )
                                    )
                                }
                                // Runs on every focus gain, whether or not an item was just added.
                                canvasItemViewModel.showInputArea = true
                            }
                        },
                    placeholder = {
                    },
                    singleLine = true,
                    maxLines = 1,
                    shape = RoundedCornerShape(20.dp),
                    colors = TextFieldDefaults.colors(
                        focusedContainerColor = textFieldDefaultContainerColor,
                        unfocusedContainerColor = textFieldDefaultContainerColor,
                        focusedIndicatorColor = tabIndicatorDefaultColor,
                        unfocusedIndicatorColor = Color.Transparent
                    ),
                )

                // Same divider style as below, separating the input field from the font row.
                Divider(
                    thickness = 1.dp,
                    color = Color.Black.copy(alpha = 0.2f)
                )

                // 字体样式选择 ---------------------------------
                TextEditorFontStyleSetting(canvasItemViewModel)

                // Separates the font row from the tabbed style controls.
                Divider(
                    thickness = 1.dp,
                    color = Color.Black.copy(alpha = 0.2f)
                )

                // 填充色、描边、对齐 ---------------------------
                TextEditorOtherStyleSetting(canvasItemViewModel)
            }
        }

        // 文本输入区域
        TextInputArea(
            onConfirm = {
                canvasItemViewModel.updateTextContent()
                canvasItemViewModel.showInputArea = false
            },
            onCancel = {
                canvasItemViewModel.updateTextContent()
                canvasItemViewModel.showInputArea = false
            },
            width = screenWidth,
            height = canvasHeight,
            offsetX = canvasPositionX,
            offsetY = canvasPositionY
        )

        // Receives the same truncated canvas pixel sizes as confirmTextEdit.
        ExitDialog(
            navController = navController,
            canvasWidthPx = canvasWidthPx,
            canvasHeightPx = canvasHeightPx
        )

    }
}

/**
 * Header with close on the left, the title centred and confirm on the right, spread by
 * SpaceBetween. Close only raises showDropConfirmModel rather than leaving.
 */
@Composable
private fun TextEditorHeader(onClose: () -> Unit, onConfirm: () -> Unit) {
    Row(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .height(50.dp)
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        // Both icons use a null indication and a remembered interaction source, so they give no
        // ripple on tap.
        Icon(
            painter = painterResource(R.drawable.close_svg),
            contentDescription = stringResource(R.string.close),
            modifier = Modifier
                .size(28.dp)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = { onClose() }
                ),
            tint = textDefaultColor
        )
        // Reuses the same add-text title string that seeds a new text item.
        Text(
            text = stringResource(R.string.add_text_title),
            color = textDefaultColor,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = sourceHanBold
        )
        // Mirrors the close icon's size and tint, so the row stays symmetric around the title.
        Icon(
            painter = painterResource(R.drawable.correct_svg),
            contentDescription = stringResource(R.string.confirm),
            modifier = Modifier
                .size(28.dp)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = { onConfirm() }
                ),
            tint = textDefaultColor
        )
    }
}
