/*
 * Shows a loading indicator and calls onLoadMore once each time this item enters composition.
 */
package com.synelor.ducduc.ui.screens.search

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.synelor.ducduc.ui.components.atoms.LoadingIndicator

@Composable
private fun LoadMoreItem(onLoadMore: () -> Unit) {
    LaunchedEffect(Unit) { onLoadMore() }
    LoadingIndicator()
}
