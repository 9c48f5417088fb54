/*
 * Builds the main screen as one full-size Box whose children stack in declaration order, so
 * dialogs and overlays declared later draw above earlier ones. An inner Box, inset horizontally by
 * the shared view model's layout paddings, holds the navigation graph along with a few
 * navigation-bound dialogs and the toast manager, while everything after it spans the full width.
 * The current route decides whether the bottom bar slides in, and the same flag feeds the
 * generating toast. Visible overlays here are driven by flags on SharedViewModel and
 * DialogViewModel, and dismissing the profile sheet calls popNext on DialogViewModel.
 */
package com.synelor.ducduc.ui.screens.main

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavHostController
import com.synelor.ducduc.config.EnvironmentConfig
import com.synelor.ducduc.feature.invitecode.InviteCodeDialog
import com.synelor.ducduc.feature.upgrade.UpdateDialog
import com.synelor.ducduc.ui.AppNavHost
import com.synelor.ducduc.ui.DialogViewModel
import com.synelor.ducduc.ui.PublishModeSelectDialog
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.ToastManager
import com.synelor.ducduc.ui.components.atoms.SelectYearDialog
import com.synelor.ducduc.ui.components.checkin.CheckInDialogV2
import com.synelor.ducduc.ui.components.checkin.CongratulationDialogV2
import com.synelor.ducduc.ui.components.snackbar.SnackBarHost
import com.synelor.ducduc.ui.dialog.CommonDialog
import com.synelor.ducduc.ui.dialog.JoinWechatGroupDialog
import com.synelor.ducduc.ui.dialog.MaterialTreeDialog
import com.synelor.ducduc.ui.dialog.OppoMediaPrivacyDialog
import com.synelor.ducduc.ui.dialog.PermissionExplanationDialog
import com.synelor.ducduc.ui.dialog.circleselect.CicleSelectDialog
import com.synelor.ducduc.ui.dialog.imageselect.ImageSelectDialog
import com.synelor.ducduc.ui.dialog.systemmessage.SystemMessageDialog
import com.synelor.ducduc.ui.dialog.topicselect.TopicSelectDialog
import com.synelor.ducduc.ui.screens.magicpublish.AppBarGeneratingToast
import com.synelor.ducduc.ui.screens.magicpublish.dialog.GenerateTaskDialogManager
import com.synelor.ducduc.ui.screens.preview.ImagePreviewDialog
import com.synelor.ducduc.ui.screens.profile.CompleteProfileBottomSheet
import com.synelor.ducduc.ui.screens.recommend.activity.ShareActivityTaskDialog
import com.synelor.ducduc.ui.tutorial.TutorialLauncher

/**
 * A null currentRoute keeps the bottom bar hidden, and the generating toast receives that false
 * flag.
 */
@Composable
internal fun MainScreenContent(
    sharedViewModel: SharedViewModel,
    topPadding: Dp,
    navController: NavHostController,
    dialogViewModel: DialogViewModel,
    bottomPadding: Dp,
    currentRoute: String?
) {
    // The outer Box has no padding, so overlays declared directly in it can cover the full screen,
    // including the areas beside the inset content.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Only the left and right layout paddings are applied here, and any vertical spacing is
        // left to the nav host and overlays through the Dp values passed to them.
        Box(modifier = Modifier
            .fillMaxSize()
            .padding(start = sharedViewModel.layoutPaddings.left, end = sharedViewModel.layoutPaddings.right), contentAlignment = Alignment.TopStart) {

            // The graph always opens at "magic_graph", and later dialogs in this Box draw on top
            // of whichever destination is showing.
            AppNavHost(navController = navController, horizontalPadding = topPadding, verticalPadding = bottomPadding, startDestination = "magic_graph")

            // 全局弹窗组件
            PublishModeSelectDialog(navController)
            // These selection dialogs share the nav controller, which lets them navigate from the
            // dialog itself.
            ImageSelectDialog(navController)
            CicleSelectDialog(navController)
            TopicSelectDialog(navController)
            SelectYearDialog(navController)
            // ToastManager sits inside the inset Box, so toasts keep the same horizontal margins
            // as the page content.
            ToastManager()
        }
        // 各种弹窗和覆盖层，顺序决定堆叠

        SnackBarHost(topPadding = topPadding) // 贴在顶部的消息提示框

        // The match is by prefix, so a route that only adds arguments after a main route's text
        // still counts. For example, a main route "home" matches "home?tab=1".
        val shouldShow = currentRoute != null && mainRoutes.any { currentRoute.startsWith(it.route) }

        // The offset lambda returns the bar's full height, so a bar 80dp tall starts 80dp below
        // its resting place and slides up over 300 ms.
        val enterTransition = slideInVertically(
            initialOffsetY = { it }, // 从屏幕底部滑入
            animationSpec = tween(300)
        )
        
        // Mirrors the enter transition: the bar moves down by its full height before it
        // disappears.
        val exitTransition = slideOutVertically(
            targetOffsetY = { it }, // 向屏幕底部滑出
            animationSpec = tween(300)
        )

        // 底部导航栏 - 基于当前路由显示/隐藏
        AnimatedVisibility(
            visible = shouldShow,
            modifier = Modifier.align(Alignment.BottomCenter),
            enter = enterTransition,
            exit = exitTransition
        ) {
            // The AnimatedVisibility content lambda supplies the AnimatedVisibilityScope receiver
            // this extension requires.
            MainScreenBottomNavContent(navController, bottomPadding)
        }
        // 升级提示
        UpdateDialog()
        // 欧加和国内的权限说明
        if (!EnvironmentConfig.isOversea()) {
            // Both explanation dialogs are composed only when not in the overseas environment, and
            // each shows only while its SharedViewModel flag is set.
            PermissionExplanationDialog(
                title = "媒体访问权限使用说明",
                description = "哈基米APP需要获取您的授权访问相册，以实现以下功能：\n" +
                        "1. 选择相册中的图片/视频（用于发布动态、内容创作、设置头像与背景等场景）\n" +
                        "2. 保存创作内容至设备相册\n" +
                        "授权后您可随时在设置中管理权限；若不授权，仅影响相关功能使用，其他服务仍可正常操作\n" +
                        "请您确保所上传图片已获得本人授权同意",
                visible = sharedViewModel.showGalleryPermissionExplanation
            )

            // Same layout as the gallery dialog, but driven by the camera flag.
            PermissionExplanationDialog(
                title = "相机访问权限使用说明",
                description = "哈基米APP需要获取您的授权访问相机，以实现以下功能：\n" +
                        "1. 拍摄照片或视频（用于发布动态、内容创作等场景）\n" +
                        "2. 修改个人头像/背景图\n" +
                        "授权后您可随时在设置中管理权限；若不授权，仅影响相关功能使用，其他服务仍可正常操作\n" +
                        "请您确保所拍摄照片已获得本人授权同意",
                visible = sharedViewModel.showCameraPermissionExplanation
            )

            // 加入微信群
            JoinWechatGroupDialog()

            // Oppo系统相册隐私权限使用说明
            OppoMediaPrivacyDialog()

        }
        // 输入邀请码的弹窗
        InviteCodeDialog()
        // 分享完成内容参加活动的任务提示
        ShareActivityTaskDialog()

        // 图片预览弹窗
        ImagePreviewDialog(navController)
        // 官方素材库树形结构弹窗（全局覆盖层）
        MaterialTreeDialog(sharedViewModel)
        // 魔法出图提交式过渡提示
        AppBarGeneratingToast(shouldShow)
        // AI 生成任务的提示与结果弹窗（生成中提示、生成完成/失败结果）
        GenerateTaskDialogManager()

        // 签到弹窗
        CheckInDialogV2()
        // 签到完成后的祝贺弹窗
        CongratulationDialogV2()

        // 完善个人资料底部弹窗
        CompleteProfileBottomSheet(
                visible = dialogViewModel.completeProfileDialogVisible,
                onDismiss = {
                    dialogViewModel.popNext()
                },
                navController = navController
            )

        // Declared after the profile sheet, so system messages draw over it when both are visible.
        SystemMessageDialog(navController = navController)

        // 新手教程浮层（推荐页为新用户弹出 TUTORIAL_DIALOG 后显示）
        TutorialLauncher(topPadding, sharedViewModel, navController)

        // As the last child of the outer Box, this dialog draws above every other overlay declared
        // here.
        CommonDialog()
    }
}
