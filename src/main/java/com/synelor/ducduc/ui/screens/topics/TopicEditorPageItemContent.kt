/*
 * Renders one cell of a lazy image grid for a topic's selected pictures. The returned lambda looks
 * up the item at the cell index and resolves an image model for it. It draws a rounded white tile,
 * filled with the cropped image or, if no source exists, a faint dash on gray. In create or edit
 * mode, and only while not publishing, a delete badge appears. Tapping it rewrites the shared
 * selection cache in GlobalCacheManager rather than changing selectedList.
 */
package com.synelor.ducduc.ui.screens.topics

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.synelor.ducduc.R
import com.synelor.ducduc.urlPrefix
import com.synelor.ducduc.cache.GlobalCacheManager
import com.synelor.ducduc.ui.dialog.imageselect.SelectImageModel
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.BGGrayColor
import com.synelor.ducduc.ui.theme.textMainColor

/**
 * selectedList and the flags are captured when the lambda is built, so every cell reads the same
 * list snapshot.
 */
fun TopicEditorPageItemContent(
    selectedList: List<SelectImageModel>,
    columnWidth: Dp,
    isPublishing: Boolean,
    isCreateTopic: Boolean,
    isEditTopic: Boolean
): @Composable LazyGridItemScope.(Int) -> Unit = { index ->
    run {
        // An index outside selectedList throws here. An empty path falls back to the postElement
        // URL.
        val item = selectedList[index]
        // Prefer the local image; otherwise fall back to the remote path prefixed with the server URL
        val model = item.localUri ?: (item.path?.takeIf { it.isNotEmpty() } ?: item.postElement?.imageUrl)?.takeIf { it.isNotEmpty() }?.let { urlPrefix + it }

        Box(
            modifier = Modifier,
            contentAlignment = Alignment.Center
        ) {
            // Padding comes after size, so a 100dp column gives a 90dp visible tile; clipping
            // after padding rounds that inner area.
            Box(
                modifier = Modifier
                    .size(columnWidth)
                    .padding(5.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color.White),
                contentAlignment = Alignment.TopStart
            ) {
                // model is null only when localUri is null and both path and postElement imageUrl
                // are null or empty.
                if (model != null) {
                    AsyncImage(
                        model = model,
                        contentDescription = "selected",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                } else {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(BGGrayColor),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "-",
                            color = textMainColor.copy(alpha = 0.3f),
                            fontSize = 12.sp
                        )
                    }
                }
            }

            // The outer Box takes the tile's size, so the badge overlaps the tile's top-end
            // corner.
            if (!isPublishing && (isCreateTopic || isEditTopic)) {
                // Keying on index and selectedList rebuilds the callback when the list changes or
                // items shift, so it never removes using a stale position.
                val onDelete =
                    remember(index, isPublishing, selectedList) {
                        {
                            if (!isPublishing) {
                                val newList = selectedList.toMutableList()
                                // An index that no longer fits the copied list is ignored and the
                                // cache is left untouched.
                                if (index in 0..newList.lastIndex) {
                                    newList.removeAt(index)
                                    // The cache is cleared before any refill, so removing the only
                                    // image leaves it empty; with three images, tapping index 1
                                    // caches items 0 and 2.
                                    GlobalCacheManager.resetTopicImagesSelectImageCache()
                                    if (newList.isNotEmpty()) {
                                        GlobalCacheManager.cacheTopicImagesSelectImage(newList)
                                    }
                                }
                            }
                        }
                    }
                Image(
                    painter = painterResource(R.drawable.icon_select_image_delete),
                    contentDescription = stringResource(R.string.delete),
                    modifier = Modifier
                        .size(20.dp)
                        .align(Alignment.TopEnd)
                        .noEffectClickable { onDelete() }
                )
            }
        }
    }
}
