package com.synelor.ducduc

import android.content.Context
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeUp
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.synelor.ducduc.ui.MainActivity
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.Backend
import stubs.backend.Post
import stubs.backend.Seed

/**
 * Jobs 6-17 (issue 14): feeds and posts, run from MainActivity against the stub backend.
 * A tall screen keeps a feed card's social bar above the bottom tabs. Effects run on a standard test
 * dispatcher: the default unconfined one resumes `withContext(IO)` callers on the IO thread, where
 * navigation refuses to run (on a device they resume on the main thread).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1000dp")
class PostJobsTest {
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val compose = createEmptyComposeRule(StandardTestDispatcher())

    @Before
    fun server() {
        StubServer.start()
        StubServer.loginAs("u1")
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("PrivateEnable", Context.MODE_PRIVATE)
            .edit().putBoolean("Enable", true).commit()
    }

    private fun has(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = try { compose.waitUntil(20_000) { has(text) } } catch (e: Throwable) { dump(text); throw e }
    private fun dump(tag: String) = println("DUMP $tag:\n" + compose.onAllNodes(androidx.compose.ui.test.isRoot()).let { r -> (0 until r.fetchSemanticsNodes().size).joinToString("\n==ROOT==\n") { r[it].printToString(100).lines().filter { l -> "Text =" in l || "ContentDescription" in l }.joinToString("\n") } })
    private fun post(text: String): Post = synchronized(Backend.store) { Backend.store.posts.values.first { it.text == text } }
    /** Lets the app's coroutines resume after a server answer (the test clock drives them). */
    private fun settle() { compose.mainClock.advanceTimeBy(1000); compose.waitForIdle() }
    /** Runs [block] on the home feed; afterwards lets the closed activity's recomposer finish on the test clock. */
    private fun launchHome(block: () -> Unit) {
        ActivityScenario.launch(MainActivity::class.java).use { waitFor("雪人和围巾"); block() }
        compose.waitForIdle()
    }

    /** Home → 最新 tab → the card of [text] → its detail page. */
    private fun openFromNewest(text: String) {
        compose.onNodeWithText("最新").performClick()
        waitFor(text)
        compose.onAllNodesWithText(text, useUnmergedTree = true)[0].performClick()
        waitFor("全部评论")
    }

    @Test
    fun job6_feedTabsRefreshAndLoadMore() = launchHome {
        compose.onNodeWithText("最新").performClick()
        waitFor("新年快乐")
        synchronized(Backend.store) { Seed.newPost(Backend.store, "u2", "ImageText", "刚刚画好的彩虹", "fresh") }
        compose.onRoot().performTouchInput { swipeDown(startY = centerY - 200, endY = bottom) }
        waitFor("刚刚画好的彩虹")
        // The oldest seeded posts are on the second page, loaded when the list reaches its end.
        compose.waitUntil(20_000) { compose.onRoot().performTouchInput { swipeUp(startY = centerY + 200, endY = centerY - 200) }; has("今天的哈基米也很可爱") }
    }

    @Test
    fun job9_openPostDetailShowsItsComments() = launchHome {
        openFromNewest("新年快乐")
        listOf("好可爱！", "想要同款", "画得真好").forEach { waitFor(it) }
        assertTrue(post("新年快乐").clicks > 0)
    }

    @Test
    fun job10_commentAndLikeAComment() = launchHome {
        openFromNewest("新年快乐")
        // The send button shows only once there is text (or a picture): an empty comment can't be sent.
        assertTrue(compose.onAllNodes(hasContentDescription("send")).fetchSemanticsNodes().isEmpty())
        compose.onNode(hasSetTextAction()).performTextInput("我也想画一张")
        compose.onNodeWithContentDescription("send").performClick()
        compose.waitUntil(20_000) { synchronized(Backend.store) { Backend.store.commentsOf(post("新年快乐").uid, null).any { it.text == "我也想画一张" && it.authorId == "u1" } } }
        waitFor("我也想画一张")
        compose.onAllNodes(hasText("0") and hasAnyAncestor(hasText("好可爱！")))[0].performClick() // like, comment, share
        compose.waitUntil(20_000) { "u1" in post("好可爱！").likes["Like"].orEmpty() }
    }

    @Test
    fun job12_likeAndUnlikeFromTheFeed() = launchHome {
        val likeCount = { n: String -> hasText(n) and hasAnyAncestor(hasText("雪人和围巾", substring = true)) }
        compose.onNode(likeCount("2")).performClick()
        compose.waitUntil(20_000) { "u1" in post("雪人和围巾").likes["Like"].orEmpty() }
        compose.onNode(likeCount("3")).performClick()
        compose.waitUntil(20_000) { "u1" !in post("雪人和围巾").likes["Like"].orEmpty() }
        compose.onNode(likeCount("2")).assertExists()
    }

    @Test
    fun job13_collectAndUncollectInPostDetail() = launchHome {
        openFromNewest("新年快乐")
        compose.onNodeWithContentDescription("收藏").performClick()
        compose.waitUntil(20_000) { "u1" in post("新年快乐").collects }
        settle()
        compose.onNodeWithContentDescription("收藏").performClick()
        compose.waitUntil(20_000) { "u1" !in post("新年快乐").collects }
    }

    private fun openShareSheet(text: String) {
        openFromNewest(text)
        compose.onNodeWithContentDescription("分享").performClick()
        waitFor("复制文字")
    }

    @Test
    fun job15_copyPostText() = launchHome {
        openShareSheet("新年快乐")
        compose.onNodeWithText("复制文字").performClick()
        val clipboard = ApplicationProvider.getApplicationContext<Context>().getSystemService(android.content.ClipboardManager::class.java)!!
        compose.waitUntil(20_000) { clipboard.primaryClip?.getItemAt(0)?.text == "新年快乐" }
    }

    @Test
    @Config(qualifiers = "w400dp-h2400dp")
    fun job17_deleteOwnPost() = launchHome {
        openShareSheet("鸭鸭出门买菜")
        // Own content: delete is offered, report and block are not.
        assertFalse(has("举报") || has("拉黑"))
        compose.onNodeWithText("删除作品").performClick()
        compose.waitUntil(20_000) { post("鸭鸭出门买菜").status == "deleted" }
    }

    @Test
    fun job16_reportPostAndBlockAuthor() = launchHome {
        openShareSheet("新年快乐")
        // Someone else's post: report and block are offered, delete is not.
        assertFalse(has("删除作品"))
        compose.onNodeWithText("举报").performClick()
        compose.waitUntil(20_000) { synchronized(Backend.store) { Backend.store.events.any { it.containsKey("tip_off") } } }
        compose.onNodeWithText("拉黑").performClick()
        compose.waitUntil(20_000) { synchronized(Backend.store) { "u4" in Backend.store.users.getValue("u1").blocked } }
    }
}
