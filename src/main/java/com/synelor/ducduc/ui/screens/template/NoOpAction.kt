/*
 * Supplies one shared callback that does nothing when invoked.
 */
package com.synelor.ducduc.ui.screens.template

private object NoOpAction : () -> Unit {
    override fun invoke() { }
}

/** 长按头像：不做处理 */
internal fun avatarClickAction(): () -> Unit = NoOpAction
