/*
 * Holds one shared composable-lambda instance for each of the template refresh header, the
 * template refresh footer and the grid spacer item. The three are created once, when the object is
 * first loaded, and handed out unchanged through internal getters. The first argument to
 * composableLambdaInstance is a key, and false leaves the instance untracked.
 */
package com.synelor.ducduc.ui.screens.magicpublish.dialog

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import kotlin.Function3
import kotlin.Unit

/**
 * Provides access to the singleton instances of composable functions.
 *
 * Used by Jetpack Compose compiler plugin
 */
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$TemplateAllDialogKt` {

    /**
     * Wraps TemplateRefreshHeader so it can be passed as a header slot that takes
     * UltraSwipeRefreshState.
     */
    private val lambda1: Function3<UltraSwipeRefreshState, Composer, Int, Unit> =
        composableLambdaInstance(-324762619, false, TemplateRefreshHeader) as Function3<UltraSwipeRefreshState, Composer, Int, Unit>

    /**
     * Wraps TemplateRefreshFooter, which emits nothing.
     */
    private val lambda2: Function3<UltraSwipeRefreshState, Composer, Int, Unit> =
        composableLambdaInstance(691457508, false, TemplateRefreshFooter) as Function3<UltraSwipeRefreshState, Composer, Int, Unit>

    /**
     * Its receiver is LazyStaggeredGridItemScope, so it fits as staggered-grid item content.
     */
    private val lambda3: Function3<LazyStaggeredGridItemScope, Composer, Int, Unit> =
        composableLambdaInstance(657281701, false, TemplateGridSpacerItem) as Function3<LazyStaggeredGridItemScope, Composer, Int, Unit>

    /**
     * Retrieves the lambda instances.
     */
    internal val `lambda-1`: Function3<UltraSwipeRefreshState, Composer, Int, Unit>
        get() = lambda1

    /**
     * Returns the same stored instance on every read.
     */
    internal val `lambda-2`: Function3<UltraSwipeRefreshState, Composer, Int, Unit>
        get() = lambda2

    internal val `lambda-3`: Function3<LazyStaggeredGridItemScope, Composer, Int, Unit>
        get() = lambda3
}
