/*
 * Builds feed analytics payloads and hands each to sendEvent under a fixed event name, covering
 * page enter and exit, item exposure, valid reads, clicks, interactions and banner events. Every
 * reporting method fills a Builder with key–value pairs through to, calls build, then sends the
 * result. Two composables drive the timed events: autoReportPageEnterAndExit ties enter and exit
 * to lifecycle events and tab changes, while AutoValidReadTracker reports exposure at once and a
 * valid read after 3.5 seconds on screen. Post and topic helpers derive an id, object type and
 * content type, then funnel into the shared tracker or private senders.
 */
package com.synelor.ducduc.track

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.request.EventReport
import com.synelor.ducduc.network.request.MetaData
import com.synelor.ducduc.network.response.BannerModel
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.network.response.TopicModel
import com.synelor.ducduc.utils.GlobalHolder
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class FeedReporter {


    /**
     * Classifies elements by type. An empty list gives an empty string. A list whose types are all
     * image, all gif or all video gives that name. Anything else gives mix. For example, [image,
     * image] gives image, [image, video] gives mix, and a list holding only audio also gives mix.
     */
    fun List<PostElement>.getElementsType(): String {
        if (isEmpty()) return ""
        val first = get(0).type
        if (any { it.type != first }) return "mix"
        if (first == "image") {
            return "image"
        }
        if (first == "gif") {
            return "gif"
        }
        if (first == "video") {
            return "video"
        }
        return "mix"
    }

    /**
     * 自动页面进入退出上报
     * @param viewModel Any
     * @param getTabName func
     * @param pageName String
     * @param pageId String
     */
    @Composable
    fun autoReportPageEnterAndExit(
        viewModel: Any,
        getTabName: () -> String?,
        pageName: String,
        pageId: String? = null
    ) {
        val lifecycleOwner = LocalLifecycleOwner.current
        // Held with rememberSaveable, so it survives configuration changes and state restoration,
        // and a returning screen reports enter_source back instead of default.
        var hasReportedFirstEnter = rememberSaveable { mutableStateOf(false) }
        val startTime = remember {
            mutableLongStateOf(0L)
        }
        // Plain remember state, read by both the observer and the tab-change path to skip
        // feed_enter when one has already been sent since the last stop.
        var isReportFeedEnter by remember { mutableStateOf(false) }

        // Keyed on the lifecycle owner, so a new owner re-registers the observer. Adding an
        // observer to an already started lifecycle delivers ON_START to it, which sends the first
        // enter.
        DisposableEffect(lifecycleOwner) {
            val observer = LifecycleEventObserver { _, event ->

                when (event) {
                    Lifecycle.Event.ON_START -> {
                        startTime.longValue = System.currentTimeMillis()
                        // While getTabName returns null, no enter is sent and the first-enter flag
                        // stays false.
                        getTabName()?.let { curTab ->
                            val enterSource = if (!hasReportedFirstEnter.value) "default" else "back"
                            if (!isReportFeedEnter) {
                                reportFeedEnter(enterSource, pageName, pageId, curTab)
                                isReportFeedEnter = true
                            }
                            if (!hasReportedFirstEnter.value) {
                                hasReportedFirstEnter.value = true
                            }
                        }

                    }

                    Lifecycle.Event.ON_STOP -> {
                        // Time since the latest ON_START. For example, a start at 10000 ms and a
                        // stop at 14500 ms gives a stay of 4500 ms.
                        val duration = System.currentTimeMillis() - startTime.longValue
                        reportFeedExit(
                            duration,
                            getTabName()
                        )
                        // Cleared so the next ON_START, or a tab change while started, can send a
                        // fresh enter.
                        isReportFeedEnter = false
                    }

                    else -> {}
                }
            }
            lifecycleOwner.lifecycle.addObserver(observer)
            onDispose {
                lifecycleOwner.lifecycle.removeObserver(observer)
            }
        }


        // 监听真实 Tab 变化事件
        LaunchedEffect(Unit) {
            // snapshotFlow re-evaluates getTabName when Compose state read inside it changes and
            // emits only values that differ from the last one. collectLatest cancels an unfinished
            // handler when a newer value arrives.
            snapshotFlow { getTabName() }
                .collectLatest { newValue ->
                    newValue?.let { curTab ->
                        // 检查当前 Composable 是否处于活动状态
                        if (lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                            // As on start, the source is default until the first enter with a
                            // non-null tab has been reported, and back afterwards.
                            val enterSource = if (!hasReportedFirstEnter.value) "default" else "back"
                            if (!isReportFeedEnter){
                                reportFeedEnter(enterSource, pageName, pageId, curTab)
                            }
                            if (!hasReportedFirstEnter.value) {
                                hasReportedFirstEnter.value = true
                            }
                        }

                    }
                }
        }
    }


    /**
     * Feed 页面进入上报
     * @param enterSource String  进入来源   default-默认进入 ，back-再次进入
     * @param pageName String
     * @param pageId String
     */
    fun reportFeedEnter(
        enterSource: String,
        pageName: String,
        pageId: String? = null,
        tabName: String? = null
    ) {
        // Each call to to adds one key, and build produces the payload passed to sendEvent. A null
        // pageId or tabName is handed to the builder as is.
        val data = Builder().run {
            to("enter_source", enterSource)
            to("tab_name", tabName)
            to("page_name", pageName)
            to("pageid", pageId)
            build()
        }
        sendEvent("feed_enter", data)
    }


    /**
     * 上报 Feed 信息曝光
     * @param position Int
     * @param post PostModel
     */
    @Composable
    fun reportFeedPostExpose(position: Int, post: PostModel,visible: Boolean = true) {
        // Null elements give an empty content type, and a post without a circle gives an empty
        // circle id.
        val contentId = post.uid
        val objType = "post"
        val contentType = post.elements?.getElementsType() ?: ""
        val circleId = post.circle?.uid ?: ""
        AutoValidReadTracker(contentId, objType, contentType, position, circleId,visible)
    }

    /**
     * 上报 Feed 信息曝光
     * @param position Int
     * @param topic TopicModel
     */
    @Composable
    fun reportFeedTopicExpose(position: Int, topic: TopicModel,visible: Boolean = true) {
        val contentId = topic.uid
        val objType = "topic"
        val contentType = topic.elements?.getElementsType() ?: ""
        // Topics carry no circle, so circleId is null.
        AutoValidReadTracker(contentId, objType, contentType, position,null,visible)
    }

    /**
     * 自动曝光及有效阅读时长上报
     * @param contentId String
     * @param contentObjectType String
     * @param contentType String   image 纯图，gif 纯gif，video 纯视频  mix多种类型混合
     * @param position Int
     * @param circleId String
     */
    @Composable
    fun AutoValidReadTracker(
        contentId: String,
        contentObjectType: String,
        contentType: String,
        position: Int,
        circleId: String? = null,
        visible: Boolean = true,
    ) {
        val coroutineScope = rememberCoroutineScope()
        // Keyed on contentId and visible, so exposure is sent again when either key changes while
        // the item is visible. A change in position alone does not restart the effect.
        DisposableEffect(contentId, visible) {
            // An invisible item sends nothing. It still returns an empty disposal because the
            // DisposableEffect block must end with onDispose.
            if (!visible ){
                onDispose {  }
            }else {
                // 上报 Feed 曝光
                ReportManager.feedReporter.reportFeedExpose(
                    contentId,
                    contentObjectType,
                    contentType,
                    position,
                    circleId
                )
                // Runs in the composition's scope. If the item leaves composition, turns invisible
                // or changes id within 3500 ms, the job is cancelled on disposal. An item seen for
                // 2 seconds therefore sends only feed_expose, while one seen for 4 seconds also
                // sends feed_view and the stay event.
                val job = coroutineScope.launch{
                    delay(3500L)
                    // 上报有效阅读
                    reportFeedView(contentId, contentObjectType)
                    // 三点透传
                    GlobalHolder.sharedViewModel().reportEvent("recommend",
                        EventReport("stay", "rec", System.currentTimeMillis(), MetaData(uid = contentId))
                    )

                }
                onDispose {
                    job.cancel()
                }
            }
        }
    }

    /**
     * Feed 信息曝光上报
     * @param contentId String
     * @param contentObjectType String
     * @param contentType String    image 纯图，gif 纯gif，video 纯视频  mix多种类型混合
     * @param position Int
     * @param circleId String
     */
    fun reportFeedExpose(
        contentId: String,
        contentObjectType: String,
        contentType: String,
        position: Int,
        circleId: String? = null
    ) {
        // position is added as an Int rather than a string, and circleId may be null or empty.
        val data = Builder().run {
            to("content_id", contentId)
            to("content_object_type", contentObjectType)
            to("content_type", contentType)
            to("position", position)
            to("circle_id", circleId)
            build()
        }
        sendEvent("feed_expose", data)
    }


    /**
     * Feed 信息有效阅读上报
     * @param contentId String
     * @param contentObjectType String
     */
    fun reportFeedView(contentId: String, contentObjectType: String) {
        // Called from the tracker's delayed job once an item has stayed visible and composed for
        // 3500 ms.
        val data = Builder().run {
            to("content_id", contentId)
            to("content_object_type", contentObjectType)
            build()
        }
        sendEvent("feed_view", data)
    }


    /**
     * 上报 Feed 文章点击
     * @param post PostModel
     * @param interactType String
     */
    fun reportFeedPostClick(post: PostModel, interactType: String) {
        // Posts report their uid with the fixed object type post. The interactType argument
        // becomes the click area.
        reportFeedClick(post.uid, "post", interactType)
    }


    /**
     * 上报 Feed Topic 点击
     * @param topic TopicModel
     * @param interactType String
     */
    fun reportFeedTopicClick(topic: TopicModel, interactType: String) {
        reportFeedClick(topic.uid, "topic", interactType)
    }

    /**
     * Feed 信息点击上报
     * @param contentId String
     * @param contentObjectType String
     * @param clickArea String
     */
    private fun reportFeedClick(contentId: String, contentObjectType: String, clickArea: String) {
        // The interactType from the public click helpers is sent under the key clickArea.
        val data = Builder().run {
            to("content_id", contentId)
            to("content_object_type", contentObjectType)
            to("clickArea", clickArea)
            build()
        }
        sendEvent("feed_click", data)
    }

    /**
     * 上报 Feed Post交互事件
     * @param post PostModel
     * @param interactType String
     */
    fun reportFeedPostInteract(post: PostModel, interactType: String) {
        // Same pattern as the click helpers: the uid plus a fixed object type, forwarded to the
        // shared private sender.
        reportFeedInteract(post.uid, "post", interactType)

    }


    /**
     * 上报 Feed Topic交互事件
     * @param topic TopicModel
     * @param interactType String
     */
    fun reportFeedTopicInteract(topic: TopicModel, interactType: String) {
        reportFeedInteract(topic.uid, "topic", interactType)
    }

    /**
     * Feed 信息交互上报
     * @param contentId String
     * @param contentObjectType String
     * @param interactType String
     */
    private fun reportFeedInteract(
        contentId: String,
        contentObjectType: String,
        interactType: String
    ) {
        // Posts and topics share one feed_interact payload and differ only in content_object_type.
        val data = Builder().run {
            to("content_id", contentId)
            to("content_object_type", contentObjectType)
            to("interact_type", interactType)
            build()
        }
        sendEvent("feed_interact", data)
    }


    /**
     * 上报 Feed 页面退出
     * @param stayDuration Long
     * @param tabName String
     * @param pageId String  页面上下文 id
     */
    fun reportFeedExit(stayDuration: Long, tabName: String?, pageId: String? = null) {
        // The lifecycle observer passes no pageId, so exits reported there carry a null
        // exit_pageid.
        val data = Builder().run {
            to("stay_duration", stayDuration)
            to("exit_tab_name", tabName)
            to("exit_pageid", pageId)
            build()
        }
        sendEvent("feed_exit", data)
    }

    /**
     * 上报 Feed Banner曝光
     * @param banner BannerModel
     */
    fun reportFeedBannerExpose(banner: BannerModel) {
        // Only the banner uid is sent with an impression.
        val data = Builder().run {
            to("banner_id", banner.uid)
            build()
        }
        sendEvent("banner_impression", data)
    }

    /**
     * 上报 Feed Banner点击
     * @param banner BannerModel
     */
    fun reportFeedBannerClick(banner: BannerModel) {
        // The jump type and target id come from the BannerModel, so a click records where the
        // banner leads as well as which banner it was.
        val data = Builder().run {
            to("banner_id", banner.uid)
            to("jump_target_type", banner.jumpType)
            to("jump_target_id", banner.getJumpTargetId())
            build()
        }
        sendEvent("banner_click", data)
    }
}
