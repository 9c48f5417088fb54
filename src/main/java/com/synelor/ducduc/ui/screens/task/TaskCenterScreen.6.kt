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
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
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
import com.synelor.ducduc.ui.LocalIsOversea
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.theme.textDefaultColor

@Composable
private fun DailyTasksContent(
    taskViewModel: TaskViewModel = hiltViewModel()
) {
    // 从 ViewModel 获取数据，按类型取任务分组
    val dailyGroup by remember {
        derivedStateOf {
            // getOrNull(0) keeps only the first group of this type and yields null when there is
            // none, so any further groups of the same type are never shown.
            taskViewModel.taskGroups.filter { it.type == "daily" }.getOrNull(0)

        }
    }
    val newPlayerGroup by remember {
        derivedStateOf {
            taskViewModel.taskGroups.filter { it.type == "new_player" }.getOrNull(0)

        }
    }
    val branchGroup by remember {
        derivedStateOf {
            taskViewModel.taskGroups.filter { it.type == "branch" }.getOrNull(0)

        }
    }

    // Unfinished tasks first, finished ones last
    val tasks = dailyGroup?.tasks?.sortedBy { it.status == "done" } ?: emptyList()
    // sortedBy on a Boolean puts false before true, and the sort is stable, so unfinished and
    // finished tasks each keep their incoming order.
    val newPlayerTasks =
        newPlayerGroup?.tasks?.sortedBy { it.status == "done" } ?: emptyList()
    val branchTasks =
        branchGroup?.tasks?.sortedBy { it.status == "done" } ?: emptyList()
    val isOversea = LocalIsOversea.current
    Box(
        modifier = Modifier.padding(horizontal = 20.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(20.dp))
                .background(Color.White)
                .fillMaxWidth()
                .wrapContentHeight(),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = 20.dp,
                        vertical = 13.dp
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = stringResource(R.string.do_tasks_get_credits_title),
                    color = textDefaultColor,
                    fontSize = 14.sp,
                    fontFamily = sourceHanBold,
                    lineHeight = 14.sp
                )

                // Each header is drawn only when its list has rows; when the group's typeName is
                // null, the localized default title is used instead.
                if (newPlayerTasks.isNotEmpty()) {
                    Text(
                        text = newPlayerGroup?.typeName ?: stringResource(R.string.starter_tasks),
                        modifier = Modifier.padding(top = 2.dp, bottom = 20.dp),
                        color = textDefaultColor.copy(alpha = 0.6f),
                        fontSize = 14.sp,
                        fontFamily = sourceHanMedium,
                        lineHeight = 16.sp
                    )
                }
                // Each list is non-empty only when its group exists, so the empty type fallback
                // never reaches a row.
                newPlayerTasks.forEachIndexed { index, task ->
                    TaskItemRow(newPlayerGroup?.type ?: "", task)
                    // Dividers go only between rows, not after the last one: three tasks give two
                    // dividers.
                    if (index != newPlayerTasks.size - 1) {
                        TaskDivider()
                    }
                }
                if (tasks.isNotEmpty()) {
                    Text(
                        text = dailyGroup?.typeName ?: stringResource(R.string.daily_tasks),
                        modifier = Modifier.padding(top = 29.dp, bottom = 12.dp),
                        color = textDefaultColor.copy(alpha = 0.6f),
                        fontSize = 14.sp,
                        fontFamily = sourceHanMedium,
                        lineHeight = 16.sp
                    )
                }

                // The sections always render in a fixed order: new-player tasks, then daily, then
                // branch, whatever order taskGroups has.
                tasks.forEachIndexed { index, task ->
                    TaskItemRow(dailyGroup?.type ?: "", task)
                    if (index != tasks.size - 1) {
                        TaskDivider()
                    }
                }

                if (branchTasks.isNotEmpty()) {
                    Text(
                        text = branchGroup?.typeName ?: stringResource(R.string.branch_tasks),
                        modifier = Modifier.padding(top = 29.dp, bottom = 12.dp),
                        color = textDefaultColor.copy(alpha = 0.6f),
                        fontSize = 14.sp,
                        fontFamily = sourceHanMedium,
                        lineHeight = 16.sp
                    )
                }
                branchTasks.forEachIndexed { index, task ->
                    TaskItemRow(branchGroup?.type ?: "", task)
                    if (index != branchTasks.size - 1) {
                        TaskDivider()
                    }
                }
            }
        }
    }
}
