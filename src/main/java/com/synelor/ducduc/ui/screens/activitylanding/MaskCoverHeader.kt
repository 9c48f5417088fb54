/*
 * Builds the pull-to-refresh header in the activity's maskCover colour, falling back to the theme
 * default when maskCover is null.
 */
package com.synelor.ducduc.ui.screens.activitylanding

import androidx.compose.ui.unit.dp

class MaskCoverHeader(private val style: com.synelor.ducduc.network.response.V2Style) {

    @androidx.compose.runtime.Composable
    operator fun invoke(state: com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState) {
        // Background and content use one colour, with the background at 20% alpha; elevation 0
        // keeps the header flat.
        com.synelor.ducduc.ui.components.atoms.pullrefresh.SwipeRefreshHeader(
            state = state,
            backgroundColor = (style.maskCover?.let { com.synelor.ducduc.utils.toComposeColor(it) }
                ?: com.synelor.ducduc.ui.theme.tabIndicatorDefaultColor).copy(alpha = 0.2f),
            contentColor = style.maskCover?.let { com.synelor.ducduc.utils.toComposeColor(it) }
                ?: com.synelor.ducduc.ui.theme.tabIndicatorDefaultColor,
            elevation = 0.dp
        )
    }
}
