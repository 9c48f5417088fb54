/*
 * Handles the activity-task sheet and the images picked from it. The sheet's slots and text link
 * set one of two picking flags, clear the other, and launch the camera or gallery. callback then
 * treats a picked uri by those flags: as a local activity bitmap, or as an uploaded own photo that
 * also creates an invitation. uploadPickedImage is a separate flow that advances a step counter
 * and button text, and uploadImage serves the invitee page. Sharing from the sheet is allowed only
 * once userImage is set.
 */
package com.synelor.ducduc.ui.screens.recommend.activity

import android.app.Activity
import android.content.Context
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.DEFAULT_SHARE_PLATFORMS
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.fonts.WDCH
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.recommend.RecommendViewModel
import com.synelor.ducduc.ui.theme.commonGrayColor
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.urlPrefix
import com.synelor.ducduc.utils.getBitmapFromUri
import kotlinx.coroutines.launch
import unnamed.CameraLauncherWrapper
import unnamed.GalleryLauncherWrapper

/**
 * 活动任务面板里选图后的处理。选的是活动图时读成位图作为 activityBgBitmap；选的是自己的照片时上传，
 * 记为 userImage，并为当前活动创建邀请（latestInvitation）。处理完对应的选图标记复位。
 */
internal suspend fun callback(
    recommendViewModel: RecommendViewModel,
    sharedViewModel: SharedViewModel,
    uri: Uri,
    isActivityPicking: () -> Boolean,
    onSetActivityPicking: (Boolean) -> Unit,
    isMinePicking: () -> Boolean,
    onSetMinePicking: (Boolean) -> Unit,
) {
    // The flags are read through lambdas at call time and both blocks are checked. The sheet sets
    // one flag and clears the other before launching, so in its flows only one block runs.
    if (isActivityPicking()) {
        try {
            // If componentActivity is null, the return leaves the whole function. finally still
            // resets the activity flag, and the photo block below is not reached.
            val context = sharedViewModel.componentActivity ?: return
            // A decoding error goes to the catch and a toast; the previous bitmap stays because
            // the assignment never happens.
            recommendViewModel.activityBgBitmap = getBitmapFromUri(context, uri)
        } catch (e: Exception) {
            sharedViewModel.toast("读取图片失败")
        } finally {
            onSetActivityPicking(false)
        }
    }
    if (isMinePicking()) {
        try {
            // The local uri is set before uploading so the slot can show the photo at once. The
            // catch clears it, so a failed upload falls back to any earlier userImage.
            recommendViewModel.inviterLocalUri = uri
            // The timestamped name keeps repeated uploads distinct. If the upload throws, neither
            // userImage nor the invitation is updated.
            val url = sharedViewModel.uploadImageUri(uri, "play_activity_${System.currentTimeMillis()}.png")
            recommendViewModel.userImage = url
            // An invitation is sent only when an activity is current, and its result replaces
            // latestInvitation. If sending throws, it reaches the same catch below.
            recommendViewModel.curPlayActivityContent?.let { content ->
                recommendViewModel.latestInvitation = recommendViewModel.sendPlayActivityInvitation(content.uid, url)
            }
        } catch (e: Exception) {
            recommendViewModel.inviterLocalUri = null
            sharedViewModel.toast("上传出错")
        } finally {
            onSetMinePicking(false)
        }
    }
}

/**
 * 活动任务弹窗里选图后上传自己的照片：上传中不重复处理；成功后进入下一步
 * （没有邀请时去邀请好友，参与邀请时去生成）。expanded 为选图菜单，uploading 为上传中标记。
 */
internal suspend fun uploadPickedImage(
    recommendViewModel: RecommendViewModel,
    sharedViewModel: SharedViewModel,
    uri: Uri,
    expanded: MutableState<Boolean>,
    uploading: MutableState<Boolean>,
    step: MutableIntState,
    btnText: MutableState<String>,
) {
    // Ignores a second pick while an upload is running. The check comes before any state change,
    // so an ignored call leaves the menu as it was.
    if (uploading.value) return
    expanded.value = false
    // uploading is set before the suspending call and reset in finally, so it clears on both
    // success and failure.
    uploading.value = true
    try {
        val url = sharedViewModel.uploadImageUri(uri, "play_activity_${System.currentTimeMillis()}.png")
        recommendViewModel.userImage = url
        // Unlike callback, the local uri is recorded only after a successful upload.
        recommendViewModel.inviterLocalUri = uri
        // Step 1, when no invitation exists yet, leads to inviting a friend. Step 2, when joining
        // an existing invitation, leads to generation.
        if (recommendViewModel.curPlayingActivityInvitation == null) {
            step.intValue = 1
            btnText.value = "邀请好友上传照片"
        } else {
            step.intValue = 2
            btnText.value = "开始魔法生成"
        }
    } catch (e: Exception) {
        sharedViewModel.toast("上传出错")
    } finally {
        uploading.value = false
    }
}

/** 邀请落地页：上传受邀者的照片，路径记在 uploadedImagePath */
internal suspend fun RecommendViewModel.uploadImage(uri: Uri, sharedViewModel: SharedViewModel) {
    // Failures only show a toast, and uploadedImagePath keeps its previous value.
    try {
        uploadedImagePath = sharedViewModel.uploadImageUri(uri, "play_activity2_${System.currentTimeMillis()}.png")
    } catch (e: Exception) {
        sharedViewModel.toast("上传出错")
    }
}

/** 离开邀请落地页：清掉选图来源并上报离开 */
internal fun RecommendViewModel.onDisposeShareActivity() {
    // A new InviteLandingDisposeEffect is built around this view model on each call and disposed
    // right away.
    InviteLandingDisposeEffect(this).dispose()
}

/**
 * 活动任务面板：活动图与自己的照片两个选图位，以及分享到各平台（分享前需已上传自己的照片）。
 */
@Composable
internal fun ShareActivityTaskBottomSheetContent(
    recommendViewModel: RecommendViewModel,
    sharedViewModel: SharedViewModel,
    context: Context,
    isActivityPicking: () -> Boolean,
    onSetActivityPicking: (Boolean) -> Unit,
    isMinePicking: () -> Boolean,
    onSetMinePicking: (Boolean) -> Unit,
    cameraLauncher: CameraLauncherWrapper,
    galleryLauncher: GalleryLauncherWrapper,
    onDismiss: () -> Unit,
) {
    // This scope is handed to shareActivityToPlatform; it belongs to this composition and is
    // cancelled when the sheet leaves it.
    val scope = rememberCoroutineScope()
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Uses the generic title when no activity is current.
        Text(
            text = recommendViewModel.curPlayActivityContent?.name ?: "邀请好友一起玩",
            color = textDefaultColor,
            fontSize = 18.sp,
            fontFamily = WDCH
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly
        ) {
            // 活动图：从相册选
            PickSlot(
                label = if (isActivityPicking()) "选择中..." else "活动图",
                onClick = {
                    onSetMinePicking(false)
                    onSetActivityPicking(true)
                    galleryLauncher.launch()
                }
            ) {
                // The picked bitmap is drawn over the add icon inside the slot's clipped box,
                // cropped to 72dp.
                recommendViewModel.activityBgBitmap?.let {
                    Image(it.asImageBitmap(), null, Modifier.size(72.dp), contentScale = ContentScale.Crop)
                }
            }
            // 自己的照片：拍照
            PickSlot(
                label = if (isMinePicking()) "上传中..." else "拍正脸照片",
                onClick = {
                    onSetActivityPicking(false)
                    onSetMinePicking(true)
                    cameraLauncher.launch()
                }
            ) {
                (recommendViewModel.inviterLocalUri ?: recommendViewModel.userImage?.let { urlPrefix + it })?.let {
                    // The local uri is preferred, so a photo shows before or without an upload.
                    // Otherwise the stored server path is prefixed with urlPrefix.
                    DucDucImage(it, modifier = Modifier.size(72.dp), contentScale = ContentScale.Crop)
                }
            }
        }
        // This is a second way to set the user's own photo. It sets the same flags as the camera
        // slot but opens the gallery, so callback handles the result as the user's photo.
        Text(
            text = "从相册选择我的照片",
            color = textDefaultColor.copy(alpha = 0.6f),
            fontSize = 12.sp,
            modifier = Modifier.noEffectClickable {
                // Clearing the activity flag first keeps callback from treating one pick as both
                // kinds.
                onSetActivityPicking(false)
                onSetMinePicking(true)
                galleryLauncher.launch()
            }
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly
        ) {
            DEFAULT_SHARE_PLATFORMS.forEach { platform ->
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    modifier = Modifier.noEffectClickable {
                        // The view model's activity is preferred; the passed context is used only
                        // if it is itself an Activity.
                        val activity = sharedViewModel.componentActivity ?: (context as? Activity)
                        // Sharing needs an uploaded userImage, and a local uri alone does not
                        // count. A missing activity shows the same toast.
                        if (recommendViewModel.userImage == null || activity == null) {
                            sharedViewModel.toast("请先上传你的照片")
                        } else {
                            // A missing user name is passed as an empty string.
                            recommendViewModel.shareActivityToPlatform(
                                userName = sharedViewModel.me?.userName ?: "",
                                platformId = platform.id,
                                scope = scope,
                                context = context,
                                activity = activity
                            )
                        }
                    }
                ) {
                    Image(painterResource(platform.iconRes), platform.name, Modifier.size(40.dp))
                    Text(platform.name, fontSize = 12.sp, color = textDefaultColor)
                }
            }
        }
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = "关闭",
            color = textDefaultColor,
            fontSize = 14.sp,
            modifier = Modifier.noEffectClickable(onClick = onDismiss)
        )
    }
}

/**
 * A 72dp grey rounded slot with the add icon underneath and the caller's content layered on top.
 * The whole column, label included, is clickable.
 */
@Composable
private fun PickSlot(label: String, onClick: () -> Unit, image: @Composable () -> Unit) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(6.dp),
        modifier = Modifier.noEffectClickable(onClick = onClick)
    ) {
        Box(
            modifier = Modifier
                .size(72.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(commonGrayColor),
            contentAlignment = Alignment.Center
        ) {
            Image(painterResource(R.drawable.activity_task_add), null, Modifier.size(30.dp))
            // Drawn after the icon, so a picked image covers it inside the Box.
            image()
        }
        Text(label, fontSize = 12.sp, color = textDefaultColor)
    }
}
