/*
 * Offsets draw-screen content below the status bar with top padding.
 */
package com.synelor.ducduc.ui.screens.draw

import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed

import com.synelor.ducduc.ui.LocalStatusBarHeight

/**
 * composed lets the composition local be read here.
 */
fun Modifier.DrawScreenBasicModifier(): Modifier = composed {
    Modifier.padding(top = LocalStatusBarHeight.current)
}
