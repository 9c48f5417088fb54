/*
 * Draws a fixed, rounded card. A padded top bar has a circular avatar and two text lines on the
 * left, and a second pair of text lines with a trailing icon on the right. Below it, a row holds
 * one 96dp image. Neither composable takes parameters, so every string, image and color is set in
 * the code. The preview only places the card in a 300dp white square.
 */
package com.synelor.ducduc.ui.screens.activitylanding

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.synelor.ducduc.R
import com.synelor.ducduc.ui.theme.textDefaultColor

@Composable
fun InvitationItem() {
    // Clip comes before background, so the red fill is cut to the 18dp rounded corners; with the
    // order swapped, the fill would keep square corners.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(Color.Red)
    ) {
        // Padding comes before background, so the 12dp inset stays red around the cyan bar. In the
        // 300dp preview, the bar is 300 - 24 = 276dp wide.
        Row(

            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
            modifier = Modifier
                .padding(12.dp)
                .fillMaxWidth()
                .background(Color.Cyan)

        ) {
            // The outer SpaceBetween with two children pins this group to the start and the next
            // row to the end. This row wraps its content, so its own SpaceBetween leaves no gap
            // between the image and the text.
            Row(
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,

                ) {
                // Clip follows size, so the 32dp square is cut to a circle. FillBounds stretches
                // the drawable to that square whatever its aspect ratio.
                Image(
                    painter = painterResource(id = R.drawable.wx),
                    contentDescription = null,
                    modifier = Modifier
                        .size(32.dp)
                        .clip(CircleShape),
                    contentScale = ContentScale.FillBounds
                )
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start

                ) {
                    Text(
                        text = "title",
                        fontSize = 12.sp,
                        lineHeight = 20.sp
                    )
                    Text(
                        text = "Des",
                        fontSize = 8.sp
                    )
                }
            }
            // The row places the text column and icon 2dp apart, and centers the icon against both
            // text lines.
            Row(
                horizontalArrangement = Arrangement.spacedBy(2.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start

                ) {
                    Text(
                        text = "title",
                        fontSize = 12.sp,
                        lineHeight = 20.sp
                    )
                    Text(
                        text = "Des",
                        fontSize = 8.sp
                    )
                }
                Icon(
                    modifier = Modifier.size(28.dp),
                    painter = painterResource(id = R.drawable.next_svg),
                    contentDescription = null,
                    tint = textDefaultColor
                )
            }
        }
        // This row sits outside the padded bar, so the image starts at the card's left edge with
        // no inset.
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top

            ) {
            Image(
                painter = painterResource(id = R.drawable.painter),
                contentDescription = null,
                modifier = Modifier
                    .size(96.dp),
                contentScale = ContentScale.FillBounds
            )
        }


    }
}

/**
 * The card is rendered twice, once in light and once in dark mode.
 */
@PreviewLightDark()
@Composable
fun PreviewTopicItem() {
    // The card fills the box's 300dp width, and Center places it vertically, since its height
    // wraps its content.
    Box(
        contentAlignment = Alignment.Center,
        modifier = Modifier
            .size(300.dp)
            .background(Color.White)
    ) {
        InvitationItem()
    }
}
