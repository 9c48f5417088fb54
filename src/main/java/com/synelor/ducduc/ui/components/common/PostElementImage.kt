/*
 * Renders one post element as a rounded, optionally clickable tile whose content depends on
 * whether the element is AI-generated and on its generation state. Non-AI elements and AI elements
 * in state SUCCESS show a gif, an empty placeholder, an inline video player, or a still image with
 * a play overlay, plus an optional tips badge that sends a click report. AI elements that FAILED
 * show a retry prompt, and a click on them opens the remake screen through the global navigator.
 * Any other AI state shows a progress ring that a coroutine advances locally toward 99. That
 * simulated value is saved in TaskProgressManager under the element uid, so a later composition of
 * the same element starts from the saved value instead of from zero.
 */
package com.synelor.ducduc.ui.components.common

import android.util.Log

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.synelor.ducduc.R
import com.synelor.ducduc.feature.task.TaskProgressManager
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.network.response.TopicModel
import com.synelor.ducduc.track.ReportManager
import com.synelor.ducduc.ui.AIMagicModifyType
import com.synelor.ducduc.ui.components.VideoThumbnailImage
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.ui.screens.post.item.PostItemType
import com.synelor.ducduc.ui.screens.post.item.PostShowType
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.ui.theme.textMainColor
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator
import com.synelor.ducduc.utils.GlobalHolder
import com.synelor.ducduc.utils.MediaLoader

import kotlin.math.max
import kotlin.math.min

import kotlinx.coroutines.delay

/**
 * Parameters have defaults so that callers pass only what they need, such as width and height of
 * 0.dp meaning no fixed size, and a null onClick meaning taps on a ready element do nothing.
 */
@Composable
fun PostElementImage(
    post: PostModel? = null,
    iPostModel: IPostModel? = null,
    topic: TopicModel? = null,
    postElement: PostElement,
    width: Dp = 0.dp,
    height: Dp = 0.dp,
    sizeType: SizeType = SizeType.Small,
    onClick: ((PostElement) -> Unit)? = null,
    modifier: Modifier = Modifier,
    padding: Dp = 0.dp,
    cornerRadius: Dp = 6.dp,
    showVideoPlayer: Boolean = false,
    autoPlay: Boolean = false,
    postItemType: PostItemType? = null,
    showType: PostShowType? = null,
    showBadge: Boolean = true,
    clickable: Boolean = true
) {
    // These log calls run on each recomposition of this composable, not just once per element.
    Log.e("PostElementImage", "postItemType: $postItemType")
    Log.e("PostElementImage", "showType: $showType")
    Log.e("PostElementImage", "postId: ${iPostModel?.uid}")
    Log.e("PostElementImage", "postElement: $postElement")
    Log.e("PostElementImage", "elementId: ${postElement.uid}")

    // A size is forced only when at least one dimension is non-zero; with both at 0.dp the Box
    // takes its size from the caller's modifier alone.
    val sizeModifier = if (width != 0.dp || height != 0.dp) {
        Modifier.size(width, height)
    } else {
        Modifier
    }

    // The Box stacks its content centered, so placeholder icons and progress views sit in the
    // middle of the tile.
    Box(
        modifier = modifier
            .then(sizeModifier)
            .then(
                if (clickable) {
                    // A RUNNING element swallows the tap completely, and a FAILED one is sent to
                    // the remake flow instead of reaching onClick.
                    Modifier.noEffectClickable(onClick = {
                        if (postElement.generatedState == "RUNNING" || postElement.generatedState == "FAILED") {

                            if (postElement.generatedState == "FAILED") {
                                // The remake navigation runs only when iPostModel is non-null; a
                                // FAILED element with no post model ignores the tap.
                                iPostModel?.let {
                                    GlobalNavigator.navigateAIMagicErrorRemakeSafely(
                                        GlobalHolder.sharedNavController(),
                                        AIMagicModifyType.Error_Remake,
                                        postElement,
                                        post = iPostModel
                                    )
                                }
                            }

                        } else {
                            // Only elements in any state other than RUNNING or FAILED reach the
                            // caller's callback.
                            onClick?.invoke(postElement)
                        }
                    })
                } else {
                    // With clickable false no click handler is attached, so taps pass through to
                    // whatever lies under the tile.
                    Modifier
                }
            )
            .clip(RoundedCornerShape(cornerRadius))
            .background(
                if (postElement.type == "empty" || postElement.type == "diasble"
                    || postElement.generatedState == "FAILED" || postElement.generatedState == "RUNNING"
                ) Color.White else Color.LightGray
            ),
        contentAlignment = Alignment.Center
    ) {
        // A local element uses its local URI as is. A remote gif uses contentUrl formatted as
        // "gif", and every other remote type uses imageUrl formatted as "image".
        val thumbUri = if (postElement.isLocalElement) {
            postElement.localUri
        } else {
            MediaLoader.formatMediaUrl(
                if (postElement.type == "gif") postElement.contentUrl else postElement.imageUrl,
                if (postElement.type == "gif") "gif" else "image"
            )
        }

        // Keyed on postElement, so the static image URL is rebuilt only when a different element
        // is passed in; it stays null for local elements.
        val thumbState = remember(postElement) {
            mutableStateOf(
                if (postElement.isLocalElement) null else MediaLoader.formatMediaUrl(postElement.imageUrl, "image")
            )
        }
        // AI elements branch on generatedState, while non-AI elements skip straight to the media
        // display at the bottom.
        if (postElement.isAI) {
            if (postElement.generatedState == "SUCCESS") {
                // The gif view receives both the animated URL and the static image URL from
                // thumbState.
                if (postElement.type == "gif") {
                    GifImage(
                        gifUri = thumbUri,
                        imageUri = thumbState.value,
                        modifier = Modifier.fillMaxSize().padding(padding),
                        contentScale = ContentScale.Crop
                    )
                } else if (postElement.type == "empty" || postElement.type == "diasble") {
                    Image(
                        painter = painterResource(id = R.drawable.ic_ai_materialtree_result_empty),
                        contentDescription = "Media",
                        modifier = Modifier.size(32.dp),
                        contentScale = ContentScale.Fit
                    )
                } else {
                    // The inline player appears only when the caller sets showVideoPlayer;
                    // otherwise a video is shown as a still image with a play icon.
                    if (postElement.isAI && postElement.type == "video" && showVideoPlayer) {
                        VideoPlayView(
                            postElement = postElement,
                            false,
                            Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop,
                            maskAlpha = 50,
                            miniBottomPadding = 2f,
                            autoPlay = autoPlay
                        )
                    } else {
                        // A local video with a URI gets a frame taken from the file itself, since
                        // a local element has no remote image URL to load.
                        if (postElement.type == "video" && postElement.isLocalElement && postElement.localUri != null) {
                            VideoThumbnailImage(
                                videoUri = postElement.localUri!!, modifier = Modifier.matchParentSize()
                            )
                        } else {
                            DucDucImage(
                                url = thumbUri,
                                contentDescription = "image",
                                modifier = Modifier.fillMaxSize().padding(padding),
                                contentScale = ContentScale.Crop,
                                quality = 100,
                                crossfade = true
                            )
                        }
                        // The play icon is drawn over any video still, whether it came from a
                        // local file or a remote image.
                        if (postElement.type == "video") {
                            PlayIcon(
                                Modifier.matchParentSize(),
                                ratioForParent = 4
                            )
                        }
                    }
                }

                // When this item is a Post and iPostModel is a PostModel, that model feeds the
                // badge; in all other cases the separate post argument is used, which may be null.
                val displayPost = if (iPostModel is PostModel && postItemType == PostItemType.Post) iPostModel else post
                if (showBadge) {
                    // tips
                    AITipsBadge(sizeType, postElement, displayPost, function = {
                        // element click report
                        if (postItemType == PostItemType.Topic && topic != null) {
                            // Topic items report a topic click only when a topic was supplied;
                            // Post items report a post click; any other item type sends no report.
                            ReportManager.feedReporter.reportFeedTopicClick(topic=topic, "ins");
                        } else if (iPostModel != null && iPostModel is PostModel && postItemType == PostItemType.Post) {
                            ReportManager.feedReporter.reportFeedPostClick(post=iPostModel, "ins");
                        }
                    })
                }
            } else if (postElement.generatedState == "FAILED") {
                // ai img generate fail
                val desSize: Dp
                // Text and icon sizes shrink only for Xsmall tiles; every other size type shares
                // the larger values.
                val textSize: TextUnit
                val iconSize: Dp
                when (sizeType) {
                    SizeType.Xsmall -> {
                        desSize = 4.dp
                        textSize = 8.sp
                        iconSize = 20.dp
                    }
                    else -> {
                        desSize = 8.dp
                        textSize = 10.sp
                        iconSize = 32.dp
                    }
                }
                // The failure prompt is an icon above two lines: a reason line, then a line asking
                // the user to recreate.
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_generation_fail_recreate),
                        contentDescription = "AIState",
                        modifier = Modifier.size(iconSize),
                        contentScale = ContentScale.Fit
                    )
                    Spacer(Modifier.height(desSize))
                    // A fail reason of NOT_SAFE gets its own message; every other reason,
                    // including null, gets the generic one.
                    Text(
                        text = if (postElement.generateFailReason == "NOT_SAFE") stringResource(
                            R.string.ai_generation_failed_notsafe
                        ) else stringResource(
                            R.string.ai_generation_failed
                        ),
                        color = textDefaultColor.copy(alpha = 0.5f),
                        fontSize = textSize,
                        fontFamily = sourceHanMedium,
                        lineHeight = textSize,
                    )
                    Text(
                        text = stringResource(R.string.ai_recreate),
                        color = textDefaultColor.copy(alpha = 0.5f),
                        fontSize = textSize,
                        fontFamily = sourceHanMedium,
                        lineHeight = textSize,
                    )
                }
            } else {
                // Three sizes are chosen: Xsmall and Big both use a 0.7 ring fraction with
                // different text sizes, and every other size type uses 0.6.
                val progressSize: Float
                val desSize: Dp
                val textSize: TextUnit
                when (sizeType) {
                    SizeType.Xsmall -> {
                        desSize = 3.dp
                        textSize = 9.sp
                        progressSize = 0.7f
                    }
                    SizeType.Big -> {
                        desSize = 5.dp
                        textSize = 14.sp
                        progressSize = 0.7f
                    }
                    else -> {
                        desSize = 3.dp
                        textSize = 10.sp
                        progressSize = 0.6f
                    }
                }

                // Elements with a null uid show no progress at all, because the saved progress is
                // keyed by uid.
                postElement.uid?.let { itUid ->
                    // Real-time progress: start from remote process and increase locally
                    val remoteProgress = postElement.process
                    // Takes the larger of the saved local value and the server's value, so the
                    // ring never moves backward. For example, saved 40 and remote 25 start at 40,
                    // while saved 10 and remote 55 start at 55.
                    val startProgress = maxOf(TaskProgressManager.getProgress(itUid), remoteProgress)
                    // This remember has no key, so the value survives recomposition of this branch
                    // but starts again from startProgress when the branch re-enters composition.
                    var progress by remember { mutableIntStateOf(startProgress) }
                    // The ring receives both the starting value and the live counter, so it can
                    // tell the initial value apart from the simulated one.
                    CircularProgressWithText(
                        elementProgress = startProgress,
                        downloadProgress = progress,
                        width = width,
                        height = height,
                        desSize = desSize,
                        textSize = textSize,
                        progressSize = progressSize,
                        modifier = Modifier.background(textMainColor.copy(alpha = 0.6f))
                    )

                    // Without a generate type no coroutine is started, so the ring stays at
                    // startProgress until the element's state changes.
                    if (postElement.generateType?.isNotEmpty() == true) {
                        // start simulate increase progress
                        LaunchedEffect(Unit) {
                            // The simulation stops at 99 so it never shows completion. The tile
                            // leaves this branch only when generatedState becomes SUCCESS or
                            // FAILED, and leaving composition cancels this effect along with any
                            // pending delay.
                            val target = 99

                            // Simulated progress: step up to `target` over a random duration chosen by generate type
                            val decelerateTotalMs = when (postElement.generateType) {
                                "video" -> {
                                    // Video durations range from 250 to 290 seconds in 10 second
                                    // steps, and one of them is picked at random.
                                    val baseDurations = listOf(
                                        4 * 60 * 1000L + 10 * 1000L,
                                        4 * 60 * 1000L + 20 * 1000L,
                                        4 * 60 * 1000L + 30 * 1000L,
                                        4 * 60 * 1000L + 40 * 1000L,
                                        4 * 60 * 1000L + 50 * 1000L
                                    )

                                    // Select a random base duration
                                    val baseDuration = baseDurations.random()

                                    baseDuration
                                }

                                "gif" -> {
                                    // Gif durations are 3, 4 or 5 seconds.
                                    val baseDurations = listOf(3 * 1000L, 4 * 1000L, 5 * 1000L)

                                    // Select a random base duration
                                    val baseDuration = baseDurations.random()

                                    baseDuration
                                }

                                else -> {
                                    // Every other generate type uses 170 to 210 seconds.
                                    val baseDurations = listOf(
                                        2 * 60 * 1000L + 50 * 1000L,
                                        3 * 60 * 1000L,
                                        3 * 60 * 1000L + 10 * 1000L,
                                        3 * 60 * 1000L + 20 * 1000L,
                                        3 * 60 * 1000L + 30 * 1000L
                                    )
                                    // Select a random base duration
                                    baseDurations.random()
                                }
                            }

                            // The tick interval is also random, so the step size comes from
                            // integer division of the duration by the interval.
                            val stepDelay = listOf(900L, 1000L, 1100L).random()
                            // Worked example: a 3000 ms gif with a 900 ms tick gives 3 steps. A
                            // 250000 ms video with a 1000 ms tick gives 250 steps.
                            val decelerateSteps = decelerateTotalMs / stepDelay
                            // For 3 steps, 99 divided by 3 gives 33 per tick, so 0 becomes 33,
                            // then 66, then 99. For 250 steps, 99 divided by 250 truncates to 0,
                            // which is raised to 1, so a video climbs 1 per second and reaches 99
                            // from zero after about 99 ticks, well before its nominal duration.
                            val stepIncrease =
                                if (decelerateSteps > 0) max((target.toDouble() / decelerateSteps).toInt(), 1) else (target)
                                    .coerceAtLeast(1)

                            // Increase in fixed steps up to target
                            while (progress < target) {
                                // Capping with min keeps the final step from overshooting 99.
                                progress = min(progress + stepIncrease, target)
                                // Each step is saved so that another tile showing the same uid, or
                                // this one after re-entering composition, resumes from here
                                // through the maxOf above.
                                TaskProgressManager.setProgress(itUid, progress)
                                delay(stepDelay)
                            }
                            if (progress < target) {
                                delay(stepDelay / 2)
                                progress = target
                                TaskProgressManager.setProgress(itUid, progress)
                            }
                        }
                    }
                }
            }
        } else {
            // The non-AI path uses the same media choices as an AI element in state SUCCESS, but
            // has no failure or progress states.
            if (postElement.type == "gif") {
                GifImage(
                    gifUri = thumbUri,
                    imageUri = thumbState.value,
                    modifier = Modifier.fillMaxSize().padding(padding),
                    contentScale = ContentScale.Crop
                )
            } else if (postElement.type == "empty" || postElement.type == "diasble") {
                // Types "empty" and "diasble" show a fixed 32 dp placeholder icon instead of
                // loading media, and the tile background for them is white.
                Image(
                    painter = painterResource(id = R.drawable.ic_ai_materialtree_result_empty),
                    contentDescription = "Media",
                    modifier = Modifier.size(32.dp),
                    contentScale = ContentScale.Fit
                )
            } else {
                if (postElement.isAI && postElement.type == "video" && showVideoPlayer) {
                    VideoPlayView(
                        postElement = postElement,
                        false,
                        Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                        maskAlpha = 50,
                        miniBottomPadding = 2f,
                        autoPlay = autoPlay
                    )
                } else {
                    // As in the AI branch, a local video with a URI is drawn from the file, and
                    // anything else loads from thumbUri.
                    if (postElement.type == "video" && postElement.isLocalElement && postElement.localUri != null) {
                        VideoThumbnailImage(
                            videoUri = postElement.localUri!!, modifier = Modifier.matchParentSize()
                        )
                    } else {
                        // The image is cropped to fill the tile inside the given padding, and it
                        // fades in once it has loaded.
                        DucDucImage(
                            url = thumbUri,
                            contentDescription = "image",
                            modifier = Modifier.fillMaxSize().padding(padding),
                            contentScale = ContentScale.Crop,
                            quality = 100,
                            crossfade = true
                        )
                    }
                    if (postElement.type == "video") {
                        PlayIcon(
                            Modifier.matchParentSize(),
                            ratioForParent = 4
                        )
                    }
                }
            }

            // The same post selection and click reporting as the AI branch apply here, so a badge
            // tap on a non-AI element is reported the same way.
            val displayPost = if (iPostModel is PostModel && postItemType == PostItemType.Post) iPostModel else post
            if (showBadge) {
                // tips
                AITipsBadge(sizeType, postElement, displayPost, function = {
                    // element click report
                    if (postItemType == PostItemType.Topic && topic != null) {
                        ReportManager.feedReporter.reportFeedTopicClick(topic=topic, "ins");
                    } else if (iPostModel != null && iPostModel is PostModel && postItemType == PostItemType.Post) {
                        ReportManager.feedReporter.reportFeedPostClick(post=iPostModel, "ins");
                    }
                })
            }
        }
    }
}
