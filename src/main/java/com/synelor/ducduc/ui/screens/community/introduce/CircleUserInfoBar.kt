/*
 * Draws a user header row with a circular avatar, the user's name and a one-line description, and
 * a follow button at the end for some cases. Tapping the avatar-and-text area navigates to that
 * user's info screen. Sizes and fonts depend on itemType: the Post layout is larger, and every
 * other type uses a more compact layout. The current user is read from the shared view model to
 * decide whether the follow button appears.
 */
package com.synelor.ducduc.ui.screens.community.introduce

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.network.model.UserModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.fonts.rubikMedium
import com.synelor.ducduc.ui.fonts.rubikRegular
import com.synelor.ducduc.ui.fonts.rubikSemiBold
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.post.FollowBtn
import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.ui.screens.post.item.PostItemType
import com.synelor.ducduc.ui.theme.NPCAtColor
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.utils.MediaLoader
import com.synelor.ducduc.utils.navigateSafely

@Composable
fun CircleUserInfoBar(
    navController: NavController,
    user: UserModel,
    itemType: PostItemType = PostItemType.Post,
    sharedVM: SharedViewModel = hiltViewModel(),
    followAction: ((IPostModel) -> Unit)? = null,
    onFollowFail: ((IPostModel, Int) -> Unit)? = null,
    onFollow: ((IPostModel, Int) -> Unit)? = null,
    modifier: Modifier = Modifier
) {


    val (isMe, isFollow) = remember(user) {
        Pair(
            sharedVM.me != null && sharedVM.me?.userId == user.userId,
            user.follow == true
        )
    }

    // These are the defaults for the Post layout. The block below replaces them for every other
    // item type, so a comment list item gets a 12sp name, a 32dp avatar and a 35dp bar instead of
    // 16sp, 40dp and 40dp.
    var userNameFontSize = 16.sp
    var userNameFamily = rubikSemiBold
    var descriptionSize = 11.sp
    var avatarSize = 40.dp
    var barHeight = 40.dp
    var interactionSize = 12.dp

    if (itemType != PostItemType.Post) {
        userNameFontSize = 12.sp
        userNameFamily = rubikMedium
        descriptionSize = 10.sp
        avatarSize = 32.dp
        barHeight = 35.dp
    }

    if (itemType == PostItemType.ProfileCommentList) {
        interactionSize = 0.dp
    }



    // SpaceBetween together with the weighted inner row lets the avatar and text take all the free
    // width and pushes the follow button to the far end.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // The remembered interaction source is passed to combinedClickable with a null indication,
        // so tapping the area shows no ripple.
        val iSource = remember { MutableInteractionSource() }
        // Keying on navController and user rebuilds the click handler only when either one
        // changes, and the route always carries the current user's id.
        val gotoUserInfo = remember(navController, user) {
            {
                navController.navigateSafely("UserInfo?userId=${user.userId}")
            }
        }


        Row(
            modifier = Modifier
                .weight(1f)
                .height(barHeight)
                .combinedClickable(iSource, null, onClick = gotoUserInfo),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A null avatar is passed on as an empty string. The placeholder is clipped to the
            // same circle as the image so it matches the avatar's shape.
            DucDucImage(
                MediaLoader.formatMediaUrl(user.avatar ?: "", "image"),
                modifier = Modifier
                    .size(avatarSize)
                    .clip(CircleShape),
                contentScale = ContentScale.Crop,
                quality = 50,
                showPlaceholder = true,
                placeholderModifier = Modifier.clip(CircleShape)
            )
            // The column is exactly barHeight tall and uses SpaceBetween, so the name sits at the
            // top of the bar and the description at the bottom.
            Column(
                modifier = Modifier.height(barHeight),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start,
            ) {
                // The line height equals the font size so the single ellipsized line fits the
                // compact bar. NPC users get NPCAtColor instead of black.
                Text(
                    modifier = Modifier.noEffectClickable(false, {}),
                    text = user.userName ?: "",
                    color = if (user.npc == true) NPCAtColor else Color.Black,
                    fontFamily = userNameFamily,
                    fontSize = userNameFontSize,
                    lineHeight = userNameFontSize,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // A null description shows a fixed placeholder text, cut to one line.
                Text(
                    modifier = Modifier,
                    text = user.description ?: "暂无简介",
                    fontSize = descriptionSize,
                    color = textDefaultColor.copy(alpha = 0.5f),
                    lineHeight = descriptionSize,
                    fontFamily = rubikRegular,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }

        // The button only appears in the Post layout and never for the viewer's own user. If
        // sharedVM.me is null, the button still shows unless user.userId is also null.
        if (sharedVM.me?.userId != user.userId && itemType == PostItemType.Post) {
            FollowBtn(user)
        }

    }
}
