/*
 * Helpers for the tutorial overlay, all reading and writing the shared TutorialViewModel. One
 * clears the tutorial dialog and the reported areas on dispose. A tap handler advances steps or
 * completes the tutorial. A glow loop pulses an alpha state.
 */
package com.synelor.ducduc.ui.tutorial

import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.navigation.NavController
import com.synelor.ducduc.DucDucGlobalDialog
import com.synelor.ducduc.repository.StateRepository
import com.synelor.ducduc.ui.DialogViewModel
import com.synelor.ducduc.ui.NavigationItem
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.utils.navigateSafely
import kotlinx.coroutines.isActive

/**
 * 教程浮层离开组合时：教程还在进行就关掉教程弹窗，并清掉高亮区域，下次从头开始。
 */
internal fun disposeTutorialEffect(dialogViewModel: DialogViewModel, viewModel: TutorialViewModel) {
    // The dialog is force-popped only while the tutorial is unfinished, because the completion tap
    // pops it itself.
    if (dialogViewModel.tutorialDialogVisible && !viewModel.finished) {
        dialogViewModel.forcePop(DucDucGlobalDialog.TUTORIAL_DIALOG)
    }
    viewModel.clippedResPos = emptyList()
    viewModel.overlayResPos = emptyList()
    viewModel.showGlideGif = false
}

/**
 * 教程浮层的点击处理。点击位置是浮层内坐标，加上 [topPaddingPx] 即为各区域使用的根坐标。
 * 每一步只接受一次有效点击（[clickCount] 为这一步已接受的次数，换步时归零）：
 * 点在高亮区域内进入下一步；完成页显示时（由最后一步的那次点击打开，仍在同一步），
 * 点“进入”按钮结束教程、记下该用户已完成并回到首页。其余点击被浮层吞掉。
 */
internal fun tutorialPointerHandler(
    viewModel: TutorialViewModel,
    topPaddingPx: Float,
    sharedViewModel: SharedViewModel,
    dialogViewModel: DialogViewModel,
    clickCount: Int,
    navController: NavController
): PointerInputEventHandler = PointerInputEventHandler {
    // Counts the taps accepted during this run of the handler, starting from the caller's count.
    // Once one tap advances the step, later taps are swallowed until the handler restarts with a
    // new count.
    var accepted = clickCount
    detectTapGestures { offset ->
        val rootOffset = offset.copy(y = offset.y + topPaddingPx)
        // A tap at y 100 with topPaddingPx 80 is tested at y 180, in the same root coordinates as
        // the reported rectangles.
        if (viewModel.showFinishedContent) {
            if (viewModel.completedBtnPos?.contains(rootOffset) == true) {
                // The flag is stored only when both the user id and the repository instance exist;
                // the rest of the finish runs either way.
                sharedViewModel.me?.userId?.let { StateRepository.getInstance()?.setTutorialFlag(it) }
                viewModel.finish()
                dialogViewModel.forcePopAndCheckNext(DucDucGlobalDialog.TUTORIAL_DIALOG)
                navController.navigateSafely(NavigationItem.Recommend.route)
            }
        } else if (accepted == 0 && viewModel.clippedResPos.any { it.contains(rootOffset) }) {
            accepted++
            viewModel.nextStep()
        }
    }
}

/**
 * 模板动图就绪（[glowAnimation] 为 true）后，动图与标题的透明度在 1 与 0.6 之间往复，形成呼吸光效；
 * 未就绪时保持不透明。协程被取消（键变化或离开组合）时停止。
 */
internal suspend fun tutorialGlowEffect(glowAnimation: MutableState<Boolean>, alpha: MutableFloatState) {
    if (!glowAnimation.value) {
        alpha.floatValue = 1f
        return
    }
    kotlinx.coroutines.coroutineScope {
        var fadeOut = true
        while (isActive) {
            // Starting from the current alpha lets a restart continue from wherever the last fade
            // stopped. Each leg takes 700 ms, so a full 1 to 0.6 to 1 cycle lasts 1400 ms.
            val from = alpha.floatValue
            val to = if (fadeOut) 0.6f else 1f
            androidx.compose.animation.core.animate(from, to, animationSpec = tween(durationMillis = 700)) { value, _ ->
                alpha.floatValue = value
            }
            fadeOut = !fadeOut
        }
    }
}
