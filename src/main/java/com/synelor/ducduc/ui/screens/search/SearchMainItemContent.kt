/*
 * Renders the search history as a lazy-list item, routing its callbacks to SearchViewModel for
 * searching, removing an entry and asking for the clear dialog.
 */
package com.synelor.ducduc.ui.screens.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

internal class SearchMainItemContent(
  private val viewModel: SearchViewModel,
  private val keyboardController: SoftwareKeyboardController?,
  private val focusManager: FocusManager,
) {

  @Composable
  operator fun LazyItemScope.invoke() {
    // Before searching, onSearch hides the keyboard and clears focus, so the input doesn't stay
    // active once the query runs.
    SearchHistorySection(
        searchHistory = viewModel.searchHistory,
        onSearch = { query ->
          keyboardController?.hide()
          focusManager.clearFocus()
          viewModel.performSearch(query)
        },
        onClearHistory = viewModel::handleShowClearDialog,
        onItemClick = viewModel::removeFromHistory,
    )
  }
}
