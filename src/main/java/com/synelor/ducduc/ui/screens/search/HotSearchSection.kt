/*
 * Shows a hot-search block: a fixed heading followed by a vertical list of topic bars, each given
 * a rank that follows the order of the topics list. HotSearchChip is a separate pill-shaped
 * clickable label built from a Material3 Surface and Text.
 */
package com.synelor.ducduc.ui.screens.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.network.response.TopicModel
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.screens.topics.TopicInfoBar
import com.synelor.ducduc.ui.screens.topics.TopicItemType
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.ui.theme.textMainColor

/**
 * Composes the heading and then every topic in list order; an empty list leaves only the heading
 * and the spacer.
 */
@Composable
fun HotSearchSection(topics: List<TopicModel>) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "热梗榜",
            color = textMainColor,
            fontSize = 16.sp,
            fontFamily = sourceHanMedium
        )
        // Keeps the heading 12dp above the first bar, the same gap spacedBy puts between bars.
        Spacer(modifier = Modifier.height(12.dp))
        Column (
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.fillMaxWidth()
        ) {
            // Rank is one-based from the list position, so the third topic gets rank 3; every item
            // is composed at once, not lazily.
            topics.forEachIndexed { index, topic ->
                TopicInfoBar(
                    topic = topic,
                    topicItemType = TopicItemType.HotSearch,
                    rank = index + 1,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}

/**
 * The click handler goes to Surface, so the whole rounded chip is tappable; the outer 4dp padding
 * spaces neighbouring chips.
 */
@Composable
private fun HotSearchChip(
    text: String,
    onClick: () -> Unit
){
    Surface(
        shape = RoundedCornerShape(16.dp),
        onClick = onClick,
        modifier = Modifier.padding(4.dp),
        color = Color(0xFFF3F4F6)
    ) {
        // The inner padding sets the pill's size around the label.
        Text(
            text = text,
            color = textDefaultColor,
            fontSize = 14.sp,
            fontFamily = sourceHanRegular,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
        )
    }
}
