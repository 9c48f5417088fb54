/*
 * Models the items shown in the top snackbar. The base SnackBarData holds a notification id and a
 * style type. SnackbarContent adds title, text, image paths and an extra payload for generation
 * messages. NoCurrencySnackBarContent sets both id and type to null. The host tells these apart by
 * class first and by type second.
 */
package com.synelor.ducduc.ui.components.snackbar

import androidx.navigation.NavController
import com.synelor.ducduc.network.response.PlayActivityInvitation
import com.synelor.ducduc.ui.screens.profile.ProfileViewModel
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator
import com.synelor.ducduc.utils.navigateSafely
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 顶部消息条的样式 */
enum class SnackBarContentType {
    /**
     * Each value picks its own layout in SnackBarHost: generating, success or failed.
     */
    GENERATING,
    SUCCESS,
    FAILED,
}

/**
 * 顶部消息条（SharedViewModel.curSnackBar 及其队列）的数据。
 * id 为对应的服务端通知 id，没有通知时为空；type 决定用哪种样式展示。
 */
open class SnackBarData(
    val id: String?,
    val type: SnackBarContentType?,
) {
    /**
     * 点击“生成中”消息条后执行：带着活动阶段（有人参与了我的活动）时打开该阶段的活动落地页，
     * 否则打开“我的”页的作品标签，正在生成的作品显示在那里。
     */
    suspend fun generatingToastTask(profileViewModel: ProfileViewModel, navController: NavController) {
        // The whole task switches to the main dispatcher, because it writes to ProfileViewModel
        // and navigates with the NavController.
        withContext(Dispatchers.Main) {
            // Only a SnackbarContent has extraData. Any other subclass, or an extraData that is
            // not a PlayActivityInvitation, gives null and takes the profile branch.
            val stage = (this@SnackBarData as? SnackbarContent)?.extraData as? PlayActivityInvitation
            if (stage != null) {
                profileViewModel.curSelectedActivity = stage
                // The stage is stored on ProfileViewModel before navigating, and its stageId is
                // put into the route's activityId query parameter.
                navController.navigateSafely("activity_landing?activityId=${stage.stageId}")
            } else {
                GlobalNavigator.navigateMyProfileCreationSafely(navController)
            }
        }
    }
}

/**
 * 生成任务的消息条：标题、正文，发起人和参与者的图（imageUrl1、imageUrl2）及模板图。
 * 图片均为相对路径；extraData 保存通知里的活动阶段。
 */
class SnackbarContent(
    id: String?,
    contentType: SnackBarContentType,
    val title: String?,
    val content: String?,
    thumbnail: String?,
    userImage: String?,
    followUserImage: String?,
    val extraData: Any? = null,
) : SnackBarData(id, contentType) {
    /**
     * The constructor parameters are stored under their display names: thumbnail becomes
     * templateUrl, userImage becomes imageUrl1 and followUserImage becomes imageUrl2.
     */
    val templateUrl: String? = thumbnail
    val imageUrl1: String? = userImage
    val imageUrl2: String? = followUserImage
}

/** 金币不足的提示条，文案见 CURRENCY_RUN_OUT_TIP */
class NoCurrencySnackBarContent : SnackBarData(id = null, type = null)
