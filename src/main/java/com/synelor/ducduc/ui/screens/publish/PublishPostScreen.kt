/*
 * Runs the post composer screen, where the user writes text, attaches images, and picks a circle
 * and topics, then publishes or saves a draft. PublishPostScreen keeps the in-progress post in the
 * PublishPostManager singleton and SharedViewModel, syncing it through keyed LaunchedEffects that
 * reset their trigger flags after use. It holds the remembered page states and passes them to
 * PublishPostScreenContent, which draws the header and the body grid. Publishing runs
 * SharedViewModel.publishPost in a coroutine, and the result goes to handlers through
 * CallbackState adapters. Leaving the page with nothing entered, or discarding from the exit
 * dialog, calls clearPageState to wipe the shared post state and the stored draft.
 */
package com.synelor.ducduc.ui.screens.publish

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.google.gson.Gson
import com.synelor.ducduc.IMAGE_SELECT_SCENE_HOME
import com.synelor.ducduc.R
import com.synelor.ducduc.SceneToShowPostElement
import com.synelor.ducduc.cache.GlobalCacheManager
import com.synelor.ducduc.feature.task.CreationTaskChecker
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.request.PushPostOrCommentRequest
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.track.reportPushPage
import com.synelor.ducduc.ui.LocalNavigationBarHeight
import com.synelor.ducduc.ui.NavigateViewModel
import com.synelor.ducduc.ui.NavigationItem
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.CommonLayout
import com.synelor.ducduc.ui.components.atoms.CustomDialog2
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.community.square.CommunityViewModel
import com.synelor.ducduc.ui.screens.publish.community.PublishPostCircleBar
import com.synelor.ducduc.ui.screens.task.TaskViewModel
import com.synelor.ducduc.ui.theme.commonGrayColor
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.ui.theme.textMainColor
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator
import com.synelor.ducduc.utils.GlobalHolder
import com.synelor.ducduc.utils.XMaxLog
import com.synelor.ducduc.utils.navigateSafely
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

private const val contentMaxLength = 400
/**
 * 帖子发布页面
 */
@Composable
fun PublishPostScreen(
    navController: NavController,
    padding: Dp = 0.dp,
    postViewModel: PublishPostViewModel = hiltViewModel(),
    sharedViewModel: SharedViewModel = hiltViewModel(),
    taskViewModel: TaskViewModel = hiltViewModel(),
    navigateViewModel: NavigateViewModel = hiltViewModel(),
    communityViewModel: CommunityViewModel = hiltViewModel(),
) {
    // Scope tied to this composition: it is cancelled when the screen leaves composition, so a
    // publish started from here is cancelled too if the page goes away mid-request.
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current

    val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    // 进入发布页面上报埋点
    LaunchedEffect(Unit) {
        // 初始化发帖单例的信息
        if(PublishPostManager.currentPublishPostInfo == null) PublishPostManager.updateCurrentPublishPostInfo(
            PushPostOrCommentRequest(version = GlobalHolder.interfaceVersion)
        )
        // The page-view event is reported only when images were being picked for the home scene;
        // other entry scenes skip the report.
        if(sharedViewModel.imageSelectScene == IMAGE_SELECT_SCENE_HOME) reportPushPage()
    }
    // 从AI创作页返回时，把创作任务加入待发布图片列表
    LaunchedEffect(sharedViewModel.isGenerationAiReturn) {
        // The effect reruns on every change of the flag, so the body runs only on the
        // false-to-true edge; resetting the flag at the end reruns it once as a no-op.
        if (sharedViewModel.isGenerationAiReturn) {
            // Task ids stored by the view model while the user was in AI creation; each one is
            // added only if it is not already in the image list, so returning twice does not add
            // duplicates.
            val taskList = postViewModel.getOriginalCreationTaskIds()
            XMaxLog.d("PublishPost", "taskList=${Gson().toJson(taskList)}")
            for (item in taskList) {
                PublishPostManager.addTaskToCurrentPublishImageListIfNotExist(item)
            }
            // Clearing the stored ids before the flag is reset keeps a later return from re-adding
            // the same tasks.
            postViewModel.clearOriginalCreationTaskIds()
            sharedViewModel.isGenerationAiReturn = false
        }
    }


    // 校验新选择的图片
    LaunchedEffect(sharedViewModel.isCheckPushImageState) {
        // Same edge pattern as above: the work runs only when the flag turns true, and setting it
        // back to false ends the cycle.
        if (sharedViewModel.isCheckPushImageState) {
            // Launched in the composition scope, not the effect's own scope, because resetting the
            // flag below restarts this effect and would cancel any child of the effect scope
            // before the check finished.
            coroutineScope.launch {
                checkPushImageTask(
                    sharedViewModel,
                    context
                )
            }
            //清空sharedViewModel中存储的选择图片
            sharedViewModel.clearSelectImage()
            sharedViewModel.isCheckPushImageState = false
        }
    }

    // Remembered holders survive recomposition and are also handed to PublishPostScreenContent, so
    // the header, body grid and back logic all read and write the same values.
    val isPublishingState = remember {
        mutableStateOf(false)
    }
    var isPublishing by isPublishingState
    val contentState = remember {
        // Starts from the text already stored in the singleton, so text typed earlier is shown
        // again when the page is recomposed or re-entered; if there is no stored post, it starts
        // as an empty string.
        mutableStateOf(PublishPostManager.currentPublishPostInfo?.text ?: "")
    }
    var content by contentState
    val toastMessageState = remember { mutableStateOf("") }
    var toastMessage by toastMessageState

    LaunchedEffect(Unit) {
        // Circle and topic choices are loaded once per entry into composition and stored in the
        // singleton for the circle bar and topic UI.
        val selectCircles = communityViewModel.getSelectCircles()
        PublishPostManager.updateSelectableCircles(selectCircles)
        PublishPostManager.updateSelectableTopics(communityViewModel.getSelectTopics())
        // 在LaunchedEffect中循环请求推荐标
        while (isActive) {
            // Each pass reads the current value of content through the delegate, not the value at
            // launch, so suggestions follow the text as it is edited; for example, 12 seconds on
            // the page sends requests at about 0, 5 and 10 seconds.
            val recommendDataList = communityViewModel.getRecommendTopics(
                context, content, PublishPostManager.currentPublishImageList
            )
            PublishPostManager.updateRecommendTopics(recommendDataList)
            // delay also throws on cancellation, so the loop ends promptly when the screen leaves
            // composition, even between isActive checks.
            delay(5000)
        }
    }


    // Drives the save-draft-or-exit dialog; it is also passed to the page body as
    // showDeleteDialog, so the header back button opens this same dialog.
    val showExitDialogState = remember { mutableStateOf(false) }
    var showExitDialog by showExitDialogState
    //校验当前发帖内容是否发送生成任务(首进时检查)
    CreationTaskChecker(
        "帖子发布",
        elements = sharedViewModel.publishCache.currentPublishImageList,
        onElementUpdate = { _: Int, newItem: PostElement ->
            PublishPostManager.replaceForCurrentPublishImageList(newItem)
        }
    )

    val exitTitle = context.getString(R.string.save_draft_and_exit_title)
    val exitMessage = context.getString(R.string.save_draft_and_exit_content)
    val leftBtn = stringResource(R.string.save_draft_and_exit_btn_confirm)
    val rightBtn = stringResource(R.string.save_draft_and_exit_btn_cancel)

    CustomDialog2(
        exitTitle,
        showExitDialog,
        exitMessage,
        rightBtn, // cancel button text
        leftBtn, // confirm button text
        {
            // Dismissing only hides the dialog and keeps the text, images and draft as they are.
            XMaxLog.d("CustomDialog", "onDismiss")
            showExitDialog = false
        },
        {
            XMaxLog.d("CustomDialog", "onCancel")
            // The discard path clears all shared post state and the stored draft, then leaves the
            // page for the Recommend route.
            clearPageState(sharedViewModel, postViewModel, context, onContentChanged = { content = it })
            showExitDialog = false
            // The composer is popped first so that navigating to Recommend does not leave it in
            // the back stack under the new destination.
            navController.popBackStack()
            navController.navigateSafely(
                NavigationItem.Recommend.route,
                "POST_PUBLISH"
            )
        }, {
            XMaxLog.d("SharedViewModel","onConfirm=${Gson().toJson(sharedViewModel.currentPublishingPost)}")
            // 点击保存草稿按钮
            showExitDialog = false
            // The save path reuses the publish flow with isDraft = true, so it gets the same
            // empty-content check: blank text and no images shows a toast and nothing is saved.
            publishOrDraftContent(
                sharedViewModel,
                coroutineScope,
                context,
                onPublishChanged = { isPublishing = it },
                navController,
                postViewModel,
                onToastChanged = { toastMessage = it },
                onContentChanged = { content = it },
                navigateViewModel,
                true
            )
        }, hasLeftBtn = true
    )


    // 监听系统返回操作
    BackHandler {
        // Uses the same emptiness rule as the header back button, but without its publishing
        // check, so a system back press while a request is in flight still leaves the page or
        // opens the dialog.
        if (content.isEmpty() && PublishPostManager.currentPublishImageList.isEmpty()) {
            clearPageState(sharedViewModel, postViewModel, context, onContentChanged = { content = it })
            navController.popBackStack()
            navController.navigateSafely(
                NavigationItem.Recommend.route,
                "POST_PUBLISH"
            )
        } else {
            // Anything entered, whether text or at least one image, routes through the dialog so
            // the user chooses between saving a draft and discarding.
            showExitDialog = true
        }
    }

    DisposableEffect(Unit) {
        onDispose {
        }
    }

    // The bottom bar is hidden, so this page draws its own header and takes the full height.
    CommonLayout(
        showBottomBar = false,
        modifier = Modifier.background(commonGrayColor)
    ) {
        // The page body shares these states: its back button opens the exit dialog above.
        PublishPostScreenContent(
            navController,
            sharedViewModel,
            context,
            postViewModel = postViewModel,
            coroutineScope,
            navigateViewModel,
            isPublishingState,
            contentState,
            showExitDialogState,
            toastMessageState
        )(this)
    }
}

/**
 * Order matters: the singleton lists are reset and the SharedViewModel flags set false, so the
 * keyed effects above do not re-add tasks or re-check images after the page is cleared.
 */
private fun clearPageState(
    vm: SharedViewModel,
    postViewModel: PublishPostViewModel,
    context: Context,
    onContentChanged: (String) -> Unit
) {
    PublishPostManager.resetCurrentPublishImageList()
    PublishPostManager.resetCurrentPublishPostInfo()
    vm.isCheckPushImageState = false
    vm.isGenerationAiReturn = false
    vm.clearSelectImage()
    // Stops any pending creation-task job held by the view model, so it does not write into a list
    // that has just been reset.
    postViewModel.removeTaskJob()
    // Empties the text holder too, because the remembered content state would otherwise keep
    // showing the old text while the page stays composed.
    onContentChanged("")
    // The stored draft is cleared per user, keyed by the signed-in user's id from vm.me.
    GlobalCacheManager.clearPublishPostDraft(context, vm.me!!.userId)
}


/**
 * Shared by publish and save-draft; isDraft is passed through to publishPost and to the result
 * handlers, so one path serves both buttons.
 */
private fun publishOrDraftContent(
    vm: SharedViewModel,
    scope: CoroutineScope,
    context: Context,
    onPublishChanged: (Boolean) -> Unit,
    controller: NavController,
    postViewModel: PublishPostViewModel,
    onToastChanged: (String) -> Unit,
    onContentChanged: (String) -> Unit,
    navigateViewModel: NavigateViewModel,
    isDraft: Boolean
) {
    // Logs the whole pending post as JSON before the check, so the log shows what was attempted
    // even when validation rejects it.
    XMaxLog.e("SharedViewModel","publishPost=currentPublishPostInfo${Gson().toJson(PublishPostManager.currentPublishPostInfo)}")
    // 判断文字与图片不能同时为空
    val currentPublishPostInfo =PublishPostManager.currentPublishPostInfo!!
    // Text counts as empty when null, empty or whitespace only; for example, text "  " with zero
    // images is rejected, while null text with one image goes ahead.
    if (currentPublishPostInfo.text.isNullOrBlank() && PublishPostManager.currentPublishImageList.isEmpty()) {
        vm.toast(R.string.add_text_content_please)
        return
    }

    // isPublishing goes true before the request, so the publish button is disabled and the back
    // button shows the posting toast while it runs.
    scope.launch {
        onPublishChanged(true)
        try {
            // The image list is copied with toMutableList, so edits to the cache during the upload
            // do not change the list being sent.
            val postModel = vm.publishPost(
                context,
                isDraft,
                currentPublishPostInfo,
                currentPublishImageList = vm.publishCache.currentPublishImageList.toMutableList(),
                currentPublishCircle = vm.publishCache.currentPublishCircle,
                currentPublishTopicList = vm.publishCache.currentPublishTopicList
            )
            // Result handling is moved to the main dispatcher because it drives navigation and UI
            // state.
            launch(Dispatchers.Main) {
                // 在主线程上执行成功后的操作
                publishSuccessAction(
                    postModel,
                    isDraft,
                    context,
                    vm,
                    controller,
                    postViewModel,
                    onPublishChanged = { onPublishChanged(it) },
                    onToastChanged = { onToastChanged(it) },
                    onContentChanged = { onContentChanged(it) },
                    navigateViewModel
                )
            }
        } catch (e: Exception) {
            // 处理失败逻辑
            onPublishChanged(false)
            // The failure handler runs on the main dispatcher as well, after isPublishing has
            // already been set false, so the button is enabled again.
            launch(Dispatchers.Main) {
                publishFailureAction(isDraft,context,vm,
                    onPublishChanged = { onPublishChanged(it) },
                    onToastChanged = { onToastChanged(it) }
                )
            }
        } finally {
            // launch returns at once, so this runs right after the main-thread child is started,
            // not after it finishes; the parent coroutine still completes only once that child is
            // done.
            onPublishChanged(false)
        }
    }
}

/**
 * 校验新选择的图片：上传并加入待发布列表（见 SharedViewModel.checkPushImage）。
 */
private suspend fun checkPushImageTask(sharedViewModel: SharedViewModel, context: Context) {
    // Thin suspend wrapper, so the caller can start the check inside a launch.
    sharedViewModel.checkPushImage(context)
}

/**
 * State-holder form used by the page body (PublishPostScreenContent) and PublishPostResultHandler.
 */
internal fun clearPageState(
    sharedViewModel: SharedViewModel,
    viewModel: PublishPostViewModel,
    context: Context,
    content: MutableState<String>
) = clearPageState(sharedViewModel, viewModel, context, onContentChanged = { content.value = it })

/**
 * State-holder form of [publishOrDraftContent] used by the page body's publish button.
 */
internal fun publishOrDraftContent(
    sharedViewModel: SharedViewModel,
    coroutineScope: CoroutineScope,
    context: Context,
    isPublishing: MutableState<Boolean>,
    navController: NavController,
    viewModel: PublishPostViewModel,
    toastMessage: MutableState<String>,
    content: MutableState<String>,
    navigateViewModel: NavigateViewModel,
    isDraft: Boolean
) = publishOrDraftContent(
    sharedViewModel,
    coroutineScope,
    context,
    onPublishChanged = { isPublishing.value = it },
    navController,
    viewModel,
    onToastChanged = { toastMessage.value = it },
    onContentChanged = { content.value = it },
    navigateViewModel,
    isDraft
)

/**
 * Success or draft result: handled by [PublishPostResultHandler], whose state writes go to the
 * callbacks.
 */
private fun CoroutineScope.publishSuccessAction(
    postModel: PostModel?,
    isDraft: Boolean,
    context: Context,
    vm: SharedViewModel,
    controller: NavController,
    postViewModel: PublishPostViewModel,
    onPublishChanged: (Boolean) -> Unit,
    onToastChanged: (String) -> Unit,
    onContentChanged: (String) -> Unit,
    navigateViewModel: NavigateViewModel
) {
    // Called with the main-dispatcher child coroutine as receiver, which is passed as the
    // handler's scope argument. Each CallbackState starts from a fixed value (publishing true,
    // empty toast, the stored post text), so a read inside the handler sees that initial value or
    // its own last write, not the screen's live state.
    PublishPostResultHandler(
        postModel, isDraft, context, vm, controller, postViewModel,
        CallbackState(true, onPublishChanged),
        CallbackState("", onToastChanged),
        CallbackState(PublishPostManager.currentPublishPostInfo?.text ?: "", onContentChanged),
        navigateViewModel
    )(this)
}

/**
 * Failure: handled by [PublishPostFailureHandler], whose state writes go to the callbacks.
 */
private fun publishFailureAction(
    isDraft: Boolean,
    context: Context,
    vm: SharedViewModel,
    onPublishChanged: (Boolean) -> Unit,
    onToastChanged: (String) -> Unit
) {
    // Same adapter idea with no scope: publishing starts as true and the toast as empty, and only
    // writes made by the handler reach the screen callbacks.
    PublishPostFailureHandler(
        isDraft, context, vm,
        CallbackState(true, onPublishChanged),
        CallbackState("", onToastChanged)
    )()
}

/** A state holder that passes every write on to [onSet], for the handlers written against MutableState. */
internal class CallbackState<T>(initial: T, private val onSet: (T) -> Unit) : MutableState<T> {
    /**
     * The initial value is stored without calling onSet; only later assignments are forwarded.
     */
    override var value: T = initial
        set(newValue) {
            field = newValue
            // The field is updated before the callback, so a callback that reads value back sees
            // the new value.
            onSet(newValue)
        }

    override fun component1(): T = value
    /**
     * The setter from destructuring goes through value, so it forwards to onSet like a direct
     * assignment; for example, CallbackState(true, f).component2()(false) calls f(false).
     */
    override fun component2(): (T) -> Unit = { value = it }
}

/**
 * Holds the page's shared state holders as fields and draws the page body when invoked with the
 * CommonLayout box scope; a new instance is built on each recomposition of the parent, but the
 * holders it wraps are the same remembered objects.
 */
internal class PublishPostScreenContent(
    private val navController: NavController,
    private val sharedViewModel: SharedViewModel,
    private val context: Context,
    private val postViewModel: PublishPostViewModel,
    private val coroutineScope: CoroutineScope,
    private val navigateViewModel: NavigateViewModel,
    private val isPublishing: MutableState<Boolean>,
    private val content: MutableState<String>,
    private val showDeleteDialog: MutableState<Boolean>,
    private val toastMessage: MutableState<String>
) {
    @Composable
    operator fun invoke(commonLayoutScope: BoxScope) {
        // Records on every composition that post elements are being shown in the publish scene.
        GlobalNavigator.updateSceneToShowPostElement(SceneToShowPostElement.PublishPost)
        // 页面总容器
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFFFAFAFA))
                .padding(
                    top = com.synelor.ducduc.ui.LocalStatusBarHeight.current.value.dp,
                    bottom = LocalNavigationBarHeight.current.value.dp
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 顶部标题区
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp)
                    .padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // The click lambda is remembered on the view models, context and controller; the
                // state holders it uses are fields of this class, which wrap the same remembered
                // objects, so it still reads current values.
                Image(
                    painter = painterResource(com.synelor.ducduc.R.drawable.ic_top_back),
                    contentDescription = stringResource(com.synelor.ducduc.R.string.go_back),
                    modifier = Modifier
                        .size(34.dp)
                        .clickable(
                            onClick = remember(
                                sharedViewModel,
                                context,
                                postViewModel,
                                navController,
                            ) {
                                {
                                    handleBackClick(
                                        sharedViewModel = sharedViewModel,
                                        context = context,
                                        navController = navController,
                                        isPublishing = isPublishing,
                                        content = content,
                                        postViewModel = postViewModel,
                                        showDeleteDialog = showDeleteDialog,
                                    )
                                }
                            }
                        )
                )
                Text(
                    text = stringResource(R.string.post),
                    color = textDefaultColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = sourceHanMedium
                )
                // enabled is false while a request is in flight, so repeated taps cannot start a
                // second publish; the label switches to the posting text at the same time.
                Box(
                    modifier = Modifier
                        .clip(shape = RoundedCornerShape(24.dp))
                        .background(color = Color(0xFFC5FF00))
                        .padding(horizontal = 18.dp)
                        .height(34.dp)
                        .noEffectClickable(
                            enabled = !isPublishing.value,
                            onClick = remember(
                                sharedViewModel,
                                coroutineScope,
                                context,
                                postViewModel,
                                navController,
                                navigateViewModel,
                            ) {
                                {
                                    // isDraft = false makes this the real publish; drafts are
                                    // saved only from the exit dialog.
                                    publishOrDraftContent(
                                        sharedViewModel = sharedViewModel,
                                        coroutineScope = coroutineScope,
                                        context = context,
                                        isPublishing = isPublishing,
                                        navController = navController,
                                        viewModel = postViewModel,
                                        toastMessage = toastMessage,
                                        content = content,
                                        navigateViewModel = navigateViewModel,
                                        isDraft = false
                                    )
                                }
                            }
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = if (isPublishing.value) stringResource(R.string.go_posting) else stringResource(R.string.post_new),
                        color = textMainColor,
                        fontSize = 14.sp,
                        fontFamily = sourceHanMedium
                    )
                }
            }

            // 分割线
            HorizontalDivider(
                thickness = 0.5.dp,
                color = Color(0x19101010)
            )

            // Circle picker row placed between the header and the body; it is given the controller
            // to navigate.
            PublishPostCircleBar(
                navController = navController
            )

            // weight(1f) gives this box the height left under the header, divider and circle bar,
            // and its maxHeight is passed on as the grid's window height.
            BoxWithConstraints(
                modifier = Modifier
                    .fillMaxSize()
                    .weight(1f),
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                ) {
                    PublishPostBodyGrid(
                        coroutineScope = coroutineScope,
                        content = content,
                        windowHeight = this@BoxWithConstraints.maxHeight,
                        context = context,
                        sharedViewModel = sharedViewModel,
                        viewModel = postViewModel,
                        navController = navController,
                        isPublishing = isPublishing,
                        toastMessage = toastMessage
                    )
                }
            }
        }
    }

    /**
     * Branch order matters: the publishing check comes first, so the user cannot leave
     * mid-request; then an empty page exits directly, and otherwise the exit dialog opens.
     */
    private fun handleBackClick(
        sharedViewModel: SharedViewModel,
        context: Context,
        navController: NavController,
        isPublishing: MutableState<Boolean>,
        content: MutableState<String>,
        postViewModel: PublishPostViewModel,
        showDeleteDialog: MutableState<Boolean>,
    ) {
        when {
            isPublishing.value -> {
                // Shows the posting text as a toast and stays on the page.
                sharedViewModel.toast(context.getString(com.synelor.ducduc.R.string.go_posting))
            }

            // Empty means no text at all and no images; whitespace-only text counts as content
            // here, unlike the publish check, which treats blank text as empty.
            content.value.isEmpty() && PublishPostManager.currentPublishImageList.isEmpty() -> {
                clearPageState(
                    sharedViewModel = sharedViewModel,
                    viewModel = postViewModel,
                    context = context,
                    content = content
                )
                // Pops the composer before navigating to Recommend, as the system back handler
                // does.
                navController.popBackStack()
                navController.navigateSafely(
                    NavigationItem.Recommend.route,
                    "POST_PUBLISH"
                )
            }

            else -> {
                // 显示删除对话框
                showDeleteDialog.value = true
            }
        }

    }

}

/**
 * 发布页正文区：文字输入、话题栏、已选图片和添加入口组成的网格（[PublishPostScreenGridContent]），
 * 高度为标题栏与圈子栏之下剩余的 [windowHeight]。
 */
@Composable
private fun PublishPostBodyGrid(
    coroutineScope: CoroutineScope,
    content: MutableState<String>,
    windowHeight: Dp,
    context: Context,
    sharedViewModel: SharedViewModel,
    viewModel: PublishPostViewModel,
    navController: NavController,
    isPublishing: MutableState<Boolean>,
    toastMessage: MutableState<String>
) {
    // The grid object is rebuilt only when one of the five keys changes; the three state holders
    // are not keys because they are remembered objects that keep the same identity across
    // recompositions.
    val gridContent = remember(context, sharedViewModel, navController, viewModel, coroutineScope) {
        PublishPostScreenGridContent(
            context, sharedViewModel, navController, viewModel, coroutineScope, content, isPublishing, toastMessage
        )
    }
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxWidth()
            .height(windowHeight)
    ) {
        // Invokes the grid with the constraints scope, so it can size itself from the fixed
        // windowHeight box.
        gridContent(this)
    }
}
