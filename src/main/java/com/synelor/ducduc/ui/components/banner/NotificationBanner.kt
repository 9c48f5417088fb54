/*
 * Renders a one-row tappable banner for a BannerModel. Its showType picks an icon and a pair of
 * colors, and a rounded, tinted row then lays out the icon, the title and an arrow. A tap hands
 * the current context and the banner to GlobalNavigator.navigateBannerAction, so what a tap does
 * is decided there.
 */
package com.synelor.ducduc.ui.components.banner

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.synelor.ducduc.R
import com.synelor.ducduc.network.response.BannerModel
import com.synelor.ducduc.ui.components.common.RightArrow
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator

@Composable
fun NotificationBanner(
    banner: BannerModel
) {
    // Read once during composition so the click lambda can pass it to the navigator later.
    val context = LocalContext.current
    val bannerShape = RoundedCornerShape(6.dp)

    // Only the exact string "announcements" gets its own icon and colors; every other showType
    // value falls to the else branch.
    val (iconRes, containerColor, textColor) = when (banner.showType) {
        "announcements" -> Triple(
            R.drawable.ic_notification_announcements,
            Color(0x1AFD763E),
            Color(0xFFFD763E)
        )

        else -> Triple(
            R.drawable.ic_notification_banner,
            Color(0x1AF2A413),
            Color(0xE5F2A413)
        )
    }

    // Modifier order matters here: the first padding is a margin outside the clipped, tinted area,
    // and the second pads content inside it. The click modifier comes after both paddings in the
    // chain, so it acts on the inner area only.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(32.dp)
            .padding(horizontal = 12.dp, vertical = 0.dp)
            .clip(bannerShape)
            .background(containerColor)
            .padding(horizontal = 8.dp, vertical = 0.dp)
            .noEffectClickable(onClick = {
                GlobalNavigator.navigateBannerAction(context, banner)
            }),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Image(
            painter = painterResource(iconRes),
            contentDescription = "通知图标",
            modifier = Modifier
                .width(34.dp)
                .height(16.dp)
        )

        // A null title and an empty title both fall back to the default text, so the row never
        // shows a blank title.
        val titleText = banner.title.orEmpty().ifEmpty { "通知" }

        // weight(1f) lets the title take the width left over after the icon and the arrow, which
        // keeps the arrow at the end of the row.
        Text(
            text = titleText,
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 8.dp, vertical = 0.dp),
            color = textColor,
            fontSize = 10.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = 10.sp
        )

        // Drawn in the same color as the title text.
        RightArrow(textColor)
    }
}
