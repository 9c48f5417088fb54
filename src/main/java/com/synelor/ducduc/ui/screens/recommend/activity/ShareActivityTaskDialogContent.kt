/*
 * Renders the body of a three-step photo activity dialog: a cover image, a row of step tiles, a
 * main action button and a close icon. All mutable state (uploading, step, expanded,
 * showShareSheet, timestamp, btnText) is owned by the caller and passed in as Compose state. This
 * code reads it to choose labels and icons, and writes expanded, showShareSheet and uploading in
 * response to taps. The main button branches on step.intValue: steps 0 and 1 open the photo-source
 * menu or the share sheet. Step 2 checks for an uploaded image, builds a GenerateTaskRequest with
 * getGenerateRequest, runs generateModel.createFreeTask in the given scope and then closes the
 * dialog.
 */
package com.synelor.ducduc.ui.screens.recommend.activity

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.R
import com.synelor.ducduc.network.request.GenerateTaskRequest
import com.synelor.ducduc.network.response.PlayActivityInvitation
import com.synelor.ducduc.network.response.PlayContent
import com.synelor.ducduc.network.response.UserInput
import com.synelor.ducduc.track.ReportPlayActivity
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.fonts.WDCH
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.magicpublish.dialog.GenerateTaskViewModel
import com.synelor.ducduc.ui.screens.recommend.RecommendViewModel
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.urlPrefix
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.CameraLauncherWrapper
import unnamed.GalleryLauncherWrapper

/**
 * A fixed 87x94dp tile with a 40dp image above a centered caption. The tile is always clickable
 * with no ripple; when onClick is null a tap does nothing. icon is handed straight to DucDucImage,
 * and callers pass drawable ids, local URIs or prefixed URL strings.
 */
@Composable
private fun Step(
    icon: Any,
    text: String,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null
) {
    // Remembered so the same interaction source survives recomposition; clickable takes it
    // explicitly because indication is null.
    val interactionSource = remember { MutableInteractionSource() }

    Column(
        modifier = modifier
            .width(87.dp)
            .height(94.dp)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = { onClick?.invoke() }),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(modifier = Modifier.height(40.dp)) {
            DucDucImage(
                icon,
                modifier = Modifier.size(40.dp),
                contentScale = ContentScale.Crop,
            )
        }
        Spacer(modifier = Modifier.height(2.dp))
        // minLines = 2 gives one-line and two-line captions the same height, so the tiles in the
        // row stay aligned.
        Text(
            text = text,
            fontSize = 12.sp,
            modifier = Modifier.width(87.dp),
            minLines = 2,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Builds the generation request for a play started from someone else's invitation. The model is
 * the invitation script's elementId, and the input image is the inviter's uploaded path joined to
 * urlPrefix. inviterTaskId is always null here.
 */
private fun getGenerateRequest(
    invitation: PlayActivityInvitation,
    model: RecommendViewModel
): GenerateTaskRequest {
    val modelInput = UserInput(
        image = urlPrefix + invitation.userInput?.image,
        subject = "1"
    )

    // takeIf turns an empty activityId into null, so "" is sent as null while "abc" passes through
    // unchanged.
    return GenerateTaskRequest(
        aiModel = invitation.script?.elementId,
        activityId = model.activityId?.takeIf { it.isNotEmpty() },
        inviterTaskId = null,
        generateType = "0",
        modelInput = modelInput
    )
}

/**
 * The caller must keep the passed-in states across recompositions. This function only mutates them
 * from click handlers and the generation coroutine.
 */
@Composable
internal fun ShareActivityTaskDialogContent(
    content: PlayContent,
    model: RecommendViewModel,
    sharedModel: SharedViewModel,
    scope: CoroutineScope,
    generateModel: GenerateTaskViewModel,
    uploading: MutableState<Boolean>,
    step: MutableIntState,
    expanded: MutableState<Boolean>,
    showShareSheet: MutableState<Boolean>,
    timestamp: MutableState<Long>,
    closeDialog: () -> Unit,
    btnText: MutableState<String>,
    galleryLauncher: GalleryLauncherWrapper,
    cameraLauncher: CameraLauncherWrapper,
) {
    Box(contentAlignment = Alignment.TopStart) {
        Column(modifier = Modifier
            .padding(horizontal = 24.dp)
            .clip(RoundedCornerShape(32.dp))
            .background(Color.White)
            .fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top) {

            // toFloat before dividing avoids integer division, so 750x1000 gives 0.75 rather than
            // 0. A zero height gives Infinity, or NaN when both sizes are zero, and the check
            // below catches both cases.
            val pr = content.coverWidth.toFloat() / content.coverHeight
            Box(modifier = Modifier
                .fillMaxWidth()
                // missing or zero cover sizes fall back to a square cover
                .aspectRatio(if (pr == 0f || !pr.isFinite()) 1f else pr),
                contentAlignment = Alignment.TopStart) {

                DucDucImage(
                    urlPrefix + content.style.v2?.dialogCover,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )

                // The button image is pushed 30dp below the cover's bottom edge, so it overlaps
                // the content underneath.
                DucDucImage(
                    urlPrefix + content.style.v2?.buttonImage,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .width(190.dp)
                        .height(72.dp)
                        .offset(y = 30.dp),
                    contentScale = ContentScale.FillBounds,
                )
            }

            // The 44dp top padding leaves room for the button image hanging below the cover.
            Column(
                modifier = Modifier.padding(top = 44.dp, bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Row (
                    modifier = Modifier
                        .padding(horizontal = 12.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceAround,
                    verticalAlignment = Alignment.Top
                ) {
                    // 上传自己的照片
                    if (model.curPlayingActivityInvitation == null) {
                        // The first slot is for the user's own photo when no invitation is being
                        // played. Once inviterLocalUri is set, the tile shows that photo instead
                        // of the prompt.
                        if (model.inviterLocalUri == null) {
                            Step(
                                R.drawable.active_cur_step,
                                if (uploading.value && step.intValue == 0) "上传中..." else "上传你的照片",
                                onClick = {
                                    if (!uploading.value && step.intValue == 0) {
                                        // The source menu opens only at step 0 and while no upload
                                        // is running, so repeated taps during an upload are
                                        // ignored.
                                        expanded.value = true
                                    }
                                }
                            )
                        } else {
                            // inviterLocalUri is checked for null just above, and this branch only
                            // displays the photo without reacting to taps.
                            Step(
                                model.inviterLocalUri!!,
                                "上传成功",
                                onClick = null
                            )
                        }
                    } else {
                        // 显示用户@xxx 上传
                        Step(
                            urlPrefix + model.curPlayingActivityInvitation?.userInput?.image,
                            text = "用户@${model.curPlayingActivityInvitation?.user?.userName}上传",
                            onClick = null,
                        )
                    }
                    // A purely decorative arrow between tiles, nudged down to line up with the
                    // 40dp tile images rather than the captions.
                    Icon(
                        painter = painterResource(id = R.drawable.next_icon_svg),
                        contentDescription = null,
                        modifier = Modifier
                            .size(16.dp, 14.dp)
                            .offset(y = 17.dp),  // position next_icon in the middle
                    )

                    // Without an invitation, the second slot invites friends and is highlighted
                    // only at step 1. Its tap opens the share sheet at any step.
                    if (model.curPlayingActivityInvitation == null) {
                        Step(
                            if (step.intValue == 1) R.drawable.active_cur_step else R.drawable.active_next_step,
                            text = "邀请好友上传照片",
                            onClick = {
                                showShareSheet.value = true;
                            }
                        )
                    } else {
                        // When playing an invitation, the inviter's photo fills the first slot, so
                        // the user's own upload moves to this second slot.
                        if (model.inviterLocalUri != null) {
                            Step(
                                model.inviterLocalUri!!,
                                "你上传的照片",
                                onClick = null
                            )
                        } else {
                            // 自己上传的照片
                            Step(
                                R.drawable.active_cur_step,
                                text = if (uploading.value && step.intValue == 1) "上传中..." else "上传你的照片",
                                onClick = {
                                    if (model.curPlayingActivityInvitation != null && !uploading.value) {
                                        // Unlike the first slot, this tap is not gated on the step
                                        // value, only on an invitation being present and no upload
                                        // running.
                                        expanded.value = true
                                    }
                                }
                            )
                        }
                    }
                    Icon(
                        painter = painterResource(id = R.drawable.next_icon_svg),
                        contentDescription = null,
                        modifier = Modifier
                            .size(16.dp, 14.dp)
                            .offset(y = 17.dp),  // position next_icon in the middle
                    )

                    // The final tile switches to the completed artwork at step 2. Its caption
                    // falls back to content.name when the style has no stepText.
                    Step(
                        if (step.intValue == 2) R.drawable.active_last_step_completed else R.drawable.active_last_step,
                        text = content.style.v2?.stepText ?: content.name,
                        onClick = null
                    )
                }

                // The main button is dimmed to 60% alpha and its click is disabled while
                // uploading.value is true.
                Box(
                    modifier = Modifier
                        .padding(horizontal = 24.dp)
                        .fillMaxWidth()
                        .height(44.dp)
                        .graphicsLayer(alpha = if (uploading.value) 0.6f else 1.0f)
                        .noEffectClickable(enabled = !uploading.value,
                            onClick = {
                                if (step.intValue == 0) {
                                    // Step 0 means no photo has been chosen yet, so the button
                                    // opens the same source menu as the first tile.
                                    expanded.value = true
                                } else if (step.intValue == 1) {
                                    // At step 1 with an invitation, the user still has to upload
                                    // their own photo. Without one, the next action is inviting a
                                    // friend.
                                    if (model.curPlayingActivityInvitation != null) {
                                        expanded.value = true
                                    } else {
                                        showShareSheet.value = true
                                    }
                                } else if (step.intValue == 2) {
                                    // Generation needs the user's image. Without it, a failed play
                                    // is reported with the elapsed seconds, a toast is shown and
                                    // the click ends. For example, a timestamp set 12,500 ms
                                    // earlier reports 12.5.
                                    if (model.userImage == null) {
                                        ReportPlayActivity(
                                            false,
                                            (System.currentTimeMillis() - timestamp.value) / 1000.0F,
                                            model.curPlayingActivityInvitation?.script
                                        )
                                        sharedModel.toast("请检查是否正确上传图片")
                                        return@noEffectClickable
                                    }

                                    // With no invitation, a failed play is reported and nothing
                                    // else runs, because the generation below only happens for an
                                    // invitation.
                                    if (model.curPlayingActivityInvitation == null) {
                                        ReportPlayActivity(
                                            false,
                                            (System.currentTimeMillis() - timestamp.value) / 1000.0F,
                                            model.curPlayingActivityInvitation?.script
                                        )
                                    }

                                    // Reading the invitation into a local val allows the smart
                                    // cast. It also means the request is built from this same
                                    // object even if the property changes before the coroutine
                                    // runs.
                                    val invitation = model.curPlayingActivityInvitation
                                    if (invitation != null) {
                                        // The first lambda reports a failed play. The trailing
                                        // lambda starts the generation; which of the two runs is
                                        // decided inside guardMagicPublish.
                                        sharedModel.guardMagicPublish({
                                            ReportPlayActivity(
                                                false,
                                                (System.currentTimeMillis() - timestamp.value) / 1000.0F,
                                                model.curPlayingActivityInvitation?.script
                                            )
                                        }) {
                                            scope.launch {
                                                // Setting uploading before the call dims and
                                                // disables the button and switches step labels to
                                                // the uploading text while createFreeTask runs.
                                                uploading.value = true
                                                generateModel.createFreeTask(
                                                    request = getGenerateRequest(invitation, model),
                                                    onShowError = { errorText ->
                                                        sharedModel.toast(errorText)
                                                    },
                                                    onJumpToLogin = {
                                                        sharedModel.toast("请登录后使用")
                                                    }
                                                )
                                                // Reset after createFreeTask returns, whether it
                                                // succeeded or reported an error or login prompt
                                                // through its callbacks.
                                                uploading.value = false
                                                // The dialog closes after every return of
                                                // createFreeTask, including the error and login
                                                // paths.
                                                closeDialog()
                                            }
                                        }
                                    }
                                }
                            }
                        ),
                    contentAlignment = Alignment.Center) {
                    // The button artwork fills the 44dp box. The label comes from the caller's
                    // btnText state, so this code never changes the button text.
                    Image(
                        painter = painterResource(id = R.drawable.upload_btn),
                        contentDescription = "上传",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.FillBounds
                    )
                    Text(
                        text = btnText.value,
                        color = Color(0xFF1A1A1A),
                        fontSize = 18.sp,
                        fontFamily = WDCH
                    )
                    // A decorative hand image pinned to the button's top-end corner and shifted
                    // slightly inward and down.
                    Image(
                        painter = painterResource(id = R.drawable.hand),
                        contentDescription = "",
                        modifier = Modifier
                            .size(64.dp)
                            .align(Alignment.TopEnd)
                            .offset(x = (-6).dp, y = 6.dp),
                        contentScale = ContentScale.Crop
                    )

                    // The menu is anchored inside the button box and only shows while
                    // expanded.value is true. The -164dp offset lifts it above the button, and
                    // dismissing it writes expanded back to false.
                    DropdownMenu(
                        expanded = expanded.value,
                        onDismissRequest = { expanded.value = false },
                        offset = DpOffset(0.dp, (-164).dp)
                    ) {
                        Column(modifier = Modifier
                            .width(266.dp)
                            .padding(start = 20.dp, top = 20.dp, end = 20.dp, bottom = 18.dp)) {
                            Text(
                                text = "立即开拍",
                                color = textDefaultColor,
                                fontSize = 16.sp,
                                fontFamily = WDCH
                            )
                            Spacer(modifier = Modifier.height(19.dp))

                            // runCatching turns any exception thrown while launching the gallery
                            // into a toast instead of letting it escape the click handler. The
                            // menu stays open after a launch.
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .noEffectClickable(onClick = {
                                        runCatching { galleryLauncher.launch() }
                                            .onFailure { sharedModel.toast("打开相册失败") }
                                    }),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    text = "相册选取",
                                    color = textDefaultColor,
                                    fontSize = 14.sp,
                                    fontFamily = WDCH
                                )
                            }
                            Spacer(modifier = Modifier.height(15.dp))

                            // The camera option follows the same pattern as the gallery option,
                            // with its own failure toast.
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .noEffectClickable(onClick = {
                                        runCatching { cameraLauncher.launch() }
                                            .onFailure { sharedModel.toast("打开相机失败") }
                                    }),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    text = "直接拍摄",
                                    color = textDefaultColor,
                                    fontSize = 14.sp,
                                    fontFamily = WDCH
                                )
                            }
                        }
                    }
                }
            }
        }

        // The close icon is drawn in the outer Box after the card, so it sits on top of the cover
        // at the top-end corner. The -32dp x offset pulls it inside the card's 24dp side padding.
        Icon(painter = painterResource(R.drawable.close_svg),
            contentDescription = null,
            modifier = Modifier
                .size(32.dp)
                .align(Alignment.TopEnd)
                .offset(x = -32.dp, y = 16.dp)
                .clickable {
                    // Closing here skips any report or generation; only the main button's step-2
                    // path reports a play.
                    closeDialog();
                },
            tint = textDefaultColor,
        )
    }
}
