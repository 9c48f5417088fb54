/*
 * Passes each NavigateTarget emitted by a flow to the given callback and discards whatever the
 * callback returns.
 */
package com.synelor.ducduc.ui.screens.main

import kotlinx.coroutines.flow.FlowCollector

class DeepLinkCollector<T>(
    private val handleDeepLink: (NavigateTarget) -> T,
) : FlowCollector<NavigateTarget> {
    override suspend fun emit(value: NavigateTarget) {
        handleDeepLink(value)
    }
}
