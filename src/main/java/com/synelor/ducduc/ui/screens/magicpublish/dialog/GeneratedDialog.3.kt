package com.synelor.ducduc.ui.screens.magicpublish.dialog

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.synelor.ducduc.network.response.GenerateTaskStatus
import com.synelor.ducduc.ui.SharedViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// State readers and writers, the sizing calculation, and the effect and launch
// callbacks used by the generated success content.

private fun MutableState<Boolean>.readFlagOne(): Boolean {
    return this.value
}

private fun MutableState<Boolean>.writeFlagOne(value: Boolean) {
    this.value = value
}

private fun MutableState<Dp>.readSizeDp(): Float {
    // Returns the raw dp number, not pixels.
    return this.value.value
}

private fun MutableState<Dp>.writeSizeDp(value: Float) {
    this.value = value.dp
}

private fun MutableState<Boolean>.readFlagTwo(): Boolean {
    return this.value
}

private fun MutableState<Boolean>.writeFlagTwo(value: Boolean) {
    this.value = value
}

private fun MutableState<Boolean>.readFlagThree(): Boolean {
    return this.value
}

private fun MutableState<Boolean>.writeFlagThree(value: Boolean) {
    this.value = value
}

private fun MutableFloatState.readFloatStateA(): Float {
    return this.floatValue
}

private fun MutableFloatState.readFloatStateB(): Float {
    return this.floatValue
}

// Heights of the image area and the text area: each is a share of the screen width
// divided by the aspect ratio, capped by the vertical space left on screen.
private fun Density.computeSizePair(
    screenHeight: Dp,
    screenWidth: Int,
    aspectRatio: Float,
    reservedHeight: Dp,
    textFieldHeight: MutableFloatState,
    statusCardHeight: MutableFloatState,
): Pair<Dp, Dp> {
    // Both float states are added straight to pixel values, so they must hold pixels, not dp.
    val measuredHeight = textFieldHeight.readFloatStateA() + statusCardHeight.readFloatStateB()
    // The 0.8 makes this a Double, which is why the cap is converted back to Float before minOf.
    val availableImageHeight = screenHeight.toPx() * 0.8 - measuredHeight - 120.dp.toPx()
    val maxImageHeight = availableImageHeight - 48.dp.toPx()
    // Image height is the smaller of its cap and a width share over the aspect ratio. With density
    // 1, a 360 dp width and ratio 1.5, that share is 360 × 0.6020408 / 1.5 ≈ 144.5 px. A zero
    // ratio gives infinity, so the cap wins.
    val finalWidth = minOf(maxImageHeight.toFloat(), screenWidth.dp.toPx() * 0.6020408f / aspectRatio).toDp()
    val maxTextHeight = screenHeight.toPx() - reservedHeight.toPx() - 260.dp.toPx() - 48.dp.toPx()
    // Same example gives 360 × 0.39285713 / 1.5 ≈ 94.3 px before the text cap.
    val finalHeight = minOf(screenWidth.dp.toPx() * 0.39285713f / aspectRatio, maxTextHeight).toDp()
    return finalWidth to finalHeight
}

internal fun MutableState<Long>.readDurationState(): Long {
    return this.value
}

private fun DisposableEffectScope.effectForStatus(
    model: GenerateTaskViewModel,
    status: GenerateTaskStatus,
): DisposableEffectResult {
    // A null content becomes an empty string, and disposal clears it back to empty.
    model.content = status.content?.text ?: ""
    return onDispose {
        model.content = ""
    }
}

private fun CoroutineScope.launchGeneratedSuccess(
    generateTaskId: String,
    generatedViewModel: GenerateTaskViewModel,
    task: GenerateTaskStatus,
    viewModel: SharedViewModel,
    imageFilePath: String,
    onPublishSuccess: () -> Unit,
    expression: String,
    isPublishing: MutableState<Boolean>,
) {
    this.launch {

    }
}
