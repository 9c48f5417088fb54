/*
 * Draws list footers from a load state. SwipeRefreshFooter reads progress and loading from an
 * UltraSwipeRefreshState. DefaultFooterContent takes such values directly and picks one of three
 * contents by priority. When no branch matches it draws nothing, leaving only whatever space its
 * container reserves.
 */
package com.synelor.ducduc.ui.components.atoms.pullrefresh

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.components.atoms.NoMoreDataIndicator
import com.synelor.ducduc.ui.theme.tabIndicatorDefaultColor
import com.synelor.ducduc.ui.theme.textDefaultColor

/**
 * The default footer of [UltraSwipeRefresh]: the pull-up hint, then a spinner while loading.
 */
@Composable
fun SwipeRefreshFooter(
    state: UltraSwipeRefreshState,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(56.dp),
        contentAlignment = Alignment.Center
    ) {
        // hasMore is fixed to true and isEmpty to false, so this footer never shows the no-more
        // text, only the spinner or the pull hint.
        DefaultFooterContent(state.footerProgress, state.isLoading, true, false, state)
    }
}

/**
 * Footer of a list: a spinner while loading, the no-more text once nothing is left (and the list
 * is not empty), otherwise the pull-up hint while the user is pulling.
 */
@Composable
fun DefaultFooterContent(
    loadProgress: Float,
    isLoading: Boolean,
    hasMore: Boolean,
    isEmpty: Boolean,
    state: UltraSwipeRefreshState?,
    modifier: Modifier = Modifier,
    color: Color = tabIndicatorDefaultColor,
) {
    // Branches are tried in order: loading beats no-more, which beats the pull hint.
    when {
        isLoading -> Row(
            modifier = modifier
                .fillMaxWidth()
                .height(48.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            CircularProgressIndicator(modifier = Modifier.size(18.dp), color = color, strokeWidth = 2.dp)
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = stringResource(R.string.usr_loading),
                color = textDefaultColor.copy(alpha = 0.5f),
                fontSize = 12.sp
            )
        }

        // An empty list gets no end marker, even when nothing more is left.
        !hasMore && !isEmpty -> NoMoreDataIndicator(modifier = modifier)

        // A null state, or progress at 0, hides the hint.
        state?.isSwipeInProgress == true && loadProgress > 0f -> Box(
            modifier = modifier
                .fillMaxWidth()
                .height(48.dp),
            contentAlignment = Alignment.Center
        ) {
            // The text switches at 1.0: a progress of 0.6 shows the pull-up text, and 1.2 shows
            // the release text.
            val textId = if (loadProgress >= 1f) R.string.usr_release_to_load else R.string.usr_pull_up_to_load
            Text(
                text = stringResource(textId),
                color = textDefaultColor.copy(alpha = 0.5f),
                fontSize = 12.sp
            )
        }
    }
}
