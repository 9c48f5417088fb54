/*
 * Draws the free-generation card at the top of the template dialog and handles its tap. A tap
 * switches the shared AIMagicViewModel to no-template mode and closes its template dialog, then
 * clears the shared flag that shows the more-templates dialog. When no AI magic view model is set,
 * only the flag is cleared. The two texts are a title and a subtitle, with the subtitle at 60%
 * opacity.
 */
package com.synelor.ducduc.ui.screens.magicpublish

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.textMainColor

/**
 * 全部模板弹窗推荐页顶部的“自由生成”卡片：点击后不用模板，切到无模板（自由输入提示词）模式并关闭弹窗。
 * The AI magic view model is the one the dialog was opened with (SharedViewModel.aiMagicViewModel).
 */
@Composable
fun AIMagicWriteCard(sharedViewModel: SharedViewModel = hiltViewModel()) {
    // Modifier order matters here. The outer padding sits outside the clipped gradient, the click
    // covers the clipped box, and the inner padding is inside it, so the whole coloured area
    // responds to taps.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp, vertical = 4.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(Brush.horizontalGradient(listOf(Color(0xFFEAFFB0), Color(0xFFD7F47E))))
            .noEffectClickable {
                // A missing view model makes this a no-op, but the dialog flag below is still
                // cleared.
                sharedViewModel.aiMagicViewModel?.let { viewModel ->
                    viewModel.changeToNoTemplateMode()
                    viewModel.allTemplateDialogClose()
                }
                // Cleared on every tap, so the dialog closes even without a view model.
                sharedViewModel.isShowMoreTemplateDialog = false
            }
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Text(
            text = stringResource(R.string.freestyle),
            color = textMainColor,
            fontSize = 14.sp,
            fontFamily = sourceHanMedium
        )
        // The same main text colour at 60% alpha keeps the subtitle visually below the title.
        Text(
            text = stringResource(R.string.describe_generate),
            color = textMainColor.copy(alpha = 0.6f),
            fontSize = 12.sp,
            fontFamily = sourceHanRegular
        )
    }
}
