/*
 * Builds the click callback for an artwork image. On click it opens the image preview dialog over
 * the post's elements, starting at the clicked one, and then reports the click. The post is read
 * from the shared state at click time, not when the callback is made.
 */
package com.synelor.ducduc.ui.screens.template

import androidx.compose.runtime.MutableState

import com.synelor.ducduc.SceneToShowImagePreview
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.track.reportClickPost
import com.synelor.ducduc.ui.dialog.DialogHelper
import com.synelor.ducduc.ui.screens.post.item.PostShowType

private class ImagePreviewClickHandler(
    private val element: PostElement,
    private val viewModel: TemplateViewModel,
    private val postRef: MutableState<PostModel>
) : (PostElement) -> Unit {
    override fun invoke(it: PostElement) {
        val index: Int
        // If the post has no element list, or an empty one, the preview shows only this element at
        // index 0. Otherwise it shows every element, starting at the first one with the same uid.
        val elements = if (postRef.value.elements.isNullOrEmpty()) {
            index = 0
            listOf(element)
        } else {
            val allElements = postRef.value.elements!!
            index = allElements.indexOfFirst { inner -> inner.uid == element.uid }
            allElements
        }
        DialogHelper.showImagePreviewDialog(
            selectIndex = index,
            basePostViewModel = viewModel,
            post = postRef.value,
            elements = elements,
            scene = SceneToShowImagePreview.Others
        )
        reportClickPost(PostShowType.USER.value, postRef.value.uid)
    }
}

/** 点作品图：从该元素开始预览帖子的全部元素 */
internal fun postElementClickAction(
    element: PostElement,
    viewModel: TemplateViewModel,
    postModelState: MutableState<PostModel>
): (PostElement) -> Unit = ImagePreviewClickHandler(element, viewModel, postModelState)
