package com.synelor.ducduc.ui.screens.topics

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlin.jvm.functions.Function3

object TopicDetailLambda3 : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(item: LazyItemScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C402@19449L29:TopicDetailScreen.kt#vjsdws")
        // Same test as lambda-2: the group is skipped only when bit 4 is set, bit 0 is clear and
        // the composer is skipping.
        if (changed and 0b0001_0001 != 0b0001_0000 || !composer.skipping) {
            if (isTraceInProgress()) {
                // -2008877955 is the key lambda-3 is registered with in
                // TopicDetailScreenSingletons.
                traceEventStart(
                    -2008877955,
                    changed,
                    -1,
                    "com.synelor.ducduc.ui.screens.topics.ComposableSingletons\$TopicDetailScreenKt.lambda-3.<anonymous> (TopicDetailScreen.kt:402)"
                )
            }
            // Adds 1 dp of vertical space as its own lazy list item.
            Spacer(Modifier.height(1.dp))
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
