/*
 * Three composables draw the pull indicator either from an UltraSwipeRefreshState or from a
 * progress value and flag passed in. Each one picks an indeterminate or turning view while
 * refreshing. Otherwise it draws a determinate view of how far the pull has gone.
 * SwipeRefreshHeader and ClassicRefreshIndicator read headerProgress, so they recompose as the
 * drag moves the offset. DefaultRefreshContent gets its progress as a parameter and uses the state
 * only to tell a live drag from a settled offset. None of them write to the state.
 */
package com.synelor.ducduc.ui.components.atoms.pullrefresh

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.theme.tabIndicatorDefaultColor
import com.synelor.ducduc.ui.theme.textDefaultColor

/**
 * The default header: a round badge whose arc fills while pulling and spins while refreshing.
 */
@Composable
fun SwipeRefreshHeader(
    state: UltraSwipeRefreshState,
    modifier: Modifier = Modifier,
    backgroundColor: Color = Color.White,
    contentColor: Color = tabIndicatorDefaultColor,
    elevation: Dp = 6.dp,
) {
    // UltraSwipeRefresh measures the header box as its header height. That makes the refresh
    // trigger the larger of 64 dp and this height, and an open header rests fully in view at this
    // height.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(64.dp),
        contentAlignment = Alignment.Center
    ) {
        Surface(
            modifier = Modifier.size(40.dp),
            shape = CircleShape,
            color = backgroundColor,
            shadowElevation = elevation
        ) {
            Box(contentAlignment = Alignment.Center) {
                // While refreshing, the spinner runs no matter where the offset is. Otherwise the
                // arc length follows the pull.
                if (state.isRefreshing) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(22.dp),
                        color = contentColor,
                        strokeWidth = 2.5.dp
                    )
                } else {
                    // The lambda reads headerProgress at draw time, so the arc fills as the pull
                    // grows. For example, a 32 px pull against a 64 px trigger draws half a
                    // circle. The transparent track hides the unfilled part.
                    CircularProgressIndicator(
                        progress = { state.headerProgress },
                        modifier = Modifier.size(22.dp),
                        color = contentColor,
                        strokeWidth = 2.5.dp,
                        trackColor = Color.Transparent
                    )
                }
            }
        }
    }
}

/**
 * Arrow and text header: "pull down", "release" once past the trigger, then a turning icon and
 * "refreshing".
 */
@Composable
fun ClassicRefreshIndicator(
    state: UltraSwipeRefreshState,
    modifier: Modifier = Modifier,
    contentColor: Color = textDefaultColor,
) {
    // headerProgress is clamped to 1, so this is true exactly when the offset has reached the
    // refresh trigger, the same point at which a release calls onRefresh.
    val reached = state.headerProgress >= 1f
    // Refreshing is checked first so the text stays on refreshing while the header rests open,
    // even if that offset is at or past the trigger.
    val textId = when {
        state.isRefreshing -> R.string.usr_refreshing
        reached -> R.string.usr_release_to_refresh
        else -> R.string.usr_pull_down_to_refresh
    }
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(60.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // One full turn every 1000 ms at constant speed, restarting from 0, so the icon never
        // reverses direction.
        if (state.isRefreshing) {
            // 只在刷新时转动，刷新结束后动画随之移出组合
            val rotation = rememberInfiniteTransition(label = "classic_refreshing")
                .animateFloat(
                    initialValue = 0f,
                    targetValue = 360f,
                    animationSpec = infiniteRepeatable(tween(1000, easing = LinearEasing), RepeatMode.Restart),
                    label = "classic_refreshing_rotation"
                )
            Image(
                painter = painterResource(R.drawable.usr_classic_refreshing),
                contentDescription = null,
                modifier = Modifier
                    .size(18.dp)
                    .rotate(rotation.value)
            )
        } else {
            // The arrow flips 180 degrees at the trigger, in step with the switch to the release
            // text.
            Image(
                painter = painterResource(R.drawable.usr_classic_arrow),
                contentDescription = null,
                modifier = Modifier
                    .size(18.dp)
                    .rotate(if (reached) 180f else 0f)
            )
        }
        Spacer(modifier = Modifier.width(8.dp))
        Text(text = stringResource(textId), color = contentColor, fontSize = 14.sp)
    }
}

/**
 * A spinner that grows in with the pull and turns while refreshing, with the matching hint below.
 */
@Composable
fun DefaultRefreshContent(
    pullProgress: Float,
    isRefreshing: Boolean,
    state: UltraSwipeRefreshState?,
    modifier: Modifier = Modifier,
    color: Color = tabIndicatorDefaultColor,
) {
    // The spinner and the hint stack in a fixed 72 dp column, centred both ways.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .height(72.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        if (isRefreshing) {
            CircularProgressIndicator(modifier = Modifier.size(24.dp), color = color, strokeWidth = 2.5.dp)
        } else {
            // The alpha clamp keeps a small arc visible. At progress 0.1 it draws at 0.3 alpha,
            // from 0.3 upward the alpha equals the progress, and it stops at 1.
            CircularProgressIndicator(
                progress = { pullProgress },
                modifier = Modifier
                    .size(24.dp)
                    .alpha(pullProgress.coerceIn(0.3f, 1f)),
                color = color,
                strokeWidth = 2.5.dp,
                trackColor = Color.Transparent
            )
        }
        Spacer(modifier = Modifier.height(6.dp))
        val textId = when {
            isRefreshing -> R.string.usr_refreshing
            // Release text needs a finger still dragging as well as full progress. With a null
            // state, or once the finger lifts, it falls back to the pull-down hint even if the
            // offset is past the trigger.
            state?.isSwipeInProgress == true && pullProgress >= 1f -> R.string.usr_release_to_refresh
            else -> R.string.usr_pull_down_to_refresh
        }
        // The color parameter tints only the spinner. The hint keeps the default text colour at
        // half alpha.
        Text(text = stringResource(textId), color = textDefaultColor.copy(alpha = 0.5f), fontSize = 12.sp)
    }
}
