/*
 * Exercises the app's network stack against the stub backend that is started before each test. Two
 * tests build the real Retrofit from NetworkModule and call its API or converter directly. The
 * third launches MainActivity with a saved token and waits for the phone-login screen.
 */
package com.synelor.ducduc

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.synelor.ducduc.di.NetworkModule
import com.synelor.ducduc.domain.LoginState
import com.synelor.ducduc.repository.StateRepository
import com.synelor.ducduc.ui.MainActivity
import com.synelor.ducduc.network.request.PostsRecommendRequestV2
import com.synelor.ducduc.network.response.PostsRecommendResponse
import okhttp3.ResponseBody.Companion.toResponseBody
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's Retrofit stack (NetworkModule: OkHttp, Moshi with the app's adapters, the global-fields converter). */
@RunWith(RobolectricTestRunner::class)
class NetworkTest : JobTest() {
    /**
     * An empty rule launches no activity, so the test that needs one starts it itself with
     * ActivityScenario.
     */
    @get:Rule
    override val compose = createEmptyComposeRule()

    @Before
    fun server() = StubServer.start()

    @Test
    fun recommendFeedPagesThroughTheServersPostsParsedByTheAppsAdapters() = runBlocking {
        val retrofit = NetworkModule.provideRetrofit(NetworkModule.provideOkHttpClient())
        val postsApi = NetworkModule.postsApi(retrofit)

        val first = postsApi.getRecommendPostsV3(PostsRecommendRequestV2(deviceId = "d1", number = 5))
        assertEquals(200, first.code)
        // mapNotNull keeps only the items that carry post content, so the count of five is a count
        // of posts.
        val page1 = first.data!!.items.mapNotNull { it.postContent }
        assertEquals(5, page1.size)
        assertTrue(page1.all { !it.title.isNullOrEmpty() && it.uid.isNotEmpty() })

        // Passing the first page's cursor asks for what follows it, so no uid on page two may
        // repeat one from page one.
        val second = postsApi.getRecommendPostsV3(PostsRecommendRequestV2(deviceId = "d1", number = 5, cursor = first.data!!.cursor))
        val page2 = second.data!!.items.mapNotNull { it.postContent }
        assertTrue(page2.isNotEmpty())
        assertTrue(page2.none { p -> page1.any { it.uid == p.uid } })
    }

    @Test
    fun aCatalogueItemInTheFeedIsReadAlongWithThePosts() {
        val retrofit = NetworkModule.provideRetrofit(NetworkModule.provideOkHttpClient())
        val body = """{"items":[{"type":"update_catalogue","content":{"members":[{"uid":"p1"}]}},{"type":"post","content":{"uid":"p2"}}]}"""
        // The converter comes from the factories registered on this Retrofit, so the app's own
        // Moshi adapters parse the raw JSON.
        val page = retrofit.responseBodyConverter<PostsRecommendResponse>(PostsRecommendResponse::class.java, arrayOf())
            .convert(body.toResponseBody())!!
        // The item's type decides which content field is filled: the catalogue item gives members,
        // and the post item gives postContent.
        assertEquals(listOf("p1"), page.items[0].updateCatalogueContent!!.members.map { it.uid })
        assertEquals("p2", page.items[1].postContent!!.uid)
    }

    @Test
    fun aTokenTheServerRefusesSendsTheUserToPhoneLogin() {
        // This token is one the stub server never issued, so the launch has to fall back to phone
        // login.
        StateRepository.initInstance(ApplicationProvider.getApplicationContext())
            .saveLoginSate(LoginState("token-from-an-earlier-run", null, null, null, false))
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor("请输入手机号")
        }
    }
}
