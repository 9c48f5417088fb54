package com.synelor.ducduc.ui.screens.template

/**
 * One stateless instance for callbacks that should do nothing when invoked.
 */
private object NoOpAction : () -> Unit {
    override fun invoke() { }
}
