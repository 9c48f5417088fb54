package com.synelor.ducduc

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.click
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.synelor.ducduc.di.NetworkModule
import com.synelor.ducduc.network.request.FusionFeature
import com.synelor.ducduc.network.request.FusionGenerateRequest
import com.synelor.ducduc.network.request.OnlineMagicGenerateTaskRequest
import com.synelor.ducduc.ui.MainActivity
import com.synelor.ducduc.ui.dialog.DialogHelper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubs.backend.Backend

/** Issue 16 (part a): jobs 34-38 and 47-51, creating and publishing from the publish sheet, AI magic and templates. */
@RunWith(RobolectricTestRunner::class)
class CreateJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun server() {
        StubServer.start()
        StubServer.loginAs("u1")
        val app = ApplicationProvider.getApplicationContext<Application>()
        app.getSharedPreferences("PrivateEnable", Context.MODE_PRIVATE).edit().putBoolean("Enable", true).commit()
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
    }

    private fun waitFor(text: String) =
        compose.waitUntil(20_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /** Opens the app on the home feed and then the publish sheet, as the publish button does. */
    private fun openPublishSheet(scenario: ActivityScenario<MainActivity>) {
        waitFor("首页")
        scenario.onActivity { DialogHelper.showPublishModeSelectDialog(0) }
        waitFor("上传图片")
    }

    @Test
    fun publishSheetOffersTheWaysToCreateAndOpensTheImagePicker() {
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            openPublishSheet(sc)
            listOf("AI生成", "创建梗").forEach { compose.onNodeWithText(it).assertExists() }
            compose.onNodeWithText("上传图片").performClick()
            waitFor("我的作品")
            compose.onNodeWithText("热门素材").assertExists()
            assert(compose.onAllNodesWithText("创建梗").fetchSemanticsNodes().isEmpty())
        }
    }

    /** Publish sheet, "上传图片", "我的作品": picks the user's first [n] works and confirms; the publish page opens with them. */
    private fun openPublishPageWithWorks(scenario: ActivityScenario<MainActivity>, n: Int = 1) {
        openPublishSheet(scenario)
        compose.onNodeWithText("上传图片").performClick()
        waitFor("我的作品")
        compose.onNodeWithText("我的作品").performClick()
        compose.waitUntil(20_000) { compose.onAllNodesWithContentDescription("关闭").fetchSemanticsNodes().size >= n }
        repeat(n) { compose.onAllNodesWithContentDescription("关闭")[it].performClick() }
        waitFor("确定($n)")
        compose.onNodeWithText("确定($n)").performClick()
        waitFor("说点什么")
    }

    private fun publish() = compose.onNode(hasText("发布") and hasClickAction()).performClick()

    /** The posts u1 has published (not drafts), newest last. */
    private fun publishedByMe() = Backend.state { s -> s.posts.values.filter { it.authorId == "u1" && !it.draft && it.kind == "ImageText" }.toList() }

    @Test
    fun imagePickerTakesTheChosenWorksToThePublishPage() {
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            openPublishPageWithWorks(sc, 2)
            compose.waitUntil(20_000) { compose.onAllNodesWithContentDescription("关闭").fetchSemanticsNodes().size == 2 }
        }
    }

    @Test
    fun publishingAnImageTextPostPutsItOnTheServer() {
        val before = publishedByMe().size
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            openPublishPageWithWorks(sc)
            compose.onNode(hasSetTextAction()).performTextInput("周末画的小画")
            publish()
            compose.waitUntil(20_000) { publishedByMe().size > before }
            val post = publishedByMe().last()
            assertEquals("周末画的小画", post.text)
            assertEquals(1, post.elements.size)
        }
    }

    @Test
    fun theCircleChosenInTheCircleDialogGoesWithThePost() {
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            openPublishPageWithWorks(sc)
            waitFor("选择圈子")
            // the row's label (its middle holds the quick-pick circle tags)
            compose.onNodeWithText("选择圈子", substring = true).performTouchInput { click(Offset(40f, height / 2f)) }
            waitFor("搜索圈子")
            waitFor("已加入")
            // the circle the user has joined, and its select button
            compose.onAllNodesWithText("选择圈子").let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
            compose.waitUntil(20_000) { compose.onAllNodesWithText("搜索圈子").fetchSemanticsNodes().isEmpty() }
            waitFor("哈基米圈")
            publish()
            compose.waitUntil(20_000) { publishedByMe().any { it.circleId == "c1" } }
        }
    }

    @Test
    fun theTopicsChosenInTheTopicDialogGoWithThePost() {
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            openPublishPageWithWorks(sc)
            compose.onNodeWithText("# 添加话题").performClick()
            waitFor("已添加0/10")
            compose.onNode(hasText("今天画什么", substring = true) and hasText("浏览", substring = true)).performClick()
            waitFor("已添加1/10")
            compose.onNodeWithText("确定").performClick()
            compose.waitUntil(20_000) { compose.onAllNodesWithText("已添加", substring = true).fetchSemanticsNodes().isEmpty() }
            publish()
            compose.waitUntil(20_000) { publishedByMe().any { it.topicId == "t1" } }
        }
    }

    @Test
    fun templateLinkShowsTheTemplateAndItsWorksAndLeadsToAiMagic() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
            .putExtra("objectType", "template").putExtra("objectId", "tp1")
        ActivityScenario.launch<MainActivity>(intent).use {
            waitFor("做同款")
            compose.onNodeWithText("水彩风").assertExists()
            // the works made with it (seeded posts by 哈基米 and 画画的猫), to the end of the list
            waitFor("没有更多了")
            compose.onAllNodesWithText("哈基米")[0].assertExists()
            compose.onNodeWithText("做同款").performClick()
            waitFor("立即生成")
        }
    }

    @Test
    fun brainstormOnSomeonesPostOpensAiMagicToRemixIt() {
        val postId = Backend.state { s -> s.posts.values.first { it.authorId == "u2" && it.parentId == null && it.elements.isNotEmpty() }.uid }
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
            .putExtra("objectType", "post").putExtra("objectId", postId)
        ActivityScenario.launch<MainActivity>(intent).use {
            compose.waitUntil(20_000) { compose.onAllNodesWithContentDescription("AIimage").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithContentDescription("AIimage").performClick()
            waitFor("脑洞")
            compose.onNodeWithText("脑洞").performClick()
            waitFor("立即生成")
        }
    }

    /** Starts an AI generation from a prompt through the app's own TemplateApi, as the AI magic page submits one. */
    private fun generate(prompt: String): String = runBlocking {
        NetworkModule.templateApi(NetworkModule.provideRetrofit(NetworkModule.provideOkHttpClient()))
            .createWithNotTemplate(FusionGenerateRequest("free-image", FusionFeature("fusion"), prompt = prompt))
    }.data!!.uid

    @Test
    fun aFinishedGenerationShowsItsResultAndGoesOnlineWithTheUsersWords() {
        val taskId = generate("一只在月球上喝茶的猫")
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor("再说点什么吧")
            compose.onAllNodes(hasSetTextAction()).let { it[it.fetchSemanticsNodes().size - 1] }.performTextInput("月亮上的下午茶")
            compose.onNodeWithText("确认修改").performClick()
            compose.waitUntil(20_000) {
                Backend.state { s -> s.tasks[taskId]?.postId?.let { s.posts[it] }?.let { !it.draft && it.text == "月亮上的下午茶" } == true }
            }
        }
    }

    @Test
    fun anAiPostsInspirationBadgeOpensItsMaterialTree() {
        val taskId = generate("下雨天的像素城市")
        val api = NetworkModule.templateApi(NetworkModule.provideRetrofit(NetworkModule.provideOkHttpClient()))
        runBlocking {
            repeat(2) { api.checkGenerateTaskStatus() }
            api.onlineMagicGenerateTask(OnlineMagicGenerateTaskRequest(taskId, "雨夜", ""))
        }
        val postId = Backend.state { s -> s.tasks.getValue(taskId).postId!! }
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
            .putExtra("objectType", "post").putExtra("objectId", postId)
        ActivityScenario.launch<MainActivity>(intent).use {
            waitFor("雨夜")
            waitFor("灵感")
            compose.onAllNodesWithText("灵感")[0].performClick()
            waitFor("原素材")
            compose.onNodeWithText("生成图片").assertExists()
        }
    }

    // ---- rules the publishing path rests on -------------------------------------------------------------------

    /** A tall screen: the AI magic page's generate button sits below the default screen's fold. */
    @Test
    @Config(qualifiers = "w400dp-h900dp")
    fun aGenerationCostingMoreCoinsThanTheUserHasIsRefused() {
        Backend.state { s -> s.users.getValue("u1").coins = 5 }
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
            .putExtra("objectType", "template").putExtra("objectId", "tp1")
        ActivityScenario.launch<MainActivity>(intent).use {
            waitFor("做同款")
            compose.onNodeWithText("做同款").performClick()
            waitFor("立即生成")
            compose.onNodeWithText("立即生成").performClick()
            Thread.sleep(1_000)
            compose.waitForIdle()
            assertEquals("积分不足，无法生成", ShadowToast.getTextOfLatestToast())
        }
        assert(Backend.state { s -> s.tasks.values.none { it.userId == "u1" } })
    }

    @Test
    fun aPostNeedsTextOrAnImage() {
        val before = publishedByMe().size
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            openPublishPageWithWorks(sc)
            // take the picked image off again, then try to publish nothing
            compose.onNodeWithContentDescription("关闭").performClick()
            compose.waitUntil(20_000) { compose.onAllNodesWithContentDescription("关闭").fetchSemanticsNodes().isEmpty() }
            publish()
            compose.waitUntil(5_000) { ShadowToast.getTextOfLatestToast() == "请添加文字或图片" }
        }
        assertEquals(before, publishedByMe().size)
    }
}
