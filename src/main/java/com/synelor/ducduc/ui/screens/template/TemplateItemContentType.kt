package com.synelor.ducduc.ui.screens.template

class TemplateItemContentType<T>(
    private val items: List<T>
) : (Int) -> Any? {
    /**
     * An index outside items still throws, since the lookup runs before returning.
     */
    override fun invoke(index: Int): Any? {
        // Looks the item up, but items carry no content type.
        items[index]
        return null
    }
}
