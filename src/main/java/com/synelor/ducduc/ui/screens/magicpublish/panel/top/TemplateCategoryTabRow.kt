package com.synelor.ducduc.ui.screens.magicpublish.panel.top

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.network.response.TemplateTab
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.textMainColor

/**
 * 模板分类标签行（全部模板弹窗与 AI 魔法页顶部共用）：横向滚动，选中的标签为深色胶囊。
 * [isDark] draws light text for a dark background; [compact] uses the smaller in-page size. A tap
 * only reports the index through [animateToTab]; the caller moves its pager and selection.
 */
@Composable
fun TemplateCategoryTabRow(
    tabs: List<TemplateTab>,
    selectedIndex: Int,
    isDark: Boolean,
    compact: Boolean,
    animateToTab: (Int) -> Unit
) {
    val listState = rememberLazyListState()
    // 选中的标签滚入可见区域
    LaunchedEffect(selectedIndex, tabs.size) {
        if (selectedIndex in tabs.indices) listState.animateScrollToItem(selectedIndex)
    }
    val textColor = if (isDark) Color.White else textMainColor
    LazyRow(
        state = listState,
        contentPadding = PaddingValues(horizontal = if (compact) 12.dp else 16.dp),
        horizontalArrangement = Arrangement.spacedBy(if (compact) 6.dp else 8.dp)
    ) {
        itemsIndexed(tabs, key = { index, tab -> "${tab.code}_$index" }) { index, tab ->
            val selected = index == selectedIndex
            Text(
                text = tab.label,
                color = if (selected) (if (isDark) textMainColor else Color.White) else textColor.copy(alpha = 0.6f),
                fontSize = if (compact) 12.sp else 14.sp,
                fontFamily = sourceHanMedium,
                maxLines = 1,
                modifier = Modifier
                    .clip(RoundedCornerShape(16.dp))
                    .background(if (selected) (if (isDark) Color.White else textMainColor) else Color.Transparent)
                    .noEffectClickable { animateToTab(index) }
                    .padding(horizontal = if (compact) 10.dp else 12.dp, vertical = if (compact) 4.dp else 6.dp)
            )
        }
    }
}
