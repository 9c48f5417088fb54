/*
 * Renders a gray rounded panel under a post that summarizes its same-style remixes: a header row
 * with an icon, the remix count and a remix button, then a horizontally scrolling strip of 90dp
 * thumbnails. Data comes only from the post's sameStyleRemixes. Taps on the panel body and on the
 * remix button go back to the caller through originClickCallback with index 0. Taps on a thumbnail
 * open the image preview through ImagePreviewHelper instead.
 */
package com.synelor.ducduc.ui.screens.post.item

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.synelor.ducduc.R
import com.synelor.ducduc.ui.BasePostViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.common.PostElementImage
import com.synelor.ducduc.ui.components.common.SelectableButton
import com.synelor.ducduc.ui.components.common.SizeType
import com.synelor.ducduc.ui.fonts.RubikLight
import com.synelor.ducduc.ui.fonts.rubikMedium
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.ui.screens.preview.ImagePreviewDialogStateV2
import com.synelor.ducduc.ui.theme.BGGrayColor
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.ui.theme.textMainColor

import unnamed.ImagePreviewHelper

@Composable
fun SameStyleRemixesBottom(
    post: IPostModel,
    viewModel: BasePostViewModel,
    sharedViewModel: SharedViewModel,
    navController: NavController,
    isTypeComment: Boolean = false,
    originClickCallback: (IPostModel, Int) -> Unit,
) {
    // Precondition: callers must show this composable only when sameStyleRemixes is non-null,
    // because the force unwrap throws a NullPointerException otherwise.
    val sameStyleRemixes = post.sameStyleRemixes!!
    // The remixes list must also be non-null; an empty list is allowed and simply renders an empty
    // strip.
    val remixes = sameStyleRemixes.remixes!!
    // Padding is applied before background, so the 12dp acts as an outer margin and the gray
    // rounded fill sits inside it.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp)
            .background(color = BGGrayColor, shape = RoundedCornerShape(8.dp)),
        contentAlignment = Alignment.TopStart
    ) {
        // A tap anywhere in the column that no child consumes reports the post with index 0, so
        // the whole card acts as a link to the original post.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 9.dp, end = 9.dp, bottom = 9.dp)
                .noEffectClickable { originClickCallback(post, 0) },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_same_style_remixes),
                    contentDescription = "icon",
                    modifier = Modifier
                        .width(54.dp)
                        .height(22.dp),
                )
                // Shows the count from sameStyleRemixes.number followed by a fixed suffix; this
                // may differ from remixes.size. Weight 1f lets the text take the space between the
                // icon and the button, and long text is ellipsized.
                Text(
                    text = "${sameStyleRemixes.number}个作品",
                    modifier = Modifier
                        .weight(1f)
                        .offset(y = 2.dp), // 对齐调整
                    fontSize = 13.sp,
                    fontFamily = RubikLight,
                    color = textDefaultColor.copy(alpha = 1f),
                    lineHeight = 17.sp,
                    overflow = TextOverflow.Ellipsis,
                )

                // The remix panel flag in sharedViewModel is set before the callback runs, so the
                // destination can read it as already true.
                SelectableButton(
                    onClick = {
                        sharedViewModel.setShowPostDetailRemixPanel(true)
                        originClickCallback(post, 0)
                    },
                    iconRes = R.drawable.ic_btn_retry,
                    iconSize = 12.dp,
                    text = stringResource(id = R.string.template_remix),
                    fontSize = 12.sp,
                    textColor = Color.White,
                    fontFamily = rubikMedium,
                    backgroundColor = textMainColor,
                    modifier =
                        Modifier
                            .width(80.dp)
                            .height(24.dp)
                            .clip(RoundedCornerShape(12.dp)),
                    0.dp,
                )

            }

            // The scroll position is remembered across recompositions of this panel.
            val state = rememberLazyListState()
            // Only end padding is set, so the first thumbnail is flush with the column's 9dp start
            // padding while the last one keeps 9dp of room.
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                state = state,
                contentPadding = PaddingValues(0.dp, 0.dp, 9.dp, 0.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Keys depend only on position, for example "sameStyleRemixes_2" for the third
                // item. If the list is reordered, the keys stay with the slots rather than with
                // the remixes.
                items(
                    count = remixes.size,
                    key = { index -> "sameStyleRemixes_$index" }
                ) { commentIndex ->
                    val childComment = remixes[commentIndex]

                    // Each remix's post must be an IPostModel and its element non-null, otherwise
                    // the cast or unwrap throws. Tapping opens the preview at this thumbnail's
                    // index. It is treated as a local comment only when isTypeComment is true and
                    // the shared ImagePreviewDialogStateV2 flag is also set.
                    PostElementImage(
                        iPostModel = childComment.post as IPostModel,
                        postElement = childComment.element!!,
                        width = 90.dp,
                        height = 90.dp,
                        sizeType = SizeType.Small,
                        onClick = {
                            ImagePreviewHelper.showPreviewV2(
                                selectIndex = commentIndex,
                                basePostViewModel = viewModel,
                                post = childComment.post as IPostModel,
                                isLocalComment = isTypeComment && ImagePreviewDialogStateV2.isLocalComment
                            )
                        },
                    )
                }
            }
        }

    }
}
