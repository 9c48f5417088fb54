/*
 * Draws one row of the topic picker: a gray hashtag icon, the topic name with an optional
 * highlighted keyword, and a view count with a unit. The whole 50dp row is clickable and passes
 * its topic to the optional callback, so taps do nothing when no callback is given. A topic whose
 * name is null shows no label, only the icon and the count.
 */
package com.synelor.ducduc.ui.dialog.topicselect

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.R
import com.synelor.ducduc.network.response.TopicModel
import com.synelor.ducduc.ui.components.common.HighlightText
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.utils.formatNumberWithUnit

/**
 * 话题选择列表项
 *
 * @param topic 要显示的话题
 * @param onClick 点击列表项时回调
 * @param keyword 名称中需要高亮的关键词
 */
@Composable
fun TopicSelectListItem(
    topic: TopicModel,
    onClick: ((TopicModel) -> Unit)? = null,
    keyword: String? = null
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
            .clickable { onClick?.invoke(topic) },
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            painter = painterResource(id = R.drawable.ic_hashtag_normal_gray),
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = Color.Black.copy(alpha = 0.5f)
        )
        // Weight 1f lets the name fill the space between the icon and the count, which pushes the
        // count to the row's end. With a null name there is no weighted child, so the count sits
        // right after the icon.
        topic.name?.let { name ->
            HighlightText(
                text = name,
                keyword = keyword,
                fontSize = 12.sp,
                modifier = Modifier.weight(1f)
            )
        }
        // The view count goes through formatNumberWithUnit with false as its flag and is inserted
        // into the topic_views string.
        Text(
            text = stringResource(
                id = R.string.topic_views,
                formatNumberWithUnit(topic.numViews, false)
            ),
            color = Color.Black.copy(alpha = 0.2f),
            fontFamily = sourceHanMedium,
            fontSize = 12.sp,
            lineHeight = 20.sp,
        )
    }
}
