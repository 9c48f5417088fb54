/*
 * Lays out the post-detail comment input as a full-screen box holding a dimming scrim, an image
 * preview strip, the input bar and an optional AI panel stacked at the bottom. Panel visibility
 * lives in three local states seeded from SharedViewModel. They are resynced whenever the shared
 * trigger flow emits a new value, and cleared when the soft keyboard appears. Tapping the scrim or
 * the preview clears comment state in PostDetailViewModel, hides the keyboard and closes the
 * panels. The input bar reports AI and image toggles back through callbacks.
 */
package com.synelor.ducduc.ui.screens.post.input

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.track.EnterCreationPageType
import com.synelor.ducduc.track.ReportEnterCreationPage
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.post.detail.PostDetailViewModel
import com.synelor.ducduc.ui.screens.post.input.preview.CommentImagePreviewer

@Composable
fun CommentBarWithPanel(
    navController: NavController,
    viewModel: PostDetailViewModel,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    post: PostModel
) {
    // Read only inside the trigger effect; a change of this flag alone does not restart that
    // effect, only a new trigger value does.
    val showPostDetailRemixPanelState = sharedViewModel.showPostDetailRemixPanel.collectAsState()
    val triggerState = sharedViewModel.showPostDetailRemixPanelTrigger.collectAsState()
    // 输入面板是否可见
    val isAIPanelShow = remember { mutableStateOf(sharedViewModel.isShowPostDetailRemixPanel) }
    // Every shown write sets this together with isAIPanelShow; it drives the bar's AI selection
    // state.
    val isAiImageBtnSelected = remember { mutableStateOf(sharedViewModel.isShowPostDetailRemixPanel) }
    // Switches the panel to remix mode; set only when the trigger effect consumes a pending post
    // element, and cleared by closeAIPanels.
    var isPostElementSelected = remember { mutableStateOf(sharedViewModel.showPostDetailRemixPostElement != null) }

    // 软键盘控制
    val keyboardController = LocalSoftwareKeyboardController.current
    // 优化键盘可见性检测
    val density = LocalDensity.current
    val ime = WindowInsets.ime

    val isKeyboardVisible by remember {
        // Recomposes only when the IME bottom inset crosses zero, not on every frame of the
        // inset's height animation.
        derivedStateOf { ime.getBottom(density) > 0 }
    }

    // 处理隐藏键盘的回调
    val hideKeyboard = remember(keyboardController) {
        { keyboardController?.hide() }
    }

    // 处理显示键盘的回调
    val showKeyboard = remember(keyboardController) {
        { keyboardController?.show() }
    }

    // 关闭所有输入面板
    val closeAIPanels = remember {
        {
            isAIPanelShow.value = false
            isAiImageBtnSelected.value = false
            isPostElementSelected.value = false
        }
    }
    // 隐藏键盘并关闭所有输入面板
    val hideAndClose = remember(hideKeyboard) {
        {
            hideKeyboard()
            closeAIPanels()
        }
    }

    // 处理点击评论栏空白处的回调
    val onDismiss = remember(viewModel, hideAndClose) {
        {
            // Clears the view model's comment state, then hides the keyboard and resets all three
            // panel flags.
            viewModel.clearCommentState()
            hideAndClose()
            closeAIPanels()
        }
    }

    // 防止事件穿透的空回调
    val onEmptyClick = remember { { } }

    // 监听面板触发事件
    LaunchedEffect(triggerState.value) {
        // 当有新事件时，同步面板显示状态，并处理待选中的帖子元素
        isAIPanelShow.value = showPostDetailRemixPanelState.value
        // Both panel flags copy the shared flag. A pending post element, if any, is passed to the
        // view model and then reset in SharedViewModel so a later trigger does not apply it again.
        isAiImageBtnSelected.value = showPostDetailRemixPanelState.value
        sharedViewModel.showPostDetailRemixPostElement?.let {
            viewModel.updateAiMagicPostElement(it)
            isPostElementSelected.value = true
            sharedViewModel.resetShowPostDetailRemixPostElement()
        }
    }

    // 软键盘打开时关闭所有面板
    LaunchedEffect(isKeyboardVisible) {
        // Skipped while the material input bar is visible, so the panels stay as they are.
        // Otherwise the keyboard opening closes every panel and restores the input bar through the
        // view model.
        if (isKeyboardVisible && !sharedViewModel.materialInputBarVisible) {
            //如果展开面板，则关闭面板
            closeAIPanels()
            // 恢复输入栏可见
            viewModel.retoreInputBarWhenCommentClick()
        }
    }

     // AI面板点击处理
     val onAIPanelToggle: (Boolean) -> Unit = remember(hideKeyboard) {
         {
             isAIPanelShow.value = it
             isAiImageBtnSelected.value = it
             // Only opening hides the keyboard and reports a BRAINSTORM_BUTTON creation-page
             // entry; closing just clears both flags.
             if (it) {
                 hideKeyboard()
                 ReportEnterCreationPage(EnterCreationPageType.BRAINSTORM_BUTTON)
             }
         }
     }

     // 图片选择处理
     val onImageToggle: (Boolean) -> Unit = remember(hideAndClose) {
         {
             // Only true acts, hiding the keyboard and closing all panels; false is ignored.
             if (it) {
                 hideAndClose()
             }
         }
     }

    // 使用Box作为整体容器
    Box(modifier = Modifier.fillMaxSize()) {
        // 首先显示全屏半透明层来检测点击
        // 当键盘可见或面板展开时才添加遮罩层
        if (isKeyboardVisible || isAIPanelShow.value) {
            // Drawn first in the Box, so it sits beneath the input column and only taps outside
            // that column dismiss. It exists only while the keyboard or AI panel is up.
            val backgroundColor = Color.Black.copy(alpha = 0.2f)
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .noEffectClickable {
                        onDismiss()
                    }
                    .background(backgroundColor)
            )
        }

        // 输入区域容器
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .wrapContentHeight()
                .fillMaxWidth()
                .noEffectClickable {
                    // 空操作，阻止事件穿透
                    onEmptyClick()
                },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Gets its own dismiss click, so taps on the preview act like scrim taps instead of
            // hitting the column's empty handler.
            CommentImagePreviewer(
                sharedViewModel,
                viewModel,
                post,
                Modifier.noEffectClickable {
                    onDismiss()
                })

            // imePadding lifts this white column above the keyboard, and navigationBarsPadding
            // keeps it clear of the system navigation bar.
            Column(
                modifier = Modifier
                    .wrapContentHeight()
                    .fillMaxWidth()
                    .background(Color.White)
                    .imePadding()
                    .navigationBarsPadding(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // 输入栏
                AIInputBar(
                    viewModel,
                    sharedViewModel,
                    onAIPanelShowListener = onAIPanelToggle,
                    onCommentCommitListener = onImageToggle,
                    isAISelected = isAiImageBtnSelected.value
                )

                // AI辅助面板
                if (isAIPanelShow.value) {
                    // Remix mode follows whether the trigger effect selected a post element.
                    AIInputPanel(
                        navController,
                        viewModel,
                        sharedViewModel,
                        isRemixMode = isPostElementSelected.value
                    )
                }
            }
        }
    }
}
