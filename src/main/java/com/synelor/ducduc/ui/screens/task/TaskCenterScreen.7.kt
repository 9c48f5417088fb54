package com.synelor.ducduc.ui.screens.task

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.R
import com.synelor.ducduc.network.model.TaskModel
import com.synelor.ducduc.ui.DialogViewModel
import com.synelor.ducduc.ui.LocalNavController
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.radiusAllShape
import com.synelor.ducduc.ui.theme.textGreenHightLightColor
import com.synelor.ducduc.urlPrefix
import kotlinx.coroutines.launch

// A single task row: icon, name with progress, reward, description and action button.
@Composable
private fun TaskItemRow(
    taskId: String,
    task: TaskModel,
    taskViewModel: TaskViewModel = hiltViewModel(),
    sharedViewModel: SharedViewModel = hiltViewModel(),
    dialogViewModel: DialogViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val navController = LocalNavController.current
    val coroutineScope = rememberCoroutineScope()

    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // With no icon, the whole tile is omitted. The 42dp image inside the 44dp box leaves a 1dp
        // lime edge.
        if (task.icon != null) {
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(10.dp))
                    .background(Color(0xFFC5FF00))
                    .size(44.dp),
                contentAlignment = Alignment.Center
            ) {
                DucDucImage(
                    modifier = Modifier.size(42.dp),
                    url = urlPrefix + task.icon, contentScale = ContentScale.Fit
                )
            }
        }

        // weight(1f) takes the leftover width, so the fixed 62x24 button is never squeezed.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The progress suffix appears only when both values are non-null, for example
                // "Share(1/3)".
                Text(
                    text = task.name + (if (task.curProgress != null && task.maxProgress != null) "(${task.curProgress}/${task.maxProgress})" else ""),
                    color = Color(0xFF101010),
                    fontSize = 12.sp,
                    fontFamily = sourceHanBold,
                    lineHeight = 14.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                // Only the first reward of each targetType counts, and a missing one shows as 0.
                val cur = task.reward.firstOrNull { it.targetType == "currency" }?.number ?: 0
                val exp = task.reward.firstOrNull { it.targetType == "exp" }?.number ?: 0
                Image(
                    modifier = Modifier
                        .padding(start = 4.dp)
                        .size(12.dp),
                    painter = painterResource(R.drawable.ic_task_checkin_coin),
                    contentDescription = null,
                    contentScale = ContentScale.Fit
                )
                // With currency 10 and exp 5, the text comes from bonus_credits(10, 5). With exp
                // 0, it becomes the credits string plus " +10".
                Text(
                    text = if (exp != 0) stringResource(R.string.bonus_credits,cur,exp) else stringResource(R.string.credits)+" +$cur",
                    color = textGreenHightLightColor,
                    fontSize = 11.sp,
                    lineHeight = 14.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            Spacer(Modifier.height(5.dp))

            // Only showProgress == true adds counts, so null is treated as false. Missing counts
            // print as 0, for example " (0/5)".
            Text(
                text = task.description + if (task.showProgress == true) " (${task.rewardCount?:0}/${task.maxRewardNumber?:0})" else "",
                color = Color(0xFF101010).copy(alpha = 0.6f),
                fontSize = 12.sp,
                fontFamily = sourceHanRegular,
                lineHeight = 14.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
        }

        // Three button states. "done" is not clickable and uses a dim background. "doing" with
        // finish == true is dark and reads "claim reward". Anything else is lime with a green
        // border. In the border condition, && binds tighter than ||, so the border is hidden only
        // for "done" or a finished "doing".
        Box(
            modifier = Modifier
                .noEffectClickable(
                    enabled = (task.status != "done"),
                    onClick = {
                        sharedViewModel.backgroundScope.launch {
                            // Runs on sharedViewModel.backgroundScope rather than a
                            // composition-bound scope, so the click handler is not cancelled by
                            // composition when this row leaves the screen.
                            taskItemRowClick(
                                task, taskId, taskViewModel, sharedViewModel, dialogViewModel, context, navController
                            )
                        }
                    }
                )
                .border(1.dp, if (task.status == "done" || task.status == "doing" && task.finish == true) Color.Transparent else Color(0xFF90C206).copy(alpha = 0.5f), radiusAllShape)
                .background(
                    if (task.status == "done") Color(0xFF101010).copy(alpha = 0.6f) else if (task.status == "doing" && task.finish == true) Color(0xFF101010) else Color(
                        0xFFC5FF00
                    ), radiusAllShape
                )
                .size(width = 62.dp, height = 24.dp),
            contentAlignment = Alignment.Center
        ) {
            // Label and colour must follow the same status order as the background above.
            // Otherwise "redirect" picks the invite or complete wording.
            Text(
                text = if (task.status == "done") stringResource(R.string.completed) else if (task.status == "doing" && task.finish == true) stringResource(R.string.claim_reward) else if (task.redirect == "invite") stringResource(R.string.go_invite) else stringResource(R.string.go_complete),
                color = if (task.status == "done") Color(0xFFC5FF00) else if (task.status == "doing" && task.finish == true) Color(0xFFC5FF00) else Color(0xFF101010),
                fontSize = 11.sp,
                fontFamily = sourceHanMedium,
                lineHeight = 20.sp,
            )
        }
    }
}
