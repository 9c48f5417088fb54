/*
 * Draws the items of a horizontal strip of topics and circles. TopicAndCirclesTabItem reads its
 * cover, name, unread count and new-content flag from whichever of the two inputs isTopic selects.
 * It shows a cover tile with a badge or dot, a one-line name, and a 3 dp indicator bar.
 * TopicAndCirclesMoreItem uses the same 56 dp width and 48 dp tile, so it lines up with the other
 * items at the end of the strip. Both items pass taps straight to the caller's lambda and keep no
 * state of their own.
 */
package com.synelor.ducduc.ui.screens.recommend.topicandcircle

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.network.response.CircleRecommend
import com.synelor.ducduc.network.response.TopicsRecommend
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.recommend.MessageBadge
import com.synelor.ducduc.ui.theme.commonGrayColor
import com.synelor.ducduc.ui.theme.tabIndicatorDefaultColor
import com.synelor.ducduc.ui.theme.textHightLightColor
import com.synelor.ducduc.ui.theme.textMainColor
import com.synelor.ducduc.urlPrefix

/**
 * 横条中的一项：置顶梗话题（topTopic）或一个圈子（circleResponse）。显示封面、名称和未读数
 * （没有未读数但有新内容时显示红点）；允许时在选中项下方画指示条。
 */
@Composable
internal fun TopicAndCirclesTabItem(
    topTopic: TopicsRecommend? = null,
    circleResponse: CircleRecommend? = null,
    canShowSelectIndicator: Boolean,
    isSelected: Boolean,
    isTopic: Boolean = false,
    onClickListener: () -> Unit,
) {
    // isTopic alone decides which input is read. If isTopic is true and only circleResponse is
    // given, every field falls back to its default.
    val cover = if (isTopic) topTopic?.topic?.cover else circleResponse?.circle?.avatar
    // The elvis operator binds inside each branch. A topic with no name shows a fixed fallback
    // label, and a circle with no name shows an empty string.
    val name = if (isTopic) topTopic?.topic?.name ?: "梗话题" else circleResponse?.circle?.name ?: ""
    // A missing count becomes 0, so a null input never shows a badge.
    val unread = (if (isTopic) topTopic?.unreadCount else circleResponse?.unreadCount) ?: 0
    // Comparing with == true turns a null flag into false.
    val hasNew = (if (isTopic) topTopic?.hasNewContent else circleResponse?.hasNewContent) == true
    Column(
        modifier = Modifier
            .width(56.dp)
            .noEffectClickable(onClick = onClickListener),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // TopEnd alignment places the badge or dot over the cover's top-right corner. The offsets
        // push it slightly past the corner.
        Box(contentAlignment = Alignment.TopEnd) {
            DucDucImage(
                url = cover?.let { urlPrefix + it },
                modifier = Modifier
                    .size(48.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(commonGrayColor),
                contentScale = ContentScale.Crop
            )
            // The numeric badge takes priority over the dot. For example, unread = 3 with hasNew =
            // true shows the badge "3", and unread = 0 with hasNew = true shows only the 8 dp dot.
            // If neither applies, nothing is drawn.
            if (unread > 0) {
                MessageBadge(unread, Modifier.offset(x = 4.dp, y = (-4).dp))
            } else if (hasNew) {
                Box(
                    modifier = Modifier
                        .offset(x = 2.dp, y = (-2).dp)
                        .size(8.dp)
                        .clip(CircleShape)
                        .background(textHightLightColor)
                )
            }
        }
        // A selected item uses medium weight. Long names are cut to one ellipsized line so every
        // item keeps the same height.
        Text(
            text = name,
            color = textMainColor,
            fontSize = 10.sp,
            fontWeight = if (isSelected) FontWeight.Medium else FontWeight.Normal,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.Center
        )
        // The bar is always laid out and is only transparent when hidden. This keeps the item's
        // height the same whether or not it is selected or indicators are allowed.
        Box(
            modifier = Modifier
                .width(16.dp)
                .height(3.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(if (canShowSelectIndicator && isSelected) tabIndicatorDefaultColor else Color.Transparent)
        )
    }
}

/**
 * 横条末尾的“更多”入口。
 */
@Composable
internal fun TopicAndCirclesMoreItem(onClickListener: () -> Unit) {
    // The column matches the tab item's 56 dp width, 4 dp spacing and 48 dp rounded grey tile.
    Column(
        modifier = Modifier
            .width(56.dp)
            .noEffectClickable(onClick = onClickListener),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Box(
            modifier = Modifier
                .size(48.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(commonGrayColor),
            contentAlignment = Alignment.Center
        ) {
            Text(text = "···", color = textMainColor.copy(alpha = 0.5f), fontSize = 16.sp)
        }
        // This label has no line limit, unlike the names on the tab items.
        Text(text = "更多", color = textMainColor, fontSize = 10.sp)
    }
}
