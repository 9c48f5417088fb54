/*
 * Shows a half-transparent black overlay with centred white text across the board while the draw
 * model's state reports either a visible mask or a refining operation. The draw model is taken
 * from the shared model's saved instance when one exists, otherwise a Hilt-provided one. When
 * refining, the localized enhancing string replaces the mask message. When neither flag is set,
 * nothing is emitted at all.
 */
package com.synelor.ducduc.ui.components.board

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.modifiers.disableEvents
import com.synelor.ducduc.ui.screens.draw.DrawViewModel

@Composable
fun MaskBoard(
    model: SharedViewModel = hiltViewModel(),
    drawModel: DrawViewModel = model.savedDrawViewModel ?: hiltViewModel(),
) {
    val drawUiState = drawModel.uiState
    val isRefining = drawUiState.isRefining
    val message = drawUiState.maskMessage

    // Either flag alone shows the overlay, so refining shows it even while showMask is false.
    if (drawUiState.showMask || isRefining) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.5f)) // 半透明黑色背景
                .clipToBounds()
                .disableEvents(),
            contentAlignment = Alignment.Center
        ) {
            // 居中显示提示文字
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                // isRefining takes precedence: maskMessage is shown only when the overlay is up
                // because of showMask alone.
                Text(
                    text = if (isRefining) {
                        stringResource(R.string.enhancing)
                    } else {
                        message
                    },
                    color = Color.White,
                    fontSize = 16.sp
                )
            }
        }
    }
}
