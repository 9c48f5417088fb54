/*
 * Defines the three fixed circle detail tabs. Each tab pairs a string resource title with a
 * lowercase string value.
 */
package com.synelor.ducduc.ui.screens.community.detail

import androidx.annotation.StringRes
import com.synelor.ducduc.R

sealed class CircleDetailTabItem private constructor(
    @param:StringRes val title: Int, val value: String
) {
    object All : CircleDetailTabItem(R.string.circle_detail_tabs_all, "all")
    object Feature : CircleDetailTabItem(R.string.circle_detail_tabs_feature, "feature")
    object Hot : CircleDetailTabItem(R.string.circle_detail_tabs_hot, "hot")
}
