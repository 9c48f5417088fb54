/*
 * Draws the topic tab strip as a lazy-list item and keeps it in step with a pager. Tab labels are
 * the string resources of each topicTab title. The selected index lives in a shared
 * MutableIntState. On a tap, the state is written first. A coroutine on the given scope then
 * scrolls the pager, because scrollToPage suspends and cannot run directly in the click handler.
 */
package com.synelor.ducduc.ui.screens.topics

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.synelor.ducduc.ui.components.CustomTabs
import com.synelor.ducduc.ui.theme.tabIndicatorDefaultColorNew
import com.synelor.ducduc.ui.theme.textTitleColor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class TopicTabsHeader(
  private val coroutineScope: CoroutineScope,
  private val pagerState: PagerState,
  private val selectedTab: MutableIntState
) {

  @Composable
  fun LazyItemScope.Content() {
    // The height goes to CustomTabs as a raw Float, not as Dp.
    val height = 48f
    // A fixed indicator of 22 by 4 dp in the default indicator color.
    val indicatorModifier = Modifier
      .width(22.dp)
      .height(4.dp)
      .background(tabIndicatorDefaultColorNew)

    // zIndex 1 draws the tabs above sibling content in the same parent.
    CustomTabs(
      tabs = topicTab.map { stringResource(it.title) },
      color = textTitleColor,
      indicatorModifier = indicatorModifier,
      tabHeight = height,
      selectedTab = selectedTab.intValue,
      onTabSelected = { index ->
        selectedTab.intValue = index
        coroutineScope.launch { pagerState.scrollToPage(index) }
      },
      modifier = Modifier
        .zIndex(1f)
        .fillMaxWidth()
        .padding(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 8.dp)
    )
  }
}
