/*
 * Defines a closed set of profile tabs, each pairing a string resource id for its label with a
 * lowercase key.
 */
package com.synelor.ducduc.ui.screens.profile

import com.synelor.ducduc.R

sealed class ProfileTabItem(val title: Int, val value: String) {
    object Generated : ProfileTabItem(R.string.Generated, "generated")

    object Artworks : ProfileTabItem(R.string.original, "artworks")

    object Collects : ProfileTabItem(R.string.collect, "collects")

    object Comment : ProfileTabItem(R.string.notifications_comment, "comment")

    object Topic : ProfileTabItem(R.string.topic, "topic")
}
