/*
 * Holds the task center's state and actions. Task groups and the check-in reminder flag are
 * Compose state, refreshed together by getTaskProgress. Other calls report finished tasks, find a
 * task, fetch medals, or share an invitation. Repository calls run on the IO dispatcher. A failed
 * or null answer leaves the existing state unchanged instead of clearing it. shareToPlatform ties
 * things together: after a successful share it reports the invite and reloads page 0 of the task
 * progress.
 */
package com.synelor.ducduc.ui.screens.task

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.synelor.ducduc.R
import com.synelor.ducduc.network.model.MedalModel
import com.synelor.ducduc.network.model.ShareContent
import com.synelor.ducduc.network.model.ShareResult
import com.synelor.ducduc.network.model.ShareUtils
import com.synelor.ducduc.network.model.UserModel
import com.synelor.ducduc.network.request.GenerateTaskResponse
import com.synelor.ducduc.network.response.TaskGroup
import com.synelor.ducduc.repository.TaskRepository
import com.synelor.ducduc.repository.UsersRepository
import com.synelor.ducduc.ui.Toaster
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 任务中心：任务分组、签到提醒开关、勋章，以及邀请新用户任务的分享。
 */
@HiltViewModel
class TaskViewModel @Inject constructor(
    private val taskRepository: TaskRepository,
    private val usersRepository: UsersRepository,
    private val toaster: Toaster,
    private val shareUtils: ShareUtils
) : ViewModel() {

    /** daily / new_player / branch 三组任务 */
    var taskGroups by mutableStateOf<List<TaskGroup>>(emptyList())
        private set

    /** 签到提醒是否开启 */
    var enableSignInTip by mutableStateOf(false)
        private set

    var isShareSheetVisible by mutableStateOf(false)

    suspend fun getTaskProgress(mPage: Int) {
        withContext(Dispatchers.IO) {
            // The two fetches run one after the other. Each updates its own field only when it
            // returns non-null, so a failure in one does not clear the other.
            taskRepository.getTaskProgress(mPage)?.let { taskGroups = it }
            taskRepository.getCheckinNotify()?.let { enableSignInTip = it }
        }
    }

    suspend fun getTaskList() {
        // Page 0 is the same page that shareToPlatform reloads after a successful share.
        getTaskProgress(0)
    }

    /** 成功时同步开关状态并返回 true */
    suspend fun triggerCheckinNotify(notify: Boolean): Boolean {
        // The switch state changes only when the repository reports success. On failure
        // enableSignInTip keeps its previous value.
        val success = withContext(Dispatchers.IO) { taskRepository.setCheckinNotify(notify) }
        if (success) {
            enableSignInTip = notify
        }
        return success
    }

    suspend fun reportFinishedTaskIds(taskIds: Collection<String>) {
        withContext(Dispatchers.IO) {
            taskRepository.reportFinishedTaskIds(taskIds)
        }
    }

    suspend fun findTask(uid: String): GenerateTaskResponse? {
        return withContext(Dispatchers.IO) { taskRepository.findTask(uid) }
    }

    suspend fun getMyMedals(): List<MedalModel> {
        // A null result from the repository becomes an empty list.
        return withContext(Dispatchers.IO) { taskRepository.getMyMedals() }.orEmpty()
    }

    /**
     * 邀请新用户：把带邀请码的主页链接分享到平台，成功后上报分享完成并刷新任务进度。
     */
    fun shareToPlatform(
        platformId: String,
        me: UserModel?,
        scope: CoroutineScope,
        context: Context,
        activity: Activity
    ) {
        // With no logged-in user this returns at once: no share starts and the sheet is left as it
        // is.
        val user = me ?: return
        // The link carries the user's ID and invitation code. A missing code becomes an empty
        // value, so the link is still built.
        val shareContent = ShareContent(
            "@${user.userName} 邀请你一起来哈基米创作",
            "来自哈基米的精彩内容",
            user.avatar,
            "https://share.example/profile2d?uid=${user.userId}&invitation_code=${user.invitationCode.orEmpty()}",
            user.userId
        )
        scope.launch {
            val result = withContext(Dispatchers.IO) {
                // Each platform ID maps to one ShareUtils call. An unknown ID gives a Failure
                // without calling any platform.
                when (platformId) {
                    "wechat_session" -> shareUtils.shareToWechatSession(shareContent)
                    "wechat_timeline" -> shareUtils.shareToWechatTimeline(shareContent)
                    "qq" -> shareUtils.shareToQQ(shareContent, context, activity)
                    "qqzone" -> shareUtils.shareToQQZone(shareContent, context, activity)
                    "redbook" -> shareUtils.shareToRedbook(shareContent)
                    else -> ShareResult.Failure(context.getString(R.string.unsupported_platform))
                }
            }
            // The sheet is hidden whatever the result.
            isShareSheetVisible = false
            // On failure the toast uses the generic share_failure text, not the message stored in
            // the Failure. On success the invite is reported before the progress reload, so the
            // reloaded task groups can include it.
            when (result) {
                is ShareResult.Success -> {
                    toaster.toast(context.getString(R.string.share_success))
                    withContext(Dispatchers.IO) {
                        usersRepository.shareFinish("invite", user.userId, null)
                    }
                    getTaskProgress(0)
                }

                is ShareResult.Failure -> toaster.toast(context.getString(R.string.share_failure))
            }
        }
    }
}
