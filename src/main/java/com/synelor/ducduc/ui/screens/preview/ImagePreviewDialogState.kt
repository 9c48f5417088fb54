package com.synelor.ducduc.ui.screens.preview

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.ui.BasePostViewModel
import com.synelor.ducduc.ui.screens.post.IPostModel

/**
 * The single-image preview shown by [ImagePreviewDialog]. Only [visible] is Compose state: the
 * other fields are written first and then the dialog is made visible.
 */
object ImagePreviewDialogState {
    var visible by mutableStateOf(false)
    var user: String = ""
    var url: String? = null

    // 能力位：1 保存，2 分享，4 反馈
    var cap: Int? = null
    var ratio: Float? = null
    var videos: List<String>? = null
    var post: PostModel? = null
    var onDismiss: () -> Unit = {}
}

/**
 * The element-pager preview (V2) shown by [ImagePreviewDialog]; set through
 * [showImagePreviewV2Impl], closed by setting [visible] to false.
 */
object ImagePreviewDialogStateV2 {
    var visible by mutableStateOf(false)
    val isVisible: Boolean get() = visible

    // 预览的是否为本地（尚未发布的）评论
    var isLocalComment by mutableStateOf(false)
    var selectIndex by mutableStateOf(0)
    var elements by mutableStateOf<List<PostElement>>(emptyList())
    var post by mutableStateOf<IPostModel?>(null)
    var basePostViewModel: BasePostViewModel? = null
    var isShowRedoAndDoTheSame by mutableStateOf(false)
    var isForceShowOperationBar by mutableStateOf(false)
    var onDismiss: () -> Unit = {}
}

/**
 * Opens the V2 preview on [elements] (or, without them, the post's elements) at [selectIndex].
 */
fun showImagePreviewV2Impl(
    selectIndex: Int,
    basePostViewModel: BasePostViewModel,
    post: IPostModel? = null,
    onDismiss: () -> Unit = {},
    elements: List<PostElement>? = null,
    isLocalComment: Boolean = false,
    isShowRedoAndDoTheSame: Boolean = false,
    isForceShowOperationBar: Boolean = false,
) {
    val list = elements ?: post?.elements ?: emptyList()
    ImagePreviewDialogStateV2.selectIndex = selectIndex.coerceIn(0, (list.size - 1).coerceAtLeast(0))
    ImagePreviewDialogStateV2.elements = list
    ImagePreviewDialogStateV2.post = post
    ImagePreviewDialogStateV2.basePostViewModel = basePostViewModel
    ImagePreviewDialogStateV2.onDismiss = onDismiss
    ImagePreviewDialogStateV2.isLocalComment = isLocalComment
    ImagePreviewDialogStateV2.isShowRedoAndDoTheSame = isShowRedoAndDoTheSame
    ImagePreviewDialogStateV2.isForceShowOperationBar = isForceShowOperationBar
    ImagePreviewDialogStateV2.visible = true
}

/** Whether the capability bits [capability] include [flag]. */
internal fun hasCapability(capability: Int, flag: Int): Boolean = capability and flag == flag
