package com.synelor.ducduc.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.synelor.ducduc.R

// Slider view of the colour picker sheet: three channel sliders (red, green, blue)
// kept in state, which report the combined colour back to the caller.
@Composable
private fun SliderView(
    initialColor: Color,
    onColorChanged: (Color) -> Unit
) {
    // Channels are floats in 0..1 taken from the Color. Plain remember keeps slider positions
    // across recompositions; the effect below is what resets them when initialColor changes.
    var redValue by remember { mutableStateOf(initialColor.red) }
    var greenValue by remember { mutableStateOf(initialColor.green) }
    var blueValue by remember { mutableStateOf(initialColor.blue) }

    // Sync sliders with initialColor when it changes
    LaunchedEffect(initialColor) {
        // Changing these changes currentColor, so the new initial colour is echoed back through
        // onColorChanged.
        redValue = initialColor.red
        greenValue = initialColor.green
        blueValue = initialColor.blue
    }

    // Combined colour, keeping the alpha of the initial colour
    val currentColor by remember(redValue, greenValue, blueValue) {
        // Rebuilt whenever a channel changes; alpha is never edited here, only carried over.
        derivedStateOf {
            Color(redValue, greenValue, blueValue, alpha = initialColor.alpha)
        }
    }

    // Runs on first composition too, so the caller receives the starting colour once, then again
    // for every distinct combined colour, including one produced by the sync above.
    LaunchedEffect(currentColor) {
        onColorChanged(currentColor)
    }

    Column(modifier = Modifier.fillMaxWidth()) {
        // Red Slider - passing current value
        ColorSliderOptimized(
            label = stringResource(R.string.color_red),
            value = redValue,
            thumbColor = Color.Red,
            onValueChange = { redValue = it }
        )

        Spacer(modifier = Modifier.height(16.dp))

        // Green Slider
        ColorSliderOptimized(
            label = stringResource(R.string.color_green),
            value = greenValue,
            thumbColor = Color.Green,
            onValueChange = { greenValue = it }
        )

        Spacer(modifier = Modifier.height(16.dp))

        // Blue Slider
        ColorSliderOptimized(
            label = stringResource(R.string.color_blue),
            value = blueValue,
            thumbColor = Color.Blue,
            onValueChange = { blueValue = it }
        )
    }
}
