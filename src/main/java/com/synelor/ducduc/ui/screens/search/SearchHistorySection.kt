/*
 * Renders the search history as a heading row and a wrapping set of chips, one chip per string in
 * the order the list gives. Each action is passed to the caller through a callback: the heading
 * icon calls onClearHistory, a chip's text calls onSearch, and the chip's close icon calls
 * onItemClick. Nothing here changes the list itself, so the chips only change when the caller
 * passes a new list. An empty list still shows the heading and icon, with no chips below them.
 */
package com.synelor.ducduc.ui.screens.search

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.ui.theme.textMainColor

/**
 * 历史搜索：标题右边清空全部；点一条按它搜索，点它的 × 删除这一条。
 */
@Composable
fun SearchHistorySection(
    searchHistory: List<String>,
    onSearch: (String) -> Unit,
    onClearHistory: () -> Unit,
    onItemClick: (String) -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "历史搜索",
                color = textMainColor,
                fontSize = 16.sp,
                fontFamily = sourceHanMedium
            )
            // The tap calls onClearHistory directly, with no confirmation step inside this
            // composable. The icon has no content description.
            Image(
                painter = painterResource(R.drawable.delete_svg),
                contentDescription = null,
                modifier = Modifier
                    .size(20.dp)
                    .noEffectClickable { onClearHistory() }
            )
        }
        Spacer(modifier = Modifier.height(12.dp))
        // FlowRow wraps chips onto new lines when the row is full, with 8 dp gaps both between
        // chips and between lines.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Duplicate strings each get their own chip, and both chips pass the same string to
            // the callbacks.
            searchHistory.forEach { query ->
                Row(
                    modifier = Modifier
                        .background(Color(0xFFF3F4F6), RoundedCornerShape(16.dp))
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Only the text is clickable for searching, not the chip's padding. The text
                    // is capped at 160 dp and ellipsized, so one long query cannot take up a whole
                    // line.
                    Text(
                        text = query,
                        modifier = Modifier
                            .widthIn(max = 160.dp)
                            .noEffectClickable { onSearch(query) },
                        color = textDefaultColor,
                        fontSize = 14.sp,
                        fontFamily = sourceHanRegular,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // The small close icon passes the same query to onItemClick. Its tap area is
                    // only the 12 dp icon.
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = null,
                        modifier = Modifier
                            .size(12.dp)
                            .noEffectClickable { onItemClick(query) },
                        tint = textDefaultColor.copy(alpha = 0.4f)
                    )
                }
            }
        }
    }
}
