/*
 * Draws a full-width, pill-shaped generate button and decides on each tap whether to call onClick
 * or to show a toast through sharedViewModel. The cost comes from the template and is compared
 * with sharedViewModel.currency. The button is drawn at full opacity only when there is input, the
 * user can afford the cost and it is not locked; otherwise it is dimmed to 20%. When the cost is
 * positive, the label is followed by a coin icon and the amount in parentheses.
 */
package com.synelor.ducduc.ui.screens.magicpublish.panel.bottom

import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.R
import com.synelor.ducduc.network.response.Template
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.fonts.rubikSemiBold
import com.synelor.ducduc.ui.modifiers.noEffectClickable

@Composable
fun AIMagicButton(
    sharedViewModel: SharedViewModel,
    onClick: () -> Unit,
    hasInput: Boolean,
    template: Template?,
    modifier: Modifier = Modifier,
    isLock: Boolean = false,
    lockTipResId: Int = 0
) {
    // The context and emptyTip are captured during composition because stringResource is
    // composable and cannot be called inside the click lambda.
    val context = LocalContext.current
    // A null template gives a cost of 0, so canAfford holds for any non-negative currency and the
    // cost suffix stays hidden. For example, a cost of 30 with a currency of 20 gives canAfford
    // false.
    val cost = template?.cost ?: 0L
    val canAfford = cost <= sharedViewModel.currency

    // This runs on every recomposition, not only when the lock state changes.
    Log.e("AIMagicButton", "isLock: ${isLock}")

    // 获取字符串资源
    val emptyTip = stringResource(R.string.ai_magic_input_empty_tips)

    // Dimming only changes alpha, so the button still takes taps; the click handler repeats the
    // checks in order to explain the refusal.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .alpha(if (hasInput && canAfford && !isLock) 1f else 0.2f)
            .padding(horizontal = 10.dp, vertical = 10.dp)
            .height(50.dp)
            .clip(RoundedCornerShape(25.dp))
            .background(Color(0xFFC5FF00))
            .border(
                0.3.dp,
                Color(0xFF90C206).copy(alpha = 0.5f),
                RoundedCornerShape(25.dp)
            )
            .noEffectClickable {
                // The checks run in a fixed order: lock, then coins, then input, so only the first
                // failing reason is toasted. When the button is locked but lockTipResId is 0, the
                // tap skips this branch and goes on to the coin and input checks, and it can reach
                // onClick.
                if (isLock && lockTipResId != 0) {
                    sharedViewModel.toast(context.getString(lockTipResId))
                    return@noEffectClickable
                }

                if (!canAfford) {
                    // A positive shareBenefit selects the alternate insufficient-coins string;
                    // otherwise the plain tip is shown.
                    if (sharedViewModel.shareBenefit > 0) {
                        val tip = context.getString(R.string.ai_magic_cannot_pay_tips_to_taskcenter)
                        sharedViewModel.toast(tip)
                    } else {
                        val tip = context.getString(R.string.ai_magic_cannot_pay_tips)
                        sharedViewModel.toast(tip)
                    }
                    return@noEffectClickable
                }

                if (!hasInput) {
                    sharedViewModel.toast(emptyTip)
                    return@noEffectClickable
                }

                onClick()
            },
        contentAlignment = Alignment.Center
    ) {

        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 图标
            Image(
                painter = painterResource(R.drawable.ai_magic_create_btn),
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                contentScale = ContentScale.Fit
            )

            // 文本
            Text(
                text = stringResource(R.string.ai_magic_btn_generate),
                color = Color(0xFF101010),
                fontSize = 16.sp,
                fontWeight = FontWeight.W500,
                fontFamily = rubikSemiBold,
                lineHeight = 16.sp
            )

            //costs
            if (cost > 0) {
                // The suffix is split into three pieces so the coin image sits between "(" and the
                // amount. A cost of 30 renders as "(", then the coin, then "x30)".
                Text(
                    text = "(",
                    color = Color(0xFF101010),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.W500,
                    fontFamily = rubikSemiBold,
                    lineHeight = 16.sp
                )

                Image(
                    painter = painterResource(R.drawable.ic_ai_magic_btn_coin),
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    contentScale = ContentScale.Fit
                )

                // This branch only runs when the cost is above 0, so the template is non-null here
                // and the real cost is printed.
                Text(
                    text = "x${template?.cost})",
                    color = Color(0xFF101010),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.W500,
                    fontFamily = rubikSemiBold,
                    lineHeight = 16.sp
                )
            }
        }
    }
}
