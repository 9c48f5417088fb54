/*
 * Shows a user's avatar as a circle-clipped image filling a square of the given size, with
 * UserBadge drawn over its bottom-end corner. Taps and long presses on the avatar go to optional
 * callbacks, and a null callback makes that gesture do nothing. The size type is passed on to
 * UserBadge to pick the badge size.
 */
package com.synelor.ducduc.ui.components.common

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.synelor.ducduc.network.model.UserModel
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.utils.MediaLoader

@Composable
fun UserBadgeImage(
    userInfo: UserModel,
    size: Dp,
    onClick: (() -> Unit)? = null,
    onLongClick: (() -> Unit)? = null,
    type: SizeType = SizeType.Small,
    modifier: Modifier = Modifier
) {
    // The interaction source is remembered so it is kept across recompositions, and because
    // indication is null, presses show no ripple.
    val source = remember { MutableInteractionSource() }
    val url = MediaLoader.formatMediaUrl(userInfo.avatar ?: "", "image")
    // Because of the BottomEnd alignment, the badge is placed in the corner, and since it is added
    // after the avatar it draws on top.
    Box(
        modifier = modifier.size(size), contentAlignment = Alignment.BottomEnd
    ) {
        DucDucImage(
            url,
            modifier = Modifier
                .fillMaxSize()
                .clip(CircleShape)
                .combinedClickable(
                    interactionSource = source,
                    indication = null,
                    onLongClick = { onLongClick?.invoke() },
                    onClick = { onClick?.invoke() }
                ),
            contentScale = ContentScale.Crop,
            quality = 50,
            placeholderModifier = Modifier.clip(CircleShape)
        )
        // Verification badge overlaid on the bottom-end corner of the avatar
        UserBadge(userInfo, type = type, modifier = Modifier.padding(end = 2.dp, bottom = 2.dp))
    }
}
