/*
 * Drives MainActivity under Robolectric through app-wide flows against the stub backend, with u1
 * signed in and privacy consent given before each test. The helpers wait on the semantics tree,
 * build deep-link intents carrying push extras, read the current navigation route, and feed system
 * answers such as permission results back into the activity's shadow. Tests that launch wrap each
 * ActivityScenario in use, so anything kept across two launches in one test, such as a published
 * release or shown dialogs, lives in the backend or StateRepository. Many assertions read backend
 * state directly through Backend.state or Backend.store instead of the screen.
 */
package com.synelor.ducduc

import android.Manifest
import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.MediaStore
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.synelor.ducduc.repository.StateRepository
import com.synelor.ducduc.ui.DialogViewModel
import com.synelor.ducduc.ui.MainActivity
import com.synelor.ducduc.utils.GlobalHolder
import com.synelor.ducduc.utils.XMaxLog
import com.synelor.ducduc.utils.navigateSafely
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.backend.Backend

/** The app-wide jobs, with the permission explanations and the second tap on the home tab, run from MainActivity against the stub backend. */
@RunWith(RobolectricTestRunner::class)
class AppWideJobsTest : JobTest() {
    @get:Rule
    override val compose = createEmptyComposeRule()

    private val context: Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun server() {
        StubServer.start()
        StubServer.loginAs("u1")
        givePrivacyConsent()
    }

    /**
     * Counts every node with the description, so several matches still pass; a single-node lookup
     * would fail on duplicates.
     */
    private fun waitForDesc(desc: String) =
        compose.waitUntil(WAIT_MS) { compose.onAllNodesWithContentDescription(desc).fetchSemanticsNodes().isNotEmpty() }

    /**
     * A null intent starts the default entry, and any other intent, such as one built by link, is
     * delivered as the launch intent. use closes the scenario whether block returns or throws.
     */
    private fun launch(intent: Intent? = null, block: (ActivityScenario<MainActivity>) -> Unit) =
        (if (intent == null) ActivityScenario.launch(MainActivity::class.java) else ActivityScenario.launch<MainActivity>(intent)).use(block)

    /** What a notification or shared link opens: MainActivity with the push extras. */
    private fun link(type: String?, id: String?, contextId: String? = null) = Intent(context, MainActivity::class.java).apply {
        // Each extra is added only when it is non-null, so link(null, "u2") gives an intent with
        // no objectType at all.
        type?.let { putExtra("objectType", it) }
        id?.let { putExtra("objectId", it) }
        contextId?.let { putExtra("contextId", it) }
    }

    private fun route(scenario: ActivityScenario<MainActivity>): String? {
        var r: String? = null
        // The back stack is read on the main thread inside onActivity and returned afterwards. It
        // is null when no entry exists.
        scenario.onActivity { r = GlobalHolder.sharedNavController().currentBackStackEntry?.destination?.route }
        return r
    }

    /** Waits for each of [texts] in turn and taps it: a path through the screens. */
    private fun tapThrough(vararg texts: String) = texts.forEach { waitFor(it); compose.onNodeWithText(it).performClick() }

    /** The "我的" tab, once the home page has faded out (a tap meanwhile may land on it). */
    private fun openProfile() {
        tapThrough("我的")
        waitFor("编辑资料")
        compose.waitUntil(WAIT_MS) { !has("推荐") }
    }

    private fun openTaskCenter() {
        openProfile()
        tapCoinCount()
        // The task center's title is the sign that the tap on the coin count opened the page.
        waitFor("任务中心")
    }

    @Test
    fun bannerOpensTheInAppWebPage() = launch { scenario ->
        waitForDesc("每日签到领金币")
        compose.onNodeWithContentDescription("每日签到领金币").performClick()
        waitFor("签到")
        // Checks that the in-app web page loaded the banner's target, not only that a page with
        // the check-in title appeared.
        assertEquals("https://example.com/checkin", loadedUrl(scenario))
    }

    @Test
    fun feedImageOpensTheFullScreenPreview() = launch { scenario ->
        waitForDesc("image")
        // The feed shows several images, so the first one is tapped; the share button then marks
        // the full-screen preview as open.
        compose.onAllNodesWithContentDescription("image").onFirst().performClick()
        waitFor("分享")
        // Several nodes can carry the back description while the preview covers the feed, so the
        // first one is taken.
        compose.onAllNodesWithContentDescription("返回").onFirst().performClick()
        compose.waitUntil(WAIT_MS) { !has("分享") }
    }

    @Test
    fun developerToolsShowTheBuildAndRecordLogs() = launch { scenario ->
        waitFor("推荐")
        scenario.onActivity { GlobalHolder.sharedNavController().navigateSafely("DEVTOOL") }
        waitFor("开发者模式")
        waitFor(BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")")
        // The flag is recorded first, so the test passes whichever way file logging starts. The
        // first tap must flip it and the second must flip it back, which leaves it as before for
        // later tests.
        val before = XMaxLog.isWriteToFile()
        compose.onNodeWithText("开始录制本地日志").performScrollTo().performClick()
        compose.waitUntil(5_000) { XMaxLog.isWriteToFile() != before }
        compose.onNodeWithText("开始录制本地日志").performClick()
        compose.waitUntil(5_000) { XMaxLog.isWriteToFile() == before }
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp") // the login page's agreement row sits above the WeChat / QQ buttons
    fun updatePromptAfterLoginOpensTheStore() {
        Backend.publishRelease("9.9.9", "哈基米会动啦")
        // only the update is still due among u1's start-up dialogs (the kept login saw the others)
        StateRepository.initInstance(context).clearState()
        launch { scenario ->
            phoneLogin(scenario, "13800000000")
            waitFor("发现新版本")
            waitFor("V9.9.9")
            waitFor("哈基米会动啦")
            compose.onNodeWithText("立即更新").performClick()
            compose.waitUntil(WAIT_MS) { !has("发现新版本") }
            val store = shadowOf(context as android.app.Application).nextStartedActivity
            // The update button opens the store's details page for this app's package through the
            // market scheme.
            assertEquals("market://details?id=" + context.packageName, store.dataString)
            // The backend records the prompt under version_update@<version>, so the same release
            // is not offered again.
            assertTrue(Backend.state { s -> "version_update@9.9.9" in s.users.getValue("u1").shownDialogs })
        }
        // A newer release gives a new key, so the second launch prompts again even though the
        // login was kept.
        Backend.publishRelease("9.9.10", "哈基米会说话啦")
        launch { waitFor("V9.9.10") } // the login is kept now: the start asks for the prompt too
    }

    @Test
    fun startUpDialogQueueShowsEachDialogOnce() {
        // Uses the dialog queue on its own, without an activity, so only its visibility flags are
        // checked.
        val dialogs = DialogViewModel()
        dialogs.pushLast(DucDucGlobalDialog.CHECK_IN_DIALOG)
        dialogs.pushLast(DucDucGlobalDialog.UPDATE_VERSION_DIALOG)
        // the shown dialog is pushed again: it stays at the head, so closing it brings the next one
        dialogs.pushNext(DucDucGlobalDialog.CHECK_IN_DIALOG)
        dialogs.popNext()
        assertFalse(dialogs.checkInDialogVisible)
        assertTrue(dialogs.updateVersionDialogVisible)
        // a dialog already waiting is not queued twice, so it doesn't come back once closed
        dialogs.pushLast(DucDucGlobalDialog.TUTORIAL_DIALOG)
        dialogs.pushAfter(DucDucGlobalDialog.TUTORIAL_DIALOG, DucDucGlobalDialog.UPDATE_VERSION_DIALOG)
        dialogs.popNext()
        assertTrue(dialogs.tutorialDialogVisible)
        dialogs.popNext()
        assertFalse(dialogs.tutorialDialogVisible)
    }

    private fun phoneLogin(scenario: ActivityScenario<MainActivity>, phone: String) {
        compose.waitUntil(WAIT_MS) { has("请输入手机号") || has("我的") }
        if (!has("请输入手机号")) compose.onNodeWithText("我的").performClick()
        waitFor("请输入手机号")
        compose.onNodeWithText("请输入手机号").performTextInput(phone)
        // The agreement box sits 12 dp left of its label, so the click offset is negative and
        // falls outside the text node's own bounds.
        compose.onNodeWithText("我已阅读并同意").performTouchInput { click(Offset(-12.dp.toPx(), centerY)) }
        compose.onNodeWithText("发送验证码").performClick()
        // Both the code request and the login raise a captcha, so solveCaptcha follows each of the
        // two taps.
        solveCaptcha(scenario)
        // Polls the code the backend recorded for this number, then types it into the code field.
        compose.waitUntil(WAIT_MS) { Backend.lastSmsCode(phone) != null }
        compose.onNodeWithText("请输入6位验证码").performTextInput(Backend.lastSmsCode(phone)!!)
        compose.onNodeWithText("登录").performClick()
        solveCaptcha(scenario)
    }

    @Test
    fun cameraAndGalleryExplainTheirPermissionWhileAskingForIt() = launch { scenario ->
        openProfile()
        tapThrough("编辑资料", "头像", "拍照") // refused: the explanation goes, nothing opens
        waitFor("相机访问权限使用说明")
        answerPermissionRequest(scenario, Manifest.permission.CAMERA, granted = false)
        compose.waitUntil(WAIT_MS) { !has("相机访问权限使用说明") }
        // peek leaves the queue untouched; null here means the refusal started no camera activity.
        scenario.onActivity { a -> assertNull(shadowOf(a).peekNextStartedActivityForResult()) }
        compose.onNodeWithText("从相册选择").performClick() // granted: the system picker opens
        waitFor("媒体访问权限使用说明")
        // The gallery asks for images and video in one request and in this order, because
        // answerPermissionRequest compares the exact list.
        answerPermissionRequest(scenario, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, granted = true)
        compose.waitUntil(WAIT_MS) { !has("媒体访问权限使用说明") }
        scenario.onActivity { a -> assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(a).peekNextStartedActivityForResult().intent.action) }
    }

    /** The system permission dialog's answer to the app's request for [permissions] (the request's activity result). */
    private fun answerPermissionRequest(scenario: ActivityScenario<MainActivity>, vararg permissions: String, granted: Boolean) =
        scenario.onActivity { a ->
            assertEquals(permissions.toList(), shadowOf(a).lastRequestedPermission.requestedPermissions.toList())
            // The permissions are granted on the shadow before the result arrives, so a later
            // checkSelfPermission agrees with the answer.
            if (granted) shadowOf(a).grantPermissions(*permissions)
            val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            // The permission request runs as an activity for result, so replying with the names
            // and results extras stands in for the system dialog. Each permission gets the same
            // result: two granted permissions give [GRANTED, GRANTED].
            shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(permissions.size) { result }))
        }

    @Test
    fun wechatGroupTaskShowsTheGroupCardThatSavesToTheAlbum() = launch {
        openTaskCenter()
        // Takes the first vertically scrolling container and scrolls it until the group task row
        // is in view.
        compose.onAllNodes(hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
            .onFirst().performScrollToNode(hasText("加入创作交流群"))
        val row = compose.onNodeWithText("加入创作交流群").fetchSemanticsNode().boundsInRoot
        // Several rows show 去完成, so the test picks the one whose centre lies within 40 px of the
        // task row. For a row spanning 500..560, centres from 460 to 600 match.
        val go = compose.onAllNodesWithText("去完成").fetchSemanticsNodes()
            .indexOfFirst { it.boundsInRoot.center.y in row.top - 40f..row.bottom + 40f }
        compose.onAllNodesWithText("去完成")[go].performClick()
        waitFor("我的邀请码")
        // the album's first new picture (MediaStore id 1) is written here
        val album = ByteArrayOutputStream()
        // The saved picture is written to the MediaStore item with id 1, so registering this
        // stream captures its bytes in album.
        shadowOf(context.contentResolver).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), album)
        compose.onNodeWithText("我的邀请码").performClick() // a tap on the card
        until { ShadowToast.getTextOfLatestToast() == "图片已保存到相册" }
        assertTrue(album.size() > 0)
        compose.onNodeWithContentDescription("关闭").performClick()
        compose.waitUntil(WAIT_MS) { !has("我的邀请码") }
        // Closing the card must also clear the dialog flag in the shared view model, not just
        // remove the card from the screen.
        assertFalse(GlobalHolder.sharedViewModel().dialogViewModel!!.joinWechatGroupDialogVisible)
    }

    @Test
    fun serverToastOfTheCheckInIsShown() = launch {
        openTaskCenter()
        waitFor("立即签到") // the check-in card loads after the page's title
        compose.onNodeWithText("立即签到").performScrollTo().performClick()
        // First the backend has to record a check-in, and only then is the toast with the server's
        // text checked.
        compose.waitUntil(WAIT_MS) { Backend.state { s -> s.users.getValue("u1").checkins.isNotEmpty() } }
        compose.waitUntil(WAIT_MS) { ShadowToast.getTextOfLatestToast()?.startsWith("签到成功") == true }
    }

    @Test
    fun notificationOpensTheUserAndTheTopic() {
        // Each link is opened by its own activity launch. The topic text is matched as a substring
        // because it appears inside a longer string.
        launch(link("user", "u2")) { waitFor("每天一只鸭") }
        launch(link("topic", "t3")) { waitFor("用像素画出你的家乡", substring = true) }
    }

    @Test
    fun finishedGenerationPushOpensMyCreations() {
        val http = OkHttpClient()
        val token = Backend.issueToken("u1")
        // Calls the backend directly over HTTP as u1 with a bearer token. A call with a body is
        // sent as a JSON POST, one without is a GET, and the reply's body text is returned.
        fun call(path: String, body: String? = null) = http.newCall(
            Request.Builder().url(Backend.baseUrl + path).header("Authorization", "Bearer $token")
                .apply { if (body != null) post(body.toRequestBody("application/json".toMediaType())) }.build()
        ).execute().use { it.body!!.string() }
        val submitted = call("ducduc/api/v1/template/fusion", """{"template_id":"tp1","prompt":"雪山"}""")
        // Takes the task uid, a "g" followed by hex digits, out of the JSON reply.
        val taskId = Regex("\"uid\":\"(g[0-9a-f]+)\"").find(submitted)!!.groupValues[1]
        repeat(2) { call("ducduc/api/v1/task/generate?uid=$taskId") }
        // The newest message in the push catalogue is expected to be the one about the finished
        // generation.
        val push = Backend.state { s -> s.messages.last { it.catalogue == "push" } }
        assertEquals("original_generate_task", push.type)
        // The push id travels as contextId, and opening the link has to land on the Profile route.
        launch(link("rabbit_task", taskId, push.id)) { scenario ->
            waitFor("编辑资料")
            assertEquals("Profile", route(scenario))
        }
    }

    @Test
    fun secondTapOnHomeRefreshesTheFeed() = launch {
        waitFor("雪人和围巾")
        // The click count is raised only after the feed has loaded, so the post can only appear
        // through a refresh triggered by the second tap on 首页.
        Backend.state { s -> s.posts.values.first { it.text == "森林里的小木屋" }.clicks = 1_000_000 }
        compose.onNodeWithText("首页").performClick()
        waitFor("森林里的小木屋")
    }

    // ---- rules these jobs rest on -------------------------------------------------------------------------

    @Test
    fun rulesDeepLinksWithAnUnknownTypeOrNoTypeOpenNothing() {
        // One intent has a type the app does not know, and the other has no type; both must leave
        // the home page in place.
        for (intent in listOf(link("coupon", "u2"), link(null, "u2"))) launch(intent) {
            waitFor("推荐")
            compose.waitForIdle()
            assertTrue(!has("每天一只鸭"))
            assertTrue(has("首页")) // still on the home page with its bottom bar
        }
    }

    @Test
    fun rulesTaskAwardsInAnyAnswerAreShownAndRefreshTheCoins() = launch(link("user", "u4")) { scenario ->
        waitFor("8-bit 爱好者")
        // Index 1 is used because index 0 is the following count, which shows the same text.
        compose.onAllNodesWithText("关注")[1].performClick() // the page's follow button ([0] is the following count)
        // the task it finishes pays when claimed: that answer carries the award
        until { "u4" in Backend.store.users.getValue("u1").following }
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        openTaskCenter()
        compose.onAllNodes(hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
            .onFirst().performScrollToNode(hasText("领取奖励"))
        compose.onNodeWithText("领取奖励").performClick()
        compose.waitUntil(WAIT_MS) { ShadowToast.getTextOfLatestToast() == "完成任务「关注 1 位创作者」，获得 10 金币" }
        // The shared view model's balance has to reach 110 after the 10-coin award, which shows
        // that the claim's answer refreshed the coins.
        compose.waitUntil(WAIT_MS) { GlobalHolder.sharedViewModel().currency == 110L }
    }
}
