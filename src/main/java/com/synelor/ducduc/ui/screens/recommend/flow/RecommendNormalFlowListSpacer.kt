/*
 * Fixed 16 dp vertical gap for the normal flow list. Its receiver is LazyStaggeredGridItemScope,
 * so it can only be invoked inside a lazy staggered grid item.
 */
package com.synelor.ducduc.ui.screens.recommend.flow

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

val normalFlowListSpacer: @Composable LazyStaggeredGridItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(16.dp))
}
