/*
 * Keeps shared state for an image preview dialog: a visibility flag held in Compose state, a
 * dismiss callback and the template to show.
 */
package com.synelor.ducduc.ui.screens.magicpublish.dialog

import androidx.compose.runtime.mutableStateOf
import com.synelor.ducduc.network.response.TemplateRecommend

object ImagePreviewDialogV2 {
    /**
     * Composables that read isVisible recompose whenever it changes.
     */
    private val isVisibleState = mutableStateOf(false)

    var onDismiss: (() -> Unit)? = null

    var isVisible: Boolean
        get() = isVisibleState.value
        set(value) {
            isVisibleState.value = value
        }

    var templateRecommend: TemplateRecommend? = null
}
