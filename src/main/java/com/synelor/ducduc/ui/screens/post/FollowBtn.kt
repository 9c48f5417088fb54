/*
 * Draws a small follow toggle for a user and hides it when that user is the signed-in account. The
 * follow state comes from InteractionManager and picks the icon, label, border and alpha. A tap
 * sends a signed-out viewer to the phone login route. For a signed-in viewer, a tap asks
 * InteractionManager for the opposite state and then runs the optional onClick.
 */
package com.synelor.ducduc.ui.screens.post

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel

import com.synelor.ducduc.R
import com.synelor.ducduc.feature.interaction.InteractionManager
import com.synelor.ducduc.network.model.UserModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.fonts.rubikRegular
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.radiusAllShape
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.utils.GlobalHolder
import com.synelor.ducduc.utils.navigateSafely

@Composable
fun FollowBtn(
    user: UserModel,
    onClick: (() -> Unit)? = null,
    filled: Boolean = false,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    showToast: Boolean = true
) {
    // When the ids match, the composable emits nothing at all, so no button takes up space in the
    // layout.
    val isMe = sharedViewModel.me?.userId == user.userId
    // The click handler inverts this value, so a tap always requests the opposite of the state
    // that was read at composition.
    val isFollowed = InteractionManager.getUserFollowStatus(user)
    val scope = rememberCoroutineScope()
    if (!isMe) {
        Row(
            modifier = Modifier
                .height(24.dp)
                .then(
                    if (filled) {
                        // The filled style is a white pill with 12dp corners and no border. It
                        // does not change with the follow state.
                        Modifier
                            .clip(RoundedCornerShape(12.dp))
                            .background(Color.White)
                    } else {
                        // The outlined style uses a 1dp border. The border drops to 20% alpha once
                        // the user is followed, so it looks muted next to the 50% icon and label.
                        Modifier.border(
                            1.dp,
                            if (isFollowed) textDefaultColor.copy(alpha = 0.2F) else textDefaultColor,
                            radiusAllShape
                        )
                    }
                )
                .padding(horizontal = 12.dp)
                .noEffectClickable(
                    onClick = {
                        if (sharedViewModel.me == null) {
                            // A signed-out viewer only navigates here: the follow state is left
                            // unchanged and onClick is not called.
                            GlobalHolder.sharedNavController().navigateSafely(
                                route = "PHONE_LOGIN",
                            )
                        } else {
                            // onlyChangeStatus is passed as false, and the coroutine scope is tied
                            // to this composable's lifetime.
                            InteractionManager.setUserFollowStatus(
                                user = user,
                                isFollow = !isFollowed,
                                scope = scope,
                                onlyChangeStatus = false
                            )
                            // The caller's callback runs only after the follow request has been
                            // handed off, and only for signed-in viewers.
                            onClick?.invoke()
                        }
                    }
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon and label share one rule: followed shows the followed drawable and string
            // at 50% alpha, otherwise the follow variants at full color.
            androidx.compose.material3.Icon(
                painter = painterResource(id = if (isFollowed) R.drawable.ic_followed else R.drawable.ic_follow),
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = if (isFollowed) textDefaultColor.copy(alpha = 0.5F) else textDefaultColor
            )
            androidx.compose.foundation.layout.Spacer(Modifier.Companion.size(4.dp))
            Text(
                text = stringResource(id = if (isFollowed) R.string.followed else R.string.follow),
                color = if (isFollowed) textDefaultColor.copy(alpha = 0.5F) else textDefaultColor,
                fontSize = 12.sp,
                fontFamily = rubikRegular
            )
        }
    }
}
