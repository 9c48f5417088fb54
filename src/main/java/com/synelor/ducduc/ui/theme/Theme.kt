/*
 * Builds the app's single light Material color scheme from the palette in Color.kt and installs it
 * through the AppTheme composable. The AppTheme object reads colors back from the nearest
 * MaterialTheme.
 */
package com.synelor.ducduc.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color

// 应用只有浅色主题
private val AppColorScheme = lightColorScheme(
    primary = tabIndicatorDefaultColor,
    onPrimary = Color.White,
    secondary = commonButtonColor,
    onSecondary = textMainColor,
    background = Color.White,
    onBackground = textMainColor,
    surface = Color.White,
    onSurface = textMainColor,
    surfaceVariant = commonGrayColor,
    onSurfaceVariant = textSubColor,
    outline = BorderColor,
)

/** 在组合中读取当前主题的颜色，如 AppTheme.colors.primary */
object AppTheme {
    val colors: ColorScheme
        // Only composables wrapped in AppTheme see AppColorScheme here; outside it, this returns
        // Material's default scheme.
        @Composable
        @ReadOnlyComposable
        get() = MaterialTheme.colorScheme
}

/** 应用的根主题，包住整个界面 */
@Composable
fun AppTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = AppColorScheme,
        content = content,
    )
}
