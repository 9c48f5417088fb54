/*
 * Adds a fixed vertical gap between items, 8 dp unless the caller passes another height.
 */
package com.synelor.ducduc.ui.components.common

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun NormalListSpacer(height: Dp = 8.dp) {
    Spacer(Modifier.height(height))
}
