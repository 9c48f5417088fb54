/*
 * Shows a color chooser in a modal bottom sheet, with grid, spectrum and RGB slider tabs, an
 * opacity slider, a hex or RGBA readout, a row of recent colors and a screen eyedropper toggle.
 * ColorPickerSheet keeps the reported color and wraps ColorSelectorSheet, which hosts
 * ColorSelector. Each tab reports edits up to ColorSelector, which stores them in its own
 * selectedColor and passes them out, and the sheet feeds the value back down as currentColor. For
 * the eyedropper, ColorSelector hands a callback to the sheet; the sheet shows ScreenColorPicker
 * over the activity window and calls that callback with the picked info or null, which turns the
 * toggle off. The recent colors list is file-level state shared by every caller and is updated
 * when the sheet is dismissed.
 */
package com.synelor.ducduc.ui.components

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color as AndroidColor
import android.graphics.Paint
import android.util.Log
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.components.atoms.OpacitySlider
import com.synelor.ducduc.ui.components.atoms.ScreenColorPicker
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

// 当前推荐的颜色列表 (最近使用)
private var recentColors = mutableStateListOf(Color.Black, Color.Blue, Color.Green, Color.Yellow, Color.Red, Color.White)


// Shared buffer for HSV conversions, reused to avoid allocating on every pointer event
private val hsvTempArray = FloatArray(3)

/**
 * The order of these string ids fixes the tab indices that the when in ColorSelector switches on:
 * 0 is GridView, 1 is SpectrumView and 2 is SliderView, so reordering one without the other shows
 * the wrong view under a label.
 */
private val tabs = listOf(R.string.grid, R.string.spectrum, R.string.slider)


// 更新最近使用颜色
private fun updateRecentColors(newColor: Color) {
    // Removing first and then inserting at index 0 moves an existing entry to the front instead of
    // duplicating it. Equality is on the Color value, so the same hue with a different alpha
    // counts as a new entry.
    recentColors.remove(newColor)
    recentColors.add(0, newColor)
    // Each call adds one entry, so dropping a single tail item keeps the list at six. For example,
    // adding Magenta to the starting list of six gives seven entries and drops White. Adding
    // Green, which is already present, leaves six entries and drops nothing.
    if (recentColors.size > 6) {
        recentColors.removeAt(recentColors.lastIndex)
    }
}

/**
 * 展示选色页面
 * @param initialColor 初始颜色
 * @param onDismiss 对话框关闭回调
 * @param onColorSelected 颜色选定回调
 */
@Composable
fun ColorPickerSheet(
    initialColor: Color = Color.White,
    showAlpha: Boolean = false,
    onDismiss: () -> Unit,
    onColorSelected: (Color) -> Unit,
    onScreenColorSelected: ((ScreenColorInfo) -> Unit)? = null,
    allowScreenPicker: Boolean = false
) {
    // 内部状态：当前选中/预览的颜色
    var currentColor by remember { mutableStateOf(initialColor) }
    var tempColor by remember { mutableStateOf(initialColor) }
    
    // 屏幕取色器状态
    var showScreenPicker by remember { mutableStateOf(false) }
    // The as? cast gives null when the view's context is not itself an Activity. Then window is
    // null and the ScreenColorPicker block below is skipped even while showScreenPicker is true.
    val context = LocalView.current.context
    val activity = context as? Activity
    val window = activity?.window

    // Keyed on onColorSelected, so a new caller callback gets a new lambda. Writing currentColor
    // here flows back into ColorSelector as its currentColor, where an equality check stops the
    // value from being stored twice.
    val onColorChange = remember(onColorSelected) {
        { color: Color ->
            currentColor = color
            onColorSelected(color)
        }
    }

    // Records the last reported color in recentColors before the caller's onDismiss runs.
    // currentColor is read through its state delegate when the lambda runs, so the newest value is
    // used even though it is not a remember key.
    val onDismissWithUpdate = remember(onDismiss) {
        {
            updateRecentColors(currentColor)
            onDismiss()
        }
    }

    // The selector's callback, run when the screen picker closes, with null when no color was
    // picked, so that the selector can turn its dropper toggle off.
    var screenColorCallback by remember { mutableStateOf<((ScreenColorInfo?) -> Unit)?>(null) }

    // Stores the selector's callback and shows the picker. It needs no remember keys because it
    // only writes state of this composable.
    val onOpenScreenPickerAction = remember {
        { callback: (ScreenColorInfo?) -> Unit ->
            screenColorCallback = callback
            showScreenPicker = true
        }
    }

    // show is fixed to true, so the sheet stays up for as long as ColorPickerSheet is in
    // composition, and the caller hides it by leaving it out. Both selector callbacks go to
    // onColorChange. When allowScreenPicker is false, a request is answered at once with null, so
    // the selector's finally block turns the dropper toggle straight back off.
    ColorSelectorSheet(
        initialColor = initialColor,
        currentColor = currentColor,
        show = true,
        onDismiss = onDismissWithUpdate,
        onColorSelected = onColorChange,
        onColorChanged = onColorChange,
        resetOpacity = !showAlpha,
        onRequestScreenColorPicker = if (allowScreenPicker) onOpenScreenPickerAction else { callback -> callback(null) }
    )

    // 屏幕取色器（直接绑定当前 Activity 的 Window）
    if (showScreenPicker && window != null) {
        // The order of steps matters. The caller first gets the full info, then the color is
        // stored and reported, then the selector's callback runs before it is cleared, and last
        // the picker is removed. That callback calls onColorPicked, which is onColorChange here,
        // so the same color is reported a second time through the selector.
        val onColorPicked = remember(onScreenColorSelected, onColorSelected) {
            { colorInfo: ScreenColorInfo ->
                onScreenColorSelected?.invoke(colorInfo)
                currentColor = colorInfo.color
                onColorSelected(currentColor)
                screenColorCallback?.invoke(colorInfo)
                screenColorCallback = null
                showScreenPicker = false
            }
        }
        
        // Closing without a pick still invokes the stored callback, with null, so that the
        // selector's toggle is reset. The callback is then cleared and the picker leaves
        // composition.
        val onPickerDismiss = remember {
            {
                screenColorCallback?.invoke(null)
                screenColorCallback = null
                showScreenPicker = false
            }
        }
        
        // Shown only while the flag is set and a window was found.
        ScreenColorPicker(
            window = window,
            onColorPicked = onColorPicked,
            onDismiss = onPickerDismiss
        )
    }
}

/**
 * The Color Selector Bottom Sheet Wrapper.
 * Shows the color selector in a modal bottom sheet while [show] is true.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ColorSelectorSheet(
    initialColor: Color = Color.Red,
    currentColor: Color = Color.Red,
    show: Boolean,
    onDismiss: () -> Unit,
    onColorSelected: (Color) -> Unit,
    onColorChanged: (Color) -> Unit,
    resetOpacity: Boolean = false,
    onRequestScreenColorPicker: ((ScreenColorInfo?) -> Unit) -> Unit = {}
) {
    var currentTabIndex by remember { mutableStateOf(0) }

    // skipPartiallyExpanded opens the sheet straight to full height. The confirmValueChange lambda
    // returns true, so every state change, including a drag to hidden, is accepted.
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
        confirmValueChange = { true }
    )

    if (show) {
        // onDismissRequest fires when the sheet is swiped away or the scrim is tapped. It is the
        // same onDismiss that the close icon inside ColorSelector calls, so both paths update
        // recentColors when used from ColorPickerSheet.
        ModalBottomSheet(
            onDismissRequest = onDismiss,
            sheetState = sheetState,
            shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
            containerColor = Color.White,
            tonalElevation = 0.dp,
            dragHandle = { BottomSheetDefaults.DragHandle() }
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
            ) {
                ColorSelector(
                    initialColor = initialColor,
                    currentColor = currentColor,
                    onDismiss = onDismiss,
                    onColorPicked = onColorSelected,
                    onColorChanged = onColorChanged,
                    resetOpacity = resetOpacity,
                    onRequestScreenColor = onRequestScreenColorPicker,
                    onTabSelected = { tab -> currentTabIndex = tab }
                )
                // Spacing below the selector
                Spacer(modifier = Modifier.height(16.dp))
            }
        }
    }
}

/**
 * Keeps its own selectedColor and opacity, seeded from initialColor and resynced from
 * currentColor. Tab edits and opacity changes go out through onColorChanged, while a tap on a
 * recent swatch or an eyedropper pick goes out through onColorPicked. With resetOpacity set, grid
 * and spectrum picks are forced to alpha 1.
 */
@Composable
fun ColorSelector(
    initialColor: Color = Color.Red,
    currentColor: Color = Color.Red,
    onDismiss: () -> Unit = {},
    onColorPicked: (Color) -> Unit = {},
    onColorChanged: (Color) -> Unit = {},
    resetOpacity: Boolean = false,
    onRequestScreenColor: ((ScreenColorInfo?) -> Unit) -> Unit = {},
    onTabSelected: (Int) -> Unit = {},
) {
    // Remembered without a key, so later changes to initialColor are ignored. External updates
    // arrive only through currentColor and the effect below.
    var selectedColor by remember { mutableStateOf(initialColor) }
    var currentTab by remember { mutableIntStateOf(0) }
    // Seeded from the alpha of initialColor, so a color passed in at 50% opens with the slider at
    // 0.5.
    var opacity by remember { mutableFloatStateOf(initialColor.alpha) } // 0f to 1f
    var isScreenColorPickerActive by remember { mutableStateOf(false) }
    var isExpanded by remember { mutableStateOf(true) }

    // This also runs on first composition. When ColorPickerSheet passes the same color it started
    // with, the check skips the write. Later it takes each color the sheet echoes back or sets
    // from the eyedropper.
    LaunchedEffect(currentColor) {
        if (currentColor != selectedColor) {
            selectedColor = currentColor
        }
    }

    // This runs on first composition too, so the starting color is reported once through
    // onColorChanged before the user changes anything. After that, each opacity change replaces
    // the alpha of selectedColor and reports the result.
    LaunchedEffect(opacity) {
        selectedColor = selectedColor.copy(alpha = opacity)
        onColorChanged.invoke(selectedColor)
    }

    // Reports tab 0 once at start and then each change of tab.
    LaunchedEffect(currentTab) {
        onTabSelected.invoke(currentTab)
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(Color.White)
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Header
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Turning the toggle on asks the caller for a screen color. Turning it off only clears
            // the local flag.
            ColorPicker(
                checked = isScreenColorPickerActive,
                onCheckedChange = { checked ->
                    isScreenColorPickerActive = checked

                    if (checked) {
                        // The caller gets a callback to run once the screen picker closes, with
                        // null when no color was picked. The finally block turns the toggle off
                        // in every case, so the dropper never stays armed after the picker.
                        onRequestScreenColor { info ->
                            try {
                                // A null info ends the lambda through the labelled return. The
                                // finally block still runs, so the toggle is cleared.
                                val composeColor = info?.color ?: return@onRequestScreenColor

                                // The picked color is stored as it arrives, alpha included, and
                                // the opacity state is left unchanged.
                                selectedColor = composeColor
                                onColorPicked(selectedColor)
                            } catch (e: Exception) {
                                // Only a message is logged, because the exception object is not
                                // passed to Log.e, so no stack trace appears.
                                Log.e("ColorSelector", "Failed when recoveries color")
                            } finally {
                                isScreenColorPickerActive = false
                            }
                        }
                    }
                }
            )
            Text(stringResource(R.string.color_picker), fontSize = 18.sp, fontWeight = FontWeight.Medium)
            // Uses the same onDismiss as swiping the sheet away.
            Icon(
                imageVector = Icons.Filled.Close,
                contentDescription = stringResource(R.string.close),
                modifier = Modifier
                    .size(24.dp)
                    .clickable { onDismiss() }
            )
        }

        Spacer(modifier = Modifier.height(16.dp))

        // Selecting a tab only writes currentTab. The effect above then reports it, and the when
        // below swaps the content.
        CustomSegmentedTabs(
            tabs = tabs.map { stringResource(it) },
            selectedIndex = currentTab,
            onTabSelected = {
                currentTab = it
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 0.dp, vertical = 8.dp)
        )

        Spacer(modifier = Modifier.height(16.dp))

        // Tab Content
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            // Only the active tab's view is in composition, so leaving SliderView or SpectrumView
            // drops its remembered state. On return, that state is rebuilt from selectedColor.
            when (currentTab) {
                // With resetOpacity set, the color is forced opaque and opacity is set to 1. If
                // opacity was below 1, the opacity effect then fires and reports the color a
                // second time. For example, at opacity 0.5 a tap on a blue cell reports opaque
                // blue twice; at opacity 1 it reports once.
                0 -> GridView(selectedColor) { color ->
                    selectedColor = color.copy(alpha = if (resetOpacity) 1f else opacity)

                    if (resetOpacity) opacity = 1f

                    onColorChanged.invoke(selectedColor)
                }
                // Uses the same alpha rule as the grid, but the opacity state is not reset here,
                // so the slider keeps its value.
                1 -> SpectrumView(
                    selectedColor = selectedColor,
                    onColorSelected = { color ->
                        val newColor = color.copy(alpha = if (resetOpacity) 1f else opacity)

                        selectedColor = newColor

                        onColorChanged.invoke(newColor)
                    }
                )
                // The color is stored and reported through onColorChanged. The color arrives fully
                // opaque, so the opacity state is not applied to it.
                2 -> SliderView(selectedColor) { color ->
                    selectedColor = color
                    // The alpha of this color comes from inside SliderView, which builds it from
                    // the alpha of the selectedColor it was given.
                    onColorChanged.invoke(color)
                }
            }
        }

        Spacer(modifier = Modifier.height(16.dp))

        // Tapping the row switches between the hex and the RGBA readout.
        Row(
            Modifier
                .fillMaxWidth()
                .clickable{ isExpanded = !isExpanded}
                .padding(vertical = 4.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {

            if (isExpanded) {
                // %08X prints the ARGB int as eight hex digits, alpha first. A negative int is
                // printed as its unsigned value, so opaque red shows FFFF0000.
                Text(text = stringResource(R.string.canvas_picker_color) + "# ", color = Color.Blue)
                Text(
                    text =  String.format("%08X", selectedColor.toArgb()),
                    fontWeight = FontWeight.Bold
                )
            } else {
                // RGB channels are truncated to 0 to 255, while alpha is shown as a rounded
                // percentage. For example, red 0.5 shows 127 (from 127.5), and alpha 0.5 shows
                // 50%.
                Text(text = "RGBA: ", color = Color.Blue)

                Text(
                    text = "${(selectedColor.red * 255).toInt()}, " +
                            "${(selectedColor.green * 255).toInt()}, " +
                            "${(selectedColor.blue * 255).toInt()}, " +
                            "${(selectedColor.alpha * 100).roundToInt()}%",
                    fontWeight = FontWeight.Bold
                )
            }

        }

        Spacer(modifier = Modifier.height(16.dp))

        // Opacity Slider
        val sliderColorArgb = selectedColor.copy(alpha = 1f).toArgb()

        // The slider only writes opacity. The opacity effect then applies it to selectedColor and
        // reports the result.
        OpacitySlider(
            value = opacity,
            onValueChange = { opacity = it },
            modifier = Modifier.fillMaxWidth()
        )

        Spacer(modifier = Modifier.height(16.dp))

        // Selected Color Display and Recent Colors
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Current Selected Color Preview
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .background(selectedColor, RoundedCornerShape(8.dp))
                    .border(1.dp, Color.LightGray, RoundedCornerShape(8.dp))
            )

            // Recent Colors
            recentColors.forEach { color ->
                Box(
                    modifier = Modifier
                        .size(30.dp)
                        .clip(CircleShape)
                        .background(color)
                        .padding(2.dp)
                        .then(
                            if (selectedColor.toArgb() == color.toArgb()) {
                                // The match compares ARGB values, so a selected color with partial
                                // alpha does not highlight its opaque swatch. White keeps its thin
                                // dark outline when selected, because a white ring would not show
                                // on it. Any other selected swatch gets a 3dp white ring.
                                if (color == Color.White) {
                                    Modifier
                                        .border(1.dp, Color.Black.copy(alpha = 0.2f), CircleShape)
                                } else {
                                    Modifier
                                        .border(
                                            3.dp,
                                            Color.White,
                                            CircleShape
                                        )
                                }
                            } else {
                                // An unselected white swatch still gets the faint outline so it
                                // stays visible on the white background. Other unselected swatches
                                // get no border.
                                if (color == Color.White) {
                                    Modifier
                                        .border(1.dp, Color.Black.copy(alpha = 0.2f), CircleShape)
                                } else {
                                    Modifier
                                }
                            }
                        )
                        .clickable {
                            // selectedColor takes the swatch's own alpha, but the reported color
                            // has its alpha replaced by the current opacity, because the first
                            // parameter of copy is alpha.
                            selectedColor = color
                            onColorPicked.invoke(selectedColor.copy(opacity))
                        }
                )
            }
        }
    }
}


/**
 * Stacks a dropper icon, an optional ripple and a Switch whose colors are all transparent. The
 * Switch is drawn last, so it sits on top and takes the taps while only the icon shows. The icon
 * is black when off and a faded light grey when on.
 */
@Composable
private fun ColorPicker(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {
    val iconModifier = Modifier
        .size(35.dp)
        .padding(8.dp)

    // The first parameter of copy is alpha, so this is light grey at 30% alpha.
    val disabledTint = Color.LightGray.copy(.3f)

    val displayRipple = checked

    Box(
        contentAlignment = Alignment.Center
    ) {
        DropperTool(
            modifier = iconModifier,
            tint = if (!checked) Color.Black else disabledTint
        )

        // The ripple shows only while the eyedropper is armed.
        if(displayRipple) {
            RippleEffect()
        }

        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            colors = SwitchDefaults.colors(
                uncheckedTrackColor = Color.Transparent,
                uncheckedBorderColor = Color.Transparent,
                uncheckedThumbColor = Color.Transparent,
                checkedTrackColor = Color.Transparent,
                checkedBorderColor = Color.Transparent,
                checkedThumbColor = Color.Transparent
            )
        )
    }
}

/**
 * 取色器开关上的吸管图标。
 */
@Composable
private fun DropperTool(
    modifier: Modifier = Modifier,
    tint: Color = Color.Black
) {
    // The tint comes from ColorPicker and reflects whether the toggle is on.
    Icon(
        imageVector = Icons.Filled.Edit,
        contentDescription = stringResource(R.string.color_picker),
        modifier = modifier,
        tint = tint
    )
}

/**
 * 屏幕取色进行中的提示：一圈不断扩散并淡出的波纹。
 */
@Composable
private fun RippleEffect() {
    // progress runs from 0 to 1 over 1000 ms, then jumps back to 0 and repeats.
    val transition = rememberInfiniteTransition(label = "DropperRipple")
    val progress by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(durationMillis = 1000), RepeatMode.Restart),
        label = "DropperRippleProgress"
    )
    Canvas(modifier = Modifier.size(35.dp)) {
        // The circle starts at 30% alpha and fades to nothing as it grows from 40% to 100% of half
        // the shorter side. On a 35dp canvas the radius goes from 7dp to 17.5dp.
        drawCircle(
            color = Color.Blue.copy(alpha = 0.3f * (1f - progress)),
            radius = size.minDimension / 2f * (0.4f + 0.6f * progress)
        )
    }
}

internal fun readColor(state: MutableState<Color>): Color = state.value

internal fun writeColor(
    state: MutableState<Color>,
    color: Color,
) {
    state.value = color
}

private fun readIntState(state: MutableIntState): Int = state.intValue

internal fun readFloatState(state: MutableFloatState): Float = state.floatValue

private fun readBoolState(state: MutableState<Boolean>): Boolean = state.value

private fun writeBoolState(
    state: MutableState<Boolean>,
    value: Boolean,
) {
    state.value = value
}

/**
 * Mirrors the pressed state into isPickingFromScreen. When pressed, it starts the eyedropper with
 * a callback that stores and reports the picked color and then clears the flag.
 */
private fun toggleColorPicker(
    startEyeDropper: (onColorSelected: (ScreenColorInfo) -> Unit) -> Unit,
    isPickingFromScreen: MutableState<Boolean>,
    onColor: (Color) -> Unit,
    selectedColor: MutableState<Color>,
    isPressed: Boolean,
) {
    writeBoolState(isPickingFromScreen, isPressed)
    if (isPressed) {
        startEyeDropper { res ->
            writeColor(selectedColor, res.color)
            onColor(res.color)
            writeBoolState(isPickingFromScreen, false)
        }
    }
}

/**
 * Stores newColor with the alpha held in alpha and reports it, but adds newColor to recentColors
 * with its own alpha. For example, opaque red with alpha 0.4 is reported at 0.4 and recorded as
 * opaque red.
 */
private fun selectColor(
    newColor: Color,
    onColor: (Color) -> Unit,
    alpha: MutableFloatState,
    selectedColor: MutableState<Color>,
) {
    writeColor(selectedColor, newColor.copy(alpha = readFloatState(alpha)))
    onColor(readColor(selectedColor))
    updateRecentColors(newColor)
}

@Composable
private fun GridView(
    selectedColor: Color,
    onColorSelected: (Color) -> Unit,
) {
    // One row of grey shades, then nine rows of hues with varying saturation and brightness.
    val colorRows =
        remember {
            val rows = mutableListOf<List<Color>>()
            // There are ten grey levels from light to dark, matching the ten hues, so every row
            // has ten cells.
            val greyShades = listOf(0.95f, 0.85f, 0.75f, 0.65f, 0.55f, 0.45f, 0.35f, 0.25f, 0.15f, 0.05f)
            rows += greyShades.map { Color(it, it, it) }
            // The hue order runs from 180 round to 120 degrees, which sets the column order of
            // every hue row.
            val hues =
                listOf(
                    180f,
                    210f,
                    240f,
                    270f,
                    300f,
                    330f,
                    0f,
                    30f,
                    60f,
                    120f,
                )
            // Nine hue rows. Rows 0 to 3 keep full saturation and darken, and rows 4 to 8 lose
            // saturation while brightening.
            for (row in 0..8) {
                val rowColors = mutableListOf<Color>()
                // Rows 0 to 3 use saturation 1. Rows 4 to 8 use 1 - (row - 3) × 0.18, which gives
                // 0.82, 0.64, 0.46, 0.28 and 0.1. None of these values reaches the coerceIn
                // limits.
                val s = (if (row < 4) 1f else 1f - (row - 3) * 0.18f).coerceIn(0f, 1f)
                // Rows 0 to 3 use brightness 1, 0.83, 0.66 and 0.49. Rows 4 to 8 use 0.3 + (row -
                // 3) × 0.09, which gives 0.39, 0.48, 0.57, 0.66 and 0.75.
                val v = (if (row < 4) (1f - row * 0.17f) else (0.3f + (row - 3) * 0.09f)).coerceIn(0f, 1f)
                for (h in hues) {
                    // HSVToColor returns an opaque ARGB int, so every cell has alpha 1.
                    rowColors += Color(android.graphics.Color.HSVToColor(floatArrayOf(h, s, v)))
                }
                rows += rowColors
            }
            // The grid is remembered without keys, so it is built once per GridView composition.
            rows
        }
    // aspectRatio(1f) makes the grid square. Each row and each cell has weight 1, so all 100 cells
    // share the space equally.
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .clip(RoundedCornerShape(8.dp)),
    ) {
        colorRows.forEach { rowColors ->
            Row(modifier = Modifier.weight(1f).fillMaxWidth()) {
                rowColors.forEach { c ->
                    var cellModifier =
                        Modifier
                            .weight(1f)
                            .fillMaxHeight()
                            .background(c)
                    // The comparison uses selectedColor forced opaque, so a cell stays outlined
                    // when the chosen color uses it at partial alpha.
                    if (c.toArgb() == selectedColor.copy(alpha = 1f).toArgb()) {
                        cellModifier = cellModifier.border(1.dp, Color.White)
                    }

                    // The remember call sits inside the loops and relies on call order. This holds
                    // because the grid layout is fixed.
                    val interactionSource = remember { MutableInteractionSource() }
                    // Keyed on selectedColor so that the click passes the current alpha along with
                    // the cell color.
                    val onClickAction =
                        remember(onColorSelected, c, selectedColor) {
                            {
                                onColorSelected(c.copy(alpha = selectedColor.alpha))
                            }
                        }

                    Box(
                        modifier =
                            cellModifier.clickable(
                                interactionSource = interactionSource,
                                indication = null,
                                onClick = onClickAction,
                            ),
                    )
                }
            }
        }
    }
}

// Colour spectrum: x maps to saturation, y maps to hue; a selector marks the chosen colour
// and can be dragged or tapped.
@Composable
private fun SpectrumView(
    selectedColor: Color,
    onColorSelected: (Color) -> Unit
) {
    // canvasSize starts at zero until layout reports the size. selectedPosition stays null, and no
    // marker is drawn, until a size is known. hsvValues is a reused conversion buffer.
    val canvasSize = remember { mutableStateOf(Size.Zero) }
    val selectedPosition = remember { mutableStateOf<Offset?>(null) }
    val hsvValues = remember { FloatArray(3) }

    // Sync position when selectedColor or canvasSize changes
    val size = canvasSize.value
    // Runs when the color or the measured size changes. It converts the color to HSV and places
    // the marker at x = saturation × width and y = hue / 360 × height. Brightness is ignored, so a
    // dark color sits where its full-brightness version would. For example, pure green on a
    // 300×600 canvas lands at (300, 200). Each drag update changes selectedColor, so the marker is
    // also re-placed from the reported color.
    androidx.compose.runtime.LaunchedEffect(selectedColor, size) {
        val s = canvasSize.value
        if (s.width > 0 && s.height > 0) {
            android.graphics.Color.colorToHSV(selectedColor.toArgb(), hsvValues)
            val x = hsvValues[1] * s.width
            val y = hsvValues[0] / 360f * s.height
            selectedPosition.value = Offset(x, y)
        }
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(260.dp)
            .clip(RoundedCornerShape(8.dp)),
        contentAlignment = Alignment.TopStart
    ) {
        // Keyed on the canvas size, so the spectrum is rebuilt only when the size changes. It is
        // built at the measured pixel size so that it maps one to one onto the canvas.
        val bitmapState = produceState<android.graphics.Bitmap?>(initialValue = null, key1 = canvasSize.value) {
            val s = canvasSize.value
            // While the size is zero, value stays null and the canvas draws nothing.
            if (s.width > 0 && s.height > 0) {
                value = createSpectrumBitmap(s.width.toInt(), s.height.toInt())
            }
        }

        Canvas(
            modifier = Modifier
                .fillMaxSize()
                .onGloballyPositioned { coordinates ->
                    val size = Size(coordinates.size.width.toFloat(), coordinates.size.height.toFloat())
                    // The size is written only when it differs. An unconditional write on every
                    // layout pass would restart the bitmap producer and the marker effect each
                    // time.
                    if (canvasSize.value != size) {
                        canvasSize.value = size
                    }
                }
                .pointerInput(Unit) {
                    // pointerInput is keyed on Unit, so the gesture block is not restarted and
                    // keeps the selectedColor from its first run. The alpha passed on from here is
                    // therefore stale, and ColorSelector replaces it with its own alpha rule.
                    // Positions are clamped to the box so that drags past the edge stay at the
                    // edge.
                    detectDragGestures(
                        onDragStart = { position ->
                            val cx = position.x.coerceIn(0f, this@pointerInput.size.width.toFloat())
                            val cy = position.y.coerceIn(0f, this@pointerInput.size.height.toFloat())
                            val safePos = Offset(cx, cy)
                            updateColorFromOffset(
                                safePos,
                                Size(this@pointerInput.size.width.toFloat(), this@pointerInput.size.height.toFloat()),
                                selectedColor,
                                onColorSelected
                            )
                            selectedPosition.value = safePos
                        },
                        onDrag = { change, _ ->
                            change.consume()
                            val position = change.position
                            val cx = position.x.coerceIn(0f, this@pointerInput.size.width.toFloat())
                            val cy = position.y.coerceIn(0f, this@pointerInput.size.height.toFloat())
                            val safePos = Offset(cx, cy)
                            updateColorFromOffset(
                                safePos,
                                Size(this@pointerInput.size.width.toFloat(), this@pointerInput.size.height.toFloat()),
                                selectedColor,
                                onColorSelected
                            )
                            selectedPosition.value = safePos
                        }
                    )
                }
                .pointerInput(Unit) {
                    // Taps are handled by a separate detector so that a simple tap selects without
                    // any drag movement.
                    detectTapGestures(onTap = { position ->
                        val cx = position.x.coerceIn(0f, this@pointerInput.size.width.toFloat())
                        val cy = position.y.coerceIn(0f, this@pointerInput.size.height.toFloat())
                        val safePos = Offset(cx, cy)
                        updateColorFromOffset(
                            safePos,
                            Size(this@pointerInput.size.width.toFloat(), this@pointerInput.size.height.toFloat()),
                            selectedColor,
                            onColorSelected
                        )
                        selectedPosition.value = safePos
                    })
                }
        ) {
            // The bitmap is drawn at the origin without scaling, which fits because it was built
            // at the canvas size.
            bitmapState.value?.let { bitmap ->
                drawImage(bitmap.asImageBitmap())
            }
        }

        // Selection indicator overlay
        selectedPosition.value?.let { pos ->
            Box(
                modifier = Modifier
                    .size(24.dp)
                    .offset {
                        // Shifting by half of the 24dp size centers the white ring on the selected
                        // point.
                        androidx.compose.ui.unit.IntOffset(
                            (pos.x - 12.dp.toPx()).toInt(),
                            (pos.y - 12.dp.toPx()).toInt()
                        )
                    }
                    .border(2.dp, Color.White, CircleShape)
            )
            // A 20dp dot filled with the current color sits centered inside the ring.
            Box(
                modifier = Modifier
                    .size(20.dp)
                    .offset {
                        androidx.compose.ui.unit.IntOffset(
                            (pos.x - 10.dp.toPx()).toInt(),
                            (pos.y - 10.dp.toPx()).toInt()
                        )
                    }
                    .background(selectedColor, CircleShape)
            )
        }
    }
}

// Maps a point in the spectrum to a color: saturation runs along x, hue along y.
// The alpha of the current color is kept.
private fun updateColorFromOffset(
    offset: Offset,
    size: Size,
    currentColor: Color,
    onColorSelected: (Color) -> Unit
) {
    // Both axes become fractions from 0 to 1, and brightness is fixed at 1, matching the bitmap.
    // For example, the point (150, 300) in a 300×600 box gives saturation 0.5 and hue 180.
    val saturation = offset.x.coerceIn(0f, size.width) / size.width
    val hue = offset.y.coerceIn(0f, size.height) / size.height
    // Writes into the file-level buffer, which HSVToColor reads immediately on the next line.
    hsvTempArray[0] = hue * 360f
    hsvTempArray[1] = saturation
    hsvTempArray[2] = 1f
    onColorSelected(Color(AndroidColor.HSVToColor(hsvTempArray)).copy(alpha = currentColor.alpha))
}

// Draws the hue/saturation spectrum in blocks of about 1% of each side instead of per pixel
private fun createSpectrumBitmap(width: Int, height: Int): Bitmap {
    // A zero or negative size gets a 1×1 bitmap instead.
    return if (width > 0 && height > 0) {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = android.graphics.Canvas(bitmap)
        // Blocks are about 1% of each side and at least one pixel. A width of 1080 gives 10-pixel
        // blocks and 108 columns, while a width of 50 gives one-pixel blocks.
        val stepX = max(1, width / 100)
        val stepY = max(1, height / 100)
        // Brightness stays at 1. Only hue and saturation are rewritten per block.
        val hsv = floatArrayOf(0f, 0f, 1f)
        val paint = Paint()
        paint.style = Paint.Style.FILL

        for (y in 0 until height step stepY) {
            for (x in 0 until width step stepX) {
                // Each block takes the hue and saturation of its top-left corner.
                hsv[0] = y.toFloat() / height.toFloat() * 360f
                hsv[1] = x.toFloat() / width.toFloat()
                paint.color = AndroidColor.HSVToColor(hsv)
                // The min calls clip the last row and column when the side is not a multiple of
                // the step. For example, width 1085 with step 10 ends with a block from 1080 to
                // 1085.
                canvas.drawRect(
                    x.toFloat(),
                    y.toFloat(),
                    min((x + stepX).toFloat(), width.toFloat()),
                    min((y + stepY).toFloat(), height.toFloat()),
                    paint
                )
            }
        }
        bitmap
    } else {
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    }
}

// Slider view of the colour picker sheet: three channel sliders (red, green, blue)
// kept in state, which report the combined colour back to the caller.
@Composable
private fun SliderView(
    initialColor: Color,
    onColorChanged: (Color) -> Unit
) {
    // The channels start from initialColor and are rebuilt from selectedColor whenever the tab is
    // reopened.
    var redValue by remember { mutableStateOf(initialColor.red) }
    var greenValue by remember { mutableStateOf(initialColor.green) }
    var blueValue by remember { mutableStateOf(initialColor.blue) }

    // Sync sliders with initialColor when it changes
    LaunchedEffect(initialColor) {
        // An external change moves the sliders. Setting them to their current values changes no
        // state, so the echo that comes back from ColorSelector stops here.
        redValue = initialColor.red
        greenValue = initialColor.green
        blueValue = initialColor.blue
    }

    // Combined colour, keeping the alpha of the initial colour
    val currentColor by remember(redValue, greenValue, blueValue) {
        // Recomputed whenever a channel changes. The alpha is taken from initialColor, so moving a
        // slider leaves the alpha untouched.
        derivedStateOf {
            Color(redValue, greenValue, blueValue, alpha = initialColor.alpha)
        }
    }

    // Also runs on first composition, so opening this tab reports the current color once.
    LaunchedEffect(currentColor) {
        onColorChanged(currentColor)
    }

    Column(modifier = Modifier.fillMaxWidth()) {
        // Red Slider - passing current value
        ColorSliderOptimized(
            label = stringResource(R.string.color_red),
            value = redValue,
            color = Color.Red,
            onValueChange = { redValue = it }
        )

        Spacer(modifier = Modifier.height(16.dp))

        // Green Slider
        ColorSliderOptimized(
            label = stringResource(R.string.color_green),
            value = greenValue,
            color = Color.Green,
            onValueChange = { greenValue = it }
        )

        Spacer(modifier = Modifier.height(16.dp))

        // Blue Slider
        ColorSliderOptimized(
            label = stringResource(R.string.color_blue),
            value = blueValue,
            color = Color.Blue,
            onValueChange = { blueValue = it }
        )
    }
}

// Segmented tab row: a background box with a sliding indicator behind the tab labels,
// where each label is clickable.
@Composable
private fun CustomSegmentedTabs(
    tabs: List<String>,
    selectedIndex: Int,
    onTabSelected: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    // The measured width in pixels. It stays 0 until the first layout, so the indicator starts at
    // offset 0.
    var tabRowWidth by remember { mutableStateOf(0) }
    val density = LocalDensity.current
    val tabCount = remember(tabs) { tabs.size }

    // The float index springs toward selectedIndex, so the indicator slides through the positions
    // in between instead of jumping.
    val indicatorOffset by animateFloatAsState(
        targetValue = selectedIndex.toFloat(),
        animationSpec = spring(dampingRatio = 0.8f, stiffness = 200f),
        label = "TabIndicator"
    )

    val tabPadding = 2.dp

    Box(
        modifier = modifier
            .background(color = Color(0xFFF1F1F1), shape = RoundedCornerShape(8.dp))
            .padding(tabPadding)
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(32.dp)
                .onGloballyPositioned { coordinates ->
                    tabRowWidth = coordinates.size.width
                }
        ) {
            // The indicator takes 1/tabCount of the width and is drawn before the labels row, so
            // it sits behind the text.
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .fillMaxWidth(1f / tabCount)
                    .padding(tabPadding)
                    .offset(
                        x = with(density) {
                            // Integer division gives each tab's pixel width, and the animated
                            // index moves the indicator by that much. For example, a 900 px row
                            // with three tabs gives 300 px per tab, so index 2 sits at 600 px.
                            val tabWidth = tabRowWidth / tabCount
                            (indicatorOffset * tabWidth).toDp()
                        }
                    )
                    .background(color = Color.White, shape = RoundedCornerShape(6.dp))
            )
        }

        // Tab labels row
        Row(modifier = Modifier.fillMaxWidth()) {
            // Each label has weight 1, so label widths match the indicator width. indication =
            // null removes the click ripple, because the sliding indicator shows the selection
            // instead.
            tabs.forEachIndexed { index, title ->
                val interactionSource = remember { MutableInteractionSource() }
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(32.dp)
                        .padding(tabPadding)
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null
                        ) { onTabSelected(index) },
                    contentAlignment = Alignment.Center
                ) {
                    // The selected label is black and medium weight, and the others are grey and
                    // normal weight.
                    Text(
                        text = title,
                        color = if (selectedIndex == index) Color.Black else Color.Gray,
                        fontSize = 14.sp,
                        fontWeight = if (selectedIndex == index)
                            FontWeight.Medium else FontWeight.Normal
                    )
                }
            }
        }
    }
}

// Preview of a single colour swatch with its selection border.
@Composable
private fun PreviewTest() {
    // The swatch is compared with itself, so the selected branch is taken. A red swatch therefore
    // shows the 3dp white ring.
    val swatchColor = Color.Red
    Box(modifier = Modifier.size(100.dp).background(Color.White), contentAlignment = Alignment.Center) {
        val iconMod = Modifier
            .size(30.dp)
            .clip(CircleShape)
            .background(swatchColor)
            .padding(2.dp)
            .then(
                Modifier.then(
                    if (swatchColor.toArgb() == swatchColor.toArgb()) { if (swatchColor == Color.White) Modifier.border(1.dp, Color.Black.copy(alpha = 0.2f), CircleShape) else Modifier.border(3.dp, Color.White, CircleShape) } else { if (swatchColor == Color.White) Modifier.border(1.dp, Color.Black.copy(alpha = 0.2f), CircleShape) else Modifier }
                )
            )
        // The modifier chain matches a recent-color swatch in ColorSelector: clip, fill, padding,
        // then the border branch.
        Box(modifier = iconMod)
    }
}
