/*
 * Shows content in a Compose dialog whose window is placed with an Android gravity and whose
 * content can be pinned to a size in pixels. Dismiss requests go to onDismiss. When that is null
 * they are ignored, and the dialog stays until the caller sets visible to false.
 */
package com.synelor.ducduc.ui.components.atoms

import android.view.Gravity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider

/**
 * A dialog window laid over the screen at [gravity]. With a non-zero [originIntSize] (pixels) the
 * content is given exactly that size. Back always dismisses; a tap outside only with
 * [dismissOnClickOutside].
 */
@Composable
fun OverlayDialog(
    visible: Boolean,
    originIntSize: IntSize = IntSize.Zero,
    dismissOnClickOutside: Boolean = false,
    gravity: Int = Gravity.CENTER,
    onDismiss: (() -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    // Returning before Dialog means a hidden dialog has no window at all.
    if (!visible) return
    Dialog(
        onDismissRequest = { onDismiss?.invoke() },
        properties = DialogProperties(
            dismissOnClickOutside = dismissOnClickOutside,
            usePlatformDefaultWidth = false
        )
    ) {
        // If the view's parent is not a dialog window provider, window is null and gravity is not
        // applied.
        val window = (LocalView.current.parent as? DialogWindowProvider)?.window
        SideEffect { window?.setGravity(gravity) }
        // IntSize.Zero means no fixed size, so the content wraps; 300x200px at density 2 becomes
        // 150x100dp.
        val sizeModifier = if (originIntSize != IntSize.Zero) {
            with(LocalDensity.current) {
                Modifier.size(originIntSize.width.toDp(), originIntSize.height.toDp())
            }
        } else {
            Modifier
        }
        Box(modifier = sizeModifier, contentAlignment = Alignment.Center) {
            content()
        }
    }
}
