/*
 * Builds the draw screen's publish button. When it is enabled and a post is pending, a tap reports
 * the click and captures the canvas in a coroutine. It then fills
 * `sharedViewModel.currentPublishingPost` from the draw and canvas state according to the post's
 * kind, and finally opens the remix caption area or moves to the publish route. The post is shared
 * state: it is read, then replaced with `copy` results, so every later step sees the values
 * written before it.
 */
package com.synelor.ducduc.ui.screens.draw

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.domain.GenerateStatus
import com.synelor.ducduc.track.ReportClickPublishButton
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.SimplePublishButton
import com.synelor.ducduc.ui.components.board.PaintBoardViewModel
import com.synelor.ducduc.ui.fonts.yuanMo
import com.synelor.ducduc.ui.screens.canvasitems.CanvasItemViewModel
import com.synelor.ducduc.ui.theme.forkButtonBgGradientEndColor
import com.synelor.ducduc.ui.theme.forkButtonBgGradientStartColor
import com.synelor.ducduc.ui.theme.forkButtonBorderGradientEndColor
import com.synelor.ducduc.ui.theme.forkButtonBorderGradientStartColor
import com.synelor.ducduc.ui.theme.forkButtonTextShadowColor
import com.synelor.ducduc.ui.theme.textDefaultStrokeColor
import com.synelor.ducduc.utils.createTransparentWhiteImageBase64
import kotlinx.coroutines.launch

@Composable
fun PublishButton(
    navController: NavController,
    drawViewModel: DrawViewModel,
    canvasViewModel: PaintBoardViewModel,
    sharedViewModel: SharedViewModel = hiltViewModel<SharedViewModel>(),
    canvasItemViewModel: CanvasItemViewModel = hiltViewModel<CanvasItemViewModel>(),
    iconSize: Dp = 40.dp,
    fontSize: TextUnit = 16.sp,
    modifier: Modifier = Modifier,
    fontFamily: FontFamily = yuanMo,

    borderGradientStartColor: Color = forkButtonBorderGradientStartColor,
    borderGradientEndColor: Color = forkButtonBorderGradientEndColor,
    bgGradientStartColor: Color = forkButtonBgGradientStartColor,
    bgGradientEndColor: Color = forkButtonBgGradientEndColor,
    strokeColor: Color = textDefaultStrokeColor,
    textShadowColor: Color = forkButtonTextShadowColor,
) {
    val context = LocalContext.current
    // The scope is tied to this composition, so the publish coroutine is cancelled if the button
    // leaves the screen while it is still running.
    val scope = rememberCoroutineScope()
    val simpleStyleModifier = Modifier.size(60.dp, 28.dp)
    // Taps are blocked while a refine, a generation or a publish is in progress, so a new publish
    // cannot start on top of unfinished work.
    val isPublishButtonEnabled =
        !drawViewModel.uiState.isRefining &&
        !drawViewModel.uiState.isGenerating &&
        !drawViewModel.isPublishing
    // With no pending post, the click returns early, before anything is reported or captured.
    SimplePublishButton(modifier = simpleStyleModifier,
        enabled = isPublishButtonEnabled,
        onClick = {
            if (sharedViewModel.currentPublishingPost == null) return@SimplePublishButton

            ReportClickPublishButton(getToolProps(drawViewModel, canvasViewModel, canvasItemViewModel, sharedViewModel))
            scope.launch {
                // Capture runs first in the coroutine, so the `generationState` paths copied below
                // are read only after it has returned.
                captureAndProcessImage(canvasViewModel, drawViewModel, canvasItemViewModel, sharedViewModel, false)

                // A kind that matches none of these values changes no field, and the post goes on
                // to the graffiti check unchanged.
                when (sharedViewModel.currentPublishingPost!!.kind) {
                    PublishKind.InPaint.value, PublishKind.FreeStyle.value -> {
                        // Under FREE status the artwork is the graffiti itself. For example, with
                        // FREE, `artworkPath` and `graffitiPath` both take
                        // `generationState.graffiti`; with any other status, `artworkPath` takes
                        // `generationState.artwork`. Blank reference and style strings below
                        // become null rather than empty paths.
                        val isFree: Boolean = (drawViewModel.generationState.generateStatus == GenerateStatus.FREE)
                        sharedViewModel.currentPublishingPost = sharedViewModel.currentPublishingPost!!.copy(
                            prompt = drawViewModel.generationState.promptString,
                            promptStruct = drawViewModel.generationState.promptStruct,
                            generateStatus = drawViewModel.generationState.generateStatus,
                            mode = drawViewModel.generationState.generateMode.value,
                            seed = drawViewModel.generationState.generateSeed,
                            numStroke = canvasViewModel.strokeNum,
                            artworkPath = if (isFree) drawViewModel.generationState.graffiti else drawViewModel.generationState.artwork,
                            graffitiPath = drawViewModel.generationState.graffiti,
                            strokePath = drawViewModel.generationState.stroke,
                            strokeMaskPath = drawViewModel.generationState.strokeMask,
                            referencePath = drawViewModel.generationState.characterRef.ifBlank { null },
                            stylePath = drawViewModel.generationState.styleRef.ifBlank { null },
                        )
                    }
                    // Line art publishes the graffiti as both the artwork and the graffiti layer.
                    PublishKind.LineArt.value -> {
                        sharedViewModel.currentPublishingPost = sharedViewModel.currentPublishingPost!!.copy(
                            artworkPath = drawViewModel.generationState.graffiti,
                            graffitiPath = drawViewModel.generationState.graffiti,
                        )
                    }
                    // Doodle publishes `allContent` as the artwork and keeps the graffiti as a
                    // separate layer.
                    PublishKind.Doodle.value -> {
                        sharedViewModel.currentPublishingPost = sharedViewModel.currentPublishingPost!!.copy(
                            artworkPath = drawViewModel.generationState.allContent,
                            graffitiPath = drawViewModel.generationState.graffiti,
                        )
                    }
                }
                // After this step, `graffitiPath` is never null. A missing one is replaced with a
                // generated transparent white image of the canvas's width and height.
                if (sharedViewModel.currentPublishingPost!!.graffitiPath == null) {
                    sharedViewModel.currentPublishingPost = sharedViewModel.currentPublishingPost!!.copy(
                        graffitiPath = createTransparentWhiteImageBase64(
                            drawViewModel.canvasConfig.width,
                            drawViewModel.canvasConfig.height
                        )
                    )
                }

                // The remix caption area opens only when both a remix target and the post's parent
                // id are set. If either is missing, the post goes to the publish route.
                if (sharedViewModel.currentRemixTargetInfo != null && sharedViewModel.currentPublishingPost?.parentId != null) {
                    // 如果REMIX动态, 则进入输入文案的界面
                    drawViewModel.showRemixInputArea = true
                } else {
                    // Navigation happens last, after the post holds all its paths, so the publish
                    // route receives the completed post through the shared view model.
                    navigateWithState("publish", sharedViewModel, drawViewModel, canvasViewModel, navController)
                }

            }
        },
    )
}
