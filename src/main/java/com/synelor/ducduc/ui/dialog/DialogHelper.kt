/*
 * Opens and closes the app's dialogs by writing flags and payloads into the shared view model from
 * GlobalHolder, or into the singleton state holders CommonDialogState, ImagePreviewDialogStateV2
 * and ImagePreviewDialogV2; the composables that observe those fields do the drawing. Show methods
 * write their payload fields before, or together with, the visibility flag, and hide methods clear
 * the flag and sometimes the payload too. The common dialog has a single content slot, so each
 * showCommonConfirmDialog or showPromptCopyDialog call replaces whatever that slot held. Image
 * picking writes its settings only inside the callback given to checkGalleryPermission. The
 * teen-mode check compares the current hour with configured bounds and can raise a dialog whose
 * buttons end the process or navigate away.
 */
package com.synelor.ducduc.ui.dialog

import android.content.Context
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.MediaType
import com.synelor.ducduc.network.response.AIMaterials
import com.synelor.ducduc.R
import com.synelor.ducduc.SceneToShowImagePreview
import com.synelor.ducduc.feature.interaction.InteractionManager
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.response.CircleModel
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.network.response.TemplateRecommend
import com.synelor.ducduc.network.response.TopicEvaluation
import com.synelor.ducduc.network.response.TopicModel
import com.synelor.ducduc.ui.BasePostViewModel
import com.synelor.ducduc.ui.components.evaluation.TopicEvaluationSelectList
import com.synelor.ducduc.ui.dialog.imageselect.SelectImageModel
import com.synelor.ducduc.ui.fonts.rubikMedium
import com.synelor.ducduc.ui.fonts.rubikRegular
import com.synelor.ducduc.ui.fonts.rubikSemiBold
import com.synelor.ducduc.ui.screens.magicpublish.dialog.ImagePreviewDialogV2
import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.ui.screens.preview.ImagePreviewDialogStateV2
import com.synelor.ducduc.ui.screens.publish.PublishPostManager
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.ui.theme.textMainColor
import com.synelor.ducduc.utils.GlobalHolder
import com.synelor.ducduc.utils.navigateSafely
import java.util.Calendar
import kotlin.system.exitProcess
import kotlinx.coroutines.CoroutineScope
import unnamed.ImagePreviewHelper

/**
 * Holds no state of its own; every value it sets lives in the shared view model or in the dialog
 * state objects, so any caller that can reach GlobalHolder sees the same dialogs.
 */
object DialogHelper {

    // 导航到多张图片选择界面
    fun showMultiImageSelectDialog(joinType:Int, maxCount:Int = 9, selectedList : List<SelectImageModel> = emptyList()) {
        // 检查相册权限
        GlobalHolder.sharedViewModel().checkGalleryPermission {
            // maxCount defaults to 9 and selectedList lets the picker open with items already
            // chosen; both are written before the dialog is shown below.
            GlobalHolder.sharedViewModel().selectImageSetting(
                maxCount = maxCount,
                joinType = joinType,
                selectedList = selectedList
            )
            // The filter is a shared field that the single-select path sets to IMAGE or VIDEO, so
            // multi-select resets it to ALL rather than inherit the last value.
            GlobalHolder.sharedViewModel().fliterMediaType = MediaType.ALL
            // Shown last, so the picker opens with the count, join type and filter already in
            // place.
            GlobalHolder.sharedViewModel().showImageSelectDialog()
        }
    }

    // 导航到单张图片选择界面
    fun showSingleImageSelectDialog(joinType:Int, fliterMediaType: MediaType = MediaType.IMAGE, inputMaterialID: Long = 0) {
        // 检查相册权限
        GlobalHolder.sharedViewModel().checkGalleryPermission {
            // maxCount is fixed at 1 here and no preselected list is passed.
            GlobalHolder.sharedViewModel().selectImageSetting(
                maxCount = 1,
                joinType = joinType
            )
            GlobalHolder.sharedViewModel().fliterMediaType = fliterMediaType
            // The same inputMaterialUDID field is written by showMaterialMultiInputDialog and
            // showMaterialInputBar, so whichever of these ran last decides the value readers see.
            GlobalHolder.sharedViewModel().inputMaterialUDID = inputMaterialID
            GlobalHolder.sharedViewModel().showImageSelectDialog()
        }
    }

    fun showPromptCopyDialog(context: Context, prompt: String) {
        // Replaces the common dialog's content with a card holding the prompt, a copy button and a
        // cancel row; the card's own clickable has no indication and an empty handler, so taps on
        // the card are consumed there.
        CommonDialogState.content = {
            Box(
                modifier = Modifier
                    .padding(10.dp)
                    .width(340.dp)
                    .wrapContentHeight()
                    .background(Color.White, RoundedCornerShape(16.dp))
                    .border(
                        width = 1.dp,
                        color = textDefaultColor.copy(0.1f),
                        shape = RoundedCornerShape(16.dp)
                    )
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = {}
                    ),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        modifier = Modifier.padding(vertical = 20.dp),
                        text = stringResource(id = R.string.ai_material_tree_prompt),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.W500,
                        fontFamily = rubikSemiBold,
                        color = textMainColor,
                        lineHeight = 16.sp
                    )
                    Text(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 20.dp),
                        text = prompt,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Normal,
                        fontFamily = rubikMedium,
                        color = textMainColor,
                        lineHeight = 14.sp
                    )
                    // Copy button; it calls copyText with the caller's context and leaves the
                    // dialog open, so closing is left to the cancel row.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                start = 20.dp,
                                top = 20.dp,
                                end = 20.dp
                            )
                            .height(40.dp)
                            .clip(RoundedCornerShape(20.dp))
                            .background(Color(0xFFC5FF00))
                            .border(
                                width = 0.3.dp,
                                color = Color(0xFF90C206).copy(0.5f),
                                shape = RoundedCornerShape(25.dp)
                            )
                            .clickable {
                                GlobalHolder.sharedViewModel().copyText(context, prompt)
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = stringResource(id = R.string.ai_material_tree_prompt_copy),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium,
                            fontFamily = rubikMedium,
                            color = textMainColor,
                            lineHeight = 14.sp
                        )
                    }
                    // clickable comes before padding in the chain, so the 20dp vertical padding is
                    // inside the tap area of the cancel row.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // Only flips visibility; the content lambda stays in
                                // CommonDialogState until the next show replaces it.
                                CommonDialogState.isVisible = false
                            }
                            .padding(vertical = 20.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = stringResource(id = R.string.cancel),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Normal,
                            fontFamily = rubikRegular,
                            color = textMainColor.copy(0.5f),
                            lineHeight = 14.sp
                        )
                    }
                }
            }
        }
        // Set after the content, so the dialog first appears with this prompt rather than any
        // earlier content.
        CommonDialogState.isVisible = true
    }

    /**
     * post is optional and is stored as given, including null, next to the element the dialog will
     * read.
     */
    fun showAiMaterialTreeDialog(postElement: PostElement, post: PostModel? = null) {
        GlobalHolder.sharedViewModel().materialTreeDialogVisible = true
        GlobalHolder.sharedViewModel().materialTreeDialogPostElement = postElement
        GlobalHolder.sharedViewModel().materialTreeDialogPostModel = post
    }

    /**
     * Writes all three fields unconditionally, so calling it when the dialog is not open just
     * re-clears them; clearing the element and post keeps the next open from showing stale data.
     */
    fun hideAiMaterialTreeDialogIfExist() {
        GlobalHolder.sharedViewModel().materialTreeDialogVisible = false
        GlobalHolder.sharedViewModel().materialTreeDialogPostElement = null
        GlobalHolder.sharedViewModel().materialTreeDialogPostModel = null
    }

    /**
     * inputComponentName defaults to an empty string, and the join type is stored for the dialog
     * to read.
     */
    fun showMaterialMultiInputDialog(joinType:Int, inputMaterialID: Long = 0, inputComponentName: String = "") {
        GlobalHolder.sharedViewModel().showMaterialMultiInputDialog = true
        GlobalHolder.sharedViewModel().showMaterialMultiInputJoinType = joinType
        GlobalHolder.sharedViewModel().inputMaterialUDID = inputMaterialID
        GlobalHolder.sharedViewModel().materialMultiInputDialogComponentName = inputComponentName
    }

    /**
     * Only the flag is cleared; join type, material id and component name stay until the next show
     * overwrites them or hideMaterialInputBar resets the component name.
     */
    fun hideMaterialMultiInputDialog() {
        GlobalHolder.sharedViewModel().showMaterialMultiInputDialog = false
    }

    /**
     * The flag is set last, after the component name and material id the bar reads.
     */
    fun showMaterialInputBar(componentName: String, inputMaterialID: Long) {
        GlobalHolder.sharedViewModel().materialInputBarComponentName = componentName
        GlobalHolder.sharedViewModel().inputMaterialUDID = inputMaterialID
        GlobalHolder.sharedViewModel().materialInputBarVisible = true
    }

    /**
     * 按素材接受的类型打开输入：text 打开素材输入栏，video 选视频，其余选图片。
     */
    fun showInputDialogByMaterialType(joinType: Int, inputType: String, material: AIMaterials) {
        // Matching is on the exact string, so any other value, including "" or a different case
        // such as "Video", opens the image picker; for the text case a null templateKey falls back
        // to slotKey, e.g. templateKey null and slotKey "title" opens the bar for "title".
        when (inputType) {
            "text" -> showMaterialInputBar(material.templateKey ?: material.slotKey, material.udid)
            "video" -> showSingleImageSelectDialog(joinType, MediaType.VIDEO, material.udid)
            else -> showSingleImageSelectDialog(joinType, MediaType.IMAGE, material.udid)
        }
    }

    /**
     * Clears both component names and the typed text so the next bar opens empty;
     * inputMaterialUDID is left as it was.
     */
    fun hideMaterialInputBar() {
        GlobalHolder.sharedViewModel().materialInputBarVisible = false
        GlobalHolder.sharedViewModel().materialMultiInputDialogComponentName = ""
        GlobalHolder.sharedViewModel().materialInputBarComponentName = ""
        GlobalHolder.sharedViewModel().materialInputBarTextValue = ""
    }

    fun showImagePreviewDialog(
        selectIndex: Int,
        basePostViewModel: BasePostViewModel,
        post: IPostModel? = null,
        onDismiss: (() -> Unit)? = null,
        isLocalComment: Boolean = false,
        elements: List<PostElement>? = null,
        scene: SceneToShowImagePreview = SceneToShowImagePreview.Others,
        isForceShowOperationBar: Boolean = false,
    ) {
        // The scene is stored on the shared view model rather than passed to showPreviewV2, so it
        // has to be written before the preview is shown.
        GlobalHolder.sharedViewModel().sceneToShowImagePreview = scene
        ImagePreviewHelper.showPreviewV2(
            selectIndex = selectIndex,
            basePostViewModel = basePostViewModel,
            post = post,
            elements = elements,
            onDismiss = onDismiss,
            isLocalComment = isLocalComment,
            isForceShowOperationBar = isForceShowOperationBar
        )
    }

    /**
     * Only the V2 visibility flag changes; the stored scene keeps its last value.
     */
    fun hideImagePreviewDialog() {
        ImagePreviewDialogStateV2.visible = false
    }

    /**
     * 打开模板预览弹窗（全部模板弹窗里点模板图时）：记下要预览的模板推荐和关闭回调，再显示。
     */
    fun showTemplatePreviewDialog(templateRecommend: TemplateRecommend, onDismiss: (() -> Unit)? = null) {
        ImagePreviewDialogV2.templateRecommend = templateRecommend
        ImagePreviewDialogV2.onDismiss = onDismiss
        ImagePreviewDialogV2.isVisible = true
    }

    /**
     * Only visibility changes; the previewed template stays until the next show replaces it.
     */
    fun hideTemplatePreviewDialog() {
        ImagePreviewDialogV2.isVisible = false
    }

    fun showCommonConfirmDialog(
        onLeftClick: (() -> Unit)? = null,
        onRightClick: (() -> Unit)? = null,
        messageText: String? = null,
        titleText: String? = null,
        messageContent: (@Composable () -> Unit)? = null,
        rightTextResId: Int = R.string.confirm,
        leftTextResId: Int = R.string.cancel,
        closeDialogWhenBtnClick: Boolean = true
    ) {
        // The buttons run the caller's callback first and then close the dialog; with
        // closeDialogWhenBtnClick false the dialog stays open after either button until something
        // calls closeCommonDialog, which the teen-mode dialog relies on.
        CommonDialogState.content = {
            CommonConfirmDialogContent(
                onConfirm = {
                    onRightClick?.invoke()
                    if (closeDialogWhenBtnClick) {
                        closeCommonDialog()
                    }
                },
                onCancel = {
                    onLeftClick?.invoke()
                    if (closeDialogWhenBtnClick) {
                        closeCommonDialog()
                    }
                },
                content = messageContent,
                title = titleText,
                message = messageText,
                confirmTextRes = rightTextResId,
                cancelTextRes = leftTextResId,
            )
        }
        CommonDialogState.isVisible = true
    }

    /**
     * Used by both the confirm and the prompt-copy dialogs since they share one slot; the content
     * is kept until the next show replaces it.
     */
    fun closeCommonDialog() {
        CommonDialogState.isVisible = false
    }

    fun showTopicEvaluationDialog(topic: TopicModel, topicEvaluation: TopicEvaluation, scope:CoroutineScope) {
        // A plain local captured by both lambdas: the remembered state drives the list's UI, while
        // this variable carries the choice to onRightClick. A null mine becomes "", so confirming
        // without picking sends "" to setTopicEvaluation.
        var currentSelectedKey = topicEvaluation.mine ?: ""
        showCommonConfirmDialog(
            titleText = "点击评分",
            messageContent = {
                val key = remember { mutableStateOf(currentSelectedKey) }
                TopicEvaluationSelectList(
                    evaluation = topicEvaluation,
                    selectedKey = key.value,
                    onItemSelected = { selectedKeyNew ->
                        key.value = selectedKeyNew
                        currentSelectedKey = selectedKeyNew
                    },
                    onItemAllCancel = { // 清除
                        key.value = ""
                        currentSelectedKey = ""
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(80.dp)
                )
            },
            onRightClick = {
                InteractionManager.setTopicEvaluation(
                    topic = topic,
                    topicEvaluation = topicEvaluation,
                    selectedKey = currentSelectedKey,
                    scope = scope
                )
            },
            onLeftClick = {

            })
    }

    /**
     * scene goes to imageSelectScene; topicList wins over topic when both are given, and when both
     * are null the current topic is not updated.
     */
    fun showPublishModeSelectDialog(
        scene: Int,
        circle: CircleModel? = null,
        topicList: List<TopicModel>? = null,
        topic: TopicModel? = null
    ) {
        GlobalHolder.sharedViewModel().imageSelectScene = scene
        if (topicList != null) {
            PublishPostManager.updateCurrentPublishTopicList(topicList)
        } else if (topic != null) {
            PublishPostManager.updateCurrentPublishTopic(topic)
        }
        Log.e("showPublishModeSelectDialog", "circle: $circle")
        // Called on every show, including with a null circle.
        PublishPostManager.updateCurrentPublishCircle(circle)
        GlobalHolder.sharedViewModel().publishModeSelectDialogVisible = true
    }

    fun closePublishModeSelectDialog() {
        GlobalHolder.sharedViewModel().publishModeSelectDialogVisible = false
    }

    /**
     * This and the following show/close pairs only flip a visibility flag on the shared view
     * model; the dialogs take their data from elsewhere.
     */
    fun showImageElementLongClickDialog() {
        GlobalHolder.sharedViewModel().imageElementLongClickDialogVisible = true
    }

    fun closeImageElementLongClickDialog() {
        GlobalHolder.sharedViewModel().imageElementLongClickDialogVisible = false
    }

    fun showYearSelectDialog() {
        GlobalHolder.sharedViewModel().showSelectYearDialogVisible = true
    }

    fun closeYearModeSelectDialog() {
        GlobalHolder.sharedViewModel().showSelectYearDialogVisible = false
    }

    fun showCircleSelectDialog() {
        GlobalHolder.sharedViewModel().circleSelectDialogVisible = true
    }

    fun closeCircleSelectDialog() {
        GlobalHolder.sharedViewModel().circleSelectDialogVisible = false
    }

    fun showTopicSelectDialog() {
        GlobalHolder.sharedViewModel().topicSelectDialogVisible = true
    }

    fun closeTopicSelectDialog() {
        GlobalHolder.sharedViewModel().topicSelectDialogVisible = false
    }

    fun showAImagicTypeSelectDialog() {
        GlobalHolder.sharedViewModel().aimagicTypeSelectDialogVisible = true
    }

    fun closeAImagicTypeSelectDialog() {
        GlobalHolder.sharedViewModel().aimagicTypeSelectDialogVisible = false
    }

    fun checkAndShowTeendModeDialogIfNeed() {
        // A null teenModeConfig makes all three values null, and since enable must equal true
        // below, no dialog is shown in that case.
        val startHour = GlobalHolder.sharedViewModel().teenModeConfig?.startHour
        val endHour = GlobalHolder.sharedViewModel().teenModeConfig?.endHour
        val enable = GlobalHolder.sharedViewModel().teenModeConfig?.enable
        val current = Calendar.getInstance()
        val currentHour = current[Calendar.HOUR_OF_DAY]

        // Elvis binds tighter than ||, so this reads (start set and hour >= start) or (end set and
        // hour < end); a missing bound counts as false, so with both missing it is never teen
        // mode. With start 22 and end 6: hour 23 gives 23 >= 22, true; hour 3 gives 3 < 6, true;
        // hour 12 gives false for both.
        val isTeenMode = startHour?.let {
            currentHour >= startHour
        } ?: run { false} || endHour?.let {
            currentHour < endHour
        } ?: run { false}
        Log.e("updateTeenModeConfig", "enable $enable   currentHour: $currentHour     startHour: $startHour    endHour: $endHour")

        if (enable == true && isTeenMode) {
            // The names are crossed: the exit label goes on the left button and close_teen_mode on
            // the right, matching what each handler does.
            val actionTextID = R.string.exit
            val leftTextID = R.string.close_teen_mode
            // closeDialogWhenBtnClick is false, so the left button ends the process without
            // closing first, while the right one navigates to the "teen_mode" route and then
            // closes the dialog itself. exitProcess(0) runs only if killProcess returns.
            showCommonConfirmDialog(
                onLeftClick = {
                    android.os.Process.killProcess(android.os.Process.myPid())
                    exitProcess(0)
                },
                onRightClick = {
                    navigateSafely(GlobalHolder.sharedNavController(), "teen_mode")
                    closeCommonDialog()
                },
                messageText = "青少年模式下22:00-06:00无法使用app",
                rightTextResId = leftTextID,
                leftTextResId = actionTextID,
                closeDialogWhenBtnClick = false
            )
        }
    }
}
