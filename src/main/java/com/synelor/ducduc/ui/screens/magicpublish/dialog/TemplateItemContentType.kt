/*
 * Supplies the grid's contentType for each index; every template gets null, so all cells share one
 * type.
 */
package com.synelor.ducduc.ui.screens.magicpublish.dialog

import com.synelor.ducduc.network.response.TemplateRecommend

/**
 * 模板网格项 contentType（默认为 null）
 */
internal class TemplateItemContentType(
    private val items: List<TemplateRecommend>
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
