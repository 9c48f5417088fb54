/*
 * Renders the topics section of a hybrid search grid. It draws a section title, then one
 * fixed-height row per topic with a divider between rows, then a thin gray spacer that separates
 * it from the next section. Tapping the title forwards SearchTabItem.Topics to the optional
 * view-more callback.
 */
package com.synelor.ducduc.ui.screens.search

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.synelor.ducduc.network.response.TopicModel
import com.synelor.ducduc.ui.components.common.NormalDivider
import com.synelor.ducduc.ui.screens.topics.TopicInfoBar
import com.synelor.ducduc.ui.theme.BGGrayColor

class HybridSearchTopicsItem(
    private val doViewMore: ((SearchTabItem) -> Unit)?,
    private val topics: List<TopicModel>,
) {
    @Composable
    fun Content(scope: LazyStaggeredGridItemScope) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            SectionTitle(title = stringResource(SearchTabItem.Topics.title)) {
                // When doViewMore is null, tapping the title does nothing.
                doViewMore?.invoke(SearchTabItem.Topics)
            }
            topics.forEachIndexed { i, topic ->
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .height(68.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Only the first highlight's name is passed. It is null when highlights is
                    // null or empty.
                    TopicInfoBar(topic = topic, highlights = topic.highlights?.firstOrNull()?.name)
                }
                // Dividers go only between rows. With three topics, dividers follow indices 0 and
                // 1 but not 2. An empty list draws just the title and spacer.
                if (i < topics.size - 1) NormalDivider()
            }
            Spacer(
                Modifier
                    .fillMaxWidth()
                    .height(4.dp)
                    .background(BGGrayColor)
            )
        }
    }
}
