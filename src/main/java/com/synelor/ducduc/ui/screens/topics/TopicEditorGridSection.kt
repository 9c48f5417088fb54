/*
 * Draws the topic editor's image area as a fixed-height, non-scrolling grid of three columns
 * inside a lazy list item. The selected images are read from a state value on each composition,
 * and each image cell is drawn by TopicEditorPageItemContent. In create or edit mode, while fewer
 * than three images are selected, a trailing add cell opens the multi-image selection dialog. The
 * grid's height is computed from the screen width so that every row fits without scrolling.
 */
package com.synelor.ducduc.ui.screens.topics

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import androidx.compose.ui.unit.sp

import com.synelor.ducduc.IMAGE_SELECT_SCENE_TOPIC_SHOW_IMAGES
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.dialog.DialogHelper
import com.synelor.ducduc.ui.dialog.imageselect.SelectImageModel
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.textMainColor

/**
 * 话题编辑器中的图片网格区域
 */
internal class TopicEditorGridSection(
    private val isCreateTopic: Boolean,
    private val isEditTopic: Boolean,
    private val isPublishing: Boolean,
    private val topicSelectedImagesDelegate: State<List<SelectImageModel>?>
) {

    @Composable
    operator fun LazyItemScope.invoke() {
        // A null state value is treated as an empty list, which gives no image cells.
        val topicSelectedImages = topicSelectedImagesDelegate.value ?: emptyList()
        val configuration = LocalConfiguration.current
        val screenWidth = configuration.screenWidthDp.dp
        val horizontalPadding = 10.dp
        val itemSpacing = 5.dp
        // Cell side is the screen width minus both horizontal paddings and the two gaps between
        // three columns, split three ways; for a 360dp screen this is (360 - 20 - 10) / 3 = 110dp.
        val itemSize = (screenWidth - (horizontalPadding * 2) - (itemSpacing * 2)) / 3
        // The add cell is counted under the same condition that emits it below, so the height
        // matches the cells actually drawn.
        val totalItems = topicSelectedImages.size + if (topicSelectedImages.size < 3 && (isCreateTopic || isEditTopic)) 1 else 0
        // Ceiling division by three: 1 to 3 items give 1 row, and 4 items give 2 rows.
        val rows = if (totalItems == 0) 0 else ((totalItems + 2) / 3)
        // Rows plus the gaps between them; for example, 2 rows of 110dp give 220 + 5 = 225dp.
        val calculatedGridHeight = if (rows <= 0) 0.dp else rows * itemSize + (rows - 1) * itemSpacing
        // The extra 120dp holds the grid's 10dp top and 100dp bottom padding, with 10dp to spare.
        val gridHeight = calculatedGridHeight + 120.dp
        // User scrolling is off, so the computed height must hold every row or cells are cut off.
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier
                .fillMaxWidth()
                .height(gridHeight)
                .padding(start = 8.dp, top = 10.dp, end = 8.dp, bottom = 100.dp),
            verticalArrangement = Arrangement.spacedBy(itemSpacing),
            horizontalArrangement = Arrangement.spacedBy(itemSpacing),
            userScrollEnabled = false
        ) {
            items(
                count = topicSelectedImages.size,
                itemContent = TopicEditorPageItemContent(
                    selectedList = topicSelectedImages,
                    columnWidth = itemSize,
                    isPublishing = isPublishing,
                    isCreateTopic = isCreateTopic,
                    isEditTopic = isEditTopic
                )
            )

            // Same condition as the add-cell count above; changing one without the other makes the
            // height wrong.
            if (topicSelectedImages.size < 3 && (isCreateTopic || isEditTopic)) {
                item {
                    Box(
                        modifier = Modifier
                            .size(itemSize)
                            .padding(5.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(Color.White)
                            .noEffectClickable {
                                // Passes the current selection and 3, the same count that limits
                                // the add cell here.
                                DialogHelper.showMultiImageSelectDialog(IMAGE_SELECT_SCENE_TOPIC_SHOW_IMAGES, 3, topicSelectedImages)
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Image(
                                painter = painterResource(R.drawable.icon_push_post_add),
                                contentDescription = stringResource(R.string.ai_magic_multi_input_image),
                                modifier = Modifier.size(20.dp)
                            )
                            Text(
                                text = stringResource(R.string.ai_magic_multi_input_image),
                                modifier = Modifier.padding(top = 6.dp),
                                color = textMainColor.copy(alpha = 0.6f),
                                fontSize = 10.sp,
                                fontFamily = sourceHanMedium
                            )
                        }
                    }
                }
            }
        }
    }
}
