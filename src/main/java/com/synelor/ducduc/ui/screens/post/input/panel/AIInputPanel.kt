/*
 * Builds the AI generation input panel for a post detail screen, plus three helpers that pick the
 * ids a reply is attached to. The panel reads the post held in PostDetailViewModel and offers two
 * tabs: do-the-same (index 0) and second creation (index 1). When the post has several elements, a
 * picture picker comes first and writes the chosen element back through updateAiMagicPostElement.
 * Once an element is set, the panel shows the view for the current tab and a generate button that
 * launches submitAiMagic. Changes to the tab and to the second-creation media type drive the
 * template mode of MagicPublishViewModel through a keyed effect.
 */
package com.synelor.ducduc.ui.screens.post.input.panel

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.MediaType
import com.synelor.ducduc.R
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.common.SelectableButton
import com.synelor.ducduc.ui.components.common.SelectableTextButton
import com.synelor.ducduc.ui.fonts.rubikMedium
import com.synelor.ducduc.ui.screens.magicpublish.MagicPublishViewModel
import com.synelor.ducduc.ui.screens.magicpublish.panel.AIMagicImageSelectHandler
import com.synelor.ducduc.ui.screens.magicpublish.panel.bottom.AIMagicButton
import com.synelor.ducduc.ui.screens.post.comment.CommentReplyType
import com.synelor.ducduc.ui.screens.post.detail.PostDetailViewModel
import com.synelor.ducduc.ui.screens.post.input.panel.remix.AIImageRemixPanel
import com.synelor.ducduc.ui.screens.post.input.panel.secondcreation.AIImageGIFifyPanel
import com.synelor.ducduc.ui.screens.post.input.panel.secondcreation.AIImageNoTemplatePanel
import com.synelor.ducduc.ui.screens.post.input.panel.selectpic.AIImageSelectPicturePanel
import com.synelor.ducduc.ui.screens.post.input.type.MagicTypeChangeButton
import com.synelor.ducduc.ui.theme.commonButtonColor
import com.synelor.ducduc.ui.theme.textMainColor
import kotlinx.coroutines.launch

@Composable
fun AIInputPanel(
    navController: NavController,
    viewModel: PostDetailViewModel,
    sharedViewModel: SharedViewModel,
    aiMagicViewModel: MagicPublishViewModel = hiltViewModel(),
    isSubmitted: Boolean = false,
) {
    val context = LocalContext.current

    // Keyed on Unit, so the currency refresh runs once when the panel enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        launch {
            updateCurrencyFromAIInputPanel(sharedViewModel)
        }
    }

    // Expects aiMagicPost to be set before this panel composes; if the post has no element list,
    // nothing is drawn.
    val post = viewModel.aiMagicPost!!
    val elements = post.elements ?: return
    // filterElements keeps every element in order, while imageCount counts only those flagged
    // isAI; three elements with two AI ones give a size of 3 and an imageCount of 2.
    val filterElements = arrayListOf<PostElement>()
    var imageCount = 0
    for (element in elements) {
        filterElements.add(element)
        if (element.isAI) {
            imageCount++
        }
    }

    val scope = rememberCoroutineScope()
    // Computed only on the first composition. Opening the remix panel from post detail, rather
    // than from elsewhere, starts on tab 1. Otherwise tab 0 is chosen only when the selected remix
    // element can do the same, and tab 1 in every other case.
    val tabIndex = remember {
        mutableIntStateOf(
            if (sharedViewModel.isShowPostDetailRemixPanel && !sharedViewModel.otherToPostDetailRemix.value) 1 else {
                if (viewModel.selectedRemixPostElement?.canDoTheSame() == true) 0 else 1
            }
        )
    }
    // Both states are seeded once; a later change to the isSubmitted argument or to the element
    // list does not reset them.
    val isSubmittedState = remember { mutableStateOf(isSubmitted) }
    val imageCountState = remember { mutableIntStateOf(filterElements.size) }
    // Holds the number of pickable items for the current tab: imageCount on tab 0 and all elements
    // on tab 1. With three elements, two of them AI, it is 2 or 3. With no AI element on tab 0 it
    // is 0, which dims Next and blocks it.
    val selectedPositionState =
        remember { mutableIntStateOf(if (tabIndex.intValue == 0) imageCount else filterElements.size) }

    // 玩家信息
    val me = sharedViewModel.me

    val selectedIndex = remember { mutableIntStateOf(0) }
    val template = aiMagicViewModel.curTemplate

    // 根据当前标签页和二创类型切换模板类型及无模板模式
    LaunchedEffect(sharedViewModel.aiMagicSecondCreationType, tabIndex.intValue) {
        if (tabIndex.intValue == 0 || sharedViewModel.aiMagicSecondCreationType == MediaType.GIF) {
            if (sharedViewModel.aiMagicSecondCreationType == MediaType.GIF) {
                aiMagicViewModel.changeTemplateType("gif")
            }
            aiMagicViewModel.closeToNoTemplateMode()
        } else {
            if (sharedViewModel.aiMagicSecondCreationType == MediaType.IMAGE) {
                aiMagicViewModel.changeTemplateType("image")
            } else {
                aiMagicViewModel.changeTemplateType("video")
            }
            aiMagicViewModel.changeToNoTemplateMode()
        }
    }

    val focusRequester = remember { FocusRequester() }

    AIMagicImageSelectHandler(
        sharedViewModel,
        aiMagicViewModel
    )

    // The tab row appears only when the post has at least one element.
    if (imageCountState.intValue > 0) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 10.dp, end = 10.dp, bottom = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            val tabModifier = Modifier
                .weight(1f)
                .height(30.dp)
                .clip(RoundedCornerShape(15.dp))
                .border(1.dp, Color(0x1A101010), RoundedCornerShape(15.dp))
            // Switching to tab 0 is refused with a warning toast when no remix element is selected
            // or it cannot do the same. Tab 0 is therefore entered only with a usable selected
            // element, which the template lookup for the generate button relies on.
            SelectableTextButton(
                onClick = {
                    if (viewModel.selectedRemixPostElement == null || !viewModel.selectedRemixPostElement!!.canDoTheSame()) {
                        sharedViewModel.warnToast("无法对该内容做同款")
                        return@SelectableTextButton
                    }
                    tabIndex.intValue = 0
                    selectedPositionState.intValue = imageCount
                },
                text = stringResource(R.string.input_ai_do_thesame),
                fontSize = 10.sp,
                textColor = if (tabIndex.intValue == 0) Color.White else textMainColor,
                backgroundColor = if (tabIndex.intValue == 0) textMainColor else Color.Transparent,
                modifier = tabModifier
            )
            Spacer(modifier = Modifier.width(8.dp))
            // Tab 1 has no precondition and resets the pickable count to all elements.
            SelectableTextButton(
                onClick = {
                    tabIndex.intValue = 1
                    selectedPositionState.intValue = imageCountState.intValue
                },
                text = stringResource(R.string.input_ai_second_creation),
                fontSize = 10.sp,
                textColor = if (tabIndex.intValue == 1) Color.White else textMainColor,
                backgroundColor = if (tabIndex.intValue == 1) textMainColor else Color.Transparent,
                modifier = tabModifier
            )
        }

        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(textMainColor.copy(alpha = 0.1f))
        )
    }

    // Resolved here because stringResource can only be called during composition, not inside the
    // click callback.
    val notSupportedText = stringResource(R.string.input_tips_not_support_pictures)
    // With more than one element, the picker replaces the rest of the panel until Next is pressed;
    // the early return below skips the tab panels and the generate button.
    if (imageCountState.intValue > 1 && !isSubmittedState.value) {
        AIImageSelectPicturePanel(
            filterElements,
            imageCountState.intValue,
            selectedIndex,
            onSelected = {
            },
            selectedTab = tabIndex.intValue,
        )

        val nextButtonText = stringResource(R.string.input_button_next)
        // Next proceeds only when the current tab has pickable items. The index check keeps an
        // out-of-range selection from reaching updateAiMagicPostElement, and setting
        // isSubmittedState makes the next recomposition skip the picker.
        SelectableButton(
            onClick = {
                if (selectedPositionState.intValue > 0) {
                    if (selectedIndex.intValue < filterElements.size) {
                        viewModel.updateAiMagicPostElement(filterElements[selectedIndex.intValue])
                    }
                    isSubmittedState.value = true
                } else {
                    sharedViewModel.toast(notSupportedText)
                }
            },
            0,
            text = nextButtonText,
            fontSize = 16.sp,
            textColor = textMainColor,
            backgroundColor = commonButtonColor,
            iconSize = 17.dp,
            fontFamily = rubikMedium,
            modifier = Modifier
                .fillMaxWidth()
                .height(65.dp)
                .padding(horizontal = 10.dp, vertical = 10.dp)
                .clip(RoundedCornerShape(25.dp))
                .alpha(if (selectedPositionState.intValue > 0) 1.0f else 0.2f),
        )
        return
    }

    // Past the picker, nothing more than the tabs is drawn until aiMagicPostElement is set.
    if (viewModel.aiMagicPostElement == null) {
        return
    }

    val originElement = viewModel.aiMagicPostElement!!
    // The tab panels receive this copy, not the element held by the view model.
    val backupElement = originElement.copy()

    // Tab 1 picks its panel by media type: GIF gets the GIFify panel, while image and video share
    // the no-template panel, which is told the type.
    if (tabIndex.intValue == 1) {
        if (sharedViewModel.aiMagicSecondCreationType == MediaType.GIF) {
            AIImageGIFifyPanel(
                navController,
                backupElement,
                viewModel,
            )
        } else {
            AIImageNoTemplatePanel(
                navController = navController,
                postElement = backupElement,
                type = sharedViewModel.aiMagicSecondCreationType,
                viewModel = viewModel,
                aiMagicViewModel = aiMagicViewModel,
            )
        }
    } else if (tabIndex.intValue == 0) {
        // The boolean tells the remix panel whether the current tab has any pickable item.
        AIImageRemixPanel(
            navController,
            selectedPositionState.intValue > 0,
            viewModel,
            sharedViewModel,
        )
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 模版切换按钮
        if (tabIndex.intValue == 1) {
            // The template type switch is offered only on tab 1.
            Spacer(modifier = Modifier.width(10.dp))
            MagicTypeChangeButton(
                viewModel = viewModel,
                aiMagicViewModel = aiMagicViewModel,
                modifier = Modifier
                    .width(98.dp)
                    .height(50.dp)
            )
        }

        // Picks the template shown on the button. On tab 0 it is the selected remix element's
        // template. On tab 1 it is the view model's GIF template for GIF second creation, and
        // otherwise the current template of MagicPublishViewModel.
        val t = if (tabIndex.intValue == 0) viewModel.selectedRemixPostElement!!.template else {
            if (sharedViewModel.aiMagicSecondCreationType == MediaType.GIF) {
                viewModel.selectedGifTemplate
            } else template
        }
        val canSubmit = aiMagicViewModel.canSubmit(true)
        // Lock status is looked up per tab. A missing entry means unlocked, with 0 passed as the
        // tip. No-template mode ignores the entry and never locks.
        val lockStat = viewModel.aiGenerateButtonLockStatus.get(tabIndex.intValue)
        val isLock = if (aiMagicViewModel.isInNoTemplateMode) false else {
            lockStat?.first == true
        }
        val lockTime: Int = lockStat?.second ?: 0
        AIMagicButton(
            sharedViewModel = sharedViewModel,
            onClick = {
                val aiPostData = mutableMapOf<Int, Any>()
                val aiPostElements = ArrayList<PostElement>()
                val myPrompt = ""
                scope.launch {
                    // Each click builds a fresh empty data map, element list and prompt. The
                    // submission runs in the composition's scope, which is cancelled if the panel
                    // leaves composition. The tabIndex holder itself is passed, not its current
                    // value.
                    submitAiMagic(
                        viewModel,
                        sharedViewModel,
                        aiPostElements,
                        aiPostData,
                        myPrompt,
                        aiMagicViewModel,
                        template,
                        context,
                        scope,
                        tabIndex
                    )
                }
            },
            hasInput = canSubmit,
            template = t,
            isLock = isLock,
            lockTipResId = lockTime,
        )
    }
}

/**
 * Returns the uid of the comment being replied to, or the current post's uid when not replying to
 * a comment; the result is null only when neither is present.
 */
fun getRelatePostId(viewModel: PostDetailViewModel): String? {
    return if (viewModel.replyToCommentObj != null) {
        viewModel.replyToCommentObj!!.uid
    } else {
        viewModel.currentPost?.uid
    }
}

/**
 * Replying to a root comment uses that comment's uid as the parent, and any other reply type uses
 * the comment's own parentId. With no comment target, the current post is the parent.
 */
fun getParentId(viewModel: PostDetailViewModel): String? {
    return if (viewModel.replyToCommentObj != null) {
        if (viewModel.replyType == CommentReplyType.ReplyRoot) {
            viewModel.replyToCommentObj!!.uid
        } else {
            viewModel.replyToCommentObj!!.parentId
        }
    } else {
        viewModel.currentPost?.uid
    }
}

/**
 * Gives the uid of the replied-to comment, or an empty string when no comment is targeted; unlike
 * the two helpers above, it never falls back to the post.
 */
fun getCarriagePostId(viewModel: PostDetailViewModel)
        = viewModel.replyToCommentObj?.uid ?: ""
