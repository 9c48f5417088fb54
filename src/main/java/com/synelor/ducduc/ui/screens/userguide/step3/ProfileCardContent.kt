/*
 * Draws a fixed-size profile card as three layers stacked in a Box, where later children paint
 * over earlier ones. The avatar goes first, then the background drawable, then the text overlay.
 * Because the background paints over the avatar, the avatar is visible only where that drawable is
 * transparent.
 */
package com.synelor.ducduc.ui.screens.userguide.step3

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.fonts.jiangChengLvDongHeiBold
import com.synelor.ducduc.ui.fonts.jiangChengLvDongHeiNormal
import com.synelor.ducduc.ui.theme.textMainColor
import com.synelor.ducduc.utils.MediaLoader

/**
 * The caller must always pass a modifier because it has no default. A null avatarUrl skips the
 * avatar image but keeps its 42 dp spacer.
 */
@Composable
fun ProfileCardContent(
    backgroundRes: Int = R.drawable.bg_profile_background,
    avatarUrl: String?,
    age: String,
    level: String,
    sobriquet: String,
    name: String,
    tags: String,
    modifier: Modifier
) {
    // whiteBlue colours the level, sobriquet and name; iconRed colours the age and tags.
    val whiteBlue = Color(0xFFFEFDCA)
    val iconRed = textMainColor
    // The caller's modifier comes first, and the card is then fixed at 210 by 280 dp whatever size
    // the caller asks for.
    Box(modifier = modifier.width(210.dp).height(280.dp), contentAlignment = Alignment.TopStart) {

        // This is the bottom layer, so the background and text both paint over it.
        Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            Spacer(modifier = Modifier.height(42.dp))
            if (avatarUrl != null) {
                // Crop fills the 180 dp square, cutting off overflow instead of letterboxing.
                AsyncImage(
                    model = MediaLoader.formatMediaUrl(avatarUrl, "image"),
                    contentDescription = "头像",
                    modifier = Modifier.size(180.dp),
                    contentScale = ContentScale.Crop
                )
            }
        }
        // This is drawn after the avatar, so it covers the avatar except where the drawable is
        // transparent.
        Image(
            painter = painterResource(id = backgroundRes),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // This is the topmost layer, so the text stays readable over both images.
        Column(modifier = Modifier.fillMaxSize().padding(horizontal = 22.dp), horizontalAlignment = Alignment.Start) {
            Spacer(modifier = Modifier.height(13.dp))
            // 第一行：年龄（左） + 等级（右）
            Row(modifier = Modifier.fillMaxWidth().height(40.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                Text(text = age, color = iconRed, fontSize = 24.sp, fontFamily = jiangChengLvDongHeiBold)
                // The weighted spacer takes the free width and pushes the level column to the
                // right edge.
                Spacer(modifier = Modifier.weight(1f))
                Column(verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.End) {
                    // The line heights equal the font sizes, so the stack is 18 + 2 + 8 = 28 dp
                    // and fits the 40 dp row.
                    Text(text = level, color = whiteBlue, fontSize = 18.sp, fontFamily = jiangChengLvDongHeiNormal, lineHeight = 18.sp)
                    Spacer(modifier = Modifier.height(2.dp))
                    Text(text = sobriquet, color = whiteBlue, fontSize = 8.sp, fontFamily = jiangChengLvDongHeiNormal, lineHeight = 8.sp)
                }
            }
            // The fixed heights add up to 13 + 40 + 26 + 18 + 2 + 14 = 113 dp. That leaves 280 -
            // 113 = 167 dp, which this spacer fills to push the name and tags to the bottom.
            Spacer(modifier = Modifier.weight(1f))
            Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Bottom, horizontalAlignment = Alignment.Start) {
                Row(modifier = Modifier.fillMaxWidth().height(26.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start){
                    // padding() with no arguments adds no space.
                    Text(text = name, modifier = Modifier.padding(), color = whiteBlue, fontSize = 12.sp, fontFamily = jiangChengLvDongHeiNormal, lineHeight = 12.sp)
                }
                Row(modifier = Modifier.fillMaxWidth().height(18.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start){
                    Text(text = tags, color = iconRed, fontSize = 9.sp, fontFamily = jiangChengLvDongHeiBold, lineHeight = 9.sp)
                }
                Spacer(modifier = Modifier.height(2.dp))
            }
            // This keeps a 14 dp margin below the tags line.
            Spacer(modifier = Modifier.height(14.dp))
        }
    }
}
