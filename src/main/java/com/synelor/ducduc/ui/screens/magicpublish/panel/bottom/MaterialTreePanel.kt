/*
 * Shows the bottom material panel of the publish screen and fills the current template's form from
 * incoming materials. Each time the view model's modify params or current template changes, the
 * materials are written into form inputs through the view model's update methods. A Modify_Result
 * request sets only one image field. Any other request writes each material into the field named
 * by its templateKey. The panel then shows a GIF row or a general row, and each one calls
 * closeNeedLoadTemplateFromGlobal from its callback.
 */
package com.synelor.ducduc.ui.screens.magicpublish.panel.bottom

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.synelor.ducduc.ui.AIMagicModifyType
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.magicpublish.MagicPublishViewModel

@Composable
internal fun MaterialTreePanel(
    sharedViewModel: SharedViewModel,
    viewModel: MagicPublishViewModel,
) {
    // 如果其他地方传值过来，则更新form表单的值
    val aiMagicModifyParams = viewModel.aiMagicModifyParams
    val curTemplate = viewModel.curTemplate
    // The effect restarts when either key changes, and the body reads the view model again, so it
    // always uses the values current at launch.
    LaunchedEffect(aiMagicModifyParams, curTemplate) {
        val params = viewModel.aiMagicModifyParams
        if (params != null) {
            val materials = params.postElement?.materials
            // A null or empty materials list changes nothing.
            if (materials != null && materials.isNotEmpty()) {
                if (params.type == AIMagicModifyType.Modify_Result) {
                    val url = materials[0].imageUrl
                    // 取form 表单第一个图片
                    val templateKey = viewModel.curTemplate?.formSchema?.run {
                        components?.firstOrNull { component ->
                            component.type == "input" &&
                                component.input?.alternatives?.any { it.type == "image" } == true
                        }?.name
                    }
                    if (templateKey != null) {
                        viewModel.updateImageFormInput(
                            compName = templateKey,
                            url
                        )
                    }

                } else {
                    val templateId = params.templateId
                    // Materials are applied only when the request's templateId equals the current
                    // template's uid.
                    if (templateId == viewModel.curTemplate?.uid) {
                        materials.forEach {
                            val url = it.imageUrl
                            val videoUrl = it.videoUrl
                            val text = it.text
                            val key = it.templateKey
                            // A material without a templateKey is skipped.
                            if (key != null) {
                                // The first matching branch wins, so a material whose type does
                                // not fit its non-null field updates nothing. Empty text is
                                // skipped, but URLs are not checked for emptiness.
                                when {
                                    url != null && it.type == "image" -> {
                                        viewModel.updateImageFormInput(
                                            compName = key,
                                            url
                                        )
                                    }

                                    text != null && text.isNotEmpty() && it.type == "text" -> {
                                        viewModel.updateTextFormInput(
                                            compName = key,
                                            text
                                        )
                                    }

                                    videoUrl != null && it.type == "video" -> {
                                        viewModel.updateVideoFormInput(
                                            compName = key,
                                            videoUrl
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
    }
    // Both rows read curPostElement.value here, so a change to it recomposes this panel.
    if (viewModel.templateType == "gif") {
        MaterialTreeGifRow(
            sharedViewModel = sharedViewModel,
            viewModel = viewModel,
            curPostElement = viewModel.curPostElement.value,
            onReset = {
                viewModel.closeNeedLoadTemplateFromGlobal()
            }
        )
    } else {
        MaterialTreeOtherRow(
            sharedViewModel = sharedViewModel,
            viewModel = viewModel,
            postElement = viewModel.curPostElement.value,
            onMaterialClick = {
                viewModel.closeNeedLoadTemplateFromGlobal()
            }
        )
    }

}
