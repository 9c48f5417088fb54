package com.synelor.ducduc.ui.components

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.components.atoms.ScreenColorPicker

// 当前推荐的颜色列表 (最近使用)
private var recentColors = mutableStateListOf(Color.Black, Color.Blue, Color.Green, Color.Yellow, Color.Red, Color.White)


private val hsvTempArray = FloatArray(3)

private val tabs = listOf(R.string.grid, R.string.spectrum, R.string.slider)


// 更新最近使用颜色
private fun updateRecentColors(newColor: Color) {
    // Removing first keeps each color once, so choosing Blue from the default list gives Blue,
    // Black, Green, Yellow, Red, White.
    recentColors.remove(newColor)
    recentColors.add(0, newColor)
    // Each call adds one color, so dropping the last keeps the list at six.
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
    // If the view's context is not itself an Activity, window stays null and the screen picker is
    // never shown.
    val context = LocalView.current.context
    val activity = context as? Activity
    val window = activity?.window

    // Keyed on the callback so that a new onColorSelected replaces the remembered one.
    val onColorChange = remember(onColorSelected) {
        { color: Color ->
            currentColor = color
            onColorSelected(color)
        }
    }

    val onDismissWithUpdate = remember(onDismiss) {
        {
            // Recent colors change only on dismiss, and they record the final color rather than
            // every preview.
            updateRecentColors(currentColor)
            onDismiss()
        }
    }

    val onOpenScreenPickerAction = remember {
        { callback: (ScreenColorInfo) -> Unit ->
            showScreenPicker = true
        }
    }

    // Previews share the change handler, so every preview also reaches onColorSelected.
    ColorSelectorSheet(
        initialColor = initialColor,
        hexColor = currentColor,
        showAlpha = showAlpha,
        onDismiss = onDismissWithUpdate,
        onColorChange = onColorChange,
        onColorPreview = onColorChange,
        allowScreenPicker = allowScreenPicker,
        onOpenScreenPicker = onOpenScreenPickerAction
    )

    // 屏幕取色器（直接绑定当前 Activity 的 Window）
    if (showScreenPicker && window != null) {
        val onColorPicked = remember(onScreenColorSelected, onColorSelected) {
            { colorInfo: ScreenColorInfo ->
                onScreenColorSelected?.invoke(colorInfo)
                currentColor = colorInfo.color
                onColorSelected(currentColor)
                showScreenPicker = false
            }
        }
        
        val onPickerDismiss = remember {
            { showScreenPicker = false }
        }
        
        ScreenColorPicker(
            window = window,
            onColorPicked = onColorPicked,
            onDismiss = onPickerDismiss
        )
    }
}
