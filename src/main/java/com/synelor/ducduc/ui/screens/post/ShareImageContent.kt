/*
 * Builds the share bottom sheet for one post element and wires each sheet action (share, save
 * artwork, save poster, edit, dislike, delete, report) to view-model calls launched on the
 * composable's coroutine scope. BasePostViewModel owns whether the sheet is shown and the media
 * source that decides if save options appear. SharedViewModel supplies the signed-in user, invite
 * data, repository and toasts. Closing paths first run a suspend step on the ModalBottomSheetState
 * and clear the view model's visibility flag only if the sheet is then hidden. A local copy of the
 * post holds the dislike flag, so the sheet reflects a block toggle without a reload.
 */
package com.synelor.ducduc.ui.screens.post

import android.app.Activity
import android.util.Log
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.DEFAULT_SHARE_PLATFORMS
import com.synelor.ducduc.R
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.response.GenerateTaskStatus
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.track.ReportDeleteUpdate
import com.synelor.ducduc.track.ReportSaveArtwork
import com.synelor.ducduc.track.ReportSavePoster
import com.synelor.ducduc.ui.BasePostViewModel
import com.synelor.ducduc.ui.ContentUpdateInfo
import com.synelor.ducduc.ui.LocalIsOversea
import com.synelor.ducduc.ui.LocalNavigationBarHeight
import com.synelor.ducduc.ui.LocalStatusBarHeight
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.PostAction
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.sheets.SharePlatform
import com.synelor.ducduc.ui.components.sheets.ShareSheet
import com.synelor.ducduc.ui.screens.magicpublish.dialog.GenerateTaskViewModel
import com.synelor.ducduc.utils.isVideo
import com.synelor.ducduc.utils.saveBitmapToGallery
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Most actions do nothing when post is null, though sharing still runs with a null post, and the
 * sheet's save buttons are dropped for video content.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ShareImageContent(
    navController: NavController,
    viewModel: BasePostViewModel,
    post: PostModel?,
    element: PostElement,
    mutationViewModel: MutationViewModel,
    sharedViewModel: SharedViewModel,
    generateTaskViewModel: GenerateTaskViewModel = hiltViewModel()
) {
    // Jobs launched from this scope are cancelled when the composable leaves composition, so a
    // delete or share in progress stops if the screen goes away.
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    val isOversea = LocalIsOversea.current
    // Seeded once from the first post passed in; only handleDislike writes to it, and isDislike
    // reads it so a block toggle shows at once.
    val postState = remember { mutableStateOf(post) }


    // 保存艺术图(原图)的操作
    val onSaveArtwork: () -> Unit = remember {
        {
            // Elapsed view time is reported in seconds as a float, e.g. 4500 ms since
            // viewStartTimestamp gives 4.5F, before the save job starts.
            post?.let {
                // 记录保存作品的上报
                ReportSaveArtwork((System.currentTimeMillis() - viewModel.viewStartTimestamp) / 1000F, it)

                coroutineScope.launch {
                    handleSaveArtwork(it, context, sharedViewModel, isOversea)
                }
            }
        }
    }

    // 保存海报的操作
    val onSavePoster: () -> Unit = remember {
        {
            // The poster report carries the invitation code, null when inviteInfo is missing, plus
            // the same seconds-since-view-start figure.
            post?.let {
                // 记录保存海报的上报
                val invitesInfo = sharedViewModel.inviteInfo
                ReportSavePoster(
                    invitesInfo?.invitationCode,
                    (System.currentTimeMillis() - viewModel.viewStartTimestamp) / 1000F,
                    it
                )

                // The save request starts in a child async so it runs while the poster bitmap is
                // built and written. The success toast appears once the gallery write ends, and
                // await then keeps this job open until the request finishes. An exception in
                // bitmap creation or gallery saving skips the success toast and shows the failure
                // toast instead.
                coroutineScope.launch {
                    try {
                        // 使用 async 来并行处理调用 API 和生成位图的操作
                        val saveDeferred = async { saveArtworkDeferred(sharedViewModel, it) }

                        // 生成位图和保存海报的操作
                        val posterBitmap = createPosterBitmapV2(
                            context = context,
                            post = it,
                            element = element,
                            npcName = sharedViewModel.inviteInfo?.npc?.profile?.userName,
                            inviteCode = sharedViewModel.inviteInfo?.invitationCode,
                            refreshTime = sharedViewModel.inviteInfo?.conjureRefreshTime,
                            inviteAddConjureNumber = sharedViewModel.inviteInfo?.inviteAddConjureNumber
                        )
                        saveBitmapToGallery(context, posterBitmap, "poster")
                        sharedViewModel.toast(R.string.save_picture_success)

                        // 等待保存请求完成
                        saveDeferred.await()

                    } catch (e: Exception) {
                        Log.e("PostDetailScreen", "显示海报失败" + e.message, e)
                        sharedViewModel.toast(R.string.save_picture_failure)
                    }
                }
            }
        }
    }

    // A null source counts as non-video, so save artwork and save poster stay offered.
    val currentShareContentMediaSource = viewModel.currentShareContentMediaSource

    // 控制是否显示分享 Sheet 的状态，直接从 viewModel 获取
    val currentIsShareSheetVisible = viewModel.isShareSheetVisible

    // 初始状态：隐藏的
    val bottomSheetState = rememberModalBottomSheetState()

    // 关闭ShareSheet
    val onDismiss: () -> DisposableHandle = remember(bottomSheetState) {
        {
            // The visibility flag is cleared in invokeOnCompletion, which also runs if the job is
            // cancelled, and only when the sheet state reports hidden, so an interrupted close
            // leaves the flag untouched.
            coroutineScope.launch {
                handleDismiss(bottomSheetState) // 等待动画完成
            }.invokeOnCompletion {
                if (!bottomSheetState.isVisible) {
                    viewModel.hideShareSheet()
                }
            }
        }
    }

    // 确定分享类型
    val isVideoContent = currentShareContentMediaSource != null && isVideo(currentShareContentMediaSource)

    // 编辑帖子操作
    val onEditPost: () -> Unit = remember {
        {
            // Same close-then-check pattern as onDismiss; the edit flow only starts when a post
            // exists and the sheet really closed. On success the callback pushes the new content
            // both into this view model via updatePostContentUpdate and into mutationViewModel,
            // keyed by uid. The task result is pre-filled as a success carrying the post's current
            // content and localized title and messages.
            coroutineScope.launch {
                handleEditPost(bottomSheetState)
            }.invokeOnCompletion {
                if (post != null && !bottomSheetState.isVisible) {
                    viewModel.hideShareSheet()
                    // 设置任务生成成功回调（避免在生成任务前设置）
                    generateTaskViewModel.onSuccessCallback = { uid, _, content ->
                        viewModel.updatePostContentUpdate(uid, ContentUpdateInfo(uid, content))

                        // 同时记录到 mutationViewModel
                        mutationViewModel.recordPostContentUpdate(uid, content)
                    }

                    // 设置生成任务的状态
                    generateTaskViewModel.generatedTaskResult = (
                        GenerateTaskStatus(
                            success = true,
                            uid = post.uid,
                            post = post,
                            content = post.content,
                            titleText = context.getString(R.string.edit_post_title),
                            successText = context.getString(R.string.content_update_success),
                            failureText = context.getString(R.string.content_update_failure)
                        )
                    )
                }
            }
        }
    }

    val currentOnDelete: () -> Unit = {
        if (post != null) {
            // Duration is the time since the post's timestamp divided by 1000, reported before any
            // delete attempt, even when the post has no uid.
            val duration = (System.currentTimeMillis() - post.timestamp) / 1000
            ReportDeleteUpdate(post, duration)
        }
        post?.let {
            // Without a uid nothing is deleted and the sheet stays open.
            val uid = it.uid ?: return@let
            coroutineScope.launch {
                val success = sharedViewModel.postsRepository.deletePostNew(uid)
                if (success) {
                    // 记录删除操作
                    mutationViewModel.recordPostAction(uid, PostAction.DELETE_POST)
                    // On success the action is recorded, the screen pops back, then the toast
                    // shows.
                    navController.navigateUp()
                    sharedViewModel.toast(R.string.delete_success)
                } else {
                    sharedViewModel.toast(R.string.delete_failure)
                }
                // Called on both outcomes, so the sheet also closes after a failed delete.
                onDismiss()
            }
        }
    }

    // 处理分享到特定平台的操作
    val onSharePlatform: (String, SharePlatform) -> Unit = { shareType, platform ->
        coroutineScope.launch {
            // 分享操作成功、失败后不再自动收起分享 Sheet
            viewModel.shareImageToPlatform(
                shareType, coroutineScope, context,
                sharedViewModel.componentActivity as Activity, post,
                element, sharedViewModel = sharedViewModel
            )
            // Runs after shareImageToPlatform returns, whatever it did, so a share is recorded for
            // every attempt that has a post.
            post?.let {
                // 记录分享
                sharedViewModel.sharePost(it.uid)
            }
        }
    }

    // 切换不喜欢该作者的状态
    val onDislike: (Boolean) -> Unit = { dislike ->
        coroutineScope.launch {
            // Passes postState rather than post, so a successful toggle updates isBlocked on the
            // next composition.
            handleDislike(postState, viewModel, dislike, sharedViewModel)
        }
    }

    // 举报帖子
    val onReport: () -> Unit = {
        if (post != null) {
            coroutineScope.launch {
                val success = viewModel.tipOffPost(post.uid, "post")
                // The result is compared with true, so anything else, null included, gives the
                // failure toast.
                if (success == true) {
                    sharedViewModel.toast(R.string.report_success)
                } else {
                    sharedViewModel.toast(R.string.report_failure)
                }
            }
        }
    }

    // 判断是否为当前登录用户的帖子
    val currentIsOwnPost = sharedViewModel.me?.userId == post?.userInfo?.userId

    // 判断当前用户是否为管理员
    val isAdmin = sharedViewModel.me?.admin
    // Read from postState, not post, so it follows local block toggles.
    val isDislike = postState.value?.userInfo?.dislike == true

    // 获取当前帖子是否是 NPC 的，用来判断当前登录用户是否显示编辑按钮
    val isAuthorNpc = post?.authorNpc

    // 只提供 NPC 作者的帖子才可以编辑，不是 NPC 的都是编辑不了的，都不给这个入口
    val currentOnEdit = if (isAuthorNpc != null) onEditPost else null

    // 计算可用的屏幕高度
    val config = LocalConfiguration.current
    val navigationBarHeight = LocalNavigationBarHeight.current
    val statusBarHeight = LocalStatusBarHeight.current

    val screenHeight = with(LocalDensity.current) {
        (config.screenHeightDp.dp - navigationBarHeight - statusBarHeight).toPx()
    }

    val screenHeightState = remember {
        mutableFloatStateOf(0.5F)
    }

    // 分享弹窗
    ShareSheet(
        bottomSheetState,
        currentIsShareSheetVisible,
        currentIsOwnPost,
        isAdmin,
        DEFAULT_SHARE_PLATFORMS,
        onSharePlatform,
        if (isVideoContent) null else onSaveArtwork,
        if (isVideoContent) null else onSavePoster,
        currentOnEdit,
        onDislike,
        onDeleteClick = currentOnDelete,
        onDismiss = { onDismiss() },
        onReportClick = onReport,
        isBlocked = isDislike
    )
}

// 异步保存帖子
private suspend fun saveArtworkDeferred(sharedViewModel: SharedViewModel, post: PostModel): Boolean {
    // Wraps savePost so onSavePoster can run it in async beside poster generation; the Boolean
    // comes straight from savePost.
    return sharedViewModel.savePost(post.uid)
}

/** 屏蔽 / 取消屏蔽作者，成功后更新本地的帖子状态 */
private suspend fun handleDislike(
    postState: MutableState<PostModel?>,
    viewModel: BasePostViewModel,
    dislike: Boolean,
    sharedViewModel: SharedViewModel
) {
    // No-op when there is no post.
    val post = postState.value ?: return
    // The local copy changes only after dislikeUser reports success. For example, dislike = true
    // succeeding sets userInfo.dislike to true, the sheet gets isBlocked = true and the block
    // toast shows. On failure the state stays as it was and a generic failure toast appears.
    if (viewModel.dislikeUser(post.userInfo.userId, dislike)) {
        postState.value = post.copy(userInfo = post.userInfo.copy(dislike = dislike))
        sharedViewModel.toast(if (dislike) R.string.block else R.string.cancel_block)
    } else {
        sharedViewModel.toast(R.string.operation_failed)
    }
}
