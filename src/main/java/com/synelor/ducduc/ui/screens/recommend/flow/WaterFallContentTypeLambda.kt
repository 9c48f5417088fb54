/*
 * Maps a staggered-grid index to a content type; every in-range index gets null, so all items
 * share one type.
 */
package com.synelor.ducduc.ui.screens.recommend.flow

import com.synelor.ducduc.network.response.TemplateRecommend

private class ContentTypeLambda(
        private val items: List<TemplateRecommend>
    ) : (Int) -> Any? {
        override fun invoke(index: Int): Any? {
            items[index]
            return null
        }
    }
