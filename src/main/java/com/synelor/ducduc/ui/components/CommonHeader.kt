/*
 * Draws a 48 dp top bar with a title on the left and a search icon on the right that opens the
 * search route. The progress value fades the bar and slides it upward, so a caller can hide it
 * gradually by raising progress from 0 toward 1. Nothing here clamps progress, so the caller keeps
 * it in range.
 */
package com.synelor.ducduc.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.NavigationItem
import com.synelor.ducduc.ui.fonts.rubikSemiBold
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.utils.navigateSafely

@Composable
fun CommonHeader(
    title: String = "",
    progress: Float = 0f,
    navController: NavController
) {
    // Density is needed to turn the 48 dp bar height into pixels for translationY.
    val density = LocalDensity.current
    // Slides the header up by its own height as progress goes from 0 to 1
    val offsetY by remember(progress) {
        // Keyed on progress, so the offset is recomputed on every change; at progress 0.5 and
        // density 2, this gives -0.5 × 96 = -48 px.
        mutableFloatStateOf(-progress * with(density) { 48.dp.toPx() })
    }

    // Alpha falls twice as fast as the slide: progress 0.25 gives alpha 0.5, and from progress 0.5
    // on the bar is invisible while still moving.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .padding(horizontal = 24.dp)
            .graphicsLayer(
                alpha = 1f - (2 * progress).coerceIn(0f, 1f),
                translationY = offsetY
            ),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            title,
            fontFamily = rubikSemiBold, fontSize = 28.sp, lineHeight = 28.sp
        )

        // The trailing group keeps its icons 12 dp apart; it holds only the search icon here.
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                modifier = Modifier
                    .noEffectClickable {
                        // The tap goes through navigateSafely with the search route rather than
                        // calling navigate directly.
                        navController.navigateSafely(NavigationItem.Search.route)
                    }
                    .size(34.dp),
                painter = painterResource(R.drawable.ic_top_search),
                contentDescription = "search",
                contentScale = ContentScale.Fit
            )
        }
    }
}
