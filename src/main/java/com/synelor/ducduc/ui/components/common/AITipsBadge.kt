/*
 * Draws a small pill-shaped badge for AI posts and handles taps on it. The size preset sets the
 * badge's dimensions and font size. A tap does four things in order: it opens the material-tree
 * dialog, starts a coroutine that looks up the element's generation task, sends the
 * ingredient-shown event, and finally calls the optional callback. Non-AI elements produce no UI
 * at all.
 */
package com.synelor.ducduc.ui.components.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.R
import com.synelor.ducduc.feature.task.TaskInfoManager
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.track.reportShowIngredient
import com.synelor.ducduc.ui.dialog.DialogHelper
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.task.TaskViewModel
import kotlinx.coroutines.launch

@Composable
fun AITipsBadge(
    type: SizeType = SizeType.Big,
    postElement: PostElement,
    model: PostModel? = null,
    modifier: Modifier = Modifier.fillMaxSize(),
    taskViewModel: TaskViewModel = hiltViewModel(),
    function: (() -> Unit)? = null,
) {
    // These six values have no defaults. Each branch of the when below must assign all of them, so
    // any new size branch has to set every one or the code won't compile.
    val height: Dp
    val radius: Dp
    val size: Dp
    val fontSize: TextUnit
    val padding: Dp
    val margin: Dp
    // The else branch covers Big and any other SizeType. In every preset the radius is half the
    // height (for example 22dp and 11dp), which gives the badge fully rounded ends.
    when (type) {
        SizeType.Small -> {
            height = 15.dp
            radius = 7.5.dp
            size = 8.dp
            padding = 5.dp
            margin = 5.dp
            fontSize = 9.sp
        }

        SizeType.Xsmall -> {
            height = 12.dp
            radius = 6.dp
            size = 6.dp
            padding = 3.dp
            margin = 4.dp
            fontSize = 7.sp
        }

        else -> {
            height = 22.dp
            radius = 11.dp
            size = 14.dp
            padding = 7.dp
            margin = 10.dp
            fontSize = 14.sp
        }
    }
    val scope = rememberCoroutineScope()
    // When isAI is false, nothing is composed, not even the outer margin.
    if (postElement.isAI) {
        Box(modifier = modifier.padding(margin)) {
            // The clip comes before the background so that the 60% black fill follows the rounded
            // shape. The horizontal padding comes after the background, so the fill also spans the
            // padded area.
            Row(modifier = Modifier
                .height(height)
                .wrapContentWidth()
                .clip(RoundedCornerShape(radius))
                .background(Color.Black.copy(alpha = 0.6f))
                .padding(horizontal = padding)
                .noEffectClickable(onClick = {
                    postElement?.let {
                        DialogHelper.showAiMaterialTreeDialog(it, model)
                        // The scope is tied to this composition, so the task lookup is cancelled
                        // if the badge leaves the screen. Because launch returns at once, the
                        // report and the callback below run without waiting for the lookup.
                        scope.launch {
                            runAiTipsBadgeTask(it, taskViewModel)
                        }
                    }
                    reportShowIngredient(
                        postElement.uid ?: "",
                        postElement.type,
                        postElement.materials?.size ?: 0,
                        postElement.template?.takeIf { it.uid.isNotEmpty() }?.uid
                    )
                    function?.invoke()
                }),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center) {
                Image(
                    painter = painterResource(id = R.drawable.ic_ai_tips),
                    contentDescription = null,
                    modifier = Modifier.size(size),
                )
                Text(text = "灵感",
                    color = Color.White,
                    fontSize = fontSize,
                    lineHeight = fontSize,
                    modifier = Modifier)
            }
        }
    }
}

/**
 * 点开灵感（素材树）时：元素来自生成任务的，查询该任务，已结束（成功或失败）的记入
 * TaskInfoManager，之后随已结束任务一起上报给任务系统。
 */
private suspend fun runAiTipsBadgeTask(element: PostElement, taskViewModel: TaskViewModel) {
    // This returns silently if the element has no taskId or the view model finds no task. Only the
    // SUCCESS and FAILED statuses are recorded, and every other status is ignored.
    val taskId = element.taskId ?: return
    val task = taskViewModel.findTask(taskId) ?: return
    if (task.status == "SUCCESS" || task.status == "FAILED") {
        TaskInfoManager.addFinishedTask(task)
    }
}
