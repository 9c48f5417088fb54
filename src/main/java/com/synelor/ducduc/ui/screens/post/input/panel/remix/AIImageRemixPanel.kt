/*
 * Builds the remix card on a post's detail screen: a hint with a coins button, the material tree
 * of the selected remix post element, and a feature selector with an optional ratio selector laid
 * over the bottom-right corner. Two LaunchedEffects consume shared one-shot values. One is the
 * image or video placed in the global cache, and the other is the pair held in
 * materialInputBarTextValue. Each rebuilds the element's material list, replacing only the
 * material whose udid equals sharedViewModel.inputMaterialUDID. Tapping a material opens an input
 * dialog, and long-pressing a filled one turns it back into an empty input. All results are
 * written to PostDetailViewModel fields.
 */
package com.synelor.ducduc.ui.screens.post.input.panel.remix

import android.util.Log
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.synelor.ducduc.MediaType
import com.synelor.ducduc.R
import com.synelor.ducduc.cache.GlobalCacheManager
import com.synelor.ducduc.network.response.AIMaterials
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.common.AiMaterialTree
import com.synelor.ducduc.ui.components.common.CoinsButton
import com.synelor.ducduc.ui.components.common.LockType
import com.synelor.ducduc.ui.dialog.DialogHelper
import com.synelor.ducduc.ui.fonts.rubikRegular
import com.synelor.ducduc.ui.screens.magicpublish.panel.bottom.MaterialMultiInputDialog
import com.synelor.ducduc.ui.screens.magicpublish.panel.middle.RatioSelector
import com.synelor.ducduc.ui.screens.magicpublish.panel.middle.template.FeatureSelector
import com.synelor.ducduc.ui.screens.post.detail.PostDetailViewModel
import com.synelor.ducduc.ui.theme.commonGrayColor
import com.synelor.ducduc.ui.theme.textSubColor
import com.synelor.ducduc.ui.utils.creator.PostObjectCreator
import com.synelor.ducduc.utils.getUUID

@Composable
fun AIImageRemixPanel(
    navController: NavController,
    hasRemixElement: Boolean,
    viewModel: PostDetailViewModel,
    sharedViewModel: SharedViewModel,
) {
    // This runs during composition, so it is reassigned on every recomposition while
    // hasRemixElement is false. The disabled placeholder it installs lets the later `!!` reads of
    // selectedRemixPostElement succeed.
    if (!hasRemixElement) {
        viewModel.selectedRemixPostElement = PostObjectCreator.postElementMaker().disableElement()
            .create()
    }

    // The cached pick is read here only to key the effect, so a new pick restarts it. The effect
    // body reads the cache again rather than using this captured value.
    val postDetailRemixSelectedImage = sharedViewModel.globalCache.postDetailRemixSelectedImage
    // Replace the active input material with the picked image or video
    LaunchedEffect(postDetailRemixSelectedImage) {
        // With no pick or no element the effect does nothing, and the cache is left untouched.
        if (sharedViewModel.globalCache.postDetailRemixSelectedImage != null && viewModel.selectedRemixPostElement != null) {
            // The list is rebuilt in the original order, so every material keeps its position and
            // only the matched one changes.
            val newMaterials = arrayListOf<AIMaterials>()
            val selectItem = viewModel.selectedRemixPostElement!!
            val imageUri = sharedViewModel.globalCache.postDetailRemixSelectedImage!!
            Log.e("AIImageRemixPanel", "selectItem:  $imageUri")
            Log.e("AIImageRemixPanel", "sharedViewModel.inputMaterialUDID: ${sharedViewModel.inputMaterialUDID}")
            // This throws if the element has no materials list.
            selectItem.materials!!.forEach { item ->
                Log.e("AIImageRemixPanel", "materials: $item")
                when {
                    (item.type == "input" || item.type == "multi_input" || item.isMaterialInEditableMode) && sharedViewModel.inputMaterialUDID == item.udid -> {
                        Log.e("AIImageRemixPanel", "MATERIAL_TYPE_INPUT")
                        // A local file takes precedence over a picked post element. When the
                        // material has no input type, or the picked media kind does not fit it,
                        // the material is kept as it was and the generate button stays as it is.
                        val newItem = when {
                            imageUri.localUri != null -> {
                                item.materialInputTypeOrNull?.let { inputType ->
                                    val material = if (sharedViewModel.fliterMediaType == MediaType.VIDEO && inputType == "video") {
                                        Log.e("AIImageRemixPanel", "fliterMediaType VIDEO")
                                        PostObjectCreator.aiMaterialMaker().videoMaterial(imageUri.localUri!!)
                                            .create()
                                    } else if (sharedViewModel.fliterMediaType == MediaType.IMAGE &&
                                        (inputType == "image" || item.inputTypeArray?.contains("image") == true)
                                    ) {
                                        Log.e("AIImageRemixPanel", "fliterMediaType IMAGE")
                                        PostObjectCreator.aiMaterialMaker()
                                            .imageMaterial(imageUri.localUri!!).create()
                                    } else {
                                        null
                                    }
                                    // Unlocked only when the pick was taken into the material.
                                    if (material != null) viewModel.unlockAIGenerateButton(0)
                                    material
                                } ?: item
                            }

                            imageUri.postElement != null -> {
                                item.materialInputTypeOrNull?.let { inputType ->
                                    val material = if (sharedViewModel.fliterMediaType == MediaType.VIDEO && inputType == "video") {
                                        // The video material from a post element receives both
                                        // imageUrl and contentUrl, whereas the image branch uses
                                        // imageUrl alone.
                                        PostObjectCreator.aiMaterialMaker()
                                            .videoMaterial(
                                                imageUri.postElement!!.imageUrl,
                                                imageUri.postElement!!.contentUrl
                                            ).create()
                                    } else if (sharedViewModel.fliterMediaType == MediaType.IMAGE &&
                                        (inputType == "image" || item.inputTypeArray?.contains("image") == true)
                                    ) {
                                        PostObjectCreator.aiMaterialMaker()
                                            .imageMaterial(imageUri.postElement!!.imageUrl)
                                            .create()
                                    } else {
                                        null
                                    }
                                    if (material != null) viewModel.unlockAIGenerateButton(0)
                                    material
                                } ?: item
                            }

                            else -> {
                                item
                            }
                        }
                        // The old item's templateKey and editable flag are copied onto the new
                        // material, so it still maps to the same template slot. When newItem is
                        // the original item, these assignments change nothing except clearing
                        // showEditableModeTips.
                        newItem.apply {
                            Log.e("AIImageRemixPanel", "item.templateKey : ${item.templateKey}")
                            templateKey = item.templateKey
                            isInEditableMode = item.isInEditableMode
                            showEditableModeTips = false
                            newMaterials.add(newItem)
                        }
                    }

                    else -> {
                        Log.e("AIImageRemixPanel", "MATERIAL_TYPE_EMPTY NOT ")
                        newMaterials.add(item)
                    }
                }
            }
            Log.e("AIImageRemixPanel", "newMaterials: $newMaterials")
            // The element is replaced by a copy carrying the rebuilt list instead of having its
            // list edited in place.
            viewModel.selectedRemixPostElement = selectItem.copy(materials = newMaterials)
            // Clearing the cache consumes the pick, so it is applied once. This changes the effect
            // key and restarts the effect, but the null check at the top makes that run a no-op.
            GlobalCacheManager.resetPostDetailRemixSelectImageCache()
        }

    }

    // Replace the active input material with the text entered in the input bar
    val materialInputBarTextValue = viewModel.materialInputBarTextValue
    // Both parts of the pair must be non-empty. When only the first or only the second part is
    // set, no material changes, yet the value is still reset below.
    LaunchedEffect(materialInputBarTextValue) {
        if (!viewModel.materialInputBarTextValue.first.isNullOrEmpty() && !viewModel.materialInputBarTextValue.second.isNullOrEmpty()) {
            val newMaterials = arrayListOf<AIMaterials>()
            // This relies on the element having been set, either by the caller or by the
            // placeholder assigned above.
            val selectItem = viewModel.selectedRemixPostElement!!
            selectItem.materials!!.forEach { item ->
                when {
                    ((item.type == "input" || item.type == "multi_input" || item.isInEditableMode) && sharedViewModel.inputMaterialUDID == item.udid) && viewModel.materialInputBarTextValue.second!!.isNotEmpty() -> {
                        // The text material takes the old material's templateKey. If create()
                        // returns null, nothing is added, so the matched material drops out of the
                        // list.
                        PostObjectCreator.aiMaterialMaker()
                            .textMaterial(viewModel.materialInputBarTextValue.second!!).create()
                            ?.apply {
                                templateKey = item.templateKey
                                newMaterials.add(this)
                            }
                    }

                    else -> {
                        newMaterials.add(item)
                    }
                }
            }
            viewModel.selectedRemixPostElement = selectItem.copy(materials = newMaterials)
        }
        // This reset runs whether or not a material was replaced, so each submitted value is
        // consumed by a single pass.
        viewModel.resetMaterialInputBarTextValue()
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 10.dp, vertical = 10.dp)
            .clip(RoundedCornerShape(16.dp))
            .border(1.dp,Color(0x1A101010),RoundedCornerShape(16.dp))
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.input_tips_remix),
                modifier = Modifier.weight(1f),
                color = textSubColor,
                fontSize = 11.sp,
                fontFamily = rubikRegular
            )

            CoinsButton(navController,null, commonGrayColor,null)
        }

        // Read once per composition. The long-click handler below reads the element again when it
        // fires instead of using this value.
        val mPostElement = viewModel.selectedRemixPostElement!!
        val mPost = viewModel.currentPost

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .padding(start = 12.dp, top = 10.dp, end = 12.dp, bottom = 2.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Column {
                // The tree shows the selected element's materials with selection hidden and the
                // template lock. Taps and long presses are routed through the two callbacks below.
                AiMaterialTree(
                    model = mPost,
                    modifier = Modifier.fillMaxWidth(),
                    postElement = mPostElement,
                    viewModel = viewModel,
                    showSelection = false,
                    isClosable = true,
                    lockType = LockType.Template,
                    onMaterialClick = { materialItem: AIMaterials ->
                        Log.e("AIImageRemixPanel", "isInEditableMode:  ${materialItem.isInEditableMode}")
                        Log.e("AIImageRemixPanel", "type:  ${materialItem.type}")
                        Log.e("AIImageRemixPanel", "inputType:  ${materialItem.inputType}")
                        when {
                            (materialItem.type == "input") || (materialItem.isMaterialInEditableMode && materialItem.type != "text") -> {
                                materialItem.materialInputTypeOrNull?.apply {
                                    DialogHelper.showInputDialogByMaterialType(
                                        4,
                                        this,
                                        materialItem
                                    )
                                }
                            }

                            (materialItem.type == "multi_input") -> {
                                // The multi-input dialog is identified by the material's udid and
                                // slotKey.
                                DialogHelper.showMaterialMultiInputDialog(
                                    4,
                                    materialItem.udid,
                                    materialItem.slotKey
                                )
                            }
                        }
                    },
                    onMaterialLongClick = { materialItem: AIMaterials ->
                        val mPostElement = viewModel.selectedRemixPostElement!!
                        val newMaterials = ArrayList<AIMaterials>()
                        mPostElement.materials!!.forEach { item ->
                            when {
                                (item.type == "image" || item.type == "video" || item.type == "text") && (item.udid == materialItem.udid) -> {
                                    // Only a filled image, video or text material with the pressed
                                    // udid is reset. A freestyle template gets a blank input
                                    // material. Otherwise the input is rebuilt from the
                                    // form-schema component whose name equals the material's
                                    // templateKey. If no component matches, or create() returns
                                    // null, the material is dropped. The generate button is
                                    // unlocked afterwards in every case.
                                    if (mPostElement.template?.freestyle == true) {
                                        PostObjectCreator.aiMaterialMaker().inputMaterial("")
                                            .create()
                                            ?.let { newMaterials.add(it) }
                                    } else {
                                        mPostElement.template?.formSchema?.components?.find {
                                            it.name == materialItem.templateKey
                                        }?.let { component ->
                                            PostObjectCreator.aiMaterialMaker().createInputMaterial(component)
                                        }?.let { newMaterials.add(it) }
                                    }
                                }

                                else -> {
                                    // Materials other than the pressed one are kept as they are.
                                    newMaterials.add(item)
                                }
                            }
                        }
                        viewModel.selectedRemixPostElement =
                            mPostElement.copy(materials = newMaterials)
                        viewModel.unlockAIGenerateButton(0)
                    }
                )

                if (viewModel.selectedRemixPostElement != null) {
                    // This reserves 70dp under the tree so the overlaid selector row does not
                    // cover the last materials.
                    Spacer(modifier = Modifier.height(70.dp))
                }
            }

            // matchParentSize sizes this overlay to the tree column, so the selector row sits in
            // that column's bottom-right corner over the reserved space.
            Box(
                modifier = Modifier.fillMaxWidth().matchParentSize(),
                contentAlignment = Alignment.BottomEnd
            ) {
                Row(
                    modifier = Modifier.padding(bottom = 6.dp),
                    verticalAlignment = Alignment.Bottom,
                    horizontalArrangement = Arrangement.spacedBy(5.dp)
                ) {
                    val tagType = when (viewModel.selectedRemixPostElement?.template?.type) {
                        "video" -> "视频"
                        else -> "图"
                    }
                    // The chosen feature is stored as selectedRemixGenerateMode for the generate
                    // request.
                    FeatureSelector(
                        feature = viewModel.selectedRemixPostElement?.template?.feature,
                    ) { newFeature ->
                        viewModel.selectedRemixGenerateMode = newFeature
                    }

                    Log.e("AIImageRemixPanel1111", "ratioAlternatives: ${viewModel.selectedRemixPostElement?.template?.ratioAlternatives}")
                    Log.e("AIImageRemixPanel1111", "selectedRemixGenerateRatio: ${viewModel.selectedRemixGenerateRatio}")
                    // The ratio selector appears only when the template offers at least one
                    // alternative ratio. It starts from currentTemplateRatio and is keyed by the
                    // template uid's hash code. A null uid hashes to 0.
                    if (viewModel.selectedRemixPostElement?.template?.ratioAlternatives?.isNotEmpty() == true) {
                        RatioSelector(
                            defaultRatio = viewModel.currentTemplateRatio,
                            ratios = viewModel.selectedRemixPostElement?.template?.ratioAlternatives,
                            key = viewModel.selectedRemixPostElement?.template?.uid.hashCode(),
                            onRatioChange = { newRatio ->
                                viewModel.selectedRemixGenerateRatio = newRatio
                            }
                        )
                    }
                }
            }
        }
    }

    // The multi-input dialog is composed after the card, outside its clipped and bordered column.
    MaterialMultiInputDialog()
}
