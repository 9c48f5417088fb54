package com.synelor.ducduc.ui.screens.profile

import kotlin.jvm.functions.Function1

class ProfileCommentType(
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    /**
     * Always returns null; an out-of-range index still throws from items[index].
     */
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return null
    }
}
