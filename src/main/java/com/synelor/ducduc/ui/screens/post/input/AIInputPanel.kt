/*
 * Renders the AI creation panel under a post detail. It draws a three-tab strip for gifify, remix
 * and brainstorm over the post's elements. Below the strip it shows either a picture picker or the
 * chosen tab's panel with a generate button. The chosen picture moves through shared state: the
 * picker writes selectedPictureIndex, Next stores that element via updateAiMagicPostElement, and
 * the tab panels and generate logic read it back from aiMagicPostElement. Generating builds
 * FusionReference inputs, locks that tab's button, asks MagicPublishViewModel for a second
 * creation, and registers the returned id with the caches. Brainstorm instead goes to login or
 * opens AI magic through a deeplink, and the private helpers derive reply-related ids for both
 * paths.
 */
package com.synelor.ducduc.ui.screens.post.input

import android.net.Uri
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.Composable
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
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.SceneToOpenAIMagic
import com.synelor.ducduc.cache.CreationCacheManager
import com.synelor.ducduc.cache.GlobalCacheManager
import com.synelor.ducduc.network.request.FusionReference
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.track.reportGenerateButton
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.common.SelectableButton
import com.synelor.ducduc.ui.components.common.SelectableTextButton
import com.synelor.ducduc.ui.fonts.rubikMedium
import com.synelor.ducduc.ui.screens.magicpublish.MagicPublishViewModel
import com.synelor.ducduc.ui.screens.magicpublish.panel.bottom.AIMagicButton
import com.synelor.ducduc.ui.screens.post.comment.CommentReplyType
import com.synelor.ducduc.ui.screens.post.detail.PostDetailViewModel
import com.synelor.ducduc.ui.screens.post.input.panel.remix.AIImageRemixPanel
import com.synelor.ducduc.ui.screens.post.input.panel.secondcreation.AIImageGIFifyPanel
import com.synelor.ducduc.ui.screens.post.input.panel.selectpic.AIImageSelectPicturePanel
import com.synelor.ducduc.ui.screens.post.input.panel.updateCurrencyFromAIInputPanel
import com.synelor.ducduc.ui.theme.commonButtonColor
import com.synelor.ducduc.ui.theme.textMainColor
import com.synelor.ducduc.ui.utils.creator.AIParamsCreator
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator
import com.synelor.ducduc.utils.navigateSafely
import kotlinx.coroutines.launch

@Composable
fun AIInputPanel(
    navController: NavController,
    viewModel: PostDetailViewModel,
    sharedViewModel: SharedViewModel,
    magicPublishViewModel: MagicPublishViewModel = hiltViewModel(),
    isRemixMode: Boolean = false,
) {
    // Precondition: aiMagicPost must already be set on the view model, because the `!!` throws
    // otherwise; when its elements are null the panel draws nothing at all.
    val aiMagicPost = viewModel.aiMagicPost!!
    if (aiMagicPost.elements != null) {
        // aiItems keeps every element in order, while aiItemCount counts only those flagged isAI;
        // for example, three elements with two isAI give aiItems.size 3 and aiItemCount 2. Both
        // are rebuilt on each recomposition.
        val aiItems = mutableListOf<PostElement>()
        var aiItemCount = 0
        aiMagicPost.elements!!.forEach {
            aiItems.add(it)
            if (it.isAI) {
                aiItemCount++
            }
        }

        val coroutineScope = rememberCoroutineScope()

        // Tab index 0 is gifify, 1 is remix and 2 is brainstorm. The panel starts on remix when
        // isShowPostDetailRemixPanel is set at first composition, and later changes to that flag
        // do not move the tab.
        val selectedTab =
            remember { mutableIntStateOf(if (sharedViewModel.isShowPostDetailRemixPanel) 1 else 0) }
        // When true, the picture step counts as done and the tab panel replaces the picker; remix
        // mode starts with it true, so the picker is skipped entirely.
        val isAiImageCurrentPictureSelected = remember { mutableStateOf(isRemixMode) }

        // Both counts are remembered without keys, so they keep their values from the first
        // composition even if elements change later.
        val totalItemCount = remember { mutableIntStateOf(aiItems.size) }
        // The remix tab counts AI items, the other tabs count all items; with three items of which
        // two are AI, opening on remix gives 2 and tapping gifify gives 3. A zero dims Next to 0.2
        // alpha, makes Next show a toast, and passes false to the remix panel and the generate
        // button.
        val selectedItemCount =
            remember { mutableIntStateOf(if (selectedTab.intValue == 1) aiItemCount else aiItems.size) }

        // Read on each recomposition and passed to handleBrainStormClick, which sends guests to
        // login.
        val isLogin = sharedViewModel.me != null
        // Shared with AIImageSelectPicturePanel, which writes the chosen index; Next reads it. It
        // starts at the first element.
        val selectedPictureIndex = remember { mutableIntStateOf(0) }

        val context = LocalContext.current
        val focusRequester = remember { FocusRequester() }
        // The tab strip and its divider appear only when the post has at least one element.
        if (totalItemCount.intValue > 0) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 10.dp, end = 10.dp, bottom = 10.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // One modifier sized 109dp by 30dp is shared by all three tab buttons, and
                // SpaceBetween spreads them across the row.
                val commonModifier = Modifier
                    .width(109.dp)
                    .height(30.dp)
                    .clip(RoundedCornerShape(15.dp))
                    .border(1.dp, Color(0x1A101010), RoundedCornerShape(15.dp))
                SelectableTextButton(
                    onClick = {
                        selectedTab.intValue = 0
                        selectedItemCount.intValue = totalItemCount.intValue
                    },
                    text = stringResource(R.string.input_ai_gifify),
                    fontSize = 10.sp,
                    textColor = if (selectedTab.intValue == 0) Color.White else textMainColor,
                    backgroundColor = if (selectedTab.intValue == 0) textMainColor else Color.Transparent,
                    modifier = commonModifier
                )
                // Selecting remix narrows the count to AI-flagged items, so a post with no AI
                // items leaves remix with a zero count.
                SelectableTextButton(
                    onClick = {
                        selectedTab.intValue = 1
                        selectedItemCount.intValue = aiItemCount
                    },
                    text = stringResource(R.string.input_ai_remix),
                    fontSize = 10.sp,
                    textColor = if (selectedTab.intValue == 1) Color.White else textMainColor,
                    backgroundColor = if (selectedTab.intValue == 1) textMainColor else Color.Transparent,
                    modifier = commonModifier
                )
                // With a single element, or a picture already confirmed, brainstorm navigates at
                // once and tab 2 is never selected; otherwise tab 2 shows the picker, and Next
                // then navigates. In both cases the count resets to the total.
                SelectableTextButton(
                    onClick = {
                        if (totalItemCount.intValue == 1 || isAiImageCurrentPictureSelected.value) {
                            handleBrainStormClick(isLogin, navController, viewModel)
                        } else {
                            selectedTab.intValue = 2
                        }
                        selectedItemCount.intValue = totalItemCount.intValue
                    },
                    text = stringResource(R.string.input_ai_brainstorm),
                    fontSize = 10.sp,
                    textColor = if (selectedTab.intValue == 2) Color.White else textMainColor,
                    backgroundColor = if (selectedTab.intValue == 2) textMainColor else Color.Transparent,
                    modifier = commonModifier
                )
            }
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(
                        color = textMainColor.copy(alpha = 0.1f)
                    )
            )
        }

        // Resolved during composition because stringResource cannot be called from the onClick
        // lambda, where the toast is shown.
        val errorToastMsg = stringResource(R.string.input_tips_not_support_pictures)
        Log.e("DisposableEffect", "重组   isAiImageCurrentPictureSelected : ${isAiImageCurrentPictureSelected.value}")
        Log.e("DisposableEffect", "重组   totalItemCount : ${totalItemCount.intValue}")

        // Picker step, used only for more than one element with no confirmed picture; a single
        // element or a confirmed pick falls to the else branch.
        if (totalItemCount.intValue > 1 && !isAiImageCurrentPictureSelected.value) {
            // The panel reports the selection through the shared selectedPictureIndex state rather
            // than through onSelected.
            AIImageSelectPicturePanel(
                aiItems = aiItems,
                aiItemCount = totalItemCount.intValue,
                selectedIndex = selectedPictureIndex,
                onSelected = { },
                selectedTab = selectedTab.intValue
            )
            SelectableButton(
                onClick = {
                    if (selectedItemCount.intValue > 0) {
                        // The bounds check keeps the previously stored element when the index is
                        // outside aiItems.
                        if (selectedPictureIndex.intValue < aiItems.size) {
                            viewModel.updateAiMagicPostElement(aiItems[selectedPictureIndex.intValue])
                        }
                        // Brainstorm leaves the screen here; gifify and remix flip the flag
                        // instead, so the next recomposition shows their panel for the stored
                        // element.
                        if (selectedTab.intValue == 2) {
                            handleBrainStormClick(isLogin, navController, viewModel)
                        } else {
                            isAiImageCurrentPictureSelected.value = true
                        }

                    } else {
                        sharedViewModel.toast(errorToastMsg)
                    }
                },
                iconRes = 0,
                iconSize = 17.dp,
                text = stringResource(R.string.input_button_next),
                fontSize = 16.sp,
                fontFamily = rubikMedium,
                textColor = textMainColor,
                backgroundColor = commonButtonColor,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(65.dp)
                    .padding(horizontal = 10.dp, vertical = 10.dp)
                    .clip(RoundedCornerShape(25.dp))
                    .alpha(if (selectedItemCount.intValue > 0) 1f else 0.2f)
            )
        } else {
            var aiImageButtonLocked: Boolean
            // The element is copied, and when none is stored the composable returns early, so
            // nothing is drawn below the tab strip.
            val element = viewModel.aiMagicPostElement?.copy() ?: return
            // Tab 2 has no panel of its own here; only the generate button below is drawn.
            when (selectedTab.intValue) {
                0 -> {
                    AIImageGIFifyPanel(
                        navController = navController,
                        postElement = element,
                        viewModel = viewModel
                    )
                }

                1 -> {
                    AIImageRemixPanel(
                        navController,
                        selectedItemCount.intValue > 0,
                        viewModel,
                        sharedViewModel
                    )
                }

                else -> {}
            }
            // Outside tab 0 the remix element must be non-null, because the `!!` throws otherwise,
            // including while tab 2 is selected.
            val selectedTemplate = if (selectedTab.intValue == 0) {
                viewModel.selectedGifTemplate
            } else {
                viewModel.selectedRemixPostElement!!.template
            }

            val isSelected = selectedItemCount.intValue > 0
            // The lock map is keyed by tab index and holds a pair of locked flag and tip string
            // resource id; a missing entry means unlocked with tip 0.
            aiImageButtonLocked =
                viewModel.aiGenerateButtonLockStatus[selectedTab.intValue]?.first ?: false
            val lockTips = viewModel.aiGenerateButtonLockStatus[selectedTab.intValue]?.second ?: 0

            AIMagicButton(
                sharedViewModel,
                {
                    // These locals are created fresh for each click. generatedPostId starts empty,
                    // so nothing is cached when neither branch produces an id.
                    var inputMaterials: Map<String, FusionReference> = mutableMapOf()
                    val referenceItems = mutableListOf<FusionReference>()
                    var generatedPostId: String? = ""
                    // Launched in the composition-scoped coroutine so the suspend upload and
                    // creation calls run off the click handler; the work is cancelled if the panel
                    // leaves composition.
                    coroutineScope.launch {
                        var originPrompt = ""
                        if (selectedTab.intValue == 0) {
                            if (viewModel.selectedGifTemplate != null) {
                                // The lock is re-read at click time rather than taken from
                                // aiImageButtonLocked, so a lock set since the last recomposition
                                // still blocks a second request.
                                if (viewModel.aiGenerateButtonLockStatus[selectedTab.intValue]?.first == true) {
                                    sharedViewModel.toast(R.string.post_detail_lock_tips_giffy_input_not_change)
                                    return@launch
                                }
                                // The tab is locked before the request is sent, so repeated taps
                                // while it runs only show the tip toast.
                                viewModel.lockAIGenerateButton(0, R.string.post_detail_lock_tips_giffy_input_not_change)
                                val selectedTemplate =
                                    viewModel.selectedGifTemplate
                                // Gifify sends exactly one image reference, the stored element's
                                // imageUrl.
                                referenceItems.add(
                                    FusionReference(
                                        "image",
                                        viewModel.aiMagicPostElement!!.imageUrl,
                                    )
                                )
                                inputMaterials =
                                    AIParamsCreator.createFusionMapFormInputItems(
                                        selectedTemplate!!,
                                        referenceItems
                                    )
                                // The reply-derived ids come from the helpers below, so a reply to
                                // a comment attaches the creation to that comment rather than to
                                // the post.
                                generatedPostId = magicPublishViewModel.secondCreationPostWithTemplate(
                                    entryPointPostId = viewModel.currentPost!!.uid,
                                    relatedAssetId = viewModel.aiMagicPostElement?.assetId,
                                    relatedPostId = getRelatePostId(viewModel),
                                    relatedElementId = viewModel.aiMagicPostElement?.uid,
                                    carriagePostId = getCarriagePostId(viewModel),
                                    parentId = getParentId(viewModel),
                                    templateId = selectedTemplate.uid,
                                    references = inputMaterials,
                                    ratio = selectedTemplate.defaultRatio,
                                    mode = "gifify"
                                )
                                reportGenerateButton("post_detail_page", "gifify")
                            }
                        } else if (selectedTab.intValue == 1) {
                            // Without a remix element and template nothing is generated, but the
                            // comment panel restore at the end still runs.
                            if (viewModel.selectedRemixPostElement != null && viewModel.selectedRemixPostElement!!.template != null) {
                                if (viewModel.aiGenerateButtonLockStatus[selectedTab.intValue]?.first == true) {
                                    sharedViewModel.toast(R.string.post_detail_lock_tips_remix_input_not_change)
                                    return@launch
                                }
                                val selectedTemplate =
                                    viewModel.selectedRemixPostElement!!.template!!
                                val selectedRemixItem =
                                    viewModel.selectedRemixPostElement
                                val imagesToUpload = mutableMapOf<String, Uri>()
                                var inputCount = 0
                                // Keys use the material's position in the whole list: materials
                                // [prompt, image(local), video(local)] give keys image1 and
                                // video2. Local media go to the upload map; everything else is
                                // added directly, with text using text, video using videoUrl and
                                // image using imageUrl. A local item with a null localUri is
                                // dropped.
                                selectedRemixItem!!.materials!!.forEachIndexed { i, it ->
                                    val key = if (it.type == "video") "video$i" else "image$i"
                                    when (it.type) {
                                        "text", "image", "video" -> {
                                            Log.e("AIInputPanel", it.toString())
                                            val type = it.type
                                            var url = it.imageUrl
                                            if (type == "text") {
                                                url = it.text
                                            } else if (type == "video") {
                                                url = it.videoUrl
                                            }
                                            if ((it.type == "image" || it.type == "video") && it.isLocal) {
                                                it.localUri?.let { uri ->
                                                    imagesToUpload[key] = uri
                                                }
                                            } else {
                                                referenceItems.add(FusionReference(type!!, url!!))
                                            }
                                        }

                                        "prompt" -> {
                                            // Only the freestyle path uses originPrompt; if
                                            // several prompt materials exist, the last one wins.
                                            originPrompt = it.text!!
                                        }

                                        "input" -> {
                                            // Any "input" material counts as unfilled, and
                                            // generation stops before the lock is set.
                                            inputCount++
                                        }
                                    }
                                }

                                // The return comes before lockAIGenerateButton, so the user can
                                // fill the template and tap again without hitting the lock tip.
                                if (inputCount > 0) {
                                    sharedViewModel.toast(R.string.please_fill_in_the_template)
                                    return@launch
                                }
                                viewModel.lockAIGenerateButton(1, R.string.post_detail_lock_tips_remix_input_not_change)

                                Log.e("AIInputPanel", "imagesToUpload:   $imagesToUpload")
                                // Upload happens after locking. Uploaded URLs are appended after
                                // the non-local references, and each type is recovered from its
                                // key prefix, so "video2" becomes video and "image1" becomes
                                // image.
                                val uploadedPaths = sharedViewModel.uploadImages(imagesToUpload, context)
                                Log.e("AIInputPanel", "uploadedPaths:   $uploadedPaths")

                                // A null upload result adds nothing, and generation continues with
                                // the non-local references only.
                                uploadedPaths?.forEach { key, url ->
                                    val type = if (key.startsWith("video")) "video" else "image"
                                    referenceItems.add(FusionReference(type, url))
                                }


                                Log.e("AIInputPanel", referenceItems.toString())

                                Log.e("AIInputPanel", viewModel.selectedRemixPostElement!!.materials.toString())

                                // The source is "inspiration" when the remix panel flag is set,
                                // and an empty string otherwise.
                                val retrunPostDetailType = if (sharedViewModel.isShowPostDetailRemixPanel) {
                                    "inspiration"
                                } else {
                                    ""
                                }
                                // A templated remix maps the references onto the template's
                                // inputs; a freestyle remix sends the raw reference list plus
                                // originPrompt to the no-template call.
                                if (!selectedTemplate.freestyle) {
                                    inputMaterials =
                                        AIParamsCreator.createFusionMapFormInputItems(
                                            selectedTemplate,
                                            referenceItems
                                        )

                                    generatedPostId = magicPublishViewModel.secondCreationPostWithTemplate(
                                        entryPointPostId = viewModel.currentPost!!.uid,
                                        relatedAssetId = viewModel.aiMagicPostElement?.assetId,
                                        relatedPostId = getRelatePostId(viewModel),
                                        relatedElementId = viewModel.aiMagicPostElement?.uid,
                                        carriagePostId = getCarriagePostId(viewModel),
                                        parentId = getParentId(viewModel),
                                        templateId = selectedTemplate.uid,
                                        references = inputMaterials,
                                        ratio = selectedTemplate.defaultRatio,
                                        source = retrunPostDetailType,
                                        mode = "remix"
                                    )
                                } else {
                                    generatedPostId = magicPublishViewModel.secondCreationPostWithNoTemplate(
                                        entryPointPostId = viewModel.currentPost!!.uid,
                                        relatedAssetId = viewModel.aiMagicPostElement?.assetId,
                                        relatedPostId = getRelatePostId(viewModel),
                                        relatedElementId = viewModel.aiMagicPostElement?.uid,
                                        carriagePostId = getCarriagePostId(viewModel),
                                        parentId = getParentId(viewModel),
                                        templateId = selectedTemplate.uid,
                                        references = referenceItems,
                                        ratio = selectedTemplate.defaultRatio,
                                        prompt = originPrompt,
                                        source = retrunPostDetailType,
                                        mode = "remix"
                                    )
                                }
                                reportGenerateButton("post_detail_page", "remix")
                            }
                        }
                        // Only a non-empty id is registered, as a preview item and as a running
                        // creation. The currency refresh is launched separately, so the lines
                        // below do not wait for it.
                        if (!generatedPostId.isNullOrEmpty()) {
                            GlobalCacheManager.addPostDetailNewTaskPreviewItem(generatedPostId)
                            CreationCacheManager.addRunningCreationsElement(generatedPostId, true)

                            coroutineScope.launch {
                                updateCurrencyFromAIInputPanel(sharedViewModel)
                            }
                        }

                        // Runs on every click except the early returns for a lock or unfilled
                        // inputs, bringing the comment panel and input bar back.
                        sharedViewModel.needShowCommentPanel = true
                        viewModel.retoreInputBarWhenCommentClick()
                    }
                },
                isSelected,
                selectedTemplate,
                isLock = aiImageButtonLocked,
                lockTipResId = lockTips
            )
        }
    }
}

/**
 * Returns the replied-to comment's uid when there is one, otherwise the current post's uid, or
 * null when neither exists.
 */
private fun getRelatePostId(model: PostDetailViewModel): String? {
    var relatePostId = model.currentPost?.uid
    if (model.replyToCommentObj != null) {
        relatePostId = model.replyToCommentObj!!.uid
    }
    return relatePostId
}

/**
 * A ReplyRoot reply uses the comment's own uid, and any other reply type uses the comment's
 * parentId; for example, replying inside a thread whose parentId is "c1" gives "c1". Without a
 * reply target the post uid is used.
 */
private fun getParentId(model: PostDetailViewModel): String? {
    var parentId = model.currentPost?.uid
    if (model.replyToCommentObj != null) {
        if (model.replyType == CommentReplyType.ReplyRoot) {
            parentId = model.replyToCommentObj!!.uid
        } else {
            parentId = model.replyToCommentObj!!.parentId
        }
    }
    return parentId
}

/**
 * Never null: the replied-to comment's uid, or an empty string when not replying.
 */
private fun getCarriagePostId(model: PostDetailViewModel): String {
    return if (model.replyToCommentObj != null) model.replyToCommentObj!!.uid else ""
}

/**
 * Uses the same id helpers as the generate path, so brainstorm links and generated creations carry
 * matching ids; a video element selects "video-no-template" and any other or missing type selects
 * "no-template".
 */
private fun aiMagicDeeplink(model: PostDetailViewModel): String {
    return AIParamsCreator.generateAIMagicDeeplink(
        model.currentPost?.uid,
        model.aiMagicPostElement?.assetId,
        getRelatePostId(model),
        model.aiMagicPostElement?.uid,
        getCarriagePostId(model),
        getParentId(model),
        model.aiMagicPostElement?.imageUrl,
        "aimagic_mode_second_creation",
        if (model.aiMagicPostElement?.type == "video") "video-no-template" else "no-template"
    )
}

/**
 * Guests are routed to "PHONE_LOGIN" and return before the deeplink is built; logged-in users open
 * AI magic from the post detail scene.
 */
private fun handleBrainStormClick(
    loginIn: Boolean,
    controller: NavController,
    model: PostDetailViewModel,
) {
    if (!loginIn) {
        controller.navigateSafely("PHONE_LOGIN")
        return
    }
    GlobalNavigator.navigateAIMagicSafely(
        controller,
        SceneToOpenAIMagic.PostDetail,
        aiMagicDeeplink(model)
    )
}
