/*
 * Draws one selectable row of 64 dp: a 48 dp cover image, an optional small icon, a one-line title
 * and a checkbox on the right. The caller owns the checked state; tapping anywhere on the row or
 * on the checkbox calls onCheckedChange with the new value and never changes the state here.
 */
package com.synelor.ducduc.ui.screens.userguide.step3

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.components.common.CustomImageCheckbox
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.utils.MediaLoader

@Composable
fun UserGuideFollowListItem(
    index: Int,
    title: String?,
    coverUrl: String?,
    checked: Boolean = false,
    onCheckedChange: (Boolean) -> Unit = {},
    model: SharedViewModel = hiltViewModel(),
    circular: Boolean = false,
    iconRes: Int? = 0,
    modifier: Modifier = Modifier
) {
    // Keyed on checked and onCheckedChange so the lambda is rebuilt when either changes; without
    // the keys it would keep the first checked value and send the same result on every tap.
    val onClick = remember(checked, onCheckedChange) {
        {
            onCheckedChange(!checked) // Toggle the checked state
        }
    }
    // The whole row is the tap target, so a tap on the image or title toggles just like the
    // checkbox does.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(64.dp)
            .noEffectClickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically
    ) {

        // Weight 1 gives this group all the width the 20 dp checkbox leaves, which keeps the
        // checkbox pinned to the right edge.
        Row(
            modifier = Modifier.weight(1f),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The same shape clips both the image and its placeholder, so the placeholder looks
            // the same as the loaded cover.
            val shape = if (circular) {
                CircleShape
            } else {
                RoundedCornerShape(8.dp)
            }
            // A null cover URL is passed on as an empty string.
            val imageUrl = MediaLoader.formatMediaUrl(coverUrl ?: "", "image")
            DucDucImage(
                url = imageUrl,
                contentDescription = "topic_cover",
                modifier = Modifier
                    .size(48.dp)
                    .clip(shape),
                contentScale = ContentScale.Crop,
                placeholderModifier = Modifier
                    .clip(shape)
            )
            Spacer(modifier = Modifier.width(12.dp))

            // Both null and the default 0 mean no icon; the 4 dp spacer appears only with the
            // icon.
            if (iconRes != null && iconRes != 0) {
                Image(
                    painter = painterResource(id = iconRes),
                    modifier = Modifier
                        .size(16.dp)
                        .clip(CircleShape),
                    contentDescription = null
                )
                Spacer(modifier = Modifier.width(4.dp))
            }

            // Weight 1 bounds the title to the remaining width, so long titles end in an ellipsis
            // on one line.
            Text(
                modifier = Modifier.weight(1f),
                text = title ?: "",
                color = androidx.compose.ui.graphics.Color.White, // 设置文本颜色
                fontSize = 14.sp, // 设置字体大小
                fontFamily = sourceHanBold, // 设置字体样式
                overflow = TextOverflow.Ellipsis, // 处理文本溢出
                softWrap = false, // 禁止自动换行
                maxLines = 1 // 限制单行
            )
        }

        // The checkbox hands its own new value straight to the caller's callback.
        CustomImageCheckbox(
            checked = checked,
            onCheckedChange = onCheckedChange,
            modifier = Modifier.width(20.dp)
        )
    }
}
