/*
 * Saves the current post as a draft by sending the payload to the publish routine for its kind
 * with isDraft set to true, unless the payload is fully empty. The shared localImage is cleared in
 * the finally block, so it is reset whether the draft was skipped, saved or failed.
 */
package com.synelor.ducduc.ui

import android.content.Context
import android.util.Log
import com.synelor.ducduc.ui.screens.draw.PublishKind

suspend fun SharedViewModel.handleDraftInBackground(payload: PublisingInfo, context: Context) {
    try {
        // 图文草稿的标题、内容、标签和图片都为空时无需处理
        val hasTitle = !payload.title.isNullOrBlank()
        val hasText = !payload.text.isNullOrBlank()
        val hasNoTags = payload.tags?.isEmpty() == true
        val isImageTextWithoutImage = payload.kind == PublishKind.ImageText.value && localImage == null

        // Skips only when all four checks hold. A null tag list counts as not empty, and any kind
        // other than image-text is never skipped.
        val shouldSkip = !hasTitle && !hasText && hasNoTags && isImageTextWithoutImage

        if (!shouldSkip) {
            // Kinds that match no branch do nothing.
            when (payload.kind) {
                PublishKind.ImageText.value -> publishImageText(
                    isDraft = true,
                    payload = payload,
                    context = context
                )
                PublishKind.Doodle.value, PublishKind.LineArt.value -> publishPaintPost(
                    isDraft = true,
                    payload = payload,
                    context = context
                )
                PublishKind.InPaint.value, PublishKind.FreeStyle.value -> publishGeneratePost(
                    isDraft = true,
                    payload = payload,
                    context = context
                )
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Log.e("SharedViewModel", "删除草稿失败: ${e.message}")
    } finally {
        localImage = null
    }
}
