/*
 * Decides which global dialog is on screen. It keeps one observable Compose flag per
 * DucDucGlobalDialog constant and an ordered queue of pending keys. The push methods insert a key
 * at some position. Then checkDialogState shows the queue head, but only when no flag is set or
 * when the caller forces it. The pop methods take a key out of the queue first, then clear its
 * flag, then let the new head show. Flags change only inside this class, through
 * setDialogVisibility or hideAllDialogs. The three content holders at the end are separate
 * observable values that callers write directly.
 */
package com.synelor.ducduc.ui

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import com.synelor.ducduc.DucDucGlobalDialog
import com.synelor.ducduc.network.model.SystemMessage
import com.synelor.ducduc.network.model.VersionContent
import com.synelor.ducduc.network.response.GetCheckInV2Response
import javax.inject.Inject
import timber.log.Timber

/**
 * Nothing is injected; all dialog state lives in this instance and lasts as long as the ViewModel.
 */
@HiltViewModel
class DialogViewModel @Inject constructor() : ViewModel() {

    /**
     * Each dialog uses the same pattern: a private MutableState backs a public Boolean with a
     * private setter. Composables reading the getter recompose when it changes, while only this
     * class can flip it.
     */
    private val privacyDialogVisibleState = mutableStateOf(false)
    var privacyDialogVisible: Boolean
        get() = privacyDialogVisibleState.value
        private set(value) {
            privacyDialogVisibleState.value = value
        }

    private val checkInDialogVisibleState = mutableStateOf(false)
    var checkInDialogVisible: Boolean
        get() = checkInDialogVisibleState.value
        private set(value) {
            checkInDialogVisibleState.value = value
        }

    private val checkInCongratulationDialogVisibleState = mutableStateOf(false)
    var checkInCongratulationDialogVisible: Boolean
        get() = checkInCongratulationDialogVisibleState.value
        private set(value) {
            checkInCongratulationDialogVisibleState.value = value
        }

    private val oppoMediaPrivacyDialogVisibleState = mutableStateOf(false)
    var oppoMediaPrivacyDialogVisible: Boolean
        get() = oppoMediaPrivacyDialogVisibleState.value
        private set(value) {
            oppoMediaPrivacyDialogVisibleState.value = value
        }

    private val joinWechatGroupDialogVisibleState = mutableStateOf(false)
    var joinWechatGroupDialogVisible: Boolean
        get() = joinWechatGroupDialogVisibleState.value
        private set(value) {
            joinWechatGroupDialogVisibleState.value = value
        }

    private val updateVersionDialogVisibleState = mutableStateOf(false)
    var updateVersionDialogVisible: Boolean
        get() = updateVersionDialogVisibleState.value
        private set(value) {
            updateVersionDialogVisibleState.value = value
        }

    private val generatedSuccessDialogVisibleState = mutableStateOf(false)
    var generatedSuccessDialogVisible: Boolean
        get() = generatedSuccessDialogVisibleState.value
        private set(value) {
            generatedSuccessDialogVisibleState.value = value
        }

    private val generatedFailedDialogVisibleState = mutableStateOf(false)
    var generatedFailedDialogVisible: Boolean
        get() = generatedFailedDialogVisibleState.value
        private set(value) {
            generatedFailedDialogVisibleState.value = value
        }

    private val generatingTaskDialogVisibleState = mutableStateOf(false)
    var generatingTaskDialogVisible: Boolean
        get() = generatingTaskDialogVisibleState.value
        private set(value) {
            generatingTaskDialogVisibleState.value = value
        }

    /**
     * The property name differs from its enum constant; isDialogVisible and setDialogVisibility
     * map INVITATION_GENERATING_TASK_DIALOG to this flag.
     */
    private val invitationGeneratingDialogVisibleState = mutableStateOf(false)
    var invitationGeneratingDialogVisible: Boolean
        get() = invitationGeneratingDialogVisibleState.value
        private set(value) {
            invitationGeneratingDialogVisibleState.value = value
        }

    private val shareActivityTaskDialogVisibleState = mutableStateOf(false)
    var shareActivityTaskDialogVisible: Boolean
        get() = shareActivityTaskDialogVisibleState.value
        private set(value) {
            shareActivityTaskDialogVisibleState.value = value
        }

    private val completeProfileDialogVisibleState = mutableStateOf(false)
    var completeProfileDialogVisible: Boolean
        get() = completeProfileDialogVisibleState.value
        private set(value) {
            completeProfileDialogVisibleState.value = value
        }

    private val editProfileNameDialogVisibleState = mutableStateOf(false)
    var editProfileNameDialogVisible: Boolean
        get() = editProfileNameDialogVisibleState.value
        private set(value) {
            editProfileNameDialogVisibleState.value = value
        }

    private val editProfileDescriptionDialogVisibleState = mutableStateOf(false)
    var editProfileDescriptionDialogVisible: Boolean
        get() = editProfileDescriptionDialogVisibleState.value
        private set(value) {
            editProfileDescriptionDialogVisibleState.value = value
        }

    private val inviteCodeDialogVisibleState = mutableStateOf(false)
    var inviteCodeDialogVisible: Boolean
        get() = inviteCodeDialogVisibleState.value
        private set(value) {
            inviteCodeDialogVisibleState.value = value
        }

    private val tutorialDialogVisibleState = mutableStateOf(false)
    var tutorialDialogVisible: Boolean
        get() = tutorialDialogVisibleState.value
        private set(value) {
            tutorialDialogVisibleState.value = value
        }

    private val systemMessageDialogVisibleState = mutableStateOf(false)
    var systemMessageDialogVisible: Boolean
        get() = systemMessageDialogVisibleState.value
        private set(value) {
            systemMessageDialogVisibleState.value = value
        }

    // region Dialog Queue

    private var dialogsQueue = mutableStateListOf<DucDucGlobalDialog>()

    /**
     * The when must list every DucDucGlobalDialog constant, so a new constant also needs a branch
     * here, in setDialogVisibility and in hideAllDialogs. Otherwise its flag is never read,
     * written or reset.
     */
    fun isDialogVisible(dialog: DucDucGlobalDialog): Boolean {
        return when (dialog) {
            DucDucGlobalDialog.PRIVACY_DIALOG -> privacyDialogVisible
            DucDucGlobalDialog.CHECK_IN_DIALOG -> checkInDialogVisible
            DucDucGlobalDialog.CHECK_IN_CONGRATULATION_DIALOG -> checkInCongratulationDialogVisible
            DucDucGlobalDialog.OPPO_MEDIA_PRIVACY_DIALOG -> oppoMediaPrivacyDialogVisible
            DucDucGlobalDialog.JOIN_WECHAT_GROUP_DIALOG -> joinWechatGroupDialogVisible
            DucDucGlobalDialog.UPDATE_VERSION_DIALOG -> updateVersionDialogVisible
            DucDucGlobalDialog.GENERATED_SUCCESS_DIALOG -> generatedSuccessDialogVisible
            DucDucGlobalDialog.GENERATED_FAILED_DIALOG -> generatedFailedDialogVisible
            DucDucGlobalDialog.GENERATING_TASK_DIALOG -> generatingTaskDialogVisible
            DucDucGlobalDialog.SHARE_ACTIVITY_TASK_DIALOG -> shareActivityTaskDialogVisible
            DucDucGlobalDialog.EDIT_PROFILE_NAME_DIALOG -> editProfileNameDialogVisible
            DucDucGlobalDialog.EDIT_PROFILE_DESCRIPTION_DIALOG -> editProfileDescriptionDialogVisible
            DucDucGlobalDialog.INVITATION_GENERATING_TASK_DIALOG -> invitationGeneratingDialogVisible
            DucDucGlobalDialog.TUTORIAL_DIALOG -> tutorialDialogVisible
            DucDucGlobalDialog.INVITE_CODE_DIALOG -> inviteCodeDialogVisible
            DucDucGlobalDialog.COMPLETE_PROFILE_DIALOG -> completeProfileDialogVisible
            DucDucGlobalDialog.SYSTEM_MESSAGE_DIALOG -> systemMessageDialogVisible
        }
    }

    /**
     * Scans the flags, not the queue, so the result follows DucDucGlobalDialog.entries order. It
     * can hold more than one key, because pushFirstAndShowNow shows the head without hiding what
     * is already visible.
     */
    fun getVisibleDialogs(): List<DucDucGlobalDialog> {
        return DucDucGlobalDialog.entries.filter { isDialogVisible(it) }.also {
            Timber.d("@@ DialogViewModel getVisibleDialogs $it")
        }
    }

    /**
     * checkDialogState uses this to decide whether the queue head may appear; an empty result
     * means no flag is set.
     */
    fun hasVisibleDialog(): Boolean {
        return getVisibleDialogs().isNotEmpty()
    }

    /**
     * Returns the earliest visible constant in declaration order, which need not be the queue
     * head.
     */
    fun getFirstVisibleDialog(): DucDucGlobalDialog? {
        return getVisibleDialogs().firstOrNull()
    }

    // 添加队尾
    fun pushLast(key: DucDucGlobalDialog) {
        // Appends a key unless it is already queued, so repeated calls do not stack duplicates.
        // For example, A->B plus C gives A->B->C, and pushing C again leaves A->B->C.
        Timber.d("@@ DialogViewModel PushLast ${key.value}, before pushLast is ${dialogsQueue.joinToString("->")}")
        if (dialogsQueue.contains(key)) {
            Timber.d("@@ DialogViewModel PushLast ${key.value}, after pushLast is ${dialogsQueue.joinToString("->")}")
            return
        }
        // Only the head can be shown here, and only if no flag is set. The appended key appears at
        // once only when the queue was empty before.
        dialogsQueue.add(key)
        checkDialogState()
        Timber.d("@@ DialogViewModel PushLast ${key.value}, after pushLast is ${dialogsQueue.joinToString("->")}")
    }

    // 添加队头
    fun pushFirstAndShowNow(key: DucDucGlobalDialog, singleton: Boolean = true) {
        // Puts the key at the head and forces it visible even while another dialog is showing. The
        // previous head keeps its flag and moves to index 1. For example, A visible with A->B,
        // then C, gives C->A->B with both C and A visible.
        Timber.d("@@ DialogViewModel PushNext ${key.value}, before PushNext is ${dialogsQueue.joinToString("->")}")
        // With singleton false an existing copy stays, so the key can appear twice in the queue.
        if (dialogsQueue.contains(key) && singleton) {
            // 先移除已存在的 Dialog (singleton 模式)
            dialogsQueue.remove(key)
        }
        if (dialogsQueue.isEmpty()) {
            dialogsQueue.add(key)
        } else {
            dialogsQueue.add(0, key)
        }
        // isForceShow skips the no-visible-dialog check in checkDialogState.
        checkDialogState(isForceShow = true)
        Timber.d("@@ DialogViewModel PushNext ${key.value}, after PushNext is ${dialogsQueue.joinToString("->")}")
    }

    // 添加到正在展示的 Dialog 之后
    fun pushNext(key: DucDucGlobalDialog, singleton: Boolean = true, isAutoShow: Boolean = true) {
        Timber.d("@@ DialogViewModel PushNext ${key.value}, before PushNext is ${dialogsQueue.joinToString("->")}")
        // Captured before the removal below, because removing the key would shift a different key
        // into the head position.
        val wasHead = dialogsQueue.firstOrNull() == key
        if (dialogsQueue.contains(key) && singleton) {
            // 先移除已存在的 Dialog (singleton 模式)
            dialogsQueue.remove(key)
        }
        // An empty queue, or a singleton key that was the head, goes to index 0. For example, A->B
        // plus A gives A->B again, so the current dialog keeps its place.
        if (dialogsQueue.isEmpty() || (singleton && wasHead)) {
            dialogsQueue.add(0, key)
        } else {
            // Index 1 puts the key right behind the head. For example, A->B->C plus D gives
            // A->D->B->C. If the singleton removal took out the old head, the key stays at the
            // head instead.
            dialogsQueue.add(1, key)
        }
        // With isAutoShow false the key is only queued. Nothing is shown until showDialogIfExist,
        // a pop or another push triggers a check.
        if (isAutoShow) {
            checkDialogState()
        }
        Timber.d("@@ DialogViewModel PushNext ${key.value}, after PushNext is ${dialogsQueue.joinToString("->")}")
    }

    // 指定在某个 Dialog 之后展示
    fun pushAfter(key: DucDucGlobalDialog, after: DucDucGlobalDialog) {
        Timber.d("@@ DialogViewModel PushAfter ${key.value}, before PushAfter is ${dialogsQueue.joinToString("->")}")
        // Does nothing when after is not queued. Like pushLast, a key that is already queued is
        // ignored.
        if (!dialogsQueue.contains(after) || dialogsQueue.contains(key)) {
            Timber.d("@@ DialogViewModel PushAfter ${key.value}, after PushAfter is ${dialogsQueue.joinToString("->")}")
            return
        }
        // Inserts right behind the first occurrence of after. For example, A->B->C plus D after B
        // gives A->B->D->C.
        val index = dialogsQueue.indexOf(after)
        dialogsQueue.add(index + 1, key)
        // The new key shows only if it ended up at the head with nothing visible. Otherwise it
        // waits for the dialogs before it to be popped.
        checkDialogState()
        Timber.d("@@ DialogViewModel PushAfter ${key.value}, after PushAfter is ${dialogsQueue.joinToString("->")}")
    }

    // 弹出当前 Dialog，并检查下一个 Dialog 是否可以显示
    // 如果队列不为空，尝试显示下一个 Dialog
    fun popNext() {
        Timber.d("@@ DialogViewModel PopNext, before popNext is ${dialogsQueue.joinToString("->")}")
        if (!dialogsQueue.isEmpty()) {
            // Always removes the head, whichever dialog the caller is closing. It clears the right
            // flag only when the visible dialog is the head. Removing before hiding means
            // checkDialogState sees the new head and an unset flag.
            val nextDialog = dialogsQueue.removeAt(0)
            // 先在队列移除再隐藏 Dialog
            hideDialog(nextDialog)
            // 检查队列中是谁的下一个 Dialog 可以显示
            checkDialogState()
        }
        Timber.d("@@ DialogViewModel PopNext, after popNext is ${dialogsQueue.joinToString("->")}")
    }

    /**
     * Removes the first occurrence of the key from any position, clears its flag, then lets the
     * new head show if nothing else is visible. For example, A->B->C with A visible, popping B,
     * gives A->C and shows nothing new.
     */
    fun forcePopAndCheckNext(key: DucDucGlobalDialog) {
        Timber.d("@@ DialogViewModel forcePop, before forcePop is ${dialogsQueue.joinToString("->")}")
        if (dialogsQueue.contains(key)) {
            // 先在队列移除再隐藏 Dialog
            dialogsQueue.remove(key)
            hideDialog(key)
            // 检查队列中是谁的下一个 Dialog 可以显示
            checkDialogState()
        }
        Timber.d("@@ DialogViewModel ForcePop, after forcePop is ${dialogsQueue.joinToString("->")}")
    }

    /**
     * Same removal without the follow-up check, so the next head stays hidden until
     * showDialogIfExist or another push or pop. A key that is not queued is ignored, and its flag
     * is left as it is.
     */
    fun forcePop(key: DucDucGlobalDialog) {
        Timber.d("@@ DialogViewModel forcePop, before forcePop is ${dialogsQueue.joinToString("->")}")
        if (dialogsQueue.contains(key)) {
            // 先在队列移除再隐藏 Dialog
            dialogsQueue.remove(key)
            hideDialog(key)
        }
        Timber.d("@@ DialogViewModel ForcePop, after forcePop is ${dialogsQueue.joinToString("->")}")
    }

    /**
     * A non-forced check: it shows the head only when no flag is set, for example after pushNext
     * with isAutoShow false or after forcePop.
     */
    fun showDialogIfExist() {
        checkDialogState(isForceShow = false)
    }

    /**
     * Resets every flag and empties the queue in one step. The content holders below keep their
     * values.
     */
    fun hideAllDialogs() {
        privacyDialogVisible = false
        checkInDialogVisible = false
        checkInCongratulationDialogVisible = false
        oppoMediaPrivacyDialogVisible = false
        joinWechatGroupDialogVisible = false
        updateVersionDialogVisible = false
        generatedSuccessDialogVisible = false
        generatedFailedDialogVisible = false
        generatingTaskDialogVisible = false
        shareActivityTaskDialogVisible = false
        editProfileNameDialogVisible = false
        editProfileDescriptionDialogVisible = false
        inviteCodeDialogVisible = false
        invitationGeneratingDialogVisible = false
        tutorialDialogVisible = false
        completeProfileDialogVisible = false
        systemMessageDialogVisible = false
        dialogsQueue.clear()
    }

    // endregion Dialog Queue

    private fun checkDialogState(isForceShow: Boolean = false) {
        // 当此时展示的 Dialog 为 null 或者强制展示队头 Dialog 时 查看并展示下一个 Dialog
        if (!hasVisibleDialog() || isForceShow) {
            // An empty queue shows nothing. Only the head is considered, never later entries, and
            // setting an already visible head to true changes nothing.
            dialogsQueue.getOrNull(0)?.let { showDialog(it) }
        }
    }

    /**
     * The single write path for flags used by showDialog and hideDialog. Its branches mirror
     * isDialogVisible one for one.
     */
    private fun setDialogVisibility(dialog: DucDucGlobalDialog, visible: Boolean) {
        when (dialog) {
            DucDucGlobalDialog.PRIVACY_DIALOG -> privacyDialogVisible = visible
            DucDucGlobalDialog.CHECK_IN_DIALOG -> checkInDialogVisible = visible
            DucDucGlobalDialog.CHECK_IN_CONGRATULATION_DIALOG -> checkInCongratulationDialogVisible = visible
            DucDucGlobalDialog.OPPO_MEDIA_PRIVACY_DIALOG -> oppoMediaPrivacyDialogVisible = visible
            DucDucGlobalDialog.JOIN_WECHAT_GROUP_DIALOG -> joinWechatGroupDialogVisible = visible
            DucDucGlobalDialog.UPDATE_VERSION_DIALOG -> updateVersionDialogVisible = visible
            DucDucGlobalDialog.GENERATED_SUCCESS_DIALOG -> generatedSuccessDialogVisible = visible
            DucDucGlobalDialog.GENERATED_FAILED_DIALOG -> generatedFailedDialogVisible = visible
            DucDucGlobalDialog.GENERATING_TASK_DIALOG -> generatingTaskDialogVisible = visible
            DucDucGlobalDialog.SHARE_ACTIVITY_TASK_DIALOG -> shareActivityTaskDialogVisible = visible
            DucDucGlobalDialog.EDIT_PROFILE_NAME_DIALOG -> editProfileNameDialogVisible = visible
            DucDucGlobalDialog.EDIT_PROFILE_DESCRIPTION_DIALOG -> editProfileDescriptionDialogVisible = visible
            DucDucGlobalDialog.INVITATION_GENERATING_TASK_DIALOG -> invitationGeneratingDialogVisible = visible
            DucDucGlobalDialog.TUTORIAL_DIALOG -> tutorialDialogVisible = visible
            DucDucGlobalDialog.INVITE_CODE_DIALOG -> inviteCodeDialogVisible = visible
            DucDucGlobalDialog.COMPLETE_PROFILE_DIALOG -> completeProfileDialogVisible = visible
            DucDucGlobalDialog.SYSTEM_MESSAGE_DIALOG -> systemMessageDialogVisible = visible
        }
    }

    /**
     * Sets only the flag and leaves the queue untouched, so callers must keep the queue and the
     * flags in step themselves.
     */
    private fun showDialog(dialog: DucDucGlobalDialog) {
        Timber.d("@@ DialogViewModel showDialog $dialog")
        setDialogVisibility(dialog, true)
    }

    /**
     * Like showDialog, it only clears the flag. Queue removal is done by popNext, forcePop and
     * forcePopAndCheckNext before calling this.
     */
    private fun hideDialog(dialog: DucDucGlobalDialog) {
        setDialogVisibility(dialog, false)
    }


    // region check in Dialog data
    private val dailyCheckDialogContentState = mutableStateOf<GetCheckInV2Response?>(null)
    /**
     * Unlike the visibility flags, the setter is public, so callers store the check-in data here
     * before queueing the dialog. Nothing in this class clears it, hideAllDialogs included, so it
     * holds the last value written.
     */
    var dailyCheckDialogContent: GetCheckInV2Response?
        get() = dailyCheckDialogContentState.value
        set(value) {
            dailyCheckDialogContentState.value = value
        }

    // endregion

    // region 更新版本对话框
    private val updateVersionDialogContentState = mutableStateOf<VersionContent?>(null)
    /**
     * Same holder pattern for the update-version dialog; the value outlives the dialog until a
     * caller overwrites it or sets it to null.
     */
    var updateVersionDialogContent: VersionContent?
        get() = updateVersionDialogContentState.value
        set(value) {
            updateVersionDialogContentState.value = value
        }
    // endregion

    // region 系统消息对话框
    private val systemMessageDialogContentState = mutableStateOf<SystemMessage?>(null)
    /**
     * Same holder pattern for the system-message dialog. Composables observing it recompose
     * whenever a caller assigns a new message.
     */
    var systemMessageDialogContent: SystemMessage?
        get() = systemMessageDialogContentState.value
        set(value) {
            systemMessageDialogContentState.value = value
        }
    // endregion


}
