package com.synelor.ducduc

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.synelor.ducduc.ui.MainActivity
import com.synelor.ducduc.utils.GlobalHolder
import java.io.File
import java.time.Duration
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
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
import stubs.backend.Png
import stubs.backend.SystemNote

/** Messages, tasks, check-in, coins, activities and invite codes, from MainActivity. */
@RunWith(RobolectricTestRunner::class)
class TaskJobsTest : JobTest() {
    // the app's effects (rememberCoroutineScope) run on the main thread, as on a device
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    override val compose = createEmptyComposeRule(Dispatchers.Main)

    private val u1 get() = Backend.store.users.getValue("u1")

    @Before
    fun server() {
        StubServer.start()
        StubServer.loginAs("u1")
        givePrivacyConsent()
    }

    private fun click(text: String) = compose.onAllNodesWithText(text)[0].performClick()

    private fun launch(block: () -> Unit) = ActivityScenario.launch(MainActivity::class.java).use { waitFor("我的"); block() }

    /** Another user's call to the backend, as their app makes it; returns the response body. */
    private fun api(user: String, path: String, body: String = "{}"): String {
        val http = java.net.URL(Backend.baseUrl + "ducduc/api/v1/" + path).openConnection() as java.net.HttpURLConnection
        http.requestMethod = "POST"; http.doOutput = true
        http.setRequestProperty("Authorization", "Bearer " + Backend.issueToken(user))
        http.setRequestProperty("Content-Type", "application/json")
        http.outputStream.use { it.write(body.toByteArray()) }
        return http.inputStream.use { String(it.readBytes()) }
    }

    /** The bottom tabs cross-fade: a tap while the home page is still fading out may not reach the new page. */
    private fun openMessages() { click("消息"); waitFor("赞和收藏"); compose.waitUntil(WAIT_MS) { !has("推荐") } }

    private fun openTaskCenterFromProfile() {
        click("我的")
        tapCoinCount()
        waitFor("已连续签到")
    }

    private fun openInviteCodeDialog() {
        click("我的")
        waitFor("编辑资料")
        click("编辑资料")
        waitFor("兑换邀请码")
        click("兑换邀请码")
        waitFor("输入邀请码")
    }

    @Test
    fun messageCenterShowsTheUnreadCountOfEachKind() = launch {
        openMessages()
        // seed: a like and a collect, a comment, a follow and three system notes, all unread
        listOf("赞和收藏" to "2", "评论" to "1", "新增关注" to "1", "系统消息" to "3").forEach { (entry, count) ->
            compose.waitUntil(WAIT_MS) { compose.onAllNodes(hasText(entry) and hasText(count)).fetchSemanticsNodes().isNotEmpty() }
        }
    }

    @Test
    fun interactMessagesListLikesAndCollectsAndMarkThemRead() = launch {
        openMessages()
        click("赞和收藏")
        waitFor("赞了你的作品", substring = true)
        waitFor("收藏了你的作品", substring = true)
        until { Backend.store.messages.filter { it.toUser == "u1" && it.catalogue == "rabbit_like" }.all { it.read } }
    }

    @Test
    fun messageListGoesOnAfterItsItemsWhenARefreshFails() = launch {
        // 20 newer topic reviews fill the first page; the seeded review of 哈基米表情包 is on the second
        Backend.state { s -> repeat(20) { s.notify("u1", "rabbit_normal", "audit", s.users["u5"], mapOf("topic_id" to "t1", "result" to "rejected")) } }
        openMessages()
        waitFor("你的话题「今天画什么」未通过审核")
        click("首页"); waitFor("推荐")
        val me = Backend.state { it.users.remove("u1")!! } // the server no longer knows the session: the refresh fails
        openMessages()
        Thread.sleep(1_000)
        compose.waitForIdle()
        Backend.state { it.users["u1"] = me }
        // the next page follows the 20 reviews shown, not the first page again
        compose.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("你的话题「今天画什么」未通过审核"))).performScrollToIndex(19)
        waitFor("你的话题「哈基米表情包」未通过审核")
    }

    @Test
    fun systemMessagesListTheNotesAndCountAsReadWhenOpened() = launch {
        openMessages()
        click("系统消息")
        waitFor("你的作品被推荐了")
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("欢迎来到哈基米"))
        compose.onAllNodesWithText("查看详情").onLast().performScrollTo().performClick() // s1 is the oldest, last in the list
        until { "u1" in Backend.store.systemNotes.first { it.uid == "s1" }.viewedBy }
        assertTrue(Backend.store.systemNotes.filter { it.uid != "s1" }.none { "u1" in it.viewedBy })
        until { GlobalHolder.sharedNavController().currentDestination?.route == "POSTDETAIL" } // s1 points at u1's newest post
        waitFor("鸭鸭出门买菜", substring = true)
    }

    @Test
    fun aNoteOpensItsWholeWebAddress() {
        val address = "https://example.com/event?id=7&from=note" // its own query, kept whole
        Backend.state { it.systemNotes += SystemNote("s9", it.next(), null, "活动开始了", "点开看看", "url", address) }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            waitFor("我的")
            openMessages()
            click("系统消息")
            waitFor("活动开始了")
            click("查看详情") // the newest note heads the list
            assertEquals(address, loadedUrl(scenario))
        }
    }

    @Test
    fun taskCenterListsTheTasksAndKeepsTheReminderSwitch() = launch {
        api("u1", "user/follow", """{"user_id":"u4"}""") // finishes 关注 1 位创作者; its reward waits to be claimed
        openTaskCenterFromProfile()
        // the reminder switch sits right of its label (4 dp gap, 34 dp wide)
        compose.onNodeWithText("签到提醒").performTouchInput { click(Offset(width + 21.dp.toPx(), height / 2f)) }
        until { u1.checkinNotify }
        compose.onAllNodes(hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))[0]
            .performScrollToNode(hasText("点赞 3 个作品(0/3)"))
        waitFor("完善个人资料(0/1)")
        waitFor("领取奖励"); click("领取奖励")
        until { u1.coins == 110L }
    }

    @Test
    fun achievementCenterShowsTheMedals() = launch {
        openTaskCenterFromProfile()
        click("成就中心")
        waitFor("新人画师")
        waitFor("发布 10 个作品")
    }

    @Test
    fun checkInPaysCoinsAndCongratulates() = launch {
        openTaskCenterFromProfile()
        waitFor("第七天") // the seven-day check-in card
        compose.onNodeWithText("立即签到").performScrollTo().performClick()
        waitFor("签到奖励已到账")
        waitFor("+10 积分")
        assertEquals(listOf(LocalDate.now()), u1.checkins)
        assertEquals(110L, u1.coins)
        click("知道了")
        waitFor("已签到")
    }

    @Test
    fun checkInOnTheSeventhDayShowsItsMultipleOfTheFirstDaysCoins() {
        u1.checkins += (6L downTo 1L).map { LocalDate.now().minusDays(it) } // the six days before today
        launch {
            openTaskCenterFromProfile()
            compose.onNodeWithText("立即签到").performScrollTo().performClick()
            waitFor("+50 积分")
            waitFor("x5") // day seven's 50 coins are five times day one's 10
        }
    }

    @Test
    fun coinHistoryListsWhatTheCoinsCameFrom() = launch {
        openTaskCenterFromProfile()
        click("使用记录 >")
        waitFor("积分明细")
        waitFor("新人奖励")
        waitFor("+100")
    }

    @Test
    fun coinHistoryKeepsItsRecordsWhenARefreshFails() = launch {
        openTaskCenterFromProfile()
        click("使用记录 >")
        waitFor("新人奖励")
        Backend.stop() // the server can't be reached
        compose.onNodeWithText("新人奖励").performTouchInput { swipeDown(startY = centerY, endY = centerY + 300) }
        Thread.sleep(1_000)
        compose.waitForIdle()
        assertTrue(has("新人奖励"))
    }

    @Test
    fun joinNoticeOpensTheActivityLandingPageWithTheStagesWorks() {
        // u1 started a play invitation and u2 joined it with a group photo
        val stage = Regex("\"stage_id\":\"(\\w+)\"").find(api("u1", "activity/play/invitation"))!!.groupValues[1]
        api("u2", "activity/play/group-photo", """{"stage_id":"$stage","user_input":{"image":""}}""")
        launch {
            waitFor("开始生成啦") // the notice on top: 小鸭子 正在参与「哈基米合照」
            click("开始生成啦")
            waitFor("哈基米合照")
            waitFor("小鸭子") // u2's work on the stage
            waitFor("去邀请")
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp") // a phone-sized screen: the dialog's button lies below the default 470 px
    fun playInvitationLinkOpensTheInvitersPhotoTaskAndMakesTheGroupPhoto() {
        // u2 starts a play invitation with their photo; u1 opens its link (the app's rabbit_task deep link with the invite code)
        val code = Regex("\"invite_code\":\"(\\d+)\"")
            .find(api("u2", "activity/play/invitation", """{"user_input":{"image":"ducduc/resource/u2.png"}}"""))!!.groupValues[1]
        shadowOf(ApplicationProvider.getApplicationContext<Application>())
            .grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
            .putExtra("objectType", "rabbit_task").putExtra("objectId", code)
        ActivityScenario.launch<MainActivity>(intent).use { scenario ->
            waitFor("用户@小鸭子上传")
            waitFor("哈基米合照")
            // u1 adds their own photo: the gallery answers the app's request with a picture
            click("上传你的照片")
            waitFor("相册选取")
            click("相册选取")
            compose.waitForIdle()
            val photo = File.createTempFile("photo", ".png").apply { writeBytes(Png.solid(0x3366cc, 64, 64)) }
            scenario.onActivity { a ->
                shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
            }
            waitFor("你上传的照片")
            compose.waitUntil(WAIT_MS) { !has("相册选取") } // the source menu has closed
            click("开始魔法生成") // made from the inviter's photo
            waitFor("AI 创作") // the result, to publish
            click("好的")
            until { Backend.store.tasks.values.any { it.userId == "u1" && it.postId?.let { id -> Backend.store.posts[id]?.draft } == false } }
            val task = Backend.store.tasks.values.first { it.userId == "u1" }
            assertTrue((task.input["model_input"] as Map<*, *>)["image"].toString().endsWith("ducduc/resource/u2.png"))
        }
    }

    @Test
    fun inviteCodeFromEditProfileLinksBothUsersAndPaysCoins() = launch {
        click("我的"); waitFor("邀请码： HJM0U1") // the profile shows u1's own code
        openInviteCodeDialog()
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("hjm0")
        click("确定") // an incomplete code is not sent
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("u2")
        click("确定")
        waitFor("邀请码兑换成功")
        assertEquals("u2", u1.invitedBy)
        assertEquals(150L, u1.coins)
        assertFalse(ShadowToast.showedToast("邀请码无效"))
        // 知道了 goes on to the tutorial, which u1 hasn't done yet (it starts half a second later)
        click("知道了")
        compose.waitUntil(WAIT_MS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            compose.onAllNodesWithContentDescription("tutorial").fetchSemanticsNodes().isNotEmpty()
        }
    }

    // ---- rules the jobs rest on ---------------------------------------------------------------------------

    @Test
    fun checkInRulesStreakCountsAndOnlyOnceADay() {
        u1.checkins += listOf(LocalDate.now().minusDays(1), LocalDate.now()) // checked in yesterday and today
        launch {
            openTaskCenterFromProfile()
            waitFor("已签到")
            waitFor("2天")
            compose.onNodeWithText("已签到").performScrollTo().performClick() // the app does not check in a second time
            compose.waitForIdle()
            assertEquals(2, u1.checkins.size)
            assertEquals(100L, u1.coins)
            assertTrue(!has("签到奖励已到账"))
        }
    }

    @Test
    fun inviteCodeRulesUnknownOrOwnCodeIsRefused() = launch {
        openInviteCodeDialog()
        val field = compose.onAllNodes(hasSetTextAction())[0]
        listOf("ZZZ999", "HJM0U1").forEach { code -> // no such code; u1's own code
            compose.waitUntil(WAIT_MS) { // the last toast has closed (its timer runs on the main looper's clock)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); !GlobalHolder.sharedViewModel().showToast
            }
            ShadowToast.reset()
            field.performTextClearance()
            field.performTextInput(code)
            click("确定")
            until { ShadowToast.getTextOfLatestToast() == "邀请码无效" }
        }
        assertTrue(has("输入邀请码")) // the dialog stays open for another try
        assertEquals(null, u1.invitedBy)
        assertEquals(100L, u1.coins)
    }
}
