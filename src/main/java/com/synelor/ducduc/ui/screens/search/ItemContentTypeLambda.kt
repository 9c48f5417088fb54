package com.synelor.ducduc.ui.screens.search

import com.synelor.ducduc.network.model.PostModel

// The item is read, but every item gets the same null content type.
private fun itemContentTypeLambda(
    items: List<PostModel>
): ((Int) -> Any?)? {
    // items[index] still throws when index falls outside the list.
    return { index ->
        when (items[index]) {
            else -> null
        }
    }
}
