/*
 * Draws a bar of prompt chips along the bottom of the draw screen, with a seed button in the
 * bottom-right corner. The chips read from and write to drawViewModel.generationState. The "+"
 * chip only opens the prompt sheet. Album chips are display-only. A tap on a selected chip removes
 * it from selectedPrompts unless it is locked. Both removing a chip and tapping the seed button
 * set needGenerate, so the view model can tell the inputs have changed.
 */
package com.synelor.ducduc.ui.screens.draw

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.domain.PromptItem
import com.synelor.ducduc.track.ReportSwitchSeed
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.CustomIconButton
import com.synelor.ducduc.ui.components.board.PaintBoardViewModel
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.screens.canvasitems.CanvasItemViewModel
import com.synelor.ducduc.utils.randomInt

/**
 * The draw and paint-board view models default to the instances held by SharedViewModel when those
 * are non-null, and otherwise come from Hilt. CanvasItemViewModel always comes from Hilt. The Box
 * stacks the scrollable chip row and the seed button at the bottom of the available height. The
 * 0.95 alpha fades both of them slightly.
 */
@Composable
fun PromptBar(
    model: SharedViewModel = hiltViewModel(),
    drawViewModel: DrawViewModel = model.savedDrawViewModel ?: hiltViewModel<DrawViewModel>(),
    paintBoardViewModel: PaintBoardViewModel = model.savedPaintBoardViewModel
        ?: hiltViewModel<PaintBoardViewModel>(),
    canvasItemViewModel: CanvasItemViewModel = hiltViewModel<CanvasItemViewModel>()
) {
    Box(modifier = Modifier
        .alpha(0.95f)
        .fillMaxHeight()
        .fillMaxHeight(),
        contentAlignment = Alignment.BottomCenter) {
        // The 55 dp end padding keeps the chips clear of the bottom-end corner, where the seed
        // button is aligned.
        Row(
            modifier = Modifier
                .padding(start = 13.dp, end = 55.dp)
                .height(49.dp)
                .fillMaxWidth()
                // 右侧 20% 渐隐
                .drawWithContent {
                    // The content is drawn first, then masked with DstIn so it keeps only as much
                    // alpha as the gradient has. For a 300 px wide row, the chips are fully opaque
                    // up to 240 px and fade to invisible at 300 px. This modifier sits outside
                    // horizontalScroll, so the fade stays fixed at the right edge while the chips
                    // scroll underneath it.
                    drawContent()
                    drawRect(
                        brush = Brush.horizontalGradient(
                            colors = listOf(Color.White, Color.Transparent),
                            startX = this.size.width * 0.8f,
                            endX = this.size.width
                        ),
                        blendMode = BlendMode.DstIn
                    )
                }
                .horizontalScroll(rememberScrollState()),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // This leading spacer, plus the spacer before the first chip, puts 6 dp between the
            // "+" button and the first chip.
            Spacer(modifier = Modifier.width(3.dp))

            // The container colour is transparent so the gradient drawn by the background modifier
            // shows through. The click only sets promptSheetVisibleState and leaves the prompt
            // lists unchanged.
            Button(
                onClick = {
                    drawViewModel.promptSheetVisibleState = true
                },
                modifier = Modifier
                    .height(22.dp)
                    .background(
                        brush = Brush.verticalGradient(
                            colors = listOf(Color(0xFFB7E1A0), Color(0xFF88DFB2))
                        ),
                        shape = RoundedCornerShape(12.dp)
                    )
                    .padding(0.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color.Transparent
                ),
                border = BorderStroke(
                    0.5.dp,
                    brush = Brush.verticalGradient(
                        colors = listOf(Color(0xFFE4FFD8), Color(0xFFCDFFE0))
                    )
                ),
                contentPadding = PaddingValues(4.dp, 1.dp, 12.dp, 1.dp),
            ) {
                Text(
                    text = "+",
                    color = Color.White.copy(alpha = 0.9f),
                    fontSize = 14.sp,
                    fontFamily = sourceHanMedium
                )
            }

            // Album prompts are drawn before the selected prompts and have an empty onClick, so
            // they cannot be removed from this bar.
            val albumPromptsShow: List<PromptItem> =
                drawViewModel.generationState.albumPrompts

            // Each chip has a 3 dp spacer on both sides, so neighbouring chips end up 6 dp apart.
            // A prompt with a null ui label shows as an empty chip.
            albumPromptsShow.forEach {
                Spacer(modifier = Modifier.width(3.dp))
                Button(
                    onClick = {},
                    modifier = Modifier
                        .height(22.dp)
                        .background(
                            brush = Brush.verticalGradient(
                                colors = listOf(
                                    Color(0xFFF8E5D4),
                                    Color(0xFFECB591)
                                )
                            ),
                            shape = RoundedCornerShape(12.dp)
                        )
                        .padding(0.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.Transparent
                    ),
                    contentPadding = PaddingValues(12.dp, 1.dp, 12.dp, 1.dp),
                ) {
                    Text(
                        text = it.ui ?: "",
                        color = Color(0xFF77573F).copy(alpha = 0.9f),
                        fontSize = 10.sp,
                        fontFamily = sourceHanMedium
                    )
                }
                Spacer(modifier = Modifier.width(3.dp))
            }

            val selectedPromptsShow: List<PromptItem> =
                drawViewModel.generationState.selectedPrompts

            // The list is read again on each recomposition, so a removal shows up once
            // selectedPrompts is reassigned.
            selectedPromptsShow.forEach {
                Spacer(modifier = Modifier.width(3.dp))
                // Chips with unchangeable == true ignore taps. A null value counts as removable.
                // Removal filters by en, so every selected prompt with the same en goes in one
                // tap. If en is null, every entry whose en is null is removed. The new list is
                // assigned before needGenerate is set. Locked chips reuse the album-chip gradient
                // so they look the same as album prompts.
                Button(
                    onClick = {
                        if (it.unchangeable == true) return@Button
                        drawViewModel.generationState.selectedPrompts =
                            drawViewModel.generationState.selectedPrompts.filter { v -> v.en != it.en }
                        drawViewModel.generationState.needGenerate = true
                    },
                    modifier = Modifier
                        .height(22.dp)
                        .background(
                            brush = if (it.unchangeable == true) Brush.verticalGradient(
                                colors = listOf(
                                    Color(0xFFF8E5D4),
                                    Color(0xFFECB591)
                                )
                            ) else Brush.verticalGradient(
                                colors = listOf(
                                    Color(0xFFF3EBD9),
                                    Color(0xFFF5DB9E)
                                )
                            ),
                            shape = RoundedCornerShape(12.dp)
                        )
                        .padding(0.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.Transparent
                    ),
                    contentPadding = PaddingValues(12.dp, 1.dp, 12.dp, 1.dp),
                ) {
                    // Selected chips use a different text colour from album chips. Locked selected
                    // chips keep this colour even though their background matches the album chips.
                    Text(
                        text = it.ui ?: "",
                        color = Color(0xE58A7555),
                        fontSize = 10.sp,
                        fontFamily = sourceHanMedium
                    )
                }
                Spacer(modifier = Modifier.width(3.dp))
            }
        }

        // The seed button only appears while uiState.isUndoable is true.
        if (drawViewModel.uiState.isUndoable) {
            // A tap marks the state as needing generation and stores randomInt as the new seed. It
            // then reports the switch with props built from all four view models.
            CustomIconButton(
                onClick = {
                    drawViewModel.generationState.needGenerate = true
                    drawViewModel.generationState.generateSeed = randomInt
                    // 上报切换种子事件
                    ReportSwitchSeed(getToolProps(drawViewModel,
                        paintBoardViewModel,
                        canvasItemViewModel,
                        model))
                },
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(12.dp)
            ) {

            }
        }
    }
}
