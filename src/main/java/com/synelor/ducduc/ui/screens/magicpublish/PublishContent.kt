/*
 * Turns the AI magic screen's current input into a generation request: it checks the input,
 * uploads local media, builds the reference set, submits the task and then routes the user to the
 * next screen. The flow splits twice. Freestyle versus template decides how references are
 * gathered and which create call is used. First versus second creation, decided by mode, picks the
 * create or secondCreation call. isPublishing and the generate button lock bracket the whole run,
 * and every exit path clears isPublishing.
 */
package com.synelor.ducduc.ui.screens.magicpublish

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.SceneToOpenAIMagic
import com.synelor.ducduc.cache.CreationCacheManager
import com.synelor.ducduc.cache.GlobalCacheManager
import com.synelor.ducduc.ui.AIMagicModifyType
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.message.MessageViewModel
import com.synelor.ducduc.ui.utils.creator.AIParamsCreator
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator
import com.synelor.ducduc.utils.navigateSafely
import kotlinx.coroutines.launch

/**
 * Suspends through the image upload and task creation, and returns nothing. Its results are side
 * effects on the view models, the creation caches and navigation. The ID parameters are only
 * forwarded on the second-creation path.
 */
suspend fun publishContent(
    viewModel: MagicPublishViewModel,
    sharedViewModel: SharedViewModel,
    context: Context,
    entryPointPostId: String,
    relatedAssetId: String,
    relatedPostId: String,
    relatedElementId: String,
    carriagePostId: String,
    parentId: String,
    messageViewModel: MessageViewModel,
    source: String,
    mode: String,
    navController: NavController,
    curLanguage: Pair<String, String>,
) {
    // Set before validation, so each early return below has to clear it again.
    viewModel.isPublishing = true
    val templateRatio = viewModel.getCurrentTemplateRatio(sharedViewModel)
    val tempComponents = viewModel.curTemplate?.formSchema?.components
    if (viewModel.curTemplate == null) {
        sharedViewModel.toast(R.string.please_select_a_valid_template)
        viewModel.isPublishing = false
        return
    }
    val isFreestyle = viewModel.curTemplate?.freestyle == true
    if (isFreestyle) {
        // Freestyle needs either a prompt or at least two references. For example, a blank prompt
        // with one reference image is rejected.
        if (viewModel.prompt.isBlank() && (viewModel.referenceItems.size < 2)) {
            sharedViewModel.toast(R.string.describe_generate)
            viewModel.isPublishing = false
            return
        }
    } else {
        // Picks the first template input component whose form value is still null. Text components
        // are ignored, so any one empty input blocks submission.
        val res =
            tempComponents?.filter { item -> item.type == "input" }?.firstOrNull { item ->
                viewModel.getCurFormInputValue(item.name)?.inputValue == null
            }
        if (res != null) {
            sharedViewModel.toast(R.string.please_fill_in_the_template)
            viewModel.isPublishing = false
            return
        }
    }
    // Locked only after validation passes, so the early returns above never need to unlock. The
    // unlock at the end of the function releases it.
    viewModel.lockAIGenerateButton(
        viewModel.templateType,
        R.string.ai_magic_lock_tips_input_not_change
    )
    // 进行图片上传并map
    val imagesToUpload: Map<String, Uri> =
        if (isFreestyle) {
            // Keys use the item's position in the whole reference list, counting string-path items
            // too. The key therefore matches the lookup in the reference loop further down. For
            // example, items [StringPath, UriPath] upload only "ref2".
            viewModel.referenceItems.mapIndexedNotNull { index, item ->
                when (item.imageRef) {
                    is ImageReference.StringPath -> null
                    is ImageReference.UriPath -> {
                        val key = "ref${index + 1}"
                        key to item.imageRef.uri
                    }
                }
            }.toMap()
        } else {
            // Template mode uploads only form entries still holding a local Uri of image or video
            // type, keyed by the form input name.
            viewModel.getCurFormInputForMyTab()
                .filterValues { it.inputValue != null && (it.inputType == "image" || it.inputType == "video") && it.inputValue is Uri }
                .mapValues { it.value.inputValue as Uri }
        }
    Log.e("createFusionReferenceMap", "CurFormInput   ${viewModel.getCurFormInputForMyTab()}")
    Log.e("createFusionReferenceMap", "imagesToUpload   $imagesToUpload")

    val uploadedMap: Map<String, String> = sharedViewModel.uploadImages(imagesToUpload, context)
    // Drops everything from the first underscore, so "ref2_x" becomes "ref2". This lets uploaded
    // keys match the refN and form-name keys used later.
    val uploadedByBaseKey = uploadedMap.mapKeys { it.key.split("_")[0] }

    // 根据用户选择的template或者自由输入的prompt创建用于AI生成的prompt
    var prompt: String?
    val rTemplate = viewModel.curTemplate?.copy()
    var imageCount = 0
    var taskId: String? = ""
    prompt = if (isFreestyle) {
        viewModel.prompt
    } else {
        rTemplate!!.formSchema?.components?.map { item ->
            when {
                item.type == "input" -> {
                    val curFormInput = viewModel.getCurFormInputValue(item.name)
                    if (curFormInput?.inputValue != null && curFormInput.inputType == "image") {
                        imageCount++
                        if (curLanguage.first == "zh") "图${imageCount}" else "Pic ${imageCount}"
                    } else if (curFormInput?.inputValue != null && curFormInput.inputType == "text") {
                        curFormInput.inputValue ?: ""
                    } else ""
                }

                item.type == "text" -> {
                    item.text ?: ""
                }

                else -> ""
            }
        }?.joinToString("")
    }
    // Modifying an existing creation reuses that element's task ID. Otherwise the empty string set
    // above is passed to the create calls.
    if (isModifyCreation(viewModel)) {
        taskId = viewModel.aiMagicModifyParams?.postElement?.taskId
    }

    // 生成AI作品
    val taskIdRet: String? = if (!isFreestyle) {
        // 模版
        val tempMap = uploadedByBaseKey.toMutableMap()
        // Image inputs that already hold a String are taken as they are, without uploading. putAll
        // lets them overwrite an uploaded entry with the same key.
        val incrementalInputImagesMap =
            viewModel.getCurFormInputForMyTab()
                .filterValues { it.inputValue != null && it.inputType == "image" && it.inputValue is String }
                .mapValues { it.value.inputValue as String }
        tempMap.putAll(incrementalInputImagesMap)
        val fusionReferenceMap = AIParamsCreator.createFusionReferenceMap(
            viewModel,
            tempMap
        )
        Log.e("publishContent", "fusionReferenceMap   $fusionReferenceMap")
        // The value of this branch, the task ID or null, becomes taskIdRet. The also blocks only
        // add bookkeeping for a non-empty ID.
        if (!isSecondCreation(mode)) {
            viewModel.createPostWithTemplate(
                fusionReferenceMap,
                messageViewModel,
                source,
                templateRatio,
                taskId
            ).also { taskId ->
                if (!taskId.isNullOrEmpty()) {
                    // A modify run hands the new ID to the modify-success handler instead of
                    // recording it as an original generation ID.
                    if (isModifyCreation(viewModel)) {
                        doWhenModifyCreationSuccess(viewModel, sharedViewModel, taskId)
                    } else {
                        // 增加对 originalGenerationTaskId 的收集
                        viewModel.addOriginalGenerationTaskId(taskId)
                    }
                }
            }
        } else {
            // Second creation forwards the entry-point and related IDs together with the template
            // uid, and queues a preview item for the returned task.
            viewModel.secondCreationPostWithTemplate(
                entryPointPostId = entryPointPostId,
                relatedAssetId = relatedAssetId,
                relatedPostId = relatedPostId,
                relatedElementId = relatedElementId,
                carriagePostId = carriagePostId,
                parentId = parentId,
                templateId = viewModel.curTemplate?.uid,
                references = fusionReferenceMap,
                messageViewModel = messageViewModel,
                ratio = templateRatio,
                source = source,
                mode = mode
            )?.also { taskId ->
                if (taskId.isNotEmpty()) {
                    GlobalCacheManager.addPostDetailNewTaskPreviewItem(taskId)
                }
            }
        }
    } else {
        // 自由输入
        val referenceList = mutableListOf<String>()
        // Builds the list in the order the references appear. String paths go in directly, and Uri
        // items are replaced by their uploaded value. A Uri whose upload has no entry is silently
        // dropped, so the list can be shorter than referenceItems.
        viewModel.referenceItems.forEachIndexed { index, item ->
            when (item.imageRef) {
                is ImageReference.StringPath -> {
                    referenceList.add(item.imageRef.path)
                }

                is ImageReference.UriPath -> {
                    val key = "ref${index + 1}"
                    uploadedByBaseKey[key]?.let {
                        referenceList.add(it)
                    }
                }
            }
        }

        val fusionReferenceList = AIParamsCreator.createFusionReferenceList(
            viewModel,
            referenceList
        )
        Log.e("publishContent", "fusionReferenceList   $fusionReferenceList")
        if (!isSecondCreation(mode)) {
            // A null prompt falls back to an empty string before it is sent.
            viewModel.createPostWithNoTemplate(
                prompt ?: "",
                fusionReferenceList,
                messageViewModel,
                source,
                templateRatio,
                taskId
            )?.also { taskId ->
                if (taskId.isNotEmpty()) {
                    if (isModifyCreation(viewModel)) {
                        doWhenModifyCreationSuccess(viewModel, sharedViewModel, taskId)
                    } else {
                        // 增加对 originalGenerationTaskId 的收集
                        viewModel.addOriginalGenerationTaskId(taskId)
                    }
                }
            }
        } else {
            viewModel.secondCreationPostWithNoTemplate(
                entryPointPostId = entryPointPostId,
                relatedAssetId = relatedAssetId,
                relatedPostId = relatedPostId,
                relatedElementId = relatedElementId,
                carriagePostId = carriagePostId,
                parentId = parentId,
                templateId = viewModel.curTemplate?.uid,
                references = fusionReferenceList,
                messageViewModel = messageViewModel,
                ratio = templateRatio,
                prompt = prompt ?: "",
                source = source,
                mode = mode
            )?.also { taskId ->
                if (taskId.isNotEmpty()) {
                    GlobalCacheManager.addPostDetailNewTaskPreviewItem(taskId)
                }
            }
        }
    }

    // Post-submit work runs only when a task ID came back. On failure, control falls through to
    // the unlock and the screen stays as it is.
    if (!taskIdRet.isNullOrEmpty()) {
        if (isModifyCreation(viewModel)) {
            // In modify mode, only a Do_TheSame request registers a running creation. Other modify
            // types skip it.
            if (viewModel.aiMagicModifyParams!!.type == AIMagicModifyType.Do_TheSame) CreationCacheManager.addRunningCreationsElement(
                taskIdRet,
                isSecondCreation(mode)
            )
        } else {
            CreationCacheManager.addRunningCreationsElement(taskIdRet, isSecondCreation(mode))
        }

        // The currency refresh is launched on sharedViewModel.backgroundScope and is not awaited,
        // so navigation goes ahead at once.
        sharedViewModel.backgroundScope.launch {
            runBackgroundTask(
                sharedViewModel
            )
        }
        println("@@ currency cost now")

        // 发布帖子或模板场景：跳转到发布页
        if ((sharedViewModel.sceneToOpenAIMagic == SceneToOpenAIMagic.PublishPost) || (sharedViewModel.sceneToOpenAIMagic == SceneToOpenAIMagic.Template)) {
            sharedViewModel.isGenerationAiReturn = true
            navController.navigateSafely(
                "POST_PUBLISH",
                "AIMagic",
                sharedViewModel = sharedViewModel
            )
        } else if (sharedViewModel.sceneToOpenAIMagic == SceneToOpenAIMagic.MyComment) {
            // 评论场景：跳转回帖子详情
            viewModel.aiMagicModifyParams?.post?.let {
                // If the modify params carry no post, no navigation happens, but the reset below
                // still runs.
                GlobalNavigator.navigatePostDetailSafely(navController, it)
            }
        } else {
            // 其他场景：返回上一页
            doBackEvent(navController, sharedViewModel, viewModel)
        }
        // 重置数据
        reset(sharedViewModel, viewModel)
    }
    // Reached on both success and failure after validation, which balances the lock taken earlier.
    viewModel.unlockAIGenerateButton(viewModel.templateType)
    viewModel.isPublishing = false
}

/**
 * 提交生成后在后台刷新积分（生成会扣除积分）。失败只记录日志，不影响已提交的任务。
 */
private suspend fun runBackgroundTask(sharedViewModel: SharedViewModel) {
    // The try keeps a failed refresh from escaping this coroutine into backgroundScope.
    try {
        sharedViewModel.updateCurrency()
    } catch (e: Exception) {
        Log.e("publishContent", "runBackgroundTask: update currency failed", e)
    }
}
