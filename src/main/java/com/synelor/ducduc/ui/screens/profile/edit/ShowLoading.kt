/*
 * Sets the loading flag to true; although declared suspend, it never suspends.
 */
package com.synelor.ducduc.ui.screens.profile.edit

import androidx.compose.runtime.MutableState

suspend fun showLoading(loading: MutableState<Boolean>) {
    loading.value = true
}
