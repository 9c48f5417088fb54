/*
 * Displays the keepbrush drawable with drawAction applied, as the other icons here do.
 */
package com.synelor.ducduc.ui.screens.draw

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.synelor.ducduc.R

@Composable
fun KeepBrushIcon() {
    // A null contentDescription makes accessibility tools treat this image as decoration only.
    Image(
        painter = painterResource(R.drawable.keepbrush),
        contentDescription = null,
        modifier = Modifier.drawAction()
    )
}
