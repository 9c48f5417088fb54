/*
 * Submits an AI generation request from the post detail input panel and records the resulting
 * task. Tab 1 runs the "gifify" mode and tab 0 the "remix" mode. `runAIInputGeneration` returns
 * its outputs through the caller's `referencesList` and the two `Ref` holders rather than a return
 * value. Each path first checks and then sets the per-tab generate-button lock, builds references
 * (uploading local images first), calls the view model, and then registers any task id in the
 * caches. `submitAiMagic` creates fresh holders for one submission, runs the generation, and
 * stores the task id under the active tab.
 */
package com.synelor.ducduc.ui.screens.post.input.panel

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.compose.runtime.MutableIntState
import com.synelor.ducduc.MediaType
import com.synelor.ducduc.R
import com.synelor.ducduc.cache.CreationCacheManager
import com.synelor.ducduc.cache.GlobalCacheManager
import com.synelor.ducduc.network.request.FusionReference
import com.synelor.ducduc.network.response.Template
import com.synelor.ducduc.track.reportGenerateButton
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.magicpublish.AIMagicViewModel
import com.synelor.ducduc.ui.screens.magicpublish.ImageReference
import com.synelor.ducduc.ui.screens.magicpublish.MagicPublishViewModel
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.ui.screens.post.detail.PostDetailViewModel
import com.synelor.ducduc.ui.utils.creator.AIParamsCreator
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Results come back through `taskId` and `referenceMap`, and references are appended to the
 * caller's list. Early returns for a locked tab or unfilled template inputs leave `taskId`
 * untouched and skip the cache registration and panel reset at the end.
 */
internal suspend fun runAIInputGeneration(
    viewModel: PostDetailViewModel,
    sharedViewModel: SharedViewModel,
    referencesList: MutableList<FusionReference>,
    referenceMap: Ref.ObjectRef<Map<String, FusionReference>>,
    taskId: Ref.ObjectRef<String?>,
    aiMagicViewModel: MagicPublishViewModel,
    secondCreationImageVideoTemplate: Template?,
    context: Context,
    scope: CoroutineScope,
    aiImageTabSelectedIndex: MutableIntState,
) {
    // The tab index is read once, so every check and lock in this call uses the same tab. Indexes
    // other than 0 and 1 submit nothing but still reach the panel reset below.
    val selectedIndex = aiImageTabSelectedIndex.intValue
    if (selectedIndex == 1) {
        // A selected GIF template only counts when the second-creation type is also GIF. Otherwise
        // the template-free branch runs if an image/video template was passed. If neither applies,
        // nothing is submitted, but the gifify report below still fires.
        if (viewModel.selectedGifTemplate != null && sharedViewModel.aiMagicSecondCreationType == MediaType.GIF) {
            // A lock entry whose first value is true means a generation is already pending for
            // this tab. The toast is shown and the function returns before locking again.
            val tmpValue = viewModel.aiGenerateButtonLockStatus[selectedIndex]
            if (tmpValue != null && tmpValue.first) {
                sharedViewModel.toast(R.string.post_detail_lock_tips_giffy_input_not_change)
                return
            }
            // The lock is taken before the suspending network call, so repeated taps during the
            // request hit the check above.
            viewModel.lockAIGenerateButton(
                selectedIndex,
                R.string.post_detail_lock_tips_giffy_input_not_change
            )
            val template = viewModel.selectedGifTemplate!!
            val imageUrl = viewModel.aiMagicPostElement!!.imageUrl
            // The current post element's image is the single reference added here, appended after
            // anything the caller already put in the list.
            val referenceItem = FusionReference("image", imageUrl)
            referencesList.add(referenceItem)

            referenceMap.element = AIParamsCreator.createFusionMapFormInputItems(template, referencesList)

            taskId.element = aiMagicViewModel.secondCreationPostWithTemplate(
                templateId = template.uid,
                references = referenceMap.element,
                relatedPostId = getRelatePostId(viewModel),
                relatedAssetId = viewModel.aiMagicPostElement?.assetId,
                relatedElementId = viewModel.aiMagicPostElement?.uid,
                carriagePostId = getCarriagePostId(viewModel),
                parentId = getParentId(viewModel),
                entryPointPostId = viewModel.currentPost!!.uid,
                ratio = template.defaultRatio,
                mode = "gifify",
                usedElementId = viewModel.aiMagicPostElement?.uid
            )

        } else if (secondCreationImageVideoTemplate != null) {
            val tmpValue = viewModel.aiGenerateButtonLockStatus[selectedIndex]
            if (tmpValue != null && tmpValue.first) {
                sharedViewModel.toast(R.string.describe_generate)
                return
            }
            viewModel.lockAIGenerateButton(
                selectedIndex,
                R.string.ai_magic_lock_tips_input_not_change
            )
            // Keys use 1-based positions over all reference items, but only `UriPath` items are
            // kept. For example, items [Uri, String, Uri] give keys ref1 and ref3, which keeps
            // them aligned with the loop below.
            val imageUriList = aiMagicViewModel.referenceItems
                .mapIndexed { index, item ->
                    val key = "ref${index + 1}"
                    val imageUri = if (item.imageRef is ImageReference.UriPath) item.imageRef.uri else null
                    key to imageUri
                }
                .filter { it.second != null }
                .mapNotNull {
                    val key = it.first
                    val imageUri = it.second
                    if (imageUri != null) key to imageUri else null
                }
                .toMap()

            // Only local URIs are uploaded here. String paths are already usable and are merged
            // back in afterwards.
            val uploadMap = sharedViewModel.uploadImages(imageUriList, context)

            // Only the part of each returned key before the first "_" is kept. For example,
            // "ref3_abc" becomes "ref3", so it matches the keys built above.
            val uploadResultMapWithIndex = uploadMap!!.mapKeys { it.key.split("_")[0] }
            val images = mutableListOf<String>()
            // Items are rebuilt in their original order: a `StringPath` is used as is, otherwise
            // the uploaded URL for the same key is used. An item with neither is dropped, so later
            // entries shift down.
            aiMagicViewModel.referenceItems.forEachIndexed { index, item ->
                val key = "ref${index + 1}"
                val imageUri = if (item.imageRef is ImageReference.StringPath) item.imageRef.path else null
                if (imageUri != null) {
                    images.add(imageUri)
                } else {
                    uploadResultMapWithIndex[key]?.let { images.add(it) }
                }
            }
            val referencesParamList = AIParamsCreator.createFusionReferenceList(aiMagicViewModel, images)
            // The "inspiration" source is sent only while the remix panel is showing.
            val source =
                if (sharedViewModel.isShowPostDetailRemixPanel) "inspiration" else ""
            taskId.element = aiMagicViewModel.secondCreationPostWithNoTemplate(
                templateId = secondCreationImageVideoTemplate.uid,
                references = referencesParamList,
                relatedPostId = getRelatePostId(viewModel),
                relatedAssetId = viewModel.aiMagicPostElement?.assetId,
                relatedElementId = viewModel.aiMagicPostElement?.uid,
                carriagePostId = getCarriagePostId(viewModel),
                parentId = getParentId(viewModel),
                entryPointPostId = viewModel.currentPost!!.uid,
                ratio = aiMagicViewModel.curRatio,
                prompt = aiMagicViewModel.prompt,
                source = source,
                mode = "gifify",
                usedElementId = viewModel.aiMagicPostElement?.uid
            )
            aiMagicViewModel.restoreTemplateEmpty()
        }
        // The report runs for tab 1 whether or not a request was actually sent.
        reportGenerateButton(page = "post_detail_page", action = "gifify")
    } else if (selectedIndex == 0 && viewModel.selectedRemixPostElement != null && viewModel.selectedRemixPostElement!!.template != null) {
        val tmpValue = viewModel.aiGenerateButtonLockStatus[selectedIndex]
        if (tmpValue != null && tmpValue.first) {
            sharedViewModel.toast(R.string.post_detail_lock_tips_remix_input_not_change)
            return
        }
        // `prompt` ends up holding the text of the last "prompt" material, and stays empty if
        // there is none.
        val template = viewModel.selectedRemixPostElement!!.template!!
        var prompt = ""
        val imagesToUpload = mutableMapOf<String, Uri>()  // 用于存储需要上传的本地图片
        var unFillCount = 0
        // Keys use the 0-based material index with a type prefix. For example, a video at index 2
        // becomes "video2", and the prefix later tells the uploaded result's type apart.
        viewModel.selectedRemixPostElement!!.materials!!.forEachIndexed { index, material ->
            val key = if (material.type == "video") "video${index}" else "image${index}"

            when {
                material.type == "text" || material.type == "image" || material.type == "video" -> {
                    Log.e("AIInputPanel", material.toString())
                    val type = material.type
                    // For text materials the reference value is the text itself, for video the
                    // video URL, and for image the image URL.
                    val imageUrl = if (type == "text" ){
                        material.text
                    }else if( type == "video" ){
                        material.videoUrl
                    } else {
                        material.imageUrl
                    }

                    // A local image or video is only queued when its `localUri` is present. A
                    // local item without one adds no reference at all.
                    if ((material.type == "image" || material.type == "video")&& material.isLocal) {
                        // 如果是本地图片，收集需要上传的图片
                        material.localUri?.let { localUri ->
                            imagesToUpload[key] = localUri
                        }
                    } else {
                        // 如果是网络图片或外部图片，直接添加到referencesList
                        val referenceItem = FusionReference(type!!, imageUrl!!)
                        referencesList.add(referenceItem)
                    }
                }

                material.type == "prompt" -> {
                    prompt = material.text!!
                }

                // Each "input" material is a template slot the user has not filled yet.
                material.type == "input" -> unFillCount += 1
            }
        }
        // This abort happens before locking, so the user can fill the slots and retry. References
        // added by the loop above stay in `referencesList`.
        if (unFillCount > 0) {
            sharedViewModel.toast(R.string.please_fill_in_the_template)
            return
        }
        viewModel.lockAIGenerateButton(
            selectedIndex,
            R.string.post_detail_lock_tips_remix_input_not_change
        )
        Log.e("AIInputPanel", "imagesToUpload:   ${imagesToUpload}")
        // 上传本地图片
        val uploadedPaths = sharedViewModel.uploadImages(imagesToUpload, context)
        Log.e("AIInputPanel", "uploadedPaths:   ${uploadedPaths}")
        // Uploaded items are appended after the remote ones, so the list holds all direct
        // references first. The type is recovered from the key prefix, for example "video2"
        // becomes video.
        uploadedPaths?.forEach { (key, value) ->
            val type = if (key.startsWith("video")) "video" else "image"
            val referenceItem = FusionReference(type, value)
            referencesList.add(referenceItem)
        }

        Log.e("AIInputPanel", referencesList.toString())

        Log.e("AIInputPanel", viewModel.selectedRemixPostElement!!.materials.toString())
        val source =
            if (sharedViewModel.isShowPostDetailRemixPanel) "inspiration" else ""
        // Fixed templates map the references onto the template's inputs and send no prompt.
        // Freestyle templates send the raw list plus the collected prompt.
        if (!template.freestyle) {
            referenceMap.element = AIParamsCreator.createFusionMapFormInputItems(template, referencesList)
            taskId.element = aiMagicViewModel.secondCreationPostWithTemplate(
                templateId = template.uid,
                references = referenceMap.element,
                relatedPostId = getRelatePostId(viewModel),
                relatedAssetId = viewModel.aiMagicPostElement?.assetId,
                relatedElementId = viewModel.aiMagicPostElement?.uid,
                carriagePostId = getCarriagePostId(viewModel),
                parentId = getParentId(viewModel),
                entryPointPostId = viewModel.currentPost!!.uid,
                ratio = viewModel.currentTemplateRatio,
                source = source,
                mode = "remix",
                usedElementId = viewModel.selectedRemixPostElement?.uid
            )
        } else {
            taskId.element = aiMagicViewModel.secondCreationPostWithNoTemplate(
                templateId = template.uid,
                references = referencesList,
                relatedPostId = getRelatePostId(viewModel),
                relatedAssetId = viewModel.aiMagicPostElement?.assetId,
                relatedElementId = viewModel.aiMagicPostElement?.uid,
                carriagePostId = getCarriagePostId(viewModel),
                parentId = getParentId(viewModel),
                entryPointPostId = viewModel.currentPost!!.uid,
                ratio = viewModel.currentTemplateRatio,
                prompt = prompt,
                source = source,
                mode = "remix",
                usedElementId = viewModel.selectedRemixPostElement?.uid
            )
        }

        reportGenerateButton(page = "post_detail_page", action = "remix")
    }
    // A null or empty id means no task was created, so nothing is cached. The currency update is
    // launched without waiting for it.
    if (taskId.element != null && taskId.element?.isNotEmpty() == true) {
        GlobalCacheManager.addPostDetailNewTaskPreviewItem(taskId.element!!)
        CreationCacheManager.addRunningCreationsElement(taskId.element!!, shouldCheckUrl = true)
        scope.launch {
            updateCurrencyFromAIInputGeneration(sharedViewModel)
        }
    }

    // The panel is reset after every completed path, including tabs where no request was sent.
    sharedViewModel.setShowPostDetailRemixPanel(false)
    sharedViewModel.needShowCommentPanel = true
    viewModel.retoreInputBarWhenCommentClick()
}

/** 做同款需要元素带模板和素材 */
internal fun PostElement.canDoTheSame(): Boolean = template != null && !materials.isNullOrEmpty()

/**
 * 面板“生成”按钮：提交当前标签页的生成，生成的任务 id 按标签页记入 aiPostData。
 */
internal suspend fun submitAiMagic(
    viewModel: PostDetailViewModel,
    sharedViewModel: SharedViewModel,
    aiPostElements: MutableList<PostElement>,
    aiPostData: MutableMap<Int, Any>,
    myPrompt: String,
    aiMagicViewModel: MagicPublishViewModel,
    template: Template?,
    context: Context,
    scope: CoroutineScope,
    tabIndex: MutableIntState,
) {
    // Fresh holders are created for each submission, so references never carry over between taps.
    val references = mutableListOf<FusionReference>()
    // Starting with an empty map means `referenceMap.element` is never null, even on paths that do
    // not build a map.
    val referenceMap = Ref.ObjectRef<Map<String, FusionReference>>().apply { element = emptyMap() }
    val taskId = Ref.ObjectRef<String?>()
    runAIInputGeneration(viewModel, sharedViewModel, references, referenceMap, taskId, aiMagicViewModel, template, context, scope, tabIndex)
    // The id is stored under the tab index read after the generation finishes. The current AI post
    // element is recorded alongside it when one exists.
    val id = taskId.element
    if (!id.isNullOrEmpty()) {
        aiPostData[tabIndex.intValue] = id
        viewModel.aiMagicPostElement?.let { aiPostElements.add(it) }
    }
    // `myPrompt` is only logged here; it is not passed into the generation request.
    if (myPrompt.isNotEmpty()) Log.d("AIInputPanel", "prompt: $myPrompt")
}
