/*
 * Draws the eraser icon in the drawing toolbar with a white dropdown under it that holds the
 * eraser size tooltip. The dropdown's visibility, position and size come from state the caller
 * passes in, and each size change is written both to that state and to the view model's brush.
 */
package com.synelor.ducduc.ui.screens.draw

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.DropdownMenu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.components.board.BrushType

@Composable
private fun EraserToolbarItem(eraserPosition: MutableFloatState, showBrushSettings: MutableState<Boolean>,
                              selectedTool: MutableState<BrushType>,
                              drawViewModel: DrawViewModel, eraseSize: MutableIntState,
                              tooltipWidthPx: Float, centerOffsetX: Float, density: Density,
                              screenWidth: MutableFloatState) {
    // FillBounds stretches the drawable to exactly 16 by 72 dp, ignoring its aspect ratio.
    Image(
        painter = painterResource(id = R.drawable.eraser),
        contentDescription = "eraser",
        modifier = Modifier.size(16.dp, 72.dp),
        contentScale = ContentScale.FillBounds
    )
    DropdownMenu(
        expanded = showBrushSettings.value && selectedTool.value == BrushType.Erase,
        onDismissRequest = { showBrushSettings.value = false },
        modifier = Modifier.padding(0.dp)
            .background(Color.White)
            .wrapContentSize(),
        offset = DpOffset(
            x = density.run {getSafeTriangleOffsetX(
                eraserPosition.floatValue,
                screenWidth.floatValue,
                tooltipWidthPx,
                centerOffsetX,
            ) .toDp()},
            y = 0.dp
        )
    ) {
        ToolTip(
            eraseSize.intValue,
            getEraserBrushConfig(),
            Color.Black,
            sliderOnly = false,
            onValueChange = {
                eraseSize.intValue = it
                drawViewModel.brushState.strokeWidth = it},
            onHidePopup = { showBrushSettings.value = false }
        )
    }
}
