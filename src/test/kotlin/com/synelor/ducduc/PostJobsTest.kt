package com.synelor.ducduc

import android.content.Context
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeUp
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.synelor.ducduc.cache.GlobalCacheManager
import com.synelor.ducduc.ui.MainActivity
import com.synelor.ducduc.ui.screens.post.detail.PostDetailViewModel
import com.synelor.ducduc.utils.GlobalHolder
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import stubs.backend.Backend
import stubs.backend.Post
import stubs.backend.Seed

/**
 * Feeds and posts, run from MainActivity against the stub backend.
 * A tall screen keeps a feed card's social bar above the bottom tabs. Effects run on a standard test
 * dispatcher: the default unconfined one resumes `withContext(IO)` callers on the IO thread, where
 * navigation refuses to run (on a device they resume on the main thread).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1000dp")
class PostJobsTest : JobTest() {
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    override val compose = createEmptyComposeRule(StandardTestDispatcher())

    @Before
    fun server() {
        StubServer.start()
        StubServer.loginAs("u1")
        givePrivacyConsent()
    }

    private fun post(text: String): Post = synchronized(Backend.store) { Backend.store.posts.values.first { it.text == text } }
    /** Runs [block] on the home feed; afterwards lets the closed activity's recomposer finish on the test clock. */
    private fun launchHome(block: ActivityScenario<MainActivity>.() -> Unit) {
        try {
            ActivityScenario.launch(MainActivity::class.java).use { waitFor("雪人和围巾"); it.block() }
        } finally {
            compose.waitForIdle()
        }
    }

    /** Home → 最新 tab → the card of [text] → its detail page. */
    private fun openFromNewest(text: String) {
        compose.onNodeWithText("最新").performClick()
        waitFor(text)
        compose.onAllNodesWithText(text, useUnmergedTree = true)[0].performClick()
        waitFor("全部评论")
    }

    @Test
    fun feedTabsRefreshAndLoadMore() = launchHome {
        compose.onNodeWithText("最新").performClick()
        waitFor("新年快乐")
        synchronized(Backend.store) { Seed.newPost(Backend.store, "u2", "ImageText", "刚刚画好的彩虹", "fresh") }
        compose.onRoot().performTouchInput { swipeDown(startY = centerY - 200, endY = bottom) }
        waitFor("刚刚画好的彩虹")
        // The oldest seeded posts are on the second page, loaded when the list reaches its end.
        compose.waitUntil(WAIT_MS) { compose.onRoot().performTouchInput { swipeUp(startY = centerY + 200, endY = centerY - 200) }; has("今天的哈基米也很可爱") }
    }

    /** [text] is on screen (a neighbouring pager page keeps its cards composed but off screen). */
    private fun shown(text: String) = compose.onAllNodesWithText(text).let { n -> (0 until n.fetchSemanticsNodes().size).any { n[it].isDisplayed() } }

    /** The feed tab [label] shows [own]'s posts on screen and no other post. */
    private fun feedTabShows(label: String, own: (Post) -> Boolean) {
        val (mine, others) = synchronized(Backend.store) { Backend.store.posts.values.filter { !it.isComment }.partition(own) }
        compose.onAllNodesWithText(label)[0].performClick()
        // once the pager has settled on the tab
        compose.waitUntil(WAIT_MS) { mine.any { shown(it.text.orEmpty()) } && others.none { shown(it.text.orEmpty()) } }
    }

    @Test
    fun circleAndTopicFeedTabs() = launchHome {
        feedTabShows("萌宠日常") { it.circleId == "c3" }
        feedTabShows("像素风挑战") { it.topicId == "t3" }
    }

    @Test
    fun openTheTopicBannerOnTheRecommendFeed() = launchHome {
        compose.onNodeWithText("推荐").performClick()
        compose.waitUntil(WAIT_MS) { compose.onAllNodesWithContentDescription("像素风挑战").fetchSemanticsNodes().isNotEmpty() }
        // The carousel's second slide opens a topic. The carousel autoplays, and here a pointer tap on the slide
        // never reached it, so the tap is sent as the slide's click action.
        compose.onNode(hasScrollToIndexAction() and hasAnyChild(hasContentDescription("像素风挑战"))).performScrollToIndex(1)
        compose.onNodeWithContentDescription("像素风挑战").performSemanticsAction(SemanticsActions.OnClick)
        waitFor("用像素画出你的家乡", substring = true)
    }

    @Test
    fun openPostDetailShowsItsComments() = launchHome {
        synchronized(Backend.store) { post("新年快乐").templateId = "tp1" }
        openFromNewest("新年快乐")
        listOf("好可爱！", "想要同款", "画得真好").forEach { waitFor(it) }
        waitFor("社区公约：友善评论，一起创作") // the operations' notice for post pages, under the post
        assertTrue(post("新年快乐").clicks > 0)
        // A swipe pages to a related post (here one of the same template) and its comments.
        compose.waitUntil(WAIT_MS) { compose.onRoot().performTouchInput { swipeLeft() }; compose.waitForIdle(); has("雪人和围巾") && !has("好可爱！") }
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp") // the post and its comments run past the screen
    fun aCardsCommentButtonOpensThePostScrolledToItsComments() = launchHome {
        synchronized(Backend.store) { post("新年快乐").circleId = "c1" } // its card in 哈基米圈 counts its three comments
        compose.onAllNodesWithText("社区")[0].performClick()
        waitFor("哈基米圈"); compose.onAllNodesWithText("哈基米圈")[0].performClick()
        waitFor("哈基米们的聚集地")
        waitFor("3")
        compose.onAllNodesWithText("3")[0].performClick()
        waitFor("全部评论")
        // the post's list has moved down to its comments (the circle's list behind stays at its top)
        val lists = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
        compose.waitUntil(WAIT_MS) { lists.fetchSemanticsNodes().any { it.config[SemanticsProperties.VerticalScrollAxisRange].value() > 0f } }
    }

    @Test
    fun commentAndLikeAComment() = launchHome {
        openFromNewest("新年快乐")
        waitFor("好可爱！") // the comments' first load is back: a later answer would replace the comment sent meanwhile
        // The send button shows only once there is text (or a picture): an empty comment can't be sent.
        assertTrue(compose.onAllNodes(hasContentDescription("send")).fetchSemanticsNodes().isEmpty())
        compose.onNode(hasSetTextAction()).performTextInput("我也想画一张")
        compose.onNodeWithContentDescription("send").performClick()
        compose.waitUntil(WAIT_MS) { synchronized(Backend.store) { Backend.store.commentsOf(post("新年快乐").uid, null).any { it.text == "我也想画一张" && it.authorId == "u1" } } }
        waitFor("我也想画一张")
        // like, comment, share; the like and the long press below go as the nodes' actions, as the list can still
        // move under a pointer gesture (both pointer gestures failed under a full 2-core run)
        compose.onAllNodes(hasText("0") and hasAnyAncestor(hasText("好可爱！")))[0].performSemanticsAction(SemanticsActions.OnClick)
        compose.waitUntil(WAIT_MS) { "u1" in post("好可爱！").likes["Like"].orEmpty() }
        // Own comment: a long press offers 删除, which takes it off the page
        compose.onAllNodesWithText("我也想画一张")[0].performSemanticsAction(SemanticsActions.OnLongClick)
        waitFor("删除")
        compose.onNodeWithText("删除").performClick()
        until { ShadowToast.getTextOfLatestToast() == "删除成功" && !has("我也想画一张") }
    }

    @Test
    fun gififyAPostFromTheMagicInputBar() = launchHome {
        val sendShown = { compose.onAllNodes(hasContentDescription("send")).fetchSemanticsNodes().isNotEmpty() }
        val generate = {
            compose.onNodeWithContentDescription("AIimage").performClick()
            waitFor("立即生成")
            compose.onNodeWithText("立即生成").performClick()
            until { GlobalCacheManager.postDetailPreviewItems.singleOrNull()?.generatedState == "SUCCESS" } // its preview, in the comment bar
        }
        openFromNewest("雪人和围巾")
        generate()
        onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // That preview stays with its post: another post's comment bar has nothing to send
        openFromNewest("新年快乐")
        assertFalse(sendShown())
        generate()
        val task = synchronized(Backend.store) { Backend.store.tasks.values.first { it.userId == "u1" && it.input["entry_point_post_id"] == post("新年快乐").uid } }
        // The generated picture goes out with the reply
        compose.onNodeWithContentDescription("send").performClick()
        until { synchronized(Backend.store) { Backend.store.commentsOf(post("新年快乐").uid, null).any { it.authorId == "u1" && it.cover == task.result } } }
    }

    @Test
    fun likeAndUnlikeFromTheFeed() = launchHome {
        val likeCount = { n: String -> hasText(n) and hasAnyAncestor(hasText("雪人和围巾", substring = true)) }
        val shows = { n: String -> compose.onAllNodes(likeCount(n)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(likeCount("2")).performClick()
        compose.waitUntil(WAIT_MS) { "u1" in post("雪人和围巾").likes["Like"].orEmpty() }
        compose.waitUntil(WAIT_MS) { shows("3") } // the card counts the like once the app has the answer
        compose.onNode(likeCount("3")).performClick()
        compose.waitUntil(WAIT_MS) { "u1" !in post("雪人和围巾").likes["Like"].orEmpty() }
        compose.waitUntil(WAIT_MS) { shows("2") }
    }

    @Test
    fun collectAndUncollectInPostDetail() = launchHome {
        openFromNewest("新年快乐")
        compose.onNodeWithContentDescription("收藏").performClick()
        until { "u1" in post("新年快乐").collects }
        // the icon's state changes once the app has the server's answer; the second tap must see it
        val detail = ViewModelProvider(GlobalHolder.sharedNavController().currentBackStackEntry!!)[PostDetailViewModel::class.java]
        until { detail.currentPost?.state?.collected == true }
        compose.waitForIdle()
        compose.onNodeWithContentDescription("收藏").performClick()
        until { "u1" !in post("新年快乐").collects }
    }

    private fun openShareSheet(text: String) {
        openFromNewest(text)
        compose.onNodeWithContentDescription("分享").performClick()
        waitFor("复制文字")
    }

    @Test
    fun copyPostText() = launchHome {
        openShareSheet("新年快乐")
        compose.onNodeWithText("复制文字").performClick()
        val clipboard = ApplicationProvider.getApplicationContext<Context>().getSystemService(android.content.ClipboardManager::class.java)!!
        compose.waitUntil(WAIT_MS) { clipboard.primaryClip?.getItemAt(0)?.text == "新年快乐" }
    }

    @Test
    fun sensitiveCommentIsRefused() = launchHome {
        openFromNewest("新年快乐")
        compose.onNode(hasSetTextAction()).performTextInput("这里有赌博网站")
        compose.onNodeWithContentDescription("send").performClick()
        // The review answers 451; the repository's sensitive-content toast is replaced in the same frame by the bar's own.
        until { ShadowToast.getTextOfLatestToast() == "发送失败" }
        assertFalse(synchronized(Backend.store) { Backend.store.posts.values.any { it.text == "这里有赌博网站" } })
    }

    @Test
    @Config(instrumentedPackages = ["com.tencent.mm.opensdk"]) // the WeChat SDK's classes ship without stack maps
    fun shareAPostToWechat() = launchHome {
        openShareSheet("新年快乐")
        compose.onNodeWithText("微信").performClick()
        // No WeChat app here: the share is reported for its channel and counted, and the SDK's refusal shows as a toast.
        until { ShadowToast.getTextOfLatestToast() == "分享失败" && post("新年快乐").shares == 1 }
        assertTrue(ShadowLog.getLogsForTag("ReportManager").any { "share_post" in it.msg && "\"wechat\"" in it.msg })
    }

    @Test
    @Config(qualifiers = "w400dp-h2400dp")
    fun deleteOwnPost() = launchHome {
        openShareSheet("鸭鸭出门买菜")
        // Own content: delete is offered, report and block are not.
        assertFalse(has("举报") || has("拉黑"))
        compose.onNodeWithText("删除作品").performClick()
        compose.waitUntil(WAIT_MS) { post("鸭鸭出门买菜").status == "deleted" }
    }

    @Test
    fun reportPostAndBlockAuthor() = launchHome {
        openShareSheet("新年快乐")
        // Someone else's post: report and block are offered, delete is not.
        assertFalse(has("删除作品"))
        compose.onNodeWithText("举报").performClick()
        compose.waitUntil(WAIT_MS) { synchronized(Backend.store) { Backend.store.events.any { it.containsKey("tip_off") } } }
        compose.onNodeWithText("拉黑").performClick()
        compose.waitUntil(WAIT_MS) { synchronized(Backend.store) { "u4" in Backend.store.users.getValue("u1").blocked } }
    }
}
