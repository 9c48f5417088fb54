package com.synelor.ducduc.ui.screens.topics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import kotlin.jvm.functions.Function3

/**
 * Created once on first access so every use shares the same lambda instances; the cast is
 * unchecked because the type arguments are erased.
 */
@Suppress("UNCHECKED_CAST")
object TopicDetailScreenSingletons {
    /**
     * Each key equals the one its lambda passes to traceEventStart; false marks the instance as
     * untracked.
     */
    internal val `lambda-1`: Function3<UltraSwipeRefreshState, Composer, Int, Unit> =
        androidx.compose.runtime.internal.composableLambdaInstance(
            -1232342612,
            false,
            com.synelor.ducduc.ui.screens.topics.TopicDetailLambda1
        ) as Function3<UltraSwipeRefreshState, Composer, Int, Unit>
    internal val `lambda-2`: Function3<UltraSwipeRefreshState, Composer, Int, Unit> =
        androidx.compose.runtime.internal.composableLambdaInstance(
            567451565,
            false,
            com.synelor.ducduc.ui.screens.topics.TopicDetailLambda2
        ) as Function3<UltraSwipeRefreshState, Composer, Int, Unit>
    internal val `lambda-3`: Function3<LazyItemScope, Composer, Int, Unit> =
        androidx.compose.runtime.internal.composableLambdaInstance(
            -2008877955,
            false,
            com.synelor.ducduc.ui.screens.topics.TopicDetailLambda3
        ) as Function3<LazyItemScope, Composer, Int, Unit>
}
