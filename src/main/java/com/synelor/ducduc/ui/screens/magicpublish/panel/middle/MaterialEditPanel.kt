package com.synelor.ducduc.ui.screens.magicpublish.panel.middle

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.magicpublish.MagicPublishViewModel
import com.synelor.ducduc.ui.screens.magicpublish.panel.middle.notemplate.NotTemplateContainer

/**
 * 自由模板的编辑区：提示词输入、参考图和功能 / 比例选择（[NotTemplateContainer]），放在白色圆角卡片里。
 * The card has a fixed height because the container fills its parent: the 130dp text area on top,
 * the thumbnails row under it.
 */
@Composable
fun MaterialEditPanel(
    sharedViewModel: SharedViewModel,
    viewModel: MagicPublishViewModel,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp)
            .height(210.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(Color.White)
    ) {
        NotTemplateContainer(viewModel, sharedViewModel)
    }
}
