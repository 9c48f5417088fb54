/*
 * Runs four independent polling loops on a private IO coroutine scope and publishes their results
 * as Compose state: the latest generation result, playground notifications turned into snackbars,
 * the unread-notification count and the number of tasks still generating. Each start function
 * cancels its own previous loop first, so repeated calls leave one loop running; each stop
 * function cancels the loop and clears its handle, and onCleared cancels the whole scope. The
 * generation flow runs from createFreeTask to the task-status loop, which sets generatedTaskResult
 * for the dialog, and then to publish, which sends the result online.
 */
package com.synelor.ducduc.ui.screens.magicpublish.dialog

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.synelor.ducduc.R
import com.synelor.ducduc.network.Navigator
import com.synelor.ducduc.network.request.AcknowledgeActivityNotificationRequest
import com.synelor.ducduc.network.request.GenerateTaskRequest
import com.synelor.ducduc.network.request.OnlineMagicGenerateTaskRequest
import com.synelor.ducduc.network.response.GenerateTaskStatus
import com.synelor.ducduc.network.response.PlayGroundWithStageId
import com.synelor.ducduc.repository.ActivityRepository
import com.synelor.ducduc.repository.PostsRepository
import com.synelor.ducduc.track.ReportShowToast
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.Toaster
import com.synelor.ducduc.ui.components.snackbar.SnackBarContentType
import com.synelor.ducduc.ui.components.snackbar.SnackbarContent
import com.synelor.ducduc.ui.screens.profile.ProfileViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.synelor.ducduc.track.ReportPublishMagicWork
import com.synelor.ducduc.track.PopupPayload

// 轮询间隔（毫秒）：生成结果、合照通知、未读数与生成中数量
private const val TASKSTATUS_POLLING_INTERVAL = 3_000L
/**
 * The playground-notification loop waits 5 seconds between polls.
 */
private const val PLAYGROUND_POLLING_INTERVAL = 5_000L
/**
 * Shared by both the unread-count loop and the generating-count loop.
 */
private const val NOTIFICATION_POLLING_INTERVAL = 10_000L

@HiltViewModel
class GenerateTaskViewModel @Inject constructor(
    private val postsRepository: PostsRepository,
    private val activityRepository: ActivityRepository,
    private val toaster: Toaster,
    private val navigator: Navigator,
) : ViewModel() {
    var title by mutableStateOf<String?>(null)
    /**
     * Draft text. publish resets it to null after a successful publish and leaves it unchanged on
     * failure.
     */
    var content by mutableStateOf<String?>(null)
    /**
     * Guard read and set by publish so that a second call made while a publish is in flight
     * returns false at once.
     */
    var isPublishing by mutableStateOf(false)
    /**
     * Written by the unread-count loop from the IO scope and replaced every 10 seconds.
     */
    var unReadNumber by mutableIntStateOf(0)
    var generatingNum by mutableIntStateOf(0)
    var invitationGeneratingTask by mutableStateOf<PlayGroundWithStageId?>(null)
    var generatingTask by mutableStateOf<GenerateTask?>(null)
    /**
     * Set only by the task-status loop. While it is non-null, hasUIBlockingElements makes that
     * loop ignore every new result, so the UI has to set it back to null before the next result
     * can arrive.
     */
    var generatedTaskResult by mutableStateOf<GenerateTaskStatus?>(null)
    var isPublishingTask by mutableStateOf(false)
    private var taskId: String? = null
    var onErrorCallback: (() -> Unit)? = null
    var onSuccessCallback: ((String, String, String) -> Unit)? = null

    /**
     * SupervisorJob keeps a failure in one child loop from cancelling the other loops that share
     * this scope.
     */
    private val pollingScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Handles for the four loops, kept so that each start and stop function can cancel the
     * previous instance.
     */
    private var taskStatusPollingJob: Job? = null
    private var notificationPollingJob: Job? = null
    private var generatingPollingJob: Job? = null
    private var playgroundPollingJob: Job? = null

    /**
     * Task uids already shown once. Example: poll 1 returns uid A, so A is added and shown. After
     * the UI clears the result, a later poll that returns A again marks A as checked on the server
     * and removes it.
     */
    val unCheckedTasks = mutableSetOf<String/*task id*/>()
    val dirtyStages = mutableSetOf<String/*stage id*/>()

    /**
     * Restarts the task-status loop. It polls every 3 seconds.
     */
    fun startCheckGeneratingTask() {
        stopCheckGeneratingTask()
        taskStatusPollingJob = pollingScope.launch {
            while (true) {
                try {
                    val taskResult = postsRepository.checkMagicGenerateTaskStatus()
                    // A null result or a result already on screen skips this round, and only the
                    // delay in finally runs.
                    if (taskResult != null && !hasUIBlockingElements()) {
                        if (unCheckedTasks.contains(taskResult.uid)) {
                            val result = setGenerateTaskChecked(taskResult.uid)
                            // A uid stays in the set if the server call returns false. The next
                            // poll that returns it tries to mark it checked again.
                            if (result) unCheckedTasks.remove(taskResult.uid)
                        } else {
                            unCheckedTasks.add(taskResult.uid)
                            generatedTaskResult = taskResult
                        }
                    }
                } catch (e: Exception) {

                } finally {
                    // Runs after both success and a swallowed error. If the job is cancelled,
                    // delay throws and the loop ends.
                    delay(TASKSTATUS_POLLING_INTERVAL)
                }
            }
        }
    }

    /**
     * 活动免费生成：提交任务，成功后开始轮询生成结果；未登录走 onJumpToLogin，其余失败把文案交给 onShowError。
     */
    suspend fun createFreeTask(
        request: GenerateTaskRequest,
        onShowError: (String) -> Unit,
        onJumpToLogin: () -> Unit,
    ) {
        // A null response means no usable reply and is treated as a network error.
        val response = withContext(Dispatchers.IO) { activityRepository.createFreeTask(request) }
        when {
            response == null -> onShowError("网络异常，请重试")
            response.code == 200 && response.data != null -> startCheckGeneratingTask()
            response.code == 401 -> onJumpToLogin()
            else -> onShowError(response.message?.takeIf { it.isNotEmpty() } ?: "创建任务失败，请重试")
        }
    }

    /**
     * Restarts the playground-notification loop. Only notifications of type "play" are handled,
     * and any other type is ignored without being acknowledged.
     */
    fun startCheckPlaygroundNotification(sharedViewModel: SharedViewModel) {
        stopCheckPlaygroundNotification()
        playgroundPollingJob = pollingScope.launch {
            while (true) {
                try {
                    val notification = postsRepository.getActivityNotification()

                    if (notification != null && notification.type == "play") {
                        val notificationContent = notification.content
                        val number = notificationContent.number
                        val playground = notificationContent.playground
                        // A finished playground is acknowledged as "success" and shows no
                        // snackbar.
                        if (playground?.status == "success") {
                            postsRepository.acknowledgeActivityNotification(
                                AcknowledgeActivityNotificationRequest(
                                    notification.uid,
                                    "success",
                                    type = "play"
                                )
                            )
                        } else if (notificationContent.playground?.status == "process") {
                            // The "process" branch sends no acknowledgement, so the same
                            // notification can be returned again on later polls. The snackbar uses
                            // the notification uid as its id.
                            ReportShowToast(notification)

                            val notificationId = notification.uid
                            val contentType = SnackBarContentType.GENERATING
                            // With no app context, the title and content fall back to empty
                            // strings.
                            val title =
                                sharedViewModel.appContext?.getString(R.string.task_start_generating)
                                    ?: ""
                            // The count picks the string. With number 3, content_1 is formatted
                            // with the participant name, 3 and the stage script name. With 1 or 0,
                            // content_2 is used and the count is left out.
                            val content = if (number > 1) {
                                sharedViewModel.appContext?.getString(
                                    R.string.magic_publish_playground_content_1,
                                    notificationContent.playground.participant.userName,
                                    number,
                                    notificationContent.stage?.script?.name
                                )
                            } else {
                                sharedViewModel.appContext?.getString(
                                    R.string.magic_publish_playground_content_2,
                                    notificationContent.playground.participant.userName,
                                    notificationContent.stage?.script?.name
                                )
                            } ?: ""
                            val thumbnail = notificationContent.script?.style?.v2?.thumbnail
                            val userImage = notificationContent.playground.content.userImage
                            val followUserImage =
                                notificationContent.playground.content.participantImage

                            // The stage object goes with the snackbar as extraData.
                            val data = notificationContent.stage
                            sharedViewModel.addSnackBar(
                                SnackbarContent(
                                    id = notificationId,
                                    contentType = contentType,
                                    title = title,
                                    content = content,
                                    thumbnail = thumbnail,
                                    userImage = userImage,
                                    followUserImage = followUserImage,
                                    extraData = data
                                )
                            )
                        } else if (notificationContent.playground?.status == "error") {
                            // A failed playground is acknowledged as "error" without showing
                            // anything.
                            postsRepository.acknowledgeActivityNotification(
                                AcknowledgeActivityNotificationRequest(
                                    notification.uid,
                                    "error",
                                    type = "play"
                                )
                            )
                        }

                    }
                } catch (e: Exception) {

                } finally {
                    delay(PLAYGROUND_POLLING_INTERVAL)
                }
            }
        }
    }

    /**
     * Marks the play notifications of one stage as read, on the IO dispatcher.
     */
    suspend fun readPlayNotifications(stageId: String) {
        withContext(Dispatchers.IO) {
            activityRepository.readPlayStageNotification(stageId)
        }
    }

    /**
     * Restarts the unread-count loop. Errors leave the last count in place.
     */
    fun startCheckNotificationUnreadNumber(profileViewModel: ProfileViewModel) {
        stopCheckNotificationUnreadNumber()
        notificationPollingJob = pollingScope.launch {
            while (true) {
                try {
                    val unreadNum = activityRepository.getUnreadNum()
                    unReadNumber = unreadNum.toInt()
                } catch (e: Exception) {

                } finally {
                    delay(NOTIFICATION_POLLING_INTERVAL)
                }
            }
        }
    }

    fun startCheckGeneratingNumber() {
        stopCheckGeneratingNumber()
        generatingPollingJob = pollingScope.launch {
            while (true) {
                try {
                    // A null status counts as zero generating tasks.
                    generatingNum = postsRepository.getGeneratingStatus() ?: 0
                } catch (e: Exception) {

                } finally {
                    delay(NOTIFICATION_POLLING_INTERVAL)
                }
            }
        }
    }

    /**
     * The stop functions are no-ops when their loop is not running, and a later start call begins
     * a new loop.
     */
    fun stopCheckGeneratingNumber() {
        generatingPollingJob?.cancel()
        generatingPollingJob = null
    }

    fun stopCheckPlaygroundNotification() {
        playgroundPollingJob?.cancel()
        playgroundPollingJob = null
    }

    fun stopCheckGeneratingTask() {
        taskStatusPollingJob?.cancel()
        taskStatusPollingJob = null
    }

    fun stopCheckNotificationUnreadNumber() {
        notificationPollingJob?.cancel()
        notificationPollingJob = null
    }

    /**
     * Returns the repository's confirmation. The task-status loop uses it to decide whether to
     * drop the uid from unCheckedTasks.
     */
    suspend fun setGenerateTaskChecked(uid: String): Boolean = withContext(Dispatchers.IO) {
        postsRepository.setGenerateTaskStatusChecked(uid)
    }

    /**
     * A general acknowledgement with the status and type given by the caller. The playground loop
     * uses the same request directly.
     */
    suspend fun setNotificationRead(
        uid: String,
        status: String,
        type: String?,
    ): Boolean = withContext(Dispatchers.IO) {
        postsRepository.acknowledgeActivityNotification(
            AcknowledgeActivityNotificationRequest(
                uid = uid,
                status = status,
                type = type,
            )
        )
    }

    /**
     * A pending result counts as a blocking element. This pauses result handling in the
     * task-status loop.
     */
    private fun hasUIBlockingElements(): Boolean {
        return generatedTaskResult != null
    }

    /**
     * Cancelling the scope ends every loop, including any loop whose stop function was never
     * called.
     */
    override fun onCleared() {
        pollingScope.cancel()
        super.onCleared()
    }

    /**
     * Returns the repository's boolean, which says whether the generated task was set online with
     * this title and text.
     */
    suspend fun publishWork(
        uid: String,
        title: String,
        text: String,
    ): Boolean = withContext(Dispatchers.IO) {
        postsRepository.onlineGenerateTask(
            OnlineMagicGenerateTaskRequest(
                uid,
                title,
                text
            )
        )
    }

    /**
     * 生成成功弹窗里的确认：把生成结果连同输入的文字发布上线，并上报本次发布（耗时从弹窗出现算起）。
     * Returns whether the work went online; a second tap while publishing returns false.
     */
    suspend fun publish(result: GenerateTaskStatus, content: String, startTime: Long): Boolean {
        // The check and the set run together before the first suspension point.
        if (isPublishing) return false
        isPublishing = true
        return try {
            // A missing title is sent as an empty string.
            val succeeded = publishWork(result.uid, result.title ?: "", content)
            if (succeeded) {
                ReportPublishMagicWork(
                    result.title,
                    content,
                    (System.currentTimeMillis() - startTime) / 1000f,
                    result.update,
                    PopupPayload("success", result.stageId, null, null)
                )
                this.content = null
            }
            succeeded
        } catch (e: Exception) {
            false
        } finally {
            // The guard is released on every path, so a failed publish can be retried.
            isPublishing = false
        }
    }
}
