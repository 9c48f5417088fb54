/*
 * Shows the no-template AI "second creation" panel for one post element and ties it to a shared
 * MagicPublishViewModel. On entering composition it loads the no-template options, sets the shared
 * second-creation flag, picks the image or video no-template to match type, and adds the element's
 * image as a reference. Leaving composition clears the template and the flag again. A keyed effect
 * unlocks the detail screen's generate button once a template, a prompt and at least one reference
 * are all present. The UI is a tips row with a login-or-open link and a coins button, above a card
 * that hosts NotTemplateContainer.
 */
package com.synelor.ducduc.ui.screens.post.input.panel.secondcreation

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController

import com.synelor.ducduc.MediaType
import com.synelor.ducduc.R
import com.synelor.ducduc.SceneToOpenAIMagic
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.common.CoinsButton
import com.synelor.ducduc.ui.fonts.rubikRegular
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.magicpublish.MagicPublishViewModel
import com.synelor.ducduc.ui.screens.magicpublish.ImageReference
import com.synelor.ducduc.ui.screens.magicpublish.panel.middle.notemplate.NotTemplateContainer
import com.synelor.ducduc.ui.screens.post.detail.PostDetailViewModel
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.ui.theme.textGreenHightLightColor
import com.synelor.ducduc.ui.theme.commonGrayColor
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator
import com.synelor.ducduc.utils.navigateSafely

/**
 * The detail and magic view models come from the caller, so state set here is seen by the screen
 * that owns them; only sharedViewModel falls back to Hilt.
 */
@Composable
fun AIImageNoTemplatePanel(
    navController: NavController,
    postElement: PostElement,
    type: MediaType = MediaType.IMAGE,
    viewModel: PostDetailViewModel,
    aiMagicViewModel: MagicPublishViewModel,
    sharedViewModel: SharedViewModel = hiltViewModel()
) {
    // Read on each recomposition, so the click handler below uses the login state from the latest
    // composition.
    val isLoggedIn = sharedViewModel.me != null
    // Keyed on Unit, this runs once each time the panel enters composition, not on recomposition.
    // allNoTemplates is read after the load call, and if it is still null, the safe calls leave
    // curTemplate null and the card stays empty.
    LaunchedEffect(Unit) {
        aiMagicViewModel.loadAllNoTemplates()
        sharedViewModel.isSecondCreation = true
        aiMagicViewModel.curTemplate = (
            if (type == MediaType.IMAGE) aiMagicViewModel.allNoTemplates?.imageNoTemplate else aiMagicViewModel.allNoTemplates?.videoNoTemplate
        )
        // 避免重复添加
        if (!aiMagicViewModel.referenceItems.any { it.relatedId == postElement.uid }) {
            // The check matches on relatedId against this element's uid, so re-entering the panel
            // skips its own image while references from other elements remain.
            aiMagicViewModel.addReferenceItem(
                ImageReference.StringPath(postElement.imageUrl),
                postElement.uid
            )
        }
    }
    // Undoes the setup made on entry: onDispose resets the template and the second-creation flag.
    DisposableEffect(Unit) {
        onDispose {
            aiMagicViewModel.restoreTemplateEmpty()
            sharedViewModel.isSecondCreation = false
        }
    }

    // Relaunches whenever any of the three keys changes. It can only unlock, never relock. For
    // example, with a template and one reference but an empty prompt nothing happens, and typing
    // the first prompt character triggers unlockAIGenerateButton(1).
    LaunchedEffect(
        aiMagicViewModel.referenceItems,
        aiMagicViewModel.curTemplate,
        aiMagicViewModel.prompt
    ) {
        if(aiMagicViewModel.curTemplate != null
            && aiMagicViewModel.prompt.isNotEmpty()
            && aiMagicViewModel.referenceItems.isNotEmpty()) {
            viewModel.unlockAIGenerateButton(1)
        }
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical =  16.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Tips bar
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Icon(
                    painter = painterResource(id = R.drawable.ic_ai_tips),
                    contentDescription = null,
                    modifier = Modifier.size(12.dp),
                    tint = Color.Gray
                )
                Spacer(modifier = Modifier.width(4.dp))
                Text(
                    text = stringResource(id = R.string.post_detail_two_creations_tips),
                    modifier = Modifier,
                    color = textDefaultColor.copy(alpha = 0.5f),
                    fontSize = 12.sp,
                    fontFamily = rubikRegular
                )
                // The first resource string is drawn in the green highlight colour, and the second
                // is appended with no span, so it takes the Text's default grey colour.
                val highlightText = buildAnnotatedString {
                    withStyle(
                        style = SpanStyle(
                            color = textGreenHightLightColor
                        )
                    ) {
                        append(
                            stringResource(
                                com.synelor.ducduc.R.string.ai_material_tree_template_desc
                            )
                        )
                    }
                    append(
                        stringResource(
                            com.synelor.ducduc.R.string.well
                        )
                    )
                }
                // Not logged in: go to phone login; otherwise open the AI magic second creation screen
                Text(
                    text = highlightText,
                    modifier = Modifier.noEffectClickable {
                        if (!isLoggedIn) {
                            navController.navigateSafely("PHONE_LOGIN")
                        } else {
                            // The template is cleared before handing off to the full AI magic
                            // screen. onDispose clears it again when this panel leaves
                            // composition.
                            aiMagicViewModel.restoreTemplateEmpty()
                            GlobalNavigator.navigateAIMagicToSecondCreationSafely(
                                SceneToOpenAIMagic.PostDetail,
                                viewModel.currentPost,
                                postElement
                            )
                        }
                    },
                    color = textDefaultColor.copy(alpha = 0.5f),
                    fontSize = 12.sp,
                    fontFamily = rubikRegular
                )
            }
            // CoinsButton receives the same navController as the rest of the panel.
            CoinsButton(
                navController = navController,
                backgroundColor = commonGrayColor
            )
        }

        // clip comes before background so the white fill gets the rounded corners, and the border
        // is drawn with the same 16dp shape. The fixed ratio sets height from width: a 340dp-wide
        // card is about 340 / 1.6926606 ≈ 200.9dp tall.
        Box(
            modifier = Modifier
                .padding(top = 12.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(Color(0xFFFFFFFF))
                .border(
                    width = 0.5.dp,
                    color = Color(
                        0xFF000000
                    ).copy(alpha = 0.1f),
                    shape = RoundedCornerShape(
                        16.dp
                    )
                )
                .fillMaxWidth()
                .aspectRatio(1.6926606f)
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 8.dp)
            ) {
                // Until a template is chosen, the card shows only its white background and border,
                // with no container inside.
                if (aiMagicViewModel.curTemplate != null) {
                    NotTemplateContainer(aiMagicViewModel, sharedViewModel)
                }
            }
        }
    }
}
