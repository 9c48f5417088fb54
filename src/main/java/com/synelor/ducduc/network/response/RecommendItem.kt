/*
 * Base type for recommendation entries, each exposing its JSON "type" string.
 */
package com.synelor.ducduc.network.response

sealed class RecommendItem {
    abstract val type: String
}
