/*
 * Renders a horizontal row of at most aiItemCount thumbnails taken from aiItems. The selection
 * lives in the caller's selectedIndex, so the highlight is shared with anything else that reads
 * it. A tap writes the index and then calls onSelected. When selectedTab is 1, only elements
 * flagged isAI respond to taps.
 */
package com.synelor.ducduc.ui.screens.post.input.panel.selectpic

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.utils.MediaLoader

/**
 * 二创前从帖子的多张图里选一张：横向缩略图，选中的加描边，点选写入 selectedIndex。
 * 做同款（selectedTab 为 1）只能选 AI 生成的图，其余变淡且不可点。aiItemCount 为可展示的张数。
 */
@Composable
fun AIImageSelectPicturePanel(
    aiItems: List<PostElement>,
    aiItemCount: Int,
    selectedIndex: MutableIntState,
    onSelected: (Int) -> Unit,
    selectedTab: Int,
) {
    LazyRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 10.dp),
        contentPadding = PaddingValues(horizontal = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // take clamps to the list length: with 3 items and aiItemCount 5, all 3 show; with
        // aiItemCount 0 the row is empty. Indices match aiItems because take keeps the front of
        // the list.
        itemsIndexed(aiItems.take(aiItemCount)) { index, element ->
            val selectable = selectedTab != 1 || element.isAI
            val isSelected = index == selectedIndex.intValue
            // An item that is selected but not selectable, such as one left selected before
            // switching to tab 1, draws the plain border and is faded like the others.
            DucDucImage(
                url = MediaLoader.formatMediaUrl(element.imageUrl, "image"),
                contentDescription = null,
                modifier = Modifier
                    .size(72.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .border(
                        width = 2.dp,
                        color = if (isSelected && selectable) Color(0xFF6C3EBA) else Color(0x1A101010),
                        shape = RoundedCornerShape(10.dp)
                    )
                    .alpha(if (selectable) 1f else 0.3f)
                    .noEffectClickable(enabled = selectable) {
                        // Written before onSelected, so a callback that reads selectedIndex
                        // already sees the new value.
                        selectedIndex.intValue = index
                        onSelected(index)
                    },
                contentScale = ContentScale.Crop,
                quality = 50,
            )
        }
    }
}
