/*
 * Shows a guide bubble over the post-creation screen once the user has stayed for a configured
 * delay and images in the publish list still have a running task. Three effects share the showTips
 * flag: a one-shot timer sets isStayTimeEnough, an effect keyed on the image list and that flag
 * turns the bubble on or off, and a countdown hides it after the configured number of seconds. A
 * tap outside the bubble also clears the flag. Nothing is composed while appConfig is null.
 */
package com.synelor.ducduc.ui.screens.publish.tips

import android.util.Log

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel

import com.synelor.ducduc.ui.LocalStatusBarHeight
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.screens.publish.PublishPostManager
import com.synelor.ducduc.utils.MediaLoader

import kotlinx.coroutines.delay

// 创建帖子相关的气泡提示
@Composable
fun PublishPostCreationBubbleTips(model: SharedViewModel = hiltViewModel()
) {
    Log.e("PublishPostBubbleTips","appConfig ${model.appConfig}")
    // With no config this returns before any state or effect is created, so none of the timers
    // below run.
    val appConfig = model.appConfig ?: return
    var showTips by remember { mutableStateOf(false) }
    var isStayTimeEnough by remember { mutableStateOf(false) }

    // Keyed on Unit, so it runs once per entry into composition; setting the flag changes a key of
    // the effect further down and makes it re-check the image list.
    LaunchedEffect(Unit) {
        delay(appConfig.getPostBubbleDelayTimeMillis())
        isStayTimeEnough = true
        Log.e("PublishPostBubbleTips", "is 5s passed，isStayTimeEnough = true")
    }

    // Restarts on every change of showTips; when it becomes true it waits one second per
    // configured count, so a value of 100 hides the bubble after about 100 seconds. An earlier
    // dismissal cancels the wait, and a count of zero hides it at once.
    LaunchedEffect(showTips) {
        if (!showTips)  return@LaunchedEffect

        repeat(appConfig.getPostBubbleMaxShowTimeSecond()) {
            delay(1_000)
        }
        showTips = false
        Log.e("PublishPostBubbleTips", "is showed 100s，showGuide = false")
    }
    // Used as an effect key, so the check below reruns when this value changes by equality.
    val currentPublishImageList =  model.publishCache.currentPublishImageList

    LaunchedEffect(currentPublishImageList, isStayTimeEnough) {
        Log.e("PublishPostBubbleTips", "currentPublishImageList or isStayTimeEnough is changed")
        val imageList = model.publishCache.currentPublishImageList
        if (isStayTimeEnough && !imageList.isNullOrEmpty()) {
            Log.e("PublishPostBubbleTips", "isStayTimeEnough && imageList is not empty")
            val hasRunningTask = PublishPostManager.hasRunningTaskInPublishImageList()
            Log.e("PublishPostBubbleTips", "hasRunningTask: $hasRunningTask")
            // The running-task state is sampled only when a key changes, not polled, so the bubble
            // stays until the countdown or a tap hides it.
            showTips = hasRunningTask
        } else {
            showTips = false
            Log.e("PublishPostBubbleTips", "isStayTimeEnough: $isStayTimeEnough imageList.isNullOrEmpty:${imageList.isNullOrEmpty()} showGuide = false")
        }


    }


    if (showTips) {
        // The almost transparent full-screen layer catches taps anywhere while adding no visible
        // tint.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.01f))
                .pointerInput(Unit) {
                    detectTapGestures {
                        showTips = false
                        Log.e("PublishPostBubbleTips", "bubble clicked, showGuide = false")
                    }
                },
            contentAlignment = Alignment.TopStart
        ) {
            val statusBarHeight = LocalStatusBarHeight.current

            // The no-op clickable without indication consumes taps on the bubble itself, so they
            // do not reach the parent tap detector and do not dismiss it.
            Column(
                modifier = Modifier
                    .wrapContentHeight()
                    .padding(
                        start = 12.dp,
                        top = statusBarHeight + 45.dp
                    )
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = { }
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // 添加气泡背景图片

                var size by remember { mutableStateOf(Size.Zero) }
                val bubbleImage = MediaLoader.formatImageUrl(appConfig.publishGuideBubbleImageLight ?: "")
                DucDucImage(
                    bubbleImage, "发布引导气泡",

                    modifier = Modifier
                        .width(250.dp)
                        .onSizeChanged {
                            // Only the first non-zero measurement is kept; until then the fixed
                            // fallback ratio applies, giving roughly 66 dp of height at the 250 dp
                            // width.
                            if (size == Size.Zero && it.width > 0 && it.height > 0) {
                                size = Size(it.width.toFloat(), it.height.toFloat())
                            }
                        }
                        .aspectRatio(
                            if (size != Size.Zero)
                                size.width / size.height

                            else 3.7894738f),

                    contentScale = ContentScale.Fit,
                    crossfade = true
                )
            }
        }
    }
}
