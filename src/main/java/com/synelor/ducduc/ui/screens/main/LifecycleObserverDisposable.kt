/*
 * Lets a Compose DisposableEffect detach a lifecycle observer: dispose removes the given observer
 * from the owner's lifecycle, so it must have been added elsewhere first.
 */
package com.synelor.ducduc.ui.screens.main

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() = lifecycleOwner.lifecycle.removeObserver(observer)
}
