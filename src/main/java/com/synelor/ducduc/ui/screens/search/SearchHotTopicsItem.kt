/*
 * Wraps a list of topics as a lazy-list item whose invoke renders them through HotSearchSection
 * inside a LazyItemScope.
 */
package com.synelor.ducduc.ui.screens.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.synelor.ducduc.network.response.TopicModel

internal class SearchHotTopicsItem(private val hotTopics: List<TopicModel>) {

  @Composable
  operator fun LazyItemScope.invoke() {
    HotSearchSection(hotTopics)
  }
}
