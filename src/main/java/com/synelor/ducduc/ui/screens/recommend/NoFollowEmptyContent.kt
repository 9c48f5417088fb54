/*
 * Centres a column of an illustration, a faded hint and a pill-shaped invite button in all the
 * space the parent gives, then shifts that column down by bottomGap. Tapping the button only calls
 * onInvite, so what inviting does is left to the caller.
 */
package com.synelor.ducduc.ui.screens.recommend

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.commonButtonColor
import com.synelor.ducduc.ui.theme.textDefaultColor

/**
 * 关注流为空且还没有关注任何人时的占位：提示暂无关注用户，并给出“去邀请”按钮（复制邀请码）。
 * bottomGap 为整体的纵向偏移，与 EmptyContent 的 extraOffset 同义。
 */
@Composable
fun NoFollowEmptyContent(
    onInvite: () -> Unit,
    bottomGap: Dp = 0.dp,
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // offset moves the drawn column without changing its measured size. A positive bottomGap
        // shifts it below centre and a negative one raises it, while the Box still centres by the
        // unshifted bounds.
        Column(
            modifier = Modifier.offset(y = bottomGap),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The image is decorative, so contentDescription is null and screen readers skip it.
            Image(
                painter = painterResource(R.drawable.empty_tip),
                contentDescription = null,
                modifier = Modifier.size(120.dp),
                contentScale = ContentScale.Fit
            )
            // This hint is written inline, not read from a string resource, and uses the default
            // text colour at half opacity.
            Text(
                text = "暂无关注用户，邀请好友一起来玩吧",
                color = textDefaultColor.copy(alpha = 0.5f),
                fontSize = 14.sp,
                fontFamily = sourceHanRegular,
            )
            // Modifier order matters here. clip before background gives the rounded pill, and the
            // click area covers the whole pill. Padding applied last becomes inner spacing inside
            // the background.
            Text(
                text = stringResource(R.string.go_invite),
                color = textDefaultColor,
                fontSize = 14.sp,
                fontFamily = sourceHanRegular,
                modifier = Modifier
                    .clip(RoundedCornerShape(18.dp))
                    .background(commonButtonColor)
                    .noEffectClickable(onClick = onInvite)
                    .padding(horizontal = 24.dp, vertical = 8.dp)
            )
        }
    }
}
