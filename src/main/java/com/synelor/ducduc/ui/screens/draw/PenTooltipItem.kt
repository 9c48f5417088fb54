/*
 * Draws the pencil icon for the pen tool and attaches the pen settings dropdown beneath it. On
 * each composition it computes a horizontal offset from the pen position, screen width, tooltip
 * width and center offset, converts that offset to dp, and uses it to place the DropdownMenu. The
 * menu opens only while the shared settings flag is set and the selected tool is BrushType.Normal.
 * Its content is a PenDropdownMenuContent that shares the same size, color and visibility states,
 * so edits in the menu flow back to the view model's brush.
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.components.board.BrushType

/**
 * Pen toolbar item: pencil icon plus the pen settings dropdown, shifted horizontally by the
 * safe triangle offset.
 */
internal class PenTooltipItem(
    private val tooltipWidthPx: Float,
    private val centerOffsetX: Float,
    private val density: Density,
    private val penPositionState: MutableFloatState,
    private val screenWidthState: MutableFloatState,
    private val showBrushSettingsState: MutableState<Boolean>,
    private val selectedToolState: MutableState<BrushType>,
    private val drawViewModel: DrawViewModel,
    private val penSizeState: MutableIntState,
    private val penColorState: MutableState<Color>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // FillBounds stretches the drawable to exactly 16 by 72 dp, whatever its own aspect ratio.
        Image(
            painter = painterResource(R.drawable.pencil),
            contentDescription = "pencil",
            modifier = Modifier.size(16.dp, 72.dp),
            contentScale = ContentScale.FillBounds,
        )
        // Recomputed on every recomposition from the current state values, so moving the pen or
        // resizing the screen shifts the menu.
        val safeOffset = getSafeTriangleOffsetX(
            penPositionState.floatValue,
            screenWidthState.floatValue,
            tooltipWidthPx,
            centerOffsetX,
        )
        // getSafeTriangleOffsetX returns pixels, but DpOffset needs dp, so the value is divided by
        // the screen density. For example, 90 px at density 3 becomes 30 dp.
        val toDpX = with(density) { safeOffset.toDp() }

        // Both conditions must hold. If the settings flag stays true while another tool is
        // selected, this menu stays closed, and dismissing it clears the shared flag for every
        // tool.
        DropdownMenu(
            expanded = showBrushSettingsState.value &&
                selectedToolState.value == BrushType.Normal,
            onDismissRequest = remember {
                { showBrushSettingsState.value = false }
            },
            modifier = Modifier
                .padding(0.dp)
                .background(Color.White)
                .wrapContentSize(),
            offset = DpOffset(toDpX, 0.dp),
            content = PenDropdownMenuContent(
                drawViewModel = drawViewModel,
                penSizeState = penSizeState,
                penColorState = penColorState,
                showBrushSettingsState = showBrushSettingsState,
            ),
        )
    }
}
