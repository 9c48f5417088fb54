package com.synelor.ducduc

import android.Manifest
import android.provider.MediaStore
import android.content.ContentUris
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.ExperimentalTestApi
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
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.synelor.ducduc.di.NetworkModule
import com.synelor.ducduc.network.request.FusionFeature
import com.synelor.ducduc.network.request.FusionGenerateRequest
import com.synelor.ducduc.network.request.OnlineMagicGenerateTaskRequest
import com.synelor.ducduc.ui.MainActivity
import com.synelor.ducduc.ui.components.board.PaintBoardViewModel
import com.synelor.ducduc.ui.screens.draw.DrawViewModel
import com.synelor.ducduc.ui.dialog.DialogHelper
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator
import com.synelor.ducduc.utils.GlobalHolder
import com.synelor.ducduc.utils.navigateSafely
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
import org.junit.Assert.assertTrue
import java.io.ByteArrayOutputStream

/** Creating and publishing from the publish sheet, AI magic, templates and the canvas; with saving a post's artwork and local drafts. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class CreateJobsTest : JobTest() {
    // Effects resume on the main thread as on a device (the app navigates when a generation has been submitted, and
    // the publish page's finish is a `launch(Dispatchers.Main)` inside `launch(Dispatchers.IO)`).
    @get:Rule
    override val compose = createEmptyComposeRule(MainThreadEffects())

    @Before
    fun server() {
        StubServer.start()
        StubServer.loginAs("u1")
        givePrivacyConsent()
        shadowOf(ApplicationProvider.getApplicationContext<Application>())
            .grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
    }

    /** Opens MainActivity the way a shared link of [type] / [id] does. */
    private fun openLink(type: String, id: String): ActivityScenario<MainActivity> = ActivityScenario.launch(
        Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java).putExtra("objectType", type).putExtra("objectId", id)
    )

    /** Opens the detail page of [postId] the way the app's post links do (GlobalNavigator), from the home page. */
    private fun openPost(postId: String): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also {
        waitFor("首页")
        val post = runBlocking { NetworkModule.postsApi(NetworkModule.provideRetrofit(NetworkModule.provideOkHttpClient())).getPostDetail(postId) }.data!!
        compose.runOnUiThread { GlobalNavigator.navigatePostDetailSafely(GlobalHolder.sharedNavController(), post) }
    }

    /** On the AI magic page: describes the picture in its text box and taps the generate button. */
    private fun describeAndGenerate(prompt: String) {
        waitFor("描述你想要的画面")
        compose.onNode(hasSetTextAction()).performTextInput(prompt)
        compose.onNodeWithText("立即生成", substring = true).performClick()
    }

    /** The AI generation tasks u1 has started. */
    private fun myTasks() = Backend.state { s -> s.tasks.values.filter { it.userId == "u1" }.toList() }

    /** Opens the app on the home feed and then the publish sheet, as the publish button does. */
    private fun openPublishSheet(scenario: ActivityScenario<MainActivity>) {
        waitFor("首页", substring = true)
        scenario.onActivity { DialogHelper.showPublishModeSelectDialog(0) }
        waitFor("上传图片", substring = true)
    }

    @Test
    fun publishSheetOffersTheWaysToCreateAndOpensTheImagePicker() {
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            openPublishSheet(sc)
            listOf("AI生成", "创建梗").forEach { compose.onNodeWithText(it).assertExists() }
            compose.onNodeWithText("上传图片").performClick()
            waitFor("我的作品", substring = true)
            compose.onNodeWithText("热门素材").assertExists()
            assert(!has("创建梗"))
        }
    }

    /** Publish sheet, "上传图片", "我的作品": picks the user's first [n] works and confirms; the publish page opens with them. */
    private fun openPublishPageWithWorks(scenario: ActivityScenario<MainActivity>, n: Int = 1) {
        openPublishSheet(scenario)
        compose.onNodeWithText("上传图片").performClick()
        waitFor("我的作品", substring = true)
        compose.onNodeWithText("我的作品").performClick()
        until { compose.onAllNodesWithContentDescription("关闭").fetchSemanticsNodes().size >= n }
        repeat(n) { compose.onAllNodesWithContentDescription("关闭")[it].performClick() }
        waitFor("确定($n)", substring = true)
        compose.onNodeWithText("确定($n)").performClick()
        waitFor("说点什么", substring = true)
    }

    private fun publish() = compose.onNode(hasText("发布") and hasClickAction()).performClick()

    /** The posts u1 has published (not drafts), newest last. */
    private fun publishedByMe() = Backend.state { s -> s.posts.values.filter { it.authorId == "u1" && !it.draft && it.kind == "ImageText" }.toList() }

    @Test
    fun imagePickerTakesTheChosenWorksToThePublishPage() {
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            openPublishPageWithWorks(sc, 2)
            until { compose.onAllNodesWithContentDescription("关闭").fetchSemanticsNodes().size == 2 }
        }
    }

    @Test
    fun publishingAnImageTextPostPutsItOnTheServer() {
        val before = publishedByMe().size
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            openPublishPageWithWorks(sc)
            compose.onNode(hasSetTextAction()).performTextInput("周末画的小画")
            publish()
            until { publishedByMe().size > before }
            val post = publishedByMe().last()
            assertEquals("周末画的小画", post.text)
            assertEquals(1, post.elements.size)
        }
    }

    @Test
    fun theCircleChosenInTheCircleDialogGoesWithThePost() {
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            openPublishPageWithWorks(sc)
            waitFor("选择圈子", substring = true)
            // the row's label (its middle holds the quick-pick circle tags)
            compose.onNodeWithText("选择圈子", substring = true).performTouchInput { click(Offset(40f, height / 2f)) }
            waitFor("搜索圈子", substring = true)
            // the circle the user has joined, and its select button (the page's row label is the other match)
            until { compose.onAllNodesWithText("选择圈子").fetchSemanticsNodes().size >= 2 }
            compose.onAllNodesWithText("选择圈子").let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
            until { !has("搜索圈子") }
            waitFor("哈基米圈", substring = true)
            publish()
            until { publishedByMe().any { it.circleId == "c1" } }
        }
    }

    @Test
    fun theTopicsChosenInTheTopicDialogGoWithThePost() {
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            openPublishPageWithWorks(sc)
            compose.onNodeWithText("# 添加话题").performClick()
            waitFor("已添加0/10", substring = true)
            compose.onNode(hasText("今天画什么", substring = true) and hasText("浏览", substring = true)).performClick()
            waitFor("已添加1/10", substring = true)
            compose.onNodeWithText("确定").performClick()
            until { !has("已添加", substring = true) }
            publish()
            until { publishedByMe().any { it.topicId == "t1" } }
        }
    }

    @Test
    @Config(qualifiers = "w400dp-h900dp")
    fun templateLinkShowsTheTemplateAndItsWorksAndLeadsToAiMagic() {
        openLink("template", "tp1").use {
            waitFor("做同款", substring = true)
            compose.onNodeWithText("水彩风").assertExists()
            // the works made with it (seeded posts by 哈基米 and 画画的猫), to the end of the list, their pictures as tall as their shape
            waitFor("没有更多了", substring = true)
            compose.onAllNodesWithText("哈基米")[0].assertExists()
            assertTrue(compose.onAllNodesWithContentDescription("image", useUnmergedTree = true).fetchSemanticsNodes().all { it.size.height > 0 })
            compose.onNodeWithText("做同款").performClick()
            // AI magic opens with 水彩风 applied: the user's words go out with it
            describeAndGenerate("湖边的水彩小屋")
            until { myTasks().any { it.templateId == "tp1" } }
        }
    }

    /** A tall screen: the AI magic page's generate button sits below the default screen's fold. */
    @Test
    @Config(qualifiers = "w400dp-h900dp")
    fun aTemplatesMakeTheSameGeneratesAWorkFromTheUsersWords() {
        openLink("template", "tp1").use {
            waitFor("做同款", substring = true)
            compose.onNodeWithText("做同款").performClick()
            // the AI magic page lists the templates; 像素风 is picked, then the user describes the picture
            waitFor("像素风", substring = true)
            compose.onNodeWithText("像素风").performClick()
            describeAndGenerate("湖边的水彩小屋")
            until { myTasks().any { it.prompt == "湖边的水彩小屋" && it.templateId == "tp2" } }
            // the creation runs on (the app polls it until the stand-in has rendered it) while the publish page opens
            waitFor("说点什么", substring = true)
            until { myTasks().single().result != null }
        }
    }

    /** 更多 > does nothing until the current type's template tabs have arrived (the dialog pages by them). */
    @Test
    @Config(qualifiers = "w400dp-h900dp")
    fun moreTemplatesOpensOnceTheTabsHaveArrived() {
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            openPublishSheet(sc)
            Backend.state { // the server holds template/tabs while 更多 > is tapped
                compose.onNodeWithText("AI生成").performClick()
                waitFor("更多 >")
                compose.onNodeWithText("更多 >").performClick()
                compose.waitForIdle()
                assert(!has("使用模板", substring = true))
            }
            waitFor("水彩风") // the tabs, then the current tab's templates have arrived
            compose.onNodeWithText("更多 >").performClick()
            waitFor("使用模板", substring = true)
            compose.onAllNodesWithText("使用模板", substring = true)[0].performClick()
            until { !has("使用模板", substring = true) }
            describeAndGenerate("湖边的水彩小屋")
            until { myTasks().any { it.templateId == "tp1" } }
        }
    }

    @Test
    @Config(qualifiers = "w400dp-h900dp")
    fun brainstormOnSomeonesPostRemixesItIntoANewWork() {
        val postId = Backend.state { s -> s.posts.values.first { it.authorId == "u2" && it.parentId == null && it.elements.isNotEmpty() }.uid }
        openPost(postId).use {
            until { compose.onAllNodesWithContentDescription("AIimage").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithContentDescription("AIimage").performClick()
            waitFor("脑洞", substring = true)
            compose.onNodeWithText("脑洞").performClick()
            describeAndGenerate("换成夜景")
            until { myTasks().any { it.prompt == "换成夜景" && it.input["entry_point_post_id"] == postId } }
            // the finished remix is a draft that points back at the post it was made from
            until { myTasks().single().postId?.let { id -> Backend.state { s -> s.posts[id]?.entryId } } == postId }
        }
    }

    @Test
    @Config(qualifiers = "w400dp-h900dp")
    fun anImagePickedForARemixSlotThatTakesNoImagesLeavesTheSlotInPlace() {
        val postId = Backend.state { s -> s.posts.values.first { it.authorId == "u2" && it.parentId == null && it.elements.isNotEmpty() }.also { p ->
            p.elements = listOf(p.elements[0] + mapOf("ai" to true, "materials" to listOf(mapOf("type" to "multi_input", "text" to "放一段视频",
                "input_type" to "video", "input_type_array" to listOf("video", "text")))))
        }.uid }
        openPost(postId).use {
            until { compose.onAllNodesWithContentDescription("AIimage").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithContentDescription("AIimage").performClick()
            waitFor("二创")
            compose.onNodeWithText("二创").performClick()
            waitFor("放一段视频")
            compose.onNodeWithText("放一段视频").performClick()
            waitFor("添加图片")
            compose.onNodeWithText("添加图片").performClick()
            waitFor("热门素材")
            compose.onNodeWithText("热门素材").performClick()
            // the first material image in the picker's own window (the post behind it shows images too)
            val picker = generateSequence(compose.onNodeWithText("热门素材").fetchSemanticsNode()) { it.parent }.last().id
            val inPicker = { compose.onAllNodesWithContentDescription("image", useUnmergedTree = true).fetchSemanticsNodes()
                .indexOfFirst { n -> generateSequence(n) { it.parent }.last().id == picker } }
            until { inPicker() >= 0 }
            compose.onAllNodesWithContentDescription("image", useUnmergedTree = true)[inPicker()].performClick()
            waitFor("确定(1)")
            compose.onNodeWithText("确定(1)").performClick()
            compose.waitForIdle()
            assertTrue(has("放一段视频"))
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
            waitFor("再说点什么吧", substring = true)
            compose.onAllNodes(hasSetTextAction()).let { it[it.fetchSemanticsNodes().size - 1] }.performTextInput("月亮上的下午茶")
            compose.onNodeWithText("确认修改").performClick()
            until {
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
        openPost(postId).use {
            waitFor("雨夜", substring = true)
            waitFor("灵感", substring = true)
            compose.onAllNodesWithText("灵感")[0].performClick()
            waitFor("原素材", substring = true)
            compose.onNodeWithText("生成图片").assertExists()
        }
    }

    /** The canvas draws a stroke in its draw phase; Robolectric's default graphics mode draws no frames by itself. */
    private fun frame(sc: ActivityScenario<MainActivity>) {
        compose.waitForIdle()
        sc.onActivity { a -> a.window.decorView.let { v -> v.draw(Canvas(Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888))) } }
        compose.waitForIdle()
    }

    @Test
    @Config(qualifiers = "w400dp-h860dp")
    fun aDrawnArtworkIsPublishedWithTheImageGeneratedFromIt() {
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            waitFor("首页", substring = true)
            compose.runOnUiThread { GlobalHolder.sharedNavController().navigateSafely("mode_select") }
            until { compose.onAllNodesWithContentDescription("free style").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithContentDescription("free style").performClick()
            waitFor("撤销", substring = true)
            val entry = GlobalHolder.sharedNavController().currentBackStackEntry!!
            val board = ViewModelProvider(entry)[PaintBoardViewModel::class.java]
            val draw = ViewModelProvider(entry)[DrawViewModel::class.java]
            until { board.canvasWidth > 0 && !draw.uiState.showMask }
            try {
                // one stroke down the board; the canvas then generates its artwork from the drawing
                val o = board.canvasGlobalPosition
                fun at(y: Float) = Offset(o.x + board.canvasWidth * 0.4f, o.y + board.canvasHeight * y)
                compose.onRoot().performTouchInput { down(at(0.2f)) }
                frame(sc)
                for (i in 1..4) { compose.onRoot().performTouchInput { moveTo(at(0.2f + 0.15f * i), 30) }; frame(sc) }
                compose.onRoot().performTouchInput { up() }
                frame(sc)
                until { draw.generationState.artwork != null && !draw.uiState.isGenerating }
                val artwork = draw.generationState.artwork!!
                // the publish button (an unlabelled image) sits at the top right, above the board
                compose.onRoot().performTouchInput { click(Offset(o.x + board.canvasWidth - 46.dp.toPx(), o.y - board.canvasHeight + 22.dp.toPx())) }
                waitFor("添加标题")
                compose.onNodeWithText("添加标题").performTextInput("月下小猫")
                compose.onAllNodesWithText("发布").onLast().performClick()
                until { Backend.state { s -> s.posts.values.any { it.authorId == "u1" && it.title == "月下小猫" && !it.draft } } }
                assertEquals(artwork, Backend.state { s -> s.posts.values.first { it.title == "月下小猫" }.cover })
                // the publish page closes back to the canvas
                until { GlobalHolder.sharedNavController().currentBackStackEntry?.destination?.route.orEmpty().startsWith("freestyle") }
            } finally {
                // the canvas' breathing glow is an infinite animation: stop the clock before the rule's last idle wait
                compose.mainClock.autoAdvance = false
            }
        }
    }

    // ---- rules the publishing path rests on -------------------------------------------------------------------

    @Test
    @Config(qualifiers = "w400dp-h900dp")
    fun aGenerationCostingMoreCoinsThanTheUserHasIsRefused() {
        Backend.state { s -> s.users.getValue("u1").coins = 5 }
        openLink("template", "tp1").use {
            waitFor("做同款", substring = true)
            compose.onNodeWithText("做同款").performClick()
            waitFor("立即生成", substring = true)
            compose.onNodeWithText("立即生成", substring = true).performClick()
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
            until { compose.onAllNodesWithContentDescription("关闭").fetchSemanticsNodes().isEmpty() }
            publish()
            until { ShadowToast.getTextOfLatestToast() == "请添加文字或图片" }
        }
        assertEquals(before, publishedByMe().size)
    }

    // Saving a post's artwork to the album, discarding an own draft, and resuming and publishing a draft.

    private fun launchHome(block: (ActivityScenario<MainActivity>) -> Unit) {
        try {
            ActivityScenario.launch(MainActivity::class.java).use { waitFor("雪人和围巾"); block(it) }
        } finally {
            compose.waitForIdle()
        }
    }

    @Test
    @Config(qualifiers = "w400dp-h1000dp")
    fun saveAPostsArtworkToTheAlbum() = launchHome {
        compose.onNodeWithText("最新").performClick()
        waitFor("新年快乐")
        compose.onAllNodesWithText("新年快乐", useUnmergedTree = true)[0].performClick()
        waitFor("全部评论")
        compose.onNodeWithContentDescription("分享").performClick()
        waitFor("保存原图")
        // the album's first new picture (MediaStore id 1) is written here
        val album = ByteArrayOutputStream()
        shadowOf(ApplicationProvider.getApplicationContext<Application>().contentResolver)
            .registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), album)
        compose.onNodeWithText("保存原图").performClick()
        until { ShadowToast.getTextOfLatestToast() == "图片已保存到相册" }
        assertTrue(album.size() > 0)
    }

    /** The publish page with the user's first work and [text] typed, left by back → "保存": a local draft. */
    private fun saveADraft(scenario: ActivityScenario<MainActivity>, text: String) {
        openPublishPageWithWorks(scenario)
        compose.onNode(hasSetTextAction()).performTextInput(text)
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitFor("是否保存为草稿，下次继续编辑？")
        compose.onNodeWithText("保存").performClick()
        until { ShadowToast.getTextOfLatestToast() == "已保存到草稿箱" }
    }

    /** 社区 → 哈基米圈 → the round publish button at the page's bottom right (it has no label). */
    private fun publishFromACircle() {
        waitFor("社区")
        compose.onAllNodesWithText("社区")[0].performClick()
        waitFor("哈基米圈")
        compose.onAllNodesWithText("哈基米圈")[0].performClick()
        waitFor("哈基米们的聚集地")
        val size = 40 * ApplicationProvider.getApplicationContext<Application>().resources.displayMetrics.density
        val buttons = compose.onAllNodes(hasClickAction())
        val button = buttons.fetchSemanticsNodes().withIndex()
            .filter { (_, n) -> n.config.none { it.key.name == "Text" || it.key.name == "ContentDescription" } }
            .filter { (_, n) -> n.size.width.toFloat() in size - 2..size + 2 && n.size.height.toFloat() in size - 2..size + 2 }
            .maxBy { (_, n) -> n.boundsInRoot.bottom + n.boundsInRoot.right }.index
        buttons[button].performClick()
    }

    /** A draft saved with [text], then resumed from a circle's publish button: the publish page shows it again. */
    private fun resumeADraft(scenario: ActivityScenario<MainActivity>, text: String) {
        saveADraft(scenario, text)
        publishFromACircle()
        waitFor(text)
    }

    @Test
    @Config(qualifiers = "w400dp-h1000dp")
    fun resumeADraftAndPublishIt() = launchHome { scenario ->
        resumeADraft(scenario, "草稿里的小画")
        publish()
        until { Backend.state { s -> s.posts.values.any { it.authorId == "u1" && it.text == "草稿里的小画" && !it.draft } } }
    }

    @Test
    @Config(qualifiers = "w400dp-h1000dp")
    fun discardAnOwnDraft() = launchHome { scenario ->
        resumeADraft(scenario, "不要了的草稿")
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitFor("是否保存为草稿，下次继续编辑？")
        compose.onNodeWithText("不保存").performClick()
        // the draft is gone: the circle's publish button now offers the ways to create instead of the draft
        publishFromACircle()
        waitFor("上传图片")
    }
}
