/*
 * Refreshes the selected tab for the state's user id without touching any indicator.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.compose.runtime.State

suspend fun refreshTab(viewModelState: ProfileViewModel, userIdState: State<String>) {
    viewModelState.refreshTab(viewModelState.selectedTabIndex, userIdState.value)
}
