/*
 * Renders the templates section of a combined search result list as one staggered-grid item: a
 * tappable heading, then one fixed-height row per template with dividers between rows, then a gray
 * strip. The constructor captures the data and callback, and invoking the instance emits the
 * Compose content.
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
import com.synelor.ducduc.network.response.Template
import com.synelor.ducduc.ui.components.common.NormalDivider
import com.synelor.ducduc.ui.screens.template.TemplateInfoCell
import com.synelor.ducduc.ui.theme.BGGrayColor

/**
 * Holds the templates to show and an optional callback that receives SearchTabItem.Templates when
 * the heading is tapped.
 */
class HybridSearchResultsTemplatesItem(
    private val doViewMore: ((SearchTabItem) -> Unit)?,
    private val templates: List<Template>,
) {
    @Composable
    operator fun invoke(item: LazyStaggeredGridItemScope) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // When doViewMore is null, the safe call makes tapping the heading do nothing.
            SectionTitle(
                title = stringResource(SearchTabItem.Templates.title),
                onClick = {
                    doViewMore?.invoke(SearchTabItem.Templates)
                }
            )
            // highlightName is the first highlight's name, or null when highlights is null or
            // empty; takeIf keeps get(0) from throwing on an empty list.
            templates.forEachIndexed { index, template ->
                val highlightName = template.highlights?.takeIf { it.isNotEmpty() }?.get(0)?.name
                // Each row is fixed at 68.dp tall with its cell centered vertically, so every
                // template row has the same height.
                Column(
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .fillMaxWidth()
                        .height(68.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start,
                ) {
                    TemplateInfoCell(
                        template,
                        highLightText = highlightName,
                    )
                }
                // Dividers appear only between rows: with three templates, indices 0 and 1 get one
                // and index 2 does not. An empty list shows only the heading and the strip.
                if (index < templates.size - 1) {
                    NormalDivider()
                }
            }
            // A 4.dp gray strip closes the section.
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(4.dp)
                    .background(BGGrayColor)
            )
        }
    }
}
