/*
 * Renders one circle entry in a list as a column: an info bar, then its hot posts and hashtags,
 * and finally a divider. The hot posts and hashtags appear only when the type is not CircleSelect.
 * Tapping the column opens the circle detail screen, except in CircleSelect mode.
 * circleItem.circle is force-unwrapped throughout, so it must be non-null before this is composed.
 */
package com.synelor.ducduc.ui.screens.community.square

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.synelor.ducduc.network.response.CircleListItem
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.common.BigDivider
import com.synelor.ducduc.ui.components.common.tag.HashTagList
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator

@Composable
fun CircleItemCell(navController: NavController, circleItem: CircleListItem, type: CircleItemType = CircleItemType.Default, sharedViewModel: SharedViewModel, viewModel: CommunityViewModel, modifier: Modifier) {
    Column(
        modifier = modifier
            .padding(end = 12.dp)
            .noEffectClickable(false) {
                // In CircleSelect mode the tap is ignored here.
                if (type != CircleItemType.CircleSelect){
                    GlobalNavigator.navigateCircleDetailSafely(navController, circleItem.circle!!)
                }
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(modifier = Modifier.height(12.dp))
        CircleInfoBar(
            circle = circleItem.circle!!,
            type = type,
            modifier = Modifier
        )
        // In CircleSelect mode only the info bar shows between the two 12dp spacers.
        if(type != CircleItemType.CircleSelect){
            // A null hotPosts list skips the grid.
            circleItem.hotPosts?.let {
                CirclePostGrid(it, type, sharedViewModel, viewModel, Modifier)
            }
            circleItem.circle!!.hashTags?.let {
                // A null hashTags list also skips this spacer, so no empty gap is left.
                Spacer(modifier = Modifier.height(10.dp))
                HashTagList(it, false, navController, sharedViewModel)
            }
        }
        Spacer(modifier = Modifier.height(12.dp))
        BigDivider()
    }
}
