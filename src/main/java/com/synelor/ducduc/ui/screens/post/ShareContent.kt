/*
 * Builds the share bottom sheet for the post or user currently held by BasePostViewModel and wires
 * each sheet action to a suspend helper launched on the composable's coroutine scope. Every action
 * reads currSharePost, currShareUser or currentShareContentMediaSource when it fires, so a null
 * value turns the action into a no-op. Saving a poster, artwork or video writes to the system
 * gallery and then records the save through SharedViewModel.savePost. Circle actions, editing and
 * dismissal animate the sheet hidden first and only then update view model state, using job
 * completion handlers to keep that order.
 */
package com.synelor.ducduc.ui.screens.post

import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log

import androidx.compose.material3.SheetState

import com.synelor.ducduc.R
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.ui.BasePostViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.utils.saveBitmapToGallery

import androidx.core.graphics.drawable.toBitmap
import coil.imageLoader
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.synelor.ducduc.ui.PostAction
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.async
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.DEFAULT_SHARE_PLATFORMS
import com.synelor.ducduc.network.model.UserModel
import com.synelor.ducduc.network.model.getRatio
import com.synelor.ducduc.network.response.GenerateTaskStatus
import com.synelor.ducduc.track.ReportDeleteUpdate
import com.synelor.ducduc.track.ReportSaveArtwork
import com.synelor.ducduc.track.ReportSavePoster
import com.synelor.ducduc.ui.ContentUpdateInfo
import com.synelor.ducduc.ui.LocalIsOversea
import com.synelor.ducduc.ui.LocalNavigationBarHeight
import com.synelor.ducduc.ui.LocalStatusBarHeight
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.NavigateViewModel
import com.synelor.ducduc.ui.components.sheets.SharePlatform
import com.synelor.ducduc.ui.components.sheets.ShareSheet
import com.synelor.ducduc.ui.screens.magicpublish.dialog.GenerateTaskViewModel
import com.synelor.ducduc.urlPrefix
import kotlin.math.roundToInt
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.launch

/**
 * Runs inside the caller's launched coroutine so the async save below is its child; any exception
 * from building or storing the poster is caught and turned into a failure toast.
 */
internal suspend fun CoroutineScope.handleSavePoster(
    sharedViewModel: SharedViewModel,
    context: Context,
    post: PostModel
) {
    try {
        // Saves the post concurrently while the poster is rendered and stored.
        val updateDeferred = async { saveDeferred(sharedViewModel, post) }
        // Each invite field is read null-safely, so a missing inviteInfo passes nulls to the
        // poster builder rather than failing.
        val userName = sharedViewModel.inviteInfo?.npc?.profile?.userName
        val conjureRefreshTime = sharedViewModel.inviteInfo?.conjureRefreshTime
        val inviteAddConjureNumber = sharedViewModel.inviteInfo?.inviteAddConjureNumber
        val createPosterBitmapV2 =
            createPosterBitmapV2(
                context,
                post,
                npcName = userName,
                inviteCode = sharedViewModel.inviteInfo?.invitationCode,
                refreshTime = conjureRefreshTime,
                inviteAddConjureNumber = inviteAddConjureNumber
            )
        saveBitmapToGallery(context, createPosterBitmapV2, "poster")
        sharedViewModel.toast(R.string.save_picture_success)
        // The success toast is shown before this await, so the poster is already in the gallery
        // while the save request may still be running.
        updateDeferred.await()
    } catch (ex: Exception) {
        Log.e("PostDetailScreen", "显示海报失败" + ex.message, ex)
        sharedViewModel.toast(R.string.save_picture_failure)
    }
}

/**
 * Called by the poster, artwork and video paths; artwork and video call it only after a successful
 * gallery write, while the poster path runs it concurrently.
 */
private suspend fun saveDeferred(sharedViewModel: SharedViewModel, post: PostModel) =
    sharedViewModel.savePost(post.uid)

internal suspend fun postCircleFeature(
    it: Boolean,
    viewModel: BasePostViewModel,
    post: PostModel
): PostModel? {
    // A true value features the post; false unfeatures it. Null when the request fails.
    return if (!it) viewModel.postCircleUnFeature(post) else viewModel.postCircleFeature(post)
}

/**
 * hide() suspends until the sheet animation finishes, so the removal request starts only once the
 * sheet is closed.
 */
internal suspend fun postCircleRemove(
    shareSheetState: SheetState,
    viewModel: BasePostViewModel,
    post: PostModel
) {
    shareSheetState.hide()
    viewModel.postCircleRemove(post)
}

/**
 * Same order as postCircleRemove: close the sheet, then ask the view model to detach the post from
 * its topic.
 */
internal suspend fun postCircleUnrelated(
    shareSheetState: SheetState,
    viewModel: BasePostViewModel,
    post: PostModel
) {
    shareSheetState.hide()
    viewModel.postCircleUnrelated(post)
}

/**
 * Stateless apart from the sheet state and a remembered scale; all share data comes from the
 * passed view models and is re-read on each recomposition.
 */
@Composable
fun ShareContent(
    navController: NavController,
    viewModel: BasePostViewModel,
    mutationViewModel: MutationViewModel,
    sharedViewModel: SharedViewModel,
    generateTaskViewModel: GenerateTaskViewModel = hiltViewModel(),
    enabled: Boolean = true,
    navigateViewModel: NavigateViewModel = hiltViewModel(),
    onResult: ((Boolean, IPostModel) -> Unit)? = null,
) {
    // Jobs launched here are cancelled when ShareContent leaves composition, which also cancels
    // any in-flight save or delete.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val isOversea = LocalIsOversea.current

    val onSharePoster: () -> Unit = {
        viewModel.currSharePost?.let { shareContent ->
            val inviteCode = sharedViewModel.inviteInfo?.invitationCode
            // Seconds spent viewing, as a float: for example 4500 ms since viewStartTimestamp
            // gives 4.5.
            val duration = (System.currentTimeMillis() - viewModel.viewStartTimestamp) / 1000f
            ReportSavePoster(inviteCode, duration, shareContent)
            scope.launch {
                handleSavePoster(sharedViewModel, context, shareContent)
            }
        }
    }

    val onShareVideo: () -> Unit = {
        try {
            viewModel.currSharePost?.let { cp ->
                viewModel.currentShareContentMediaSource?.let { mediaSrc ->
                    sharedViewModel.toast(R.string.processing_video)
                    val mediaUrl = urlPrefix + mediaSrc
                    // The current millisecond time makes repeated saves produce distinct display
                    // names.
                    val name = "ducduc_share_video_${System.currentTimeMillis()}"
                    scope.launch {
                        handleSaveVideo(
                            context, mediaUrl, cp, name, sharedViewModel
                        )
                    }
                }
            }
        } catch (e: Exception) {
            sharedViewModel.toast(R.string.save_picture_failure)
        }
    }

    val onShareArtwork: () -> Unit = {
        viewModel.currSharePost?.let { shareContent ->
            ReportSaveArtwork(
                timeConsumed = (System.currentTimeMillis() - viewModel.viewStartTimestamp) / 1000f,
                post = shareContent
            )
            scope.launch {
                // 保存原图
                handleSaveArtwork(shareContent, context, sharedViewModel, isOversea)
            }
        }
    }

    val sheetState = rememberModalBottomSheetState()

    // Clearing shareElement first means a later artwork save falls back to the post's own images.
    // The completion handler runs after the hide animation and calls hideShareSheet only if the
    // sheet really ended hidden, so an interrupted hide leaves view model state unchanged.
    fun dismissSheet(): DisposableHandle {
        sharedViewModel.shareElement = null
        return scope.launch {
            handleDismiss(sheetState)
        }.invokeOnCompletion {
            if (!sheetState.isVisible) {
                viewModel.hideShareSheet()
            }
        }
    }

    val onEditPost: () -> Unit = {
        viewModel.currSharePost?.let { shareContent ->
            scope.launch {
                // The sheet is closed first; the editing task dialog is set up only in the
                // completion handler once the sheet is no longer visible.
                handleEditPost(sheetState)
            }.invokeOnCompletion {
                if (!sheetState.isVisible) {
                    viewModel.hideShareSheet()
                    // The success callback is assigned before generatedTaskResult, whose isVisible
                    // = true presents the edit task; on success the new content is stored in this
                    // view model and recorded in mutationViewModel.
                    generateTaskViewModel.onSuccessCallback = { uid, _, contentJson ->
                        viewModel.updatePostContentUpdate(uid, ContentUpdateInfo(uid, contentJson))
                        mutationViewModel.recordPostContentUpdate(uid, contentJson)
                    }
                    generateTaskViewModel.generatedTaskResult = (
                        GenerateTaskStatus(
                            isVisible = true,
                            postUid = shareContent.uid,
                            title = context.getString(R.string.edit_post_title),
                            successMsg = context.getString(R.string.content_update_success),
                            failureMsg = context.getString(R.string.content_update_failure),
                            post = shareContent,
                            content = shareContent.content,
                        )
                    )
                }
            }
        }
    }

    // The user the sheet acts on: the post's author by default, replaced by currShareUser when the
    // share type is "user". It drives the blocked state, isMe and updateDislike.
    var currShareUser: UserModel? = viewModel.currSharePost?.userInfo
    if (viewModel.currShareType == "user") {
        currShareUser = viewModel.currShareUser
    }

    val onRemoveFromTopicClick: () -> Unit = { ->
        viewModel.currSharePost?.let { cp ->
            scope.launch {
                // invokeOnCompletion fires on any completion, including failure or cancellation,
                // so dismissSheet runs even when the request did not succeed.
                postCircleUnrelated(sheetState, viewModel, cp)
            }.invokeOnCompletion {
                dismissSheet()
            }
        }
    }

    val onRemoveFromCircleClick: () -> Unit = {
        viewModel.currSharePost?.let { cp ->
            scope.launch {
                postCircleRemove(sheetState, viewModel, cp)
            }.invokeOnCompletion {
                dismissSheet()
            }
        }
    }

    val onFeaturedClick: (Boolean) -> Unit = { feature ->
        viewModel.currSharePost?.let { cp ->
            scope.launch {
                // A null result means the request failed, so no toast is shown; otherwise false
                // reports de_demon_success and true reports highlighted_success.
                if (postCircleFeature(feature, viewModel, cp) == null) return@launch
                if (!feature) {
                    sharedViewModel.toast(R.string.de_demon_success)
                } else {
                    sharedViewModel.toast(R.string.highlighted_success)
                }
            }
        }
    }

    // Decides which save actions the sheet offers: video media gets only the send action, anything
    // else gets save-artwork and poster actions.
    val isVideo = viewModel.currentShareContentMediaSource?.let {
        com.synelor.ducduc.utils.isVideo(it)
    } ?: false

    // True only when the current user's id matches a manager of the post's circle; a missing
    // circle or manager list yields false.
    val isCircleManager = viewModel.currSharePost?.circle?.managers?.any {
        it.userId == sharedViewModel.me?.userId
    } == true

    // ShareSheet passes its postId (unset here) first; the platform's own id picks the channel.
    val onShareContent: (String, SharePlatform) -> Unit = { _: String, platform: SharePlatform ->
        val shareElement = sharedViewModel.shareElement
        scope.launch {
            // Runs on the composable's scope and is handed that same scope for any further work it
            // launches.
            shareCurrentContent(
                viewModel = viewModel,
                platformId = platform.id,
                coroutineScope = scope,
                context = context,
                sharedViewModel = sharedViewModel
            )
        }
    }

    val onDislikeClick: (Boolean) -> Unit = { dislike ->
        scope.launch {
            // currShareUser is the value captured at this composition, so the block applies to the
            // user shown when the sheet was built.
            updateDislike(currShareUser, viewModel, dislike, sharedViewModel)
        }
    }

    val onCopyLinkClick: () -> Unit = {
        scope.launch {
            copyShareLink(viewModel, sharedViewModel, context)
        }
    }

    // Reports how long the post existed, in whole seconds: for example 90500 ms since
    // post.timestamp gives 90.
    val onDeleteClick: () -> Unit = {
        viewModel.currSharePost?.let { post ->
            ReportDeleteUpdate(
                update = post,
                timeSurvived = (System.currentTimeMillis() - post.timestamp) / 1000
            )
        }

        viewModel.currSharePost?.uid?.let { postUid ->
            scope.launch {
                // The trailing lambda is onDone, which deleteSharePost calls after both success
                // and failure, so the sheet always closes.
                deleteSharePost(
                    sharedViewModel,
                    postUid,
                    mutationViewModel,
                    navigateViewModel,
                    onResult,
                    viewModel,
                    navController
                ) { ->
                    dismissSheet()
                }
            }
        }
    }

    val onDismissClick: () -> Unit = {
        dismissSheet()
    }

    val onHideClick: () -> Unit = {
        scope.launch {
            reportCurrentContent(viewModel, sharedViewModel)
        }
    }

    val dislike = currShareUser?.dislike == true
    var isMe = sharedViewModel.me?.userId == currShareUser?.userId
    val isAdmin = sharedViewModel.me?.admin

    val currShareType = viewModel.currShareType
    val isVisible = viewModel.isShareSheetVisible
    val isFeatured = viewModel.currSharePost?.circleFeatured ?: false
    // 根据帖子宽高比计算分享卡片的缩放比例（已排除状态栏和导航栏的高度）
    val density = LocalDensity.current
    val screenHeight = LocalConfiguration.current.screenHeightDp
    val bottomNavigationHeight = LocalNavigationBarHeight.current
    val topNavigationHeight = LocalStatusBarHeight.current
    val maxHeight = with(density) {
        (screenHeight.dp - bottomNavigationHeight - topNavigationHeight).toPx()
    }

    var scale by remember { mutableFloatStateOf(0.5f) }

    // scrollMaxHeight为底部弹窗的高度（235dp + 导航栏高度）
    val (scrollMaxHeight, middleSize) = remember {
        with(density) {
            val scrollMaxHeight = (235).dp.toPx() + bottomNavigationHeight.toPx()
            scrollMaxHeight to IntSize(0, scrollMaxHeight.roundToInt())
        }
    }

    val cardMaxWidth = LocalConfiguration.current.screenWidthDp
    LaunchedEffect(viewModel.currSharePost) {
        viewModel.currSharePost?.getRatio()?.let { ratio ->
            scale = with(density) {
                val cardMaxHeight = (cardMaxWidth * 288f / 392 / ratio + 82).dp.toPx()

                val heightCanUseForCard = (maxHeight - scrollMaxHeight - 65.dp.toPx()) * 0.9f

                heightCanUseForCard / cardMaxHeight
            }.coerceIn(0f, 1f)
        }
    }

    // Passing null for a callback is how entries are withheld: editing needs an authorNpc, topic
    // removal needs a circle, and circle removal and highlighting need isCircleManager.
    ShareSheet(
        sheetState = sheetState,
        visible = isVisible,
        isSelf = isMe,
        canDelete = isAdmin,
        platforms = DEFAULT_SHARE_PLATFORMS,
        onShareClick = onShareContent,
        onSaveClick = if (!isVideo) onShareArtwork else null,
        onExtraClick = if (isVideo) null else onSharePoster,
        onSendClick = if (isVideo) onShareVideo else null,
        onBlockClick = onDislikeClick,
        onCopyLink = onCopyLinkClick,
        onDeleteClick = onDeleteClick,
        onDismiss = onDismissClick,
        onOpenClick = if (viewModel.currSharePost?.authorNpc == null) null else onEditPost,
        onReportClick = onHideClick,
        isBlocked = dislike,
        type = currShareType ?: "post",
        inCircle = isCircleManager,
        isRecommended = isFeatured,
        onIrrelevantClick = if (viewModel.currSharePost?.circle != null) onRemoveFromTopicClick else null,
        onRemoveCircleClick = if (isCircleManager) onRemoveFromCircleClick else null,
        onHighlightClick = if (isCircleManager) onFeaturedClick else null
    )
}

/** 收起分享面板，挂起到动画结束 */
internal suspend fun handleDismiss(sheetState: SheetState) {
    sheetState.hide()
}

/** 编辑前先收起分享面板 */
internal suspend fun handleEditPost(sheetState: SheetState) {
    sheetState.hide()
}

/**
 * 保存原图：分享中的图片元素优先，否则用原始封面、封面或第一张图，下载后写入相册。
 */
internal suspend fun handleSaveArtwork(
    post: PostModel,
    context: Context,
    sharedViewModel: SharedViewModel,
    isOversea: Boolean
) {
    // A shared element's image is used only when non-empty; otherwise the first non-null of
    // originCover, cover and the first element's imageUrl is taken.
    val path = sharedViewModel.shareElement?.imageUrl?.takeIf { it.isNotEmpty() }
        ?: post.originCover ?: post.cover ?: post.elements?.firstOrNull()?.imageUrl
    if (path.isNullOrEmpty()) {
        sharedViewModel.toast(R.string.save_picture_failure)
        return
    }
    // Absolute addresses are used as-is; a relative path such as "img/a.png" becomes urlPrefix +
    // "img/a.png".
    val url = if (path.startsWith("http")) path else urlPrefix + path
    // Hardware bitmaps are disabled so the decoded drawable can be converted and its pixels
    // written out.
    val request = ImageRequest.Builder(context).data(url).allowHardware(false).build()
    // Any non-success result, such as a network or decode error, leaves bitmap null and leads to
    // the failure toast.
    val bitmap = (context.imageLoader.execute(request) as? SuccessResult)?.drawable?.toBitmap()
    // The gallery name prefix depends on isOversea; saved is null when the download failed or
    // saveBitmapToGallery returned null.
    val saved = bitmap?.let { saveBitmapToGallery(context, it, if (isOversea) "artwork" else "ducduc_artwork") }
    if (saved != null) {
        sharedViewModel.toast(R.string.save_picture_success)
        saveDeferred(sharedViewModel, post)
    } else {
        sharedViewModel.toast(R.string.save_picture_failure)
    }
}

/** 下载视频并写入系统相册的 Movies 目录 */
internal suspend fun handleSaveVideo(
    context: Context,
    mediaUrl: String,
    post: PostModel,
    name: String,
    sharedViewModel: SharedViewModel
) {
    // The MediaStore insert and the network copy block, so the whole step runs on the IO
    // dispatcher and returns a Boolean to the caller's context.
    val saved = withContext(Dispatchers.IO) {
        try {
            val values = ContentValues().apply {
                put(MediaStore.Video.Media.DISPLAY_NAME, "$name.mp4")
                put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
                // RELATIVE_PATH exists only from Android Q; on older versions the system chooses
                // where the video is stored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES)
                }
            }
            val resolver = context.contentResolver
            // A failed insert returns false before any row exists, so there is nothing to clean
            // up.
            val uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values) ?: return@withContext false
            // If the copy throws, the half-written row is deleted so no broken video remains, and
            // the exception goes on to the outer catch, which logs it and yields false.
            val copied = try {
                resolver.openOutputStream(uri)?.use { out ->
                    URL(mediaUrl).openStream().use { input -> input.copyTo(out) }
                    true
                } ?: false
            } catch (e: Exception) {
                resolver.delete(uri, null, null)
                throw e
            }
            // A null output stream leaves copied false; the empty row is removed here too.
            if (!copied) resolver.delete(uri, null, null)
            copied
        } catch (e: Exception) {
            Log.e("ShareContent", "保存视频失败", e)
            false
        }
    }
    if (saved) {
        sharedViewModel.toast(R.string.save_picture_success)
        saveDeferred(sharedViewModel, post)
    } else {
        sharedViewModel.toast(R.string.save_picture_failure)
    }
}

/** 屏蔽 / 取消屏蔽分享对象的作者，成功后同步到分享中的帖子 */
internal suspend fun updateDislike(
    user: UserModel?,
    viewModel: BasePostViewModel,
    dislike: Boolean,
    sharedViewModel: SharedViewModel
) {
    // With no user or user id there is nothing to block, so the call returns silently without a
    // toast.
    val userId = user?.userId ?: return
    if (viewModel.dislikeUser(userId, dislike)) {
        // Local copies are updated only where the user id matches, so the sheet's blocked state
        // follows the server result without a reload.
        viewModel.currSharePost?.takeIf { it.userInfo.userId == userId }?.let {
            viewModel.currSharePost = it.copy(userInfo = it.userInfo.copy(dislike = dislike))
        }
        viewModel.currShareUser?.takeIf { it.userId == userId }?.let {
            viewModel.currShareUser = it.copy(dislike = dislike)
        }
        sharedViewModel.toast(if (dislike) R.string.block else R.string.cancel_block)
    } else {
        sharedViewModel.toast(R.string.operation_failed)
    }
}

/**
 * 删除分享中的帖子。成功后记录删除、刷新各列表；有 onResult 时交给调用方移除，否则离开详情页。
 */
internal suspend fun deleteSharePost(
    sharedViewModel: SharedViewModel,
    postUid: String,
    mutationViewModel: MutationViewModel,
    navigateViewModel: NavigateViewModel,
    onResult: ((Boolean, IPostModel) -> Unit)?,
    viewModel: BasePostViewModel,
    navController: NavController,
    onDone: () -> Unit
) {
    // The delete request runs on the IO dispatcher; only its Boolean result decides which branch
    // follows.
    val success = withContext(Dispatchers.IO) { viewModel.postsRepository.deletePostNew(postUid) }
    if (success) {
        mutationViewModel.recordPostAction(postUid, PostAction.DELETE_POST)
        navigateViewModel.refreshAll()
        val post = viewModel.currSharePost
        // currSharePost is read after deletion; if it or onResult is null, the screen navigates up
        // instead of handing the post to the caller.
        if (onResult != null && post != null) onResult(true, post) else navController.navigateUp()
        sharedViewModel.toast(R.string.delete_success)
    } else {
        sharedViewModel.toast(R.string.delete_failure)
    }
    // Called after both branches so the caller can always dismiss the sheet.
    onDone()
}
