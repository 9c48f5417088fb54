/*
 * Renders the circles part of a hybrid search result as one staggered-grid item: a section title,
 * a fixed-height row per circle with dividers between rows, and a thin gray strip closing the
 * section. Build it with the callback and list, then call invoke inside a
 * LazyStaggeredGridItemScope.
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.synelor.ducduc.network.response.CircleModel
import com.synelor.ducduc.ui.components.common.NormalDivider
import com.synelor.ducduc.ui.screens.community.square.CircleInfoBar
import com.synelor.ducduc.ui.screens.community.square.CircleItemType
import com.synelor.ducduc.ui.theme.BGGrayColor

internal class HybridSearchResultsItemContent(
    private val doViewMore: ((SearchTabItem)->Unit)?,
    private val circles: List<CircleModel>
) {
    @Composable
    operator fun LazyStaggeredGridItemScope.invoke() {
        Column {
            SectionTitle(stringResource(SearchTabItem.Circles.title)) {
                // The callback runs only when it is non-null, so without one a tap on the title
                // does nothing.
                doViewMore?.run {
                    this(SearchTabItem.Circles)
                }
            }
            // Each circle gets a full-width row 60dp high with its info bar centered vertically.
            circles.forEachIndexed { i, circle ->
                Column(Modifier
                    .fillMaxWidth()
                    .height(60.dp),
                    verticalArrangement = Arrangement.Center) {

                    CircleInfoBar(circle, CircleItemType.CircleSearch, modifier = Modifier.padding(horizontal = 16.dp),
                        highlights = circle.highlights?.run {
                            if(size > 0) this[0].name else null
                        })
                }
                // Dividers go only between rows, so three circles get two, one circle none, and an
                // empty list shows just the title and strip.
                if (i < circles.size - 1) {
                    NormalDivider()
                }
            }
            // This gray strip sets the section apart from whatever follows it in the grid.
            Spacer(Modifier
                .fillMaxWidth()
                .height(4.dp)
                .background(BGGrayColor))
        }
    }
}
