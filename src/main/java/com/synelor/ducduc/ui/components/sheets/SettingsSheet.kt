/*
 * Builds the canvas settings bottom sheet as a Compose UI over several view models, mostly
 * DrawViewModel, which decides which rows appear and receives the user's changes. SettingsSheet
 * reads flags such as refineEditable and generateModeEditable and stacks labelled rows, built by
 * SettingsItem with the title and subtitle helpers, separated by SettingsDivider. The
 * generation-mode row is laid out inline with its own dropdown. A picked background color is held
 * locally and written to the view model's generation state only when the color picker closes.
 * Closing the sheet clears settingsSheetVisibleState, so the view model owns whether it is shown.
 */
package com.synelor.ducduc.ui.components.sheets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.requiredHeightIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.R
import com.synelor.ducduc.domain.GenerateMode
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.ColorPickerSheet
import com.synelor.ducduc.ui.components.board.PaintBoardViewModel
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.screens.canvasitems.CanvasItemViewModel
import com.synelor.ducduc.ui.screens.draw.DrawViewModel
import com.synelor.ducduc.ui.theme.textDefaultColor

/**
 * Renders the settings sheet. Kotlin evaluates default arguments in order, so sharedViewModel is
 * resolved first and drawViewModel can reuse its savedDrawViewModel. Only when that is null does
 * drawViewModel fall back to a Hilt-provided instance.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsSheet(
    sharedViewModel: SharedViewModel = hiltViewModel(),
    canvasViewModel: PaintBoardViewModel,
    drawViewModel: DrawViewModel =
        sharedViewModel.savedDrawViewModel ?: hiltViewModel(),
    canvasItemViewModel: CanvasItemViewModel = hiltViewModel(),
) {

    val width = LocalConfiguration.current.screenWidthDp.dp
    // Scales a 24dp side margin against a 393dp reference width. A 393dp screen gets 24dp, and a
    // 786dp screen gets 48dp.
    val paddingSide = width * 24 / 393

    // 默认是快速生图模式
    val defaultGenerateMode = drawViewModel.generationState.generateMode
    val context = LocalContext.current
    // Holds the label shown on the mode button, not an enum. Later branches compare it with
    // context.getString results. The initial value follows the view model once, and remember has
    // no key, so a later change to generateMode does not reset it while the composable stays in
    // composition.
    var selectedMode by remember {
        mutableStateOf(
            context.getString(
                if (defaultGenerateMode == GenerateMode.UPSCALE) R.string.fine_mode
                else R.string.fast_mode
            )
        )
    }

    // Kept as a MutableState object rather than only a delegate, so the same state can be handed
    // to the color button, while the local delegate below reads and writes it here.
    val showColorSheetState = remember { mutableStateOf(false) }
    var showColorSheet by showColorSheetState
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val scope = rememberCoroutineScope()

    // Buffers the most recent color from the picker. Nothing reaches the view model until
    // dismissal, so moving through colors does not trigger repeated regenerations.
    var curColor by remember { mutableStateOf<Color?>(null) }
    if (showColorSheet) {

        val backgroundColor = drawViewModel.generationState.backgroundColor

        ColorPickerSheet(
            backgroundColor, showAlpha = true,
            onDismiss = {
                showColorSheet = false
                curColor?.let { picked ->
                    drawViewModel.generationState.needGenerate = true
                    drawViewModel.generationState.backgroundColor = picked
                }
                curColor = null
            },
            onColorSelected = {
                curColor = it
            },
        )
    }

    DucSheet(
        modifier = Modifier,
        title = stringResource(R.string.canvas_setting),
        onDismiss = {
            drawViewModel.settingsSheetVisibleState = false
        }
    ) {
        val settings = remember { mutableStateOf(false) }
        val showHelpSheet = remember { mutableStateOf(false) }

        Column(
            modifier = Modifier.padding(horizontal = paddingSide),
        ) {

            Spacer(modifier = Modifier.requiredHeightIn(min = 20.dp))

            // Optional rows appear only when the view model marks the setting as editable, and
            // each shown row is followed by its own divider. The color row is always shown, and
            // the last row, for canvas ratio, has no trailing divider.
            if (drawViewModel.refineEditable) {
                SettingsItem(
                    width,
                    paddingSide,
                    titleText = stringResource(R.string.refine),
                    subtitleText = stringResource(R.string.upscaling_wait)
                ) {
                    SettingsSheetArtworkArrow(
                        drawViewModel,
                        sharedViewModel
                    )
                }
                SettingsDivider(paddingSide)
            }

            if (drawViewModel.generateModeEditable) {
                // Built inline rather than with SettingsItem because its right column is wider. It
                // subtracts only the 200dp title and both margins: on a 393dp screen with 24dp
                // margins that gives 145dp, against 93dp in SettingsItem.
                Row(modifier = Modifier
                    .height(68.dp)
                    .fillMaxWidth()) {
                    Column(modifier = Modifier
                        .width(200.dp)
                        .height(68.dp)) {
                        title(title = stringResource(R.string.generate_quality))
                        // spacing
                        Spacer(
                            modifier = Modifier
                                .height(2.dp)
                                .width(200.dp)
                        )
                        Text(
                            stringResource(R.string.generate_quality_subtitle),
                            modifier = Modifier
                                .height(42.dp)
                                .width(200.dp),
                            color = Color(0x993F3C44),
                            fontSize = 14.sp,
                            fontFamily = sourceHanRegular,
                            lineHeight = 21.sp
                        )
                    }
                    Column(modifier = Modifier
                        .width(width - 200.dp - paddingSide * 2)
                        .height(68.dp),
                        horizontalAlignment = Alignment.End,
                        verticalArrangement = Arrangement.Center
                    ) {
                        var generateModeMenuOpen by remember { mutableStateOf(false) }
                        // The pill look comes from the background modifier, since the button's own
                        // container is transparent and its padding is zero. A 12.5dp radius on a
                        // 25dp height gives fully rounded ends.
                        Button(
                            onClick = {
                                generateModeMenuOpen = true
                            },
                            modifier = Modifier
                                .background(
                                    Color(0x35DDA01C),
                                    RoundedCornerShape(12.5.dp)
                                )
                                .width(86.dp)
                                .height(25.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Color.Transparent
                            ),
                            contentPadding = PaddingValues(0.dp)
                        ) {
                            Text(text = selectedMode)
                        }
                        DropdownMenu(
                            expanded = generateModeMenuOpen,
                            onDismissRequest = {
                                generateModeMenuOpen = false
                            },
                            modifier = Modifier.background(Color.White),
                        ) {
                            // The fine option is listed when upscaling is enabled, or when fine is
                            // already the current label, so the active choice never disappears
                            // from the menu.
                            if (drawViewModel.upscaleEnable || selectedMode == context.getString(R.string.fine_mode)) {
                                DropdownMenuItem(
                                    onClick = {
                                        generateModeMenuOpen = false
                                        if (selectedMode !=
                                            context.getString(R.string.fine_mode)
                                        ) {
                                            selectedMode = context.getString(R.string.fine_mode)
                                            drawViewModel.onSideAction(
                                                DrawViewModel.SideGenerateAction.SIDE_ACTION_FINE
                                            )
                                        }
                                    },
                                    text = { Text(text = stringResource(R.string.fine_mode)) }
                                )
                            }
                            // The fast option is always available, so there is always a mode the
                            // user can fall back to.
                            DropdownMenuItem(
                                onClick = {
                                    generateModeMenuOpen = false
                                    if (selectedMode !=
                                        context.getString(R.string.fast_mode)
                                    ) {
                                        selectedMode = context.getString(R.string.fast_mode)
                                        drawViewModel.onSideAction(
                                            DrawViewModel.SideGenerateAction.SIDE_ACTION_FAST
                                        )
                                    }
                                },
                                text = { Text(text = stringResource(R.string.fast_mode)) }
                            )
                        }
                    }
                }

                SettingsDivider(paddingSide)
            }
            // Always present, unlike the rows gated by view model flags.
            SettingsItem(
                width,
                paddingSide,
                titleText = stringResource(R.string.canvas_color),
                subtitleText = stringResource(R.string.switch_background_color)
            ) {
                // The state itself is passed, so the button can open the color sheet.
                SettingsSheetColorButton(
                    drawViewModel,
                    canvasViewModel,
                    canvasItemViewModel,
                    sharedViewModel,
                    showColorSheetState
                )
            }
            SettingsDivider(paddingSide)
            if (drawViewModel.randomSeedEditable) {
                SettingsItem(
                    width,
                    paddingSide,
                    titleText = stringResource(R.string.canvas_switch),
                    subtitleText = stringResource(R.string.switch_canvas_tips)
                ) {
                    // Passes every view model, because the seed action may touch the board, the
                    // canvas items and shared state as well as the draw state.
                    SettingsSheetSeedButton(
                        drawViewModel,
                        canvasViewModel,
                        canvasItemViewModel,
                        sharedViewModel
                    )
                }
                SettingsDivider(paddingSide)
            }

            // Last row, so no divider follows. The closing spacer supplies the bottom margin
            // instead.
            if (drawViewModel.imageScaleEditable) {
                SettingsItem(
                    width,
                    paddingSide,
                    titleText = stringResource(R.string.canvas_ratio),
                    subtitleText = stringResource(R.string.canvas_ratio_tips)
                ) {
                    SettingsCanvasRatioItem(
                        drawViewModel
                    )
                }
            }

            Spacer(modifier = Modifier.height(20.dp))
        }
    }

}

/**
 * Shared two-column row layout with a fixed 68dp height. The title and subtitle take the left
 * side, and the caller's content is right-aligned and vertically centered in a fixed-width column.
 */
@Composable
private fun SettingsItem(
    width: Dp,
    paddingSide: Dp,
    titleText: String,
    subtitleText: String,
    content: @Composable ColumnScope.() -> Unit
) {
    Row(
        modifier = Modifier
            .height(68.dp)
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weight lets the text block take whatever width remains after the fixed-width right
        // column is measured.
        Box(modifier =Modifier.weight(1f)) {
            Column {
                title(titleText)
                Spacer(modifier = Modifier.height(2.dp))
                subtitle(subtitleText)
            }
        }
        // The right column's width is the screen width minus 200dp, minus 52dp, minus both
        // margins. For example, 393dp with 24dp margins gives 393 − 200 − 52 − 48 = 93dp.
        Column(
            modifier = Modifier.width(width - 200.dp - 52.dp - paddingSide * 2),
            horizontalAlignment = Alignment.End,
            verticalArrangement = Arrangement.Center,
            content = content
        )
    }
}

@Composable
private fun SettingsDivider(paddingSide: Dp) {
    // A thin line, 0.1dp tall, in black at 10% alpha, with 8dp of space above and below.
    HorizontalDivider(
        modifier = Modifier
            .padding(top = 8.dp, bottom = 8.dp)
            .height(0.1.dp),
        color = Color.Black.copy(0.1f)
    )
}

/**
 * The fixed 42dp height matches two lines at the 21sp line height when font scale is 1, so
 * subtitles line up across rows. Longer text is clipped to that box.
 */
@Composable
fun subtitle(text: String) {
    Text(
        text,
        modifier = Modifier
            .height(42.dp)
            .fillMaxWidth(),
        color = Color(0x993F3C44),
        fontSize = 14.sp,
        fontFamily = sourceHanRegular,
        lineHeight = 21.sp
    )
}

/**
 * Fixed at 24dp by 200dp, which matches the 200dp left column assumed by the inline mode row's
 * width arithmetic.
 */
@Composable
private fun title(title: String) {
    Text(
        title,
        modifier = Modifier
            .height(24.dp)
            .width(200.dp),
        color = textDefaultColor,
        fontSize = 16.sp,
        fontFamily = sourceHanMedium
    )
}

@Preview(showBackground = true, showSystemUi = false)
@Composable
fun preViewSettingsSheet() {
}
