/*
 * Draws the author header for a post: avatar, user name and publish time on the left, then an
 * optional badge and a follow button on the right. The type argument picks the sizes and fonts and
 * which right-side items appear. Every tap goes to originClickCallback and every long press to
 * onUserClick, with an index that tells where the press landed. It is 0 for the empty part of the
 * left row and 1 for the avatar or the name column.
 */
package com.synelor.ducduc.ui.screens.post.item

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.fonts.rubikMedium
import com.synelor.ducduc.ui.fonts.rubikRegular
import com.synelor.ducduc.ui.fonts.rubikSemiBold
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.post.FollowBtn
import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.ui.theme.NPCAtColor
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.utils.MediaLoader
import com.synelor.ducduc.utils.formatTime

/**
 * onFollow and onUserClick may be null, and then follow taps and long presses do nothing.
 * originClickCallback is required because every tap target calls it.
 */
@Composable
fun UserInfoBar(
    post: IPostModel,
    type: PostItemType = PostItemType.Post,
    showType: PostShowType = PostShowType.RECOMMEND,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    onFollow: ((IPostModel) -> Unit)? = null,
    originClickCallback: (IPostModel, Int) -> Unit,
    onUserClick: ((IPostModel, Int) -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    val (isMe, isFollow) = remember(post) {
        // When no current user is loaded, isMe is false, so a missing user is never matched to a
        // post.
        val isMe = if (sharedViewModel.me != null) sharedViewModel.me?.userId == post.userInfo?.userId else false
        val isFollow = post.userInfo?.follow == true
        Pair(isMe, isFollow)
    }
    // These defaults apply to PostItemType.Post, which has a 40dp avatar, a 40dp row and semibold
    // 12sp/11sp text.
    var primaryFontSize = 12.sp
    var secondaryFontSize = 11.sp
    var avatarSize = 40.dp
    var primaryFontFamily = rubikSemiBold
    var rowHeight = 40.dp
    // Every other type shrinks the header to a 32dp avatar, a 35dp row and 10sp secondary text,
    // with a medium font. The primary size stays at 12sp.
    if (type != PostItemType.Post) {
        primaryFontSize = 12.sp
        secondaryFontSize = 10.sp
        avatarSize = 32.dp
        primaryFontFamily = rubikMedium
        rowHeight = 35.dp
    }
    // ProfileCommentList drops the end padding, so its badge sits flush with the right edge. All
    // other types keep 12dp.
    val endPadding = if (type == PostItemType.ProfileCommentList) 0.dp else 12.dp
    Row(
        modifier = modifier.fillMaxWidth()
            .padding(start = 12.dp, end = endPadding),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) lets this left block fill whatever width the badge and follow button leave. A
        // tap on its empty space reports index 0.
        Row(
            modifier = Modifier
                .weight(1f)
                .height(rowHeight)
                .combinedClickable(
                    indication = null,
                    onClick = {
                        originClickCallback(post, 0)
                    },
                    onLongClick = {
                        onUserClick?.invoke(post, 0)
                    },
                    interactionSource = remember { MutableInteractionSource() }
                ),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The avatar has its own combinedClickable, which takes presses before the enclosing
            // row sees them. That is why a tap on the picture reports 1 rather than 0. A null
            // avatar is passed to formatMediaUrl as an empty string.
            DucDucImage(
                url = MediaLoader.formatMediaUrl(
                    post.userInfo.avatar ?: "", "image"
                ),
                modifier = Modifier
                    .size(avatarSize)
                    .clip(CircleShape)
                    .combinedClickable(
                        indication = null,
                        interactionSource = remember { MutableInteractionSource() },
                        onClick = {
                            originClickCallback(post, 1)
                        },
                        onLongClick = {
                            onUserClick?.invoke(post, 1)
                        },
                    ),
                contentScale = ContentScale.Crop,
                quality = 50,
                showPlaceholder = true,
                placeholderModifier = Modifier.clip(CircleShape),
            )
            // The name/time column repeats the avatar's handlers, so presses anywhere on the text
            // also report index 1.
            Column(
                modifier = Modifier
                    .height(rowHeight)
                    .combinedClickable(
                        indication = null,
                        interactionSource = remember { MutableInteractionSource() },
                        onClick = {
                            originClickCallback(post, 1)
                        },
                        onLongClick = {
                            onUserClick?.invoke(post, 1)
                        },
                    ),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                // The name carries a further noEffectClickable, so a tap on the text itself
                // reports 1 through that modifier. A null name shows as empty. NPC users get
                // NPCAtColor and everyone else black.
                Text(
                    text = post.userInfo.userName ?: "",
                    modifier = Modifier
                        .noEffectClickable {
                            originClickCallback(post, 1)
                        },
                    color = if (post.userInfo.npc == true) NPCAtColor else Color.Black,
                    fontSize = primaryFontSize,
                    lineHeight = primaryFontSize,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Spacer(modifier = Modifier.height(2.dp))
                // The publish time uses half-opacity default text color and is clipped to one line
                // like the name.
                Text(
                    text = formatTime(post.publishTime, false),
                    color = textDefaultColor.copy(alpha = 0.5f),
                    fontSize = secondaryFontSize,
                    fontFamily = rubikRegular,
                    lineHeight = secondaryFontSize,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
        // The badge image appears only on the two comment types, and only when the post's god flag
        // is exactly true. Null counts as false.
        if ((type == PostItemType.PostComment || type == PostItemType.ProfileCommentList) && post.god == true) {
            Image(
                painter = painterResource(id = R.drawable.ic_god_remix), contentDescription = "icon",
                modifier = Modifier
                    .width(48.dp)
                    .height(45.dp),
            )
            // Only PostComment adds a 15dp gap after the badge. ProfileCommentList leaves it
            // against the zero end padding.
            if (type == PostItemType.PostComment)
                Spacer(modifier = Modifier.width(15.dp))
        }
        // The follow button appears only for the Post type and only when the author's id differs
        // from the current user's. If no user is loaded, me?.userId is null, so the button still
        // shows unless the author's id is null too. Its toast is turned off in CIRCLE_DETAIL.
        if (sharedViewModel.me?.userId != post.userInfo.userId && type == PostItemType.Post) {
            FollowBtn(user = post.userInfo, onClick = {
                onFollow?.invoke(post)
            }, showToast = showType != PostShowType.CIRCLE_DETAIL)
        }
    }
}
