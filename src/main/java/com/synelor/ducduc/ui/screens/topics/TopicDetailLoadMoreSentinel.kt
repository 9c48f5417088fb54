package com.synelor.ducduc.ui.screens.topics

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * 列表末尾的哨兵项。
 */
internal val TopicDetailLoadMoreSentinel: @Composable LazyItemScope.() -> Unit = {
    // Adds 1 dp of vertical space as its own lazy list item.
    Spacer(Modifier.height(1.dp))
}
