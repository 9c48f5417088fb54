/*
 * Shows a full-screen black preview of the media element that a recommended template uses, reading
 * all its input from shared state on ImagePreviewDialogV2 rather than from parameters. The
 * composable finds the element whose uid matches usedElementId in the recommended post, and asks
 * DialogHelper to hide the dialog when that state is missing or not visible. Two Animatables drive
 * the motion: on entry the content starts one full height below and transparent, then slides up
 * and fades in over 300 ms. Dismissal runs the reverse, then hides the dialog and calls the shared
 * onDismiss callback. The body picks a video player, a GIF view or a still image from the
 * element's type string.
 */
package com.synelor.ducduc.ui.screens.magicpublish.dialog

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.EaseInQuad
import androidx.compose.animation.core.EaseOutQuad
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.SecureFlagPolicy
import com.synelor.ducduc.R
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.components.atoms.ImmersiveDialog
import com.synelor.ducduc.ui.components.common.GifImage
import com.synelor.ducduc.ui.components.common.VideoPlayView
import com.synelor.ducduc.ui.dialog.DialogHelper
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.utils.MediaLoader
import kotlinx.coroutines.launch

@Composable
fun TemplatePreviewDialog() {
    val templateRecommend = ImagePreviewDialogV2.templateRecommend
    // usedElement is null when the post, its elements or a uid match is missing; find returns the
    // first element whose uid matches.
    val usedElement =
        templateRecommend?.post?.elements?.find { it.uid == templateRecommend.usedElementId }
    // This check runs on every recomposition before any remember call, so the dialog asks to be
    // hidden whenever the shared state is absent or marked invisible.
    if (!ImagePreviewDialogV2.isVisible || templateRecommend == null || usedElement == null) {
        DialogHelper.hideTemplatePreviewDialog()
        return
    }
    val template = usedElement.template
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // animatable holds alpha from 0 to 1; slideAnimatable holds the vertical offset as a fraction
    // of the content height, where 1 means fully below the screen.
    val animatable = remember { Animatable(0f) }
    val slideAnimatable = remember { Animatable(0f) }
    val currentDialog = ImagePreviewDialogV2.isVisible
    // Keyed on the visibility flag, so the entry animation restarts only when that flag changes,
    // not on ordinary recompositions.
    LaunchedEffect(currentDialog) {
        if (ImagePreviewDialogV2.isVisible) {
            // Snapping first resets both values to the start pose, even if an earlier run left
            // them partway.
            slideAnimatable.snapTo(1f)
            animatable.snapTo(0f)

            // The two launches run concurrently in the effect's scope, so the slide and the fade
            // each take 300 ms and finish together.
            launch {
                slideAnimatable.animateTo(
                    targetValue = 0f,
                    animationSpec = tween(300, easing = EaseOutQuad)
                )
            }
            launch {
                animatable.animateTo(
                    targetValue = 1f,
                    animationSpec = tween(300)
                )
            }
        }
    }

    DisposableEffect(Unit) {
        onDispose {
        }
    }
    // Runs fade-out and slide-out together, then calls onComplete once both have finished
    val dismissWithAnimation = { onComplete: () -> Unit ->
        scope.launch {
            // Both exit animations start at once from their current values, so a dismiss during
            // entry reverses from wherever the content is.
            val fadeOut = launch {
                animatable.animateTo(0f, tween(300))
            }
            val slideOut = launch {
                slideAnimatable.animateTo(1f, tween(300, easing = EaseInQuad))
            }
            // Joining both jobs makes onComplete wait until the content is fully transparent and
            // off screen.
            fadeOut.join()
            slideOut.join()
            onComplete()
        }
    }

    val onDismiss: () -> Unit = {
        dismissWithAnimation {
            // The dialog is hidden before the shared onDismiss callback runs, and only after the
            // exit animation completes.
            DialogHelper.hideTemplatePreviewDialog()
            ImagePreviewDialogV2.onDismiss?.invoke()
        }
    }
    ImmersiveDialog(
        onDismiss = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = true,
            securePolicy = SecureFlagPolicy.SecureOff,
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false
        ),
        transparentStatusBar = false,
        content = {
            Column(
                modifier = Modifier
                    .graphicsLayer {
                        alpha = animatable.value
                        // The offset scales with the layer's own height; with a height of 800 px
                        // and a slide value of 0.5, the content is drawn 400 px lower.
                        translationY = slideAnimatable.value * size.height
                    }
                    .background(color = Color.Black)
            ) {
                Row(
                    modifier = Modifier
                        .padding(start = 12.dp, top = 46.dp, end = 12.dp, bottom = 6.dp)
                        .wrapContentHeight()
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_back_black),
                        contentDescription = stringResource(id = R.string.go_back),
                        modifier = Modifier
                            .size(32.dp)
                            .clip(CircleShape)
                            .noEffectClickable {
                                // Hides the dialog at once, without the exit animation or the
                                // onDismiss callback that the onDismiss lambda runs.
                                DialogHelper.hideTemplatePreviewDialog()
                            },
                    )
                    Text(
                        modifier = Modifier
                            .wrapContentWidth(Alignment.CenterHorizontally)
                            .padding(horizontal = 16.dp),
                        text = template?.name.orEmpty(),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.W500,
                        fontFamily = sourceHanRegular,
                        color = Color.White.copy(alpha = 0.9f)
                    )
                    // An empty box fills the end slot, so that SpaceBetween keeps the title
                    // between the back icon and this box.
                    Box(modifier = Modifier.size(20.dp))
                }
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(0.5.dp)
                        .background(color = Color.White.copy(alpha = 0.1f))
                        .padding(top = 7.dp)
                )
                // weight(1f) gives the media area all Column height left after the header and
                // divider, minus its own top and bottom padding.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .padding(top = 61.dp, bottom = 120.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The type is matched as an exact string; any type other than "video" or "gif"
                    // falls through to the still-image branch.
                    if (usedElement.type == "video") {
                        val contentUrl = usedElement.contentUrl
                        val imageUrl = usedElement.imageUrl
                        // A new PostElement carrying only the type and the two URLs is passed to
                        // the player, which autoplays.
                        VideoPlayView(
                            postElement = PostElement(
                                type = "video",
                                imageUrl = imageUrl,
                                contentUrl = contentUrl,
                            ),
                            false,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.FillWidth,
                            maskAlpha = 50,
                            miniBottomPadding = 2f,
                            autoPlay = true,
                        )
                    } else if (usedElement.type == "gif") {
                        // The content URL is passed through MediaLoader.formatMediaUrl with the
                        // "gif" media type before it is loaded.
                        GifImage(
                            gifUri = MediaLoader.formatMediaUrl(usedElement.contentUrl, "gif"),
                            null,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.FillWidth
                        )
                    } else {
                        // Uses contentUrl when present, falls back to imageUrl, and passes an
                        // empty string when both are null.
                        DucDucImage(
                            url = MediaLoader.formatMediaUrl(
                                (usedElement.contentUrl ?: usedElement.imageUrl).orEmpty(),
                                mediaType = "image"
                            ),
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.FillWidth,
                        )
                    }
                }
            }
        }
    )
}
