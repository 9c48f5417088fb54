/*
 * Turns an index-and-post key function into an index-only one; a null key gives null.
 */
package com.synelor.ducduc.ui.screens.search

import com.synelor.ducduc.network.model.PostModel

private fun itemKeyLambda(
    key: ((Int, PostModel) -> Any)?,
    items: List<PostModel>
): ((Int) -> Any)? {
    return key?.let { keyFn -> { index -> keyFn.invoke(index, items[index]) } }
}
