/*
 * Adapts a key function of index and item into a key lookup by index alone, over the list it
 * holds.
 */
package com.synelor.ducduc.ui.screens.recommend.flow

import com.synelor.ducduc.network.response.TemplateRecommend

private class KeyLambda(
        private val key: (Int, Any) -> Any,
        private val items: List<TemplateRecommend>
    ) : (Int) -> Any {
        override fun invoke(index: Int) = key(index, items[index])
    }
