package com.synelor.ducduc.ui.screens.topics

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.unit.dp
import com.synelor.ducduc.ui.components.atoms.pullrefresh.SwipeRefreshHeader
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import com.synelor.ducduc.ui.theme.tabIndicatorDefaultColor
import kotlin.jvm.functions.Function3

object TopicDetailLambda1 : Function3<UltraSwipeRefreshState, Composer, Int, Unit> {
    override fun invoke(it: UltraSwipeRefreshState, composer: Composer, changed: Int) {
        // Mask 6 covers the state argument's bits: 4 means changed, 2 means unchanged, 0 means not
        // yet known and is resolved here.
        var dirty = changed
        sourceInformation(composer, "C299@12426L198:TopicDetailScreen.kt#vjsdws")
        // Record whether the state argument changed since the last composition
        if ((dirty and 6) == 0) dirty =
            dirty or if (composer.changed(it)) 4 else 2
        // Mask 19 keeps bit 0, the state bits and bit 4; 18 means the state is unchanged, bit 0 is
        // clear and bit 4 is set, so a skipping composer keeps the old header.
        if ((dirty and 19) == 18 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                // -1232342612 is the same key lambda-1 is registered with in
                // TopicDetailScreenSingletons.
                traceEventStart(
                    -1232342612,
                    dirty,
                    -1,
                    "com.synelor.ducduc.ui.screens.topics.ComposableSingletons\$TopicDetailScreenKt.lambda-1.<anonymous> (TopicDetailScreen.kt:299)"
                )
            }
            // The container uses the indicator color at 20% alpha behind the full-color circle.
            SwipeRefreshHeader(
                state = it,
                triggerErrorOffset = 0.dp,
                containerColor = tabIndicatorDefaultColor.copy(.2f),
                circleColor = tabIndicatorDefaultColor
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
