package com.synelor.ducduc

import android.content.Context
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import java.io.File
import android.os.Bundle
import com.synelor.ducduc.config.WECHAT_APP_ID
import com.synelor.hajimiai.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.robolectric.Robolectric
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.click
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.layout.positionInRoot
import com.synelor.ducduc.utils.GlobalHolder
import com.synelor.ducduc.utils.navigateSafely
import org.junit.Assert.assertTrue
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.synelor.ducduc.repository.StateRepository
import com.synelor.ducduc.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import kotlinx.coroutines.Dispatchers
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import stubs.backend.Backend
import android.os.Looper
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.isRoot
import androidx.lifecycle.ViewModelProvider
import com.synelor.ducduc.ui.NavigationItem
import com.synelor.ducduc.ui.tutorial.TutorialViewModel
import java.time.Duration

/** Sign-in, profile and settings jobs, run from MainActivity against the stub backend. */
// The WeChat SDK's classes ship without stack maps, so they load through Robolectric's instrumentation, which
// writes them. Login tests use a phone-sized screen: the login page's agreement row sits above the WeChat / QQ buttons.
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.tencent.mm.opensdk"])
class AccountJobsTest : JobTest() {
    private companion object { const val PHONE = "w360dp-h780dp" }

    // effects resume on the main thread as on a device (the test default resumes them on the network thread)
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    override val compose = createEmptyComposeRule(Dispatchers.Main)

    private val context: Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun server() {
        StubServer.start()
        givePrivacyConsent()
        StateRepository.initInstance(context).clearState()
    }

    private fun launch(block: (ActivityScenario<MainActivity>) -> Unit) =
        ActivityScenario.launch(MainActivity::class.java).use(block)

    /** Opens the phone login page from the "我的" tab and fills the number with the agreement ticked. */
    private fun openPhoneLogin(phone: String, agree: Boolean = true) {
        // a signed-out start may land on the login page at once; otherwise "我的" leads there
        compose.waitUntil(WAIT_MS) { has("我的") || has("请输入手机号") }
        if (!has("请输入手机号")) compose.onNodeWithText("我的").performClick()
        waitFor("请输入手机号")
        if (phone.isNotEmpty()) compose.onNodeWithText("请输入手机号").performTextInput(phone)
        // the round agreement box sits just left of "我已阅读并同意"
        if (agree) compose.onNodeWithText("我已阅读并同意").performTouchInput { click(Offset(-12.dp.toPx(), centerY)) }
    }

    @Test
    @Config(qualifiers = PHONE)
    fun phoneLoginWithSmsCodeKeepsTheTokens() = launch { scenario ->
        val phone = "13800000000"
        openPhoneLogin(phone)
        compose.onNodeWithText("发送验证码").performClick()
        solveCaptcha(scenario)
        until { Backend.lastSmsCode(phone) != null }
        waitFor("重新发送验证码", substring = true)
        compose.onNodeWithText("请输入6位验证码").performTextInput(Backend.lastSmsCode(phone)!!)
        compose.onNodeWithText("登录").performClick()
        solveCaptcha(scenario)
        until { StateRepository.getInstance()?.token != null }
        // the saved token is the seeded account's (u1 has this phone); the app goes back to the feed
        assertTrue(StateRepository.getInstance()!!.token!!.startsWith("stub-u1-"))
        waitFor("推荐")
    }

    private val u1 get() = Backend.store.users.getValue("u1")

    /** Signed in as u1: "我的" tab, then the settings button right of "编辑资料". */
    private fun openSettings() {
        openProfile()
        compose.onNodeWithText("编辑资料").performTouchInput { click(Offset(width + 24.dp.toPx(), centerY)) }
        waitFor("退出登录")
    }

    private fun openProfile() {
        tapThrough("我的")
        waitFor("编辑资料")
        compose.waitUntil(WAIT_MS) { !has("推荐") } // the home page has faded out: taps now reach the profile
    }

    /** Waits for each of [texts] in turn and taps it: a path through the screens. */
    private fun tapThrough(vararg texts: String) = texts.forEach { waitFor(it); compose.onNodeWithText(it).performClick() }

    /** Taps near the right end of the row that shows [text] (switches and chevrons sit there). */
    private fun clickRowEnd(text: String, fromRight: Float = 42f) {
        val rootWidth = compose.onRoot().fetchSemanticsNode().size.width
        compose.onNodeWithText(text).performTouchInput {
            val left = compose.onNodeWithText(text).fetchSemanticsNode().positionInRoot.x
            click(Offset(rootWidth - fromRight.dp.toPx() - left, centerY))
        }
    }

    @Test
    fun logoutClearsTheTokensAndGoesHome() {
        StubServer.loginAs("u1")
        launch {
            openSettings()
            compose.onNodeWithText("退出登录").performClick()
            until { StateRepository.getInstance()?.token == null }
            waitFor("推荐")
        }
    }

    @Test
    fun settingsHubListsItsEntries() {
        StubServer.loginAs("u1")
        launch {
            openSettings()
            listOf("账号与安全", "消息通知", "联系我们", "关于我们", "青少年模式").forEach { compose.onNodeWithText(it).assertIsDisplayed() }
            compose.onNodeWithContentDescription("返回").performClick()
            waitFor("编辑资料")
        }
    }

    @Test
    fun aboutShowsTheVersionAndAgreements() {
        StubServer.loginAs("u1")
        launch {
            openSettings()
            tapThrough("关于我们")
            waitFor("v" + BuildConfig.VERSION_NAME)
            compose.onNodeWithText("《隐私政策》").assertIsDisplayed()
        }
    }

    @Test
    fun contactUsOpensTheContactPage() {
        StubServer.loginAs("u1")
        launch { scenario ->
            openSettings()
            tapThrough("联系我们")
            var url: String? = null
            until { scenario.onActivity { a -> url = findWebView(a.window.decorView)?.let { shadowOf(it).lastLoadedUrl } }; url != null }
            assertTrue(url!!.endsWith("contact.html"))
        }
    }

    @Test
    fun accountSecurityShowsTheAccountIdAndCopiesIt() {
        StubServer.loginAs("u1")
        launch {
            openSettings()
            tapThrough("账号与安全", "u1")
            val clip = context.getSystemService(android.content.ClipboardManager::class.java)!!.primaryClip
            assertEquals("u1", clip!!.getItemAt(0).text.toString())
        }
    }

    @Test
    fun unblockAnAccountFromTheBlockedList() {
        StubServer.loginAs("u1")
        synchronized(Backend.store) { u1.blocked += "u4" }
        launch {
            openSettings()
            tapThrough("账号与安全", "黑名单")
            waitFor("像素兔")
            tapThrough("解除拉黑")
            waitFor("是否将「像素兔」解除拉黑？")
            compose.onNodeWithText("确定").performClick()
            until { "u4" !in u1.blocked }
            waitFor("暂无数据")
        }
    }

    @Test
    fun notificationSwitchIsSavedOnTheServer() {
        StubServer.loginAs("u1")
        launch {
            openSettings()
            tapThrough("消息通知")
            waitFor("点赞") // the switches show once the saved settings are loaded
            clickRowEnd("点赞")
            until { u1.notificationSettings["like"] == false }
            assertEquals(true, u1.notificationSettings["comment"])
        }
    }

    @Test
    fun languagePageShowsTheSupportedLanguage() {
        StubServer.loginAs("u1")
        launch {
            openSettings()
            // with one supported language the hub hides the entry; the route still shows the list
            assertFalse(has("语言设置"))
            compose.runOnUiThread { GlobalHolder.sharedNavController().navigateSafely("language_setting") }
            waitFor("语言设置")
            compose.onNodeWithText("中文").performClick()
            assertEquals("zh", rememberedLanguage())
        }
    }

    private fun rememberedLanguage() = com.synelor.ducduc.ui.LanguageState.instance.currentLanguage.value

    @Test
    fun teenModeOnAndOffWithItsPassword() {
        StubServer.loginAs("u1")
        // the device's clock reads noon: teen mode's 22:00-06:00 curfew dialog would cover the page
        val utcHour = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"))[java.util.Calendar.HOUR_OF_DAY]
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("GMT%+03d:00".format(12 - utcHour)))
        launch {
            openSettings()
            tapThrough("青少年模式", "开启青少年模式")
            waitFor("此密码为关闭青少年模式的密码")
            compose.onNode(hasSetTextAction()).performTextInput("1234")
            waitFor("确认密码")
            compose.onNode(hasSetTextAction()).performTextInput("1234")
            until { u1.teenMode }
            assertEquals("1234", u1.teenPassword)
            waitFor("退出登录")
            tapThrough("青少年模式", "关闭青少年模式")
            waitFor("输入密码以关闭青少年模式")
            // a wrong password leaves it on
            compose.onNode(hasSetTextAction()).performTextInput("0000")
            until { ShadowToast.getTextOfLatestToast() == "关闭青少年模式失败" }
            assertTrue(u1.teenMode)
            compose.onNode(hasSetTextAction()).performTextReplacement("1234")
            until { !u1.teenMode }
        }
    }

    /** Profile edit page, tap the nickname "哈基米", type [name] into the dialog and confirm. */
    private fun renameTo(name: String) {
        openEditProfile()
        compose.onNodeWithText("哈基米").performClick()
        waitFor("修改昵称")
        compose.onNode(hasSetTextAction()).performTextReplacement(name)
        compose.onNodeWithText("确定").performClick()
    }

    private fun openEditProfile() {
        openProfile()
        tapThrough("编辑资料")
        waitFor("简介")
        // the profile page slides out meanwhile: its name and posts ("哈基米" too) stay in the tree until it has left
        compose.waitUntil(WAIT_MS) { !has("获赞") }
    }

    @Test
    fun editNicknameAndBio() {
        StubServer.loginAs("u1")
        launch {
            renameTo("新昵称")
            until { u1.name == "新昵称" }
            waitFor("新昵称")
            compose.onNodeWithText("爱画画的哈基米").performClick()
            waitFor("修改简介")
            compose.onNode(hasSetTextAction()).performTextReplacement("今天也画画")
            compose.onNodeWithText("确定").performClick()
            until { u1.description == "今天也画画" }
        }
    }

    @Test
    fun changeAvatarPickedFromTheGallery() {
        StubServer.loginAs("u1")
        shadowOf(context as android.app.Application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        // the picked photo: a small PNG in the app's cache, which the gallery hands over as a content Uri
        // (served as a stream: closing a ParcelFileDescriptor needs --add-opens java.base/java.io on this JVM)
        val file = File(context.cacheDir, "picked.png").apply {
            outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val uri = Uri.parse("content://gallery.example/photos/7")
        shadowOf(context.contentResolver).registerInputStreamSupplier(uri) { file.inputStream() }
        launch { scenario ->
            // a screen closed first (settings): uploads still go out after it
            openSettings()
            compose.onNodeWithContentDescription("返回").performClick()
            openEditProfile()
            tapThrough("头像", "从相册选择")
            // the gallery answers the app's GET_CONTENT request with the photo
            scenario.onActivity { a ->
                val pick = shadowOf(a).nextStartedActivityForResult
                assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
                shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
            }
            // the crop page draws the photo once loaded (it logs the size then); confirm crops and uploads it
            waitFor("修改头像")
            until { ShadowLog.getLogsForTag("ImageCropScreen").isNotEmpty() }
            compose.onNodeWithContentDescription("确定").performClick()
            until { u1.avatar.startsWith("ducduc/resource/user/u1/") }
            // the cropped PNG is stored under the profile's new avatar, and the app is back on the profile
            assertEquals(0x89.toByte(), synchronized(Backend.store) { Backend.store.asset(u1.avatar) }!![0])
            waitFor("编辑资料")
        }
    }

    /** What the WeChat app sends back after the user allows the login: a SendAuth answer to the app's WXEntryActivity. */
    private fun wechatAnswers(code: String) {
        val bundle = Bundle()
        SendAuth.Resp().apply { this.code = code; errCode = BaseResp.ErrCode.ERR_OK }.toBundle(bundle)
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token")
        MMessageActV2.send(context, MMessageActV2.Args().apply {
            targetPkgName = context.packageName
            targetClassName = WXEntryActivity::class.java.name
            content = "weixin://sendresp?appid=$WECHAT_APP_ID"
            this.bundle = bundle
        })
        val intent = shadowOf(context as android.app.Application).nextStartedActivity
        Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup()
    }

    @Test
    @Config(qualifiers = PHONE)
    fun wechatLoginAnswerSignsInANewAccount() = launch {
        openPhoneLogin("")
        // no WeChat / QQ app here: the buttons say so; the WeChat answer then takes the same login path
        compose.onNodeWithContentDescription("QQ").performClick()
        assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast())
        wechatAnswers("wx-code-1")
        until { StateRepository.getInstance()?.token != null }
        val user = Backend.store.users.values.single { it.phone == "oauth2-wx-code-1" }
        assertTrue(StateRepository.getInstance()!!.token!!.startsWith("stub-${user.id}-"))
    }

    @Test
    @Config(qualifiers = PHONE)
    fun newUserGuideFollowsTheSuggestedAccounts() = launch {
        openPhoneLogin("")
        wechatAnswers("wx-code-2")
        waitFor("开启梗电波校准")
        val user = Backend.store.users.values.single { it.phone == "oauth2-wx-code-2" }
        listOf(Backend.store.circles.getValue("c1").name, Backend.store.topics.getValue("t2").name, Backend.store.topics.getValue("t4").name)
            .forEach { compose.onNodeWithText(it).performClick() }
        compose.onNodeWithText("开启梗电波校准").performClick()
        waitFor("跳过")
        compose.onNodeWithText("跳过").performClick()
        waitFor("关注并进入我的哈基米宇宙")
        // untick "保存并发布到 #新人报道" (its card capture needs real drawing), keep the suggested follows
        compose.onAllNodesWithContentDescription("自定义复选框")[0].performClick()
        compose.onNodeWithText("关注并进入我的哈基米宇宙").performClick()
        until { user.following.isNotEmpty() }
        waitFor("推荐")
    }

    @Test
    @Config(qualifiers = PHONE)
    fun tutorialWalksANewUserToTheCreationPage() {
        // just signed up: the login state the app keeps marks the account as new
        StubServer.loginAs("u1", isNew = true)
        launch { scenario ->
            lateinit var tutorial: TutorialViewModel
            scenario.onActivity { tutorial = ViewModelProvider(it)[TutorialViewModel::class.java] }
            // the home page shows the tutorial half a second after its checks pass: let the clock run meanwhile
            fun tick() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            compose.waitUntil(WAIT_MS) { tick(); compose.onAllNodesWithContentDescription("tutorial").fetchSemanticsNodes().isNotEmpty() }
            val overlay = compose.onNode(isRoot() and hasAnyDescendant(hasContentDescription("tutorial")))
            val screen = overlay.fetchSemanticsNode().boundsInRoot
            var last: Rect? = null
            for (step in 1..5) {
                // each home-page step marks its own highlight, on screen; the AI magic page keeps the creation entry's
                try {
                    compose.waitUntil(WAIT_MS) {
                        tick()
                        val r = tutorial.clippedResPos.singleOrNull()
                        r != null && screen.contains(r.center) && (step > 3 || r != last)
                    }
                } catch (e: ComposeTimeoutException) {
                    throw AssertionError("step $step: highlights ${tutorial.clippedResPos} at step ${tutorial.step + 1} on $screen, last $last, page ${GlobalHolder.sharedNavController().currentDestination?.route}", e)
                }
                last = tutorial.clippedResPos.single()
                compose.waitForIdle()
                overlay.performTouchInput { click(last!!.center) }
                if (step == 4) assertTrue(GlobalHolder.sharedNavController().currentDestination!!.route!!.startsWith(NavigationItem.AIMagic.route))
                if (step < 5) until { tutorial.step == step } else until { tutorial.showFinishedContent }
            }
            waitFor("进入兔鸭")
            compose.onNodeWithText("进入兔鸭").performClick()
            until { StateRepository.getInstance()!!.getTutorialFlag("u1") }
            waitFor("推荐")
        }
    }

    // ---- rules the jobs rest on --------------------------------------------------------------------------

    @Test
    @Config(qualifiers = PHONE)
    fun loginRefusesMissingAgreementShortNumberAndWrongCode() = launch { scenario ->
        openPhoneLogin("1380000", agree = false)
        compose.onNodeWithText("发送验证码").performClick()
        compose.onNodeWithText("我已阅读并同意").performTouchInput { click(Offset(-12.dp.toPx(), centerY)) }
        compose.onNodeWithText("发送验证码").performClick()
        compose.waitForIdle()
        // neither tap opens the captcha: no agreement, then 7 digits
        scenario.onActivity { assertEquals(null, findWebView(it.window.decorView)) }
        compose.onNodeWithText("1380000").performTextInput("0000")
        compose.onNodeWithText("发送验证码").performClick()
        solveCaptcha(scenario)
        until { Backend.lastSmsCode("13800000000") != null }
        val wrong = ((Backend.lastSmsCode("13800000000")!!.toInt() + 1) % 1_000_000).toString().padStart(6, '0')
        compose.onNodeWithText("请输入6位验证码").performTextInput(wrong)
        compose.onNodeWithText("登录").performClick()
        solveCaptcha(scenario)
        until { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertEquals(null, StateRepository.getInstance()?.token)
    }

    @Test
    fun emptyNicknameAndMismatchedTeenPasswordAreRefused() {
        StubServer.loginAs("u1")
        launch {
            renameTo("  ")
            compose.waitForIdle()
            // the dialog stays open and the server keeps the name
            waitFor("修改昵称")
            assertEquals("哈基米", u1.name)
            compose.onNodeWithText("取消").performClick()
            // teen mode: a confirmation that differs sends nothing and asks again
            compose.runOnUiThread { GlobalHolder.sharedNavController().navigateSafely("teen_mode") }
            tapThrough("开启青少年模式")
            waitFor("此密码为关闭青少年模式的密码")
            compose.onNode(hasSetTextAction()).performTextInput("1234")
            waitFor("确认密码")
            compose.onNode(hasSetTextAction()).performTextInput("4321")
            waitFor("此密码为关闭青少年模式的密码")
            assertEquals(null, u1.teenPassword)
            assertFalse(u1.teenMode)
        }
    }
}
