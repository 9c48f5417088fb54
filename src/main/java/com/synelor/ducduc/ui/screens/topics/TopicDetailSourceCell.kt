/*
 * Shows a topic's source elements as a caption over a grid that holds at most four of them. It
 * emits nothing when the topic has no elements. The navigation controller and the view model,
 * which Hilt supplies by default, go straight to DynamicNineGridScreen. The same modifier is
 * applied to the outer column and again to the grid.
 */
package com.synelor.ducduc.ui.screens.topics

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.network.response.TopicModel
import com.synelor.ducduc.ui.fonts.rubikRegular
import com.synelor.ducduc.ui.screens.post.item.DynamicNineGridScreen
import com.synelor.ducduc.ui.theme.textDefaultColor

@Composable
fun TopicDetailSourceCell(navController: NavController, topic: TopicModel, viewModel: TopicDetailViewModel = hiltViewModel(), modifier: Modifier = Modifier) {
    // The elements list may be null, so the empty check below handles null and empty alike and the
    // caption never shows without a grid.
    val data = topic.elements
    // Nothing to show when the topic has no source elements
    if (data.isNullOrEmpty()) return
    Column(
        modifier = modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The caption is drawn at half the alpha of the default text colour, with top padding to
        // set it off from what comes before.
        Text(
            text = stringResource(R.string.meme_source),
            modifier = Modifier.padding(top = 16.dp),
            color = textDefaultColor.copy(alpha = 0.5f),
            fontSize = 12.sp,
            fontFamily = rubikRegular
        )

        Spacer(modifier = Modifier.height(8.dp))

        // Remembering the interaction source keeps one instance across recompositions rather than
        // making a new one on each pass.
        val interactionSource = remember { MutableInteractionSource() }

        // take(4) keeps the first four elements in list order, so six elements give four cells and
        // two elements give two.
        DynamicNineGridScreen(
            navController = navController,
            viewModel = viewModel,
            gridElements = data.take(4),
            // Swallows taps and long presses without a visual indication
            modifier = modifier
                .combinedClickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = {
                    },
                    onLongClick = {
                    })
        )
    }
}
