package com.synelor.ducduc.ui.screens.task

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.DucDucGlobalDialog
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.DialogViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.fonts.sourceHanHeavy
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.radiusAllShape
import com.synelor.ducduc.ui.theme.textGreenHightLightColor

// Click handler for the more-task list, and the composable
// that draws a single more-task row, with its reward text, button and invite-code block.

private fun onMoreTaskClick(
    activityVm: TaskViewModel,
    dialogVm: DialogViewModel,
    sharedVm: SharedViewModel,
    item: Task,
) {
    // Only these three task ids react to a click. Any other id falls through to the empty branch
    // and the tap does nothing.
    when (item.id) {
        TaskType.MORE_INVITE_NEW_USER -> {
            // This only sets the flag. The share sheet appears wherever this view model's state is
            // observed.
            activityVm.shareSheetVisible = true
        }

        TaskType.MORE_JOIN_CHAT_GROUP -> {
            dialogVm.pushLast(DucDucGlobalDialog.JOIN_WECHAT_GROUP_DIALOG)
        }

        TaskType.MORE_FILL_FEEDBACK -> {
            // The reward is stored before the dialog is queued, so the congratulation dialog can
            // read the amount from the shared view model when it appears.
            sharedVm.checkInReward = item.reward
            dialogVm.pushNext(DucDucGlobalDialog.CHECK_IN_CONGRATULATION_DIALOG)
        }

        else -> {}
    }
}

@Composable
private fun MoreTaskItem(
    item: Task,
    onItemClick: ((Task) -> Unit)? = null,
    sharedVm: SharedViewModel = hiltViewModel(),
) {
    val inviteInfo = sharedVm.inviteInfo
    // A missing invite info counts as zero. That hides the coin badge below and fills the
    // description with 0.
    val inviteAddCurrencyNumber = inviteInfo?.inviteAddCurrencyNumber ?: 0
    Row(
        modifier = Modifier
            .background(
                color = Color(0xFFF3FAE5),
                shape = RoundedCornerShape(32.dp),
            )
            .padding(20.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(item.name),
                        fontSize = 13.sp,
                        fontFamily = sourceHanBold,
                        color = Color(0xFF101010),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        lineHeight = 16.sp
                    )
                    // The coin badge shows only on the invite task, and only when the invite
                    // reward is positive.
                    if (item.id == TaskType.MORE_INVITE_NEW_USER && inviteAddCurrencyNumber > 0) {
                        Image(
                            painter = painterResource(R.drawable.coin),
                            contentDescription = null,
                            modifier = Modifier
                                .padding(start = 4.dp)
                                .size(16.dp),
                            contentScale = ContentScale.Fit,
                        )
                        Text(
                            text = stringResource(R.string.credits) + " +$inviteAddCurrencyNumber",
                            fontSize = 10.sp,
                            lineHeight = 16.sp,
                            fontFamily = sourceHanMedium,
                            color = textGreenHightLightColor,
                        )
                    }

                }
                // The button calls onItemClick only when one was passed. With the default null it
                // draws but does nothing on tap.
                Box(
                    modifier = Modifier
                        .noEffectClickable(onClick = {
                            onItemClick?.invoke(item)
                        })
                        .background(color = Color(0xFF101010), shape = radiusAllShape)
                        .size(width = 62.dp, height = 24.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // A null button text falls back to the generic go-complete label.
                    val btnText = item.btnText?.let { stringResource(it) }
                        ?: stringResource(R.string.go_complete)
                    Text(
                        text = btnText,
                        fontSize = 11.sp,
                        fontFamily = sourceHanMedium,
                        lineHeight = 20.sp,
                        color = Color(0xFFC5FF00)
                    )
                }
            }
            Spacer(Modifier.height(4.dp))
            // Every task's description is formatted with the invite amount. A string without a
            // placeholder ignores the extra argument, as String.format does.
            Text(
                text = stringResource(item.description, inviteAddCurrencyNumber),
                modifier = Modifier.width(204.dp),
                fontSize = 10.sp,
                fontFamily = sourceHanRegular,
                lineHeight = 18.sp,
                color = Color(0xFF101010).copy(alpha = 0.6f)
            )
            if (item.id == TaskType.MORE_INVITE_NEW_USER) {
                // The context is read here during composition and captured for the click lambda,
                // because composition locals can't be read inside onClick.
                val context = LocalContext.current
                Spacer(Modifier.height(12.dp))
                Row(
                    modifier = Modifier
                        .noEffectClickable(onClick = {
                            sharedVm.copyMyInviteCode(context)
                        })
                        .background(color = Color.White, shape = radiusAllShape)
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp, alignment = Alignment.CenterHorizontally),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = stringResource(R.string.invitation_code),
                        color = Color(0xFF222222).copy(alpha = 0.6f),
                        fontFamily = sourceHanMedium,
                        lineHeight = 16.sp, fontSize = 10.sp,
                    )
                    // While the current user is null, the code text shows empty.
                    val invitationCode = sharedVm.me?.invitationCode ?: ""
                    Text(
                        text = invitationCode, fontFamily = sourceHanHeavy,
                        lineHeight = 18.sp, fontSize = 15.sp, color = Color(0xFF399E00),
                    )
                    Image(
                        painterResource(R.drawable.copy), contentDescription = null, modifier =
                            Modifier.size(10.dp)
                    )
                }
            }
        }
    }
}
