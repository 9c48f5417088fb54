/*
 * Renders the add_reference drawable with the same drawAction modifier as the other icons in this
 * package.
 */
package com.synelor.ducduc.ui.screens.draw

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.synelor.ducduc.R

@Composable
fun AddReferenceIcon() {
    // No content description is given, so screen readers skip this image.
    Image(
        painter = painterResource(R.drawable.add_reference),
        contentDescription = null,
        modifier = Modifier.drawAction()
    )
}
