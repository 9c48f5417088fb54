/*
 * Draws a small centred spinner in a full-width strip, tinted with the theme's tab indicator
 * colour unless the caller passes another.
 */
package com.synelor.ducduc.ui.components.atoms

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.synelor.ducduc.ui.theme.tabIndicatorDefaultColor

/**
 * The spinner shown at the end of a list while its next page loads.
 */
@Composable
fun LoadingIndicator(
    modifier: Modifier = Modifier,
    tint: Color = tabIndicatorDefaultColor,
) {
    // The caller's modifier comes first, so anything it sets applies outside the full width and
    // the 12dp vertical padding added here.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 12.dp),
        contentAlignment = Alignment.Center
    ) {
        // Fixed at 24dp with a 2.5dp stroke, so the whole strip is 48dp tall.
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            color = tint,
            strokeWidth = 2.5.dp
        )
    }
}
