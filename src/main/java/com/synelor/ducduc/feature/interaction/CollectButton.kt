/*
 * Draws a toggle button for a post that shows a collected or uncollected icon and the formatted
 * collect count, both read from InteractionManager each time it composes. A tap sends a logged-out
 * user to the "PHONE_LOGIN" route and closes any open image preview. A logged-in user's tap asks
 * InteractionManager to set the opposite status. onCollected runs after either branch.
 */
package com.synelor.ducduc.feature.interaction

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.dialog.DialogHelper
import com.synelor.ducduc.ui.LocalIsOversea
import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.ui.screens.post.item.IconWithBottomText
import com.synelor.ducduc.ui.screens.post.item.IconWithRightText
import com.synelor.ducduc.ui.screens.preview.ImagePreviewDialogStateV2
import com.synelor.ducduc.utils.GlobalHolder
import com.synelor.ducduc.utils.formatNumberWithUnit
import com.synelor.ducduc.utils.navigateSafely

@Composable
fun CollectButton(
    post: IPostModel,
    from: String? = null,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    width: Dp = 48.dp,
    horizontalArrangement: Arrangement.Horizontal = Arrangement.Center,
    onCollected: (() -> Unit)? = null,
    textSize: Int = 13,
    vertical: Boolean = false,
    showBadge: Boolean = false,
    activeIcon: Int = R.drawable.ic_collected,
    inactiveIcon: Int = R.drawable.ic_collect,
    iconSize: Dp = 16.dp,
    boxSize: Dp = 40.dp
) {
    // Work launched in this scope is cancelled when the button leaves composition, so the status
    // update is tied to this button's lifetime.
    val coroutineScope = rememberCoroutineScope()

    // The status and count are captured by onClick as they were at the last composition, so a tap
    // always sends the opposite of the status shown.
    val isPostCollected = InteractionManager.isPostCollected(post)
    val collectNumber = InteractionManager.getPostCollectedNumber(post)

    val icon = if (isPostCollected) {
        activeIcon
    } else {
        inactiveIcon
    }

    // The count's format depends on LocalIsOversea.
    val collectedStr = formatNumberWithUnit(collectNumber, LocalIsOversea.current)

    val onClick: () -> Unit = {
        if (!sharedViewModel.isLogin()) {
            GlobalHolder.sharedNavController().navigateSafely("PHONE_LOGIN")
            // 判断是否在浏览图片
            val isInImagePreviewDialog = ImagePreviewDialogStateV2.isVisible
            if (isInImagePreviewDialog) {
                DialogHelper.hideImagePreviewDialog()
            }
        } else {
            // Passes !isPostCollected and the shown count: a collected post sends false.
            InteractionManager.setPostCollectStatus(post, !isPostCollected, from, collectNumber, coroutineScope)
        }

        onCollected?.invoke()
    }

    // In both layouts only the inactive icon is tinted.
    if (vertical) {
        IconWithBottomText(
            iconRes = icon,
            text = collectedStr,
            onClick = onClick,
            modifier = modifier,
            iconSize = iconSize,
            height = boxSize,
            textSize = textSize,
            minWidth = width,
            tinted = !isPostCollected,
        )
    } else {
        IconWithRightText(
            iconRes = icon,
            text = collectedStr,
            onClick = onClick,
            modifier = modifier,
            iconSize = iconSize,
            height = boxSize, // 表BOX尺寸
            textSize = textSize,
            minWidth = width,
            tintIcon = !isPostCollected,
            horizontal = horizontalArrangement,
        )
    }
}
