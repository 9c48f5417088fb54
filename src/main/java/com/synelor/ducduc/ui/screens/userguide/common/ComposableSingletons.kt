/*
 * Defines one composable lambda, stored once in an object so every reference gets the same
 * instance, that draws a small 12sp text label inside a row.
 */
package com.synelor.ducduc.ui.screens.userguide.common

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal object ComposableSingletons {
  // 顶部栏"跳过"按钮的内容
  val skipButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        text = "\u8df3\u8fc7",
        fontSize = 12.sp,
        lineHeight = 14.sp
    )
  }
}
