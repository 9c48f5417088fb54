/*
 * Shared shape of every decoded search hit: an id, its kind label and optional highlights.
 */
package com.synelor.ducduc.network.response

sealed class SearchResultItem {
    abstract val id: String

    abstract val kind: String

    abstract val highlights: List<HighLightItem>?
}
