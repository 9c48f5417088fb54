/*
 * Builds the template-based generation screen and the helpers it uses for back navigation, state
 * reset and handling a finished modify task. The screen reads and writes a MagicPublishViewModel
 * scoped to the magic_graph back stack entry, so its template, prompt and form inputs are shared
 * by the destinations of that graph and outlive this screen while the graph stays stacked.
 * One-shot hand-offs from SharedViewModel are copied into that view model: a pending prompt,
 * modify params and a remix target's cover. The first two are then cleared at the source.
 * Generation goes through publishContent, guarded by isPublishing and by the per-template-type
 * lock status. Leaving the screen ends in reset, which clears the view model, the global image
 * cache and the shared scene state together.
 */
package com.synelor.ducduc.ui.screens.magicpublish

import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.SceneToOpenAIMagic
import com.synelor.ducduc.cache.CreationCacheManager
import com.synelor.ducduc.cache.GlobalCacheManager
import com.synelor.ducduc.network.model.getCover
import com.synelor.ducduc.network.model.getDetailKind
import com.synelor.ducduc.network.model.isVideo
import com.synelor.ducduc.track.ReportEnterConjurePage
import com.synelor.ducduc.track.ReportSelectTemplate
import com.synelor.ducduc.track.reportGenerateButton
import com.synelor.ducduc.ui.AIMagicModifyType
import com.synelor.ducduc.ui.DialogViewModel
import com.synelor.ducduc.ui.NpcViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.rememberCurrentLanguageState
import com.synelor.ducduc.ui.components.common.CoinsButton
import com.synelor.ducduc.ui.fonts.rubikMedium
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.magicpublish.dialog.GenerateTaskViewModel
import com.synelor.ducduc.ui.screens.magicpublish.panel.AIMagicImageSelectHandler
import com.synelor.ducduc.ui.screens.magicpublish.panel.bottom.AIMagicButton
import com.synelor.ducduc.ui.screens.magicpublish.panel.bottom.MaterialInputBar
import com.synelor.ducduc.ui.screens.magicpublish.panel.bottom.MaterialMultiInputDialog
import com.synelor.ducduc.ui.screens.magicpublish.panel.bottom.MaterialTreePanel
import com.synelor.ducduc.ui.screens.magicpublish.panel.middle.MaterialEditPanel
import com.synelor.ducduc.ui.screens.magicpublish.panel.top.TemplateSelectPanel
import com.synelor.ducduc.ui.screens.message.MessageViewModel
import com.synelor.ducduc.ui.screens.publish.PublishPostManager
import com.synelor.ducduc.ui.theme.BorderColor
import com.synelor.ducduc.ui.theme.textMainColor
import com.synelor.ducduc.ui.tutorial.TutorialViewModel
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator
import kotlinx.coroutines.launch

const val contentMaxLength = 1000
const val NOT_TEMPLATE_FORM_COMPONENT_NAME = "@NOT_TEMPLATE_FORM_COMPONENT_NAME@"

const val MAX_REFERENCES_NUM = 3

@Composable
fun AIMagicScreen(
    navController: NavController,
    topPadding: Dp,
    templateId: String? = null,
    title: String? = null,
    description: String? = null,
    tag: String? = null,
    extraInfo: String? = null,
    mediaUrl: String? = null,
    referenceId: String? = null,
    mode: String? = null,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    npcViewModel: NpcViewModel = hiltViewModel(),
    messageViewModel: MessageViewModel = hiltViewModel(),
    tutorialViewModel: TutorialViewModel = hiltViewModel(),
    generateTaskViewModel: GenerateTaskViewModel = hiltViewModel(),
    dialogViewModel: DialogViewModel = hiltViewModel(),
    imageUrl: String? = null,
) {
    // getBackStackEntry throws IllegalArgumentException when no magic_graph entry is on the back
    // stack, so this screen must only be shown inside that nested graph; keying remember on
    // navController looks the entry up once per controller.
    val parentEntry = remember(navController) {
        navController.getBackStackEntry("magic_graph")
    }
    // Scoping to the graph entry instead of this destination lets sibling screens in the graph get
    // the same instance, and it lives until the graph entry itself is popped.
    val viewModel: MagicPublishViewModel = hiltViewModel(parentEntry)

    val coroutineScope = rememberCoroutineScope()

    val mrNpc = npcViewModel.mrNpc
    val hasPostForRemix = sharedViewModel.currentRemixTargetInfo != null
    val focusManager = LocalFocusManager.current
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current

    val screenWidthDp = configuration.screenWidthDp

    val currentImeHeight = with(density) { WindowInsets.ime.getBottom(density).toDp() }

    var isKeyboardVisible by remember { mutableStateOf(false) }

    var isHidingKeyboard by remember { mutableStateOf(false) }

    // Starting at the largest Int as dp makes the first comparison below always count as hiding,
    // e.g. entering with no keyboard gives Int.MAX_VALUE.dp > 0.dp, so isHidingKeyboard becomes
    // true.
    var previousImeHeight by remember { mutableStateOf((Int.MAX_VALUE).dp) }

    // Read on each recomposition; the template effect below uses the value from the composition
    // that launched it.
    var templateType = viewModel.templateType

    // System back takes the same path as the toolbar back button, so both pop and reset in one
    // step.
    BackHandler {
        doBackEvent(navController, sharedViewModel, viewModel)
    }

    // Reruns on every IME inset change; comparing with the last seen height tells shrinking from
    // growing, e.g. 300.dp then 120.dp gives hiding true, while 0.dp then 300.dp gives hiding
    // false and visible true.
    LaunchedEffect(currentImeHeight) {
        isHidingKeyboard = previousImeHeight > currentImeHeight
        previousImeHeight = currentImeHeight
        isKeyboardVisible = currentImeHeight > 0.dp
    }

    val context = LocalContext.current


    // Keyed on Unit, so it runs only when the screen enters composition, and the image URL is
    // pushed only in second-creation mode.
    LaunchedEffect(Unit) {
        if (isSecondCreation(mode)) {
            viewModel.updateBrainStormImageUrlOnce(imageUrl)
        }
    }

    // Consumes the pending prompt once: clearing it to null re-triggers this effect, and the null
    // check turns that second run into a no-op.
    LaunchedEffect(sharedViewModel.tempUserPrompt) {
        if (sharedViewModel.tempUserPrompt != null) {
            viewModel.updatePrompt(sharedViewModel.tempUserPrompt ?: "")
            sharedViewModel.tempUserPrompt = null
        }
    }

    // The params are copied into this screen's view model and then reset in SharedViewModel, so
    // each hand-off is applied once.
    LaunchedEffect(sharedViewModel.aiMagicModifyParams) {
        if (sharedViewModel.aiMagicModifyParams != null) {
            val newParams = sharedViewModel.aiMagicModifyParams?.copy()
            viewModel.updateAIMagicModifyParams(newParams);
            sharedViewModel.resetAiMagicModifyParams();
        }
    }

    // Global template loading happens only while the flag is set, and the restore call runs
    // whether or not the load ran.
    LaunchedEffect(Unit) {
        if (viewModel.needLoadTemplateFromGlobal) {
            viewModel.loadAllTemplatesFromGlobal(templateId)
        }
        viewModel.restoreNeedLoadTemplateFromGlobal();
    }

    LaunchedEffect(Unit) {
        viewModel.let {
            it.initAIButtonLockStatusIfNeed()
        }
    }

    // The page-enter event is skipped while the tutorial dialog is showing; all three fields are
    // null when there is no remix target.
    LaunchedEffect(Unit) {
        if (!dialogViewModel.tutorialDialogVisible) {
            ReportEnterConjurePage(
                sharedViewModel.currentRemixTargetInfo?.getDetailKind(),
                sharedViewModel.currentRemixTargetInfo?.uid,
                sharedViewModel.currentRemixTargetInfo?.isVideo()
            )
        }
    }

    val templates = viewModel.templates
    // -1 when the current template is not in the list
    val selectedTemplateIndex = templates.indexOfFirst { t -> t.uid == viewModel.curTemplate?.uid }

    // A missing current template (index -1) starts the pager at page 0; the page count lambda
    // reads templates.size on each query, so the pager follows changes to the list.
    val pagerState = rememberPagerState(
        initialPage = if (selectedTemplateIndex >= 0) {
            selectedTemplateIndex
        } else {
            0
        },
    ) { templates.size }

    val curTemplateUid = viewModel.curTemplate?.uid

    // Keyed on the template uid, so it runs whenever the selection changes, wherever the change
    // came from. It returns early when the uid is not in the list or the pager already shows it,
    // so input restore and the select report happen only when the pager had to move; e.g. template
    // at index 2 with the pager on 0 scrolls to 2 and reports page 2.
    LaunchedEffect(curTemplateUid) {
        val index = templates.indexOfFirst { it.uid == viewModel.curTemplate?.uid }
        if (index < 0 || pagerState.currentPage == index) {
            return@LaunchedEffect
        }
        pagerState.scrollToPage(index)

        viewModel.curTemplate?.uid?.let { uid ->
            viewModel.restoreTemplateInput()

            // isFreeText ends true when the prompt is blank, or for any freestyle template
            // whatever the prompt.
            var isFreeText = viewModel.prompt.isBlank()
            if (viewModel.curTemplate?.freestyle == true) {
                isFreeText = true
            }
            if (!dialogViewModel.tutorialDialogVisible) {
                // The tag comes from the current tab of the current template type; getOrNull and
                // the safe calls leave it null for an out-of-range tab or an unknown type.
                val tagData =
                    viewModel.templatesAll[templateType]?.items?.getOrNull(viewModel.currentTabIndex)?.tag
                ReportSelectTemplate(
                    uid,
                    viewModel.getNumRef(),
                    isFreeText,
                    sharedViewModel.currentRemixTargetInfo != null,
                    sharedViewModel.currentRemixTargetInfo?.kind,
                    sharedViewModel.currentRemixTargetInfo?.uid,
                    pagerState.currentPage,
                    tagData?.tag,
                    sharedViewModel.currentRemixTargetInfo?.isVideo()
                )
            }
        }
    }


    // Leaving by back calls reset in doBackEvent and again here on dispose. This means reset must
    // be safe to run twice. Moving forward keeps this entry on the back stack, so no reset then.
    val screenEntry = remember(navController) { navController.currentBackStackEntry }
    // The check compares by identity (===) with the entry captured at first composition:
    // getBackStackEntry throws when the destination is gone, runCatching turns that into null, and
    // a different entry for the same destination id also counts as gone.
    DisposableEffect(Unit) {
        onDispose {
            val stillOnStack = screenEntry != null && runCatching {
                navController.getBackStackEntry(screenEntry.destination.id)
            }.getOrNull() === screenEntry
            if (!stillOnStack) {
                reset(sharedViewModel, viewModel)
            }
        }
    }

    // Records which tab and template pairs already received the remix cover, keyed as tab_index,
    // e.g. tab 1 with template 2 gives 1_2, so coming back to that pair does not refill the form
    // or add the reference again.
    val initRemixPicFlag = remember { mutableStateMapOf<String, Boolean>() }
    // Reruns when the remix target, the list, the selection or the tab changes; a key is marked
    // only when a cover was actually applied, so a pair with nothing to fill is tried again on the
    // next trigger.
    LaunchedEffect(
        sharedViewModel.currentRemixTargetInfo,
        templates,
        selectedTemplateIndex,
        viewModel.currentTabIndex
    ) {
        val contentKey = "${viewModel.currentTabIndex}_${selectedTemplateIndex}"
        val contentRecorded = initRemixPicFlag[contentKey] == true
        if (contentRecorded) {
            return@LaunchedEffect
        }
        if (sharedViewModel.currentRemixTargetInfo != null) {
            val template = templates.getOrNull(selectedTemplateIndex)
            if (template != null) {
                // The cover goes into a form field only when this template differs from the one
                // the remix target was made with; the field is the first input component accepting
                // an image alternative, and the target uid goes with it, or an empty string if
                // missing.
                if (template.uid != sharedViewModel.currentRemixTargetInfo!!.templateId) {
                    val targetComponent = template.formSchema?.components?.firstOrNull { c ->
                        c.type == "input" && c.input?.alternatives?.any { ai ->
                            ai.type == "image"
                        } == true
                    }
                    if (targetComponent != null) {
                        initRemixPicFlag[contentKey] = true
                        val imagePath = sharedViewModel.currentRemixTargetInfo?.getCover()
                        viewModel.updateImageFormInput(
                            targetComponent.name,
                            imagePath,
                            sharedViewModel.currentRemixTargetInfo?.uid ?: ""
                        )
                    }
                }
                // Freestyle templates get the cover as a reference item, independently of the
                // check above, so a freestyle template that differs from the target's template can
                // get both.
                if (template.freestyle) {
                    val freestyleCover = sharedViewModel.currentRemixTargetInfo?.getCover()
                    if (freestyleCover != null) {
                        initRemixPicFlag[contentKey] = true
                        val item = ImageReference.StringPath(freestyleCover)
                        viewModel.addReferenceItem(
                            item,
                            sharedViewModel.currentRemixTargetInfo?.uid
                        )
                    }
                }
            }
        }
    }

    val languageState = rememberCurrentLanguageState()
    val pageFrom = "generate_page"
    // remember without keys builds this lambda once, so it passes the route arguments of the first
    // composition; isPublishing is checked before launching, so no new publish starts while it is
    // set.
    val onPublishPost = remember {
        {
            if (!viewModel.isPublishing) {
                coroutineScope.launch {
                    // Arguments map by meaning, not by name: title goes as entryPointPostId,
                    // description as relatedAssetId, tag as relatedPostId, extraInfo as
                    // relatedElementId, mediaUrl as carriagePostId and referenceId as parentId,
                    // each defaulting to an empty string.
                    publishContent(
                        viewModel = viewModel,
                        sharedViewModel = sharedViewModel,
                        context = context,
                        entryPointPostId = title ?: "",
                        relatedAssetId = description ?: "",
                        relatedPostId = tag ?: "",
                        relatedElementId = extraInfo ?: "",
                        carriagePostId = mediaUrl ?: "",
                        parentId = referenceId ?: "",
                        messageViewModel = messageViewModel,
                        source = pageFrom,
                        mode = mode ?: "",
                        navController = navController,
                        curLanguage = languageState,
                    )
                }
            }
        }
    }

    AIMagicImageSelectHandler(sharedViewModel, viewModel)

    Box(
        modifier = Modifier
            .fillMaxSize()
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFFF5F5F5))
        ) {
            // The remix background image is drawn over the grey fill only when a remix target
            // exists.
            if (hasPostForRemix) {
                Image(
                    modifier = Modifier.fillMaxSize(), contentScale = ContentScale.FillBounds,
                    painter = painterResource(R.drawable.magic_bg2), contentDescription = "background"
                )
            }
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = topPadding)
                .noEffectClickable {
                    viewModel.forceCloseRatioSelector()
                    focusManager.clearFocus()
                }
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp)
                    .padding(start = 16.dp, end = 20.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Box(
                    modifier = Modifier
                        .size(34.dp)
                        .background(Color(0xFFFFFFFF), CircleShape)
                        .noEffectClickable {
                            doBackEvent(navController, sharedViewModel, viewModel)
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        modifier = Modifier.size(14.dp),
                        painter = painterResource(R.drawable.ai_magic_back_svg),
                        contentDescription = null,
                        tint = Color.Black
                    )
                }

                Text(
                    text = stringResource(R.string.ai_magic_title),
                    color = Color(0xFF101010),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.W600,
                    fontFamily = sourceHanRegular,
                    modifier = Modifier
                        .weight(1f)
                        .wrapContentWidth(Alignment.CenterHorizontally)
                        .padding(horizontal = 16.dp)
                        .zIndex(1f)
                )

                // Opening coins closes the flag that the first-composition load effect checks, so
                // that effect skips the global load when this screen is composed again.
                CoinsButton(navController) {
                    viewModel.closeNeedLoadTemplateFromGlobal();
                }

            }

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(0.5.dp)
                    .background(Color(0x1A101010))
                    .padding(top = 7.dp)
            )

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
            ) {
                TemplateSelectPanel(
                    navController,
                    sharedViewModel, viewModel,
                )
                val templateFreeStyle = viewModel.curTemplate?.freestyle == true

                // Freestyle templates show the edit panel; the other-works link below needs an
                // explicit false, so a null template shows neither.
                if (templateFreeStyle) {
                    MaterialEditPanel(
                        sharedViewModel,
                        viewModel,
                        modifier = Modifier
                    )
                }

                MaterialTreePanel(
                    sharedViewModel,
                    viewModel
                )

                if (viewModel.curTemplate?.freestyle == false) {
                    Box(
                        contentAlignment = Alignment.Center,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(41.dp)
                            .padding(start = 16.dp, end = 16.dp)
                            .background(
                                color = BorderColor,
                                shape = RoundedCornerShape(15.dp)
                            )
                            .clickable {
                                GlobalNavigator.navigateTemplateSafely(viewModel.curTemplate!!.uid)
                                viewModel.closeNeedLoadTemplateFromGlobal(); // 关闭跳转原始模板
                            }
                    ) {
                        Text(
                            text = "看看别人的作品 >",
                            fontSize = 12.sp,
                            lineHeight = 12.sp,
                            maxLines = 1,
                            color = textMainColor.copy(alpha = 0.5f),
                            fontFamily = rubikMedium,
                        )
                    }
                }

                Spacer(modifier = Modifier.weight(1f))

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .navigationBarsPadding()
                        .padding(bottom = 16.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top
                ) {
                    // Lock state is a pair per template type: first says locked, second is the tip
                    // string resource id, defaulting to unlocked and 0 when the type has no entry.
                    val enable = viewModel.canSubmit()
                    var disableStatus = viewModel.aiGenerateButtonLockStatus[viewModel.templateType]?.first ?: false
                    val value = viewModel.aiGenerateButtonLockStatus[viewModel.templateType]?.second ?: 0

                    AIMagicButton(
                        sharedViewModel, {
                            // The click reads the lock again instead of using disableStatus, so a
                            // lock set after this composition still blocks publishing and shows
                            // the toast.
                            if (viewModel.aiGenerateButtonLockStatus[viewModel.templateType]?.first == true) {
                                sharedViewModel.toast(R.string.post_detail_lock_tips_giffy_input_not_change)
                            } else {
                                onPublishPost()
                                // Only the exact second-creation mode reports from the post detail
                                // page; every other mode, null included, reports as origin.
                                if (isSecondCreation(mode)) {
                                    reportGenerateButton("post_detail_page", "brainstorm")
                                } else {
                                    reportGenerateButton("creation_page", "origin")
                                }
                            }

                        }, enable, viewModel.curTemplate, isLock = disableStatus, lockTipResId = value
                    )

                }
            }
        }
    }

    // The placeholder comes from the component the multi-input dialog is open for, falling back to
    // the role name string when that component has no placeholder; it stays empty when no
    // component matches or there is no template.
    var inputPlaceholder = ""
    viewModel.curTemplate?.let { template ->
        template.formSchema?.components?.firstOrNull {
            it.name == sharedViewModel.materialMultiInputDialogComponentName
        }?.let { component ->
            inputPlaceholder = component.input?.placeholder ?: context.getString(R.string.role_name)
        }
    }

    // Text typed in the bar is written back into the form input named by the component.
    MaterialInputBar(inputPlaceholder) { componentName, textValue ->
        viewModel.updateTextFormInput(componentName, textValue)
    }

    MaterialMultiInputDialog()
}

/**
 * Exact, case-sensitive match; null and any other mode give false.
 */
internal fun isSecondCreation(mode: String?): Boolean {
    return mode == "aimagic_mode_second_creation"
}

/**
 * Any session that received modify params counts as a modify creation, whatever their type.
 */
internal fun isModifyCreation(model: MagicPublishViewModel): Boolean {
    return model.aiMagicModifyParams != null;
}

/**
 * Routes a finished modify task by params type and by the scene that opened the screen; a null or
 * empty taskId, or missing params, does nothing. Do_TheSame appends the task with a cap of 9: post
 * detail and comment scenes count the global preview list, other scenes the publish image list,
 * e.g. 8 items adds a ninth while 9 shows a delayed toast.
 */
internal fun doWhenModifyCreationSuccess(
    model: MagicPublishViewModel,
    sharedViewModel: SharedViewModel,
    taskId: String?
) {
    if (!taskId.isNullOrEmpty()) {
        model.aiMagicModifyParams?.let { aiMagicModifyParams ->
            Log.w("doWhenModifyCreationSuccess", "taskId :${taskId}");
            val type = aiMagicModifyParams.type
            Log.w("doWhenModifyCreationSuccess", "modifyParams :${aiMagicModifyParams}");
            Log.w("doWhenModifyCreationSuccess", "sceneToOpenAIMagic :${sharedViewModel.sceneToOpenAIMagic}");
            val postElement = aiMagicModifyParams.postElement
            if (type == AIMagicModifyType.Do_TheSame) {
                if (sharedViewModel.sceneToOpenAIMagic == SceneToOpenAIMagic.PostDetail || sharedViewModel.sceneToOpenAIMagic == SceneToOpenAIMagic.MyComment) {
                    Log.w("doWhenModifyCreationSuccess", "addPostDetailNewTaskPreviewItem:  ");
                    if (GlobalCacheManager.postDetailPreviewItems.size < 9) {
                        GlobalCacheManager.addPostDetailNewTaskPreviewItem(taskId)
                    } else {
                        sharedViewModel.toastDelay("数量已达上限，无法继续添加", 1000L)
                    }
                } else {
                    Log.w("doWhenModifyCreationSuccess", "addOriginalGenerationTaskId:  ");
                    if (PublishPostManager.currentPublishImageList.size < 9) {
                        model.addOriginalGenerationTaskId(taskId)
                    } else {
                        sharedViewModel.toastDelay("数量已达上限，无法继续添加", 1000L)
                    }
                }
            } else {
                // Other types replace instead: post detail and comment scenes swap the preview
                // item for postElement, the publish scene removes the element and adds the task
                // only when postElement is present, and any other scene skips this step.
                if (sharedViewModel.sceneToOpenAIMagic == SceneToOpenAIMagic.PostDetail || sharedViewModel.sceneToOpenAIMagic == SceneToOpenAIMagic.MyComment) {
                    Log.w("doWhenModifyCreationSuccess", "replacePostDetailNewTaskPreviewItem:  ");
                    GlobalCacheManager.replacePostDetailNewTaskPreviewItem(taskId, postElement)
                } else if (sharedViewModel.sceneToOpenAIMagic == SceneToOpenAIMagic.PublishPost) {
                    if (postElement != null) {
                        PublishPostManager.removeFromCurrentPublishImageList(postElement)
                        model.addOriginalGenerationTaskId(taskId)
                    }
                }
                // Checked after the scene step, so Error_Remake also swaps the running creation
                // element in the creation cache, on top of any replacement above.
                if (aiMagicModifyParams.type == AIMagicModifyType.Error_Remake) {
                    if (postElement != null) {
                        Log.w("doWhenModifyCreationSuccess", "replaceWithRunningCreationElement");
                        CreationCacheManager.replaceWithRunningCreationElement(
                            taskId,
                            postElement
                        )
                    }
                }
            }
        }
    }
}

/**
 * Resets explicitly instead of relying on disposal alone; the graph-scoped view model otherwise
 * keeps its state for as long as the magic graph stays on the back stack.
 */
internal fun doBackEvent(
    navController: NavController,
    sharedViewModel: SharedViewModel,
    viewModel: MagicPublishViewModel
) {
    navController.navigateUp()
    reset(sharedViewModel, viewModel)
}

/**
 * Clears all screen state in one place: the view model, the selected image cache and both shared
 * scenes, and ends by restoring the global template flag, as the load effect does.
 */
internal fun reset(sharedViewModel: SharedViewModel, viewModel: MagicPublishViewModel) {
    // 重置AIMagicPage状态
    viewModel.reset()
    // 重置已选择的图片
    GlobalCacheManager.clearAIMagicSelectImageCache()
    // 重新设置场景为默认值
    sharedViewModel.resetSceneToShowImagePreview()
    // 重置场景为默认值
    sharedViewModel.resetSceneToOpenAIMagic()
    // 关闭从全局加载模板
    viewModel.restoreNeedLoadTemplateFromGlobal()
}
