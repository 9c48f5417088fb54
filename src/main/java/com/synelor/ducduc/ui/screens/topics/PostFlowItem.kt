/*
 * Renders one post as a card for a two-column feed. The card shows an optional image sized from
 * its aspect ratio, up to two lines of post text, and an author row with avatar, name, publish
 * time and a like button. Tapping the card launches a coroutine that records the click in
 * SharedViewModel, stores the post as the current one, navigates to post detail and reports the
 * click. The image passes its own click to a preview dialog, and the author row opens the user
 * page. A width or height of 0.dp means the size is worked out from the screen.
 */
package com.synelor.ducduc.ui.screens.topics

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.SceneToShowImagePreview
import com.synelor.ducduc.feature.interaction.LikeButton
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.track.reportClickPost
import com.synelor.ducduc.ui.BasePostViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.components.common.PostElementImage
import com.synelor.ducduc.ui.components.common.SizeType
import com.synelor.ducduc.ui.dialog.DialogHelper
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.post.item.PostShowType
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator
import com.synelor.ducduc.urlPrefix
import com.synelor.ducduc.utils.GlobalHolder
import com.synelor.ducduc.utils.formatTime
import kotlinx.coroutines.launch

@Composable
fun PostFlowItem(
    post: PostModel,
    element: PostElement?,
    postViewModel: BasePostViewModel,
    width: Dp = 0.dp,
    height: Dp = 0.dp,
    onClick: (() -> Unit)? = null,
    sharedViewModel : SharedViewModel = hiltViewModel()
) {
    // A missing element or shape gives 0 for both dimensions.
    val imageHeight = element?.imageShape?.height ?: 0
    val imageWidth = element?.imageShape?.width ?: 0
    // The width-to-height ratio is clamped to at least 0.75, so tall images are capped at a height
    // of width / 0.75. For example, 600x1200 gives 0.5, which becomes 0.75, while 1200x800 stays
    // at 1.5.
    val imageRatio = (imageWidth.toFloat() / imageHeight).coerceAtLeast(0.75f)

    val configuration = LocalConfiguration.current
    val screenWidth = configuration.screenWidthDp
    // Integer division on dp values splits the screen into two columns after subtracting 30 for
    // spacing. A 390dp screen gives (390 - 30) / 2 = 180dp.
    val itemWidth = if (width == 0.dp) ((screenWidth - 30) / 2).dp else width
    // The height comes from the ratio unless the caller fixes it. At 180dp wide, ratio 0.75 gives
    // 240dp and ratio 1.5 gives 120dp.
    val itemHeight = if (height == 0.dp) (itemWidth / imageRatio) else height

    val scope = rememberCoroutineScope()

    // The lambda is keyed on scope, view model and post, so a different post builds a new handler.
    // The trailing Unit makes the lambda return Unit instead of the Job from launch, which matches
    // the click parameter's type.
    val goPostDetail = remember(scope, sharedViewModel, post) {
        {
            scope.launch {
                // The steps run in order inside one coroutine: the click is recorded and curPost
                // is set before navigation starts, and the report is sent last.
                sharedViewModel.clickPost(post.uid)
                sharedViewModel.curPost = post
                GlobalNavigator.navigatePostDetailSafely(GlobalHolder.sharedNavController(),post)
                reportClickPost(PostShowType.USER.value,post.uid)
            }
            Unit
        }
    }

    // The whole card is clickable through noEffectClickable and leads to the post detail.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .clip(RoundedCornerShape(8.dp))
            .background(Color.White)
            .noEffectClickable(onClick = goPostDetail),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Without an image element the card starts directly with the text.
        if (element != null) {
            // cornerRadius is 0 because the Column's 8dp clip already rounds the image's top
            // corners.
            PostElementImage(
                postElement = element,
                width = itemWidth,
                height = itemHeight,
                sizeType = SizeType.Big,
                post = post,
                onClick = remember(postViewModel, post) {
                    { item: PostElement ->
                        DialogHelper.showImagePreviewDialog(0, postViewModel, post,
                            elements = post.elements, scene =  SceneToShowImagePreview.Others
                        )
                    }
                },
                modifier = Modifier,
                cornerRadius = 0.dp,
                showBadge = false)
        }

        val title = post.text
        // Null or empty text leaves out the title block, and the author row follows the image
        // directly.
        if (!title.isNullOrEmpty()) {
            Text(
                text = title,
                color = textDefaultColor,
                fontFamily = sourceHanMedium,
                fontSize = 12.sp,
                lineHeight = 14.4.sp,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 12.dp, end = 12.dp, top = 8.dp, bottom = 0.dp),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }

        // The author row has its own click handler with no ripple, because indication is null. It
        // navigates to the author's user page by userId instead of the post detail.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .background(Color.White)
                .padding(start = 12.dp, end = 12.dp, top = 5.dp, bottom = 0.dp)
                .combinedClickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = remember(post) {
                        {
                            GlobalNavigator.navigateUserPageSafely(
                                GlobalHolder.sharedNavController(),
                                post.userInfo.userId
                            )
                        }
                    },
                ),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically) {
            // 头像
            DucDucImage(
                url = urlPrefix + post.userInfo.avatar,
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .size(16.dp).clip(
                        CircleShape
                    ),
                showPlaceholder = true,
                placeholderModifier = Modifier.clip(CircleShape)
            )

            // This is a fixed 5dp gap between the 16dp avatar and the name column.
            Spacer(modifier = Modifier.width(5.dp))

            // weight(1f) gives the name and time column the remaining width, which pushes the like
            // button to the end of the row.
            Column(modifier = Modifier.weight(1f),verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {

                // A null user name is shown as an empty string, and long names are cut to one line
                // with an ellipsis.
                Text(
                    text = post.userInfo.userName ?: "",
                    color = textDefaultColor.copy(alpha = 0.5f),
                    fontSize = 9.sp,
                    lineHeight = 9.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(start = 0.dp, end = 3.dp, top = 0.dp, bottom = 0.dp)
                )

                // The publish time is formatted with formatTime using false as its second
                // argument.
                Text(
                    text = formatTime(post.publishTime,false),
                    color = textDefaultColor.copy(alpha = 0.5f),
                    fontSize = 7.sp,
                    lineHeight = 7.sp,
                    fontWeight = FontWeight.Normal,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    modifier = Modifier.padding(start = 0.dp, end = 3.dp, top = 0.dp, bottom = 0.dp)
                )
            }

            // The caller's optional onClick is passed to LikeButton as onLiked and may be null.
            LikeButton(
                post,
                post,
                onLiked = onClick,
                iconSize = 17.dp
            )
        }

        // 底部间距
        Spacer(modifier = Modifier.height(12.dp))
    }
}
