/*
 * Shows a short "generation started" hint near the Mine tab after an AI magic submission.
 * SharedViewModel.showAppBarGeneratingToast drives it: any value other than None makes the hint
 * visible, and a LaunchedEffect sets the value back to None three seconds later. The position
 * comes from mineAppBarPos when it is known, and otherwise from a fixed bottom-end corner. The
 * hint fades in and out instead of appearing abruptly.
 */
package com.synelor.ducduc.ui.screens.magicpublish

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.AppBarGeneratingType
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import kotlinx.coroutines.delay

// 提示显示多久后自动收起
private const val TOAST_SHOW_MILLIS = 3000L

/**
 * 魔法出图提交后，在底部栏上方（“我的” tab 处）短暂提示“开始生成啦”。
 * 只在底部栏可见时（[shouldShow]）且 [SharedViewModel.showAppBarGeneratingToast] 不为 None 时显示，
 * 显示一段时间后把它重置为 None。
 */
@Composable
fun AppBarGeneratingToast(shouldShow: Boolean, sharedViewModel: SharedViewModel = hiltViewModel()) {
    val type = sharedViewModel.showAppBarGeneratingToast
    // The effect is keyed on the type, so a new non-None value restarts the timer. If the
    // composable leaves composition first, the delay is cancelled and the value stays set.
    LaunchedEffect(type) {
        if (type != AppBarGeneratingType.None) {
            delay(TOAST_SHOW_MILLIS)
            sharedViewModel.showAppBarGeneratingToast = AppBarGeneratingType.None
        }
    }
    // “我的” tab 在窗口中的位置；未知时贴底部右侧
    val anchor = sharedViewModel.mineAppBarPos
    val density = LocalDensity.current
    Box(modifier = Modifier.fillMaxSize()) {
        // Both conditions must hold. While shouldShow is false the timer still runs, so the hint
        // can expire before the bar becomes visible.
        AnimatedVisibility(
            visible = shouldShow && type != AppBarGeneratingType.None,
            enter = fadeIn(),
            exit = fadeOut(),
            modifier = if (anchor != null) {
                with(density) {
                    // The anchor is in pixels and is converted to dp. The hint sits 48dp left of
                    // the tab's centre and 44dp above its top. For example, a centre at 300px at
                    // density 2 gives x = 150dp - 48dp = 102dp.
                    Modifier.offset(x = anchor.center.x.toDp() - 48.dp, y = anchor.top.toDp() - 44.dp)
                }
            } else {
                // Fallback used while the tab position has not been reported yet.
                Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = 12.dp, bottom = 72.dp)
            }
        ) {
            Text(
                text = stringResource(R.string.task_start_generating),
                color = Color.White,
                fontSize = 13.sp,
                fontFamily = sourceHanMedium,
                modifier = Modifier
                    .background(Color(0xCC101010), RoundedCornerShape(16.dp))
                    .padding(horizontal = 14.dp, vertical = 8.dp)
            )
        }
    }
}
