package com.synelor.ducduc.ui.screens.task

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.DialogViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.localIsOversea
import com.synelor.ducduc.ui.theme.textDefaultColor

// Lays out the "more tasks" section and hands each task its click handler.
@Composable
private fun MoreTaskContent(
    taskViewModel: TaskViewModel = hiltViewModel(),
    sharedViewModel: SharedViewModel = hiltViewModel(),
    dialogViewModel: DialogViewModel = hiltViewModel(),
) {
    val isOversea = localIsOversea.current

    Box(
        modifier = Modifier.padding(
            horizontal = 12.dp,
        )
    ) {
        // Clip comes before background so the white fill follows the 20dp rounded corners instead
        // of painting a square.
        Box(
            modifier = Modifier
                .clip(
                    RoundedCornerShape(20.dp)
                )
                .fillMaxWidth()
                .background(
                    Color.White
                )
                .wrapContentHeight()
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(20.dp),
            ) {
                Text(
                    stringResource(R.string.morereward), color = textDefaultColor,
                    fontSize = 14.sp, fontFamily = sourceHanBold, lineHeight = 14.sp
                )

                // spacedBy puts 12dp only between items, never before the first; the 20dp top
                // padding separates the list from the title.
                Column(
                    modifier = Modifier
                        .padding(top = 20.dp)
                        .fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Each task gets its own remembered lambda, keyed only on the three view
                    // models, so the same instance is reused across recompositions until a view
                    // model changes. The lambda uses its own task parameter, not the loop's task,
                    // so the item must pass the task it was clicked for.
                    MORE_TASKS.forEach { task ->
                        val onTaskClick: (Task) -> Unit = remember(taskViewModel, dialogViewModel, sharedViewModel) {
                            { task ->
                                moreTaskClick(
                                    taskViewModel, dialogViewModel, sharedViewModel, task
                                )
                            }
                        }

                        MoreTaskItem(task, onTaskClick)
                    }
                }
            }
        }
    }
}
