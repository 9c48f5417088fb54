/*
 * Turns a key function of index and item into an index-only function by looking up items[index].
 */
package com.synelor.ducduc.ui.screens.profile

import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2

class ProfileCommentKey(
    private val key: Function2<Int, Any?, Any>,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key.invoke(index, items[index])
    }
}
