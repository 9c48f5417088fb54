/*
 * Supplies a staggered-grid item that draws nothing but a blank gap 20 dp tall.
 */
package com.synelor.ducduc.ui.screens.magicpublish.dialog

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The gap fills the width of its cell, and any grid item slot can take it directly.
 */
internal val TemplateGridSpacerItem: @Composable LazyStaggeredGridItemScope.() -> Unit = {
    Spacer(modifier = Modifier
        .fillMaxWidth()
        .height(20.dp))
}
