package com.synelor.ducduc.ui.screens.profile

/**
 * Every entry gets the same null content type, whatever it holds.
 */
class PostNewsItemContentType(
    private val items: List<Any?>
) : Function1<Int, Any?> {
    // No content type is set; the lookup still checks the index against the list.
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
