/*
 * Shows a Compose dialog, then stretches its platform window to the full screen and lets content
 * draw under the system bars.
 */
package com.synelor.ducduc.ui.components.atoms

import android.graphics.Color as AndroidColor
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import androidx.core.view.WindowCompat

/**
 * A dialog whose window covers the whole screen, system bars included. With
 * [transparentStatusBar] the status bar lets the content show through.
 */
@Composable
fun ImmersiveDialog(
    onDismiss: () -> Unit,
    properties: DialogProperties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false),
    transparentStatusBar: Boolean = true,
    content: @Composable () -> Unit,
) {
    Dialog(onDismissRequest = onDismiss, properties = properties) {
        // The dialog content's parent view supplies the window; if it is not a
        // DialogWindowProvider, window is null and the window settings are skipped.
        val window = (LocalView.current.parent as? DialogWindowProvider)?.window
        // SideEffect runs after each successful composition, so the layout and flags are applied
        // once the window exists and again on every recomposition.
        SideEffect {
            window?.let {
                // Match-parent size replaces the dialog window's default size, and turning off
                // decorFitsSystemWindows lets the window reach behind the system bars.
                it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                WindowCompat.setDecorFitsSystemWindows(it, false)
                if (transparentStatusBar) {
                    @Suppress("DEPRECATION")
                    it.statusBarColor = AndroidColor.TRANSPARENT
                }
            }
        }
        content()
    }
}
