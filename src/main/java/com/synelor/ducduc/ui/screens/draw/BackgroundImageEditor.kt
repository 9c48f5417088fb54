/*
 * Shows a bottom toolbar for placing a background image on the drawing board. It appears only
 * while the editor view model's toolbar flag is set and an image URI is selected. Cancel and
 * confirm both hide the toolbar and reset the editor transform. Undo, redo and reset act only on
 * the editor view model. Confirm also hands the current bitmap and transform to the paint board
 * view model and marks the draw state as needing generation.
 */
package com.synelor.ducduc.ui.screens.draw

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.board.BgImageEditorViewModel
import com.synelor.ducduc.ui.components.board.PaintBoardViewModel
import com.synelor.ducduc.ui.components.board.asAndroidBitmap

/**
 * Defaults are evaluated left to right, so sharedViewModel exists before the later defaults read
 * it. The draw and paint board view models come from SharedViewModel's saved instances, and a
 * Hilt-provided one is used only when the saved instance is null.
 */
@Composable
fun BackgroundImageToolbar(
    sharedViewModel: SharedViewModel = hiltViewModel(),
    drawViewModel: DrawViewModel = sharedViewModel.savedDrawViewModel ?: hiltViewModel(),
    bgImageEditorViewModel: BgImageEditorViewModel = hiltViewModel(),
    paintBoardViewModel: PaintBoardViewModel = sharedViewModel.savedPaintBoardViewModel ?: hiltViewModel(),
){
    // Both conditions must hold, so setting the flag with no selected URI still shows nothing. The
    // offset lambdas return the full height, so the bar slides in from below its own bottom edge
    // and leaves the same way.
    AnimatedVisibility(
        visible = bgImageEditorViewModel.backgroundImageToolbarVisibleState && bgImageEditorViewModel.selectedImageUri != null,
        enter = slideInVertically(initialOffsetY = { it }),
        exit = slideOutVertically(targetOffsetY = { it })
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(80.dp)
                .background(Color.White.copy(alpha = 0.9f))
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Cancel hides the toolbar and clears the transform without calling the paint board,
            // so the edited placement is dropped.
            OutlinedButton(
                onClick = {
                    bgImageEditorViewModel.backgroundImageToolbarVisibleState = false
                    bgImageEditorViewModel.resetTransform()
                },
                shape = RoundedCornerShape(36),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = Color.Black),
                border = BorderStroke(1.dp, Color.LightGray)
            ) { Text("取消") }

            Row(
                modifier = Modifier
                    .background(Color.White, RoundedCornerShape(36))
                    .padding(4.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top
            ){
                // Both enabled and the icon tint read canUndo, so a disabled button also looks
                // greyed out.
                IconButton(
                    onClick = { bgImageEditorViewModel.undoBackgroundImages() },
                    enabled = bgImageEditorViewModel.canUndo
                ) {
                    Icon(
                        imageVector = Icons.Default.ArrowBack,
                        contentDescription = "undo",
                        modifier = Modifier.size(24.dp),
                        tint = if (bgImageEditorViewModel.canUndo) Color.Black else Color.Gray.copy(alpha = 0.5f)
                    )
                }

                // A 1dp-wide tinted spacer acts as a divider between the undo and redo buttons.
                Spacer(
                    modifier = Modifier
                        .width(1.dp)
                        .background(Color.Black.copy(alpha = 0.1f))
                )

                IconButton(
                    onClick = { bgImageEditorViewModel.redoBackgroundImages() },
                    enabled = bgImageEditorViewModel.canRedo
                ) {
                    Icon(
                        imageVector = Icons.Default.ArrowForward,
                        contentDescription = "redo",
                        modifier = Modifier.size(24.dp),
                        tint = if (bgImageEditorViewModel.canRedo) Color.Black else Color.Gray.copy(alpha = 0.5f)
                    )
                }

                Spacer(
                    modifier = Modifier
                        .width(1.dp)
                        .background(Color.Black.copy(alpha = 0.1f))
                )

                // Reset clears the transform but leaves the toolbar open, so editing can continue.
                TextButton(
                    onClick = { bgImageEditorViewModel.resetTransform() }
                ) { Text(text = "重置") }
            }

            // Hiding comes first, and the transform is reset only after it has been read for
            // addBackgroundImage. If imageBitmap is null, nothing is added and needGenerate stays
            // unchanged, but the toolbar still closes and the transform still resets.
            Button(
                onClick = {
                    bgImageEditorViewModel.backgroundImageToolbarVisibleState = false
                    bgImageEditorViewModel.imageBitmap?.apply {
                        // This is set before the image is added and only when a bitmap exists, so
                        // a confirm with no bitmap does not request generation.
                        drawViewModel.generationState.needGenerate = true
                        // Inside apply, asAndroidBitmap() is called on the editor's imageBitmap
                        // receiver. The result is passed with the editor's current transform.
                        paintBoardViewModel.addBackgroundImage(asAndroidBitmap(), bgImageEditorViewModel.transform)
                    }
                    bgImageEditorViewModel.resetTransform()
                },
                shape = RoundedCornerShape(36),
                colors = ButtonDefaults.buttonColors(containerColor = Color.White, contentColor = Color.Black),
                border = BorderStroke(1.dp, Color.LightGray)
            ) { Text("确认") }
        }
    }
}
