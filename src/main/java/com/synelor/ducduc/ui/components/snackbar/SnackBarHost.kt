/*
 * Shows SharedViewModel.curSnackBar as a card at the top of the screen. A LaunchedEffect keyed on
 * the current item calls showSnackbar and suspends until the item is dismissed or its short
 * timeout ends. It then calls clearCurrentSnackBar so the model can move on. The card's content is
 * chosen from the current item itself, not from the Material SnackbarData, and
 * notificationDisposal sends a read receipt for an item's notification id in the background.
 */
package com.synelor.ducduc.ui.components.snackbar

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.CURRENCY_RUN_OUT_TIP
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.magicpublish.dialog.GenerateTaskViewModel
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator
import kotlinx.coroutines.launch

/**
 * 贴在顶部的消息条宿主：依次展示 SharedViewModel.curSnackBar，
 * 每条被点掉或超时后调用 clearCurrentSnackBar 换下一条。
 */
@Composable
fun SnackBarHost(
    topPadding: Dp,
    model: SharedViewModel = hiltViewModel(),
) {
    // The host state is remembered once and reused for every item, so only one snackbar is shown
    // at a time.
    val hostState = remember { SnackbarHostState() }
    val current = model.curSnackBar

    // The effect restarts whenever current changes. If current changes while one item is still
    // showing, the old effect is cancelled before it reaches clearCurrentSnackBar.
    LaunchedEffect(current) {
        if (current != null) {
            // The message text is never displayed, because the card draws from current. A missing
            // id is sent as an empty string.
            hostState.showSnackbar(message = current.id ?: "", duration = SnackbarDuration.Short)
            model.clearCurrentSnackBar()
        }
    }

    SnackbarHost(
        hostState = hostState,
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = topPadding + 8.dp, start = 12.dp, end = 12.dp)
    ) { data ->
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .shadow(8.dp, RoundedCornerShape(16.dp))
                .background(Color.White, RoundedCornerShape(16.dp))
        ) {
            // The class check comes first because NoCurrencySnackBarContent has a null type and
            // would otherwise fall into the null branch and draw nothing.
            when (current) {
                is NoCurrencySnackBarContent -> NoCurrencyToast(data)
                else -> when (current?.type) {
                    SnackBarContentType.GENERATING -> GeneratingToast(data)
                    SnackBarContentType.SUCCESS -> GenerateSuccessToast(data)
                    SnackBarContentType.FAILED -> GenerateFailedToast(data)
                    // A plain SnackBarData with no type leaves the white shadowed card empty for
                    // the short duration.
                    null -> {}
                }
            }
        }
    }
}

/** 金币不足：提示文案，点击关闭并去任务中心 */
@Composable
private fun NoCurrencyToast(data: SnackbarData) {
    Row(
        modifier = Modifier
            .noEffectClickable {
                // dismiss() resumes the pending showSnackbar, so the LaunchedEffect goes on to
                // clearCurrentSnackBar. Navigation to the task center follows.
                data.dismiss()
                GlobalNavigator.navigateTaskCenterSafely()
            }
            .fillMaxWidth()
            .padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(R.drawable.coin),
            contentDescription = null,
            modifier = Modifier.size(32.dp),
            contentScale = ContentScale.Fit
        )
        Text(
            text = CURRENCY_RUN_OUT_TIP,
            color = Color.Black,
            fontSize = 14.sp,
            fontFamily = sourceHanBold,
        )
    }
}

/**
 * 消息条离开屏幕时回执对应的活动通知，免得轮询再次弹出同一条。
 */
fun notificationDisposal(notificationId: String?, model: SharedViewModel, taskModel: GenerateTaskViewModel) {
    // Items without an id, such as the out-of-coins tip, have no notification to acknowledge.
    if (notificationId == null) return
    // The receipt is launched on SharedViewModel.backgroundScope, so this function returns without
    // waiting for the call to finish.
    model.backgroundScope.launch {
        // 回执失败时下次轮询会再弹出，无需额外处理
        runCatching { taskModel.setNotificationRead(notificationId, "process", "play") }
    }
}
