package com.synelor.ducduc.ui.screens.topics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import kotlin.jvm.functions.Function3

/**
 * Created once on first access; -329298766 matches the trace key TopicEditorPageLambda2 passes to
 * traceEventStart.
 */
@Suppress("UNCHECKED_CAST")
object TopicEditorPageSingletons {
    internal val `lambda-1`: Function3<LazyItemScope, Composer, Int, Unit> =
        androidx.compose.runtime.internal.composableLambdaInstance(
            310670452,
            false,
            com.synelor.ducduc.ui.screens.topics.TopicEditorPageLambda1
        ) as Function3<LazyItemScope, Composer, Int, Unit>
    internal val `lambda-2`: Function3<LazyItemScope, Composer, Int, Unit> =
        androidx.compose.runtime.internal.composableLambdaInstance(
            -329298766,
            false,
            com.synelor.ducduc.ui.screens.topics.TopicEditorPageLambda2
        ) as Function3<LazyItemScope, Composer, Int, Unit>
}
