/*
 * Defines the two fixed tabs of the topics introduction, each pairing a string-resource title with
 * a value string and its tab position.
 */
package com.synelor.ducduc.ui.screens.topics

import androidx.annotation.StringRes
import com.synelor.ducduc.R

sealed class TopicsIntroduceTabItem(
    @StringRes val title: Int, val value: String, val tabIndex: Int
) {

    object Hottest : TopicsIntroduceTabItem(R.string.template_aggregate_hotest, "hottest", 0)

    object Latest : TopicsIntroduceTabItem(R.string.template_aggregate_latest, "latest", 1)
}
