/*
 * Sends a group-photo request for an accepted activity invitation and records how it went. The
 * uploading flag is raised first, the current invitation's image and script are read, and then
 * groupPhoto runs. On success it stores a generating task and closes the dialog; on failure it
 * shows a toast. The tracking calls run in both cases.
 */
package com.synelor.ducduc.ui.screens.recommend.activity

import androidx.compose.runtime.MutableState
import com.synelor.ducduc.network.response.PlayActivityInvitation
import com.synelor.ducduc.network.response.PlayGroundWithStageId
import com.synelor.ducduc.network.response.Playground
import com.synelor.ducduc.track.DucActivity
import com.synelor.ducduc.track.ReportPlayActivity
import com.synelor.ducduc.track.ReportTakeGroupPhoto
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.magicpublish.dialog.GenerateTaskViewModel
import com.synelor.ducduc.ui.screens.recommend.RecommendViewModel

private suspend fun shareActivityPhotoTask(
    recommendViewModel: RecommendViewModel,
    invitation: PlayActivityInvitation,
    generateTaskViewModel: GenerateTaskViewModel,
    closeDialog: () -> Unit,
    sharedViewModel: SharedViewModel,
    uploading: MutableState<Boolean>,
    timestamp: MutableState<Long>,
) {
    uploading.value = true
    val aiImage = recommendViewModel.curPlayingActivityInvitation!!.userInput.image
    val originImage = recommendViewModel.userImage
    // The script is captured before the suspend call, so the report describes it as it was when
    // the upload began.
    val scriptCopy = recommendViewModel.curPlayingActivityInvitation?.script?.copy()
    // The cover prefers the style's v2 thumbnail and falls back to the script cover.
    val cover = recommendViewModel.curPlayingActivityInvitation!!.script.style?.v2?.thumbnail ?: recommendViewModel.curPlayingActivityInvitation!!.script.cover
    val mode = true
    val result = recommendViewModel.groupPhoto(invitation.stageId, recommendViewModel.userImage ?: "", mode)
    if (result) {
        generateTaskViewModel.invitationGeneratingTask = PlayGroundWithStageId(Playground(cover, aiImage, originImage), invitation.stageId)
        // This is the elapsed time since timestamp in fractional seconds; for example, 2500 ms
        // gives 2.5.
        ReportPlayActivity(true, (System.currentTimeMillis() - timestamp.value) / 1000f, scriptCopy)
        closeDialog()
    } else {
        ReportPlayActivity(false, (System.currentTimeMillis() - timestamp.value) / 1000f, scriptCopy)
        sharedViewModel.toast("创建魔法生图任务失败，请重试")
    }
    uploading.value = false
    // This report is sent after the flag is cleared, and its cost time counts from the
    // invitation's createTime rather than from timestamp.
    ReportTakeGroupPhoto(
        DucActivity(id = invitation.script.uid, invitation.script.name, invitation.script.type,invitation.script.degree),
        createCostTime = (System.currentTimeMillis() - invitation.createTime) / 1000,
        result
    )
}
