/*
 * Draws a medal badge from an optional MedalModel: a 16dp icon at the left, plus a gradient pill
 * showing the medal name for one medal type. The background colour strings are turned into a list
 * of gradient colours first, and then the two layers are stacked in one centered Box. A null model
 * gives blank values, so only the empty 16dp placeholder is drawn.
 */
package com.synelor.ducduc.ui.components.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.synelor.ducduc.network.model.MedalModel
import com.synelor.ducduc.utils.MediaLoader
import com.synelor.ducduc.utils.toColorIntOrNull

@Composable
fun MedalDisplay(
    model: MedalModel?,
    modifier: Modifier = Modifier
) {
    val iconUrl = model?.iconUrl
    val type = model?.type
    val name = model?.name ?: ""
    val bgColorStrings = model?.bgColors ?: emptyList()
    // An empty list falls back to two fixed colours. A single colour is repeated, so ["x"] gives
    // [c, c] and the gradient draws as a solid fill. Longer lists map one to one. Any string that
    // fails to parse uses the same fallback constant.
    val gradientColors = if (bgColorStrings.isEmpty()) {
        listOf(Color(0xFF888888), Color(0xFF666666))
    } else if (bgColorStrings.size == 1) {
        val color = Color(bgColorStrings.first().toColorIntOrNull() ?: 0xFF888888)
        listOf(color, color)
    } else {
        bgColorStrings.map { Color(it.toColorIntOrNull() ?: 0xFF888888) }
    }
    // Only this exact type string turns on the name pill. Other types, and a null type, show just
    // the icon or placeholder.
    val isMaster = type == "MASTER_TESTER"
    Box(modifier.wrapContentSize(), Alignment.Center) {
        // A blank name hides the pill even for the matching type.
        if (isMaster && name.isNotBlank()) {
            Box(
                modifier = Modifier
                    .height(13.dp)
                    .widthIn(min = 40.dp)
                    .background(
                        Brush.horizontalGradient(gradientColors),
                        shape = RoundedCornerShape(50)
                    )
                    .padding(start = 18.dp, end = 5.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = name,
                    modifier = Modifier.offset(y = (-0.7).dp),
                    color = Color.White,
                    fontSize = 8.sp,
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
        // With no usable URL, the same-sized empty Box below keeps a 16dp footprint, so the
        // badge's size does not depend on whether an icon exists.
        if(iconUrl.isNullOrBlank().not()) {
            AsyncImage(
                model = MediaLoader.formatMediaUrl(iconUrl ?: "", "image"),
                contentDescription = "勋章图标",
                modifier = Modifier
                    .size(16.dp)
                    .align(Alignment.CenterStart),
                contentScale = ContentScale.Crop
            )
        }else{
            Box(
                modifier = Modifier
                    .size(16.dp)
            )
        }
    }

}
