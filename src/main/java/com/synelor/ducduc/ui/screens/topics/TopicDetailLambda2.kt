package com.synelor.ducduc.ui.screens.topics

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import kotlin.jvm.functions.Function3

object TopicDetailLambda2 : Function3<UltraSwipeRefreshState, Composer, Int, Unit> {
    override fun invoke(it: UltraSwipeRefreshState, composer: Composer, changed: Int) {
        sourceInformation(composer, "C:TopicDetailScreen.kt#vjsdws")
        // Skips only when bit 4 is set with bit 0 clear (0b0001_0001 masks to 0b0001_0000) and the
        // composer is skipping.
        if (changed and 0b0001_0001 != 0b0001_0000 || !composer.skipping) {
            if (isTraceInProgress()) {
                // 567451565 is the same key lambda-2 is registered with.
                traceEventStart(
                    567451565,
                    changed,
                    -1,
                    "com.synelor.ducduc.ui.screens.topics.ComposableSingletons\$TopicDetailScreenKt.lambda-2.<anonymous> (TopicDetailScreen.kt:303)"
                )
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
