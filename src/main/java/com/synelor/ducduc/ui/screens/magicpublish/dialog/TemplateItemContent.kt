/*
 * Draws one cell of the template staggered grid by passing TemplateAllDialogItem the template at
 * the given index, the index itself and both view models.
 */
package com.synelor.ducduc.ui.screens.magicpublish.dialog

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import com.synelor.ducduc.network.response.TemplateRecommend
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.screens.magicpublish.AIMagicViewModel
import com.synelor.ducduc.ui.screens.magicpublish.panel.top.TemplateAllDialogItem

/**
 * 模板网格项内容
 */
internal class TemplateItemContent(
    private val items: List<TemplateRecommend>,
    private val viewModel: AIMagicViewModel,
    private val mutationViewModel: MutationViewModel
) {
    @Composable
    operator fun invoke(it: LazyStaggeredGridItemScope, index: Int) {
        // The index must lie within the items list captured at construction, which has to match
        // the item count the grid was given, or the lookup throws.
        TemplateAllDialogItem(
            items[index],
            index,
            viewModel = viewModel,
            mutationViewModel = mutationViewModel,
        )
    }
}
