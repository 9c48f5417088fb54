/*
 * Renders the form of the template at viewModel.curTemplateIndex from the given list, sliding
 * horizontally between forms when that index changes, and overlays a feature selector and a ratio
 * selector for viewModel.curTemplate in the bottom-end corner. Each form component becomes an
 * input slot or fixed text. Input slots read their current value from the view model by component
 * name. When tapped, and only while not publishing, they record in the view model which component
 * is being edited before opening a dialog through DialogHelper. The view model is therefore the
 * shared state for the index, the current template, the per-name form values and the component
 * under edit.
 */
package com.synelor.ducduc.ui.screens.magicpublish.panel.middle.template

import android.util.Log
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.IMAGE_SELECT_SCENE_AIMAGIC
import com.synelor.ducduc.network.response.Template
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.magicpublish.MagicPublishViewModel
import com.synelor.ducduc.ui.screens.magicpublish.panel.middle.RatioSelector
import com.synelor.ducduc.urlPrefix
import com.synelor.ducduc.ui.theme.textMainColor
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.dialog.DialogHelper
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.network.response.TemplateFormComponent
import com.synelor.ducduc.R
import com.synelor.ducduc.MediaType
import androidx.compose.ui.unit.sp
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.draw.clip
import androidx.compose.material3.Text
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import android.net.Uri

@Composable
fun TemplateContainer(
    templates: List<Template>,
    viewModel: MagicPublishViewModel,
    sharedViewModel: SharedViewModel = hiltViewModel(),
) {
    // Collect the state from the ViewModel
    val curTemplateIndex = viewModel.curTemplateIndex

    // Box to overlay floating components on top of the animated content
    Box(
        modifier = Modifier
            .padding(top = 22.dp)
    ) {
        // AnimatedContent is used here to animate the change of templates
        AnimatedContent(
            targetState = curTemplateIndex, // The value being observed
            modifier = Modifier
                .fillMaxSize(), // The content should fill the available space

            // Defines the transition between enter and exit content
            transitionSpec = {
                (
                        slideInHorizontally(animationSpec = tween(300)) {
                            // Slide in from the right if the index is increasing
                            if (targetState > initialState) it else -it
                        } + fadeIn(animationSpec = tween(300))
                        ) togetherWith (
                        slideOutHorizontally(animationSpec = tween(300)) {
                            // Slide out to the left if the index is increasing
                            if (targetState > initialState) -it else it
                        } + fadeOut(animationSpec = tween(300))
                        )
            },
            label = "TemplateContent"
        ) { targetIndex ->
            // The content of the currently selected template
            templates.getOrNull(targetIndex)?.formSchema?.components?.let { components ->
                FlowRow(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(start = 10.dp, top = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    itemVerticalAlignment = Alignment.CenterVertically
                ) {
                    // Counts only "input" components, so a form of text, input, text, input labels
                    // its inputs 0 and 1. The post-increment passes the current value and then
                    // advances. The counter restarts at 0 every time this content composes.
                    var inputCounter = 0
                    // Component types other than "input" and "text" fall through the when and draw
                    // nothing.
                    components.forEach { component ->
                        when (component.type) {
                            "input" -> {
                                InputComponent(
                                    component,
                                    Modifier,
                                    viewModel,
                                    inputCounter++
                                )
                            }

                            "text" -> TextComponent(component)
                        }
                    }
                }
            }
        }

        // -----------------------------------------------------------------------------------------

        // Floating components that will be drawn on top across all template pages
        val curTemplate = viewModel.curTemplate
        // The overlay reads viewModel.curTemplate rather than templates[targetIndex], so it sits
        // outside AnimatedContent. It switches immediately instead of sliding with the form.
        val ratioAlternatives = curTemplate?.ratioAlternatives
        val features = curTemplate?.feature

        // The corner box is composed only when the template has at least one of the two; with
        // neither, nothing is drawn over the form.
        if (features != null || ratioAlternatives != null) {
            Box(
                modifier = Modifier
                    .padding(bottom = 12.dp, end = 12.dp)
                    .align(Alignment.BottomEnd)
            ) {
                Row(
                    verticalAlignment = Alignment.Bottom,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Each selector appears independently, so a template with features but no
                    // ratio alternatives shows only the feature selector.
                    if (features != null) {
                        FeatureSelector(
                            feature = features,
                            viewModel = viewModel,
                            onFeatureChange = { selectedFeature -> }
                        )
                    }

                    if (ratioAlternatives != null) {
                        // Logs the alternatives at error level each time this branch composes.
                        Log.e("getCurrentTemplateRatio","ratio_alternatives:"+viewModel.curTemplate?.ratioAlternatives)
                        // The key is derived from the current template's uid, so it differs
                        // between templates with different uids. A picked ratio is written back
                        // through setCurrentRatio, while the default comes from
                        // getCurrentTemplateRatio, which also consults the shared view model.
                        RatioSelector(
                            // Ratio of the current template, resolved with the shared view model
                            defaultRatio = viewModel.getCurrentTemplateRatio(sharedViewModel),
                            ratios = ratioAlternatives,
                            key = curTemplate.uid.hashCode(),
                            viewModel = viewModel,
                            onRatioChange = { selectedRatio ->
                                // Store the selected ratio in the view model
                                viewModel.setCurrentRatio(selectedRatio)
                            }
                        )
                    }
                }
            }
        }
    }
}

/**
 * 模板表单里的一个输入：图片 / 视频槽位显示已选的内容，点击后为这个输入选图；文字输入显示已填文字，
 * 点击后打开输入栏。[inputIndex] is the position among the template's inputs (for the label).
 */
@Composable
private fun InputComponent(
    component: TemplateFormComponent,
    modifier: Modifier,
    viewModel: MagicPublishViewModel,
    inputIndex: Int,
) {
    // The list is empty when the component has no input or no alternatives.
    val accepted = component.input?.alternatives?.map { it.type }.orEmpty()
    // The value may be a String or a Uri, depending on how the slot was filled; other types are
    // handled as empty below.
    val value = viewModel.getCurFormInputValue(component.name)?.inputValue
    val isPublishing = viewModel.isPublishing
    // The isNotEmpty check is needed because all() is true on an empty list, which would turn
    // inputs with no alternatives into text fields. A mixed list such as ["text", "image"] gets
    // the media slot.
    if (accepted.isNotEmpty() && accepted.all { it == "text" }) {
        // A non-String value casts to null and shows the placeholder styling.
        val text = value as? String
        // An empty text shows the placeholder, or "#n" numbered from 1 when there is none, at 0.4
        // alpha. For example, inputIndex 2 with no placeholder shows "#3".
        Text(
            text = if (text.isNullOrEmpty()) component.input?.placeholder ?: "#${inputIndex + 1}" else text,
            color = textMainColor.copy(alpha = if (text.isNullOrEmpty()) 0.4f else 1f),
            fontSize = 14.sp,
            fontFamily = sourceHanRegular,
            modifier = modifier
                .padding(end = 6.dp)
                .background(Color(0xFFF3F3F4), RoundedCornerShape(8.dp))
                .noEffectClickable(!isPublishing) {
                    // The component name is stored before the input bar opens, so the view model
                    // knows which field the entered text belongs to.
                    viewModel.curComponentName = component.name
                    DialogHelper.showMaterialInputBar(component.name, 0)
                }
                .padding(horizontal = 10.dp, vertical = 6.dp)
        )
    } else {
        // Video is chosen only when video is accepted and image is not. ["video"] gives VIDEO,
        // while ["video", "image"] and an empty list both give IMAGE.
        val mediaType = if (accepted.contains("video") && !accepted.contains("image")) MediaType.VIDEO else MediaType.IMAGE
        Box(
            modifier = modifier
                .padding(end = 6.dp)
                .size(64.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(Color(0xFFF3F3F4))
                .noEffectClickable(!isPublishing) {
                    // The component is registered before the picker opens, so the chosen media can
                    // be assigned to this slot.
                    viewModel.setCurImageComponent(component)
                    DialogHelper.showSingleImageSelectDialog(IMAGE_SELECT_SCENE_AIMAGIC, mediaType)
                },
            contentAlignment = Alignment.Center
        ) {
            // A Uri is shown as is. A non-empty String is treated as a path and prefixed with
            // urlPrefix. Empty strings and any other type leave url null.
            val url: Any? = when (value) {
                is Uri -> value
                is String -> if (value.isEmpty()) null else urlPrefix + value
                else -> null
            }
            // An empty slot shows the bundled placeholder drawable instead of loading anything.
            if (url != null) {
                DucDucImage(
                    url = url,
                    modifier = Modifier.size(64.dp),
                    contentScale = ContentScale.Crop
                )
            } else {
                Image(
                    painter = painterResource(id = R.drawable.ic_ai_magic_empty),
                    contentDescription = null,
                    modifier = Modifier.size(64.dp),
                    contentScale = ContentScale.Fit
                )
            }
        }
    }
}

/** 模板表单里的固定文字 */
@Composable
private fun TextComponent(component: TemplateFormComponent) {
    // A null text renders as an empty string, so the component still takes its end padding in the
    // row.
    Text(
        text = component.text ?: "",
        color = textMainColor,
        fontSize = 14.sp,
        fontFamily = sourceHanRegular,
        modifier = Modifier.padding(end = 6.dp)
    )
}
