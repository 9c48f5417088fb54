/*
 * Draws a small capsule-shaped join/leave button for a circle, or nothing at all when hidden. The
 * circle's joined state comes from InteractionManager and sets the border or background alpha, the
 * text alpha and the label. A tap is routed by login state: with no current user it goes to the
 * phone login route. Otherwise an unjoined circle is joined at once, and a joined circle is left
 * only after a confirm dialog. Both joining and leaving pass this composable's coroutine scope to
 * InteractionManager.setCircleJoinStatus.
 */
package com.synelor.ducduc.ui.screens.community.common

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.R
import com.synelor.ducduc.feature.interaction.InteractionManager
import com.synelor.ducduc.network.response.CircleModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.dialog.DialogHelper
import com.synelor.ducduc.ui.fonts.rubikRegular
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.community.square.CommunityViewModel
import com.synelor.ducduc.ui.theme.radiusAllShape
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.utils.GlobalHolder
import com.synelor.ducduc.utils.navigateSafely

/**
 * 圈子的 Join 按钮
 *
 * @param circle 要加入的圈子
 * @param isHidden 是否隐藏按钮
 * @param isFilled true=胶囊底色；false=描边
 * @param backgroundColor 填充时的背景色，默认白
 * @param useThemeTextColor true=用 textDefaultColor；false=白字
 */
@Composable
fun CircleJoinBtn(
    circle: CircleModel,
    isHidden: Boolean = false,
    isFilled: Boolean = false,
    backgroundColor: Color = Color.White,
    modifier: Modifier = Modifier,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    useThemeTextColor: Boolean = true,
    communityViewModel: CommunityViewModel = hiltViewModel(),
) {
    // This scope is cancelled when the button leaves the composition, and it is the scope handed
    // to setCircleJoinStatus on each tap.
    val scope = rememberCoroutineScope()
    // The click lambda captures the value from the latest composition, so a tap acts on the state
    // that was last drawn.
    val isJoined = InteractionManager.getCircleJoinStatus(circle)
    val textColor = when (useThemeTextColor) {
        true -> textDefaultColor
        false -> Color.White
    }
    if (!isHidden) {
        // 退出圈子对话框内容
        val circleQuitContent = stringResource(R.string.circle_exit_dialog_message, circle.name!!)
        // In filled mode a joined circle halves the background alpha, so white becomes 50% white.
        // In outline mode a joined circle drops the border to 20% of the text color.
        val bgModifier = when(isFilled) {
            true -> {
                val color = when(isJoined) {
                    true -> backgroundColor.copy(alpha = 0.5f) // 已加入，降低不透明度
                    false -> backgroundColor
                }
                Modifier
                    .clip(RoundedCornerShape(12.dp))
                    .background(color)
            }
            false -> { // 描边 + 文本
                val borderColor = when (isJoined) {
                    true -> textColor.copy(alpha = 0.2f) // 已加入，降低不透明度
                    false -> textColor
                }
                Modifier.border(1.dp, borderColor, radiusAllShape)
            }
        }
        // The label fades to 50% alpha when joined, in both filled and outline styles.
        val joinBtnTextColor = when (isJoined) {
            true -> textColor.copy(alpha = 0.5f) // 已加入，降低不透明度
            false -> textColor
        }
        // The caller's modifier is applied first, then the fixed 24dp height and the background.
        // Padding comes last, so the fill or border wraps the 12dp side padding.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = modifier
                .height(24.dp)
                .then(bgModifier)
                .padding(horizontal = 12.dp)
                .noEffectClickable {
                    // A guest is never allowed to join; they are sent to the login screen instead.
                    if (sharedViewModel.me == null) { // 未登录，跳转登录页
                        GlobalHolder.sharedNavController().navigateSafely("PHONE_LOGIN")
                    } else {
                        if (!isJoined) { // 加入圈子
                            InteractionManager.setCircleJoinStatus(
                                circle = circle,
                                isJoin = true,
                                scope = scope
                            )
                        } else { // 退出圈子
                            // Leaving needs confirmation, and only the right button ("exit") runs
                            // the leave call. Joining has no dialog.
                            DialogHelper.showCommonConfirmDialog(
                                onRightClick = {
                                    InteractionManager.setCircleJoinStatus(
                                        circle = circle,
                                        isJoin = false,
                                        scope = scope
                                    )
                                },
                                messageText = circleQuitContent,
                                leftTextResId = R.string.think_again,
                                rightTextResId = R.string.exit
                            )
                        }
                    }
                }
        )  {
            Text(
                text = stringResource(if (isJoined) {
                    R.string.circle_joined
                } else {
                    R.string.circle_join
                }),
                color = joinBtnTextColor,
                fontSize = 12.sp,
                fontFamily = rubikRegular,
            )
        }
    }
}
