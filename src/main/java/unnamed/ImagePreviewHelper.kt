/*
 * Opens image previews, either by writing arguments into the shared ImagePreviewDialogState or by
 * navigating to a route built from the user, url and cap. showPreview picks between these two
 * paths on each call, using the process-wide useDialog flag. showPreviewV2 is a separate path: it
 * clamps the selected index against the element list, passes everything to showImagePreviewV2Impl,
 * and then hides the AI material tree dialog.
 */
package unnamed

import android.net.Uri
import android.util.Log

import androidx.navigation.NavController

import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.ui.BasePostViewModel
import com.synelor.ducduc.ui.dialog.DialogHelper
import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.ui.screens.preview.ImagePreviewDialogState
import com.synelor.ducduc.ui.screens.preview.showImagePreviewV2Impl
import com.synelor.ducduc.utils.navigateSafely

object ImagePreviewHelper {
    /**
     * Global switch that showPreview reads on every call; it defaults to the dialog path.
     */
    var useDialog = true

    fun showPreview(
        navController: NavController,
        user: String,
        url: String? = null,
        cap: Int? = null,
        ratio: Float? = null,
        post: PostModel? = null,
        videos: List<String>? = null,
        onDismiss: (() -> Unit)? = null,  // 关闭回调
    ) {
        // Only the dialog path receives ratio, videos and post; the route path drops them and
        // keeps only user, url and cap.
        if (useDialog) {
            // The wrapping lambda turns a null onDismiss into a no-op, so the dialog state always
            // holds a callable.
            showImagePreview(user, url, cap, ratio, videos, post, { onDismiss?.invoke() })
        } else {
            navigateSafely(navController, getPreviewRoute(user, url, cap))
        }
    }

    /**
     * 显示预览 V2
     *
     * @param basePostViewModel Activity/Fragment 级别的 BasePostViewModel 实例
     * @param post 可选的帖子
     * @param onDismiss 关闭回调
     * @param isLocalComment 是否是本地评论
     * @param isShowRedoAndDoTheSame 是否显示「重新生成」和「按照此类型生成」按钮
     * @param isForceShowOperationBar 是否强制显示操作栏（AI生成、编辑、收藏等按钮）
     */
    fun showPreviewV2(
        selectIndex: Int,
        basePostViewModel: BasePostViewModel,
        post: IPostModel? = null,
        elements: List<PostElement>? = null,
        onDismiss: (() -> Unit)? = null,
        isLocalComment: Boolean = false,
        isShowRedoAndDoTheSame: Boolean = false,
        isForceShowOperationBar: Boolean = false, // 强制显示操作栏
    ) {
        // 1. 校验索引 (使用传入的 elements)
        val validIndex = if (elements != null) {
            // For example, with 5 elements an index of 7 becomes 4 and -1 becomes 0; with an empty
            // list the upper bound is raised to 0, so any index becomes 0.
            selectIndex.coerceIn(0, (elements.size - 1).coerceAtLeast(0))
        } else {
            // With no list there is nothing to clamp against, so out-of-range values reach the
            // implementation unchanged.
            selectIndex // 未传入列表时直接使用传入的索引
        }
        Log.e("PostElementImage", "showPreviewV2  validIndex：${validIndex}")
        // 2. 显示 Preview
        showImagePreviewV2Impl(
            selectIndex = validIndex,
            basePostViewModel = basePostViewModel,
            post = post,
            onDismiss = { onDismiss?.invoke() },
            elements = elements,
            isLocalComment = isLocalComment,
            isShowRedoAndDoTheSame = isShowRedoAndDoTheSame,
            isForceShowOperationBar = isForceShowOperationBar
        )
        // 隐藏 AI 素材树弹窗（如果正在显示）
        DialogHelper.hideAiMaterialTreeDialogIfExist()
    }

    fun showImagePreview(
        user: String,
        url: String? = null,
        cap: Int? = null,
        ratio: Float? = null,
        videos: List<String>? = null,
        post: PostModel? = null,
        onDismiss: () -> Unit = {},  // 关闭回调
    ) {
        // Each call overwrites every field, including with nulls, so no values from an earlier
        // preview carry over.
        ImagePreviewDialogState.user = user
        ImagePreviewDialogState.url = url
        ImagePreviewDialogState.cap = cap
        ImagePreviewDialogState.ratio = ratio
        ImagePreviewDialogState.videos = videos
        ImagePreviewDialogState.post = post
        ImagePreviewDialogState.onDismiss = onDismiss
        // This is set only after every other field has been written for this call.
        ImagePreviewDialogState.visible = true
    }

    fun getPreviewRoute(user: String, url: String? = null, cap: Int? = null): String {
        // Only url is percent-encoded; user is inserted raw. For example, user "a", url null and
        // cap 3 give "general_image_preview?user=a&cap=3".
        val encodeUrl = url?.let { "&url=${Uri.encode(it)}" } ?: ""
        val encodeCap = cap?.let { "&cap=$it" } ?: ""
        return "general_image_preview?user=$user$encodeUrl$encodeCap"
    }
}
