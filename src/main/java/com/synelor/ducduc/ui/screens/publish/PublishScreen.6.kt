package com.synelor.ducduc.ui.screens.publish

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.IntOffset
import com.synelor.ducduc.network.response.StructTag
import com.synelor.ducduc.ui.SharedViewModel
import kotlin.math.roundToInt

fun readTagInput(state: MutableState<String>): String {
    return state.value
}

private fun readTagFlag(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun writeTagFlag(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}

// Adds the tag to the post being published unless it is already there or the limit is reached,
// then clears the tag input.
private fun addSelectedTag(list: List<String>, tag: StructTag, maxTags: Int, model: SharedViewModel, state: MutableState<String>) {
    // Duplicate names and a full list are skipped without clearing the input, so the typed text
    // stays; a maxTags of zero or less never adds anything.
    if (!list.contains(tag.name) && list.size < maxTags) {
        // If there is no post being published, it stays null, yet the input is still cleared.
        model.currentPublishingPost =
            model.currentPublishingPost?.copy(tags = list + tag.name)
        setTagInput(state, "")
    }
}

@Composable
fun SwipeToDismissSheet(
    modifier: Modifier = Modifier,
    onDismiss: () -> Unit,
    content: @Composable BoxScope.() -> Unit
) {
    // Offset is in pixels. Upward deltas are ignored, so dragging down 80 and then up 50 leaves it
    // at 80 until release.
    val offsetY = remember { mutableFloatStateOf(0f) }

    // Only downward drags move the sheet
    val dragState = rememberDraggableState { delta ->
        if (delta > 0) offsetY.floatValue += delta
    }

    // The 100 threshold is in raw pixels, not dp, so the drag distance needed varies with screen
    // density.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .offset { IntOffset(0, offsetY.floatValue.roundToInt()) }
            .draggable(
                state = dragState,
                orientation = Orientation.Vertical,
                onDragStopped = {
                    // Dismiss when dragged past 100px, otherwise snap back
                    if (offsetY.floatValue > 100) onDismiss()
                    else offsetY.floatValue = 0f
                }
            ),
        content = content
    )
}

fun setPublishText(state: MutableState<String>, s: String) {
    state.value = s
}

fun setPublishBitmap(state: MutableState<ImageBitmap>, bitmap: ImageBitmap) {
    state.value = bitmap
}

fun setTagInput(state: MutableState<String>, s: String) {
    state.value = s
}
