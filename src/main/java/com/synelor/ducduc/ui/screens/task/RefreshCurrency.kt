/*
 * Suspending SharedViewModel extension that delegates straight to updateCurrency, adding no other
 * handling.
 */
package com.synelor.ducduc.ui.screens.task

import com.synelor.ducduc.ui.SharedViewModel

suspend fun SharedViewModel.refreshCurrency() {
    updateCurrency()
}
