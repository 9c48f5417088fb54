/*
 * Renders one recommended-template card for a two-column feed. It finds the post element the
 * recommendation points at, sizes an image box to half the screen width, and overlays a usage
 * badge and a template tag on it. Below the image it shows the post text, then an author row and a
 * collect button. Taps on the card, the image and the author go to the post detail, an image
 * preview dialog and the user page respectively. The card draws nothing when the recommendation
 * has no post or no element matching usedElementId.
 */
package com.synelor.ducduc.ui.screens.recommend.flow

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.R
import com.synelor.ducduc.SceneToShowImagePreview
import com.synelor.ducduc.feature.interaction.CollectButton
import com.synelor.ducduc.network.response.TemplateRecommend
import com.synelor.ducduc.track.reportClickPost
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.components.common.PostElementImage
import com.synelor.ducduc.ui.components.common.SizeType
import com.synelor.ducduc.ui.components.common.UserBadge
import com.synelor.ducduc.ui.dialog.DialogHelper
import com.synelor.ducduc.ui.fonts.rubikSemiBold
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.magicpublish.panel.top.TemplateTag
import com.synelor.ducduc.ui.screens.post.item.PostShowType
import com.synelor.ducduc.ui.screens.recommend.RecommendViewModel
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.ui.theme.textMainColor
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator
import com.synelor.ducduc.urlPrefix
import com.synelor.ducduc.utils.GlobalHolder
import com.synelor.ducduc.utils.formatNumberWithUnit

/**
 * The view model is resolved through Hilt by default and is only used here as the
 * basePostViewModel of the image preview dialog.
 */
@Composable
fun RecommendAIFlow(
    recommend: TemplateRecommend,
    model: RecommendViewModel = hiltViewModel()
) {
    // Returning early emits no UI at all, so the flow slot for this recommendation stays empty
    // rather than showing a broken card.
    val post = recommend.post ?: return
    // The element is matched by uid against usedElementId; a null element list or no matching uid
    // also ends the card here.
    val element = post.elements?.firstOrNull { recommend.usedElementId == it.uid }
        ?: return
    // This click covers the whole column and opens the post detail, but the image below has its
    // own onClick that opens the preview instead.
    val modifier = Modifier
        .wrapContentWidth()
        .wrapContentHeight()
        .clip(RoundedCornerShape(6.dp))
        .noEffectClickable {
            GlobalNavigator.navigatePostDetailSafely(GlobalHolder.sharedNavController(), post)
        }
    Column(modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        val sw = LocalConfiguration.current.screenWidthDp
        // Screen width minus 30dp, halved with integer division: 360dp gives 165dp, and 361dp also
        // gives 165dp.
        val width = ((sw - 30) / 2).dp
        // While generation is running or has failed, the box is square, so height equals width.
        val height = if (element.generatedState == "RUNNING"
            || element.generatedState == "FAILED"
        ) {
            width
        } else {
            // The width/height ratio is floored at 0.75, so the box is at most 4/3 as tall as it
            // is wide. With 165dp, a 300x600 image gives ratio 0.5, raised to 0.75, so height is
            // 220dp. A 600x300 image gives ratio 2, so height is 82.5dp.
            val ratio = (element.safeGetImageShape().width.toFloat() / element.safeGetImageShape().height)
                .coerceAtLeast(0.75f)
            width / ratio
        }
        // The Box stacks the overlay row on top of the image at the same computed size.
        Box(modifier = Modifier.width(width).height(height)) {
            PostElementImage(
                post = post,
                postElement = element,
                width = width,
                height = height,
                sizeType = SizeType.Small,
                modifier = Modifier,
                cornerRadius = 0.dp,
                onClick = {
                    val subElementIndex = post.elements?.takeIf {
                        // The preview opens at this element's position in the post's list, or at 0
                        // when the list is null or empty. In that case the preview gets a one-item
                        // list holding just this element.
                        it.isNotEmpty()
                    }?.let { list ->
                        list.indexOfFirst { it.uid == element.uid }
                    } ?: 0
                    val subList = post.elements?.takeIf { it.isNotEmpty() }
                        ?: listOf(element)
                    DialogHelper.showImagePreviewDialog(
                        selectIndex = subElementIndex,
                        basePostViewModel = model,
                        post = post,
                        elements = subList,
                        scene = SceneToShowImagePreview.Others
                    )
                    reportClickPost(PostShowType.USER.value, post.uid)
                }
            )
            // The overlay row is pinned to the bottom of the image with an 8dp inset on the sides
            // and bottom.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .padding(start = 8.dp, end = 8.dp, bottom = 8.dp)
                    .align(Alignment.BottomCenter),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                val hasWorkCount = element.usageCount
                // The badge appears only for a positive usage count; a count of zero or less
                // leaves just the tag.
                if (hasWorkCount > 0) {
                    Box(
                        modifier = Modifier
                            .height(15.dp)
                            .wrapContentWidth()
                            .clip(RoundedCornerShape(4.dp))
                            .background(Color(0x99000000))
                            .padding(start = 4.dp, end = 4.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "${hasWorkCount.formatNumberWithUnit()}${stringResource(R.string.people_have_done)}",
                            color = Color.White,
                            fontSize = 9.sp,
                            lineHeight = 9.sp
                        )
                    }
                }
                // The weighted spacer keeps the template tag at the right edge even when the usage
                // badge is absent.
                Spacer(modifier = Modifier.weight(1f))
                TemplateTag(recommend.templateCornerOrNull, Modifier)
            }
        }
        val postText = post.text
        // The title row is skipped entirely for null or empty text, so cards without text are
        // shorter by that row.
        if (!postText.isNullOrEmpty()) {
            // 标题，最多显示两行
            Row(
                modifier = Modifier
                    .width(width = width)
                    .background(Color.White)
                    .padding(start = 8.dp, end = 8.dp, top = 2.dp, bottom = 2.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    modifier = Modifier.fillMaxWidth(),
                    text = postText.orEmpty(),
                    color = textDefaultColor.copy(alpha = 1f),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Normal,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    lineHeight = 18.sp
                )
            }
        }
        // The footer has a fixed 36dp height and the same width as the image, so the columns line
        // up.
        Row(
            modifier = Modifier
                .width(width = width)
                .height(36.dp)
                .background(Color.White)
                .padding(start = 8.dp, end = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The author group has its own click, which opens the author's user page by userId
            // instead of the post detail.
            Row(
                modifier = Modifier
                    .noEffectClickable {
                        GlobalNavigator.navigateUserPageSafely(
                            GlobalHolder.sharedNavController(),
                            post.userInfo.userId
                        )
                    },
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The avatar URL is the shared urlPrefix joined to the stored avatar path.
                DucDucImage(
                    url = urlPrefix + post.userInfo.avatar,
                    modifier = Modifier
                        .size(16.dp)
                        .clip(CircleShape),
                    contentScale = ContentScale.Crop,
                    cornerRadius = 50,
                    placeholderModifier = Modifier.clip(CircleShape)
                )
                Spacer(modifier = Modifier.width(4.dp))
                // 名称
                Text(
                    text = post.userInfo.userName.orEmpty(),
                    color = textMainColor.copy(alpha = 0.5f),
                    fontSize = 9.sp,
                    fontFamily = rubikSemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    lineHeight = 9.sp,
                )
                Spacer(modifier = Modifier.width(4.dp))
                UserBadge(userInfo = post.userInfo)
            }
            // The weighted spacer pushes the collect button to the right edge whatever the length
            // of the author name.
            Spacer(modifier = Modifier.weight(1f))
            CollectButton(
                post = post,
                textSize = 11
            )
        }
    }
}
