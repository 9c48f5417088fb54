package com.synelor.ducduc.ui.components.sheets

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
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
import com.synelor.ducduc.ui.components.board.PaintBoardViewModel
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.draw.DrawViewModel
import com.synelor.ducduc.ui.screens.draw.checkRedoUndoStatus
import com.synelor.ducduc.ui.theme.textDefaultColor

// 可选画布比例：显示文字 to imageScale（宽/高）
private val canvasRatios = listOf("1:1" to 1f, "3:4" to 0.75f)

/**
 * 画布比例面板。选中与当前不同的比例时改写 imageScale，并清空画板（旧笔迹按旧尺寸画的），
 * 然后关闭面板；选当前比例或下滑只关闭面板。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CanvasRatioSheet(
    sharedViewModel: SharedViewModel = hiltViewModel(),
    drawViewModel: DrawViewModel = sharedViewModel.savedDrawViewModel ?: hiltViewModel(),
    paintBoardViewModel: PaintBoardViewModel = sharedViewModel.savedPaintBoardViewModel
        ?: hiltViewModel(),
) {
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    ModalBottomSheet(
        onDismissRequest = { drawViewModel.canvasRatioSheetVisibleState = false },
        modifier = Modifier.fillMaxWidth(),
        sheetState = sheetState,
        containerColor = Color.White
    ) {
        Column(
            Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(Modifier.height(24.dp))
            Text(
                text = stringResource(R.string.canvas_ratio),
                color = textDefaultColor,
                fontSize = 18.sp,
                fontFamily = sourceHanBold,
                lineHeight = 27.sp,
            )
            Spacer(Modifier.height(7.dp))
            Text(
                text = stringResource(R.string.canvas_ratio_tips),
                color = textDefaultColor.copy(alpha = 0.6f),
                fontSize = 14.sp,
                fontFamily = sourceHanRegular,
            )
            Spacer(Modifier.height(32.dp))
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(40.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.Bottom
            ) {
                canvasRatios.forEach { (label, scale) ->
                    val selected = drawViewModel.canvasConfig.imageScale == scale
                    Column(
                        modifier = Modifier.noEffectClickable {
                            if (!selected) {
                                drawViewModel.canvasConfig.imageScale = scale
                                paintBoardViewModel.clean()
                                checkRedoUndoStatus(drawViewModel, paintBoardViewModel)
                            }
                            drawViewModel.canvasRatioSheetVisibleState = false
                        },
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // 按比例画出的画布轮廓，高固定 48dp
                        Box(
                            Modifier
                                .size(width = (48 * scale).dp, height = 48.dp)
                                .border(
                                    width = 2.dp,
                                    color = if (selected) Color(0xFF56D36D) else textDefaultColor.copy(alpha = 0.3f),
                                    shape = RoundedCornerShape(6.dp)
                                )
                        )
                        Spacer(Modifier.height(8.dp))
                        Text(
                            text = label,
                            color = if (selected) Color(0xFF56D36D) else textDefaultColor,
                            fontSize = 14.sp,
                            fontFamily = sourceHanRegular,
                        )
                    }
                }
            }
            Spacer(Modifier.height(40.dp))
        }
    }
}
