/*
 * Shows the image preview dialog for a post in the MyGenerated scene, then reports the tap as a
 * post click with the USER show type.
 */
package com.synelor.ducduc.ui.screens.profile

import com.synelor.ducduc.SceneToShowImagePreview
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.track.reportClickPost
import com.synelor.ducduc.ui.dialog.DialogHelper
import com.synelor.ducduc.ui.screens.post.item.PostShowType
import com.synelor.ducduc.ui.screens.publish.PublishPostViewModel

/**
 * 图片预览动作
 */
internal class PreviewImageAction(
    private val index: Int,
    private val postViewModel: PublishPostViewModel,
    private val post: PostModel
) : (PostElement) -> Unit {
    /**
     * The PostElement argument is ignored; the preview opens at the index fixed at construction,
     * and the report uses the post's uid.
     */
    override fun invoke(it: PostElement) {
        DialogHelper.showImagePreviewDialog(
            index, postViewModel, post,
            scene = SceneToShowImagePreview.MyGenerated
        )
        reportClickPost(
            PostShowType.USER.value,
            post.uid
        )
    }
}
