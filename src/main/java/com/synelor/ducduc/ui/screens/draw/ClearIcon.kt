/*
 * Renders the clear drawable as an image styled by the shared drawAction modifier.
 */
package com.synelor.ducduc.ui.screens.draw

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.synelor.ducduc.R

@Composable
fun ClearIcon() {
    // Leaving contentDescription null keeps this image out of accessibility announcements.
    Image(
        painter = painterResource(R.drawable.clear),
        contentDescription = null,
        modifier = Modifier.drawAction()
    )
}
