/*
 * Draws the marker icon in the drawing toolbar with a white dropdown under it for marker settings.
 * The dropdown's horizontal offset is computed in pixels from the marker's position, the screen
 * width and the tooltip measurements, then converted to dp. The menu content gets the size, colour
 * and visibility states along with the view model.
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
private fun MarkerToolbarItem(
    markerPosition: MutableFloatState,
    showBrushSettings: MutableState<Boolean>,
    drawViewModel: DrawViewModel,
    markerSize: MutableIntState,
    markerColor: MutableState<Color>,
    selectedTool: MutableState<BrushType>,
    tooltipWidthPx: Float,
    centerOffsetX: Float,
    density: Density,
    screenWidth: MutableFloatState
) {
    // FillBounds stretches the drawable to fill exactly 16 by 72 dp.
    Image(
        painter = painterResource(id = R.drawable.marker),
        contentDescription = "marker",
        modifier = Modifier.size(16.dp, 72.dp),
        contentScale = ContentScale.FillBounds
    )
    // Horizontal offset of the menu, kept within the screen bounds
    val safeOffsetX = getSafeTriangleOffsetX(
        markerPosition.floatValue,
        screenWidth.floatValue,
        tooltipWidthPx,
        centerOffsetX,
    )
    // Density converts the pixel offset to dp, the unit that DpOffset expects.
    val offsetDp = with(density) { safeOffsetX.toDp() }
    // The menu opens only while settings are showing and the marker is the selected tool, so the
    // flag alone does not open it for other tools.
    DropdownMenu(
        expanded = showBrushSettings.value && selectedTool.value == BrushType.Marker,
        onDismissRequest = { showBrushSettings.value = false },
        modifier = Modifier.padding(0.dp)
            .background(Color.White)
            .wrapContentSize(),
        offset = DpOffset(
            x = offsetDp,
            y = 0.dp
        )
    ) {
        MarkerMenuContent(drawViewModel, markerSize, markerColor, showBrushSettings)
    }
}
