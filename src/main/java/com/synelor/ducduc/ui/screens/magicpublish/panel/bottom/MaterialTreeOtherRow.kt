/*
 * Renders a white rounded card holding the AI material tree for a post element, followed by a
 * spacer whose height depends on how many inputs the current template has. When the template is
 * not freestyle, an operation bar with feature and ratio selectors is drawn over the bottom of the
 * card. Tapping a material opens an input dialog chosen by the material's type and input type, and
 * long-pressing removes the matching form input from the view model. The operation bar reads the
 * current template's feature and ratio alternatives and passes the chosen ratio back to the view
 * model.
 */
package com.synelor.ducduc.ui.screens.magicpublish.panel.bottom

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.synelor.ducduc.MediaType
import com.synelor.ducduc.network.response.AIMaterials
import com.synelor.ducduc.network.response.Feature
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.common.AiMaterialTree
import com.synelor.ducduc.ui.components.common.LockType
import com.synelor.ducduc.ui.dialog.DialogHelper
import com.synelor.ducduc.ui.screens.magicpublish.MagicPublishViewModel
import com.synelor.ducduc.ui.screens.magicpublish.panel.middle.RatioSelector
import com.synelor.ducduc.ui.screens.magicpublish.panel.middle.template.FeatureSelector

/**
 * The outer Box aligns both the card and the operation bar to BottomCenter, so the bar overlaps
 * the card's lower part. The spacer at the end of the card keeps that area free, so the bar does
 * not cover the tree.
 */
@Composable
fun MaterialTreeOtherRow(
    sharedViewModel: SharedViewModel,
    viewModel: MagicPublishViewModel,
    postElement: PostElement,
    onMaterialClick: (AIMaterials) -> Unit = {},
) {

    val curTemplate = viewModel.curTemplate

    // With no template selected this is false, so a null template is treated as custom style: the
    // tree is closable and the operation bar is shown.
    val freestyle: Boolean = curTemplate != null && curTemplate.freestyle

    val isCustomStyle: Boolean = !freestyle

    Box(modifier = Modifier.fillMaxWidth().wrapContentHeight(), contentAlignment = Alignment.BottomCenter) {

        Column(modifier = Modifier
            .fillMaxWidth().wrapContentHeight()
            .padding(horizontal = 16.dp, vertical = 10.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(Color.White)
            .border(0.5.dp, Color(0x1A101010), RoundedCornerShape(16.dp)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 10.dp, vertical = 20.dp),
                contentAlignment = Alignment.Center
            ) {

                // Keyed on viewModel, this keeps the same lambda across recompositions, so
                // AiMaterialTree does not receive a new callback each time.
                val onAiMaterialClick: (AIMaterials) -> Unit =  remember(viewModel) {
                    {
                            aiMaterial ->
                        when (aiMaterial.type) {
                            "input" -> {
                                // An inputType other than video, image or text opens nothing, and
                                // so does a type other than input or multi_input.
                                when (aiMaterial.inputType) {
                                    "video" -> {
                                        DialogHelper.showSingleImageSelectDialog(
                                            3,
                                            MediaType.VIDEO,
                                            aiMaterial.UDID
                                        )
                                    }

                                    "image" -> {
                                        DialogHelper.showSingleImageSelectDialog(
                                            3,
                                            MediaType.IMAGE,
                                            aiMaterial.UDID
                                        )
                                    }

                                    "text" -> {
                                        DialogHelper.showMaterialInputBar(
                                            aiMaterial.inputName,
                                            aiMaterial.UDID
                                        )
                                    }
                                }
                            }

                            "multi_input" -> {
                                DialogHelper.showMaterialMultiInputDialog(
                                    3,
                                    aiMaterial.UDID,
                                    aiMaterial.inputName
                                )
                            }

                        }
                        // This runs after the when for every click, including clicks that matched
                        // no branch, so the tapped material's inputName is recorded even when no
                        // dialog opened.
                        viewModel.curComponentName = aiMaterial.inputName
                    }
                }


                // A material whose inputName is null is ignored on long press; otherwise the form
                // input with that name is removed.
                val onRemoveInput: (AIMaterials) -> Unit = remember(viewModel) {
                    {
                        aiMaterial: AIMaterials ->
                        aiMaterial.inputName?.let { viewModel.removeFormInput(it) }
                    }
                }



                // Closing is enabled only for non-freestyle templates, and lockType is fixed to
                // Unlock here. Plain item taps go to the caller's onMaterialClick, not to the
                // dialog handler.
                AiMaterialTree(
                    modifier = Modifier,
                    postElement = postElement,
                    showSelection = true,
                    isClosable = isCustomStyle,
                    lockType = LockType.Unlock,
                    onMaterialClick = onAiMaterialClick,
                    onMaterialLongClick = onRemoveInput,
                    onItemClick = onMaterialClick
                )

            }

            // Only components whose type is exactly "input" are counted. A null template, schema
            // or component list leaves the count at 0.
            var inputCount = 0
            curTemplate?.formSchema?.components?.let {
                it.forEach { component ->
                    if (component.type == "input") {
                        inputCount += 1;
                    }
                }
            }

            // Zero is raised to one, so a template with no inputs gets the same tallest spacer as
            // a single input.
            if (inputCount == 0) {
                inputCount = 1;
            }
            // Fewer inputs get a taller spacer so the operation bar has room
            var spacerHeight = 10.dp
            // For example, two inputs give 35.dp, zero or one give 70.dp, and three or more, or
            // any freestyle template, give 10.dp.
            if (inputCount < 3 && !freestyle) {
                if (inputCount == 2) {
                    spacerHeight = 35.dp
                }else {
                    spacerHeight = 70.dp
                }
            }

            Spacer(modifier = Modifier.height(spacerHeight))

        }

        // The bar is a sibling of the Column inside the BottomCenter Box, so it is layered over
        // the card rather than adding to its height.
        if (!freestyle) {
            Box(modifier = Modifier.padding(end = 16.dp, bottom = 20.dp), contentAlignment = Alignment.TopStart) {
                MaterialTreeOperationBar(sharedViewModel, viewModel)
            }
        }
    }
}

/**
 * Draws nothing when the template is null or has neither a feature nor ratio alternatives.
 * Otherwise it shows a bottom-end-aligned row with the feature selector first and the ratio
 * selector after it, 8.dp apart.
 */
@Composable
fun MaterialTreeOperationBar(sharedViewModel: SharedViewModel, viewModel: MagicPublishViewModel) {

    val curTemplate = viewModel.curTemplate

    val ratioAlternatives = curTemplate?.ratioAlternatives

    val feature: Feature? = curTemplate?.feature

    if (feature != null || ratioAlternatives != null) {
        Box(modifier = Modifier
            .fillMaxWidth().then(Modifier.padding(end=10.dp)), contentAlignment = Alignment.TopStart) {

            Row(modifier = Modifier
                .align(Alignment.BottomEnd),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Bottom) {

                if (feature != null) {
                    // The feature callback ignores its argument, so any state change from choosing
                    // a feature has to come from FeatureSelector working with viewModel directly.
                    val onFeatureSelect = remember {
                        {
                            selectFeature: String ->
                        }
                    }
                    FeatureSelector(
                        feature = feature,
                        viewModel = viewModel,
                        onFeatureChange = onFeatureSelect
                    )
                }

                if (ratioAlternatives != null) {
                    // 比例选择器

                    Log.e("getCurrentTemplateRatio", "ratio_alternatives:${viewModel.curTemplate?.ratioAlternatives}")
                    
                    // The selected ratio is recomputed on every recomposition by asking the view
                    // model, with the shared view model passed in.
                    val currentTemplateRatio: String? = viewModel.getCurrentTemplateRatio(sharedViewModel)

                    // The hash of the template uid is passed to RatioSelector, so this value
                    // differs between templates with different uids.
                    val integer = curTemplate.uid.hashCode()

                    // Keyed on viewModel, so the same lambda survives recompositions. A chosen
                    // ratio goes straight to setCurrentRatio.
                    val onRatioSelect = remember(viewModel) {
                        { selectedRatio:String ->
                            viewModel.setCurrentRatio(selectedRatio)
                        }

                    }
                    RatioSelector(
                        currentTemplateRatio,
                        ratioAlternatives,
                        integer,
                        viewModel,
                        sharedViewModel,
                        onRatioSelect
                    )
                }
            }
        }
    }

}
