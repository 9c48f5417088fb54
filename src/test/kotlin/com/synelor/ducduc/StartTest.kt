package com.synelor.ducduc

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsDisplayed
import androidx.test.core.app.ActivityScenario
import com.synelor.ducduc.di.NetworkModule
import com.synelor.ducduc.network.request.PostsRecommendRequestV2
import com.synelor.ducduc.repository.StateRepository
import com.synelor.ducduc.ui.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app starts on the Recommend feed from the server, with the bottom bar; signed out, on the phone login. */
@RunWith(RobolectricTestRunner::class)
class StartTest : JobTest() {
    @get:Rule
    override val compose = createEmptyComposeRule()

    @Before
    fun server() {
        StubServer.start()
        StubServer.loginAs("u1")
    }

    private fun firstTitle() = runBlocking {
        val retrofit = NetworkModule.provideRetrofit(NetworkModule.provideOkHttpClient())
        NetworkModule.postsApi(retrofit).getRecommendPostsV3(PostsRecommendRequestV2(deviceId = "t", number = 1))
    }.data!!.items.firstNotNullOf { it.postContent }.title!!

    @Test
    fun startShowsTheRecommendFeedAndTheBottomBar() {
        val firstTitle = firstTitle()
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor(firstTitle, substring = true)
            listOf("首页", "社区", "消息", "我的").forEach { compose.onNodeWithText(it).assertIsDisplayed() }
        }
    }

    /** Signed out, the feed answers, and the app's profile call is refused (401), which opens the phone login. */
    @Test
    fun signedOutStartLoadsTheFeedAndOpensThePhoneLogin() {
        StateRepository.getInstance()!!.clearState()
        firstTitle()
        ActivityScenario.launch(MainActivity::class.java).use { waitFor("请输入手机号") }
    }
}
