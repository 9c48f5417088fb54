/*
 * Supplies a lazy-list item body that is only an empty Box, as tall as the navigation bar height
 * given to the constructor.
 */
package com.synelor.ducduc.ui.screens.follow

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

class FollowNavigationBarSpacer(
    private val navigationBarHeight: Dp
) {
    /**
     * Being an extension on LazyItemScope, Content can only be called inside an item block.
     */
    @Composable
    fun LazyItemScope.Content() {
        Box(modifier = Modifier.height(navigationBarHeight))
    }
}
