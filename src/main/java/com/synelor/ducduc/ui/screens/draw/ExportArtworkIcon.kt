/*
 * Shows the export_artwork drawable with drawAction applied, matching its sibling icons.
 */
package com.synelor.ducduc.ui.screens.draw

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.synelor.ducduc.R

@Composable
fun ExportArtworkIcon() {
    // The image is treated as decorative, since no content description is given.
    Image(
        painter = painterResource(R.drawable.export_artwork),
        contentDescription = null,
        modifier = Modifier.drawAction()
    )
}
