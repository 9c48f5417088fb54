/*
 * A nested scroll connection that claims all vertical delta and no horizontal delta before the
 * child scrolls, and claims nothing after it.
 */
package com.synelor.ducduc.ui.screens.recommend.flow

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource

class VerticalPriorityNestedScrollConnection : NestedScrollConnection {
  /**
   * For example, available (5, 12) returns (0, 12), so the child gets no vertical delta and keeps
   * x = 5.
   */
  override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset =
    Offset(x = 0f, y = available.y) // 只消耗 Y 轴滚动

  override fun onPostScroll(
    consumed: Offset,
    available: Offset,
    source: NestedScrollSource
  ): Offset =
    Offset.Zero
}
