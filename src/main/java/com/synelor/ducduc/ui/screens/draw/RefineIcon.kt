/*
 * Shows the refine drawable, styled by drawAction like the rest of these icons.
 */
package com.synelor.ducduc.ui.screens.draw

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.synelor.ducduc.R

@Composable
fun RefineIcon() {
    // A null description leaves this image silent for screen readers.
    Image(
        painter = painterResource(R.drawable.refine),
        contentDescription = null,
        modifier = Modifier.drawAction()
    )
}
