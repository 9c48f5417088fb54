/*
 * Draws the back_board drawable, stretched with FillBounds to whatever size the drawCanvas
 * modifier gives it, with no content description.
 */
package com.synelor.ducduc.ui.components.board

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource

import com.synelor.ducduc.R

@Composable
fun BackBoard() {
    Image(
        painter = painterResource(R.drawable.back_board),
        contentDescription = null,
        modifier = Modifier.drawCanvas(),
        contentScale = ContentScale.FillBounds
    )
}
