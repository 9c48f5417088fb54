package com.synelor.ducduc

import android.Manifest
import android.app.Application
import android.content.ContentUris
import android.provider.MediaStore
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.synelor.ducduc.ui.MainActivity
import com.synelor.ducduc.ui.dialog.DialogHelper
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
import java.io.ByteArrayOutputStream

/** Jobs 15 (save a post's artwork to the album), 17 (discard an own draft) and 22 (resume and publish a draft). */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1000dp")
class DraftAndSaveJobsTest : JobTest() {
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

    private fun launchHome(block: (ActivityScenario<MainActivity>) -> Unit) {
        try {
            ActivityScenario.launch(MainActivity::class.java).use { waitFor("雪人和围巾"); block(it) }
        } finally {
            compose.waitForIdle()
        }
    }

    @Test
    fun job15_saveAPostsArtworkToTheAlbum() = launchHome {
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

    /** Publish sheet → "上传图片" → the user's first work → the publish page, [text] typed, back → "保存" the draft. */
    private fun saveADraft(scenario: ActivityScenario<MainActivity>, text: String) {
        scenario.onActivity { DialogHelper.showPublishModeSelectDialog(0) }
        waitFor("上传图片")
        compose.onNodeWithText("上传图片").performClick()
        waitFor("我的作品")
        compose.onNodeWithText("我的作品").performClick()
        until { compose.onAllNodesWithContentDescription("关闭").fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithContentDescription("关闭")[0].performClick()
        waitFor("确定(1)")
        compose.onNodeWithText("确定(1)").performClick()
        waitFor("说点什么", substring = true)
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

    @Test
    fun job22_resumeADraftAndPublishIt() = launchHome { scenario ->
        saveADraft(scenario, "草稿里的小画")
        publishFromACircle()
        waitFor("草稿里的小画")
        compose.onNode(hasText("发布") and hasClickAction()).performClick()
        until { Backend.state { s -> s.posts.values.any { it.authorId == "u1" && it.text == "草稿里的小画" && !it.draft } } }
    }

    @Test
    fun job17_discardAnOwnDraft() = launchHome { scenario ->
        saveADraft(scenario, "不要了的草稿")
        publishFromACircle()
        waitFor("不要了的草稿")
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitFor("是否保存为草稿，下次继续编辑？")
        compose.onNodeWithText("不保存").performClick()
        // the draft is gone: the circle's publish button now offers the ways to create instead of the draft
        publishFromACircle()
        waitFor("上传图片")
    }
}
