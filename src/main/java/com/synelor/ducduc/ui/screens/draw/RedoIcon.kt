/*
 * Shows the redo drawable through the shared drawAction modifier.
 */
package com.synelor.ducduc.ui.screens.draw

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.synelor.ducduc.R

@Composable
fun RedoIcon() {
    // No content description is set, so accessibility services announce nothing for this image.
    Image(
        painter = painterResource(R.drawable.redo),
        contentDescription = null,
        modifier = Modifier.drawAction()
    )
}
