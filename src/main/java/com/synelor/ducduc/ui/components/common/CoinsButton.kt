package com.synelor.ducduc.ui.components.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.LocalIsOversea
import com.synelor.ducduc.ui.NavigationItem
import com.synelor.ducduc.ui.fonts.rubikSemiBold
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.radiusAllShape
import com.synelor.ducduc.ui.theme.textMainColor
import com.synelor.ducduc.utils.GlobalHolder
import com.synelor.ducduc.utils.formatNumberWithUnit
import com.synelor.ducduc.utils.navigateSafely

/**
 * 积分胶囊：金币图标加当前积分，点击先执行 onClick，再进入任务中心赚积分。
 * iconTint 为空时金币保持原色；backgroundColor 为空时用浅黑半透明底。
 */
@Composable
fun CoinsButton(
    navController: NavController,
    iconTint: Color? = null,
    backgroundColor: Color? = null,
    onClick: (() -> Unit)? = null,
) {
    val sharedViewModel = GlobalHolder.sharedViewModel()
    Row(
        modifier = Modifier
            .noEffectClickable {
                onClick?.invoke()
                navController.navigateSafely(NavigationItem.Task.route)
            }
            .background(backgroundColor ?: Color.Black.copy(alpha = 0.05f), radiusAllShape)
            .height(28.dp)
            .padding(start = 4.dp, end = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(R.drawable.coin),
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            contentScale = ContentScale.Fit,
            colorFilter = iconTint?.let { ColorFilter.tint(it) }
        )
        Text(
            text = formatNumberWithUnit(sharedViewModel.currency, LocalIsOversea.current),
            color = textMainColor,
            fontSize = 13.sp,
            fontFamily = rubikSemiBold,
            lineHeight = 16.sp
        )
    }
}
