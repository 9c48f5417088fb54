/*
 * Renders the free-form prompt input used when no template drives the form, plus a row of
 * reference image thumbnails, an add button, and optional feature and ratio selectors. Text lives
 * in a local TextFieldValue that stays in step with the view model's prompt. Edits go out through
 * updatePrompt, and a keyed effect pulls in changes made elsewhere. Effects keyed on the
 * brainstorm image, the template type and the AI-magic modify parameters fill the view model's
 * reference items and, if the prompt is empty, the prompt. Tapping a thumbnail and tapping the add
 * button both set the same fixed image form component, and the add button then also opens the
 * image picker.
 */
package com.synelor.ducduc.ui.screens.magicpublish.panel.middle.notemplate

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.IMAGE_SELECT_SCENE_AIMAGIC
import com.synelor.ducduc.R
import com.synelor.ducduc.cache.GlobalCacheManager
import com.synelor.ducduc.network.response.TemplateAlternative
import com.synelor.ducduc.network.response.TemplateFormComponent
import com.synelor.ducduc.network.response.TemplateInputConfig
import com.synelor.ducduc.ui.AIMagicModifyType
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.dialog.DialogHelper
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.magicpublish.ImageReference
import com.synelor.ducduc.ui.screens.magicpublish.MagicPublishViewModel
import com.synelor.ducduc.ui.screens.magicpublish.panel.middle.RatioSelector
import com.synelor.ducduc.ui.screens.magicpublish.panel.middle.template.FeatureSelector
import com.synelor.ducduc.urlPrefix
import kotlinx.coroutines.delay

/**
 * Reads all of its state from the view model, so recomposition follows the view model's observable
 * fields. The shared view model is used only to show toasts and to resolve the current ratio.
 */
@Composable
fun NotTemplateContainer(
    viewModel: MagicPublishViewModel,
    sharedViewModel: SharedViewModel = hiltViewModel(),
) {
    // Read once per composition. Every edit and click handler below checks this value, so nothing
    // changes while a publish is running.
    val isPublishing = viewModel.isPublishing
    // Remembered so that the same requester survives recomposition and stays attached to the text
    // field that it focuses.
    val focusRequester = remember { FocusRequester() }
    val context = LocalContext.current

    // AI已经解析的文本
    val prompt = viewModel.prompt

    // 自动获取焦点 - 仅在初始有prompt内容时执行一次
    LaunchedEffect(prompt) {
        // The flag is kept on the view model, not in local state, so focus is requested at most
        // once. Because the effect is keyed on prompt, a prompt that starts empty and is filled
        // later triggers focus at the moment it first becomes non-empty.
        if(!viewModel.hasAutoFocused && viewModel.prompt.isNotEmpty()) {
            // 延迟一点时间确保View已经完全布局完成
            delay(100)
            try {
                focusRequester.requestFocus()
            } catch (e: Exception) {
                // 忽略焦点请求异常
            }
            // Set even when requestFocus threw, so a failed request is not retried on later prompt
            // changes.
            viewModel.hasAutoFocused = true
        }
    }
    // AI已经解析的文本
    var textFieldValue by remember {
        // Remembered without keys, so this initial value is built only once, with the cursor
        // placed after the last character. Later prompt changes arrive through the effect below.
        mutableStateOf(
            TextFieldValue(
                text = viewModel.prompt,
                selection = TextRange(viewModel.prompt.length)
            )
        )
    }
    // 监听外部和内部prompt变化，更新textFieldValue
    LaunchedEffect(prompt) {
        // 有可能是从接口返回的
        if (textFieldValue.text != viewModel.prompt) {
            // The text is replaced only when it differs. Typing sends the same text to
            // updatePrompt, so the user's cursor stays where it is. A change from outside, such as
            // a response filling the prompt, moves the cursor to the end.
            textFieldValue = TextFieldValue(
                text = viewModel.prompt,
                selection = TextRange(viewModel.prompt.length)
            )
        }
    }

    // 脑暴入口
    val brainStormImageUrl = viewModel.brainStormImageUrl
    val templateType = viewModel.templateType
    // Runs again whenever either the image or the template type changes, and calls
    // addReferenceItem each time the URL is non-null. Whether a repeated add produces a duplicate
    // item is up to addReferenceItem.
    LaunchedEffect(brainStormImageUrl, templateType) {
        // 如果有脑暴图，添加到 referenceItems
        viewModel.brainStormImageUrl?.let { imageUrl ->
            viewModel.addReferenceItem(
                ImageReference.StringPath(imageUrl)
            )
        }
    }

    val aiMagicModifyParams = viewModel.aiMagicModifyParams
    // Keyed on the params object, so a new set of parameters fills the references again.
    LaunchedEffect(aiMagicModifyParams) {
        viewModel.aiMagicModifyParams?.let { params ->
            val materials = params.postElement?.materials
            // Null or empty materials leave the references and the prompt untouched.
            if (!materials.isNullOrEmpty()) {
                // A modify-result request takes only the first material's image and ignores its
                // type. Any other type walks every material.
                if (params.type == AIMagicModifyType.Modify_Result) {
                    materials[0].imageUrl?.let { imageUrl ->
                        viewModel.addReferenceItem(
                            ImageReference.StringPath(imageUrl)
                        )
                    }
                } else {
                    // 遍历 materials，将 imageUrl 添加到 referenceItems
                    materials.forEach { material ->
                        if (material.type == "image") {
                            // Image materials that have no URL are skipped without notice.
                            material.imageUrl?.let { imageUrl ->
                                viewModel.addReferenceItem(
                                    ImageReference.StringPath(imageUrl)
                                )
                            }
                        }
                        if (material.type == "prompt") {
                            material.text?.let { text ->
                                if (text.isNotEmpty()) {
                                    // The prompt is read from the view model on each material. For
                                    // materials [image A, prompt "cat", image B] with an empty
                                    // prompt, A and B are added and the prompt becomes "cat". A
                                    // prompt the user has already typed is never overwritten.
                                    val prompt = viewModel.prompt
                                    if (prompt.isEmpty()) {
                                        viewModel.updatePrompt(text)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // 用户无模板输入最大 textLengthLimit
    val notTemplateTextLengthLimitMessage =
        remember { context.getString(R.string.magic_publish_text_length_limit, 400) }

    // 功能选择
    val featureSelectorConfig = viewModel.curTemplate?.feature
    // 比例选择
    val ratioList = viewModel.curTemplate?.ratioAlternatives
    // 最多可以选择几张图，没选择模板，默认是最多输入3张图
    val maxImageNumber = featureSelectorConfig?.maxImageNumber ?: 3

    // The text box sits at the top. The full-size row below aligns its children to the bottom, so
    // the thumbnails and selectors line up along the bottom edge.
    Box(modifier = Modifier.fillMaxSize()) {

        // The height is fixed at 130dp. Up to 10 lines fit before the field scrolls inside this
        // box.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(130.dp)
                .padding(4.dp)
        ) {
            // Disabled while publishing. The onValueChange check repeats that guard for events
            // that arrive before recomposition.
            BasicTextField(
                value = textFieldValue,
                onValueChange = { newValue ->
                    if (!isPublishing && newValue.text.length <= 400) {
                        // Local state and the view model are updated together. The sync effect
                        // then sees equal text and leaves the selection alone.
                        textFieldValue = newValue
                        viewModel.updatePrompt(newValue.text)
                    } else if (!isPublishing) {
                        // An edit that would exceed 400 characters is dropped whole, not trimmed.
                        // With 395 characters, pasting 10 more keeps the old text and shows the
                        // toast.
                        sharedViewModel.toast(notTemplateTextLengthLimitMessage)
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight()
                    .focusRequester(focusRequester),
                enabled = !isPublishing,
                textStyle = TextStyle(
                    color = Color(0xFF101010),
                    fontSize = 14.sp,
                    fontFamily = sourceHanRegular,
                    lineHeight = 21.sp,
                    textAlign = TextAlign.Start,
                    platformStyle = PlatformTextStyle(includeFontPadding = false),
                    lineHeightStyle = LineHeightStyle(
                        LineHeightStyle.Alignment.Center,
                        LineHeightStyle.Trim.None,
                        LineHeightStyle.Mode.Fixed
                    )
                ),
                keyboardActions = KeyboardActions { },
                singleLine = false,
                maxLines = 10,
                cursorBrush = SolidColor(Color.White),
                decorationBox = { innerTextField ->
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(start = 10.dp, top = 10.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // The placeholder is drawn under the inner field in the same box, only
                        // while the text is empty. It comes from the current template, or from a
                        // string resource when there is no template.
                        if (textFieldValue.text.isEmpty()) {
                            Text(
                                text = viewModel.curTemplate?.placeholder ?: context.getString(R.string.say_something_more_now),
                                color = Color(0xFF101010).copy(alpha = 0.5f),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.W400,
                                fontFamily = sourceHanRegular,
                                lineHeight = 21.sp
                            )
                        }
                        // Must always be called, even when the placeholder shows, or the editable
                        // text and the cursor are not drawn.
                        innerTextField()
                    }
                }
            )
        }

        // SpaceBetween pushes the selectors to the right edge. The weighted thumbnail row takes
        // the width that is left.
        Row(
            Modifier
                .fillMaxSize()
                .padding(horizontal = 10.dp)
                .padding(bottom = 6.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Bottom
        ) {
            // The weight lets the thumbnails shrink to the width left after the selectors are
            // measured.
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 添加已选择的图片（支持多张）
                viewModel.referenceItems.forEachIndexed { index, referenceItem ->
                    // selected
                    Box(
                        modifier = Modifier,
                    ) {
                        // Server paths need urlPrefix in front of them. Local URIs are passed
                        // through as they are.
                        val imageUrlRealPath = when (val imageRef = referenceItem.imageRef) {
                            is ImageReference.StringPath -> urlPrefix + imageRef.path
                            is ImageReference.UriPath -> imageRef.uri
                        }
                        // The 64dp frame with a 2dp border holds a centred 60dp image, so the
                        // image fits exactly inside the border, since 60 plus 2 on each side is
                        // 64.
                        Box(
                            modifier = Modifier
                                .size(64.dp)
                                .border(
                                    2.dp, Color(0xFFEAEAEA), RoundedCornerShape(12.dp)
                                )
                                .align(Alignment.TopEnd),
                            contentAlignment = Alignment.Center
                        ) {
                            // Tapping a thumbnail only sets the current image component. Unlike
                            // the add button, it opens no picker.
                            DucDucImage(
                                url = imageUrlRealPath,
                                modifier = Modifier
                                    .size(60.dp)
                                    .noEffectClickable(!isPublishing) {
                                        // 点击图片时设置当前图片组件
                                        viewModel.setCurImageComponent(
                                            TemplateFormComponent(
                                                "@NOT_TEMPLATE_FORM_COMPONENT_NAME@",
                                                "input",
                                                width = 369,
                                                input = TemplateInputConfig(
                                                    alternatives = listOf(
                                                        TemplateAlternative("image", "")
                                                    )
                                                )
                                            )
                                        )
                                    }
                                    .clip(RoundedCornerShape(12.dp)),
                                contentDescription = null,
                                contentScale = ContentScale.Crop
                            )
                        }

                        // 删除按钮 - 显示在图片外部的右上角
                        Box(
                            modifier = Modifier
                                .size(16.dp)
                                .align(Alignment.TopEnd)
                                .offset(4.dp, -4.dp)
                                .noEffectClickable(!isPublishing) {
                                    // 删除当前项
                                    // 删除全局缓存图片
                                    GlobalCacheManager.removeAIMagicSelectImageBy(viewModel.getReferenceItem(index))
                                    // The cache entry is fetched by index before
                                    // removeReferenceItem runs, because removal shifts the later
                                    // items down one place.
                                    viewModel.removeReferenceItem(index)
                                    // 如果删除的是脑暴入场的图片，清空 brainStormImageUrl
                                    if (viewModel.isBrainStormInputItem(index)) {
                                        viewModel.clearBrainStormImageUrl()
                                    }
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            // 圆形删除按钮
                            Box(
                                modifier = Modifier
                                    .size(16.dp)
                                    .clip(CircleShape)
                                    .background(Color.Black.copy(alpha = 0.6f)),
                                contentAlignment = Alignment.Center
                            ) {
                                // The 12dp icon sits on a 16dp translucent black circle. The outer
                                // box is offset 4dp right and 4dp up, so the button sticks out
                                // past the thumbnail's top-right corner.
                                Icon(
                                    painter = painterResource(id = R.drawable.ic_ai_magic_delete),
                                    contentDescription = "delete",
                                    modifier = Modifier.size(12.dp),
                                    tint = Color.White
                                )
                            }
                        }
                    }
                }

                // 添加"+"按钮（如果未达到最大图片数量）
                if (viewModel.referenceItems.size < maxImageNumber) {
                    // Hidden once the count reaches the limit. With no template the limit is 3, so
                    // two images keep the button and a third removes it.
                    Box(
                        modifier = Modifier
                            .wrapContentSize()
                            .noEffectClickable(!isPublishing) {
                                // The image form component is set before the picker dialog opens,
                                // so it is already in place when the picker shows.
                                viewModel.setCurImageComponent(
                                    TemplateFormComponent(
                                        "@NOT_TEMPLATE_FORM_COMPONENT_NAME@",
                                        "input",
                                        width = 369,
                                        input = TemplateInputConfig(
                                            alternatives = listOf(
                                                TemplateAlternative("image", "")
                                            )
                                        )
                                    )
                                )
                                DialogHelper.showSingleImageSelectDialog(IMAGE_SELECT_SCENE_AIMAGIC)
                            }, contentAlignment = Alignment.Center
                    ) {
                        // Sized at 64dp, the same as a thumbnail frame, so the row stays level.
                        Image(
                            painter = painterResource(id = R.drawable.ic_ai_magic_empty),
                            contentDescription = null,
                            modifier = Modifier.size(64.dp),
                            contentScale = ContentScale.Fit
                        )
                    }
                }
            }

            // 功能选择器
            if(featureSelectorConfig != null) {
                // Shown only when the current template has a feature config. With no template,
                // neither selector is shown.
                FeatureSelector(
                    feature = featureSelectorConfig,
                    viewModel = viewModel,
                    onFeatureChange = { }
                )
            }
            // 比例选择器
            ratioList?.let {
                // The default ratio is resolved with the shared view model's help each time this
                // row recomposes.
                val curRatio = viewModel.getCurrentTemplateRatio(sharedViewModel)
                // The hash of the template uid is passed as the selector's key, so a change of
                // template reaches the selector. It is null when there is no template.
                val curTemplateIndex = viewModel.curTemplate?.uid?.hashCode()
                // A chosen ratio goes straight to setCurrentRatio. The list shown is read from the
                // current template again, not from ratioList.
                RatioSelector(
                    defaultRatio = curRatio,
                    ratios = viewModel.curTemplate?.ratioAlternatives,
                    key = curTemplateIndex,
                    viewModel = viewModel,
                    onRatioChange = { ratio ->
                        viewModel.setCurrentRatio(ratio)
                    }
                )
            }
        }
    }
}
