/*
 * Displays the import_images drawable under the drawAction modifier used across these icon files.
 */
package com.synelor.ducduc.ui.screens.draw

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.synelor.ducduc.R

@Composable
fun ImportImagesIcon() {
    // With a null description, screen readers pass over this image.
    Image(
        painter = painterResource(R.drawable.import_images),
        contentDescription = null,
        modifier = Modifier.drawAction()
    )
}
