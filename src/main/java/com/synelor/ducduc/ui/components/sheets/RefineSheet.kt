/*
 * Shows a confirmation bottom sheet before refining. Whether the sheet is shown is held in
 * drawViewModel.refineSheetVisibleState. Every way out of the sheet (swiping down, tapping
 * outside, Cancel and Yes) sets that flag to false. Only Yes also calls onSure, and it does so
 * after the flag is cleared. The drawViewModel parameter defaults to
 * SharedViewModel.savedDrawViewModel when one exists and falls back to a Hilt-provided instance
 * otherwise, so the sheet clears the flag on the saved instance whenever there is one.
 */
package com.synelor.ducduc.ui.components.sheets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.screens.draw.DrawViewModel
import com.synelor.ducduc.ui.theme.textDefaultColor

/**
 * 精修确认面板。确认时先关闭面板再调用 onSure（精修由调用方执行）；取消或下滑只关闭面板。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RefineSheet(
    onSure: () -> Unit,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    drawViewModel: DrawViewModel = sharedViewModel.savedDrawViewModel ?: hiltViewModel(),
) {
    // skipPartiallyExpanded makes the sheet open fully, with no half-expanded stop in between.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Dismissing only clears the flag. Nothing here hides the sheet through sheetState, so whether
    // it leaves the screen depends on whoever composes RefineSheet reading that flag.
    ModalBottomSheet(
        onDismissRequest = { drawViewModel.refineSheetVisibleState = false },
        modifier = Modifier.fillMaxWidth(),
        sheetState = sheetState,
        containerColor = Color.White
    ) {
        Column(
            Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(Modifier.height(48.dp))
            // Title, then a line telling the user to wait for upscaling, separated by a 7dp gap.
            Text(
                text = stringResource(R.string.refine),
                color = textDefaultColor,
                fontSize = 18.sp,
                fontFamily = sourceHanBold,
                lineHeight = 27.sp,
            )
            Spacer(Modifier.height(7.dp))
            Text(
                text = stringResource(R.string.upscaling_wait),
                color = textDefaultColor,
                fontSize = 14.sp,
                fontFamily = sourceHanRegular,
            )
            Spacer(Modifier.height(48.dp))
            // The two buttons are centered in one row. At 167dp each plus the 11dp gap, the row
            // content is 345dp wide.
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                // Cancel behaves like a dismiss: it clears the flag and does not call onSure.
                SheetButton(
                    text = stringResource(R.string.cancel),
                    textColor = Color(0xFF5F6470),
                    backgroundColor = textDefaultColor.copy(alpha = 0.1f),
                    onClick = { drawViewModel.refineSheetVisibleState = false }
                )
                Spacer(Modifier.width(11.dp))
                // The flag is cleared before onSure runs, so the sheet is already marked closed
                // when the caller starts the refine.
                SheetButton(
                    text = stringResource(R.string.yes),
                    textColor = Color.White,
                    backgroundColor = Color(0xFF56D36D),
                    onClick = {
                        drawViewModel.refineSheetVisibleState = false
                        onSure()
                    }
                )
            }
            Spacer(Modifier.height(20.dp))
        }
    }
}

/**
 * A fixed 167dp by 40dp pill button whose 20dp corner radius is half its height. The bottom
 * padding is 2dp larger than the top padding, which shifts the label slightly upward.
 */
@Composable
private fun SheetButton(text: String, textColor: Color, backgroundColor: Color, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        modifier = Modifier
            .width(167.dp)
            .height(40.dp),
        shape = RoundedCornerShape(20.dp),
        colors = ButtonDefaults.buttonColors(containerColor = backgroundColor),
        contentPadding = PaddingValues(start = 12.dp, end = 12.dp, top = 5.dp, bottom = 7.dp),
    ) {
        Text(text = text, color = textColor, fontSize = 15.sp, fontFamily = sourceHanBold)
    }
}
