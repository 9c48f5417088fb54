/*
 * Builds the task center screen as one scrolling list of three parts: a check-in card with the
 * coin balance and streak, a fixed "more rewards" list, and the server task groups, with a share
 * sheet on top. TaskCenterScreen starts four concurrent loads and hosts the sheet, and Content
 * stacks the sections in a LazyColumn. Each part gets its ViewModels from hiltViewModel(). Within
 * one ViewModelStoreOwner these are the same instances, so a flag such as isShareSheetVisible set
 * by a row is the one the sheet reads. Clicks run suspend helpers that call the ViewModel loaders,
 * then switch to the main thread to set reward values, push dialogs or navigate.
 */
package com.synelor.ducduc.ui.screens.task

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.DEFAULT_SHARE_PLATFORMS
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.CommonLayout
import com.synelor.ducduc.ui.components.sheets.ShareSheet
import kotlinx.coroutines.async
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.ui.theme.textTitleColor
import com.synelor.ducduc.utils.navigateSafely
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.zIndex
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntOffset
import com.synelor.ducduc.ui.theme.radiusAllShape
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import com.synelor.ducduc.ui.DialogViewModel
import com.synelor.ducduc.ui.NavigationItem
import com.synelor.ducduc.ui.components.checkin.CheckinTaskList
import com.synelor.ducduc.ui.fonts.ADLaM
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.fonts.rammettoOne
import com.synelor.ducduc.ui.LocalIsOversea
import com.synelor.ducduc.ui.theme.commonButtonColor
import com.synelor.ducduc.ui.theme.textGreenHightLightColor
import com.synelor.ducduc.ui.theme.textMainColor
import com.synelor.ducduc.utils.formatNumberWithUnit
import kotlin.jvm.internal.Ref
import androidx.compose.runtime.MutableLongState
import com.synelor.ducduc.track.ReportDailyCheckIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.compose.runtime.derivedStateOf
import androidx.compose.ui.text.style.TextOverflow
import com.synelor.ducduc.network.model.TaskModel
import com.synelor.ducduc.network.model.getCurrencyReward
import com.synelor.ducduc.ui.LocalNavController
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.urlPrefix
import androidx.compose.foundation.layout.width
import com.synelor.ducduc.DucDucGlobalDialog
import com.synelor.ducduc.ui.fonts.sourceHanHeavy

// String resources for the day numbers 1 to 7
private val DAYTEXT = arrayOf(
    R.string.num_1,
    R.string.num_2,
    R.string.num_3,
    R.string.num_4,
    R.string.num_5,
    R.string.num_6,
    R.string.num_7
)

/**
 * Day numbers run from 1 for MonDay to 7 for SUNDay, a Monday-first week.
 */
enum class Day(val value: Int) {
    MonDay(1),
    UESDay(2),
    WESDay(3),
    THUDay(4),
    FRIDay(5),
    SATDay(6),
    SUNDay(7)
}

/**
 * Codes 0 to 4. The MORE_* entries identify the local entries in MORE_TASKS and select the branch
 * in onMoreTaskClick, whose else branch does nothing for ONEOFF and DAILY.
 */
enum class TaskType(val value: Int) {
    ONEOFF(0),
    DAILY(1),
    // "更多奖励"里的客户端任务
    MORE_INVITE_NEW_USER(2),
    MORE_JOIN_CHAT_GROUP(3),
    MORE_FILL_FEEDBACK(4)
}

/**
 * 更多奖励里的一项：文案都是字符串资源，reward 是填写反馈后发放的积分。
 */
private data class Task(
    val id: TaskType,
    @StringRes val name: Int,
    @StringRes val description: Int,
    @StringRes val btnText: Int? = null,
    val reward: Int = 0
)

/**
 * List order is display order. A null btnText makes MoreTaskItem fall back to go_complete. Only
 * the feedback entry has a reward (10), which onMoreTaskClick copies into checkInReward before
 * showing the congratulation dialog.
 */
private val MORE_TASKS = listOf(
    Task(TaskType.MORE_INVITE_NEW_USER, R.string.more_task_invite_new_user, R.string.more_task_invite_new_user_desc, R.string.go_invite),
    Task(TaskType.MORE_JOIN_CHAT_GROUP, R.string.more_task_join_chat_group, R.string.more_task_join_chat_group_desc),
    Task(TaskType.MORE_FILL_FEEDBACK, R.string.more_task_fill_feedback, R.string.more_task_fill_feedback_desc, reward = 10)
)

/**
 * Screen entry point: loads data once, draws the background art and the list, and overlays the
 * share sheet, whose visibility is driven by TaskViewModel.isShareSheetVisible. The padding
 * parameter is not read in the body.
 */
@Composable
fun TaskCenterScreen(
    navController: NavController,
    padding: Dp = 0.dp,
    taskViewModel: TaskViewModel = hiltViewModel(),
    sharedViewModel: SharedViewModel = hiltViewModel()
) {
    /**
     * This scope is handed to shareToPlatform through the sheet callback, so that work is tied to
     * this screen's composition and is cancelled when the screen leaves.
     */
    val scope = rememberCoroutineScope()
    // Load the screen data concurrently on first composition
    LaunchedEffect(Unit) {
        async { sharedViewModel.getTasksDaily() }
        async { sharedViewModel.getTasksAtOnce() }
        // mPage = 0 asks for the first page of progress.
        async { taskViewModel.getTaskProgress(mPage = 0) }
        async { sharedViewModel.getGifts() }
    }
    /**
     * The background Image is emitted before the Box, so the list draws over the art at the top of
     * the layout.
     */
    CommonLayout(showBackground = false) {
        Image(
            painterResource(id = R.drawable.bg_task),
            null,
            modifier = Modifier.fillMaxWidth(),
            contentScale = ContentScale.FillBounds
        )
        Box(
            modifier = Modifier.fillMaxSize().statusBarsPadding(),
            contentAlignment = Alignment.TopStart
        ) {
            // The status-bar padding on the Box keeps the list out from under the system bar.
            Content(navController)
        }
    }
    /**
     * context is read during composition because the share callback runs later, outside
     * composition. It is one of the remember keys, so a new context rebuilds the callback.
     */
    val context = LocalContext.current
    /**
     * The sheet is composed after the layout, so it draws above it. canDelete comes from me?.admin
     * and is null when no user is loaded. The share callback needs componentActivity to be
     * castable to Activity.
     */
    ShareSheet(
        visible = taskViewModel.isShareSheetVisible,
        isSelf = false,
        canDelete = sharedViewModel.me?.admin,
        platforms = DEFAULT_SHARE_PLATFORMS,
        onShareClick = remember(taskViewModel, sharedViewModel, scope, context) { { platformId, _ ->
            taskViewModel.shareToPlatform(
                platformId, sharedViewModel.me, scope, context,
                sharedViewModel.componentActivity as Activity
            )
        } },
        onDismiss = remember(taskViewModel) { { taskViewModel.isShareSheetVisible = false } },
        type = "post",
    )
}

/**
 * Holds the scrolling list of the three sections. The 50dp top padding leaves a band above the
 * first item.
 */
@Composable
private fun Content(controller: NavController) {

    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()

    Box(
        modifier = Modifier
            .fillMaxSize()
    ) {
        // The LazyListScope content lambda is remembered on controller, so recomposing Content
        // does not hand LazyColumn a new lambda. Items always appear in the same order: check-in
        // card, more rewards, then the task groups.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = 50.dp),
            state = listState,
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = remember<LazyListScope.() -> Unit>(controller) {
                {
                    item {
                        CheckinContent(controller)
                    }
                    item {
                        MoreTaskContent()
                    }
                    item {
                        DailyTasksContent()
                    }
                }
            },
        )

    }
}

/**
 * A 50dp top bar with a back arrow, a centred title, and a rules link on the right. The controller
 * is nullable, so both actions use safe calls and do nothing without a controller.
 */
@Composable
private fun Header(
    controller: NavController? = null
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
            .padding(horizontal = 20.dp)
    ) {
        Image(
            painter = painterResource(R.drawable.ic_top_back),
            contentDescription = stringResource(R.string.go_back),
            modifier = Modifier
                .align(Alignment.CenterStart)
                .size(32.dp)
                .noEffectClickable(
                    onClick = remember(controller) {
                        {
                            // navigateUp is only reached through the safe call. With a null
                            // controller the tap has no effect.
                            controller?.navigateUp()
                        }
                    }
                )
        )
        Text(
            text = stringResource(R.string.title_task_center),
            modifier = Modifier.align(Alignment.Center),
            color = textTitleColor,
            fontSize = 16.sp,
            fontFamily = sourceHanBold,
            lineHeight = 21.sp
        )
        Row(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .noEffectClickable(
                    onClick = remember(controller) {
                        {
                            // Opens the rules page through the WebView route, passing the page
                            // address and title as query arguments.
                            controller?.navigateSafely(
                                "WebView?uri=https://docs.app.example/doc/checkin_v2.html&title=哈基米签到和任务活动规则"
                            )
                        }
                    }
                ),
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                painter = painterResource(R.drawable.question_circle_svg),
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = Color.Black
            )
            Text(
                text = stringResource(R.string.terms),
                color = textDefaultColor,
                fontSize = 13.sp,
                fontFamily = sourceHanRegular,
                lineHeight = 20.sp
            )
        }
    }
}

// Animated on/off switch; the thumb slides to the far end while checked.
@Composable
private fun CommonSwitch(
    checked: Boolean = true,
    width: Float = 34f,
    height: Float = 18f,
    padding: Float = 2f,
    thumbSize: Float = 14f,
    onCheckedChange: ((Boolean) -> Unit)? = null
) {
    // The thumb target is the inner width minus the thumb. With the defaults, 34 - 2*2 - 14 =
    // 16dp, which puts the thumb flush with the right edge. Both directions animate over a 300ms
    // tween.
    val thumbOffsetX: State<Dp> = animateDpAsState(
        targetValue = if (checked) (width - 2 * padding - thumbSize).dp else 0.dp,
        animationSpec = tween(durationMillis = 300),
        label = "switchOffset"
    )


    // The click lambda inside noEffectClickable may outlive this composition. rememberUpdatedState
    // makes it read the latest checked value, so it always asks for the inverse of what is
    // currently shown.
    val checkedState by rememberUpdatedState(checked)

    // Modifier order matters here: click and background cover the full 34x18 size, and the padding
    // applied after size shrinks the content area to 30x14, exactly one thumb high. The switch
    // flips only when the caller changes checked, because onCheckedChange just reports the
    // requested value.
    Box(
        modifier = Modifier
            .noEffectClickable {
                onCheckedChange?.invoke(!checkedState)
            }
            .background(
                color = if (checked) Color(0xFF84DA42) else Color(0xFFB2EA19),
                shape = radiusAllShape
            )
            .size(width.dp, height.dp)
            .padding(padding.dp),

        contentAlignment = Alignment.TopStart
    ) {
        Box(
            modifier = Modifier
                .size(thumbSize.dp)
                .offset {
                    // The lambda form of offset reads the animated value during layout, so each
                    // animation frame moves the thumb without recomposing the Box.
                    IntOffset(thumbOffsetX.value.roundToPx(), 0)
                }
                .background(Color.White, CircleShape)
                .zIndex(1f),
            content = {}
        )
    }
}

/**
 * Design-time preview of the switch in its default checked state on a red square, with a no-op
 * change handler.
 */
@Preview
@Composable
private fun PreviewCommonSwitch() {
    Box(
        modifier = Modifier
            .size(100.dp)
            .background(Color.Red),
        contentAlignment = Alignment.Center
    ) {
        CommonSwitch {}
    }
}

/**
 * Top of the list: the coin balance with a link to usage history, and a streak card with a
 * reminder switch, the check-in day list, and the check-in button. All three ViewModels come from
 * hiltViewModel(), so they are the same instances the other sections use.
 */
@Composable
fun CheckinContent(
    controller: NavController,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    taskViewModel: TaskViewModel = hiltViewModel(),
    dialogViewModel: DialogViewModel = hiltViewModel()
) {
    // Launches from the reminder switch and the check-in button run in this scope and are
    // cancelled when the card leaves composition.
    val scope = rememberCoroutineScope()
    Column(
        modifier = Modifier
            .fillMaxWidth()
    ) {
        // coin
        Box(
            modifier = Modifier
                .padding(bottom = 16.dp)
        ) {
            Row(
                verticalAlignment = Alignment.Top
            ) {
                Box {
                    Image(
                        painter = painterResource(id = R.drawable.ic_task_top_hajimi),
                        contentDescription = "task_coin_bg",
                        contentScale = ContentScale.Fit,
                    )
                }
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(top = 5.dp, end = 20.dp),
                    verticalArrangement = Arrangement.Bottom,
                    horizontalAlignment = Alignment.End
                ) {
                    Row(
                        modifier = Modifier
                            .clip(RoundedCornerShape(20.dp))
                            .background(textMainColor)
                            .padding(horizontal = 6.dp, vertical = 3.dp),
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Image(
                            painter = painterResource(id = R.drawable.coin),
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            contentScale = ContentScale.Fit
                        )
                        Text(
                            text = stringResource(id = R.string.my_credits),
                            color = commonButtonColor,
                            fontSize = 12.sp,
                            fontStyle = FontStyle.Normal,
                            fontFamily = sourceHanMedium
                        )
                    }
                    // The balance is formatted by formatNumberWithUnit with the oversea flag and
                    // kept to one line at 40sp.
                    Text(
                        text = formatNumberWithUnit(sharedViewModel.currency, LocalIsOversea.current),
                        modifier = Modifier.align(Alignment.End),
                        fontSize = 40.sp,
                        fontFamily = ADLaM,
                        lineHeight = 46.sp,
                        maxLines = 1
                    )
                    Text(
                        text = stringResource(id = R.string.usage_history) + " >",
                        modifier = Modifier.noEffectClickable {
                            // "Usage history >" navigates to the Currency route.
                            controller.navigateSafely(NavigationItem.Currency.route)
                        },
                        color = Color(0xFF2E2E2E),
                        fontSize = 12.sp,
                        fontFamily = sourceHanMedium,
                        lineHeight = 12.sp
                    )
                }
            }
        }

        // check
        // 连续签到
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = 20.dp,
                    top = 130.dp,
                    end = 20.dp
                )
        ) {
            // dailyCheckDialogContent is read on every composition, so the count, the button label
            // and the dim state follow any change in the DialogViewModel.
            val dailyCheckDialogContent = dialogViewModel.dailyCheckDialogContent
            // A new Ref is made on each composition and holds the checked-in flag as of that
            // composition. The button's click lambda captures it, and reportCheckIn reads it to
            // decide whether to act.
            val checkedIn = Ref.BooleanRef()
            checkedIn.element = dailyCheckDialogContent?.checkin ?: false
            // The shown count is index, plus one once today is checked in. For example, index 2
            // with checkin true gives 3, and the same index before check-in gives 2. Null content
            // gives 0.
            var signInCount = dailyCheckDialogContent?.index ?: 0
            if (checkedIn.element) {
                signInCount++
            }
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .border(
                        0.5.dp,
                        Color(0xFF10101010),
                        RoundedCornerShape(20.dp)
                    )
                    .clip(RoundedCornerShape(20.dp))
                    .background(Color.White)
                    .padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = stringResource(id = R.string.streak_days_1),
                            color = textDefaultColor,
                            fontSize = 14.sp,
                            lineHeight = 24.sp,
                            fontFamily = if (LocalIsOversea.current) rammettoOne else sourceHanBold,
                        )
                        // Oversea builds wrap the number in braces, for example "{ 3 }", and every
                        // build then appends the streak_days_2 suffix. Both texts switch font with
                        // the same oversea flag.
                        val annotatedStr = buildAnnotatedString {
                            if (LocalIsOversea.current) {
                                append("{ $signInCount }")
                            } else {
                                append("$signInCount")
                            }
                            append(stringResource(id = R.string.streak_days_2))
                        }

                        Text(
                            text = annotatedStr,
                            color = textGreenHightLightColor,
                            fontSize = 16.sp,
                            lineHeight = 24.sp,
                            fontFamily = if (LocalIsOversea.current) rammettoOne else sourceHanBold,
                        )
                    }
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = stringResource(id = R.string.streak_reminder),
                            color = textDefaultColor,
                            fontSize = 12.sp,
                            lineHeight = 18.sp,
                            fontFamily = sourceHanMedium
                        )
                        // The switch shows taskViewModel.enableSignInTip and passes the requested
                        // state on. It only flips if notifyCheckin changes that flag.
                        CommonSwitch(
                            checked = taskViewModel.enableSignInTip,
                        ) {
                            onSignInTipToggled(
                                scope,
                                taskViewModel,
                                sharedViewModel,
                                it
                            )
                        }
                    }
                }
                Spacer(modifier = Modifier.height(20.dp))
                // The nullable check-in content is passed through unchanged to render the day
                // list.
                CheckinTaskList(dailyCheckDialogContent)
                // The timestamp is taken when this card first composes and is kept across
                // recompositions. reportCheckIn subtracts it from the click time to get the
                // elapsed seconds it reports.
                val currentTime = remember {
                    mutableLongStateOf(System.currentTimeMillis())
                }
                Spacer(modifier = Modifier.height(20.dp))
                // The button is dimmed to half opacity once checked in. Taps still arrive, but
                // reportCheckIn returns without doing anything when the captured flag is set.
                Box(
                    modifier = Modifier
                        .noEffectClickable {
                            reportCheckIn(
                                checkedIn,
                                dialogViewModel,
                                sharedViewModel,
                                scope,
                                currentTime
                            )
                        }
                        .alpha(if (checkedIn.element) 0.5f else 1f)
                        .border(
                            1.dp,
                            Color(0xFF5090C206),
                            radiusAllShape
                        )
                        .background(
                            Color(0xFFC5FF00),
                            radiusAllShape
                        )
                        .fillMaxWidth()
                        .height(44.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // The label switches from check_in_now to checkined using the same captured
                    // flag as the alpha.
                    Text(
                        if (checkedIn.element) stringResource(id = R.string.checkined) else stringResource(
                            id = R.string.check_in_now
                        ),
                        color = textDefaultColor,
                        fontSize = 14.sp,
                        fontFamily = sourceHanMedium
                    )
                }
            }
        }
    }
}

// Runs the check-in request off the main thread.
private fun launchCheckIn(scope: CoroutineScope, taskViewModel: TaskViewModel, shared: SharedViewModel, isDailyOnly: Boolean) {
    // Starts checkInTask on Dispatchers.IO inside the given scope, so cancelling that scope also
    // cancels the request.
    scope.launch(Dispatchers.IO) { checkInTask(taskViewModel, isDailyOnly, shared) }
}

// 任务页的数据：签到状态；不只是签到时再刷新任务列表和积分。
private suspend fun checkInTask(taskViewModel: TaskViewModel, isDailyOnly: Boolean, shared: SharedViewModel) {
    // The status always loads first. Only when isDailyOnly is false does it go on to reload the
    // task list and then the currency, one after the other in this coroutine.
    shared.loadCheckInStatus()
    if (!isDailyOnly) {
        taskViewModel.loadTaskList()
        shared.refreshCurrency()
    }
}

// 点了“立即签到”之后：签到、刷新积分，再弹出恭喜弹窗。
private suspend fun checkInFollowUp(sharedVM: SharedViewModel, dialogVM: DialogViewModel) {
    // Passes dialogVM through so checkinAndCongratulate can queue its dialog on the same
    // DialogViewModel the screen observes.
    sharedVM.checkinAndCongratulate(dialogVM)
}

// 签到提醒开关：失败时提示，开关状态跟随 taskViewModel.enableSignInTip。
private fun onSignInTipToggled(scope: CoroutineScope, taskViewModel: TaskViewModel, sharedViewModel: SharedViewModel, enable: Boolean) {
    // The toggle runs in the card's scope, so a pending request is cancelled if the card leaves
    // composition.
    scope.launch { taskViewModel.notifyCheckin(enable, sharedViewModel) }
}

/**
 * 任务行按钮：已完成待领取的任务上报领取并弹出恭喜弹窗；邀请任务打开分享面板；
 * 其余按 redirect 跳转（没有 redirect 时回到推荐页去完成）。
 */
private suspend fun taskItemRowClick(
    task: TaskModel,
    taskId: String,
    taskViewModel: TaskViewModel,
    sharedViewModel: SharedViewModel,
    dialogViewModel: DialogViewModel,
    context: Context,
    navController: NavController
) {
    // taskId here is the group type string that DailyTasksContent passes in. It is used only in
    // this log line.
    Log.d("TaskCenter", "click task ${task.id} in $taskId")
    // Claim branch, for a task still "doing" with finish true. It reports the id, reloads the list
    // and refreshes the currency in that order, then sets the reward and queues the dialog on the
    // main thread. The return skips the navigation below.
    if (task.status == "doing" && task.finish == true) {
        taskViewModel.reportFinishedTaskIds(listOf(task.id.toString()))
        taskViewModel.loadTaskList()
        sharedViewModel.refreshCurrency()
        // The reward write and the dialog push go through Dispatchers.Main, whatever dispatcher
        // the caller's scope uses.
        withContext(Dispatchers.Main) {
            sharedViewModel.checkInReward = task.getCurrencyReward()
            dialogViewModel.pushNext(DucDucGlobalDialog.CHECK_IN_CONGRATULATION_DIALOG)
        }
        return
    }
    // Navigation and the share-sheet flag are changed on the main thread as well.
    withContext(Dispatchers.Main) {
        val redirect = task.redirect
        // A redirect of exactly "invite" opens the share sheet instead of navigating. Any other
        // non-blank redirect is used directly as a route. A null or blank redirect falls back to
        // the Recommend route.
        when {
            redirect == "invite" -> taskViewModel.isShareSheetVisible = true
            !redirect.isNullOrBlank() -> navController.navigateSafely(redirect)
            else -> navController.navigateSafely(NavigationItem.Recommend.route)
        }
    }
}

/**
 * Returns the timestamp that CheckinContent remembered at first composition.
 */
private fun readCheckInElapsed(startTimeState: MutableLongState): Long {
    return startTimeState.longValue
}

// Reports how long the daily check-in dialog was shown, in seconds, then continues the check-in flow.
private fun reportCheckIn(isCancelled: Ref.BooleanRef, dialogVM: DialogViewModel, sharedVM: SharedViewModel, scope: CoroutineScope, startTimeState: MutableLongState) {
    // Acts only while the captured flag is false. The elapsed time is in seconds: a remembered
    // 10000 ms and a click at 25500 ms report 15.5. The follow-up then runs in the card's scope.
    if (!isCancelled.element) {
        val elapsedTime = (System.currentTimeMillis() - readCheckInElapsed(startTimeState)) / 1000f
        ReportDailyCheckIn(dialogVM.dailyCheckDialogContent?.index, elapsedTime, sharedVM.me)
        scope.launch { checkInFollowUp(sharedVM, dialogVM) }
    }
}

@Composable
private fun TaskDivider() {
    // Modifier order gives a 1dp line, indented 50dp, with 7dp of clear space above and below. The
    // background is drawn only on the 1dp area inside the padding.
    Box(
        modifier = Modifier
            .padding(start = 50.dp)
            .padding(vertical = 7.dp)
            .background(Color(0xFFD9D9D9).copy(alpha = 0.2f))
            .fillMaxWidth()
            .height(1.dp)
    )
}

/**
 * The white card listing the server task groups: starter tasks, then daily tasks, then branch
 * tasks. Each block has a header and rows with dividers between them.
 */
@Composable
private fun DailyTasksContent(
    taskViewModel: TaskViewModel = hiltViewModel()
) {
    // 从 ViewModel 获取数据，按类型取任务分组
    val dailyGroup by remember {
        // derivedStateOf reruns only when taskGroups changes. Only the first group of each type is
        // used, and a missing type yields null, which the code below turns into an empty list and
        // a hidden header.
        derivedStateOf {
            taskViewModel.taskGroups.filter { it.type == "daily" }.getOrNull(0)

        }
    }
    val newPlayerGroup by remember {
        derivedStateOf {
            taskViewModel.taskGroups.filter { it.type == "new_player" }.getOrNull(0)

        }
    }
    val branchGroup by remember {
        derivedStateOf {
            taskViewModel.taskGroups.filter { it.type == "branch" }.getOrNull(0)

        }
    }

    // Unfinished tasks first, finished ones last
    val tasks = dailyGroup?.tasks?.sortedBy { it.status == "done" } ?: emptyList()
    // sortedBy on a Boolean puts false before true and keeps the order within each part, so
    // unfinished tasks stay in server order ahead of the done ones.
    val newPlayerTasks =
        newPlayerGroup?.tasks?.sortedBy { it.status == "done" } ?: emptyList()
    val branchTasks =
        branchGroup?.tasks?.sortedBy { it.status == "done" } ?: emptyList()
    val isOversea = LocalIsOversea.current
    Box(
        modifier = Modifier.padding(horizontal = 20.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(20.dp))
                .background(Color.White)
                .fillMaxWidth()
                .wrapContentHeight(),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = 20.dp,
                        vertical = 13.dp
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = stringResource(R.string.do_tasks_get_credits_title),
                    color = textDefaultColor,
                    fontSize = 14.sp,
                    fontFamily = sourceHanBold,
                    lineHeight = 14.sp
                )

                // A header shows only when its group has tasks. A null typeName falls back to the
                // local string resource.
                if (newPlayerTasks.isNotEmpty()) {
                    Text(
                        text = newPlayerGroup?.typeName ?: stringResource(R.string.starter_tasks),
                        modifier = Modifier.padding(top = 2.dp, bottom = 20.dp),
                        color = textDefaultColor.copy(alpha = 0.6f),
                        fontSize = 14.sp,
                        fontFamily = sourceHanMedium,
                        lineHeight = 16.sp
                    )
                }
                // Dividers go between rows, never after the last. The group type is passed on as
                // the row's taskId, or "" if the group is null.
                newPlayerTasks.forEachIndexed { index, task ->
                    TaskItemRow(newPlayerGroup?.type ?: "", task)
                    if (index != newPlayerTasks.size - 1) {
                        TaskDivider()
                    }
                }
                // The daily and branch headers get 29dp above them to separate them from the block
                // before. The starter header sits 2dp under the card title.
                if (tasks.isNotEmpty()) {
                    Text(
                        text = dailyGroup?.typeName ?: stringResource(R.string.daily_tasks),
                        modifier = Modifier.padding(top = 29.dp, bottom = 12.dp),
                        color = textDefaultColor.copy(alpha = 0.6f),
                        fontSize = 14.sp,
                        fontFamily = sourceHanMedium,
                        lineHeight = 16.sp
                    )
                }

                tasks.forEachIndexed { index, task ->
                    TaskItemRow(dailyGroup?.type ?: "", task)
                    if (index != tasks.size - 1) {
                        TaskDivider()
                    }
                }

                if (branchTasks.isNotEmpty()) {
                    Text(
                        text = branchGroup?.typeName ?: stringResource(R.string.branch_tasks),
                        modifier = Modifier.padding(top = 29.dp, bottom = 12.dp),
                        color = textDefaultColor.copy(alpha = 0.6f),
                        fontSize = 14.sp,
                        fontFamily = sourceHanMedium,
                        lineHeight = 16.sp
                    )
                }
                branchTasks.forEachIndexed { index, task ->
                    TaskItemRow(branchGroup?.type ?: "", task)
                    if (index != branchTasks.size - 1) {
                        TaskDivider()
                    }
                }
            }
        }
    }
}

// A single task row: icon, name with progress, reward, description and action button.
@Composable
private fun TaskItemRow(
    taskId: String,
    task: TaskModel,
    taskViewModel: TaskViewModel = hiltViewModel(),
    sharedViewModel: SharedViewModel = hiltViewModel(),
    dialogViewModel: DialogViewModel = hiltViewModel()
) {
    // context and navController are read during composition because the click coroutine runs
    // later, outside composition.
    val context = LocalContext.current
    val navController = LocalNavController.current
    val coroutineScope = rememberCoroutineScope()

    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The icon tile is omitted when icon is null. Otherwise the image URL is urlPrefix
        // followed by the icon path.
        if (task.icon != null) {
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(10.dp))
                    .background(Color(0xFFC5FF00))
                    .size(44.dp),
                contentAlignment = Alignment.Center
            ) {
                DucDucImage(
                    modifier = Modifier.size(42.dp),
                    url = urlPrefix + task.icon, contentScale = ContentScale.Fit
                )
            }
        }

        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The progress suffix is added only when both values are present. For example,
                // name "Post" with 1 of 3 renders "Post(1/3)".
                Text(
                    text = task.name + (if (task.curProgress != null && task.maxProgress != null) "(${task.curProgress}/${task.maxProgress})" else ""),
                    color = Color(0xFF101010),
                    fontSize = 12.sp,
                    fontFamily = sourceHanBold,
                    lineHeight = 14.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                // Uses only the first reward of each type. A missing type counts as 0.
                val cur = task.reward.firstOrNull { it.targetType == "currency" }?.number ?: 0
                val exp = task.reward.firstOrNull { it.targetType == "exp" }?.number ?: 0
                Image(
                    modifier = Modifier
                        .padding(start = 4.dp)
                        .size(12.dp),
                    painter = painterResource(R.drawable.ic_task_checkin_coin),
                    contentDescription = null,
                    contentScale = ContentScale.Fit
                )
                // A non-zero exp amount formats bonus_credits with both amounts. Otherwise the
                // text is the credits label plus "+cur", for example "+5".
                Text(
                    text = if (exp != 0) stringResource(R.string.bonus_credits,cur,exp) else stringResource(R.string.credits)+" +$cur",
                    color = textGreenHightLightColor,
                    fontSize = 11.sp,
                    lineHeight = 14.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            Spacer(Modifier.height(5.dp))

            // With showProgress true, the description gets "(rewardCount/maxRewardNumber)", and
            // missing counts show as 0, for example " (0/3)".
            Text(
                text = task.description + if (task.showProgress == true) " (${task.rewardCount?:0}/${task.maxRewardNumber?:0})" else "",
                color = Color(0xFF101010).copy(alpha = 0.6f),
                fontSize = 12.sp,
                fontFamily = sourceHanRegular,
                lineHeight = 14.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
        }

        // Clicks are disabled once status is "done". The click launches in
        // sharedViewModel.backgroundScope rather than a composition scope, so the claim or
        // navigation goes on even if this row leaves the list.
        Box(
            modifier = Modifier
                .noEffectClickable(
                    enabled = (task.status != "done"),
                    onClick = {
                        sharedViewModel.backgroundScope.launch {
                            taskItemRowClick(
                                task, taskId, taskViewModel, sharedViewModel, dialogViewModel, context, navController
                            )
                        }
                    }
                )
                .border(1.dp, if (task.status == "done" || task.status == "doing" && task.finish == true) Color.Transparent else Color(0xFF90C206).copy(alpha = 0.5f), radiusAllShape)
                .background(
                    if (task.status == "done") Color(0xFF101010).copy(alpha = 0.6f) else if (task.status == "doing" && task.finish == true) Color(0xFF101010) else Color(
                        0xFFC5FF00
                    ), radiusAllShape
                )
                .size(width = 62.dp, height = 24.dp),
            contentAlignment = Alignment.Center
        ) {
            // Three button states share one check order: done shows completed on grey; doing with
            // finish true shows claim_reward on black; anything else shows go_invite or
            // go_complete on the lime fill with a border. In the border expression, && binds
            // tighter than ||.
            Text(
                text = if (task.status == "done") stringResource(R.string.completed) else if (task.status == "doing" && task.finish == true) stringResource(R.string.claim_reward) else if (task.redirect == "invite") stringResource(R.string.go_invite) else stringResource(R.string.go_complete),
                color = if (task.status == "done") Color(0xFFC5FF00) else if (task.status == "doing" && task.finish == true) Color(0xFFC5FF00) else Color(0xFF101010),
                fontSize = 11.sp,
                fontFamily = sourceHanMedium,
                lineHeight = 20.sp,
            )
        }
    }
}

// Lays out the "more tasks" section and hands each task its click handler.
@Composable
private fun MoreTaskContent(
    taskViewModel: TaskViewModel = hiltViewModel(),
    sharedViewModel: SharedViewModel = hiltViewModel(),
    dialogViewModel: DialogViewModel = hiltViewModel(),
) {
    val isOversea = LocalIsOversea.current

    Box(
        modifier = Modifier.padding(
            horizontal = 12.dp,
        )
    ) {
        Box(
            modifier = Modifier
                .clip(
                    RoundedCornerShape(20.dp)
                )
                .fillMaxWidth()
                .background(
                    Color.White
                )
                .wrapContentHeight()
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(20.dp),
            ) {
                Text(
                    stringResource(R.string.morereward), color = textDefaultColor,
                    fontSize = 14.sp, fontFamily = sourceHanBold, lineHeight = 14.sp
                )

                Column(
                    modifier = Modifier
                        .padding(top = 20.dp)
                        .fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Each callback is remembered on the three ViewModels. The lambda uses its own
                    // task parameter, which MoreTaskItem passes back, rather than the loop
                    // variable.
                    MORE_TASKS.forEach { task ->
                        val onTaskClick: (Task) -> Unit = remember(taskViewModel, dialogViewModel, sharedViewModel) {
                            { task ->
                                onMoreTaskClick(
                                    taskViewModel, dialogViewModel, sharedViewModel, task
                                )
                            }
                        }

                        // The row receives the callback and calls it with its own item when the
                        // button is tapped.
                        MoreTaskItem(task, onTaskClick)
                    }
                }
            }
        }
    }
}

// Click handler for the more-task list, and the composable
// that draws a single more-task row, with its reward text, button and invite-code block.

private fun onMoreTaskClick(
    activityVm: TaskViewModel,
    dialogVm: DialogViewModel,
    sharedVm: SharedViewModel,
    item: Task,
) {
    // This dispatch is on the local TaskType ids, not on server data. The invite entry reuses the
    // same share-sheet flag that the invite task rows set.
    when (item.id) {
        TaskType.MORE_INVITE_NEW_USER -> {
            activityVm.isShareSheetVisible = true
        }

        TaskType.MORE_JOIN_CHAT_GROUP -> {
            // The chat-group dialog is queued with pushLast, while the feedback reward dialog
            // below uses pushNext.
            dialogVm.pushLast(DucDucGlobalDialog.JOIN_WECHAT_GROUP_DIALOG)
        }

        TaskType.MORE_FILL_FEEDBACK -> {
            // checkInReward is set before the dialog is queued so the congratulation dialog can
            // read the 10-point value.
            sharedVm.checkInReward = item.reward
            dialogVm.pushNext(DucDucGlobalDialog.CHECK_IN_CONGRATULATION_DIALOG)
        }

        else -> {}
    }
}

/**
 * Draws one fixed "more rewards" row. The invite entry also shows its credit amount and a tappable
 * block that copies the user's invitation code.
 */
@Composable
private fun MoreTaskItem(
    item: Task,
    onItemClick: ((Task) -> Unit)? = null,
    sharedVm: SharedViewModel = hiltViewModel(),
) {
    // With no invite info loaded the amount is 0, which hides the credit badge.
    val inviteInfo = sharedVm.inviteInfo
    val inviteAddCurrencyNumber = inviteInfo?.inviteAddCurrencyNumber ?: 0
    Row(
        modifier = Modifier
            .background(
                color = Color(0xFFF3FAE5),
                shape = RoundedCornerShape(32.dp),
            )
            .padding(20.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(item.name),
                        fontSize = 13.sp,
                        fontFamily = sourceHanBold,
                        color = Color(0xFF101010),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        lineHeight = 16.sp
                    )
                    // The badge appears only on the invite entry and only when the amount is
                    // positive.
                    if (item.id == TaskType.MORE_INVITE_NEW_USER && inviteAddCurrencyNumber > 0) {
                        Image(
                            painter = painterResource(R.drawable.coin),
                            contentDescription = null,
                            modifier = Modifier
                                .padding(start = 4.dp)
                                .size(16.dp),
                            contentScale = ContentScale.Fit,
                        )
                        Text(
                            text = stringResource(R.string.credits) + " +$inviteAddCurrencyNumber",
                            fontSize = 10.sp,
                            lineHeight = 16.sp,
                            fontFamily = sourceHanMedium,
                            color = textGreenHightLightColor,
                        )
                    }

                }
                Box(
                    modifier = Modifier
                        .noEffectClickable(onClick = {
                            onItemClick?.invoke(item)
                        })
                        .background(color = Color(0xFF101010), shape = radiusAllShape)
                        .size(width = 62.dp, height = 24.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // Entries without btnText use go_complete.
                    val btnText = item.btnText?.let { stringResource(it) }
                        ?: stringResource(R.string.go_complete)
                    Text(
                        text = btnText,
                        fontSize = 11.sp,
                        fontFamily = sourceHanMedium,
                        lineHeight = 20.sp,
                        color = Color(0xFFC5FF00)
                    )
                }
            }
            Spacer(Modifier.height(4.dp))
            // Every description is formatted with the invite amount. Descriptions without a
            // placeholder ignore the extra argument, as String.format does.
            Text(
                text = stringResource(item.description, inviteAddCurrencyNumber),
                modifier = Modifier.width(204.dp),
                fontSize = 10.sp,
                fontFamily = sourceHanRegular,
                lineHeight = 18.sp,
                color = Color(0xFF101010).copy(alpha = 0.6f)
            )
            // Only the invite entry gets the invitation-code block. Tapping it asks the
            // SharedViewModel to copy the code using this context.
            if (item.id == TaskType.MORE_INVITE_NEW_USER) {
                val context = LocalContext.current
                Spacer(Modifier.height(12.dp))
                Row(
                    modifier = Modifier
                        .noEffectClickable(onClick = {
                            sharedVm.copyMyInviteCode(context)
                        })
                        .background(color = Color.White, shape = radiusAllShape)
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp, alignment = Alignment.CenterHorizontally),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = stringResource(R.string.invitation_code),
                        color = Color(0xFF222222).copy(alpha = 0.6f),
                        fontFamily = sourceHanMedium,
                        lineHeight = 16.sp, fontSize = 10.sp,
                    )
                    // An empty string is shown while no user is loaded.
                    val invitationCode = sharedVm.me?.invitationCode ?: ""
                    Text(
                        text = invitationCode, fontFamily = sourceHanHeavy,
                        lineHeight = 18.sp, fontSize = 15.sp, color = Color(0xFF399E00),
                    )
                    Image(
                        painterResource(R.drawable.copy), contentDescription = null, modifier =
                            Modifier.size(10.dp)
                    )
                }
            }
        }
    }
}
