/*
 * Creates a group-photo task for the invitation's stage from an already uploaded image path and
 * shows a toast with the outcome. On success it returns to the recommend route. The tracking
 * report is sent after both branches, so failed attempts are also counted.
 */
package com.synelor.ducduc.ui.screens.recommend.activity

import androidx.navigation.NavController
import androidx.navigation.NavGraph.Companion.findStartDestination
import com.synelor.ducduc.network.response.PlayActivityInvitation
import com.synelor.ducduc.track.DucActivity
import com.synelor.ducduc.track.ReportTakeGroupPhoto
import com.synelor.ducduc.ui.NavigationItem
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.recommend.RecommendViewModel
import com.synelor.ducduc.utils.navigateSafely

internal suspend fun groupPhotoAndReport(
    recommendViewModel: RecommendViewModel,
    invitation: PlayActivityInvitation, uploadedImagePath: String, vModel: SharedViewModel,
    navController: NavController
) {
    val photoResult = recommendViewModel.groupPhoto(invitation.stageId, uploadedImagePath)
    if (photoResult) {
        vModel.toast("创建魔法生图任务成功")
        navController.navigateSafely(NavigationItem.Recommend.route) {
            // Pops back to the graph's start destination. inclusive false keeps that destination
            // itself. saveState false drops the state of the screens that are popped.
            popUpTo(navController.graph.findStartDestination().id) {
                saveState = false
                inclusive = false
            }
        }
    } else {
        // The report that follows sends elapsed milliseconds divided by 1000; for example, 95,000
        // ms since createTime is reported as 95.
        vModel.toast("创建魔法生图任务失败，请重试")
    }
    // 发送操作
    ReportTakeGroupPhoto(
        DucActivity(
            invitation.script.uid, invitation.script.name, invitation.script.type,
            invitation.script.degree
        ),
        (System.currentTimeMillis() - invitation.createTime) / 1000,
        photoResult
    )
}
