/*
 * Shows a bubble-tip image near an anchor rectangle from the view model while firstCircle is
 * non-null. A remembered flag starts true and is cleared by a three-second timer or by a tap on a
 * full-screen layer drawn beside the popup.
 */
package com.synelor.ducduc.ui.screens.publish.tips

import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.LocalStatusBarHeight
import com.synelor.ducduc.ui.screens.publish.PublishPostViewModel
import kotlinx.coroutines.delay
import kotlin.math.roundToInt

@Composable
fun PublishPostCircleBubbleTips(
    model: PublishPostViewModel = hiltViewModel()
) {
    val circlePreModel = model.firstCircle
    val showTips = circlePreModel != null
    if (showTips) {
        // Remembered inside the branch, so if firstCircle turns null the flag is dropped, and a
        // later non-null value shows the tip again for a fresh three seconds.
        var isShow by remember { mutableStateOf(true) }

        // Keyed on Unit, so the timer starts once when the tip enters composition and
        // recompositions do not restart it.
        LaunchedEffect(Unit) {
            delay(3000)
            isShow = false
        }

        val circleRect = model.anchorBounds
        val density = LocalDensity.current
        val width = 96.dp
        val height = 37.dp
        // Half of this width is subtracted from the anchor's center x to center the bubble; at
        // density 2 it is 192px, so a center x of 300px gives an x offset of 204px.
        val offsetX = with(density) { width.toPx() }
        val offsetY = with(density) { 5.dp.toPx() }
        // The y offset sums the anchor top, this height and 5dp; for a top of 100px, a status bar
        // of 48px and 5dp as 10px, it is 158px.
        val statusBarPx = with(density) { LocalStatusBarHeight.current.toPx() }
        if (isShow) {
            // An empty, full-size layer that only catches a tap anywhere on screen to hide the tip
            // before the timer ends.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .pointerInput(Unit) {
                        detectTapGestures(
                            onTap = {
                                isShow = false
                            }
                        )
                    }
            ) {
            }
            // Not focusable and with an empty dismiss handler, so the popup never hides itself;
            // only the timer or the tap layer clears the flag.
            Popup(
                alignment = Alignment.TopStart,
                offset = IntOffset(
                    (circleRect.center.x - offsetX / 2).roundToInt(),
                    (circleRect.top.roundToInt() + statusBarPx.roundToInt() + offsetY).roundToInt()
                ),
                onDismissRequest = { },
                properties = PopupProperties(
                    focusable = false
                )
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_circle_bubble_tips),
                    contentDescription = null,
                    modifier = Modifier
                        .width(width)
                        .height(height)
                )
            }
        }
    }
}
