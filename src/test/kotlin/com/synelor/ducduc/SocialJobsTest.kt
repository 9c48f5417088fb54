package com.synelor.ducduc

import android.Manifest
import android.app.Application
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.DefaultTaskExecutor
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher.Companion.keyNotDefined
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.synelor.ducduc.ui.MainActivity
import com.synelor.ducduc.ui.dialog.DialogHelper
import com.synelor.ducduc.utils.GlobalHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubs.backend.Backend
import stubs.backend.Seed
import stubs.backend.Store

/**
 * People, circles, topics and search, run from MainActivity against the stub
 * backend, plus the rules they rest on. A taller screen than Robolectric's default keeps the profile tabs in view.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h780dp")
class SocialJobsTest : JobTest() {
    // effects resume on the main thread as on a device (a review message's tap navigates after fetching its topic)
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    override val compose = createEmptyComposeRule(MainThreadEffects())

    @Before
    fun server() {
        StubServer.start()
        StubServer.loginAs("u1")
        givePrivacyConsent()
    }

    /** Taps the first node showing [text] that lies on the screen. */
    private fun click(text: String) {
        val nodes = compose.onAllNodesWithText(text, useUnmergedTree = true)
        val height = compose.onAllNodes(isRoot())[0].fetchSemanticsNode().size.height
        val i = nodes.fetchSemanticsNodes().indexOfFirst { !it.boundsInRoot.isEmpty && it.boundsInRoot.top >= 0 && it.boundsInRoot.bottom <= height }
        nodes[maxOf(i, 0)].performClick()
    }
    private val store get() = Backend.store

    private fun launch(block: () -> Unit) = ActivityScenario.launch(MainActivity::class.java).use { block() }

    /** From the home page's search icon to the search screen. */
    private fun openSearch() {
        compose.waitUntil(WAIT_MS) { compose.onAllNodesWithContentDescription("search").fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithContentDescription("search")[0].performClick()
        waitFor("热梗榜")
    }

    private fun search(query: String) {
        compose.onNode(hasSetTextAction()).performTextInput(query)
        compose.onNode(hasSetTextAction()).performImeAction()
    }

    /** The bottom [tab]'s page, showing [ready], once the home page has faded out (a tap meanwhile may land on it). */
    private fun openTab(tab: String, ready: String) {
        waitFor(tab); click(tab); waitFor(ready)
        compose.waitUntil(WAIT_MS) { !has("推荐") }
    }

    /** From the bottom [tab] (once [ready] shows) into [entry]'s page showing [title] and [item], then [toggle] off, [confirm]ed, until [done]. */
    private fun openAndUndo(tab: String, ready: String, entry: String, title: String, item: String, toggle: String, confirm: String, done: () -> Boolean) {
        openTab(tab, ready)
        click(entry)
        waitFor(title)
        waitFor(item)
        click(toggle)
        waitFor(confirm); click(confirm)
        until(done)
    }

    /**
     * Taps an editor's "确定"; the editor pops itself when the server answers. ui-test runs that coroutine on
     * OkHttp's thread (its effect dispatcher is unconfined), where the app would be on the main thread.
     */
    private fun confirmThenLeave(check: () -> Unit) {
        ArchTaskExecutor.getInstance().setDelegate(object : DefaultTaskExecutor() { override fun isMainThread() = true })
        try {
            click("确定")
            check()
        } finally {
            ArchTaskExecutor.getInstance().setDelegate(null)
        }
    }

    @Test
    fun searchFindsCirclesAndUsersAndKeepsHistory() = launch {
        openSearch()
        search("像素")
        waitFor("像素艺术")
        Backend.state { click("话题"); click("用户") } // on to 用户 while the topics still load
        click("话题")
        waitFor("像素风挑战")
        assertEquals(1, compose.onAllNodesWithText("像素风挑战").fetchSemanticsNodes().size) // the server holds it once
        click("用户")
        waitFor("像素兔")
        compose.onAllNodesWithContentDescription("clear", useUnmergedTree = true)[0].performClick()
        waitFor("像素") // the query now stands in the history
        assertTrue(has("热梗榜"))
    }

    @Test
    fun communitySquareShowsCirclesByTab() = launch {
        openTab("社区", "哈基米圈")
        click("艺术")
        waitFor("像素艺术")
        assertTrue(has("AI 魔法屋"))
    }

    @Test
    fun openACircleSeeItsPostsAndLeaveIt() = launch {
        openAndUndo("社区", "哈基米圈", "哈基米圈", "哈基米们的聚集地", "鸭鸭出门买菜", "已加入", "退出") {
            "u1" !in store.circles.getValue("c1").followers
        }
        waitFor("加入")
    }

    @Test
    fun openATopicCollectAndRateIt() = launch {
        openSearch()
        waitFor("鸭鸭出击") // the hot list loads after its title
        click("鸭鸭出击")
        waitFor("梗简介:鸭鸭的奇妙冒险")
        click("收藏")
        until { "u1" in store.topics.getValue("t4").collectors }
        click("去评级 >")
        waitFor("点击评分")
        compose.onAllNodesWithText("顶级", useUnmergedTree = true).onLast().performClick()
        click("确定")
        until { store.topics.getValue("t4").evaluations["u1"] != null }
    }

    @Test
    fun myProfileShowsWorksAndCollectedTopics() = launch {
        openTab("我的", "原创 5")
        waitFor(store.posts.values.filter { it.authorId == "u1" && !it.isComment }.maxBy { it.seq }.title!!)
        click("话题 1")
        waitFor("今天画什么")
    }

    @Test
    fun myPostsImagesOpenInAPreviewThatSwipesToTheNext() = launch {
        val newest = synchronized(store) {
            store.posts.values.filter { it.authorId == "u1" && !it.isComment }.maxBy { it.seq }
                .apply { elements = listOf(Seed.element(Store.solid(0xe06060), "image", "e-a"), Seed.element(Store.solid(0x6060e0), "image", "e-b")) }
        }
        openTab("我的", "原创 5")
        waitFor(newest.title!!)
        compose.onAllNodesWithContentDescription("image")[0].performClick()
        waitFor("1/2")
        compose.onAllNodes(isRoot()).onLast().performTouchInput { swipeLeft() } // the preview's window
        waitFor("2/2")
        compose.onAllNodesWithContentDescription("返回").onLast().performClick() // its back arrow closes it
        compose.waitUntil(WAIT_MS) { !has("2/2") }
    }

    @Test
    fun myFollowsListAndUnfollow() = launch {
        openAndUndo("我的", "原创 5", "关注", "我的关注", "画画的猫", "已关注", "取消关注") {
            "u3" !in store.users.getValue("u1").following
        }
    }

    @Test
    fun followAUserFromSearchResults() = launch {
        openSearch()
        search("像素兔")
        waitFor("用户"); click("用户")
        waitFor("粉丝·0") // the user row (the query in the search box already reads "像素兔")
        click("关注")
        until { "u4" in store.users.getValue("u1").following && "u1" in store.users.getValue("u4").fans }
    }

    @Test
    fun anotherUsersProfileShowsPostsAndComments() = launch {
        openSearch()
        search("像素兔")
        waitFor("用户"); click("用户")
        waitFor("粉丝·0") // the user row, below the history entry of the same text
        compose.onAllNodesWithText("像素兔", useUnmergedTree = true).onLast().performClick()
        waitFor("8-bit 爱好者")
        waitFor("新年快乐")
        click("评论 1")
        waitFor("画得真好")
    }

    @Test
    fun circleManagerFeaturesAPost() {
        StubServer.loginAs("u2") // u2 manages the seeded circles
        val featured = store.posts.values.count { it.featured }
        launch {
            openTab("社区", "哈基米圈")
            click("哈基米圈"); waitFor("鸭鸭出门买菜")
            // the post's share count opens its share sheet, with the manager's actions
            compose.onAllNodes(hasText("0") and hasClickAction()).onLast().performSemanticsAction(SemanticsActions.OnClick)
            waitFor("加精推荐"); click("加精推荐")
            until { store.posts.values.count { it.featured } == featured + 1 } // one more of the circle's posts is featured
        }
    }

    @Test
    fun editMyTopicsDescription() {
        launch {
            // the entry is the seeded review message of u1's topic t2, rejected: it opens the editor
            openTab("消息", "系统消息")
            waitFor("你的话题「哈基米表情包」未通过审核"); compose.onAllNodesWithText("你的话题「哈基米表情包」未通过审核")[0].performClick()
            waitFor("哈基米的一百种表情")
            compose.onNode(hasText("哈基米的一百种表情") and hasSetTextAction()).performTextReplacement("哈基米的两百种表情")
            // an upgrade the server refuses (it no longer knows the session) says so and keeps the editor
            val me = Backend.state { it.users.remove("u1")!! }
            click("确定"); until { ShadowToast.getTextOfLatestToast() == "发布失败" }
            assertTrue(has("哈基米的两百种表情"))
            Backend.state { it.users["u1"] = me }
            confirmThenLeave {
                until { store.topics.getValue("t2").description == "哈基米的两百种表情" }
                waitFor("首页")
            }
        }
    }

    @Test
    fun createATerrierTopicWithAHotMaterialCover() = launch {
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        waitFor("我的")
        compose.runOnUiThread { DialogHelper.showPublishModeSelectDialog(0, null) }
        waitFor("创建梗"); click("创建梗")
        waitFor("请输入话题名称")
        compose.onNode(hasText("请输入话题名称") and hasSetTextAction()).performTextInput("梗王")
        compose.onNode(hasText("请输入话题描述") and hasSetTextAction()).performTextInput("梗王的来历")
        // the cover tile is the one clickable without a text or a description
        compose.onNode(hasClickAction() and keyNotDefined(SemanticsProperties.ContentDescription) and keyNotDefined(SemanticsProperties.EditableText)
            and keyNotDefined(SemanticsProperties.Text)).performClick()
        waitFor("热门素材"); click("热门素材")
        compose.waitUntil(WAIT_MS) { compose.onAllNodesWithContentDescription("image", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithContentDescription("image", useUnmergedTree = true)[0].performClick()
        waitFor("确定(1)"); click("确定(1)")
        // a request the server refuses (it no longer knows the session) says so and keeps the editor
        val me = Backend.state { it.users.remove("u1")!! }
        click("确定"); until { ShadowToast.getTextOfLatestToast() == "发布失败" }
        assertTrue(has("梗王的来历") && store.topics.values.none { it.name == "梗王" })
        Backend.state { it.users["u1"] = me }
        confirmThenLeave { waitFor("首页") }
        val topic = store.topics.values.first { it.name == "梗王" }
        assertEquals("梗王的来历", topic.description)
        assertTrue(store.posts.values.any { it.cover == topic.cover }) // the material picked (a post's image) is its cover
    }

    // ---- rules these jobs rest on ---------------------------------------------------------------------------
    @Test
    fun rulesBlankSearchIsIgnoredAndLeavingACircleAsksFirst() = launch {
        openSearch()
        search("   ")
        compose.waitForIdle()
        assertFalse(has("历史搜索")) // nothing searched, nothing kept
        assertTrue(has("热梗榜"))
        compose.runOnUiThread { GlobalHolder.sharedNavController().popBackStack() }
        openTab("社区", "哈基米圈")
        click("哈基米圈"); waitFor("哈基米们的聚集地")
        click("已加入")
        waitFor("再想想"); click("再想想")
        compose.waitForIdle()
        assertTrue("u1" in store.circles.getValue("c1").followers)
    }

    @Test
    fun rulesATerrierTopicNeedsANameWithinItsLimit() = launch {
        waitFor("我的")
        compose.runOnUiThread { DialogHelper.showPublishModeSelectDialog(0, null) }
        waitFor("创建梗"); click("创建梗")
        waitFor("请输入话题名称")
        val tooLong = "哈".repeat(40)
        compose.onNode(hasText("请输入话题名称") and hasSetTextAction()).performTextInput(tooLong)
        compose.waitForIdle()
        assertFalse(has(tooLong)) // a name over the limit is refused as a whole
        assertTrue(has("请输入话题名称"))
        compose.onNode(hasText("请输入话题描述") and hasSetTextAction()).performTextInput("没有名字的梗")
        click("确定")
        compose.waitForIdle()
        assertTrue(has("没有名字的梗")) // still on the editor: a topic needs a name
        assertTrue(store.topics.size == 4)
    }
}
