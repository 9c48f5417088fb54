package com.synelor.ducduc.ui.screens.publish

import android.content.Context

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.text.font.FontWeight
import androidx.navigation.NavController

import com.synelor.ducduc.R
import com.synelor.ducduc.SceneToShowPostElement
import com.synelor.ducduc.ui.LocalNavigationBarHeight
import com.synelor.ducduc.ui.NavigateViewModel
import com.synelor.ducduc.ui.NavigationItem
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.publish.community.PublishPostCircleBar
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.ui.theme.textMainColor
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator
import com.synelor.ducduc.utils.navigateSafely

import kotlinx.coroutines.CoroutineScope

/**
 * Holds no state of its own; every MutableState is owned by the caller and shared with the bars
 * below, so a change here is seen by them too.
 */
internal class PublishPostScreen11(
    private val navController: NavController,
    private val sharedViewModel: SharedViewModel,
    private val context: Context,
    private val postViewModel: PublishPostViewModel,
    private val coroutineScope: CoroutineScope,
    private val navigateViewModel: NavigateViewModel,
    private val isPublishing: MutableState<Boolean>,
    private val content: MutableState<String>,
    private val showDeleteDialog: MutableState<Boolean>,
    private val toastMessage: MutableState<String>
) {
    @Composable
    operator fun invoke(commonLayoutScope: BoxScope) {
        // This sits in the composable body, so it runs on every recomposition, not only when the
        // screen first appears.
        GlobalNavigator.updateSceneToShowPostElement(SceneToShowPostElement.PublishPost)
        // 页面总容器
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFFFAFAFA))
                .padding(
                    top = com.synelor.ducduc.ui.LocalStatusBarHeight.current.value.dp,
                    bottom = LocalNavigationBarHeight.current.value.dp
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 顶部标题区
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp)
                    .padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Image(
                    painter = painterResource(com.synelor.ducduc.R.drawable.ic_top_back),
                    contentDescription = stringResource(com.synelor.ducduc.R.string.go_back),
                    modifier = Modifier
                        .size(34.dp)
                        .clickable(
                            onClick = remember(
                                sharedViewModel,
                                context,
                                postViewModel,
                                navController,
                            ) {
                                {
                                    handleBackClick(
                                        sharedViewModel = sharedViewModel,
                                        context = context,
                                        navController = navController,
                                        isPublishing = isPublishing,
                                        content = content,
                                        postViewModel = postViewModel,
                                        showDeleteDialog = showDeleteDialog,
                                    )
                                }
                            }
                        )
                )
                Text(
                    text = stringResource(R.string.post),
                    color = textDefaultColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = sourceHanMedium
                )
                // Clicking is disabled while a publish is running, so the same content cannot be
                // submitted twice.
                Box(
                    modifier = Modifier
                        .clip(shape = RoundedCornerShape(24.dp))
                        .background(color = Color(0xFFC5FF00))
                        .padding(horizontal = 18.dp)
                        .height(34.dp)
                        .noEffectClickable(
                            enabled = !isPublishing.value,
                            onClick = remember(
                                sharedViewModel,
                                coroutineScope,
                                context,
                                postViewModel,
                                navController,
                                navigateViewModel,
                            ) {
                                {
                                    // isDraft = false makes this button publish, not save a draft.
                                    publishOrDraftContent(
                                        sharedViewModel = sharedViewModel,
                                        coroutineScope = coroutineScope,
                                        context = context,
                                        isPublishing = isPublishing,
                                        navController = navController,
                                        viewModel = postViewModel,
                                        toastMessage = toastMessage,
                                        content = content,
                                        navigateViewModel = navigateViewModel,
                                        isDraft = false
                                    )
                                }
                            }
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    // The label follows isPublishing, so it shows the posting text until the flag
                    // is cleared.
                    Text(
                        text = if (isPublishing.value) stringResource(R.string.go_posting) else stringResource(R.string.post_new),
                        color = textMainColor,
                        fontSize = 14.sp,
                        fontFamily = sourceHanMedium
                    )
                }
            }

            // 分割线
            HorizontalDivider(
                thickness = 0.5.dp,
                color = Color(0x19101010)
            )

            PublishPostCircleBar(
                navController = navController
            )

            // Because of weight(1f), maxHeight is the height left below the header, the divider
            // and the circle bar, and it is passed on as windowHeight.
            BoxWithConstraints(
                modifier = Modifier
                    .fillMaxSize()
                    .weight(1f),
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                ) {
                    PostCommentBottomBar(
                        coroutineScope = coroutineScope,
                        content = content,
                        windowHeight = this@BoxWithConstraints.maxHeight,
                        context = context,
                        sharedViewModel = sharedViewModel,
                        viewModel = postViewModel,
                        navController = navController,
                        isPublishing = isPublishing,
                        toastMessage = toastMessage
                    )
                }
            }
        }
    }

    /**
     * The back press has three outcomes: it is blocked while publishing, it leaves at once when
     * nothing was entered, and otherwise it asks through the delete dialog.
     */
    private fun handleBackClick(
        sharedViewModel: SharedViewModel,
        context: Context,
        navController: NavController,
        isPublishing: MutableState<Boolean>,
        content: MutableState<String>,
        postViewModel: PublishPostViewModel,
        showDeleteDialog: MutableState<Boolean>,
    ) {
        // The order of the branches matters. The publishing check comes first, so a running
        // publish never reaches the clearing or the dialog.
        when {
            isPublishing.value -> {
                // Only a toast is shown here; the screen stays open and no state changes.
                sharedViewModel.toast(context.getString(com.synelor.ducduc.R.string.go_posting))
            }

            // Leaving without a prompt needs both empty text and no selected images. Text alone,
            // or images alone, still opens the dialog.
            content.value.isEmpty() && PublishPostManager.currentPublishImageList.isEmpty() -> {
                // State is cleared before navigating, so nothing entered here is left in the view
                // model or the field for the next visit.
                clearPageState(
                    sharedViewModel = sharedViewModel,
                    viewModel = postViewModel,
                    context = context,
                    content = content
                )
                // The current entry is popped first, then the Recommend route is opened with the
                // "POST_PUBLISH" argument.
                navController.popBackStack()
                navController.navigateSafely(
                    NavigationItem.Recommend.route,
                    "POST_PUBLISH"
                )
            }

            else -> {
                // 显示删除对话框
                showDeleteDialog.value = true
            }
        }

    }

}

/**
 * 发布页正文区：文字输入、话题栏、已选图片和添加入口组成的网格（[PublishPostScreenGridContent]），
 * 高度为标题栏与圈子栏之下剩余的 [windowHeight]。
 */
@Composable
private fun PostCommentBottomBar(
    coroutineScope: CoroutineScope,
    content: MutableState<String>,
    windowHeight: Dp,
    context: Context,
    sharedViewModel: SharedViewModel,
    viewModel: PublishPostViewModel,
    navController: NavController,
    isPublishing: MutableState<Boolean>,
    toastMessage: MutableState<String>
) {
    val gridContent = remember(context, sharedViewModel, navController, viewModel, coroutineScope) {
        PublishPostScreenGridContent(
            context, sharedViewModel, navController, viewModel, coroutineScope, content, isPublishing, toastMessage
        )
    }
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxWidth()
            .height(windowHeight)
    ) {
        gridContent(this)
    }
}
