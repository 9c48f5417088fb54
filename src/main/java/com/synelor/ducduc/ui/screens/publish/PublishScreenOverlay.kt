/*
 * Builds the tag-picking overlay: a dimmed full-screen backdrop holding a bottom-anchored
 * swipe-to-dismiss sheet whose content slides with the enclosing AnimatedVisibility. Tapping the
 * backdrop, swiping the sheet away, or the content's own dismiss all hide the keyboard and then
 * set showTagSheet to false, leaving the actual closing to whoever observes that state. The
 * isPublishing state is read during composition and passed down as a plain Boolean.
 */
package com.synelor.ducduc.ui.screens.publish

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.SoftwareKeyboardController

import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.modifiers.noEffectClickable

/**
 * Holds the controllers and states so that invoke can run as the content of an AnimatedVisibility.
 */
internal class PublishScreenOverlay(
    private val keyboardController: SoftwareKeyboardController?,
    private val showTagSheet: MutableState<Boolean>,
    private val sharedViewModel: SharedViewModel,
    private val viewModel: PublishViewModel,
    private val isPublishing: MutableState<Boolean>
) {
    @Composable
    operator fun AnimatedVisibilityScope.invoke() {
        // Dimmed backdrop; tapping outside the sheet closes it
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.4f))
                .noEffectClickable {
                    // The keyboard is hidden first so it does not stay open after the sheet is
                    // gone.
                    keyboardController?.hide()
                    showTagSheet.value = false
                },
            contentAlignment = Alignment.TopStart
        ) {
            SwipeToDismissSheet(
                modifier = Modifier.align(Alignment.BottomCenter),
                onDismiss = {
                    keyboardController?.hide()
                    showTagSheet.value = false
                }
            ) {
                // this@invoke is needed to reach the outer AnimatedVisibilityScope receiver from
                // inside the sheet's content lambda.
                PublishSheetContent(
                    animatedVisibilityScope = this@invoke,
                    sharedViewModel = sharedViewModel,
                    viewModel = viewModel,
                    keyboardController = keyboardController,
                    isPublishing = isPublishing,
                    showTagSheet = showTagSheet
                )
            }
        }
    }
}

/**
 * 标签弹层的内容：[TagSheetContent]，随弹层从底部滑入滑出；关闭时先收起键盘。
 */
@Composable
private fun PublishSheetContent(
    animatedVisibilityScope: AnimatedVisibilityScope,
    sharedViewModel: SharedViewModel,
    viewModel: PublishViewModel,
    keyboardController: SoftwareKeyboardController?,
    isPublishing: MutableState<Boolean>,
    showTagSheet: MutableState<Boolean>
) {
    // animateEnterExit is only available on AnimatedVisibilityScope, hence the with block.
    with(animatedVisibilityScope) {
        // The lambdas passing the full height ({ it }) make the content enter from one full height
        // below its resting place and leave the same way.
        TagSheetContent(
            sharedViewModel = sharedViewModel,
            viewModel = viewModel,
            onDismiss = {
                keyboardController?.hide()
                showTagSheet.value = false
            },
            isPublishing = isPublishing.value,
            modifier = Modifier
                .animateEnterExit(enter = slideInVertically { it }, exit = slideOutVertically { it })
                .background(Color.White)
        )
    }
}
