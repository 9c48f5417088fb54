package com.synelor.ducduc.ui.screens.profile

/**
 * Every index maps to a null content type, so all items share one type.
 */
class ItemContentTypeLambda(private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return null // `contentType` của chúng tôi là null
    }
}
