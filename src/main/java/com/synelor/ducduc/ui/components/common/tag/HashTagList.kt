/*
 * Shows hashtags either as a wrapping FlowRow or as a single row that scrolls sideways. Each tag
 * is drawn by HashTagItem with the same click, remove, style, navigation and shared view model
 * arguments. The scroll position is kept by rememberSaveable, and in row mode the view can animate
 * to the end when the list changes.
 */
package com.synelor.ducduc.ui.components.common.tag

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.network.response.HashTag
import com.synelor.ducduc.ui.SharedViewModel

@Composable
fun HashTagList(
    hashTagList:List<HashTag>,
    isFlowRow:Boolean = true,
    navController: NavController,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    modifier: Modifier = Modifier,
    onItemClick:((HashTag)->Unit)? = null,
    isShowDeleteBtn:Boolean = false,
    onItemDelectClick:((HashTag)->Unit)? = null,
    style: HashTagStyle = HashTagStyle.Normal,
    scrollToEnd:Boolean = false
): Unit {


    // ScrollState.Saver lets the offset survive configuration changes, so ScrollState(0) is only
    // the starting value the first time.
    val scrollState = rememberSaveable(saver = ScrollState.Saver){
        return@rememberSaveable  ScrollState(0)
    }
    Column (modifier = modifier){
        // This check and the later isFlowRow check are exact opposites, so exactly one of the two
        // layouts is drawn.
        if (!isFlowRow){
            Row(modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(scrollState),
                verticalAlignment = Alignment.CenterVertically) {
                // Spacing comes from the end padding on each item, so the last tag also leaves 8dp
                // of trailing space inside the scroll area.
                hashTagList.forEachIndexed { index, hashTag ->
                    HashTagItem(
                        hashTag = hashTag,
                        navController = navController,
                        onClick = onItemClick,
                        modifier = Modifier.padding(end = 8.dp),
                        showRemove = isShowDeleteBtn,
                        style = style,
                        onRemove = onItemDelectClick,
                        sharedViewModel = sharedViewModel
                    )
                }
            }
            // This only works in row mode, because scrollState is attached only to the scrolling
            // Row.
            if (scrollToEnd){
                // Keyed on hashTagList, so the effect runs again whenever a different list is
                // passed, for example after a tag is added.
                LaunchedEffect(key1 = hashTagList) {
                    scrollState.animateScrollTo(scrollState.maxValue)
                }
            }
        }
        if (isFlowRow){
            // The FlowRow spaces items with spacedBy in both directions, giving 8dp gaps between
            // tags and between wrapped lines.
            FlowRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                hashTagList.forEachIndexed { index, hashTag ->
                    HashTagItem(
                        hashTag = hashTag,
                        navController = navController,
                        onClick = onItemClick,
                        showRemove = isShowDeleteBtn,
                        style = style,
                        onRemove = onItemDelectClick,
                        sharedViewModel = sharedViewModel
                    )
                }
            }
        }

    }
}
