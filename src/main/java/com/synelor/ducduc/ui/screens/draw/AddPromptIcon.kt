/*
 * Renders the add_prompt drawable through drawAction, the modifier its sibling icons here also
 * use.
 */
package com.synelor.ducduc.ui.screens.draw

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.synelor.ducduc.R

@Composable
fun AddPromptIcon() {
    // A null content description marks the image as decorative for accessibility services.
    Image(
        painter = painterResource(R.drawable.add_prompt),
        contentDescription = null,
        modifier = Modifier.drawAction()
    )
}
