/*
 * The two tabs of the follow screen, each carrying the string resource used as its title.
 */
package com.synelor.ducduc.ui.screens.follow

import androidx.annotation.StringRes
import com.synelor.ducduc.R

/** 关注页的两个标签：粉丝、关注 */
enum class TabPage(@StringRes val title: Int) {
    Fans(R.string.follower),
    Follows(R.string.follow),
}
