/*
 * Draws one horizontal "material tree" row for a single post element: the input materials stacked
 * on the left, arrow images joining them, an optional reference tile (template or prompt) in the
 * stretching middle, and the generated result on the right. AiMaterialTree first sorts
 * postElement.materials into at most three drawn input tiles and one reference, then derives every
 * size from SizeType and lays the pieces out in a Row. A click on the reference opens a prompt
 * copy dialog, previews the template, or navigates to it, depending on the current navigation
 * route. A click on the result opens an image preview for image, gif and video elements.
 */
package com.synelor.ducduc.ui.components.common

import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.compose.currentBackStackEntryAsState
import com.synelor.ducduc.R
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.response.AIMaterials
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.ui.BasePostViewModel
import com.synelor.ducduc.ui.dialog.DialogHelper
import com.synelor.ducduc.ui.fonts.rubikMedium
import com.synelor.ducduc.ui.fonts.rubikRegular
import com.synelor.ducduc.ui.screens.post.item.PostItemType
import com.synelor.ducduc.ui.theme.BorderColor
import com.synelor.ducduc.ui.theme.textMainColor
import com.synelor.ducduc.ui.theme.textSubColor
import com.synelor.ducduc.ui.utils.creator.PostObjectCreator
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator
import com.synelor.ducduc.utils.AiMaterialPreviewHelper
import com.synelor.ducduc.utils.GlobalHolder
import unnamed.ImagePreviewHelper

/**
 * Returns without drawing when postElement.materials is null. size changes only the dimensions,
 * while lockType decides which tiles show the lock or close badge. onItemClick fires only after a
 * click on a template reference, and isPreviewEnabled decides whether the result tile can be
 * clicked.
 */
@Composable
fun AiMaterialTree(
    model: PostModel? = null,
    modifier: Modifier = Modifier,
    postElement: PostElement,
    showSelection: Boolean,
    size: SizeType = SizeType.Big,
    showDescription: Boolean = true,
    isClosable: Boolean = false,
    lockType: LockType = LockType.Template,
    fillType: FillType = FillType.FULL,
    viewModel: BasePostViewModel = hiltViewModel(),
    onMaterialClick: (AIMaterials) -> Unit = {},
    onMaterialLongClick: (AIMaterials) -> Unit = {},
    isPreviewEnabled: Boolean = true,
    onItemClick: (AIMaterials) -> Unit = {},
) {
    val isSmall = size == SizeType.Small
    // Small uses larger tiles here than Big (85dp against 64dp) but smaller input images (55dp
    // against 80dp). The result box is square because the width reuses this height.
    val materialItemHeight = if (isSmall) 85.dp else 64.dp
    val materialItemWidth = materialItemHeight
    val materialImageSize = if (isSmall) 55.dp else 80.dp
    val materialRefImageSize = if (isSmall) 55.dp else 64.dp
    val materialRefImageOffset = if (isSmall) (-5).dp else (-15).dp
    val materialRefImageWidth = if (isSmall) 80.dp else 90.dp
    val textSize = if (isSmall) 11.sp else 12.sp
    // The label sits below the tile by an offset scaled from the font size: Big 12sp gives 2*12-5
    // = 19dp, and Small 11sp gives 17dp.
    val textOffset = (2 * textSize.value - 5).dp
    // The reserved height is three times the font size in dp: 36dp for Big, 33dp for Small.
    val textInputHeight = 3 * textSize.value.dp
    // The second template line starts below the title, at 19+36 = 55dp for Big and 17+33 = 50dp
    // for Small.
    val textInputOffset = textOffset + textInputHeight
    val materialArrowWidth = if (isSmall) 40.dp else 60.dp
    val itemPadding = if (isSmall) 3.dp else 4.dp

    // This is a plain local rather than remembered state, so it is rebuilt on every composition.
    // The reference click lambda reads it when the click happens.
    var refMaterial: AIMaterials? = null
    val aiMaterials: ArrayList<AIMaterials> = ArrayList()
    val navController = GlobalHolder.sharedNavController()
    // Reading the back stack as state recomposes the row when navigation changes, which keeps
    // route current for the template click branch.
    val currentBackStackEntry by navController.currentBackStackEntryAsState()
    val currentDestination = currentBackStackEntry?.destination
    val route = currentDestination?.route

    // Nothing is drawn when the element carries no materials
    if (postElement.materials == null) return

    // Types in the list become input tiles, kept in source order. A template with a templateId or
    // a prompt with text becomes the reference, and a later match replaces an earlier one. Every
    // other material is dropped.
    postElement.materials!!.forEach { it ->
        if (listOf("image", "video", "text", "input", "disable", "multi_input").contains(it.type))
            aiMaterials.add(it)
        else {
            if (it.type == "template" && !it.templateId.isNullOrEmpty())
                refMaterial = it
            if (it.type == "prompt" && !it.text.isNullOrEmpty())
                refMaterial = it
        }
    }

    Log.e("AiMaterialTree", "" + postElement)

    // When no input material survives the filter, a disable material fills the slot, so the left
    // column always shows at least one tile and the single-line arrow.
    if (aiMaterials.isEmpty())
        aiMaterials.add(PostObjectCreator.aiMaterialMaker().disableMaterial().create())

    val context = LocalContext.current
    Row(
        modifier = modifier, horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {

        Box(contentAlignment = Alignment.BottomCenter) {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // After the fallback above this check always passes.
                if (aiMaterials.isNotEmpty()) {
                    val material = aiMaterials[0]

                    // Only the first tile switches its badge between the close and lock icons. It
                    // shows the badge when the row is closable or locked to Input, while the
                    // second and third tiles show it only when closable.
                    AIMaterialImage(
                        material,
                        onMaterialClick,
                        onClose = onMaterialLongClick,
                        closeIconRes = if (isClosable) R.drawable.ic_ai_materialtree_close else R.drawable.ic_ai_materialtree_lock,
                        showClose = isClosable || lockType == LockType.Input,
                        modifier = Modifier.size(materialImageSize),
                        borderWidth = itemPadding,
                        sizeType = size
                    )
                }
                // Tiles beyond the third are never drawn, so at most three inputs appear however
                // many the element holds.
                if (aiMaterials.size >= 2) {
                    Spacer(
                        modifier = Modifier.height(
                            15.dp
                        )
                    )
                    val material = aiMaterials[1]
                    AIMaterialImage(
                        material,
                        onMaterialClick,
                        onClose = onMaterialLongClick,
                        showClose = isClosable,
                        modifier = Modifier.size(materialImageSize),
                        borderWidth = itemPadding,
                        sizeType = size
                    )
                }
                if (aiMaterials.size >= 3) {
                    Spacer(
                        modifier = Modifier.height(
                            15.dp
                        )
                    )
                    val material = aiMaterials[2]
                    AIMaterialImage(
                        material,
                        onMaterialClick,
                        onClose = onMaterialLongClick,
                        showClose = isClosable,
                        modifier = Modifier.size(materialImageSize),
                        borderWidth = itemPadding,
                        sizeType = size
                    )
                }
            }

            // This caption is aligned to the bottom centre of the column and pushed below it by
            // textOffset, so it hangs under the last tile.
            Text(
                modifier = Modifier.offset(y = textOffset),
                text = stringResource(R.string.ai_material_tree_input_desc),
                color = textMainColor,
                fontSize = textSize,
                fontFamily = rubikMedium,
                overflow = TextOverflow.Ellipsis,
            )
        }

        // The left arrow image matches the tile count. With four or more inputs no branch matches
        // and no left arrow is drawn.
        when (aiMaterials.size) {
            // The height equals itemPadding, and FillBounds stretches the drawable into a thin
            // line as thick as the tile borders.
            1 -> Image(
                painter = painterResource(id = R.drawable.ic_ai_materialtree_arrow_left_1),
                contentDescription = "Button Icon",
                modifier = Modifier
                    .width(materialArrowWidth)
                    .height(itemPadding),
                contentScale = ContentScale.FillBounds
            )

            2 -> Image(
                painter = painterResource(id = R.drawable.ic_ai_materialtree_arrow_left_2),
                contentDescription = "Button Icon",
                modifier = Modifier.width(materialArrowWidth),
                contentScale = ContentScale.FillWidth
            )

            3 -> Image(
                painter = painterResource(id = R.drawable.ic_ai_materialtree_arrow_left_3),
                contentDescription = "Button Icon",
                modifier = Modifier.width(materialArrowWidth),
                contentScale = ContentScale.FillWidth
            )
        }
        // weight(1f) gives this box all the width left over, so the middle line stretches and the
        // reference tile sits on it.
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.CenterStart
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_ai_materialtree_arrow_middle),
                contentDescription = "Button Icon",
                modifier = Modifier
                    .fillMaxWidth()
                    .height(itemPadding),
                contentScale = ContentScale.FillBounds
            )

            // The reference tile appears only when selection is enabled and the filter found a
            // template or prompt.
            if (showSelection) {
                refMaterial?.let { material ->
                    Box(
                        modifier = Modifier
                            .height(materialRefImageSize)
                            .width(materialRefImageWidth)
                            .offset(x = materialRefImageOffset),
                        contentAlignment = Alignment.BottomCenter
                    ) {
                        AIMaterialImage(
                            material,
                            onClick = {
                                if (refMaterial?.type == "prompt") {
                                    refMaterial?.text?.let { copy ->
                                        DialogHelper.showPromptCopyDialog(context, copy)
                                    }
                                } else if (refMaterial?.type == "template") {
                                    Log.d("GlobalNavigator", "current: $route")
                                    // When the current route already starts with TEMPLATE, the
                                    // template is previewed in place instead of navigating to it
                                    // again.
                                    if (route?.startsWith("TEMPLATE") == true) {
                                        val postModel =
                                            AiMaterialPreviewHelper.createPreviewPostModel(
                                                refMaterial!!
                                            )
                                        ImagePreviewHelper.showPreviewV2(0, viewModel, postModel)
                                    } else {
                                        // Otherwise the app navigates to the template and closes
                                        // any open material tree dialog.
                                        GlobalNavigator.navigateTemplateSafely(refMaterial!!.templateId)
                                        DialogHelper.hideAiMaterialTreeDialogIfExist()
                                    }
                                    // The callback runs after both template paths, but not for
                                    // prompts.
                                    refMaterial?.let { onItemClick(it) }
                                }
                            },
                            onClose = {},
                            closeIconRes = R.drawable.ic_ai_materialtree_lock,
                            showClose = lockType == LockType.Template,
                            modifier = Modifier
                                .size(materialRefImageSize)
                                .background(Color.White),
                            borderWidth = itemPadding,
                            sizeType = size,
                            fillType = if (postElement.type == "gif" || fillType == FillType.NOFULL) FillType.NOFULL else FillType.FULL
                        )

                        if (showDescription) {
                            // A template uses its own text when present, falling back to the
                            // default template label. A prompt always gets the fixed prompt label.
                            val title = if (material.type == "template")
                                material.text
                                    ?: stringResource(R.string.ai_material_tree_template_desc)
                            else stringResource(R.string.ai_material_tree_prompt)
                            Text(
                                modifier = Modifier.offset(y = textOffset),
                                text = title,
                                color = textMainColor,
                                fontSize = textSize,
                                fontFamily = rubikMedium,
                                maxLines = 1
                            )
                            if (material.type == "template") {
                                // The input description is drawn as a second line only for
                                // templates that have one, and it is placed below the title by
                                // textInputOffset.
                                if (material.inputDesc != null)
                                    Text(
                                        modifier = Modifier
                                            .height(textInputHeight)
                                            .offset(y = textInputOffset),
                                        text = material.inputDesc,
                                        color = textSubColor,
                                        fontSize = textSize,
                                        fontFamily = rubikRegular,
                                        overflow = TextOverflow.Ellipsis,
                                    )
                            }
                        }
                    }
                }
            }
        }

        // The right arrow has a fixed 16x20dp size for both SizeTypes.
        Image(
            painter = painterResource(id = R.drawable.ic_ai_materialtree_arrow_right),
            contentDescription = "Button Icon",
            modifier = Modifier
                .width(16.dp)
                .height(20.dp)
        )

        Box(
            modifier = Modifier
                .height(materialItemHeight)
                .width(materialItemWidth),
            contentAlignment = Alignment.BottomCenter
        ) {

            // The result element is wrapped in a one-element PostModel so the image component and
            // preview helper can treat it as a post. A null uid becomes an empty string.
            val postModel = PostModel(uid = postElement.uid ?: "", elements = listOf(postElement))

             // The click previews only image, gif and video elements. Clicks on any other type do
             // nothing.
             val onImageClick = remember(postElement, viewModel, postModel) {
                {
                    _: PostElement ->
                    if (postElement.type == "image" || postElement.type == "gif" || postElement.type == "video"  ) {
                        ImagePreviewHelper.showPreviewV2(0, viewModel, postModel)
                    }
                }
            }
            // This always passes SizeType.Small whatever size the row uses, and it sizes the
            // element as a square of materialItemHeight.
            PostElementImage(
                post = postModel,
                postElement = postElement,
                width = materialItemHeight,
                height = materialItemHeight,
                sizeType = SizeType.Small,
                onClick = onImageClick,
                cornerRadius = 3.dp,
                postItemType = PostItemType.Post,
                clickable = isPreviewEnabled,
                modifier = Modifier.border(itemPadding, BorderColor, RoundedCornerShape(16.dp))
            )
            if (showDescription) {

                // The video caption is chosen when the element is a video or was generated as one,
                // so a still element with generateType "video" still reads as a video result.
                val title =
                    if (postElement.type == "video" || postElement.generateType == "video") stringResource(
                        R.string.ai_material_tree_video_result_desc
                    ) else stringResource(
                        R.string.ai_material_tree_image_result_desc
                    )

                Text(
                    modifier = Modifier.offset(y = textOffset),
                    text = title,
                    color = textMainColor,
                    fontSize = textSize,
                    fontFamily = rubikMedium,
                )
            }
        }

    }
}
