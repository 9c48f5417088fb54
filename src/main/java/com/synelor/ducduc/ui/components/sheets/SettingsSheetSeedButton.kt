/*
 * Draws a small pill-shaped "Random" button for choosing a new generation seed. A tap marks the
 * generation state as needing generation, stores a new seed from randomInt, and reports the seed
 * switch through analytics. The analytics data is tool properties gathered from the draw, board,
 * canvas-item and shared view models. The handler is remembered against those view models, so
 * recompositions reuse it.
 */
package com.synelor.ducduc.ui.components.sheets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.synelor.ducduc.track.ReportSwitchSeed
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.board.PaintBoardViewModel
import com.synelor.ducduc.ui.screens.canvasitems.CanvasItemViewModel
import com.synelor.ducduc.ui.screens.draw.DrawViewModel
import com.synelor.ducduc.ui.screens.draw.toolProps
import com.synelor.ducduc.utils.randomInt

@Composable
internal fun ColumnScope.SettingsSheetSeedButton(
    drawViewModel: DrawViewModel,
    canvasViewModel: PaintBoardViewModel,
    canvasItemViewModel: CanvasItemViewModel,
    sharedViewModel: SharedViewModel
) {

    // The 12.5 dp corner radius is half of the 25 dp height, which makes the grey background a
    // pill. The button's own container is transparent and its content padding is zero, so only
    // that background shows and the full 72 dp width is left for the label and icon.
    Button(
        onClick = remember(
            drawViewModel,
            canvasViewModel,
            canvasItemViewModel,
            sharedViewModel
        ) {
            {
                // The regeneration flag and the new seed are written in the same tap, so anything
                // that checks needGenerate finds the fresh seed already stored.
                drawViewModel.generationState.needGenerate = true
                drawViewModel.generationState.generateSeed =
                    randomInt
                // The report is made after the seed changes, with properties built from all four
                // view models passed into this button.
                ReportSwitchSeed(
                    toolProps(
                        drawViewModel,
                        canvasViewModel,
                        canvasItemViewModel,
                        sharedViewModel
                    )
                )
            }
        }, modifier = Modifier
            .background(
                Color(0x11000000),
                shape = RoundedCornerShape(12.5.dp)
            )
            .width(72.dp)
            .height(25.dp), colors = ButtonDefaults.buttonColors(
            containerColor = Color.Transparent
        ), contentPadding = PaddingValues(0.dp)
    ) {
        // A Box is used rather than a Row, so the text and icon are placed by alignment and can
        // overlap, instead of being laid out one after the other.
        Box(
            modifier = Modifier.padding(horizontal = 0.dp, vertical = 0.dp)
        ) {

            // The text stays at the Box's default top-start corner, while the icon is pinned to
            // the top-end corner.
            Text(
                "Random", modifier = Modifier, Color(0x993F3C44), 12.sp
            )
            // The 2 dp x offset nudges the 18 dp icon slightly right of the Box's end edge, after
            // it has been aligned top-end.
            Icon(
                Icons.Default.Refresh,
                contentDescription = null,
                modifier = Modifier
                    .size(18.dp)
                    .align(alignment = Alignment.TopEnd)
                    .offset(x = 2.dp),
                tint = Color(0x993F3C44)
            )
        }
    }
}
