/*
 * Shows the label row above the topic cover tile: the fixed text "话题封面" followed by a red
 * asterisk, both 12 sp in sourceHanMedium, as content for a lazy list item. It has 16 dp of
 * padding at the sides and on top, with none at the bottom, so the tile item sits right below it.
 */
package com.synelor.ducduc.ui.screens.topics

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.theme.textDefaultColor

/**
 * 话题封面一栏的标题行：标题加红色星号（必填）。
 */
internal val TopicEditorCoverTitle: @Composable LazyItemScope.() -> Unit = {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 16.dp, end = 16.dp)
    ) {
        Text(text = "话题封面", fontSize = 12.sp, color = textDefaultColor, fontFamily = sourceHanMedium)
        // A Text of its own, so only the asterisk is red while the label keeps textDefaultColor.
        Text(text = "*", color = Color.Red, fontSize = 12.sp, fontFamily = sourceHanMedium)
    }
}
