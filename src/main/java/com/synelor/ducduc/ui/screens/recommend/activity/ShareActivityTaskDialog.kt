/*
 * Shows a dialog for an activity task whose state sits mostly in RecommendViewModel and partly in
 * remembered local holders. Two effects reset or advance that state: a change of activity content
 * clears images and returns to the explain step, and an arriving invitation jumps to the upload
 * step. Images picked from the gallery or camera go to uploadPickedImage, and a share sheet hands
 * the chosen platform to shareActivityToPlatform. The private Step overloads draw a 56×88 dp tile
 * from a drawable, a Uri or a URL, each with a StepText label.
 */
package com.synelor.ducduc.ui.screens.recommend.activity

import android.net.Uri
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.DEFAULT_SHARE_PLATFORMS
import com.synelor.ducduc.network.response.PlayContent
import com.synelor.ducduc.ui.NpcViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.components.sheets.ShareSheet
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.magicpublish.dialog.GenerateTaskViewModel
import com.synelor.ducduc.ui.screens.recommend.RecommendViewModel
import kotlinx.coroutines.launch
import unnamed.rememberCameraLauncher
import unnamed.rememberGalleryLauncher

/**
 * Composes nothing unless the invitation's script or the current activity content is non-null.
 * Setting both to null in the view model, as onDismiss does, removes the dialog and the share
 * sheet.
 */
@Composable
fun ShareActivityTaskDialog(
    recommendViewModel: RecommendViewModel = hiltViewModel(),
    sharedViewModel: SharedViewModel = hiltViewModel(),
    npcViewModel: NpcViewModel = hiltViewModel(),
    generateTaskViewModel: GenerateTaskViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val showShareSheet = remember { mutableStateOf(false) }
    // Holds the last non-null content seen, so the effect below can tell a different activity (new
    // uid) from a reload of the same one.
    var lastestContent = remember { mutableStateOf<PlayContent?>(null) }
    // 0 explain step, 1 upload picture step
    var step = remember { mutableIntStateOf(0) } // TODO: Convert to enum

    // These holders are passed into the content and the upload helper, which may update them; they
    // live only as long as this composable stays in composition.
    var isUploading = remember { mutableStateOf(false) }
    var btnText = remember { mutableStateOf("上传你的照片") }
    var showTaskDialog = remember { mutableStateOf(false) }

    // Runs again whenever the content reference changes. Null clears every per-activity field. A
    // different uid clears only the inviter Uri and the user image and returns to step 0, while
    // latestInvitation and curImageSource are kept.
    LaunchedEffect(recommendViewModel.curPlayActivityContent) {
        if (recommendViewModel.curPlayActivityContent == null) {
            recommendViewModel.latestInvitation = null
            recommendViewModel.inviterLocalUri = null
            recommendViewModel.userImage = null
            recommendViewModel.curImageSource = null
        } else{
            // On the first content the stored value is null, so its uid reads as null and a reset
            // happens, unless the content's uid is also null. Example: moving from uid 7 to uid 9
            // resets; a new object with uid 7 keeps the images.
            if (lastestContent.value?.uid != recommendViewModel.curPlayActivityContent?.uid) {
                recommendViewModel.inviterLocalUri = null
                recommendViewModel.userImage = null
                step.intValue = 0
            }
            lastestContent.value = recommendViewModel.curPlayActivityContent

        }
    }

    // Only a non-null invitation changes anything: it moves to step 1 and restores the default
    // button label. Clearing the invitation leaves the step as it is.
    LaunchedEffect(recommendViewModel.curPlayingActivityInvitation) {
        if (recommendViewModel.curPlayingActivityInvitation != null) {
            // Show step 2.
            step.intValue = 1
            btnText.value = "上传你的照片"
        }
    }

    // Clears the view-model fields and the local state together, so a later open starts at step 0
    // with the default label. Nulling both the content and the invitation also stops the dialog
    // block below from composing.
    val onDismiss = {
        recommendViewModel.curPlayActivityContent = null
        recommendViewModel.latestInvitation = null
        recommendViewModel.inviterLocalUri = null
        recommendViewModel.userImage = null

        showTaskDialog.value = false
        step.intValue = 0
        recommendViewModel.curImageSource = null
        recommendViewModel.curPlayingActivityInvitation = null
        btnText.value = "上传你的照片"
    }
    // Launches the upload in the remembered scope, which is cancelled if this composable leaves
    // composition. The state holders are passed so the helper can change them.
    val onUriPicked: (Uri) -> Unit = { uri ->
        scope.launch {
            uploadPickedImage(recommendViewModel, sharedViewModel, uri, isUploading, showTaskDialog, step, btnText)
        }
    }

    // Launchers.
    val galleryLauncher = rememberGalleryLauncher(
        onResult = onUriPicked
    )
    // The camera can report a null Uri; only a non-null one reaches the upload path.
    val cameraLauncher = rememberCameraLauncher(
        key = "share_activity_task", onImageCaptured = { uri -> uri?.let(onUriPicked) }
    )

    // Prefer the invitation's script, fall back to the selected activity content.
    (recommendViewModel.curPlayingActivityInvitation?.script ?: recommendViewModel.curPlayActivityContent)
        ?.let { script ->
        val createdAt = remember { mutableStateOf(System.currentTimeMillis()) }
        // With the platform default width off, the content sets its own width instead of the
        // system dialog's.
        val properties = DialogProperties(usePlatformDefaultWidth = false)
        Dialog(
            onDismissRequest = onDismiss,
            properties = properties
        ) {
            // createdAt is remembered the first time this script block composes, so it stays fixed
            // across recompositions while the dialog is shown.
            ShareActivityTaskDialogContent(
                script,
                recommendViewModel,
                sharedViewModel,
                scope,
                generateTaskViewModel,
                showTaskDialog,
                step,
                isUploading,
                showShareSheet,
                createdAt,
                onDismiss,
                btnText,
                galleryLauncher,
                cameraLauncher
            )
        }

        // Sits outside the Dialog and is driven only by showShareSheet, which the content can set;
        // dismissing it just hides the sheet.
        ShareSheet(
            visible = showShareSheet.value,
            isSelf = false,
            canDelete = false,
            platforms = DEFAULT_SHARE_PLATFORMS,

            onShareClick = { platformId, platform ->
                scope.launch {
                    // Runs in the same composition-bound scope, so a share still in progress is
                    // cancelled if the dialog leaves composition.
                    shareActivityToPlatform(recommendViewModel, platform, sharedViewModel, context)
                }
            },
            onDismiss = { showShareSheet.value = false },
        )
    }
}

/**
 * A tap calls onClick when it is set and is otherwise a no-op. The explicit interaction source
 * with a null indication gives no visual feedback on press.
 */
@Composable
private fun Step(@DrawableRes imageRes: Int,
                label: String,
                modifier: Modifier = Modifier,
                onClick: (() -> Unit)? = null) {

    // Remembered so the same interaction source survives recompositions of the tile.
    val interaction = remember { MutableInteractionSource() }
    Column(
        modifier = Modifier
            .height(88.dp)
            .width(56.dp)
            .clickable (
                interactionSource = interaction,
                indication = null,
                onClick = { onClick?.invoke() }
            ),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // FillBounds stretches the drawable to the 48 dp square without keeping its aspect ratio.
        Image(
            painter = painterResource(imageRes),
            contentDescription = null,
            modifier = Modifier
                .size(48.dp)
                .clip(RoundedCornerShape(12.dp)),
            contentScale = ContentScale.FillBounds
        )
        Spacer(Modifier.height(4.dp))
        StepText(label)
    }
}

/**
 * Unlike the drawable variant, this one keeps clickable's default indication and crops the image
 * to fill the square.
 */
@Composable
private fun Step(uri: Uri?,
                 label: String,
                 modifier: Modifier = Modifier,
                 onClick: (() -> Unit)? = null) {

    Column(
        modifier = Modifier
            .height(88.dp)
            .width(56.dp)
            .clickable (
                onClick = { onClick?.invoke() }
            ),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        DucDucImage(
            uri,
            null,
            modifier = Modifier
                .size(48.dp)
                .clip(RoundedCornerShape(12.dp)),
            contentScale = ContentScale.Crop
        )
        Spacer(Modifier.height(4.dp))
        StepText(label)
    }
}

/**
 * Same layout as the Uri variant, but it loads from a URL string and handles taps with the
 * project's noEffectClickable modifier.
 */
@Composable
private fun Step(imageUrl: String?,
                 label: String,
                 modifier: Modifier = Modifier,
                 onClick: (() -> Unit)? = null) {
    Column(
        modifier = Modifier
            .height(88.dp)
            .width(56.dp)
            .noEffectClickable(onClick = { onClick?.invoke() }),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        DucDucImage(
            imageUrl,
            null,
            modifier = Modifier
                .size(48.dp)
                .clip(RoundedCornerShape(12.dp)),
            contentScale = ContentScale.Crop
        )
        Spacer(Modifier.height(4.dp))
        StepText(label)
    }
}

/**
 * Caps the label at two 18 sp lines with an ellipsis, so a long label does not grow past the
 * tile's fixed 88 dp height.
 */
@Composable
private fun StepText(text: String) {
    Text(
        text = text,
        color = Color.Black.copy(.8f),
        fontSize = 12.sp,
        lineHeight = 18.sp,
        fontFamily = sourceHanMedium,
        textAlign = TextAlign.Center,
        overflow = TextOverflow.Ellipsis,
        maxLines = 2
    )
}
