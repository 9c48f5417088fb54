/*
 * Finishes the third user guide step. The mask paints the page color over the card's corners so
 * the card looks rounded. confirmUserGuideFollow runs its chain in order: batch follow, an
 * optional capture of the card that is saved and posted to the new player topic, a user data
 * refresh, navigation to Recommend, and then any queued dialog. confirmEnabled is shared with the
 * caller and also serves as the busy flag.
 */
package com.synelor.ducduc.ui.screens.userguide.step3

import android.content.Context
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.NavGraph.Companion.findStartDestination
import com.synelor.ducduc.network.response.UserStarInfoResponse
import com.synelor.ducduc.ui.DialogViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.community.square.CommunityViewModel
import com.synelor.ducduc.ui.theme.bgMainColorDark
import com.synelor.ducduc.utils.saveBitmapToGallery
import com.synelor.ducduc.utils.saveBitmapToTempFile
import dev.shreyaspatil.capturable.controller.CaptureController
import timber.log.Timber

/**
 * 盖在身份卡上的遮罩：卡片区域外填充页面底色，中间挖出圆角矩形，使卡片呈圆角。
 */
@Composable
fun MaskWithRoundedCutout(cornerRadius: Dp = 16.dp) {
    Canvas(modifier = Modifier.fillMaxSize()) {
        val radius = cornerRadius.toPx()
        val path = Path().apply {
            // With EvenOdd filling, points inside both the full rect and the rounded rect are
            // covered twice and left empty. Only the four corner slivers outside the rounded rect
            // get painted.
            fillType = PathFillType.EvenOdd
            addRect(size.toRect())
            addRoundRect(RoundRect(size.toRect(), CornerRadius(radius, radius)))
        }
        drawPath(path, bgMainColorDark)
    }
}

private fun androidx.compose.ui.geometry.Size.toRect() =
    androidx.compose.ui.geometry.Rect(0f, 0f, width, height)

/**
 * 引导第三步确认：关注勾选的推荐；勾选了"发布到新人报道"时把身份卡截图保存到相册并发布到新人话题；
 * 之后刷新用户资料，回到首页并继续展示排队的弹窗。处理期间按钮不可用。
 */
suspend fun confirmUserGuideFollow(
    communityViewModel: CommunityViewModel,
    userStarInfo: UserStarInfoResponse,
    captureController: CaptureController,
    context: Context,
    sharedViewModel: SharedViewModel,
    navController: NavController,
    dialogViewModel: DialogViewModel,
    confirmEnabled: MutableState<Boolean>,
    newPlayerTopicChecked: MutableState<Boolean>,
) {
    // A second tap during a run finds the flag false and returns at once, so the chain cannot
    // overlap itself.
    if (!confirmEnabled.value) return
    confirmEnabled.value = false
    try {
        communityViewModel.starBatchFollow()

        if (newPlayerTopicChecked.value) {
            try {
                val bitmap = captureController.captureAsync().await().asAndroidBitmap()
                val uri = saveBitmapToGallery(context, bitmap, "profile_card_${System.currentTimeMillis()}")
                    ?: saveBitmapToTempFile(context, bitmap)
                sharedViewModel.publishNewPlayerPostToTopic(
                    context = context,
                    text = userStarInfo.newPlayerPostText ?: "",
                    localUri = uri,
                    topicModel = userStarInfo.newPlayerTopic
                )
            } catch (e: Exception) {
                // 截图或发布失败不影响完成引导
                Timber.w(e)
            }
        }

        // 资料（昵称、头像）已在第二步提交，刷新当前用户
        sharedViewModel.requestBasicUserData()

        navController.navigate("Recommend") {
            launchSingleTop = true
            // Pops every destination above the graph's start destination but keeps the start
            // itself, and launchSingleTop avoids stacking a second Recommend on top.
            popUpTo(navController.graph.findStartDestination().id) {
                inclusive = false
            }
        }
        dialogViewModel.showDialogIfExist()
    } finally {
        confirmEnabled.value = true
    }
}
