/*
 * Renders one topic cell by casting the list element to TopicModel and passing it, with
 * navController, to TopicCollectItem.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.synelor.ducduc.network.response.TopicModel

class TopicItemContent(
    private val items: List<Any?>,
    private val navController: NavController
) {
    @Composable
    operator fun invoke(
        itemScope: LazyStaggeredGridItemScope,
        index: Int,
    ) {
        // A null or non-TopicModel element at this index makes the cast throw.
        @Suppress("UNCHECKED_CAST")
        TopicCollectItem(
            navController,
            items[index] as TopicModel
        )
    }
}
