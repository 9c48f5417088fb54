/*
 * Draws a row of at most two post previews, each a square cover taken from the post's first
 * element, with a like button over its lower left corner and one line of post text below.
 * CirclePostGrid trims the list and gives each cell an equal weight. CirclePostItem draws one cell
 * and opens a preview when the cover is tapped. Both composables emit nothing when their input is
 * null or empty.
 */
package com.synelor.ducduc.ui.screens.community.square

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.feature.interaction.LikeButton
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.common.PostElementImage
import com.synelor.ducduc.ui.fonts.rubikMedium
import com.synelor.ducduc.ui.theme.textMainColor
import unnamed.ImagePreviewHelper

@Composable
fun CirclePostGrid(
    list: List<PostModel>?,
    type: CircleItemType = CircleItemType.Default,
    sharedViewModel: SharedViewModel,
    viewModel: CommunityViewModel,
    modifier: Modifier = Modifier
) {
    // A null or empty list emits nothing, so the caller's modifier and the top padding are not
    // applied either.
    if (list.isNullOrEmpty()) {
        return
    }
    // For example, five posts give two cells, each half of the row width minus the 8dp gap.
    val items = list.take(2)
    Row(
        modifier = modifier
            .padding(top = 12.dp)
            .fillMaxWidth()
            .wrapContentHeight(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        items.forEach { item ->
            CirclePostItem(
                postModel = item, type = type,
                sharedViewModel = sharedViewModel, viewModel = viewModel,
                modifier = Modifier
                    .weight(1f)
                    .wrapContentHeight()
            )
        }
        // With a single post, the spacer takes the second weight so the lone cell stays half width
        // instead of stretching across the row.
        if (items.size == 1)
            Spacer(Modifier.weight(1f))
    }
}

@Composable
fun CirclePostItem(
    postModel: PostModel,
    type: CircleItemType = CircleItemType.Default,
    sharedViewModel: SharedViewModel,
    viewModel: CommunityViewModel,
    modifier: Modifier,
) {
    val elements = postModel.elements
    // A post without elements emits no layout node, so its weight does not count in the row's
    // weight total.
    if (elements.isNullOrEmpty()) {
        return
    }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // aspectRatio(1f) makes the height equal to the width, so covers stay square whatever the
        // row width.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f),
            contentAlignment = Alignment.TopStart
        ) {
            // Only the first element serves as the cover; any later elements are not drawn here.
            val element = elements[0]
            PostElementImage(
                postModel,
                postModel,
                postElement = element,
                modifier = Modifier.fillMaxSize(),
                onClick = {
                    if (element.type == "image"
                        || element.type == "gif"
                        || element.type == "video"
                    ) {
                        // Only image, gif and video elements open a preview; other types ignore
                        // the tap. The preview gets just this element, so index 0 points at it.
                        ImagePreviewHelper.showPreviewV2(
                            selectIndex = 0,
                            basePostViewModel = viewModel,
                            post = postModel,
                            elements = listOf(element)
                        )
                    }
                }
            )

            // 2. 悬浮点赞按钮
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(start = 10.dp, bottom = 10.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The inner box fills the cover with 10dp of start and bottom padding, so
                // BottomStart puts the button 10dp in from the lower left corner. Clip comes
                // before background so the translucent black fill takes the rounded shape.
                LikeButton(
                    post = postModel,
                    postModel = postModel,
                    modifier = Modifier
                        .height(20.dp)
                        .widthIn(min = 50.dp)
                        .align(Alignment.BottomStart)
                        .clip(RoundedCornerShape(9.dp))
                        .background(Color.Black.copy(alpha = 0.6f))
                        .wrapContentWidth()
                )
            }
        }
        // Null text shows as empty, and longer text is cut to one line with an ellipsis.
        Text(
            text = postModel.text ?: "",
            modifier = Modifier.padding(top = 10.dp),
            color = textMainColor,
            fontSize = 12.sp,
            fontFamily = rubikMedium,
            lineHeight = 12.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )

    }
}
