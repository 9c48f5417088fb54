/*
 * Provides a color picker's parts: a segmented tab row and three editors, namely a fixed swatch
 * grid, a drag-driven spectrum canvas and three RGB sliders. Each editor takes the current color
 * and reports each new pick through onColorChanged without storing the pick itself, so whoever
 * hosts them owns the color and passes it back in. The tab row likewise keeps no selection; it
 * reports the tapped index. The spectrum keeps its canvas size, indicator point and drag flag in
 * remembered state shared between its draw pass and its drag handler.
 */
package com.synelor.ducduc.ui.components

import android.util.Log
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.components.atoms.OpacitySlider
import kotlin.math.roundToInt

/**
 * String resource ids in grid, spectrum, slider order; a tab's position here is its index.
 */
private val tabs = listOf(
    R.string.grid,
    R.string.spectrum,
    R.string.slider
)

@Composable
private fun CustomSegmentedTabs(
    tabs: List<String>,
    selectedTab: Int,
    onTabSelected: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    val selectedColor = Color.LightGray
    val unselectedColor = Color.Transparent

    // Each tab gets weight(1f), so all tabs share the row width equally whatever their text
    // length.
    Row(
        modifier = modifier
            .background(Color(0xFFD4DCE2), RoundedCornerShape(CornerSize(8.dp))),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {
        tabs.forEachIndexed { index, title ->
            val isSelected = index == selectedTab
            val backgroundColor = if (isSelected) selectedColor else unselectedColor
            val textColor = if (isSelected) Color.Black else Color.Black

            Text(
                text = title,
                color = textColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxSize()
                    .clip(if(tabs.size == 2) RoundedCornerShape(
                        topStart = if (index == 0) 8.dp else 0.dp,
                        bottomStart = if (index == 0) 8.dp else 0.dp,
                        topEnd = if (index == tabs.size - 1) 8.dp else 0.dp,
                        bottomEnd = if (index == tabs.size - 1) 8.dp else 0.dp
                    ) else RoundedCornerShape(0.dp))
                    .clickable { onTabSelected(index) }
                    .padding(4.dp),
                textAlign = androidx.compose.ui.text.style.TextAlign.Center
            )
        }
    }
}

@Composable
private fun GridView(
    color: Color,
    onColorChanged: (Color) -> Unit
) {
    // Twenty swatches in five columns make four rows; repeated entries are separate cells showing
    // the same color.
    val baseColors = listOf(
        Color.Red, // 1 - Red
        Color.Red, // 2 - Red
        Color(0xFFFF8000), // 3 - Orange
        Color(0xFFFF8000), // 4 - Orange
        Color.Yellow, // 5 - Yellow
        Color.Yellow, // 6 - Yellow
        Color.Green, // 7 - Green
        Color.Green, // 8 - Green
        Color.Cyan, // 9 - Cyan
        Color.Cyan, // 10 - Cyan
        Color.Blue, // 11 - Blue
        Color.Blue, // 12 - Blue
        Color.Magenta, // 13 - Purple
        Color.Magenta, // 14 - Purple
        Color.Magenta, // 15 - Purple
        Color.Black, // 16 - Black
        Color.Gray, // 17 - Gray
        Color.Gray, // 18 - Gray
        Color.Gray, // 19 - Gray
        Color.White // 20 - White
    )


    LazyVerticalGrid(
        columns = GridCells.Fixed(5),
        modifier = Modifier
            .height(150.dp)
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        contentPadding = PaddingValues(0.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        content = {
            items(baseColors.size) { index ->
                val itemColor = baseColors[index]
                Box(
                    modifier = Modifier.aspectRatio(1f)
                        .clip(CircleShape)
                        .background(itemColor)
                        .then(
                            if (color.toArgb() == itemColor.toArgb()) {
                                // White always gets the same faint 1 dp dark outline, selected or
                                // not, so its edge shows against a light background.
                                if (itemColor == Color.White) {
                                    Modifier.border(1.dp, Color.Black.copy(alpha = 0.2f), CircleShape)
                                } else {
                                    Modifier.border(3.dp, Color.White, CircleShape)
                                }
                            } else {
                                if (itemColor == Color.White) {
                                    Modifier.border(1.dp, Color.Black.copy(alpha = 0.2f), CircleShape)
                                } else {
                                    Modifier
                                }
                            }
                        )
                        .clickable { onColorChanged(itemColor) },
                )
            }
        }
    )
}

@Composable
private fun SpectrumView(
    color: Color,
    onColorChanged: (Color) -> Unit
) {
    // Written on every draw pass and read by the drag handler, which divides touch positions by it
    // to get 0 to 1 fractions.
    val canvasSize = remember { mutableStateOf(Size.Zero) }
    // Updated only by accepted drags, so after a drag leaves the accepted area the indicator stays
    // at the last accepted point.
    val indicatorPosition = remember { mutableStateOf(Offset.Zero) }
    // Read inside the draw block, so toggling it redraws the canvas and shows or hides the
    // indicator.
    var isDragging by remember { mutableStateOf(false) }

    // Fraction of the width or height forming the top and left bands; drags with x or y below it
    // are ignored.
    val capThreshold = 0.17f

    Canvas(
        modifier = Modifier
            .fillMaxWidth()
            .height(150.dp)
            .pointerInput(Unit) {
                detectDragGestures(

                    onDrag = { change, _ ->
                        // Tradução para base zero: x e y de 0 a 1
                        val magnitudeX = change.position.x
                        val magnitudeY = change.position.y

                        val x = (magnitudeX / canvasSize.value.width)
                            .coerceIn(0f, 1f)

                        val y = (magnitudeY / canvasSize.value.height)
                            .coerceIn(0f, 1f)

                        // Para entrar em branco, só se chegar em 1 em x e y
                        if (x in capThreshold..1f && y in capThreshold..1f) {

                            // The product of the two fractions is the blend amount. For example, x
                            // = 0.5 and y = 0.4 give t = 0.2, and the smallest accepted value is
                            // 0.17 × 0.17 ≈ 0.029.
                            val t = (x * y)

                            val newColor = lerpColor(
                                start = Color.Red,
                                stop = Color.White,
                                t
                            )

                            indicatorPosition.value = change.position

                            onColorChanged(newColor)
                        } else {
                            // Mantem posição
                        }
                    },
                    onDragStart = {
                        isDragging = true
                    },
                    onDragEnd = {
                        isDragging = false
                    },
                    onDragCancel = {
                        isDragging = false
                    },
                )
            }
    ) {
        canvasSize.value = size

        // For a 1000 px wide canvas this is 170 px, and gradientLength below is 830 px.
        val capPixelThreshold = capThreshold * size.width

        val gradientLength = size.width - capPixelThreshold

        // White base fill for any area the gradients below do not cover.
        drawRect(color = Color.White, size = size)

        // The two cap squares sit at the origin with the same size, so the vertical one drawn next
        // covers this horizontal one.
        drawRoundRect(
            cornerRadius = CornerRadius(32.dp.toPx()),
            brush = Brush.horizontalGradient(
                colors = listOf(Color.Red, Color.White),
                startX = 0f,
                endX = capPixelThreshold
            ),
            size = Size(capPixelThreshold, capPixelThreshold),
        )

        drawRoundRect(
            cornerRadius = CornerRadius(32.dp.toPx()),
            brush = Brush.verticalGradient(
                colors = listOf(Color.Red, Color.White),
                startY = 0f,
                endY = capPixelThreshold
            ),
            size = Size(capPixelThreshold, capPixelThreshold),
        )

        // With no topLeft the strip starts at the origin, covering x from 0 to gradientLength.
        // Pixels left of capPixelThreshold take the clamped start color red; with width 1000 the
        // gradient runs from x = 170 to 1000 over a strip ending at 830.
        drawRect(
            brush = Brush.horizontalGradient(
                colors = listOf(Color.Red, Color.White),
                startX = capPixelThreshold,
                endX = size.width
            ),
            size = Size(gradientLength, capPixelThreshold),
        )

        // Its height is gradientLength, which comes from the width, not the height, while the
        // gradient spans startY = capPixelThreshold to the canvas height.
        drawRect(
            brush = Brush.verticalGradient(
                colors = listOf(Color.Red, Color.White),
                startY = capPixelThreshold,
                endY = size.height
            ),
            size = Size(capPixelThreshold, gradientLength),
        )

        // Row 0 draws at alpha 0 and row 1 at 0.5, so the net effect is one half-transparent black
        // layer over the whole canvas.
        for (row in 0 until 2) {
            drawRect(
                color = Color.Black,
                size = size,
                alpha = 0.5f * row
            )
        }

        if (isDragging) {
            // 2. Cor e configurações de estilo
            val indicatorStrokeColor = Color.White
            // Stroke width is in pixels, not dp, so the ring's line thickness does not scale with
            // screen density.
            val indicatorStrokeWidth = 4f

            drawCircle(
                color = indicatorStrokeColor,
                radius = 8.dp.toPx(),
                center = indicatorPosition.value,
                style = Stroke(width = indicatorStrokeWidth)
            )

            // The inner dot's color comes from pickHexFromOffset at the indicator point, paired
            // with the incoming color's colorSpace, not from the value sent through
            // onColorChanged.
            val pickedColor = Color(
                color = pickHexFromOffset(indicatorPosition.value),
                colorSpace = color.colorSpace
            )

            // Círculo menor no centro (opcional, para maior clareza)
            drawCircle(
                color = pickedColor,
                radius = 4.dp.toPx(),
                center = indicatorPosition.value,
            )
        }
    }
}

@Composable
private fun SliderView(
    color: Color,
    onColorChanged: (Color) -> Unit
) {
    // Unpacks the 8-bit channels from the packed ARGB int; for example, 0xFFFF8000 gives red 255,
    // green 128, blue 0.
    val colorArgb = color.toArgb()
    val red = (colorArgb shr 16) and 0xFF
    val green = (colorArgb shr 8) and 0xFF
    val blue = colorArgb and 0xFF

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(150.dp)
            .padding(vertical = 8.dp),
        verticalArrangement = Arrangement.SpaceEvenly
    ) {
        // Each slider changes one channel and keeps the other two from the current color. Color(r,
        // g, b) with int channels is fully opaque, so any alpha in the incoming color is not
        // carried into the new one.
        ColorSlider(
            label = stringResource(R.string.red),
            color = Color.Red,
            value = red,
            onValueChange = { newRed -> onColorChanged(Color(Color(newRed, green, blue).toArgb(), colorSpace = color.colorSpace)) }
        )
        ColorSlider(
            label = stringResource(R.string.green),
            color = Color.Green,
            value = green,
            onValueChange = { newGreen -> onColorChanged(Color(Color(red, newGreen, blue).toArgb(), colorSpace = color.colorSpace)) }
        )
        ColorSlider(
            label = stringResource(R.string.blue),
            color = Color.Blue,
            value = blue,
            onValueChange = { newBlue -> onColorChanged(Color(Color(red, green, newBlue).toArgb(), colorSpace = color.colorSpace)) }
        )
    }
}
