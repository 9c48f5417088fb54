/*
 * Shows a full-height confirmation bottom sheet for clearing the drawing canvas, with a checkbox
 * that widens the clear to prompts and references. Whether the sheet is showing is tracked by
 * drawViewModel.clearSheetVisibleState, and dismissing, Cancel and Yes all set it to false. Yes
 * empties the paint board through paintBoardViewModel, refreshes redo/undo status from both view
 * models, and, only if the checkbox is ticked, also resets parts of drawViewModel.generationState.
 * Both view models come from the instances saved on SharedViewModel when present, so the sheet
 * acts on the same board and draw state as the screen that stored them.
 */
package com.synelor.ducduc.ui.components.sheets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.board.PaintBoardViewModel
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.screens.draw.DrawViewModel
import com.synelor.ducduc.ui.screens.draw.checkRedoUndoStatus
import com.synelor.ducduc.ui.theme.textDefaultColor

/**
 * Default arguments are evaluated in order, so sharedViewModel is resolved before the other two
 * defaults read its saved instances. hiltViewModel() is used only when a saved instance is null.
 */
@Composable
fun ClearSheet(
    sharedViewModel: SharedViewModel = hiltViewModel(),
    drawViewModel: DrawViewModel = sharedViewModel.savedDrawViewModel ?: hiltViewModel(),
    paintBoardViewModel: PaintBoardViewModel = sharedViewModel.savedPaintBoardViewModel
        ?: hiltViewModel(),
) {

    // Checkbox state lives only in this composition through remember, so it starts unticked
    // whenever the sheet is composed anew and is not kept across configuration changes.
    val clearAll = remember { mutableStateOf(false) }

    val clearSheetModifier =
        Modifier.fillMaxWidth(1f)
            .padding(0.dp)
    // skipPartiallyExpanded = true makes the sheet open straight to full height with no
    // half-expanded stop.
    val clearSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Swiping the sheet away or tapping outside only hides it. Nothing is cleared on that path.
    ModalBottomSheet(
        onDismissRequest = { drawViewModel.clearSheetVisibleState = false },
        modifier = clearSheetModifier,
        sheetState = clearSheetState,
        containerColor = Color.White
    ) {
        Column(
            Modifier.fillMaxWidth()
        ) {

            Spacer(Modifier.height(48.dp))

            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = stringResource(R.string.really_clear_canvas),
                    color = textDefaultColor,
                    fontSize = 18.sp,
                    fontFamily = sourceHanBold,
                    lineHeight = 27.sp,
                )
            }

            Spacer(Modifier.height(7.dp))

            // The row is pinned to 20dp. The checkbox is sized to 10dp, scaled to 0.7 and pushed
            // down 6dp so it lines up with the 14sp label beside it.
            Row(
                Modifier.fillMaxWidth()
                    .height(20.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                Checkbox(
                    checked = clearAll.value,
                    onCheckedChange = { clearAll.value = it },
                    modifier = Modifier.padding(end = 10.dp, top = 6.dp)
                        .size(10.dp)
                        .scale(0.7f),
                )
                Text(
                    text = stringResource(R.string.also_clear_prompts_refs),
                    color = textDefaultColor,
                    fontSize = 14.sp,
                    fontFamily = sourceHanRegular,
                )
            }

            Spacer(Modifier.height(48.dp))

            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                // Cancel does the same as a dismiss: it hides the sheet and leaves the board and
                // generation state untouched.
                Button(onClick = { drawViewModel.clearSheetVisibleState = false },
                    modifier = Modifier
                        .width(167.dp)
                        .background(
                            textDefaultColor.copy(alpha = 0.1f),
                            shape = RoundedCornerShape(20.dp)
                        )
                        .height(40.dp),
                    shape = RoundedCornerShape(20.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                    contentPadding = PaddingValues(
                        start = 12.dp,
                        end = 12.dp,
                        top = 5.dp,
                        bottom = 7.dp
                    ),
                    content = {
                        Text(
                            text = stringResource(R.string.cancel),
                            color = Color(0xFF5F6470),
                            fontSize = 15.sp,
                            fontFamily = sourceHanBold
                        )
                    }
                )
                Spacer(Modifier.width(11.dp))
                // clean() runs before checkRedoUndoStatus so the redo/undo status is worked out
                // from the board after it has been emptied.
                Button(onClick = {
                    paintBoardViewModel.clean()
                    checkRedoUndoStatus(drawViewModel, paintBoardViewModel)
                    if (clearAll.value) {
                        // These resets run only when the checkbox is ticked. Otherwise the style
                        // and character references, keep mask, kept bitmap and prompts all survive
                        // the canvas clear.
                        drawViewModel.generationState.styleRef = ""
                        drawViewModel.generationState.characterRef = ""
                        drawViewModel.generationState.keepMask = ""
                        // The kept bitmap is dropped together with keepMask, so no kept image
                        // stays behind once the mask is reset.
                        drawViewModel.keepPainterImageBitmap = null
                        // A new filtered list is assigned rather than the old one being changed in
                        // place. Only prompts whose unchangeable is exactly true stay. For
                        // example, of three prompts with just one marked true, only that one
                        // remains.
                        drawViewModel.generationState.selectedPrompts =
                            drawViewModel.generationState.selectedPrompts
                                .filter { it.unchangeable == true }
                    }
                    drawViewModel.clearSheetVisibleState = false
                },
                    modifier = Modifier
                        .width(167.dp)
                        .background(Color(0xFF56D36D), shape = RoundedCornerShape(20.dp))
                        .height(40.dp),
                    shape = RoundedCornerShape(20.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF56D36D)),
                    contentPadding = PaddingValues(
                        start = 12.dp,
                        end = 12.dp,
                        top = 5.dp,
                        bottom = 7.dp
                    ),
                    content = {
                        Text(
                            text = stringResource(R.string.yes),
                            color = Color(0xFFFFFFFF),
                            fontSize = 15.sp,
                            fontFamily = sourceHanBold
                        )
                    }
                )
            }

            // The bottom spacer leaves 20dp between the buttons and the lower edge of the sheet.
            Spacer(Modifier.height(20.dp))
        }
    }
}
