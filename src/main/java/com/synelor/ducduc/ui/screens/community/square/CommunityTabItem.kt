package com.synelor.ducduc.ui.screens.community.square

// A tab of the community pager; tabKey combines pullType and value
data class CommunityTabItem(val title: String, val value: String, val pullType: String, val id: String) {
    /**
     * For example, pullType "a" and value "b" give "a_b". Title and id are ignored, so tabs with
     * the same pullType and value share a key.
     */
    val tabKey: String
        get() = "${pullType}_$value"
}
