package com.synelor.ducduc.ui.components.atoms

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.synelor.ducduc.ui.LocalNavigationBarHeight
import com.synelor.ducduc.ui.LocalStatusBarHeight

/**
 * The full-screen frame every screen is drawn in. [showTopBar] / [showBottomBar] say whether the
 * system status bar / navigation bar sit over the screen; their heights come to [content] as its
 * padding, and the content decides where to use them. [showBackground] paints the default white
 * page under whatever background [modifier] brings. [enableImePadding] shrinks the frame above
 * the soft keyboard.
 */
@Composable
fun CommonLayout(
    showTopBar: Boolean = false,
    showBottomBar: Boolean = false,
    showBackground: Boolean = true,
    modifier: Modifier = Modifier,
    enableImePadding: Boolean = false,
    content: @Composable BoxScope.(PaddingValues) -> Unit,
) {
    val padding = PaddingValues(
        top = if (showTopBar) LocalStatusBarHeight.current else 0.dp,
        bottom = if (showBottomBar) LocalNavigationBarHeight.current else 0.dp,
    )
    Box(
        modifier = Modifier
            .fillMaxSize()
            .then(if (showBackground) Modifier.background(Color.White) else Modifier)
            .then(modifier)
            .then(if (enableImePadding) Modifier.imePadding() else Modifier),
        contentAlignment = Alignment.TopStart
    ) {
        content(padding)
    }
}
