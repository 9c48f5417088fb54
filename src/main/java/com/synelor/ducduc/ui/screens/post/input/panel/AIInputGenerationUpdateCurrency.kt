/*
 * Suspends while the shared view model updates its currency.
 */
package com.synelor.ducduc.ui.screens.post.input.panel

import com.synelor.ducduc.ui.SharedViewModel

suspend fun updateCurrencyFromAIInputGeneration(model: SharedViewModel) {
    model.updateCurrency()
}
