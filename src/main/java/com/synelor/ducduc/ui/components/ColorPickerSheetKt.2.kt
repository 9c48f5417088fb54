package com.synelor.ducduc.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

private fun getSliderIntValue(state: MutableState<Int>) = state.value

private fun setSliderIntValue(state: MutableState<Int>, value: Int, ) {
    state.value = value
}

private fun getSliderText(state: MutableState<String>) = state.value

// Keyboard "done" action: an empty input is reset to "0" and reported as 0.
private fun onSliderDone(
    onValueChange: (value: Float) -> Unit,
    state: MutableState<String>,
    keyboardActionScope: KeyboardActionScope
) {
    val sliderText = getSliderText(state)
    // Non-empty text is left as typed and nothing is reported here, so only the empty case reaches
    // onValueChange.
    if (sliderText.isEmpty()) {
        val defaultValue = "0"
        setSliderText(state, defaultValue)
        // Parsed from the same string that was written back, so the reported value always matches
        // the shown text.
        onValueChange(defaultValue.toFloat())
    }
}

@Composable
private fun ColorPicker(
    isActive: Boolean,
    onActiveChange: (isActive: Boolean) -> Unit
) {

    // The click only asks the caller to flip isActive; the highlight and tint change once the
    // caller passes the new value back.
    IconButton(
        onClick = {
            onActiveChange(!isActive)
        },
        modifier = Modifier
            .size(24.dp)
            .background(
                if (isActive) Color.Blue.copy(alpha = 0.1f) else Color.Transparent,
                CircleShape
            )
    ) {
        Icon(
            Icons.Filled.Edit,
            contentDescription = "",
            tint = if (isActive) Color.Blue else Color.Gray
        )
    }

}
