/*
 * Turns a span function of index and item into an index-only function for a staggered grid. An
 * out-of-range index throws from items[index].
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2

class ProfileCommentSpan(
    private val span: Function2<Int, Any?, StaggeredGridItemSpan>,
    private val items: List<Any?>,
) : Function1<Int, StaggeredGridItemSpan> {
    override fun invoke(index: Int): StaggeredGridItemSpan {
        return span.invoke(index, items[index])
    }
}
