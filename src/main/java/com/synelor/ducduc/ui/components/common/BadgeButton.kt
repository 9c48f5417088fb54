/*
 * Draws a tappable icon from a drawable resource, optionally overlaid with a small close badge in
 * its top-right corner.
 */
package com.synelor.ducduc.ui.components.common

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.synelor.ducduc.R

@Composable
fun BadgeButton(
    onClick: () -> Unit = {},
    onCloseClick: () -> Unit = {},
    @DrawableRes iconRes: Int,
    @DrawableRes closeIconRes: Int = R.drawable.ic_ai_materialtree_close,
    showClose: Boolean = false,
    modifier: Modifier = Modifier
) {
    // onClick is attached to the caller's modifier, so the whole Box is the tap target for the
    // main action.
    Box(
        modifier = modifier.clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Image(
            painter = painterResource(iconRes),
            contentDescription = "Button Icon",
            modifier = Modifier
        )
        // When showClose is false only the main icon is drawn and onCloseClick can never fire.
        if (showClose) {
            // The 16dp badge is pinned top-end and shifted 5dp upward; its own clickable is nested
            // inside the Box's, so a tap on it goes to onCloseClick rather than onClick.
            Image(
                painter = painterResource(closeIconRes),
                contentDescription = "Icon",
                modifier = Modifier
                    .size(16.dp)
                    .align(Alignment.TopEnd)
                    .offset(y = (-5).dp)
                    .clickable(onClick = onCloseClick)
            )
        }
    }
}
