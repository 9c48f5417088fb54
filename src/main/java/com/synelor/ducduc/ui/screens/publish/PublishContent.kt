/*
 * Publishes the post held in SharedViewModel. It first checks for a title and, for free-style
 * posts, that some artwork exists. Then, on an IO coroutine, it swaps in the edited bitmap as a
 * Base64 cover and, for doodles, merges the sticker layer into the graffiti image. The post goes
 * to one of three SharedViewModel publish calls chosen by kind, and a non-null result counts as
 * success. The outcome is then handled on the Main dispatcher by finishPublish or
 * reportPublishFailure, which both clear isPublishing and set errorMessage. An analytics report is
 * sent each time the IO block ends.
 */
package com.synelor.ducduc.ui.screens.publish

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import androidx.navigation.NavController
import com.tencent.cos.xml.utils.StringUtils
import com.synelor.ducduc.R
import com.synelor.ducduc.track.ReportPublishWork
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.PostAction
import com.synelor.ducduc.ui.PublisingInfo
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.board.PaintBoardViewModel
import com.synelor.ducduc.ui.components.board.asAndroidBitmap
import com.synelor.ducduc.ui.screens.canvasitems.CanvasItemViewModel
import com.synelor.ducduc.ui.screens.draw.DrawViewModel
import com.synelor.ducduc.ui.screens.draw.PublishKind
import com.synelor.ducduc.ui.screens.draw.getToolProps
import com.synelor.ducduc.utils.bitmapToBase64String
import com.synelor.ducduc.utils.compositeBitmaps
import com.synelor.ducduc.utils.getBitmapFromSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Tag for the failure log written from the publishing coroutine.
 */
private val DebugTag = "PublishScreen"

// Validates the current post, prepares its images, publishes it by kind and reports the outcome.
internal fun publishContent(
    sharedViewModel: SharedViewModel,
    canvasItemViewModel: CanvasItemViewModel,
    coroutineScope: CoroutineScope,
    isPublishing: MutableState<Boolean>,
    context: Context,
    publishViewModel: PublishViewModel,
    drawViewModel: DrawViewModel,
    canvasViewModel: PaintBoardViewModel,
    bitmapState: MutableState<ImageBitmap?>,
    mutationViewModel: MutationViewModel,
    navController: NavController,
    errorMessage: MutableState<String>,
    isDraft: Boolean
) {
    // Held in a local var because the IO block reassigns it with copies that carry new image
    // paths, so those changes stay in this local.
    var editedPublisingInfo = sharedViewModel.currentPublishingPost
    // The !! throws if there is no current post. A null or blank title stops here with a toast,
    // before isPublishing is set.
    if (editedPublisingInfo!!.title.isNullOrBlank()) {
        sharedViewModel.toast(R.string.add_title_please)
        return
    }
    // Free-style posts need either a stored artwork path or a composite bitmap from the canvas
    // items, otherwise there is no image to publish.
    if (editedPublisingInfo!!.kind == PublishKind.FreeStyle.value && StringUtils.isEmpty(editedPublisingInfo!!.artworkPath)
        && canvasItemViewModel.compositeBitmap == null
    ) {
        sharedViewModel.toast(R.string.post_problem_cannot_publish)
        return
    }
    val startTime = System.currentTimeMillis()
    // Set before launching so the UI shows progress; finishPublish and reportPublishFailure both
    // set it back to false.
    isPublishing.value = true
    // Stays true unless the publish result is null or an exception is thrown; the finally block
    // reads it for the report.
    var publishSuccess = true
    coroutineScope.launch(Dispatchers.IO) {
        try {
            // Images are rewritten only when both the canvas composite and the screen bitmap
            // exist; otherwise the post keeps its existing paths.
            if (canvasItemViewModel.compositeBitmap != null && bitmapState.value != null) {
                val imageBitmap = bitmapState.value!!
                val artworkBase64 = bitmapToBase64String(imageBitmap.asAndroidBitmap())
                if (editedPublisingInfo!!.kind != PublishKind.Doodle.value) { // 非手绘作品只替换封面图
                    editedPublisingInfo =
                        editedPublisingInfo!!.copy(artworkPath = artworkBase64)
                } else { // 手绘作品会有涂鸦图(如果贴了贴纸)
                    // 原始涂鸦图片，要结合生成的 compositeBitmap
                    val drawImgBitmap =
                        getBitmapFromSource(context, editedPublisingInfo!!.graffitiPath!!)
                    // The original doodle is passed first and the composite second; if the doodle
                    // cannot be loaded, newBitmap is null.
                    val newBitmap =
                        drawImgBitmap?.let { compositeBitmaps(it, canvasItemViewModel.compositeBitmap) }
                    // If the doodle loads, the merged image is sent as Base64; if it fails to
                    // load, graffitiPath keeps the original source path.
                    val packImgFileId: String? = if (null != newBitmap) {
                        bitmapToBase64String(newBitmap.asAndroidBitmap())
                    } else {
                        editedPublisingInfo!!.graffitiPath
                    }
                    editedPublisingInfo = editedPublisingInfo!!.copy(
                        artworkPath = artworkBase64,
                        graffitiPath = packImgFileId
                    )
                }
            }
            // Kinds not listed yield a null result, which still goes to finishPublish with
            // publishSuccess set to false.
            val result = when (editedPublisingInfo!!.kind) {
                // Each branch yields the string from a SharedViewModel publish call, which
                // finishPublish later passes to recordPostAction.
                PublishKind.InPaint.value,
                PublishKind.FreeStyle.value -> {
                    // Publish generated posts.
                    sharedViewModel.publishGeneratePost(
                        isDraft,
                        editedPublisingInfo!!,
                        context
                    )
                }

                // ImageText posts are published without an original image path.
                PublishKind.ImageText.value -> sharedViewModel.publishImageText(
                    isDraft,
                    null,  // for image text, no original img path
                    editedPublisingInfo!!,
                    context
                )

                // Doodle and line-art posts are published as paint posts.
                PublishKind.Doodle.value, PublishKind.LineArt.value -> {
                    sharedViewModel.publishPaintPost(
                        isDraft,
                        editedPublisingInfo!!,
                        context
                    )
                }

                // Other kinds publish nothing.
                else -> null
            }
            // A null result marks failure for the analytics report, and finishPublish turns the
            // same null into the failure message.
            publishSuccess = result != null

            // Save the artwork to the gallery when that option is enabled.
            try {
                // bitmapState is checked again inside saveBitmapToGallery, because the launched
                // coroutine reads it later.
                if (publishViewModel.saveToGallery && bitmapState.value != null) {
                    // Launched on the outer scope, so the save runs on its own and publishing does
                    // not wait for it.
                    coroutineScope.launch(Dispatchers.IO) {
                        saveBitmapToGallery(
                            bitmapState, editedPublisingInfo!!, context, sharedViewModel
                        )
                    }
                }
            } catch (e: Exception) {
                sharedViewModel.toast(R.string.save_picture_failure)
            }

            // Switch to the Main dispatcher for UI updates at the end of publishing
            launch(Dispatchers.Main) {
                // This launch is a child of the IO coroutine. It moves to Main because the result
                // handling writes Compose state and navigates.
                finishPublish(
                    result, isDraft, context, sharedViewModel,
                    mutationViewModel, canvasItemViewModel,
                    navController, isPublishing, errorMessage
                )
            }
        } catch (e: Exception) {
            // An exception or a null result clears this flag, and the finally block reads it for the report.
            publishSuccess = false
            // The exception is logged here; the user only sees a generic failure message.
            Log.e(DebugTag, "发布失败: ${e.message}", e)
            // Switch to the Main dispatcher to report the failure
            launch(Dispatchers.Main) {
                // The Main launch returns at once, so the finally report below can run before this
                // failure UI appears.
                reportPublishFailure(
                    isDraft, context, sharedViewModel, isPublishing, errorMessage
                )
            }
        } finally {
            // =============== 数据分析    更多查照tracke包内容=================
            ReportPublishWork(
                tool = getToolProps(
                    drawViewModel,
                    canvasViewModel,
                    canvasItemViewModel,
                    sharedViewModel
                ),
                title = editedPublisingInfo!!.title ?: "",
                text = editedPublisingInfo!!.text ?: "",
                tags = editedPublisingInfo!!.tags ?: emptyList(),
                visibility = editedPublisingInfo!!.publicVisible ?: true,
                remixable = editedPublisingInfo!!.remixable ?: true,
                success = publishSuccess,
                ""
            )
        }
    }
}

/**
 * 发布时勾选了“保存到相册”：把作品图存入相册（文件名取帖子 uid，没有时取当前时间），并提示结果。
 */
private suspend fun saveBitmapToGallery(
    bitmapState: MutableState<ImageBitmap?>,
    post: PublisingInfo,
    context: Context,
    vm: SharedViewModel
) {
    // Returns without a toast if the bitmap was cleared after this coroutine was launched.
    val bitmap = bitmapState.value ?: return
    // A uid of abc gives artwork_abc; a null uid gives artwork_ followed by the current time in
    // milliseconds.
    val fileName = "artwork_${post.uid ?: System.currentTimeMillis()}"
    // The fully qualified name calls the utility of the same name, not this private function.
    val uri = com.synelor.ducduc.utils.saveBitmapToGallery(context, bitmap.asAndroidBitmap(), fileName)
    // A null uri from the utility counts as a failed save.
    vm.toast(if (uri != null) R.string.save_picture_success else R.string.save_picture_failure)
}

/**
 * 发布结束（主线程）。没有结果视为失败；成功时记录帖子操作（供个人页刷新），清空贴纸文字层，提示后离开发布页。
 */
private fun finishPublish(
    result: String?,
    isDraft: Boolean,
    context: Context,
    sharedViewModel: SharedViewModel,
    mutationViewModel: MutationViewModel,
    canvasItemViewModel: CanvasItemViewModel,
    navController: NavController,
    isPublishing: MutableState<Boolean>,
    errorMessage: MutableState<String>
) {
    // A null from the when's else branch or from a publish call shows the same failure UI as a
    // thrown exception.
    if (result == null) {
        reportPublishFailure(isDraft, context, sharedViewModel, isPublishing, errorMessage)
        return
    }
    isPublishing.value = false
    errorMessage.value = ""
    // Draft saves and published posts are recorded as different actions, keyed by the returned
    // string.
    mutationViewModel.recordPostAction(result, if (isDraft) PostAction.CREATE_DRAFT else PostAction.CREATE_POST)
    // Clears the sticker and text layer so a later editing session starts empty.
    canvasItemViewModel.clearItems()
    sharedViewModel.toast(if (isDraft) R.string.save_to_draft_success else R.string.publish_success)
    // Runs last so the state updates and toast are issued before leaving the publish screen.
    navController.popBackStack()
}

/**
 * 发布失败（主线程）：结束发布状态，记下并提示失败原因。
 */
private fun reportPublishFailure(
    isDraft: Boolean,
    context: Context,
    sharedViewModel: SharedViewModel,
    isPublishing: MutableState<Boolean>,
    errorMessage: MutableState<String>
) {
    isPublishing.value = false
    // The message depends only on isDraft, not on what failed.
    errorMessage.value = context.getString(if (isDraft) R.string.save_draft_failed else R.string.publish_failure)
    // The toast shows the same localized text that is stored in errorMessage.
    sharedViewModel.toast(errorMessage.value)
}
