/*
 * Lays out the search screen inside a Box: a tappable column with the search bar above two stacked
 * layers, followed by the clear-history dialog. The results layer and the main content are both
 * composed at all times, and viewModel.showSearchResults only decides which one is visible and on
 * top. State lives on SearchViewModel. The bar writes the query and clears showSearchResults, both
 * layers read that flag, and the dialog reads and resets showClearDialog.
 */
package com.synelor.ducduc.ui.screens.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.zIndex
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.CustomDialog
import com.synelor.ducduc.ui.modifiers.noEffectClickable

/** Search bar, the search results and main content, and the clear-history confirmation dialog. */
@Composable
internal fun BoxScope.SearchScreenBody(
  viewModel: SearchViewModel,
  focusManager: FocusManager,
  keyboardController: SoftwareKeyboardController?,
  focusRequester: FocusRequester,
  navController: NavController,
  sharedViewModel: SharedViewModel,
  mutationViewModel: MutationViewModel,
) {
    Column(
        modifier =
            Modifier.fillMaxSize().noEffectClickable {
              // A tap dismisses the keyboard when search results aren't showing
              if (!viewModel.showSearchResults) {
                focusManager.clearFocus()
                keyboardController?.hide()
              }
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
      // Focusing the bar while results show switches back to the main content. Cancel hides the
      // keyboard, drops focus, then calls performSearch with no argument.
      SearchBar(
          query = viewModel.searchQuery,
          onQueryChange = viewModel::updateSearchQuery,
          onFocus = { if (viewModel.showSearchResults) viewModel.showSearchResults = false },
          onCancel = {
            keyboardController?.hide()
            focusManager.clearFocus()
            viewModel.performSearch()
          },
          focusRequester = focusRequester,
      )
      // Both children overlap at the top-start corner. When hidden, the results layer gets zIndex
      // -1 and alpha 0, so it sits beneath the main content instead of covering it.
      Box(contentAlignment = Alignment.TopStart) {
        SearchResultsContent(
            viewModel = viewModel,
            navController = navController,
            sharedViewModel = sharedViewModel,
            mutationViewModel = mutationViewModel,
            modifier =
                Modifier.fillMaxSize()
                    .zIndex(if (viewModel.showSearchResults) 1f else -1f)
                    .alpha(if (viewModel.showSearchResults) 1f else 0f),
        )
        // The main content sets no zIndex, so it keeps the default 0, between the results layer's
        // 1 and -1. Its alpha is always the inverse of the results layer's.
        SearchMainContent(
            viewModel = viewModel,
            modifier =
                Modifier.fillMaxSize().alpha(if (viewModel.showSearchResults) 0f else 1f),
        )
      }
    }

    // Dismiss and cancel only close the dialog. Confirm closes it first and then clears the
    // history.
    CustomDialog(
        text = stringResource(R.string.clear_all_history),
        show = viewModel.showClearDialog,
        onDismiss = { viewModel.showClearDialog = false },
        onCancel = { viewModel.showClearDialog = false },
        onConfirm = {
          viewModel.showClearDialog = false
          viewModel.clearSearchHistory()
        },
    )
  }
